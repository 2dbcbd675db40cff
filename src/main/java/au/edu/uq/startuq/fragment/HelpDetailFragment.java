package au.edu.uq.startuq.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import au.edu.uq.startuq.R;
import au.edu.uq.startuq.model.HelpProvider;

import com.activeandroid.query.Select;

/**
 * A fragment representing a single help provider detail screen.
 */
public class HelpDetailFragment extends Fragment {
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_HELP_ID = "help_id";

    /**
     * Null until onCreate finds a row for ARG_HELP_ID; onCreateView then leaves the fields empty.
     */
    private HelpProvider mHelpProvider;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public HelpDetailFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so onOptionsItemSelected receives the Up/Home button.
        setHasOptionsMenu(true);

        // Load the title specified by the fragment
        // arguments into this fragment
        if (getArguments().containsKey(ARG_HELP_ID)) {
            // Arguments must be set before onCreate; a null getArguments() throws here.
            Long arg = getArguments().getLong(ARG_HELP_ID);
            mHelpProvider = new Select().from(HelpProvider.class).where("_id = ?", arg).executeSingle();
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
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates title detail view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The asset base URL lets the relative SUQ_Theme.css link resolve from the app's assets.
        // desc and contactDetails are passed in as HTML markup.
        View rootView = inflater.inflate(R.layout.fragment_help_detail, container, false);

        // Show the help provider's name and its description with contact details
        if (mHelpProvider != null) {
            ((TextView) rootView.findViewById(R.id.help_title)).setText(mHelpProvider.name);
            ((WebView) rootView.findViewById(R.id.help_contact)).loadDataWithBaseURL("file:///android_asset/", "<link rel=\"stylesheet\" type=\"text/css\" href=\"SUQ_Theme.css\" />" + "<p>" + mHelpProvider.desc + "</p>" + mHelpProvider.contactDetails, "text/html","UTF-8", null);
        }

        return rootView;
    }
}
