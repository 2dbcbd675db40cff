/*
 * Starts MainActivity on the bundled data after storing answers, then taps rows, buttons, Back and
 * Up and reads titles, views, drawables and database rows to check each screen. Each static helper
 * pairs one step with a main-looper idle, so assertions see fragment transactions and posted work
 * finished. settle draws frames with the clock advanced between them, because the drawer's slide
 * only moves during draw. Task rows are read and written through ActiveAndroid's Select and save,
 * so a status set on one screen can be checked on the list and in the table.
 */
package au.edu.uq.startuq.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import au.edu.uq.startuq.R;
import au.edu.uq.startuq.TestSupport;
import au.edu.uq.startuq.fragment.HelpDetailFragment;
import au.edu.uq.startuq.fragment.KeyDatesListFragment;
import au.edu.uq.startuq.fragment.TaskHelpFragment;
import au.edu.uq.startuq.fragment.TaskDetailFragment;
import au.edu.uq.startuq.fragment.TaskInfoFragment;
import au.edu.uq.startuq.fragment.TaskListFragment;
import au.edu.uq.startuq.model.Task;

import com.activeandroid.query.Select;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The drawer, task list, task detail, more info and task help screens, through MainActivity and
 * its fragments, on the bundled data.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestSupport.runAsyncTasksInline();
        // mRefreshTaskList is static on MainActivity, so it is cleared before each test to keep
        // one test's value out of the next.
        MainActivity.mRefreshTaskList = false;
    }

    /**
     * startMain(true) marks the drawer's first opening done, so the drawer never slides open over
     * the screen under test.
     */
    private static MainActivity start(int sem, int campus, int dom, int reloc) throws Exception {
        TestSupport.answer(sem, campus, dom, reloc);
        TestSupport.importData();
        return TestSupport.startMain(true);
    }

    private static ListView list(MainActivity a) {
        return (ListView) a.findViewById(android.R.id.list);
    }


    /** Builds the row at pos as the list shows it. */
    private static View row(ListView l, int pos) {
        // A null convertView makes the adapter build a fresh row, so its views show the current
        // binding.
        return l.getAdapter().getView(pos, null, l);
    }


    private static void open(MainActivity a, String task) {
        // The title must match a row exactly, since indexOf returns -1 for no match.
        TestSupport.clickRow(list(a), TestSupport.titles(list(a)).indexOf(task));
    }

    private static void tap(MainActivity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void back(MainActivity a) {
        a.onBackPressed();
        ShadowLooper.idleMainLooper();
    }

    private static void up(MainActivity a) {
        // Up is sent as the android.R.id.home menu item through onMenuItemSelected, the path the
        // action bar's home button takes.
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Draws a frame, then lets the clock run 20 ms before each of the next ones, as the screen
     * does, so the drawer's slide (driven from draw) ends.
     */
    private static void settle(MainActivity a, int frames) {
        View decor = a.getWindow().getDecorView();
        Canvas c = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // The first draw starts any pending slide at the current clock; each later frame sees 20
        // ms more.
        decor.draw(c);
        for (int i = 0; i < frames; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            decor.draw(c);
        }
    }

    private static String title(MainActivity a) {
        return a.getSupportActionBar().getTitle().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(MainActivity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static Fragment screen(MainActivity a) {
        // content_frame holds the fragment currently on screen.
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }


    private static int resId(android.graphics.drawable.Drawable d) {
        // Drawables are compared by the resource id they were loaded from.
        return Shadows.shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void drawerOpensByItselfOnlyOnFirstStart() throws Exception {
        TestSupport.answer(0, 0, 0, 0);
        TestSupport.importData();
        // startMain(false) leaves first_open_pref unset, so this start behaves as the first one.
        MainActivity a = TestSupport.startMain(false);
        ListView nav = (ListView) a.findViewById(R.id.left_drawer);
        DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        // Four drawer rows, each with an icon, Settings at position 3 and position 0 checked on
        // start.
        assertEquals(4, nav.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            assertNotNull(((ImageView) row(nav, i).findViewById(R.id.item_icon)).getDrawable());
        }
        assertEquals("Settings", text(row(nav, 3), R.id.item_text));
        assertEquals(0, nav.getCheckedItemPosition());
        assertFalse(drawer.isDrawerOpen(nav));

        // Starting runs the clock ~100 ms past the post, so "not before 1 s" is checked at 0.8 s.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        // settle(a, 0) draws once without moving the clock, so the drawer is still hidden at about
        // 0.9 s; the next 50 frames add 1 s, enough for the delayed open to fire and the slide to
        // end.
        settle(a, 0);
        assertFalse(drawer.isDrawerVisible(nav));
        settle(a, 50);
        assertTrue(drawer.isDrawerOpen(nav));
        assertEquals("Uni start", title(a));
        // The automatic open stores first_open_pref, so the second start shows no drawer even
        // after 100 frames (2 s).
        assertTrue(a.getSharedPreferences("activity.MainActivity", Context.MODE_PRIVATE)
                .getBoolean(a.getString(R.string.first_open_pref), false));

        MainActivity again = TestSupport.startMain(false);
        settle(again, 100);
        assertFalse(((DrawerLayout) again.findViewById(R.id.drawer_layout))
                .isDrawerVisible(again.findViewById(R.id.left_drawer)));
    }

    @Test
    public void drawerChoiceAndBackOrUpRestoreTitleAndIndicator() throws Exception {
        MainActivity a = start(0, 0, 0, 0);
        assertEquals("Task list", title(a));

        open(a, "Enrol in your courses");
        assertEquals("Enrol in your courses", title(a));
        // A task detail sits on the back stack, so the action bar shows Up instead of the drawer
        // indicator.
        assertFalse(TestSupport.drawerIndicator(a));
        back(a);
        assertTrue(screen(a) instanceof TaskListFragment);
        assertEquals("Task list", title(a));
        assertTrue(TestSupport.drawerIndicator(a));

        open(a, "Enrol in your courses");
        tap(a, R.id.help_btn);
        assertEquals("Help", title(a));
        // Up pops one screen at a time: Help to the task detail, then the detail to the list,
        // where the drawer indicator returns.
        up(a);
        assertEquals("Enrol in your courses", title(a));
        assertFalse(TestSupport.drawerIndicator(a));
        up(a);
        assertEquals("Task list", title(a));
        assertTrue(TestSupport.drawerIndicator(a));

        open(a, "Enrol in your courses");
        ListView nav = (ListView) a.findViewById(R.id.left_drawer);
        DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        // The drawer is opened by hand over a task detail; 50 frames let the slide finish.
        drawer.openDrawer(nav);
        settle(a, 50);
        assertTrue(drawer.isDrawerOpen(nav));
        TestSupport.clickRow(nav, 1);
        settle(a, 50);
        assertTrue(screen(a) instanceof KeyDatesListFragment);
        assertEquals("Key dates", title(a));
        // Choosing Key dates from the drawer checks its row, closes the drawer and clears the back
        // stack that held the task detail.
        assertEquals(1, nav.getCheckedItemPosition());
        assertFalse(drawer.isDrawerOpen(nav));
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(TestSupport.drawerIndicator(a));
    }

    @Test
    public void taskListShowsMatchingTasksByPeriodWithBarsAndStatus() throws Exception {
        // Answers (1, 2, 0, 1) select the semester 2 tasks shown below, grouped under period
        // headers.
        TestSupport.answer(1, 2, 0, 1);
        TestSupport.importData();
        // Statuses are written to the table after the import and before MainActivity starts, so
        // the list's first load reads them.
        setStatus("Accept your offer", Task.Status.DONE);
        setStatus("Arrange accommodation", Task.Status.NOT_NEEDED);
        MainActivity a = TestSupport.startMain(true);
        ListView l = list(a);
        assertEquals(Arrays.asList("Before semester 2", "Accept your offer", "Enrol in your courses",
                "Arrange accommodation", "Semester 2 orientation week", "Get your student card"), TestSupport.titles(l));

        TextView header = (TextView) row(l, 0).findViewById(R.id.list_item_section_text);
        // Index 2 of getCompoundDrawables is the right-hand drawable; the first header shows
        // ic_bar_7 and the second ic_bar_0.
        assertEquals(R.drawable.ic_bar_7, resId(header.getCompoundDrawables()[2]));
        header = (TextView) row(l, 4).findViewById(R.id.list_item_section_text);
        assertEquals(R.drawable.ic_bar_0, resId(header.getCompoundDrawables()[2]));

        // Each entry is list position, status icon and row background; DONE and NOT_NEEDED share
        // the selected background, while a not-done row hides its icon as INVISIBLE and keeps the
        // plain background.
        int[][] rows = {{1, R.drawable.ic_task_list_done, R.drawable.task_list_item_selected},
                {3, R.drawable.ic_task_list_not_needed, R.drawable.task_list_item_selected}};
        for (int[] r : rows) {
            View v = row(l, r[0]);
            ImageView icon = (ImageView) v.findViewById(R.id.list_item_status_icon);
            assertEquals(View.VISIBLE, icon.getVisibility());
            assertEquals(r[1], resId(icon.getDrawable()));
            assertEquals(r[2], resId(v.getBackground()));
        }
        View notDone = row(l, 2);
        assertEquals(View.INVISIBLE, notDone.findViewById(R.id.list_item_status_icon).getVisibility());
        assertEquals(R.drawable.task_list_item, resId(notDone.getBackground()));
    }

    @Test
    public void leavingTheTaskListBeforeItLoadsOpensTheNextScreen() throws Exception {
        MainActivity a = start(0, 0, 0, 0);
        ListView nav = (ListView) a.findViewById(R.id.left_drawer);
        nav.performItemClick(row(nav, 0), 0, 0);
        nav.performItemClick(row(nav, 1), 1, 1);
        // Two drawer clicks with no idle between, so the task list has not loaded when Key dates
        // is chosen; after one idle Key dates must be the screen shown.
        ShadowLooper.idleMainLooper();
        assertTrue(screen(a) instanceof KeyDatesListFragment);
    }

    private static Task task(String title) {
        // executeSingle gives the first row whose title matches.
        return new Select().from(Task.class).where("title = ?", title).executeSingle();
    }

    private static void setStatus(String title, Task.Status status) {
        Task t = task(title);
        t.setStatus(status);
        t.save();
    }

    @Test
    public void taskDetailShowsTaskOpensPrerequisiteAndSavesStatus() throws Exception {
        MainActivity a = start(0, 0, 0, 0);
        open(a, "Enrol in your courses");
        assertEquals("Enrol in your courses", text(a, R.id.task_title));
        assertEquals("Choose your courses and enrol before classes begin.", text(a, R.id.task_short_desc));
        // Enrol in your courses has no on-campus block but does show its key date.
        assertEquals(View.GONE, a.findViewById(R.id.task_oncampus).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.task_keydate).getVisibility());
        assertEquals("25 February - Classes begin", text(a, R.id.task_keydate_text));
        ViewGroup prereqs = (ViewGroup) a.findViewById(R.id.task_prerequisite_buttons);
        assertEquals(1, prereqs.getChildCount());
        assertEquals("Accept your offer", ((TextView) prereqs.getChildAt(0)).getText().toString());

        prereqs.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Accept your offer", title(a));
        assertEquals("Accept your offer", text(a, R.id.task_title));
        assertEquals(View.GONE, a.findViewById(R.id.task_keydate).getVisibility());
        // Accept your offer has no key date and no prerequisite, so both sections are GONE.
        assertEquals(View.GONE, a.findViewById(R.id.task_prerequisite).getVisibility());

        tap(a, R.id.task_action_btn_done);
        // Only the tapped status button is selected, and the DONE status reaches the table.
        assertTrue(a.findViewById(R.id.task_action_btn_done).isSelected());
        assertFalse(a.findViewById(R.id.task_action_btn_notdone).isSelected());
        assertFalse(a.findViewById(R.id.task_action_btn_notneeded).isSelected());
        assertEquals(Task.Status.DONE, task("Accept your offer").getStatus());

        back(a);
        assertEquals("Enrol in your courses", title(a));
        // Its one prerequisite is now DONE, so the prerequisite section of Enrol in your courses
        // is hidden on return.
        assertEquals(View.GONE, a.findViewById(R.id.task_prerequisite).getVisibility());
        back(a);
        ListView l = list(a);
        int pos = TestSupport.titles(l).indexOf("Accept your offer");
        // Back on the list, the task marked DONE shows its status icon.
        assertEquals(View.VISIBLE, row(l, pos).findViewById(R.id.list_item_status_icon).getVisibility());

        open(a, "Get your student card");
        assertEquals(View.VISIBLE, a.findViewById(R.id.task_oncampus).getVisibility());
        assertEquals("18 February - Orientation week begins", text(a, R.id.task_keydate_text));

        // An id that matches no task opens an empty detail screen.
        a.onItemSelected(-1, "Missing task");
        ShadowLooper.idleMainLooper();
        assertTrue(screen(a) instanceof TaskDetailFragment);
        // Tapping Done on the empty detail screen must not throw.
        tap(a, R.id.task_action_btn_done);
    }

    @Test
    public void moreInfoLoadsLongDescriptionWithTheme() throws Exception {
        MainActivity a = start(0, 0, 0, 0);
        open(a, "Enrol in your courses");
        tap(a, R.id.more_info_btn);
        assertTrue(screen(a) instanceof TaskInfoFragment);
        WebView web = (WebView) a.findViewById(R.id.task_long_desc);
        ShadowWebView.LoadDataWithBaseURL load = Shadows.shadowOf(web).getLastLoadDataWithBaseURL();
        assertTrue(load.data.contains(task("Enrol in your courses").longDesc));
        assertTrue(load.data.contains("href=\"SUQ_Theme.css\""));
        assertEquals("file:///android_asset/", load.baseUrl);
    }

    @Test
    public void taskHelpListsProvidersAndOpensProviderDetail() throws Exception {
        // Domestic answer 1 brings the visa task into the list.
        MainActivity a = start(0, 0, 1, 0);
        open(a, "Arrange your student visa and health cover");
        tap(a, R.id.help_btn);
        assertTrue(screen(a) instanceof TaskHelpFragment);
        ViewGroup help = (ViewGroup) a.findViewById(R.id.task_help);
        // The visa task has two help providers, each with a name, description and contact button.
        assertEquals(2, help.getChildCount());
        View first = help.getChildAt(0);
        assertEquals("International Student Support", text(first, R.id.task_help_name));
        assertEquals("Explains visa conditions and health cover.", text(first, R.id.task_help_desc));
        assertEquals("Contact International Student Support", text(first, R.id.task_help_btn));
        assertEquals("Contact Student Centre", text(help.getChildAt(1), R.id.task_help_btn));

        // The contact button opens the provider's detail under its name; Back returns to task
        // help, titled Help.
        first.findViewById(R.id.task_help_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen(a) instanceof HelpDetailFragment);
        assertEquals("International Student Support", title(a));
        assertEquals("International Student Support", text(a, R.id.help_title));
        back(a);
        assertEquals("Help", title(a));
    }
}
