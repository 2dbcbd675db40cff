/*
 * Stores one prerequisite link as a table row, where parentTask is the prerequisite of childTask;
 * Task.prerequisites() finds rows by childTask, Task.requiredBy() by parentTask, and
 * outstandingPrerequisites() keeps rows whose parent is NOT_DONE.
 */
package au.edu.uq.startuq.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

@Table(name = "task_prerequisite")
public class TaskPrerequisite extends Model {

    @Column(name = "parentTask")
    public Task parentTask;

    @Column(name = "childTask")
    public Task childTask;

    public TaskPrerequisite() {
        super();
    }

    /**
     * DataImporter passes the task named in a "prereqs" entry as parentTask and the task listing
     * it as childTask.
     */
    public TaskPrerequisite(Task parentTask, Task childTask) {
        super();
        this.parentTask = parentTask;
        this.childTask = childTask;
    }

    public List<Task> childTask() {
        return getMany(Task.class, "childTask");
    }

    public List<Task> parentTask() {
        return getMany(Task.class, "parentTask");
    }
}
