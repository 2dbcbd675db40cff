package au.edu.uq.startuq.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import au.edu.uq.startuq.R;
import au.edu.uq.startuq.model.KeyDate;

import com.activeandroid.query.Select;

import java.util.List;

/**
 * A fragment representing a single key date detail screen.
 */
public class KeyDatesDetailFragment extends Fragment {
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_KEYDATE_ID = "keydate_id";

    /**
     * Null when no row matches ARG_KEYDATE_ID; the detail views then stay empty.
     */
    private KeyDate mKeyDate;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public KeyDatesDetailFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enables this fragment's own menu, including the add-to-calendar action.
        setHasOptionsMenu(true);

        // Load the title specified by the fragment
        // arguments into this fragment
        if (getArguments().containsKey(ARG_KEYDATE_ID)) {

            // Arguments must be set before onCreate; a null getArguments() throws here.
            Long arg = getArguments().getLong(ARG_KEYDATE_ID);

            mKeyDate = new Select().from(KeyDate.class).where("_id = ?", arg).executeSingle();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button.
            case android.R.id.home:
                // Go back using fragment backstack
                getActivity().onBackPressed();
                return true;
                // Open the calendar app with this key date when the user taps the add to calendar option.
            case R.id.action_add_to_calendar:
                // addToCalendar dereferences the key date, so this relies on it having been loaded
                // in onCreate.
                addToCalendar(mKeyDate);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.key_date_detail, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Inflates title detail view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The asset base URL below lets the relative stylesheet link resolve from the app's
        // assets.
        View rootView = inflater.inflate(R.layout.fragment_keydate_detail, container, false);

        // Show the key date's date, name and description
        if (mKeyDate != null) {
            ((TextView) rootView.findViewById(R.id.keydate_date)).setText(mKeyDate.getLongDate());

            ((TextView) rootView.findViewById(R.id.keydate_title)).setText(mKeyDate.name);

            String css = "<link rel=\"stylesheet\" type=\"text/css\" href=\"SUQ_Theme.css\" />";

            ((WebView) rootView.findViewById(R.id.keydate_desc)).loadDataWithBaseURL("file:///android_asset/", css+mKeyDate.desc, "text/html","UTF-8", null);
        }

        return rootView;
    }

    /**
     * Add key date to the calendar app.
     */
    public void addToCalendar(KeyDate mKeyDate) {
        // ACTION_EDIT with the event MIME type opens a calendar app's new-event editor, prefilled
        // from the extras.
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        // Begin and end share the same instant; with the all-day flag this yields a single-day
        // event.
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, mKeyDate.date.getTime());
        intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, mKeyDate.date.getTime());
        intent.putExtra(CalendarContract.Events.TITLE, mKeyDate.name);
        // Markup is converted to plain text because the calendar description field holds plain
        // text.
        intent.putExtra(CalendarContract.Events.DESCRIPTION, Html.fromHtml(mKeyDate.desc).toString());

        // Only start the activity if a calendar app can handle the intent
        if(isAvailable(getActivity(), intent))
            startActivity(intent);
        else
            // Display toast notice that no calendar app was found
            Toast.makeText(getActivity(), getResources().getString(R.string.keydates_error_no_calendar), Toast.LENGTH_LONG).show();
    }

    /**
     * MATCH_DEFAULT_ONLY keeps only activities with CATEGORY_DEFAULT, the ones startActivity can
     * reach for an implicit intent. An empty result means startActivity would throw
     * ActivityNotFoundException.
     */
    public static boolean isAvailable(Context ctx, Intent intent) {
        final PackageManager mgr = ctx.getPackageManager();
        List<ResolveInfo> list = mgr.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
}
