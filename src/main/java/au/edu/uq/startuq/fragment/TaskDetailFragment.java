package au.edu.uq.startuq.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.edu.uq.startuq.R;
import au.edu.uq.startuq.model.Task;
import au.edu.uq.startuq.model.TaskInstance;
import au.edu.uq.startuq.model.TaskPrerequisite;
import au.edu.uq.startuq.util.PreferenceMap;

import com.activeandroid.query.Select;

import java.util.List;

/**
 * A fragment representing a single Task detail screen.
 */
public class TaskDetailFragment extends Fragment implements ActionBarFragment {
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_TASK_ID = "task_id";

    /**
     * Callback interface that all activities using this fragment must implement.
     */
    public interface Callbacks {
        /**
         * Callback for when the task status is changed
         *
         * @param status New status of the task
         * @param title Task title
         */
        public void onItemUpdated(Task.Status status, String title);

        /**
         * Callback for when the task more info button is clicked
         *
         * @param recordId ID of the clicked task
         * @param title Task title to display in title bar
         */
        public void onTaskInfoClicked(long recordId, String title);

        /**
         * Callback for when help button is selected
         *
         * @param recordId ID of the clicked task
         * @param title Task title to display in title bar
         */
        public void onTaskHelpClicked(long recordId, String title);

        /**
         * Callback for when the prerequisite button is selected
         *
         * @param recordId ID of the prerequisite that was clicked
         * @param parentTitle Title of the current task
         * @param title Title of the selected prerequisite
         */
        public void onPrerequisiteSelected(long recordId, String parentTitle, String title);
    }
	
	/**
	 * Tag for logging
	 */
	private static final String TAG = "TaskDetailFragment";

    /**
     * A Task instance to store data about this specific task of this fragment
     */
    private TaskInstance mItem;

    /**
     * Dummy Callbacks implementation (for use when not attached to an Activity)
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        // Each method is a no-op so that clicks arriving while detached are ignored instead of
        // reaching a stale activity.
        @Override
        public void onItemUpdated(Task.Status status, String title) {}

        @Override
        public void onTaskInfoClicked(long recordId, String title) {}

        @Override
        public void onTaskHelpClicked(long recordId, String title) {}

        @Override
        public void onPrerequisiteSelected(long recordId, String parentTitle, String title) {}
    };

    /**
     * The activity Callbacks for this Fragment (to communicate with MainActivity)
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    /**
     * Mandatory constructor for instantiating the fragment.
     */
    public TaskDetailFragment() {
    }

    /**
     * mItem stays null when the task_id argument is absent; onCreateView only fills in the task
     * details when mItem is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so this fragment receives the home (up) item in onOptionsItemSelected.
        setHasOptionsMenu(true);

        // Check for arguments
        if (getArguments().containsKey(ARG_TASK_ID)) {
            // Get the TaskInstance associated with the specified record
            Long arg = getArguments().getLong(ARG_TASK_ID);
            // The argument is a TaskInstance row id, not a Task id, and it is matched against the
            // "_id" column.
            mItem = new Select().from(TaskInstance.class)
                    .where("_id = ?", arg)
                    .executeSingle();
        }
    }

    /**
     * The home item is consumed here by returning true; every other item falls through to the
     * superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean taken = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Back navigation action
                getActivity().onBackPressed();
                taken = true;
                break;
            default:
                taken = super.onOptionsItemSelected(item);
                break;
        }
        return taken;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_task_detail, container, false);

        // Show the information about this Task
        if (mItem != null) {
            TextView itemTitle = ((TextView) rootView.findViewById(R.id.task_title));
            itemTitle.setText(mItem.task.title);

            TextView itemDesc = ((TextView) rootView.findViewById(R.id.task_short_desc));
            itemDesc.setText(mItem.task.shortDesc);

            // Check if we should set the "On Campus" flag
            View onCampus = rootView.findViewById(R.id.task_oncampus);

            // Both branches set visibility explicitly, so the result does not depend on the
            // layout's default.
            if (mItem.task.onCampus) {
                onCampus.setVisibility(View.VISIBLE);
            } else {
                onCampus.setVisibility(View.GONE);
            }

            // Check if the key date info needs to be set up
            View keyDate = rootView.findViewById(R.id.task_keydate);
            // A key date is optional. The row is shown as "short date - name" only when one
            // exists.
            if (mItem.keyDate != null) {
                TextView keyDateText = (TextView) keyDate.findViewById(R.id.task_keydate_text);
                keyDateText.setText(mItem.keyDate.getShortDate() + " - " + mItem.keyDate.name);
                keyDate.setVisibility(View.VISIBLE);
            } else {
                keyDate.setVisibility(View.GONE);
            }

            // Check if the pre-requisite section needs to be added
            View prereq = rootView.findViewById(R.id.task_prerequisite);

            // Get any prerequisite Tasks
            List<TaskPrerequisite> taskPrerequisites = mItem.task.outstandingPrerequisites();

            // Only outstanding prerequisites count. The section can still stay visible with no
            // buttons when none of them has an instance that matches this student.
            if (taskPrerequisites.size() > 0) {
                prereq.setVisibility(View.VISIBLE);

                // Get the entry layout to put the items into and create the onlick handler
                final LinearLayout prereqButtons =
                        (LinearLayout) rootView.findViewById(R.id.task_prerequisite_buttons);
                // One listener is shared by every prerequisite button. It tells them apart by the
                // record_id tag, not by the view.
                View.OnClickListener onPrerequisiteSelected = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Get the Record ID tag from the button and send the user to that record
                        Long recordId = (Long) view.getTag(R.id.record_id);
                        // The button text is the prerequisite task title, and it is passed on as
                        // the title for the next screen.
                        String title = ((Button) view).getText().toString();

                        Log.d(TAG, "Trying to open task id: " + recordId);
                        mCallbacks.onPrerequisiteSelected(recordId, mItem.task.title, title);
                    }
                };

                // User Preferences
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // -1 is the value passed when a preference has never been stored; how it maps is
                // left to PreferenceMap.
                PreferenceMap.Semester semester = PreferenceMap.getSemester(
                        prefs.getInt(getResources().getString(R.string.semester_pref), -1));
                PreferenceMap.Campus campus = PreferenceMap.getCampus(
                        prefs.getInt(getResources().getString(R.string.campus_pref), -1));
                PreferenceMap.Domestic domestic = PreferenceMap.getDomestic(
                        prefs.getInt(getResources().getString(R.string.domestic_pref), -1));
                PreferenceMap.Relocating relocating = PreferenceMap.getRelocating(
                        prefs.getInt(getResources().getString(R.string.relocating_pref), -1));

                // Loop through them and display them
                for (TaskPrerequisite prerequisite : taskPrerequisites) {
                    // Only the first instance that matches the student is used; any later matches
                    // are ignored.
                    TaskInstance requisiteInstance = null;
                    List<TaskInstance> taskInstances = prerequisite.parentTask.taskInstances();

                    for (TaskInstance taskInstance : taskInstances) {
                        // This uses the same four student attributes as the task list, so a button
                        // only appears for tasks that are on the student's own list.
                        if (taskInstance.checkInstanceAgainstStudent(
                                domestic.getDomesticStatus(),
                                relocating.getRelocatingStatus(),
                                campus.getCampusName(),
                                semester.getSemesterCode())) {

                            requisiteInstance = taskInstance;
                            break;
                        }
                    }

                    // No instance of this prerequisite applies to the student, so no button is
                    // added for it.
                    if (requisiteInstance == null) {
                        // The student does not have this task
                        continue;
                    }

                    // Create the button for this prerequisite
                    Button prereqButton = (Button) inflater
                            .inflate(R.layout.util_btn_prerequisite, prereqButtons, false);
                    prereqButton.setText(requisiteInstance.task.title);
                    // The tag holds the TaskInstance id, because onPrerequisiteSelected is given a
                    // record id to open. onClick reads it back as a Long.
                    prereqButton.setTag(R.id.record_id, requisiteInstance.getId());
                    prereqButton.setOnClickListener(onPrerequisiteSelected);

                    // Add button to the layout
                    prereqButtons.addView(prereqButton);
                }
            } else {
                prereq.setVisibility(View.GONE);
            }
        }

        // Setup the button actions and info buttons
        if (mItem != null) {
            setupActionButtons(rootView);
            setupInfoButtons(rootView);
        }

        return rootView;
    }

    /**
     * Fails immediately if the host activity does not implement Callbacks, rather than failing
     * later on the first click.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment need to implement callbacks
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    /**
     * Falls back to the no-op callbacks so the detached activity is not held or called.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    /**
     * Sets up the status change actions
     *
     * @param rootView the root view of this fragment
     */
    private void setupActionButtons(View rootView) {
        // Get the buttons
        final LinearLayout btnNotNeeded = (LinearLayout) rootView.findViewById(R.id.task_action_btn_notneeded);
        final LinearLayout btnNotDone = (LinearLayout) rootView.findViewById(R.id.task_action_btn_notdone);
        final LinearLayout btnDone = (LinearLayout) rootView.findViewById(R.id.task_action_btn_done);

        // Setup click action
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselect the other two buttons
                if (btnNotNeeded.isSelected()) btnNotNeeded.setSelected(false);
                // The three buttons act as a radio group: exactly one is selected after a click.
                if (btnNotDone.isSelected()) btnNotDone.setSelected(false);
                if (btnDone.isSelected()) btnDone.setSelected(false);

                // Select current button
                v.setSelected(true);

                // Save the status change to the task
                Task.Status status = Task.Status.NOT_DONE;
                // NOT_DONE is kept as the status for any view id that is not one of the three
                // buttons.
                if (v.getId() == R.id.task_action_btn_notneeded) status = Task.Status.NOT_NEEDED;
                if (v.getId() == R.id.task_action_btn_notdone) status = Task.Status.NOT_DONE;
                if (v.getId() == R.id.task_action_btn_done) status = Task.Status.DONE;

                // Update the task and save the changes
                mItem.task.setStatus(status);
                // The status is saved before the activity is notified, so the listener sees the
                // stored value.
                mItem.task.save();

                // Notify the activity of the status change
                mCallbacks.onItemUpdated(status, mItem.task.title);
            }
        };

        btnNotNeeded.setOnClickListener(click);
        btnNotDone.setOnClickListener(click);
        btnDone.setOnClickListener(click);

        // Set up current selection
        switch (mItem.task.getStatus()) {
            // Restores the selection from the stored status when the view is created.
            case NOT_DONE:
                btnNotDone.setSelected(true);
                break;
            case DONE:
                btnDone.setSelected(true);
                break;
            case NOT_NEEDED:
                btnNotNeeded.setSelected(true);
                break;
        }

    }

    /**
     * Sets up the information buttons for each item (Information and Help)
     *
     * @param rootView the root view of this fragment
     */
    private void setupInfoButtons(View rootView) {
        // Both info buttons pass the TaskInstance id and the task title.
        Button infoButton = (Button) rootView.findViewById(R.id.more_info_btn);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pass task details
                mCallbacks.onTaskInfoClicked(mItem.getId(), mItem.task.title);
            }
        });

        Button helpButton = (Button) rootView.findViewById(R.id.help_btn);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pass task details
                mCallbacks.onTaskHelpClicked(mItem.getId(), mItem.task.title);
            }
        });
    }

    /**
     * Reads the title from the task_title view currently in the activity, so it only works once
     * this fragment's view has been created.
     */
    @Override
    public String getFragmentTitle() {
        // Get the task title
        TextView taskTitle = (TextView) getActivity().findViewById(R.id.task_title);

        return taskTitle.getText().toString();
    }

    /**
     * The navigation drawer is hidden on the detail screen.
     */
    @Override
    public boolean shouldShowDrawer() {
        return false;
    }
}
