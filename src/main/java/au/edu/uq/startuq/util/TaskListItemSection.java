/*
 * Holds a section header row for the task list and turns its share of completed tasks into one of
 * eleven progress-bar drawables.
 */
package au.edu.uq.startuq.util;

import au.edu.uq.startuq.R;

import java.util.ArrayList;

/**
 * A {@code ListItem} that represents a section of {@link TaskListItemEntry} tasks.
 */
public class TaskListItemSection implements ListItem {

    private String mTitle;
    private int mCompleted;

    /**
     * Shared by all sections and filled on the first getCompletedDrawableId call; position n holds
     * the bar for n tenths.
     */
    private static ArrayList<Integer> completedDrawables = new ArrayList<>(11);

    public TaskListItemSection(String title) {
        mTitle = title;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getCompleted() {
        return mCompleted;
    }

    /**
     * Scales completed/taskCount to tenths and rounds up, e.g. 3 of 7 gives 4.28 then 5, so any
     * progress above zero shows at least one bar; completed must stay within 0..taskCount to keep
     * the result in 0..10.
     */
    public void setCompleted(int taskCount, int completed) {
        double c = completed;
        double t = taskCount;
        mCompleted = (int) Math.ceil((c / t) * 10);
    }

    @Override
    public boolean isSection() {
        return true;
    }

    public int getCompletedDrawableId() {
        if (completedDrawables.isEmpty()) {
            completedDrawables.add(R.drawable.ic_bar_0);
            completedDrawables.add(R.drawable.ic_bar_1);
            completedDrawables.add(R.drawable.ic_bar_2);
            completedDrawables.add(R.drawable.ic_bar_3);
            completedDrawables.add(R.drawable.ic_bar_4);
            completedDrawables.add(R.drawable.ic_bar_5);
            completedDrawables.add(R.drawable.ic_bar_6);
            completedDrawables.add(R.drawable.ic_bar_7);
            completedDrawables.add(R.drawable.ic_bar_8);
            completedDrawables.add(R.drawable.ic_bar_9);
            completedDrawables.add(R.drawable.ic_bar_10);
        }
        // mCompleted indexes the list directly, and it is 0 until setCompleted is called.
        return completedDrawables.get(mCompleted);
    }

}
