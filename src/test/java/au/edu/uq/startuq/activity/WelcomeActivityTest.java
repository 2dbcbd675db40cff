/*
 * Drives the first-run welcome flow of WelcomeActivity under Robolectric. Each test stores answers
 * through TestSupport, launches the activity with a launcher intent, and then checks several
 * things: the pager page, the stored int preferences, the splash and loading views, and the next
 * activity started. setUp swaps the AsyncTask executor for one that only queues work in mImports.
 * The activity can therefore be observed both before and after finishImport runs the queued data
 * import. The helpers read the pager index, click an option and drain the main looper, read a
 * preference with -1 for unset, and pop the next started activity's class name.
 */
package au.edu.uq.startuq.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import au.edu.uq.startuq.R;
import au.edu.uq.startuq.TestSupport;
import au.edu.uq.startuq.model.Task;

import com.activeandroid.query.Select;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /** Background imports, held until the test runs them. */
    private final List<Runnable> mImports = new ArrayList<Runnable>();
    private SharedPreferences mPrefs;

    @Before
    public void setUp() {
        // The executor only records each submitted task. No import work runs until finishImport,
        // so the tests can control whether the import has ended when an answer is given.
        ShadowPausedAsyncTask.overrideExecutor(mImports::add);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(TestSupport.app());
    }

    private WelcomeActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume. Idling then runs whatever
        // those callbacks posted to the main looper.
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private void finishImport() {
        // Queued tasks run in the order they were submitted. The list is then cleared so a second
        // call does not run them again, and the looper is idled so results posted back to the main
        // thread are delivered.
        for (Runnable task : mImports) {
            task.run();
        }
        mImports.clear();
        ShadowLooper.idleMainLooper();
    }

    private int page(WelcomeActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.welcome_pager)).getCurrentItem();
    }

    private void choose(WelcomeActivity activity, int radioId) {
        activity.findViewById(radioId).performClick();
        ShadowLooper.idleMainLooper();
    }

    private int stored(int prefKey) {
        // The default of -1 tells an unset key apart from an answer stored as 0.
        return mPrefs.getInt(TestSupport.app().getString(prefKey), -1);
    }

    private String opened(WelcomeActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so a later call only sees
        // activities started after this one. It returns null when nothing was started.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstRunAsksFourQuestionsThenOpensTaskList() {
        WelcomeActivity activity = launch();
        finishImport();
        View splash = activity.findViewById(R.id.splash);
        assertEquals(View.VISIBLE, splash.getVisibility());

        // This advances the paused clock by three seconds so the delayed splash hide can run.
        // Before that, the splash is still visible even though the import has finished.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.GONE, splash.getVisibility());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertNotNull(activity.findViewById(R.id.indicator));
        assertEquals(0, page(activity));

        // Picking option sem2 stores 1 under the semester key and moves the pager to the next
        // page. Back then steps to the previous page instead of leaving.
        choose(activity, R.id.question_when_option_sem2);
        assertEquals(1, stored(R.string.semester_pref));
        assertEquals(1, page(activity));
        activity.onBackPressed();
        assertEquals(0, page(activity));

        // Clicks reach option views on pages that are not current. After the campus and domestic
        // answers the pager sits on page 3, and no activity has started because the last question
        // is still open.
        choose(activity, R.id.question_campus_option_herston);
        choose(activity, R.id.question_domestic_option_international);
        assertEquals(3, page(activity));
        assertNull(opened(activity));
        choose(activity, R.id.question_relocating_option_yesoz);
        // The expected stored values are 3 for the herston option, 1 for international and 1 for
        // yesoz. Once all four are answered, MainActivity is started.
        assertEquals(3, stored(R.string.campus_pref));
        assertEquals(1, stored(R.string.domestic_pref));
        assertEquals(1, stored(R.string.relocating_pref));
        assertEquals(MainActivity.class.getName(), opened(activity));
    }

    @Test
    public void lastAnswerBeforeImportEndsShowsLoadingUntilImportFinishes() {
        TestSupport.answer(0, 0, 0, -1);
        // Removing the relocating key leaves only the last question unanswered, so launching opens
        // the pager on page 3 while the import is still queued.
        mPrefs.edit().remove(TestSupport.app().getString(R.string.relocating_pref)).commit();
        WelcomeActivity activity = launch();
        assertEquals(3, page(activity));

        // Answering before the queued import runs must show the loading text and hold back
        // MainActivity. Only after finishImport does the activity start MainActivity, finish
        // itself, and leave tasks in the database.
        choose(activity, R.id.question_relocating_option_no);
        TextView loading = (TextView) activity.findViewById(R.id.splash_loading_text);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(activity.getString(R.string.splash_loading_items), loading.getText().toString());
        assertNull(opened(activity));

        finishImport();
        assertEquals(MainActivity.class.getName(), opened(activity));
        assertTrue(activity.isFinishing());
        assertFalse(new Select().from(Task.class).execute().isEmpty());
    }

    @Test
    public void returningStudentSeesUpdatingScreenUntilImportFinishes() {
        // With all four answers stored, launch skips the questions. It shows the updating text
        // with the action bar hidden until the import ends.
        TestSupport.answer(0, 0, 0, 0);
        WelcomeActivity activity = launch();
        TextView loading = (TextView) activity.findViewById(R.id.splash_loading_text);
        assertEquals(activity.getString(R.string.splash_updating_items), loading.getText().toString());
        assertFalse(activity.getSupportActionBar().isShowing());
        assertNull(opened(activity));

        finishImport();
        assertEquals(MainActivity.class.getName(), opened(activity));
    }

    @Test
    public void newAppYearClearsDatabaseAndAsksSemesterAgain() throws Exception {
        TestSupport.importData();
        TestSupport.answer(1, 0, 0, 0);
        // The stored app year differs from the one the activity expects. The assertions then
        // require the task table to be emptied, the semester answer to be reset to unset, the
        // campus answer 0 to be kept, and the pager to start at page 0.
        mPrefs.edit().putInt(TestSupport.app().getString(R.string.app_year_pref), 2018).commit();

        WelcomeActivity activity = launch();
        assertTrue(new Select().from(Task.class).execute().isEmpty());
        assertEquals(-1, stored(R.string.semester_pref));
        assertEquals(0, stored(R.string.campus_pref));
        assertEquals(0, page(activity));
    }

    @Test
    public void storedIpswichCampusIsRemovedWithWarning() throws Exception {
        TestSupport.importData();
        // A stored campus answer of 1 is expected to empty the tasks, clear the campus key, and
        // show the dialog tagged "IPSWICHDIALOG". The pager then opens on page 1, the campus
        // question.
        TestSupport.answer(0, 1, 0, 0);

        WelcomeActivity activity = launch();
        assertTrue(new Select().from(Task.class).execute().isEmpty());
        assertEquals(-1, stored(R.string.campus_pref));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("IPSWICHDIALOG"));
        assertEquals(1, page(activity));
    }

    @Test
    public void pagerOpensOnFirstUnansweredQuestion() {
        TestSupport.answer(0, 2, 0, 0);
        // Only the domestic key is unset, so the pager opens on page 2. Back moves to page 1 and
        // does not finish the activity.
        mPrefs.edit().remove(TestSupport.app().getString(R.string.domestic_pref)).commit();
        WelcomeActivity activity = launch();
        assertEquals(2, page(activity));
        activity.onBackPressed();
        assertEquals(1, page(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backOnFirstQuestionLeaves() {
        // With nothing stored, the pager is on page 0, and back there finishes the activity.
        WelcomeActivity activity = launch();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
