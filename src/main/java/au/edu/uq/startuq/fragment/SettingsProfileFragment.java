package au.edu.uq.startuq.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import au.edu.uq.startuq.R;
import au.edu.uq.startuq.util.StudentTypeAnswerMap;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.bidimap.DualHashBidiMap;

public class SettingsProfileFragment extends Fragment {

    /**
     * Callbacks
     */

    private Callbacks mCallbacks = sDummyCallbacks;

    /**
     * The host activity must implement this to log profile changes.
     */
    public interface Callbacks {
        /**
         * Callback for when a different radio button is selected.
         */
        public void recordStudentTypeChangeAnalytics(String answerField, int answer);
    }

    /**
     * A no-op used while detached, so a selection then is not reported.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void recordStudentTypeChangeAnalytics(String answerField, int answer) {}
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_settings_profile, container, false);

        // Initialise the various stored answer choices
        StudentTypeAnswerMap answerMap = new StudentTypeAnswerMap(getResources());
        // Each map links a stored answer code to its radio button id. The inverse link is used
        // when saving.
        DualHashBidiMap semesterAnswerMap = answerMap.getSemesterAnswerMap();
        DualHashBidiMap campusAnswerMap = answerMap.getCampusAnswerMap();
        DualHashBidiMap domesticAnswerMap = answerMap.getDomesticAnswerMap();
        DualHashBidiMap relocatingAnswerMap = answerMap.getRelocatingAnswerMap();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        checkCurrentRadio(rootView, semesterAnswerMap, prefs, getResources().getString(R.string.semester_pref), R.id.question_when_group);
        checkCurrentRadio(rootView, campusAnswerMap, prefs, getResources().getString(R.string.campus_pref), R.id.question_campus_group);
        checkCurrentRadio(rootView, domesticAnswerMap, prefs, getResources().getString(R.string.domestic_pref), R.id.question_domestic_group);
        checkCurrentRadio(rootView, relocatingAnswerMap, prefs, getResources().getString(R.string.relocating_pref), R.id.question_relocating_group);

        return rootView;
    }

    /**
     * Restores the saved answer for one question, then saves and reports each later selection.
     */
    private void checkCurrentRadio(View rootView, final DualHashBidiMap answerMap,
            final SharedPreferences prefs, String prefTag, int groupId) {
        // Check radio with value from stored preference.
        int choice = prefs.getInt(prefTag, -1);
        // -1 means the question was never answered, so nothing is checked. Any stored value must
        // be a key in answerMap, or the unboxing of get() fails.
        if (choice != -1) {
            // Get the id of the radio button to toggle from the saved preference
            RadioButton radio = (RadioButton) rootView.findViewById((Integer) answerMap
                    .get(choice));
            // Done before the listener is added, so restoring the saved answer neither rewrites
            // the preference nor reports analytics.
            radio.toggle();
        }

        // Listen for selections so that screen does not need to be reloaded.
        RadioGroup group = (RadioGroup) rootView.findViewById(groupId);

        // A couple of pointers to be enclosed in the answer anonymous class
        final String answerField = prefTag;
        final BidiMap inverseAnswerMap = answerMap.inverseBidiMap();

        // If the group is missing from the layout, the stored answer is still restored but changes
        // are not saved.
        if (group != null) {
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Get the id of the correct answer from the selected radio button id
                    int answer = (Integer) inverseAnswerMap.get(checkedId);
                    // checkedId must be a radio id from the map; an id outside it, such as the -1
                    // a cleared group reports, fails unboxing. The inverse lookup turns it back
                    // into the stored answer code.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt(answerField, answer);
                    // Saved synchronously before the change is reported.
                    editor.commit();

                    mCallbacks.recordStudentTypeChangeAnalytics(answerField, answer);
                }
            });
        }
    }

    /**
     * Additional fragment methods
     */

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // Fails at attach time rather than on the first selection.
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
}
