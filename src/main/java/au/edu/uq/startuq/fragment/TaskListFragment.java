package au.edu.uq.startuq.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import au.edu.uq.startuq.R;
import au.edu.uq.startuq.activity.MainActivity;
import au.edu.uq.startuq.adapter.TaskListAdapter;
import au.edu.uq.startuq.model.Semester;
import au.edu.uq.startuq.model.Task;
import au.edu.uq.startuq.model.TaskInstance;
import au.edu.uq.startuq.model.TimePeriod;
import au.edu.uq.startuq.util.ListItem;
import au.edu.uq.startuq.util.PreferenceMap;
import au.edu.uq.startuq.util.TaskListItemEntry;
import au.edu.uq.startuq.util.TaskListItemSection;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

/**
 * A list fragment representing a list of Tasks.
 * <p/>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class TaskListFragment extends ListFragment implements ActionBarFragment {
    /**
     * Callback interface that all activities using this fragment must implement.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected
         *
         * @param id Record ID of the selected task instance
         * @param title Task title to display in the title bar
         */
        public void onItemSelected(long id, String title);
    }
	
	/**
	 * Tag for logging
	 */
	private static final String TAG = "TaskListFragment";
	
    /**
     * Dummy Callbacks implementation (for use when not attached to an Activity)
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        // No-op so that a selection arriving after detach is ignored.
        @Override
        public void onItemSelected(long id, String title) {
        	// Do nothing
        }
    };

	/**
	 * The activity Callbacks for this Fragment (to communicate with MainActivity)
	 */
	private Callbacks mCallbacks = sDummyCallbacks;
		
	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public TaskListFragment() {
	}

    /**
     * Returns a list of all tasks for the current student
     *
     * @return list of ListItems, grouped under a section header for each time period
     */
    public List<ListItem> getListData() {
        // User Preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // -1 is the value passed when a preference has never been stored; how it maps is left to
        // PreferenceMap.
        PreferenceMap.Semester semester = PreferenceMap.getSemester(
                prefs.getInt(getResources().getString(R.string.semester_pref), -1));
        PreferenceMap.Campus campus = PreferenceMap.getCampus(
                prefs.getInt(getResources().getString(R.string.campus_pref), -1));
        PreferenceMap.Domestic domestic = PreferenceMap.getDomestic(
                prefs.getInt(getResources().getString(R.string.domestic_pref), -1));
        PreferenceMap.Relocating relocating = PreferenceMap.getRelocating(
                prefs.getInt(getResources().getString(R.string.relocating_pref), -1));

        // Get the current student semester object
        Semester semesterObj = new Select().from(Semester.class)
                .where("semesterCode = ?", semester.getSemesterCode())
                .executeSingle();

        // Array list to store the ListItems we generated
        ArrayList<ListItem> tasks = new ArrayList<ListItem>();

        // Split up into TimePeriods to display headers and tasks under them
        List<TimePeriod> timePeriods = TimePeriod.getTimePeriodsBySemesterId(semesterObj.getId());

        // Loop through them to get the TaskInstances for that TimePeriod
        for (TimePeriod period : timePeriods) {
            // Records where the header sits so the header can be written back in place once its
            // tasks are counted.
            int headerIndex = tasks.size();
            boolean hasTasks = false; // We'll remove the section header if there isn't any tasks in it
            TaskListItemSection header = new TaskListItemSection(period.name);

            // Add the header
            tasks.add(header);

            // These counts are per period. They feed the header's completion figures.
            int taskCount = 0, taskDoneCount = 0;

            // Instances come back already ordered by task weight, and that order is kept in the
            // list.
            List<TaskInstance> instances = TaskInstance.getInstancesByPeriodIdOrderedByTaskWeight(period.getId());

            // Loop through all tasks related to this period
            for (TaskInstance instance : instances) {
                // Check if the current instance/task is mandatory for the current student
                if (instance.checkInstanceAgainstStudent(
                        domestic.getDomesticStatus(),
                        relocating.getRelocatingStatus(),
                        campus.getCampusName(),
                        semester.getSemesterCode())) {
                    // Add this task to the list
                    tasks.add(new TaskListItemEntry(
                            instance.getId(),
                            instance.task.title,
                            instance.task.getStatus()));

                    hasTasks = true;
                    taskCount++;
                    // Any status other than NOT_DONE counts as done, so NOT_NEEDED does too. For
                    // example, three tasks with one DONE and one NOT_NEEDED give 3 tasks and 2
                    // done.
                    if (instance.task.getStatus() != Task.Status.NOT_DONE) taskDoneCount++;
                }
            }

            // No entry was added after the header, so it is still the last item and is the one
            // removed.
            if (!hasTasks) {
                // Remove this section as there was no tasks added to it
                tasks.remove(header);
            } else {
                // Set the completion counters
                header.setCompleted(taskCount, taskDoneCount);
                // Writes the header back at its recorded index after its counts are set.
                tasks.set(headerIndex, header);
            }
        }

        return tasks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_task_list, container, false);
	}

    /**
     * The list is built off the UI thread. The adapter is set only when loading finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the data from the database in a background task
        new LoadDataTask().execute();
    }

    /**
     * AsyncTask to load up the list data into the task list
     */
    private class LoadDataTask extends AsyncTask<String, Void, List<ListItem>> {
        /**
         * Runs on a background thread. getListData reads preferences and queries the database
         * here.
         */
        @Override
        protected List<ListItem> doInBackground(String... params) {
            return getListData();
        }

        /**
         * Runs on the UI thread, which is why the adapter is created and set here.
         */
        @Override
        protected void onPostExecute(List<ListItem> tasks) {
            // The fragment was left before the load finished, so there is no list to fill.
            if (!isAdded()) {
                return;
            }
            // Start a new adapter to manage the data
            TaskListAdapter taskListAdapter = new TaskListAdapter(
                    getActivity(),
                    R.layout.util_task_list_item,
                    tasks);

            setListAdapter(taskListAdapter);
        }
    }

    /**
     * Fails immediately if the host activity does not implement Callbacks.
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

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the list only when the shared MainActivity flag is set. This rebuild runs on
        // the UI thread.
        if (MainActivity.mRefreshTaskList) {
            // Clear the list
            TaskListAdapter adapter = (TaskListAdapter) getListAdapter();
            // The adapter is cleared before refilling, so sections are not duplicated.
            adapter.clear();

            // Get current Tasks
            List<ListItem> tasks = getListData();

            for (ListItem task : tasks) {
                adapter.add(task);
            }

            adapter.notifyDataSetChanged();

            // The flag is cleared after a rebuild, so later resumes reuse the current list.
            MainActivity.mRefreshTaskList = false;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    /**
     * The record id comes from the row's ViewHolder, not from the position or row id given by the
     * ListView.
     */
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // Get the record ID for the selected item
        TaskListAdapter.ViewHolder holder = (TaskListAdapter.ViewHolder) view.getTag();
        long recordId = holder.recordId;

		// Get title for the activity bar
		TextView titleObj = (TextView) view.findViewById(R.id.list_item_entry_text);
		String title = titleObj.getText().toString();
		
        // Notify the Callbacks for this activity for an item update with the record ID
		mCallbacks.onItemSelected(recordId, title);
    }
    
    @Override
	public String getFragmentTitle() {
		// Task List is set as the fragment title by default
		return getResources().getString(R.string.title_task_list);
	}

    /**
     * The navigation drawer is shown only on the task list screen.
     */
    @Override
    public boolean shouldShowDrawer() {
        return true;
    }
}
