/*
 * Shows the key dates of the semester saved in the default shared preferences as a list grouped
 * under month headers. getListData builds that list from database queries. A background AsyncTask
 * started in onCreate runs it once and sets the result as the list adapter on the UI thread.
 * onResume rebuilds the adapter's contents synchronously whenever MainActivity's static refresh
 * flag is set, then clears the flag. Tapping an entry hands its record id and text to the host
 * activity through Callbacks, and a variations banner opens a URL and is shown or hidden as the
 * list scrolls.
 */
package au.edu.uq.startuq.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.edu.uq.startuq.R;
import au.edu.uq.startuq.activity.MainActivity;
import au.edu.uq.startuq.adapter.KeyDateAdapter;
import au.edu.uq.startuq.model.KeyDate;
import au.edu.uq.startuq.model.Semester;
import au.edu.uq.startuq.util.KeyDateListItemEntry;
import au.edu.uq.startuq.util.KeyDateListItemSection;
import au.edu.uq.startuq.util.ListItem;
import au.edu.uq.startuq.util.PreferenceMap;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Key Dates list fragment with its own action bar. Makes calls to the DB to populate the list on a
 * background thread.
 */
public class KeyDatesListFragment extends ListFragment implements ActionBarFragment {

    private static final String TAG = "KeyDatesListFragment";

    /**
     * Callbacks
     */

    private Callbacks mCallbacks = sDummyCallbacks;

    /**
     * Implemented by the host activity (onAttach enforces this); receives the selected key date's
     * record id and the entry's displayed text.
     */
    public interface Callbacks {
        public void onKeyDateSelected(long id, String title);
    }

    /**
     * No-op implementation that mCallbacks holds before attach and after detach, so callers never
     * need a null check.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onKeyDateSelected(long id, String title) {}
    };

    private class LoadDataTask extends AsyncTask<String, Void, List<ListItem>> {

        @Override
        protected List<ListItem> doInBackground(String... params) {
            // getListData runs here off the UI thread; its result reaches onPostExecute, which
            // runs on the UI thread.
            return getListData();
        }

        /**
         * Set the adapter to use the Key Date list.
         */
        @Override
        protected void onPostExecute(List<ListItem> keyDates) {
            // Built on the UI thread, so it is safe to hand to the ListFragment; the list mixes
            // section headers and entries in display order.
            ListAdapter keyDateAdapter = new KeyDateAdapter(getActivity(),
                    R.layout.util_key_date_list_item, keyDates);
            setListAdapter(keyDateAdapter);
        }
    }

    /**
     * Runs two queries: it resolves the saved semester to its Semester row, then loads that
     * semester's KeyDate rows. It then interleaves month headers between them.
     */
    public List<ListItem> getListData() {
        /**
         * Query database for Key Date records for the preferred semester and sort by date.
         */

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String semesterPref = getResources().getString(R.string.semester_pref);
        // Is -1 when no semester has been saved; the value is passed unchanged to
        // PreferenceMap.getSemester.
        int semester = prefs.getInt(semesterPref, -1);

        // executeSingle returns the one Semester row whose semesterCode matches the mapped
        // preference.
        Semester semesterObj = new Select().from(Semester.class).where("semesterCode = ?",
                PreferenceMap.getSemester(semester).getSemesterCode()).executeSingle();

        // KeyDate's Semester column holds the Semester row id. Ascending date order is needed
        // because the header loop only compares each date with the month of the last header.
        From query = new Select().from(KeyDate.class).as("k")
                .where("Semester = ?", semesterObj.getId()).orderBy("date ASC");
        List<KeyDate> keyDateList = query.execute();

        /**
         * Loop through Key Dates and insert section headers where there is a new
         * month/year combination so list is arranged by month.
         */

        ArrayList<ListItem> keyDates = new ArrayList<ListItem>();
        // The epoch start means the first key date gets a header, unless its month and year format
        // the same as this date's.
        Date lastDate = new Date(0L);
        DateFormat monthAndYearFormat = new SimpleDateFormat("MMM/yyyy", Locale.US);
        DateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.US);

        for (KeyDate keyDate : keyDateList) {
            // Month and year are compared as "MMM/yyyy" strings in the default time zone. For
            // example, 3 Mar 2014, 20 Mar 2014 and 2 Apr 2014 give: March header, entry, entry,
            // April header, entry.
            if (!monthAndYearFormat.format(lastDate).equals(monthAndYearFormat.format(keyDate.date))) {
                // Header text is the full month name only, so March 2014 and March 2015 get
                // separate headers that read the same.
                KeyDateListItemSection header = new KeyDateListItemSection(monthFormat.format(keyDate.date));
                keyDates.add(header);

                // Updated only when a header is added; any date in the new month would do, since
                // only its month and year are compared.
                lastDate = keyDate.date;
            }
            // The entry carries the record id, which the adapter exposes through its ViewHolder
            // for onListItemClick.
            keyDates.add(new KeyDateListItemEntry(keyDate.getId(), keyDate.name, keyDate.getLongDate()));
        }
        return keyDates;
    }

    /**
     * Overridden methods
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_key_dates, container, false);

        LinearLayout variations = (LinearLayout) rootView.findViewById(R.id.keydates_variations);
        variations.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The URL comes from a string resource and is opened through OpenPDFTask.
                new OpenPDFTask().execute(getResources().getString(R.string.keydates_warning_url));
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Monitor visibility of first list item.
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

                // Hide variations text if list is scrolled down, show if at the top.
                View variations = getActivity().findViewById(R.id.keydates_variations);
                // When firstVisibleItem is 1, visibility is left unchanged, so the banner keeps
                // its last state. Scrolling down from the top keeps it visible until item 2 is
                // first, and scrolling back up hides it until item 0 is reached.
                if (firstVisibleItem == 0) {
                    variations.setVisibility(View.VISIBLE);
                }
                if (firstVisibleItem == 2) {
                    variations.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The load starts before the view exists; the adapter is attached later, in onPostExecute.
        super.onCreate(savedInstanceState);

        /**
         * Create new instance of the class that will load list data on background thread.
         */

        new LoadDataTask().execute();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The row's tag is the ViewHolder set by KeyDateAdapter, which holds the database id of
        // the key date.
        KeyDateAdapter.ViewHolder viewHolder = (KeyDateAdapter.ViewHolder) v.getTag();
        long keyDateId = viewHolder.recordId;
        // The entry text is passed on as the title of the detail screen.
        String title = ((TextView) v.findViewById(R.id.key_date_list_item_entry_text))
                .getText().toString();

        mCallbacks.onKeyDateSelected(keyDateId, title);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This static flag is set outside this class; it lets a change elsewhere trigger one
        // reload here.
        if (MainActivity.mRefreshKeyDatesList) {
            KeyDateAdapter adapter = ((KeyDateAdapter) getListAdapter());
            adapter.clear();

            // Unlike the initial load, this query runs synchronously on the UI thread.
            List<ListItem> keyDates = getListData();
            for (ListItem keyDate : keyDates) {
                adapter.add(keyDate);
            }

            adapter.notifyDataSetChanged();
            // Cleared so later resumes do not reload until the flag is set again.
            MainActivity.mRefreshKeyDatesList = false;
        }
    }

    /**
     * Internal classes
     */

    private class OpenPDFTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            // An ACTION_VIEW intent lets the system choose an app to show the URL; the request
            // code 1 is not read anywhere in this class.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urls[0]));
            startActivityForResult(intent, 1);
            return urls[0];
        }
    }

    /**
     * Implementation of ActionBarFragment methods
     */

    @Override
    public String getFragmentTitle() {
        return getResources().getString(R.string.title_key_dates);
    }

    @Override
    public boolean shouldShowDrawer() {
        // The navigation drawer is available on this screen.
        return true;
    }
}
