/*
 * Opens the drawer's Settings screen and moves through its Profile, Privacy and Acknowledgements
 * screens. Each test starts from the state setUp builds: async tasks run inline, the task list
 * refresh flag is cleared, answers are stored, data is imported, MainActivity is started, and
 * drawer position 3 is chosen. The checks cover the action bar title and drawer indicator on each
 * screen, WebView HTML compared with bundled assets, and preference values. They also cover the
 * analytics event log from TestSupport, measured as a count before and after each action.
 */
package au.edu.uq.startuq.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

import au.edu.uq.startuq.R;
import au.edu.uq.startuq.TestSupport;
import au.edu.uq.startuq.activity.MainActivity;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * The drawer's Settings screen and its Profile, Privacy and Acknowledgements screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        TestSupport.runAsyncTasksInline();
        MainActivity.mRefreshTaskList = false;
        // Semester 2, Herston, international, relocating from within Australia.
        TestSupport.answer(1, 3, 1, 1);
        TestSupport.importData();
        mActivity = TestSupport.startMain(true);
        TestSupport.chooseFromDrawer(mActivity, 3);
    }

    @Test
    public void settingsEntriesOpenTheirScreensAndBackReturnsToSettings() throws Exception {
        // The two arrays run in parallel: entry i must show title i.
        int[] entries = {R.id.settings_profile, R.id.settings_privacy, R.id.settings_acknowledgements};
        String[] titles = {"Profile", "Privacy", "Acknowledgements"};
        assertEquals("Settings", title());
        for (int i = 0; i < entries.length; i++) {
            click(entries[i]);
            assertEquals(titles[i], title());
            // Sub-screens hide the drawer indicator. The screen title is the failure message, so a
            // failure names the screen that broke.
            assertFalse(titles[i], TestSupport.drawerIndicator(mActivity));
            // Only the Acknowledgements screen, entry 2, is compared with its asset file.
            if (i == 2) {
                assertEquals(asset("acknowledgements.html"), shadowOf((WebView) mActivity
                        .findViewById(R.id.acknowledgements_content)).getLastLoadDataWithBaseURL().data);
            }
            // Back from each sub-screen must restore the Settings title, the drawer indicator and
            // the visible profile entry. This is checked before the next entry is clicked.
            mActivity.onBackPressed();
            ShadowLooper.idleMainLooper();
            assertEquals("Settings", title());
            assertTrue(TestSupport.drawerIndicator(mActivity));
            assertTrue(mActivity.findViewById(R.id.settings_profile).isShown());
        }
    }

    @Test
    public void profileShowsAnswersAndSavesReportsAndTaskListFollowsAChange() {
        // With the within-Australia relocating answer from setUp, the task list lacks the airport
        // pick-up task.
        TestSupport.chooseFromDrawer(mActivity, 0);
        assertFalse(taskTitles().contains("Book an airport pick-up"));
        TestSupport.chooseFromDrawer(mActivity, 3);
        click(R.id.settings_profile);
        // The Profile radios must reflect each stored answer, and semester 1 must be unchecked.
        int[] checked = {R.id.question_when_option_sem2, R.id.question_campus_option_herston,
                R.id.question_domestic_option_international, R.id.question_relocating_option_yesoz};
        for (int id : checked) {
            assertTrue(radio(id).isChecked());
        }
        assertFalse(radio(R.id.question_when_option_sem1).isChecked());
        // The event count is taken first so that only events logged by the change are measured.
        int before = TestSupport.analyticsEvents().size();

        // Choosing yesintl must store 2 under relocating_pref and log exactly one event naming the
        // new label. After the change, the task list gains the airport pick-up task.
        radio(R.id.question_relocating_option_yesintl).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(2, prefs().getInt("relocating_pref", -1));
        List<String> events = TestSupport.analyticsEvents();
        assertEquals(before + 1, events.size());
        assertEquals("category=Student action=Changed relocating label=Relocating from overseas",
                events.get(before));
        TestSupport.chooseFromDrawer(mActivity, 0);
        assertTrue(taskTitles().contains("Book an airport pick-up"));
    }

    @Test
    public void privacyShowsPageAndButtonFlipsTheOptOut() throws Exception {
        click(R.id.settings_privacy);
        WebView page = (WebView) mActivity.findViewById(R.id.privacy_content);
        assertEquals(asset("privacy.html"), shadowOf(page).getLastLoadDataWithBaseURL().data);
        Button button = (Button) mActivity.findViewById(R.id.analytics_toggle_btn);
        assertEquals("Opt out of analytics", button.getText().toString());

        // Opting out flips the button text and stores true under analytics_opt_out_pref. Opening
        // another drawer screen then adds no analytics event.
        button.performClick();
        assertEquals("Opt in to analytics", button.getText().toString());
        assertTrue(prefs().getBoolean("analytics_opt_out_pref", false));
        int before = TestSupport.analyticsEvents().size();
        TestSupport.chooseFromDrawer(mActivity, 1);
        assertEquals(before, TestSupport.analyticsEvents().size());

        // Reopening Privacy must show the opted-out text. Opting back in stores false, and the
        // next drawer screen logs exactly one event.
        TestSupport.chooseFromDrawer(mActivity, 3);
        click(R.id.settings_privacy);
        button = (Button) mActivity.findViewById(R.id.analytics_toggle_btn);
        assertEquals("Opt in to analytics", button.getText().toString());
        button.performClick();
        assertEquals("Opt out of analytics", button.getText().toString());
        assertFalse(prefs().getBoolean("analytics_opt_out_pref", true));
        TestSupport.chooseFromDrawer(mActivity, 1);
        assertEquals(before + 1, TestSupport.analyticsEvents().size());
    }


    private void click(int id) {
        mActivity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private List<String> taskTitles() {
        return TestSupport.titles((ListView) mActivity.findViewById(android.R.id.list));
    }

    private String title() {
        return mActivity.getSupportActionBar().getTitle().toString();
    }

    private RadioButton radio(int id) {
        return (RadioButton) mActivity.findViewById(id);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(mActivity);
    }


    private String asset(String name) throws Exception {
        // The asset is read as UTF-8 text so it can be compared whole with the HTML handed to the
        // WebView.
        return IOUtils.toString(mActivity.getAssets().open(name), "UTF-8");
    }

}
