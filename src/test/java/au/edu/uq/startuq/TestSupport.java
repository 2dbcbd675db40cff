package au.edu.uq.startuq;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarDrawerToggle;
import android.widget.ListView;

import au.edu.uq.startuq.activity.MainActivity;
import au.edu.uq.startuq.util.DataImporter;
import au.edu.uq.startuq.util.ListItem;

import com.google.analytics.tracking.android.GoogleAnalytics;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared steps of the tests: the student's answers, the bundled import, and MainActivity as
 * WelcomeActivity opens it.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs every AsyncTask at once on the thread that executes it; onPostExecute still waits for
     * the main looper.
     */
    public static void runAsyncTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Stores the four setup answers (PreferenceMap positions) as WelcomeActivity does.
     */
    public static void answer(int semester, int campus, int domestic, int relocating) {
        Context c = app();
        PreferenceManager.getDefaultSharedPreferences(c).edit()
                .putInt(c.getString(R.string.semester_pref), semester)
                .putInt(c.getString(R.string.campus_pref), campus)
                .putInt(c.getString(R.string.domestic_pref), domestic)
                .putInt(c.getString(R.string.relocating_pref), relocating)
                .putInt(c.getString(R.string.app_year_pref), c.getResources().getInteger(R.integer.current_app_year))
                .commit();
    }

    /**
     * Imports the bundled data.json as WelcomeActivity's background task does.
     */
    public static boolean importData() throws Exception {
        try (InputStream json = app().getAssets().open("data.json")) {
            return new DataImporter().parse(json);
        }
    }

    /**
     * Starts MainActivity after the import, with analytics on and, unless drawerOpened is false,
     * the drawer's first opening already done.
     */
    public static MainActivity startMain(boolean drawerOpened) {
        GoogleAnalytics.getInstance(app()).setAppOptOut(false);
        if (drawerOpened) {
            app().getSharedPreferences("activity.MainActivity", Context.MODE_PRIVATE).edit()
                    .putBoolean(app().getString(R.string.first_open_pref), true).commit();
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Taps the row at position as a student does; the fragments read the row's own view.
     */
    public static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        ShadowLooper.idleMainLooper();
    }

    public static void chooseFromDrawer(MainActivity activity, int position) {
        clickRow((ListView) activity.findViewById(R.id.left_drawer), position);
    }

    /**
     * The titles of the list's rows, sections and entries alike.
     */
    public static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((ListItem) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /**
     * Whether the action bar shows the drawer indicator; the toggle has no public way to reach it.
     */
    public static boolean drawerIndicator(MainActivity activity) throws Exception {
        Field toggle = MainActivity.class.getDeclaredField("mDrawerToggle");
        toggle.setAccessible(true);
        return ((ActionBarDrawerToggle) toggle.get(activity)).isDrawerIndicatorEnabled();
    }

    /**
     * The analytics events written to the log by the stand-in, one "category=.. action=.. label=.."
     * string each.
     */
    public static List<String> analyticsEvents() {
        List<String> events = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasyTracker")) {
            if (item.msg.startsWith("Event ")) {
                events.add(item.msg.substring("Event ".length()));
            }
        }
        return events;
    }
}
