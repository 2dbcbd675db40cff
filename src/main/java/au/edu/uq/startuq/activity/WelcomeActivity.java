package au.edu.uq.startuq.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import au.edu.uq.startuq.R;
import au.edu.uq.startuq.fragment.IpswichGoneDialogFragment;
import au.edu.uq.startuq.util.DataImporter;
import au.edu.uq.startuq.util.PreferenceMap;
import au.edu.uq.startuq.util.StudentTypeAnswerMap;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.bidimap.DualHashBidiMap;
import org.apache.commons.io.IOUtils;

/**
 * Setup screen: a four-page pager of questions whose answers are saved as ints in the default
 * shared preferences. When all four are set, it opens MainActivity once the background JSON import
 * has also finished.
 */
public class WelcomeActivity extends AppCompatActivity {

    private static int SPLASH_TIME_OUT = 3000;
    private static final String TAG = "WelcomeActivity";
    private static final String DIALOGTAG = "IPSWICHDIALOG";
    /**
     * Must match the page cases 0..3 in ArrayListFragment.onCreateView and the indices chosen in
     * moveToNextBlank.
     */
    private static final int NUM_ITEMS = 4;

    private boolean mDataImportFinished = false;
    private boolean mWelcomeConfigurationFinished = false;

    /**
     * Static so the static adapter and fragment classes can read it. It is assigned in onCreate
     * before either is created.
     */
    private static SharedPreferences mPrefs;
    // Values that can be different depending on question type
    private static int mGroupId;
    /**
     * These three are overwritten by each page's onCreateView. They are only valid until that call
     * returns, since the next page replaces them.
     */
    private static int mLayout;
    private static int mSelectedRadio;
    private static String mPrefTag;

    PageIndicator mIndicator;

    private ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // -1 on first launch never equals a configured year, so a fresh install also clears the
        // database and forces an import.
        int appYear = mPrefs.getInt(getString(R.string.app_year_pref), -1);
        int newAppYear = getResources().getInteger(R.integer.current_app_year);
        boolean forceImport = false;
        SharedPreferences.Editor editor = mPrefs.edit();
        if (appYear != newAppYear) {
            DataImporter.clearDatabase();
            // Clear the shared preferences that store course semesters
            editor.remove(getString(R.string.semester_pref));
            editor.apply();
            forceImport = true;
        }
        editor.putInt(getString(R.string.app_year_pref), newAppYear);
        editor.apply();

        // Clearing the campus answer here makes checkSetupPreferences false below, so the user is
        // sent back through the questions. The database is cleared too, which is why the import is
        // forced.
        if (mPrefs.getInt(getString(R.string.campus_pref),0) == getResources().getInteger(R.integer.campus_ipswich))
        {
            ipswichReset();
            forceImport = true;
        }

        // Parse the data from the JSON file
        new DataImporterTask().execute(forceImport);

        // Read after the year and campus resets above, so removed answers count as unanswered.
        boolean isSetup = checkSetupPreferences();

        // Configure analytics
        GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
        ga.setAppOptOut(mPrefs.getBoolean(getString(R.string.analytics_opt_out_pref), false));

        // We don't want to leak debugging events
        boolean debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Debug builds are opted out even if the user has not opted out.
        if (debug) {
            ga.setAppOptOut(true);
        }

        // App just started
        recordAnalyticsEvent(getString(R.string.analytics_category_ux), getString(R.string.analytics_action_app_start), null);

        // Both flags are only changed on the main thread (onCreate, click handlers,
        // onPostExecute). Whichever of setup and import finishes second opens the task list.
        if (isSetup) {
            if (mDataImportFinished) {
                openTaskList();
            } else {
                mWelcomeConfigurationFinished = true;

                // Hide action bar and show loading screen
                getSupportActionBar().hide();
                setContentView(R.layout.activity_welcome);
                showLoadingScreen(getString(R.string.splash_updating_items));
            }
        } else {
            // Hide action bar and show main welcome screen
            getSupportActionBar().hide();
            setContentView(R.layout.activity_welcome);

            MyAdapter adapter = new MyAdapter(getSupportFragmentManager());

            mPager = (ViewPager) findViewById(R.id.welcome_pager);
            mPager.setAdapter(adapter);

            moveToNextBlank();


            mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
            mIndicator.setViewPager(mPager);

            // Hide the splash image after 3 seconds and reshow the action bar
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.splash).setVisibility(View.GONE);
                    getSupportActionBar().show();
                }
            }, SPLASH_TIME_OUT);

        }

    }

    /**
     * Moves the Welcome pager to the next blank settings page
     */
    private void moveToNextBlank()
    {
        // Pages are checked in order, so the first unanswered one wins. For example, with semester
        // and campus answered but domestic unset, the pager moves to page 2. If everything is
        // answered it stays on the last page.
        int firstBlank = 3;
        if (mPrefs.getInt(getString(R.string.semester_pref), -1) == -1)
        {
            firstBlank = 0;
        } else
        if (mPrefs.getInt(getString(R.string.campus_pref), -1) == -1)
        {
            firstBlank = 1;
        } else
        if (mPrefs.getInt(getString(R.string.domestic_pref), -1) == -1)
        {
            firstBlank = 2;
        } else
        if (mPrefs.getInt(getString(R.string.relocating_pref), -1) == -1)
        {
            firstBlank = 3;
        }
        mPager.setCurrentItem(firstBlank);
    }
    /**
     * Handles all actions related to the Ipswich Campus Closure
     */
    private void ipswichReset() {
        // IPSWICH CAMPUS CLOSURE WARNING
        // Turn off campus preference so that we don't display gone tasks
        SharedPreferences.Editor editor = mPrefs.edit();
        // Removing the key makes later reads return their default, which the setup checks treat as
        // unanswered.
        editor.remove(getString(R.string.campus_pref));
        editor.apply();
        // Clear database so no gone courses are displayed
        DataImporter.clearDatabase();
        //Display a nice warning
        IpswichGoneDialogFragment newFragment = new IpswichGoneDialogFragment();
        newFragment.show(getSupportFragmentManager(), DIALOGTAG);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    public void onBackPressed() {
        // mPager is only created when setup was incomplete. Otherwise, and on the first page, back
        // leaves the activity.
        if (mPager == null || mPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    /**
     * A RadioButton click first toggles its checked state, which fires the group's change listener
     * and saves the answer. The click listener runs afterwards, so the new answer is already
     * visible to checkSetupPreferences.
     */
    public void onRadioButtonClicked(View view) {

        if (checkSetupPreferences()) {
            recordAnalyticsEvent(getString(R.string.analytics_category_ux), getString(R.string.analytics_action_welcome_done), null);
            recordStudentTypeAnalytics();

            // Everything set up. Check the data importer
            if (mDataImportFinished) {
                openTaskList();
            } else {
                // Need to wait for the data importer
                mWelcomeConfigurationFinished = true;
                showLoadingScreen(getString(R.string.splash_loading_items));
            }
        } else {
            // The user hasn't finished answering all the questions
            moveToNextBlank();
        }
    }

    /**
     * Displays a loading screen to the user
     * @param text The text to display to the user
     */
    private void showLoadingScreen(String text) {
        // Reuses the splash view from activity_welcome, so setContentView with that layout must
        // have run first.
        View splash = findViewById(R.id.splash);
        TextView loadingText = (TextView)splash.findViewById(R.id.splash_loading_text);
        loadingText.setText(text);
        loadingText.setVisibility(View.VISIBLE);
        getSupportActionBar().hide();
        splash.setVisibility(View.VISIBLE);
    }

    /**
     * Records student type settings as a series of analytics events
     */
    private void recordStudentTypeAnalytics() {
        // Called only after checkSetupPreferences passed, so none of these lookups receives -1
        // here.
        PreferenceMap.Semester semester =
                PreferenceMap.getSemester(mPrefs.getInt(getResources().getString(R.string.semester_pref), -1));
        PreferenceMap.Campus campus =
                PreferenceMap.getCampus(mPrefs.getInt(getResources().getString(R.string.campus_pref), -1));
        PreferenceMap.Domestic domestic =
                PreferenceMap.getDomestic(mPrefs.getInt(getResources().getString(R.string.domestic_pref), -1));
        PreferenceMap.Relocating relocating =
                PreferenceMap.getRelocating(mPrefs.getInt(getResources().getString(R.string.relocating_pref), -1));

        // Record the question responses as events
        recordAnalyticsEvent(getString(R.string.analytics_category_student), getString(R.string.analytics_action_campus), campus.getCampusName());
        recordAnalyticsEvent(getString(R.string.analytics_category_student), getString(R.string.analytics_action_domesticinternational), domestic.getAnalyticsDomesticStatus());
        recordAnalyticsEvent(getString(R.string.analytics_category_student), getString(R.string.analytics_action_relocating), relocating.getRelocatingStatus());
        recordAnalyticsEvent(getString(R.string.analytics_category_student), getString(R.string.analytics_action_start_semester), semester.getSemesterName());
    }

    /**
     * Start the list of tasks
     */
    private void openTaskList() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the welcome screen from the back stack.
        finish();
    }

    /**
     * Check if all setup preferences have been set up
     * @return true if set up is complete
     */
    private boolean checkSetupPreferences()
    {
        // -1 means unanswered. Any stored value, including 0, counts as answered.
        return
                mPrefs.getInt(getResources().getString(R.string.semester_pref), -1) != -1 &&
                mPrefs.getInt(getResources().getString(R.string.campus_pref), -1) != -1 &&
                mPrefs.getInt(getResources().getString(R.string.domestic_pref), -1) != -1 &&
                mPrefs.getInt(getResources().getString(R.string.relocating_pref), -1) != -1;
    }

    /**
     * Parses the raw JSON file into memory using the DataImporter.
     * @param forceImport if true, the JSON file will be imported even if it hasn't changed
     */
    private void parseJson(Boolean forceImport) {
        try{
            boolean jsonUpdate = false;
            String jsonFilename = "data.json";
            // The bundled asset is compared with the copy kept in internal storage from the last
            // successful import.
            InputStream jsonStream = getResources().getAssets().open(jsonFilename);
            try {
                // Check if the data input is different to the saved file
                InputStream oldJsonStream = openFileInput(jsonFilename);
                String jsonString = IOUtils.toString(jsonStream, "UTF-8");
                String oldJsonString = IOUtils.toString(oldJsonStream, "UTF-8");
                oldJsonStream.close();
                if (!jsonString.equals(oldJsonString)) {
                    jsonUpdate = true;
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, e.toString());
                // No saved copy (first run or cleared data) always triggers an import.
                jsonUpdate = true;
            }

            if (jsonUpdate || forceImport) {
                // The comparison above consumed the stream, so it is rewound before parsing and
                // again before copying.
                jsonStream.reset();
                DataImporter importer = new DataImporter();
                // Attempt to import new JSON file
                if (importer.parse(jsonStream)) {
                    // It has parsed the new JSON file, so lets write it to memory
                    FileOutputStream jsonOutput = openFileOutput(jsonFilename, Context.MODE_PRIVATE);
                    jsonStream.reset();
                    IOUtils.copy(jsonStream, jsonOutput);
                    jsonOutput.close();
                }
            }
            jsonStream.close();
        } catch (IOException e) {
            // Errors are logged and swallowed, and the task still reports completion, so the
            // welcome flow is never blocked by a failed import.
            Log.e(TAG, "Unable to read data.json");
        }
    }

    /**
     * Wraps analytics events
     * @param category Analytics event category
     * @param action Analytics event action
     * @param label Analytics event label
     */
    public void recordAnalyticsEvent(String category, String action, String label) {

        EasyTracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.send(MapBuilder
                .createEvent(category,     // Event category (required)
                        action,                // Event action (required)
                        label,                 // Event label
                        null)                  // Event value
                .build());

        // Dispatch local hits immediately on debug build
        boolean debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (debug) {
            GAServiceManager.getInstance().dispatchLocalHits();
        }
    }

    /**
     * Imports and parses JSON file in background
     */
    private class DataImporterTask extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Boolean... forceImport) {
            // Exactly one Boolean is always passed by onCreate.
            parseJson(forceImport[0]);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs on the main thread. If setup finished first, this is what opens the task list.
            mDataImportFinished = true;
            // Start the tasklist activity once

            if (mWelcomeConfigurationFinished) {
                openTaskList();
            }
            Log.d(TAG, "Data Import completed");
        }
    }

    /**
     * Adapter for setup ViewPager
     */
    private static class MyAdapter extends FragmentStatePagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {
            String answerField = "answer-"+position;
            return ArrayListFragment.newInstance(position, mPrefs.getInt(answerField,-1));
        }
    }

    /**
     * Fragment used to create setup ViewPager question fragments
     */

    public static class ArrayListFragment extends Fragment {
        private int mNum;

        /**
         * Create a new instance of ArrayListFragment, providing "num"
         * as an argument.
         */
        static ArrayListFragment newInstance(int num, int answer) {
            ArrayListFragment f = new ArrayListFragment();

            Bundle args = new Bundle();
            args.putInt("num", num);
            f.setArguments(args);

            return f;
        }

        /**
         * When creating, retrieve this instance's number from its arguments.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Only the page number is stored in the arguments, so it survives fragment recreation.
            // Missing arguments fall back to the semester page.
            mNum = getArguments() != null ? getArguments().getInt("num") : 0;
        }

        /**
         * Inflates the question page for this instance's number and wires up its radio buttons.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            StudentTypeAnswerMap answerMap = new StudentTypeAnswerMap(getResources());
            DualHashBidiMap thisAnswerMap;
            // Reset because the static field still holds the previous page's selection.
            mSelectedRadio = -1;

            // Get the appropriate data for each page
            switch (mNum) {
                case 0:
                    createSemesterView();
                    thisAnswerMap = answerMap.getSemesterAnswerMap();
                    break;
                case 1:
                    createCampusView();
                    thisAnswerMap = answerMap.getCampusAnswerMap();
                    break;
                case 2:
                    createDomesticInternationalView();
                    thisAnswerMap = answerMap.getDomesticAnswerMap();
                    break;
                case 3:
                    createRelocatingView();
                    thisAnswerMap = answerMap.getRelocatingAnswerMap();
                    break;
                default:
                    createSemesterView();
                    thisAnswerMap = answerMap.getSemesterAnswerMap();
                    break;
            }

            // Find out if perhaps this isn't the first time the question has been answered
            // (e.g. there has been a screen rotation on this page and now it is being recreated)

            int prefTag = mPrefs.getInt(mPrefTag, -1);
            // The per-page map goes from stored answer value to radio button id. Its inverse, used
            // in the listener, goes from radio button id back to the value.
            Object answer = thisAnswerMap.get(prefTag);
            if (prefTag != -1 && answer != null) {
                mSelectedRadio = (int)answer;
            }

            // Inflate the basic fragment xml template and initialise it
            final View v = inflater.inflate(mLayout, container, false);

            if (mSelectedRadio != -1) {
                // The user has already selected an answer, so lets check that radio button up again
                RadioButton button = (RadioButton)v.findViewById(mSelectedRadio);
                if (button != null) {
                    // Checked before the change listener is attached, so restoring a saved answer
                    // does not write it back.
                    button.toggle();
                }
            }

            // Need to check the radio group for the currently selected item
            RadioGroup group = (RadioGroup)v.findViewById(mGroupId);

            // Captured locally because the static mPrefTag will be overwritten when the next page
            // is created, while this listener must keep saving to this page's key.
            final String answerField = mPrefTag;
            final BidiMap inverseAnswerMap = thisAnswerMap.inverseBidiMap();


            if (group != null) {
                // Set change listener for radio group
                group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        int answer = (int)inverseAnswerMap.get(checkedId);
                        // Save the id to our preferences file
                        SharedPreferences.Editor editor = mPrefs.edit();
                        editor.putInt(answerField, answer);
                        editor.apply();
                    }
                });

                // Set click listener for each radio button
                int childCount = group.getChildCount();
                View.OnClickListener radioClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((WelcomeActivity) getActivity()).onRadioButtonClicked(v);
                    }
                };
                // Every child of the group is cast to RadioButton, so the question layouts must
                // contain only radio buttons in the group.
                for (int i = 0; i < childCount; i++) {
                    RadioButton radio = (RadioButton) group.getChildAt(i);
                    radio.setOnClickListener(radioClickListener);
                }
            }


            return v;
        }


        /**
         * Set the appropriate attributes so that the semester fragment will be displayed
         */
        private void createSemesterView()
        {

            mLayout = R.layout.fragment_welcome_1;
            mGroupId = R.id.question_when_group;
            mPrefTag = getResources().getString(R.string.semester_pref);
        }

        /**
         * Set the appropriate attributes so that the campus fragment will be displayed
         */
        private void createCampusView()
        {
            mLayout = R.layout.fragment_welcome_2;
            mGroupId = R.id.question_campus_group;
            mPrefTag = getResources().getString(R.string.campus_pref);
        }

        /**
         * Set the appropriate attributes so that the domestic/international fragment will be displayed
         */
        private void createDomesticInternationalView()
        {
            mLayout = R.layout.fragment_welcome_3;
            mGroupId = R.id.question_domestic_group;
            mPrefTag = getResources().getString(R.string.domestic_pref);
        }

        /**
         * Set the appropriate attributes so that the relocating fragment will be displayed
         */
        private void createRelocatingView()
        {
            mLayout = R.layout.fragment_welcome_4;
            mGroupId = R.id.question_relocating_group;
            mPrefTag = getResources().getString(R.string.relocating_pref);
        }

    }
}
