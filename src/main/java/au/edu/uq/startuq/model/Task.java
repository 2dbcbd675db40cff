package au.edu.uq.startuq.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("UnusedDeclaration")
@Table(name = "task")
public class Task extends Model {

    // Used to check for work status.
    public static enum Status {
        /**
         * The status column stores the ordinal. Reordering or inserting constants changes the
         * meaning of rows already saved.
         */
        NOT_DONE,
        DONE,
        NOT_NEEDED
    }

    /**
     * values() returns a new array on every call, so it is cached once. getStatus indexes it with
     * the stored ordinal.
     */
    public static Status[] mStatusValues = Status.values();

    // These are fields corresponding to what's in the JSON.
    @Column(name = "nid")
    public int nid;

    @Column(name = "title")
    public String title;

    @Column(name = "shortDesc")
    public String shortDesc;

    @Column(name = "longDesc")
    public String longDesc;

    @Column(name = "onCampus")
    public boolean onCampus;

    @Column(name = "weight")
    public int weight;

    // This is to store whether the task is done, not done, or not relevant.
    @Column(name = "status")
    public int status;

    public Task() {
        super();
    }

    /**
     * This is just a simple constructor that takes in data to create a task.
     * This is used by the JSON parser.
     * @param nid The JSON nid. Used when reinstating completed data.
     * @param title Short task name.
     * @param desc Short description.
     * @param longDesc Long description.
     * @param onCampus On campus?
     * @param weight Weight used for ordering.
     * @param status Initial status of the task.
     */
    public Task(int nid, String title, String desc, String longDesc, boolean onCampus, int weight, Status status) {
        super();
        this.nid = nid;
        this.title = title;
        this.shortDesc = desc;
        this.longDesc = longDesc;
        this.onCampus = onCampus;
        this.weight = weight;
        this.status = status.ordinal();
    }

    /**
     * Tasks from the feed start as NOT_DONE. The importer then restores saved statuses by nid.
     */
    public Task(int nid, String title, String desc, String longDesc, boolean onCampus, int weight) {
        this(nid, title, desc, longDesc, onCampus, weight, Status.NOT_DONE);
    }

    public List<TaskHelp> taskHelp() {
        return getMany(TaskHelp.class, "task");
    }

    public List<TaskInstance> taskInstances() {
        return getMany(TaskInstance.class, "task");
    }

    /**
     * Returns the rows where this task is the child, meaning the tasks that must come first.
     * requiredBy returns the reverse.
     */
    public List<TaskPrerequisite> prerequisites() {
        return getMany(TaskPrerequisite.class, "childTask");
    }

    public List<TaskPrerequisite> requiredBy() {
        return getMany(TaskPrerequisite.class, "parentTask");
    }

    @Override
    public String toString() {
        return title;
    }

    // Starting status getters for Task Status.
    public Status getStatus() {
        // The stored status must be 0 to 2. Any other value throws ArrayIndexOutOfBoundsException.
        return mStatusValues[status];
    }

    public void setStatus(Status status) {
        this.status = status.ordinal();
    }

    /**
     * DONE and NOT_NEEDED both count as satisfied, so only NOT_DONE parents are returned. The list
     * is empty when there are no prerequisites. Each parent is loaded from the database.
     */
    public List<TaskPrerequisite> outstandingPrerequisites() {
        List<TaskPrerequisite> prerequisites = prerequisites();
        List<TaskPrerequisite> outstandingPrerequisites = new ArrayList<TaskPrerequisite>();
        for (TaskPrerequisite prerequisite : prerequisites) {
            if (prerequisite.parentTask.getStatus() == Status.NOT_DONE) {
                outstandingPrerequisites.add(prerequisite);
            }
        }
        return outstandingPrerequisites;
    }
}
