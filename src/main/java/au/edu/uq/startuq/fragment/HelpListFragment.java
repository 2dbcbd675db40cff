package au.edu.uq.startuq.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.edu.uq.startuq.R;
import au.edu.uq.startuq.adapter.HelpAdapter;
import au.edu.uq.startuq.model.HelpProvider;
import au.edu.uq.startuq.util.HelpProviderListItemEntry;
import au.edu.uq.startuq.util.ListItem;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link ListFragment} representing a list of help providers.
 *
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class HelpListFragment extends ListFragment implements ActionBarFragment {
    private static final String TAG = HelpListFragment.class.getSimpleName();

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        public void onHelpProviderSelected(long id, String title);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onHelpProviderSelected(long id, String title) {
        }
    };

    /**
     * The current activity's callbacks
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    /**
     * Retrieves the help providers from the database, ordered by name.
     *
     * @return A list of {@link ListItem}s
     */
    public List<ListItem> getListData() {
        // Ordered by name so providers show alphabetically; an empty table yields an empty list.
        final From query = new Select()
                .from(HelpProvider.class)
                .orderBy("name ASC");

        final List<HelpProvider> helpProviderList = query.execute();

        final List<ListItem> helpProviders = new ArrayList<ListItem>();

        // Add each HelpProvider retrieved from the database to the list
        for(HelpProvider helpProvider : helpProviderList) {
            // Keeps the database id with each entry so a tapped row can be mapped back to its
            // provider.
            helpProviders.add(new HelpProviderListItemEntry(helpProvider.getId(), helpProvider.name));
        }

        return helpProviders;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public HelpListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Loading starts here rather than in onCreateView, so the query runs once per fragment
        // instance and not each time the view is rebuilt.
        super.onCreate(savedInstanceState);

        // Load data to populate listview in UI on a background thread
        new LoadDataTask().execute();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // Fails at attach time instead of on the first click.
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        // After detach, clicks go to the no-op callbacks, so the field no longer refers to the old
        // activity.
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    /**
     * On any listItem item click.
     */
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // The id comes from the holder set by HelpAdapter, not from the id argument of this
        // method.
        HelpAdapter.ViewHolder viewHolder = (HelpAdapter.ViewHolder)view.getTag();

        // Get select listItem items recordId and name
        long recordId = viewHolder.recordId;
        // The title is read from the row's own TextView, so it matches what was displayed.
        TextView name = (TextView)view.findViewById(R.id.help_list_item_entry_text);
        String title = name.getText().toString();

        // Notify the active callbacks interface (the activity, if the
        // fragment is attached to one) that an item has been selected.
        mCallbacks.onHelpProviderSelected(recordId, title);
    }

    @Override
    public String getFragmentTitle() {
        // Needs the fragment to be attached; getResources() throws otherwise.
        return getResources().getString(R.string.title_help);
    }

    @Override
    public boolean shouldShowDrawer() {
        return true;
    }

    /**
     * Asynchronously load all the help providers from the database, so the list
     * can be constructed and displayed on the UI thread.
     */
    private class LoadDataTask extends AsyncTask<String, Void, List<ListItem>> {

        @Override
        protected List<ListItem> doInBackground(String... params) {
            // The database query runs here, off the UI thread.
            return getListData();
        }

        @Override
        protected void onPostExecute(List<ListItem> helpProviders) {
            // Construct table into listView
            ListAdapter helpAdapter = new HelpAdapter(getActivity(), R.layout.util_help_list_item, helpProviders);
            // onPostExecute runs on the UI thread, so attaching the adapter here is allowed.
            setListAdapter(helpAdapter);
        }
    }
}
