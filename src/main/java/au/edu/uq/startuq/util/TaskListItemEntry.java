/*
 * Holds one task row for a list, namely its id, title and done status, all settable after
 * construction, and reports itself as not a section header so list code can tell it apart from
 * TaskListItemSection rows.
 */
package au.edu.uq.startuq.util;

import au.edu.uq.startuq.model.Task;

/**
 * A {@code ListItem} that represents a {@link Task} task.
 */
public class TaskListItemEntry implements ListItem {

    private long mId;
    private String mTitle;
    private Task.Status mStatus;

    public TaskListItemEntry(long id, String title, Task.Status doneStatus) {
        mId = id;
        mTitle = title;
        mStatus = doneStatus;
    }

    public long getId() {
        return mId;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public Task.Status getStatus() {
        return mStatus;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setStatus(Task.Status status) {
        mStatus = status;
    }

    @Override
    public boolean isSection() {
        return false;
    }
}
