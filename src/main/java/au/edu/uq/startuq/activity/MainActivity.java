package au.edu.uq.startuq.activity;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import au.edu.uq.startuq.R;
import au.edu.uq.startuq.adapter.NavDrawerAdapter;
import au.edu.uq.startuq.fragment.ActionBarFragment;
import au.edu.uq.startuq.fragment.HelpDetailFragment;
import au.edu.uq.startuq.fragment.HelpListFragment;
import au.edu.uq.startuq.fragment.KeyDatesDetailFragment;
import au.edu.uq.startuq.fragment.KeyDatesListFragment;
import au.edu.uq.startuq.fragment.SettingsAcknowledgementsFragment;
import au.edu.uq.startuq.fragment.SettingsFragment;
import au.edu.uq.startuq.fragment.SettingsPrivacyFragment;
import au.edu.uq.startuq.fragment.SettingsProfileFragment;
import au.edu.uq.startuq.fragment.TaskDetailFragment;
import au.edu.uq.startuq.fragment.TaskHelpFragment;
import au.edu.uq.startuq.fragment.TaskInfoFragment;
import au.edu.uq.startuq.fragment.TaskListFragment;
import au.edu.uq.startuq.model.Task;
import au.edu.uq.startuq.util.NavDrawerItem;
import au.edu.uq.startuq.util.PreferenceMap;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * Main Activity for the app, built around a Navigation Drawer.
 * When first opened, the Activity displays a task list, which can then be changed to other fragments via the
 * Drawer.
 */
public class MainActivity extends AppCompatActivity implements TaskListFragment.Callbacks,
                                                               TaskDetailFragment.Callbacks,
                                                               TaskHelpFragment.Callbacks,
                                                               KeyDatesListFragment.Callbacks,
                                                               HelpListFragment.Callbacks,
                                                               SettingsFragment.Callbacks,
                                                               SettingsProfileFragment.Callbacks{

    private static final String TAG = "MainActivity";

    /**
     * The tag used to retrieve the current visible Fragment
     */
    private static final String TAG_FRAGMENT = "TAG_FRAGMENT";

    /**
     * Whether to instruct the Task List to Refresh on its next touch
     */
    public static boolean mRefreshTaskList = false;
    public static boolean mRefreshKeyDatesList = false;

    /**
     * Declare all of the private instance variables
     */
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    private CharSequence mTitle;
    private CharSequence mDrawerTitle;

    private SharedPreferences mPrefs;


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle must see configuration changes so its indicator is redrawn for the new
        // configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Reached when the toggle did not consume the item. This includes every home press while
        // the drawer indicator is disabled.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Create the general Activity, and displays the menu fragment when first opened
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.util_main_drawer_layout);

        // Retrieve the Title VariableS
        mTitle = getTitle();
        // Shown in the action bar only while the drawer is open.
        mDrawerTitle = getResources().getString(R.string.app_name);

        //If this is the first time loading the Activity, load in a task list
        if (savedInstanceState == null) {
            // Only on a fresh start. On recreation the fragment manager restores the previous
            // fragment and back stack, and replacing here would discard them.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new TaskListFragment(), TAG_FRAGMENT).commit();
        }

        //Populate the Drawer Items using Navigation Drawer
        String[] navMenuTitles = getResources().getStringArray(R.array.drawer_option_array);
        TypedArray navMenuIcons = getResources().obtainTypedArray(R.array.drawer_icon_array);
        NavDrawerItem[] navItems = getDrawerOptions(navMenuTitles, navMenuIcons);

        //Retrieve the First Open Pref, for checking if this is the first time loading the Activity
        mPrefs = getPreferences(MODE_PRIVATE);
        final String firstOpenPrefTag = getResources().getString(R.string.first_open_pref);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // Allow the Activity to close/open the drawer using an ActionBarDrawerToggle, and listen
        // for the drawer closing or opening.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.string.drawer_open,
                R.string.drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                getSupportActionBar().setTitle(mTitle);
                ActivityCompat.invalidateOptionsMenu(MainActivity.this);
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                // The title switches to the app name while the drawer is open. The options menu is
                // rebuilt on both open and close so it matches the drawer state.
                getSupportActionBar().setTitle(mDrawerTitle);
                ActivityCompat.invalidateOptionsMenu(MainActivity.this);
                //Update the first open preference - the drawer will only open this way once UNLESS
                // the user uninstalls the App (or at least deletes all the preferences).
                mPrefs.edit().putBoolean(firstOpenPrefTag, true).apply();
            }
        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Show the Indicator in the ActionBar and enable to it be clicked to open the drawer
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        //Populate the listview in the left drawer with the options and set up button listener
        NavDrawerAdapter adapter = new NavDrawerAdapter(this, R.layout.util_drawer_list_item, navItems);
        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        //Make sure the drawer selects the first (Task list) item as its active choice
        mDrawerList.setItemChecked(0, true);

        //Open the drawer after 1 second if this is the first time this activity has been loaded
        if(!mPrefs.getBoolean(firstOpenPrefTag, false)){
            // The drawer opens by itself one second (1000 ms) after creation until the first-open
            // preference is set. The preference is written in onDrawerOpened on any opening, by
            // hand or automatic. If the activity goes away before the drawer opens, it is tried
            // again on the next launch.
            mDrawerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
            }, 1000);
        }
    }

    /**
     * Starts the analytics tracker
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Paired with activityStop in onStop so the tracker sees each visible period of the
        // activity.
        EasyTracker.getInstance(this).activityStart(this);
    }
    /**
     * Stops the analytics tracker
     */
    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Build the Array of Drawer options from what is specified in strings.xml
     * @param navMenuTitles - Titles for the Drawer options
     * @param navMenuIcons - Icon Images for the Drawer Options
     * @return - An array of NavDrawerItems, used to populate the Drawer
     */
    private NavDrawerItem[] getDrawerOptions( String[] navMenuTitles, TypedArray navMenuIcons){
        // The number of items comes from the titles array. Icon entries that aren't resource
        // references give -1.
        NavDrawerItem[] navDrawerItems = new NavDrawerItem[navMenuTitles.length];
        for(int i = 0; i < navDrawerItems.length; i++){
            navDrawerItems[i] = new NavDrawerItem(navMenuTitles[i],
                    navMenuIcons.getResourceId(i, -1));
        }
        // The TypedArray is released once all icons are read and must not be used after this.
        navMenuIcons.recycle();
        return navDrawerItems;
    }

    /**
     * The click listener for ListView in the navigation drawer
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            // Clearing the whole back stack first means a drawer choice always starts from an
            // empty stack, with no detail screens left to return to. The pop is queued before the
            // replace in selectDrawerItem, so it can't undo the new fragment. The indicator is
            // switched back on because no detail screen remains.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            selectDrawerItem(position);
        }
    }

    /**
     * Selects the item (fragment) to be viewed in the drawer, and closes the drawer
     * @param position - the drawer item selected by the user
     */
    private void selectDrawerItem(int position){
        mDrawerList.setItemChecked(position,true);
        // The ListView is itself the drawer view, so passing it closes the left drawer.
        mDrawerLayout.closeDrawer(mDrawerList);

        Fragment fragment;

        //Retrieve relevant data and title based on Selected Option
        String fragmentTitle;
        // Positions follow the order of drawer_option_array. Position 0, or any index without a
        // case, loads the task list, which matches the item checked in onCreate.
        switch(position) {
            case 1: //Load Key Dates
                fragment = new KeyDatesListFragment();
                fragmentTitle = getResources().getString(R.string.title_key_dates);
                break;
            case 2: //Load Help Options
                fragment = new HelpListFragment();
                fragmentTitle = getResources().getString(R.string.title_help);
                break;
            case 3: //load settings fragment
                fragment = new SettingsFragment();
                fragmentTitle = getResources().getString(R.string.title_settings);
                break;
            default: // Go straight back to Task list (ie, selected item number 0
                fragment = new TaskListFragment();
                fragmentTitle = getResources().getString(R.string.title_task_list);
        }
        //Change the title of the activity
        setTitle(fragmentTitle);
        //Replace the correct fragment for the selected option
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, TAG_FRAGMENT).commit();

        // The label is the screen title, so renaming a title string also changes the analytics
        // label.
        recordAnalyticsEvent(getString(R.string.analytics_category_ux), getString(R.string.analytics_action_menu),
                fragmentTitle);

    }

    @Override
    public void setTitle(CharSequence title) {
        // mTitle is kept so onDrawerClosed can restore the current screen's title after the drawer
        // showed mDrawerTitle.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    /**
     * Callback method from {@link TaskListFragment.Callbacks} indicating that the item with the
     * given ID was selected.
     * mDrawerToggle is disabled at this point, ensuring that the user can only return to the menu
     * via the back button, or navigating back up the app (not using the left arrow in the top corner)
     */
    @Override
    public void onItemSelected(long taskId, String taskTitle) {
        openNewTask(taskId, taskTitle);
        // The indicator is turned off after the detail screen is pushed. The way back to the list
        // is then the back button, which pops this screen.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        recordAnalyticsEvent(getString(R.string.analytics_category_task), getString(R.string.analytics_action_view),
                taskTitle);
    }

    @Override
    public void onPrerequisiteSelected(long prereqId, String taskTitle, String prereqTitle){
        // The drawer indicator is left as it is. The analytics action is the parent task's title
        // rather than a fixed action string.
        openNewTask(prereqId, prereqTitle);
        recordAnalyticsEvent(getString(R.string.analytics_category_prerequisite), taskTitle,
                prereqTitle);
    }


    /**
     * Overrides method from HelpListFragment.Callbacks indicating that a help provider was selected
     */
    @Override
    public void onHelpProviderSelected(long helpId, String helpTitle) {
        Bundle arguments = new Bundle();
        arguments.putLong("help_id", helpId);
        HelpDetailFragment fragment = new HelpDetailFragment();
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment,
                TAG_FRAGMENT).addToBackStack(null).commit();
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        setTitle(helpTitle);
        recordAnalyticsEvent(getString(R.string.analytics_category_help),
                getString(R.string.analytics_action_view), helpTitle);

    }

    /**
     * Opens a new task based on the id and title provided
     * @param taskId - ID of the new task to view
     * @param taskTitle - Title of the new task to view
     */
    private void openNewTask(long taskId, String taskTitle){
        Bundle arguments = new Bundle();
        arguments.putLong("task_id", taskId);
        TaskDetailFragment fragment = new TaskDetailFragment();
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment,
                TAG_FRAGMENT).addToBackStack(null).commit();
        setTitle(taskTitle);
    }

    /**
     * The support FragmentActivity pops the back stack immediately inside onBackPressed. The
     * lookup below therefore finds the fragment now showing, because every screen is added under
     * TAG_FRAGMENT. Only ActionBarFragment subclasses update the title. The indicator is only ever
     * switched on here, never off.
     */
    @Override
    public void onBackPressed() {
        //Call Super Activity's BackPressed method
        super.onBackPressed();
        //retrieve the current fragment
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);

        //Variables for changing ActionBar title and visibility
        String title = null;
        boolean showDrawer = false;

        //If the current fragment implements (extends) ActionBarFragment, then we know how to
        // properly edit the ActionBar
        if (currentFragment instanceof ActionBarFragment) {
            title = ((ActionBarFragment) currentFragment).getFragmentTitle();
            showDrawer = ((ActionBarFragment) currentFragment).shouldShowDrawer();
        }
        // set the title and switch on the drawer if needed
        if(title!=null){
            setTitle(title);
        }
        if(showDrawer){
            mDrawerToggle.setDrawerIndicatorEnabled(true);
        }
    }

    @Override
    public void onItemUpdated(Task.Status status, String taskTitle) {
        //Let the Tasklist know it should refresh
        mRefreshTaskList = true;

        String analyticsStatus;
        // Any status other than DONE or NOT_NEEDED is reported as not done. A null status throws
        // here.
        switch(status){
            case DONE: analyticsStatus = getString(R.string.analytics_action_done);
                break;
            case NOT_NEEDED: analyticsStatus = getString(R.string.analytics_action_not_needed);
                break;
            default: analyticsStatus = getString(R.string.analytics_action_not_done);
        }
        recordAnalyticsEvent(getString(R.string.analytics_category_task), analyticsStatus, taskTitle);

    }

    @Override
    public void onTaskInfoClicked(long taskId, String taskTitle) {
        Bundle arguments = new Bundle();
        arguments.putLong("task_id", taskId);
        TaskInfoFragment fragment = new TaskInfoFragment();
        fragment.setArguments(arguments);
        // The title and drawer indicator are left unchanged for this screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment,
                TAG_FRAGMENT).addToBackStack(null).commit();
        recordAnalyticsEvent(getString(R.string.analytics_category_task),
                getString(R.string.analytics_action_more_info), taskTitle);

    }

    @Override
    public void onTaskHelpClicked(long taskId, String taskTitle) {
        Bundle arguments = new Bundle();
        arguments.putLong("task_id", taskId);
        TaskHelpFragment fragment = new TaskHelpFragment();
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment,
                TAG_FRAGMENT).addToBackStack(null).commit();
        // The title is the generic help title, not the task's.
        setTitle(getResources().getString(R.string.title_help));
        recordAnalyticsEvent(getString(R.string.analytics_category_task),
                getString(R.string.analytics_action_help), taskTitle);

    }

    @Override
    public void onKeyDateSelected(long keyId, String title) {
        Bundle arguments = new Bundle();
        // The argument key must match the one the detail fragment reads its id from.
        arguments.putLong("keydate_id", keyId);
        KeyDatesDetailFragment fragment = new KeyDatesDetailFragment();
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment,
                TAG_FRAGMENT).addToBackStack(null).commit();
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        setTitle(title);
    }

    @Override
    public void onHelpSelected(long id, String taskTitle, String helpTitle) {
        Bundle arguments = new Bundle();
        arguments.putLong("help_id", id);
        HelpDetailFragment fragment = new HelpDetailFragment();
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment,
                TAG_FRAGMENT).addToBackStack(null).commit();
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        setTitle(helpTitle);
        // The task title is used as the action here, so each task gets its own action in the
        // report.
        recordAnalyticsEvent(getString(R.string.analytics_category_task_help), taskTitle, helpTitle);
    }

    @Override
    public void onPrivacyClicked() {
        // Settings screens carry no arguments. The title comes straight from a string resource.
        SettingsPrivacyFragment fragment = new SettingsPrivacyFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment,
                TAG_FRAGMENT).addToBackStack(null).commit();
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        setTitle(R.string.title_settings_privacy);
    }

    @Override
    public void onProfileClicked() {
        SettingsProfileFragment fragment = new SettingsProfileFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment,
                TAG_FRAGMENT).addToBackStack(null).commit();
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        setTitle(R.string.title_settings_profile);
    }

    @Override
    public void onAcknowledgementsClicked() {
        SettingsAcknowledgementsFragment fragment = new SettingsAcknowledgementsFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment,
                TAG_FRAGMENT).addToBackStack(null).commit();
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        setTitle(R.string.title_settings_acknowledgements);
    }

    /**
     * Record the student type change in Google Analytics
     */
    @Override
    public void recordStudentTypeChangeAnalytics(String questionKey, int selectionIndex) {
        //Check which question was answered, and change the appropriate key
        if (questionKey.equals(getString(R.string.campus_pref))) {
            // A key matching none of the four preference names records nothing. selectionIndex is
            // mapped by PreferenceMap to the chosen option's name.
            PreferenceMap.Campus questionPref = PreferenceMap.getCampus(selectionIndex);
            recordAnalyticsEvent(getString(R.string.analytics_category_student), getString(R.string.analytics_action_changed_campus),
                    questionPref.getCampusName());
        } else if (questionKey.equals(getString(R.string.domestic_pref))) {
            PreferenceMap.Domestic questionPref = PreferenceMap.getDomestic(selectionIndex);
            recordAnalyticsEvent(getString(R.string.analytics_category_student), getString(R.string.analytics_action_changed_domesticinternational),
                    questionPref.getAnalyticsDomesticStatus());
        } else if (questionKey.equals(getString(R.string.relocating_pref))) {
            PreferenceMap.Relocating questionPref = PreferenceMap.getRelocating(selectionIndex);
            recordAnalyticsEvent(getString(R.string.analytics_category_student), getString(R.string.analytics_action_changed_relocating),
                    questionPref.getRelocatingStatus());
        } else if (questionKey.equals(getString(R.string.semester_pref))) {
            PreferenceMap.Semester questionPref = PreferenceMap.getSemester(selectionIndex);
            recordAnalyticsEvent(getString(R.string.analytics_category_student), getString(R.string.analytics_action_changed_start_semester),
                    questionPref.getSemesterName());
        }
    }

    /**
     * Records an event to Google Analytics
     * @param category - Event Category
     * @param action - Event Action
     * @param label - Event Label
     */
    public void recordAnalyticsEvent(String category, String action, String label)
    {
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        // Events carry no numeric value. Debuggable builds then flush the queued hits at once so
        // they show up immediately, while other builds leave sending to the tracker's normal
        // dispatch.
        easyTracker.send(MapBuilder.createEvent(category, action, label, null).build() );
        // if debugging, immediately spit out the logs to analytics
        if ((0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)))
            GAServiceManager.getInstance().dispatchLocalHits();
    }

}
