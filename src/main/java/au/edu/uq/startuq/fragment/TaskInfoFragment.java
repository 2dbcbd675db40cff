package au.edu.uq.startuq.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import au.edu.uq.startuq.R;
import au.edu.uq.startuq.model.TaskInstance;

import com.activeandroid.query.Select;

/**
 * A fragment representing a single Task info screen.
 */
public class TaskInfoFragment extends Fragment {
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_TASK_ID = "task_id";

    /**
     * A Task instance to store data about this specific task of this fragment
     */
    private TaskInstance mItem;

    /**
     * Mandatory constructor for instantiating the fragment.
     */
    public TaskInfoFragment() {
    }

    /**
     * mItem stays null when the task_id argument is absent, and then nothing is loaded into the
     * WebView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        
        // Set up mItem
        if (getArguments().containsKey(ARG_TASK_ID)) {
            // Get the TaskInstance associated with the specified record
            Long arg = getArguments().getLong(ARG_TASK_ID);
            mItem = new Select().from(TaskInstance.class)
                    .where("_id = ?", arg)
                    .executeSingle();
        }
    }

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
        View rootView = inflater.inflate(R.layout.fragment_task_info, container, false);

        // Show the information about this Task
        if (mItem != null) {
            // Load the HTML long description base URL to allow access to local assets (CSS)
            WebView longDesc = ((WebView) rootView.findViewById(R.id.task_long_desc));
            // The href is relative, so it only resolves because of the base URL passed below.
            String css = "<link rel=\"stylesheet\" type=\"text/css\" href=\"SUQ_Theme.css\" />";

            // The asset base URL lets the relative CSS link load from the app's assets. The link
            // is placed before the task's HTML so the styles apply to all of it.
            longDesc.loadDataWithBaseURL("file:///android_asset/", css +
                    mItem.task.longDesc, "text/html", "UTF-8", null);
        }

        return rootView;
    }
}
