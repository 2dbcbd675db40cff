package au.edu.uq.startuq.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarDrawerToggle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

import au.edu.uq.startuq.R;
import au.edu.uq.startuq.TestSupport;
import au.edu.uq.startuq.activity.MainActivity;
import au.edu.uq.startuq.util.ListItem;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * J12: the drawer's Settings screen and its Profile, Privacy and Acknowledgements screens.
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
        chooseFromDrawer(3);
    }

    @Test
    public void settingsEntriesOpenTheirScreensAndBackReturnsToSettings() throws Exception {
        int[] entries = {R.id.settings_profile, R.id.settings_privacy, R.id.settings_acknowledgements};
        String[] titles = {"Profile", "Privacy", "Acknowledgements"};
        assertEquals("Settings", title());
        for (int i = 0; i < entries.length; i++) {
            click(entries[i]);
            assertEquals(titles[i], title());
            assertFalse(titles[i], toggle().isDrawerIndicatorEnabled());
            if (i == 2) {
                assertEquals(asset("acknowledgements.html"), shadowOf((WebView) mActivity
                        .findViewById(R.id.acknowledgements_content)).getLastLoadDataWithBaseURL().data);
            }
            mActivity.onBackPressed();
            ShadowLooper.idleMainLooper();
            assertEquals("Settings", title());
            assertTrue(toggle().isDrawerIndicatorEnabled());
            assertTrue(mActivity.findViewById(R.id.settings_profile).isShown());
        }
    }

    @Test
    public void profileShowsAnswersAndSavesReportsAndTaskListFollowsAChange() {
        chooseFromDrawer(0);
        assertFalse(taskTitles().contains("Book an airport pick-up"));
        chooseFromDrawer(3);
        click(R.id.settings_profile);
        int[] checked = {R.id.question_when_option_sem2, R.id.question_campus_option_herston,
                R.id.question_domestic_option_international, R.id.question_relocating_option_yesoz};
        for (int id : checked) {
            assertTrue(radio(id).isChecked());
        }
        assertFalse(radio(R.id.question_when_option_sem1).isChecked());
        int before = TestSupport.analyticsEvents().size();

        radio(R.id.question_relocating_option_yesintl).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(2, prefs().getInt("relocating_pref", -1));
        List<String> events = TestSupport.analyticsEvents();
        assertEquals(before + 1, events.size());
        assertEquals("category=Student action=Changed relocating label=Relocating from overseas",
                events.get(before));
        chooseFromDrawer(0);
        assertTrue(taskTitles().contains("Book an airport pick-up"));
    }

    @Test
    public void privacyShowsPageAndButtonFlipsTheOptOut() throws Exception {
        click(R.id.settings_privacy);
        WebView page = (WebView) mActivity.findViewById(R.id.privacy_content);
        assertEquals(asset("privacy.html"), shadowOf(page).getLastLoadDataWithBaseURL().data);
        Button button = (Button) mActivity.findViewById(R.id.analytics_toggle_btn);
        assertEquals("Opt out of analytics", button.getText().toString());

        button.performClick();
        assertEquals("Opt in to analytics", button.getText().toString());
        assertTrue(prefs().getBoolean("analytics_opt_out_pref", false));
        int before = TestSupport.analyticsEvents().size();
        chooseFromDrawer(1);
        assertEquals(before, TestSupport.analyticsEvents().size());

        chooseFromDrawer(3);
        click(R.id.settings_privacy);
        button = (Button) mActivity.findViewById(R.id.analytics_toggle_btn);
        assertEquals("Opt in to analytics", button.getText().toString());
        button.performClick();
        assertEquals("Opt out of analytics", button.getText().toString());
        assertFalse(prefs().getBoolean("analytics_opt_out_pref", true));
        chooseFromDrawer(1);
        assertEquals(before + 1, TestSupport.analyticsEvents().size());
    }

    private void chooseFromDrawer(int position) {
        ListView drawer = (ListView) mActivity.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position,
                drawer.getAdapter().getItemId(position));
        ShadowLooper.idleMainLooper();
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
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

    private List<String> taskTitles() {
        ListView list = (ListView) mActivity.findViewById(android.R.id.list);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((ListItem) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    private String asset(String name) throws Exception {
        return IOUtils.toString(mActivity.getAssets().open(name), "UTF-8");
    }

    /**
     * The drawer toggle has no public way to reach it from the activity.
     */
    private ActionBarDrawerToggle toggle() throws Exception {
        Field field = MainActivity.class.getDeclaredField("mDrawerToggle");
        field.setAccessible(true);
        return (ActionBarDrawerToggle) field.get(mActivity);
    }
}
