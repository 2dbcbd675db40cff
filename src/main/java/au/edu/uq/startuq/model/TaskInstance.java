package au.edu.uq.startuq.model;

import au.edu.uq.startuq.util.PreferenceMap;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * Links a task to a time period, an optional key date and the student circumstances it applies to.
 */
@Table(name = "task_instance")
public class TaskInstance extends Model {

    // These are fields corresponding to what's in the JSON.
    @Column(name = "keyDate")
    public KeyDate keyDate;

    @Column(name = "task")
    public Task task;

    @Column(name = "timePeriod")
    public TimePeriod timePeriod;

    @Column(name = "itemId")
    public int itemId;

    @Column(name = "domesticInternational")
    public String domesticInternational;

    @Column(name = "relocationType")
    public String relocationType;

    @Column(name = "campus")
    public String campus;

    public TaskInstance() {
        super();
    }

    /**
     * This is just a simple constructor that takes in data to create a TaskInstance which
     * contains information about the nature of the task.
     *
     * @param id The JSON item id.
     * @param domInt Student type: domestic or international.
     * @param relocation Student's relocation type.
     * @param campus Which campus the student is studying at.
     */
    public TaskInstance(int id, String domInt, String relocation, String campus) {
        super();
        this.itemId = id;
        this.domesticInternational = domInt;
        this.relocationType = relocation;
        this.campus = campus;
    }

    /**
     * Given a student's domestic or international status, their relocation status, their
     * campus and which semester they are in, this function returns whether the task applies
     * or not.
     *
     * @param di Student's domestic or international status.
     * @param ra Student's relocation type.
     * @param camp The student's campus.
     * @param semesterCode Whether they are in Semester 1 or Semester 2.
     * @return Whether the TaskInstance applies to the student.
     */
    public boolean checkInstanceAgainstStudent(String di, String ra, String camp, String semesterCode) {
        // Each field matches either the exact student value or its wildcard: ANY campus, ALL
        // domestic status or ANY relocation. All three string fields and timePeriod.semester must
        // be non-null, or this throws NullPointerException.
        if ((this.campus.equals(camp)
                || this.campus.equals(PreferenceMap.Campus.ANY.getCampusName())) &&
                (this.domesticInternational.equals(di)
                        || this.domesticInternational.equals(PreferenceMap.Domestic.ALL.getDomesticStatus())) &&
                (this.relocationType.equals(ra)
                        || this.relocationType.equals(PreferenceMap.Relocating.ANY.getRelocatingStatus())) &&
                this.timePeriod.semester.semesterCode.equals(semesterCode)) {
            return true;
        } else
            return false;
    }

    /**
     * The below method is an optimised call to the database. It's doing two
     * things at once:
     *
     * 1. It's sorting the join result on the weightings we want
     * 2. It's reading the two tables as just one
     *
     * What it's doing is returning the set of tasks that we should see in
     * this view (which is by TimePeriod). It expects a valid timePeriod.
     *
     * The order by sorts on the weight of the task first, then alphabetically on
     * the task title.
     *
     * @param timePeriodId ID of the desired time period.
     * @return Returns the tasks that are ordered by time period from the database.
     */
    public static List<TaskInstance> getInstancesByPeriodIdOrderedByTaskWeight(Long timePeriodId) {
        // Only ti columns are selected, so each row maps back to a TaskInstance and the task's own
        // _id does not clash with the instance's. Tasks with equal weight are ordered by title. An
        // unknown id gives an empty list.
        return new Select("ti._id, " +
                "ti.relocationType, " +
                "ti.timePeriod, " +
                "ti.task, " +
                "ti.itemId, " +
                "ti.keyDate, " +
                "ti.domesticInternational, " +
                "ti.campus")
                .from(TaskInstance.class).as("ti")
                .innerJoin(Task.class).as("t").on("ti.task = t._id")
                .where("timePeriod = ?", timePeriodId)
                .orderBy("t.weight ASC, t.title ASC")
                .execute();
    }

}
