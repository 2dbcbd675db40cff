/*
 * Shows the bundled acknowledgements.html asset in a WebView, and treats the action bar home
 * button as back.
 */
package au.edu.uq.startuq.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import au.edu.uq.startuq.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class SettingsAcknowledgementsFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Required for onOptionsItemSelected to receive the home item.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
        // The home item just runs the activity's back handling; every other item goes to the
        // superclass.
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
        View rootView = inflater.inflate(R.layout.fragment_settings_acknowledgements, container, false);

        // Stays null if the asset cannot be read, and that null is what gets passed to the
        // WebView.
        String acknowledgementsString = null;

        // Read acknowledgements file from assets and inject into body.
        InputStream is = null;
        try {
            is = getActivity().getAssets().open("acknowledgements.html");

            acknowledgementsString = IOUtils.toString(is, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not reading succeeded; a null stream (open failed) is ignored.
            IOUtils.closeQuietly(is);
        }

        WebView content = (WebView) rootView.findViewById(R.id.acknowledgements_content);
        // Using the asset folder as the base URL makes relative links and images in the HTML
        // resolve against the app's assets.
        content.loadDataWithBaseURL("file:///android_asset/", acknowledgementsString,
                "text/html", "UTF-8", null);

        return rootView;
    }
}
