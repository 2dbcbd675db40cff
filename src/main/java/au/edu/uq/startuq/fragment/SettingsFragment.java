package au.edu.uq.startuq.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.edu.uq.startuq.R;

/**
 * The Settings screen: entries for the Profile, Privacy and Acknowledgements screens.
 * <p/>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class SettingsFragment extends Fragment implements ActionBarFragment {

    /**
     * Callback interface that all activities using this fragment must implement.
     */
    public interface Callbacks {
        public void onPrivacyClicked();

        public void onProfileClicked();

        public void onAcknowledgementsClicked();
    }

    /**
     * Dummy Callbacks implementation (for use when not attached to an Activity)
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onPrivacyClicked() {}

        @Override
        public void onProfileClicked() {}

        @Override
        public void onAcknowledgementsClicked() {}
    };

    /**
     * The activity Callbacks for this Fragment (to communicate with MainActivity)
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        rootView.findViewById(R.id.settings_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.onProfileClicked();
            }
        });
        rootView.findViewById(R.id.settings_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.onPrivacyClicked();
            }
        });
        rootView.findViewById(R.id.settings_acknowledgements).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.onAcknowledgementsClicked();
            }
        });

        return rootView;
    }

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
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public String getFragmentTitle() {
        return getResources().getString(R.string.title_settings);
    }

    @Override
    public boolean shouldShowDrawer() {
        return true;
    }
}
