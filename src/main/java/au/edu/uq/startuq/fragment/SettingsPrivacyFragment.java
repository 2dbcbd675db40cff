/*
 * Shows the bundled privacy.html asset in a WebView, loaded the same way as the acknowledgements
 * screen. It adds a button that toggles Google Analytics opt-out. The opt-out is a boolean in the
 * default shared preferences, defaulting to false (opted in). Each click flips the stored value,
 * saves it, relabels the button and applies it to the GoogleAnalytics instance.
 */
package au.edu.uq.startuq.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import au.edu.uq.startuq.R;

import com.google.analytics.tracking.android.GoogleAnalytics;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class SettingsPrivacyFragment extends Fragment {

    private static final String TAG = "SettingsPrivacyFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets onOptionsItemSelected receive the action bar home item.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
        case android.R.id.home:
            getActivity().onBackPressed();
            handled = true;
            break;

        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }

        return handled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_privacy, container, false);

        // Stays null if privacy.html cannot be read; that null is then given to the WebView.
        String privacyString = null;

        // Read privacy file from assets and inject into body.
        InputStream is = null;
        try {
            is = getActivity().getAssets().open("privacy.html");

            privacyString = IOUtils.toString(is, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(is);
        }

        WebView content = (WebView) rootView.findViewById(R.id.privacy_content);
        // The asset folder as base URL lets relative references in the HTML resolve to bundled
        // files.
        content.loadDataWithBaseURL("file:///android_asset/", privacyString, "text/html", "UTF-8", null);

        /**
         * Set up google analytics opt out button.
         */

        // Get initial state of opt out flag.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final String analyticsPref = getResources().getString(R.string.analytics_opt_out_pref);
        // Used only to label the button when the view is created.
        boolean initialOptOut = prefs.getBoolean(analyticsPref, false);

        Button analyticsBtn = (Button) rootView.findViewById(R.id.analytics_toggle_btn);
        setAnalyticsText(analyticsBtn, initialOptOut);

        analyticsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-read from preferences on each click instead of using initialOptOut, so
                // repeated clicks alternate from the latest stored value.
                boolean currentOptOut = prefs.getBoolean(analyticsPref, false);
                boolean newOptOut = !currentOptOut;
                // commit writes synchronously, so the preference is saved before the label and the
                // analytics setting change.
                prefs.edit().putBoolean(analyticsPref, newOptOut).commit();

                setAnalyticsText(v, newOptOut);

                // Applies the new choice to the running analytics instance right away, not only
                // through the stored preference.
                GoogleAnalytics.getInstance(getActivity()).setAppOptOut(newOptOut);

                Log.d(TAG, "Set analytics opt " + (newOptOut ? "out" : "in"));
            }
        });

        return rootView;
    }

    /**
     * The label offers the opposite action: opted out shows the opt-in text, and opted in shows
     * the opt-out text.
     */
    private void setAnalyticsText(View analyticsButton, boolean analyticsOptOut) {
        if (analyticsOptOut) {
            ((Button) analyticsButton).setText(getResources().getString(R.string.analytics_opt_in));
        } else {
            ((Button) analyticsButton).setText(getResources().getString(R.string.analytics_opt_out));
        }
    }
}
