/*
 * Opens the key dates and help screens from MainActivity's drawer on the bundled data. The tests
 * check list contents, the detail screens, the scroll-driven banner and the "add to calendar"
 * intent. setUp runs async tasks inline, stores semester 1 answers, imports the data and starts
 * MainActivity, so every screen reads the same imported rows. The helpers flatten adapter items
 * into strings with section headers wrapped in brackets, which lets a whole list be compared in
 * one assertion. They also read the HTML last loaded into a WebView, since Robolectric renders
 * nothing.
 */
package au.edu.uq.startuq.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.edu.uq.startuq.R;
import au.edu.uq.startuq.TestSupport;
import au.edu.uq.startuq.activity.MainActivity;
import au.edu.uq.startuq.model.KeyDate;
import au.edu.uq.startuq.model.Semester;
import au.edu.uq.startuq.util.ListItem;

import com.activeandroid.query.Select;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Key dates, key date detail with "add to calendar", and help providers, opened from the
 * drawer of MainActivity on the bundled data.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyDatesAndHelpTest {

    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        TestSupport.runAsyncTasksInline();
        TestSupport.answer(0, 0, 0, 0);
        TestSupport.importData();
        // The flag is static, so its value carries across tests in the same process. It is reset
        // here before MainActivity starts.
        MainActivity.mRefreshKeyDatesList = false;
        mActivity = TestSupport.startMain(true);
    }

    /** Semester 1 dates under month headers; the banner hides, shows and opens the URL. */
    @Test
    public void keyDatesListByMonthWithBannerAndDetail() {
        // Drawer position 1 opens the key dates list. Semester 1 dates come out as two month
        // headers, each followed by its two entries.
        ListView list = openDrawerItem(1);
        assertEquals(Arrays.asList("[February]", "Orientation week begins", "Classes begin",
                "[March]", "Last day to add courses", "Census date"), rows(list.getAdapter()));

        View banner = mActivity.findViewById(R.id.keydates_variations);
        // Robolectric does not scroll, so the list's private scroll listener is fetched by
        // reflection and called directly. The arguments are first visible row, visible count and
        // total count: starting at row 2 hides the banner, and starting at row 0 shows it again.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScroll(list, 2, 3, 6);
        assertEquals(View.GONE, banner.getVisibility());
        scroll.onScroll(list, 0, 3, 6);
        assertEquals(View.VISIBLE, banner.getVisibility());

        banner.performClick();
        // A click on the banner must start an ACTION_VIEW intent for the URL held in
        // keydates_warning_url.
        Intent view = Shadows.shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(mActivity.getString(R.string.keydates_warning_url)), view.getData());

        // Row 2 is "Classes begin" because row 0 is the February header. Opening it swaps in
        // KeyDatesDetailFragment and sets the action bar title to the date's name.
        TestSupport.clickRow(list, 2);
        assertEquals("Classes begin", mActivity.getSupportActionBar().getTitle().toString());
        assertTrue(currentFragment() instanceof KeyDatesDetailFragment);
    }

    /** The detail shows long date, name and description; "add to calendar" starts an edit. */
    @Test
    public void keyDateDetailAddsToCalendarApp() {
        // Row 1 is the first entry under the February header. The detail shows the date in long
        // form with the day name.
        TestSupport.clickRow(openDrawerItem(1), 1);
        assertEquals("Monday, 18 February 2019", text(R.id.keydate_date));
        assertEquals("Orientation week begins", text(R.id.keydate_title));
        assertTrue(webViewData(R.id.keydate_desc).contains("Orientation week runs for five days"));

        // A default activity is registered for an ACTION_EDIT event intent so the package manager
        // can resolve it. Without it the menu action takes the toast path tested in
        // addToCalendarWithoutCalendarAppShowsToast.
        Intent calendar = new Intent(Intent.ACTION_EDIT).setType("vnd.android.cursor.item/event");
        ResolveInfo app = new ResolveInfo();
        app.isDefault = true;
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.calendar";
        app.activityInfo.name = "com.example.calendar.EditEvent";
        Shadows.shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(calendar, app);
        Shadows.shadowOf(mActivity).clickMenuItem(R.id.action_add_to_calendar);

        Intent sent = Shadows.shadowOf(mActivity).getNextStartedActivity();
        // The start time in milliseconds that the intent is expected to carry. The end time must
        // equal it and the all-day flag must be set.
        long begin = 1550455200000L;
        assertEquals(Intent.ACTION_EDIT, sent.getAction());
        assertEquals("vnd.android.cursor.item/event", sent.getType());
        assertEquals(begin, sent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(begin, sent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertTrue(sent.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false));
        assertEquals("Orientation week begins", sent.getStringExtra(CalendarContract.Events.TITLE));
        // trim() drops whitespace around the description, so only its words are compared.
        assertEquals("Orientation week runs for five days before classes start. Welcome events, "
                + "campus tours and information sessions are held every day.",
                sent.getStringExtra(CalendarContract.Events.DESCRIPTION).trim());
    }

    /** Active providers by name; a tap opens the provider's detail. */
    @Test
    public void helpListsActiveProvidersByNameAndOpensDetail() {
        // Drawer position 2 opens the help list: three providers in name order, with no section
        // headers, so row 1 is the second name.
        ListView list = openDrawerItem(2);
        assertEquals(Arrays.asList("Accommodation Office", "International Student Support",
                "Student Centre"), rows(list.getAdapter()));

        TestSupport.clickRow(list, 1);
        assertTrue(currentFragment() instanceof HelpDetailFragment);
        assertEquals("International Student Support",
                mActivity.getSupportActionBar().getTitle().toString());
        assertEquals("International Student Support", text(R.id.help_title));
        // The contact WebView must hold both the provider's description and its location text.
        String data = webViewData(R.id.help_contact);
        assertTrue(data.contains("Advice for international students on visas"));
        assertTrue(data.contains("Student services building, level 1"));
    }

    /** A header for each new month and year, also for the same month name a year on. */
    @Test
    public void monthGroupingStartsANewHeaderAcrossAYearEnd() {
        // Four extra semester 1 dates are added across two year ends. Calendar months count from
        // zero, so DECEMBER and JANUARY are the constants to use. The expected list starts a new
        // "[January]" header for each year even though the month name repeats.
        Semester sem1 = new Select().from(Semester.class).where("semesterCode = ?", "1")
                .executeSingle();
        addKeyDate(sem1, "Summer term begins", 2019, Calendar.DECEMBER, 2);
        addKeyDate(sem1, "Summer term ends", 2019, Calendar.DECEMBER, 20);
        addKeyDate(sem1, "Summer results", 2020, Calendar.JANUARY, 10);
        addKeyDate(sem1, "Next summer results", 2021, Calendar.JANUARY, 8);
        openDrawerItem(1);

        // The fragment's own list data is read here rather than the adapter, and the same bracket
        // form is used for headers.
        List<ListItem> items = ((KeyDatesListFragment) currentFragment()).getListData();
        assertEquals(Arrays.asList("[February]", "Orientation week begins", "Classes begin",
                "[March]", "Last day to add courses", "Census date",
                "[December]", "Summer term begins", "Summer term ends",
                "[January]", "Summer results", "[January]", "Next summer results"), titles(items));
    }

    /** The semester 2 answer shows only the semester 2 key dates. */
    @Test
    public void semesterTwoAnswerShowsOnlySemesterTwoDates() {
        // Switching the stored semester answer to 1 after startup makes the list show only
        // semester 2's months, July and August.
        TestSupport.answer(1, 0, 0, 0);
        ListView list = openDrawerItem(1);
        assertEquals(Arrays.asList("[July]", "Orientation week begins", "Classes begin",
                "[August]", "Last day to add courses", "Census date"), rows(list.getAdapter()));
        TestSupport.clickRow(list, 1);
        assertEquals("Monday, 22 July 2019", text(R.id.keydate_date));
    }

    /** With no app to take the calendar intent, a toast tells so and nothing starts. */
    @Test
    public void addToCalendarWithoutCalendarAppShowsToast() {
        // No activity is registered for the calendar intent, so nothing starts and the
        // keydates_error_no_calendar toast is shown.
        TestSupport.clickRow(openDrawerItem(1), 1);
        Shadows.shadowOf(mActivity).clickMenuItem(R.id.action_add_to_calendar);
        assertNull(Shadows.shadowOf(mActivity).getNextStartedActivity());
        assertEquals(mActivity.getString(R.string.keydates_error_no_calendar),
                ShadowToast.getTextOfLatestToast());
    }

    private ListView openDrawerItem(int position) {
        TestSupport.chooseFromDrawer(mActivity, position);
        return (ListView) mActivity.findViewById(android.R.id.list);
    }


    private Object currentFragment() {
        // The activity's content fragment is looked up under the tag "TAG_FRAGMENT".
        return mActivity.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT");
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private String webViewData(int id) {
        WebView webView = (WebView) mActivity.findViewById(id);
        // The shadow records the last loadDataWithBaseURL call, so this returns the HTML string
        // that was passed to it.
        return Shadows.shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    private static List<String> rows(ListAdapter adapter) {
        List<ListItem> items = new ArrayList<ListItem>();
        // Every adapter item is cast to ListItem, so a list that holds other item types would fail
        // here.
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add((ListItem) adapter.getItem(i));
        }
        return titles(items);
    }

    /** Section titles in brackets, entries as they are. */
    private static List<String> titles(List<ListItem> items) {
        List<String> titles = new ArrayList<String>();
        for (ListItem item : items) {
            titles.add(item.isSection() ? "[" + item.getTitle() + "]" : item.getTitle());
        }
        return titles;
    }

    private static void addKeyDate(Semester semester, String name, int year, int month, int day) {
        // The description is the name wrapped in a paragraph tag, and the time is set to midday of
        // the given day.
        KeyDate keyDate = new KeyDate(0, name, "<p>" + name + "</p>",
                new GregorianCalendar(year, month, day, 12, 0).getTime());
        // The semester is set before save() so the new date is stored as part of semester 1's key
        // dates.
        keyDate.semester = semester;
        keyDate.save();
    }
}
