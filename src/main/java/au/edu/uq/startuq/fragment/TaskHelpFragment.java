package au.edu.uq.startuq.fragment;

import android.app.Activity;
import android.os.Bundle;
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
import au.edu.uq.startuq.model.TaskHelp;
import au.edu.uq.startuq.model.TaskInstance;

import com.activeandroid.query.Select;

import java.util.List;

/**
 * A fragment representing a list of help for a specific task
 */
public class TaskHelpFragment extends Fragment implements ActionBarFragment {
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
         * Callback for when a help item is selected
         *
         * @param recordId ID of the selected help provider
         * @param parentTitle Task title to display in title bar
         * @param title Selected help title to display in title bar
         */
        public void onHelpSelected(long recordId, String parentTitle, String title);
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
        // No-op so that a help click arriving after detach is ignored.
        @Override
        public void onHelpSelected(long recordId, String parentTitle, String title) {}
    };

    /**
     * The activity Callbacks for this Fragment (to communicate with MainActivity)
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    /**
     * Mandatory constructor for instantiating the fragment.
     */
    public TaskHelpFragment() {
    }

    /**
     * mItem stays null when the task_id argument is absent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments().containsKey(ARG_TASK_ID)) {
            // Get the TaskInstance associated with the specified record
            Long arg = getArguments().getLong(ARG_TASK_ID);
            mItem = new Select().from(TaskInstance.class)
                    .where("_id = ?", arg)
                    .executeSingle();
        }
    }

    /**
     * The home item is consumed by returning true; other items fall through to the superclass
     * result.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_task_help, container, false);

        // Get the parent view
        LinearLayout help = (LinearLayout) rootView.findViewById(R.id.task_help);

        // Get any help providers for this task
        List<TaskHelp> taskHelpProviders = mItem.task.taskHelp();

        // When the task has no help providers, the help layout is left empty.
        if (taskHelpProviders.size() > 0) {
            // Set up on help selection click handler
            View.OnClickListener onTaskHelpSelected = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Get the Record ID tag from the button and send the user to that record
                    Long recordId = (Long) view.getTag(R.id.record_id);
                    // The button text is the prefix, a space, then the provider name. The
                    // substring drops the prefix and the space to keep only the name; for example,
                    // with a 4-character prefix the name starts at index 5.
                    String title = ((Button) view).getText().toString();

                    // Don't show the entire button text in the action bar
                    title = title.substring(getString(R.string.task_help_prefix).length() + 1);

                    Log.d(TAG, "Trying to open help provider id: " + recordId);
                    mCallbacks.onHelpSelected(recordId, mItem.task.title, title);
                }
            };



            // Loop through the help providers and add items to the list
            for (TaskHelp taskHelp : taskHelpProviders) {
                // Inflate the layout item
                LinearLayout helpItem = (LinearLayout) inflater.inflate(R.layout.util_task_help_item, help, false);

                // Get the views for editing
                TextView helpName = (TextView) helpItem.findViewById(R.id.task_help_name);
                TextView helpDesc = (TextView) helpItem.findViewById(R.id.task_help_desc);
                Button helpBtn = (Button) helpItem.findViewById(R.id.task_help_btn);

                // Set up the content
                helpName.setText(taskHelp.helpProvider.name);
                helpDesc.setText(taskHelp.helpDesc);
                // This text format must stay in step with the substring in onClick, which strips
                // the prefix plus one space.
                helpBtn.setText(getString(R.string.task_help_prefix) + " " + taskHelp.helpProvider.name);

                // Set up the button click action
                helpBtn.setTag(R.id.record_id, taskHelp.helpProvider.getId());
                // The tag holds the help provider's id, not the TaskHelp row id.
                helpBtn.setOnClickListener(onTaskHelpSelected);

                // Add the item to the layout
                help.addView(helpItem);
            }
        }

        return rootView;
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

    /**
     * Falls back to the no-op callbacks after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation
        mCallbacks = sDummyCallbacks;
    }

    /**
     * The title is fixed and does not depend on the task.
     */
    @Override
    public String getFragmentTitle() {
        // Return the localised string
        return getResources().getString(R.string.title_help);
    }

    @Override
    public boolean shouldShowDrawer() {
        return false;
    }
}
