/*
 * Drives WelcomeActivity and MainActivity through Robolectric and checks the exact list of
 * analytics events logged under the EasyTracker tag, read back with TestSupport.analyticsEvents.
 * Several tests note the event count after startup and compare only what follows, so startup
 * events don't upset them. Other tests cover the debuggable flag, an opt-out kept across a
 * restart, and the labels PreferenceMap gives each answer. startMainFrom follows the intent
 * WelcomeActivity really starts, so the launch path between the two activities is part of what is
 * checked.
 */
package au.edu.uq.startuq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import au.edu.uq.startuq.R;
import au.edu.uq.startuq.TestSupport;
import au.edu.uq.startuq.util.PreferenceMap;

import com.google.analytics.tracking.android.GoogleAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The events the activities record reach the analytics stand-in, unless opted out or
 * debuggable.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Before
    public void setUp() {
        // AsyncTasks run inline, so the import started by WelcomeActivity finishes within the
        // looper idles that follow.
        TestSupport.runAsyncTasksInline();
        // Each test begins opted in, whatever an earlier test stored on the GoogleAnalytics
        // instance.
        GoogleAnalytics.getInstance(TestSupport.app()).setAppOptOut(false);
    }

    @Test
    public void setupAndDrawerEventsReachTheTracker() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Posted work due within three seconds runs here, so the question buttons are clicked
        // after the splash has passed.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // One option per question: semester 1, Gatton, international, relocating from overseas;
        // the expected labels below are what these options map to.
        int[] answers = {R.id.question_when_option_sem1, R.id.question_campus_option_gatton,
                R.id.question_domestic_option_international, R.id.question_relocating_option_yesintl};
        for (int id : answers) {
            welcome.findViewById(id).performClick();
            // An idle after each click runs any work the click posts before the next click.
            ShadowLooper.idleMainLooper();
        }
        MainActivity main = startMainFrom(welcome);
        TestSupport.chooseFromDrawer(main, 1);

        // The Student events arrive in campus, domestic, relocating, semester order, not in the
        // order clicked (semester first), and drawer position 1 is logged as Key dates.
        assertEquals(Arrays.asList(
                "category=UX action=App start label=null",
                "category=UX action=Welcome done label=null",
                "category=Student action=Campus label=Gatton",
                "category=Student action=Domestic or international label=International student",
                "category=Student action=Relocating label=Relocating from overseas",
                "category=Student action=Start semester label=Semester 1, 2019",
                "category=UX action=Menu label=Key dates"), TestSupport.analyticsEvents());
    }

    @Test
    public void taskAndHelpScreensRecordTheirEvents() throws Exception {
        // Position 0 for every answer; the task list then contains Enrol in your courses.
        TestSupport.answer(0, 0, 0, 0);
        TestSupport.importData();
        MainActivity main = TestSupport.startMain(true);
        // Startup events are already logged; counting them here lets the final check see only what
        // the taps add.
        int before = TestSupport.analyticsEvents().size();
        ListView tasks = (ListView) main.findViewById(android.R.id.list);
        TestSupport.clickRow(tasks, TestSupport.titles(tasks).indexOf("Enrol in your courses"));
        tap(main, R.id.task_action_btn_done);
        tap(main, R.id.more_info_btn);
        // Back leaves More info for the task detail, where the Help button is tapped next.
        main.onBackPressed();
        tap(main, R.id.help_btn);
        // The first provider's contact button on Enrol in your courses is logged under Task help
        // with Student Centre as its label.
        tap(main, R.id.task_help_btn);
        TestSupport.chooseFromDrawer(main, 0);
        tasks = (ListView) main.findViewById(android.R.id.list);
        // Opening the task a second time from the list gives the second View event; its one
        // prerequisite button is clicked next.
        TestSupport.clickRow(tasks, TestSupport.titles(tasks).indexOf("Enrol in your courses"));
        ((ViewGroup) main.findViewById(R.id.task_prerequisite_buttons)).getChildAt(0).performClick();
        // Drawer position 2 is Help; row 0 of its list is Accommodation Office, the label the last
        // event carries.
        TestSupport.chooseFromDrawer(main, 2);
        TestSupport.clickRow((ListView) main.findViewById(android.R.id.list), 0);

        assertEquals(Arrays.asList(
                "category=Task action=View label=Enrol in your courses",
                "category=Task action=Done label=Enrol in your courses",
                "category=Task action=More info label=Enrol in your courses",
                "category=Task action=Help label=Enrol in your courses",
                "category=Task help action=Enrol in your courses label=Student Centre",
                "category=UX action=Menu label=Task list",
                "category=Task action=View label=Enrol in your courses",
                "category=Prerequisite action=Enrol in your courses label=Accept your offer",
                "category=UX action=Menu label=Help",
                "category=Help action=View label=Accommodation Office"),
                TestSupport.analyticsEvents().subList(before, TestSupport.analyticsEvents().size()));
    }

    @Test
    public void debuggableAppSendsNone() {
        TestSupport.answer(0, 0, 0, 0);
        // FLAG_DEBUGGABLE is set on the live ApplicationInfo before the restart; zero events means
        // not even App start or the Menu event is sent.
        TestSupport.app().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        restartAndChooseFromDrawer();
        assertEquals(0, TestSupport.analyticsEvents().size());
    }

    @Test
    public void debugCheckLeavesTheAppsOtherFlagsSet() {
        TestSupport.answer(0, 0, 0, 0);
        ApplicationInfo info = TestSupport.app().getApplicationInfo();
        // FLAG_ALLOW_BACKUP is an unrelated bit; the assertion below shows that reading the
        // debuggable flag during the restart leaves it set.
        info.flags |= ApplicationInfo.FLAG_ALLOW_BACKUP;
        restartAndChooseFromDrawer();
        assertTrue((info.flags & ApplicationInfo.FLAG_ALLOW_BACKUP) != 0);
    }

    @Test
    public void optOutOnPrivacyHoldsAcrossARestart() throws Exception {
        TestSupport.answer(0, 0, 0, 0);
        TestSupport.importData();
        MainActivity main = TestSupport.startMain(true);
        // Drawer position 3 is Settings.
        TestSupport.chooseFromDrawer(main, 3);
        main.findViewById(R.id.settings_privacy).performClick();
        ShadowLooper.idleMainLooper();
        // The toggle opts out and stores that choice.
        main.findViewById(R.id.analytics_toggle_btn).performClick();
        int before = TestSupport.analyticsEvents().size();

        // A new process starts with analytics on until WelcomeActivity reads the stored choice.
        GoogleAnalytics.getInstance(TestSupport.app()).setAppOptOut(false);
        // The restart passes through WelcomeActivity, which reads the stored choice and opts out
        // again before anything is logged.
        main = restartAndChooseFromDrawer();
        // Equal counts mean the restart and the Settings choice logged nothing.
        assertEquals(before, TestSupport.analyticsEvents().size());
        main.findViewById(R.id.settings_privacy).performClick();
        ShadowLooper.idleMainLooper();
        // The button offers to opt in, showing the stored choice is still opted out.
        assertEquals("Opt in to analytics",
                ((Button) main.findViewById(R.id.analytics_toggle_btn)).getText().toString());
    }

    @Test
    public void studentTypeChangeMapsEachQuestionKeyToItsEvent() throws Exception {
        TestSupport.answer(0, 0, 0, 0);
        TestSupport.importData();
        MainActivity main = TestSupport.startMain(true);
        int before = TestSupport.analyticsEvents().size();
        // Each call pairs a preference key with a position: semester 1 maps to Semester 2, 2019
        // and campus 3 to Herston, while app_year_pref logs no event, so five calls give four
        // events.
        main.recordStudentTypeChangeAnalytics("semester_pref", 1);
        main.recordStudentTypeChangeAnalytics("campus_pref", 3);
        main.recordStudentTypeChangeAnalytics("domestic_pref", 0);
        main.recordStudentTypeChangeAnalytics("relocating_pref", 1);
        main.recordStudentTypeChangeAnalytics("app_year_pref", 1);
        assertEquals(Arrays.asList(
                "category=Student action=Changed start semester label=Semester 2, 2019",
                "category=Student action=Changed campus label=Herston",
                "category=Student action=Changed domestic or international label=Domestic student",
                "category=Student action=Changed relocating label=Relocating from within Australia"),
                TestSupport.analyticsEvents().subList(before, TestSupport.analyticsEvents().size()));
    }

    @Test
    public void analyticsDomesticLabelsDropOnlyThePlural() {
        // The analytics labels are singular forms; ALL stays All.
        assertEquals("Domestic student", PreferenceMap.Domestic.DOMESTIC.getAnalyticsDomesticStatus());
        assertEquals("International student",
                PreferenceMap.Domestic.INTERNATIONAL.getAnalyticsDomesticStatus());
        assertEquals("All", PreferenceMap.Domestic.ALL.getAnalyticsDomesticStatus());
    }

    private static void tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Starts the app from its launcher activity with the answers stored, then opens Settings from
     * the drawer of the MainActivity it starts.
     */
    private MainActivity restartAndChooseFromDrawer() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // With answers already stored, one idle is enough for WelcomeActivity to start
        // MainActivity, as startMainFrom asserts.
        ShadowLooper.idleMainLooper();
        MainActivity main = startMainFrom(welcome);
        TestSupport.chooseFromDrawer(main, 3);
        return main;
    }

    private MainActivity startMainFrom(WelcomeActivity welcome) {
        // getNextStartedActivity takes the intent WelcomeActivity started; MainActivity is then
        // built from that same intent, extras included, after checking its class and that
        // WelcomeActivity is finishing.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

}
