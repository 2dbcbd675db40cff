package au.edu.uq.startuq.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * This class represents a type of help that a help provider can give
 * for a certain task.
 */
@SuppressWarnings("UnusedDeclaration")
@Table(name = "task_help")
public class TaskHelp extends Model {

    /**
     * Deleting a help provider deletes its task help rows. The task column has no cascade.
     */
    @Column(name = "helpProvider", onDelete = Column.ForeignKeyAction.CASCADE)
    public HelpProvider helpProvider;

    @Column(name = "task")
    public Task task;

    @Column(name = "itemId")
    public int itemId;

    @Column(name = "helpDesc")
    public String helpDesc;

    public TaskHelp() {
        super();
    }

    /**
     * itemId is the JSON item_id. The importer sets the provider and task before it saves.
     */
    public TaskHelp(int id, String desc) {
        super();
        this.itemId = id;
        this.helpDesc = desc;
    }
}
