/*
 * Tests DataImporter in two ways: through WelcomeActivity startup and by calling parse on a stream
 * directly. Startup imports only when the bundled asset differs from the copy saved as data.json.
 * A re-import keeps each task's status, matched by nid. A failed parse leaves the existing tables
 * and statuses as they were. The last test checks the imported semesters, key dates, providers,
 * instances and links. setUp makes async tasks run inline, so an import started by the activity
 * has finished once startWelcome returns.
 */
package au.edu.uq.startuq.util;

import au.edu.uq.startuq.TestSupport;
import au.edu.uq.startuq.activity.WelcomeActivity;
import au.edu.uq.startuq.model.HelpProvider;
import au.edu.uq.startuq.model.KeyDate;
import au.edu.uq.startuq.model.Semester;
import au.edu.uq.startuq.model.Task;
import au.edu.uq.startuq.model.TaskInstance;

import com.activeandroid.query.Select;
import com.activeandroid.util.SQLiteUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataImporterTest {

    @Before
    public void setUp() {
        TestSupport.runAsyncTasksInline();
    }

    private static Task task(int nid) {
        return new Select().from(Task.class).where("nid = ?", nid).executeSingle();
    }

    private static void setStatus(int nid, Task.Status status) {
        Task t = task(nid);
        t.setStatus(status);
        t.save();
    }

    private static int taskCount() {
        return new Select().from(Task.class).execute().size();
    }

    private static void startWelcome() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startImportsOnlyWhenTheAssetDiffersFromTheSavedCopy() throws Exception {
        TestSupport.answer(0, 0, 0, 0);
        // The first start imports all nine tasks from the asset.
        startWelcome();
        assertEquals(9, taskCount());

        // Tasks are deleted directly. Because the saved copy now matches the asset, the next start
        // must not import again, and the table stays empty.
        SQLiteUtils.execSql("DELETE FROM task");
        startWelcome();
        assertEquals(0, taskCount());

        // Writing "{}" as the saved copy makes it differ from the asset, so the next start imports
        // again. Mode 0 is Context.MODE_PRIVATE.
        try (FileOutputStream saved = TestSupport.app().openFileOutput("data.json", 0)) {
            saved.write("{}".getBytes("UTF-8"));
        }
        startWelcome();
        assertEquals(9, taskCount());
    }

    @Test
    public void reimportKeepsEachTaskStatusByNid() throws Exception {
        TestSupport.importData();
        setStatus(301, Task.Status.DONE);
        setStatus(306, Task.Status.NOT_NEEDED);

        // importData must report success. The DONE and NOT_NEEDED statuses must survive under
        // their nids, while an untouched task stays NOT_DONE and the count stays at nine.
        assertTrue(TestSupport.importData());
        assertEquals(Task.Status.DONE, task(301).getStatus());
        assertEquals(Task.Status.NOT_NEEDED, task(306).getStatus());
        assertEquals(Task.Status.NOT_DONE, task(302).getStatus());
        assertEquals(9, taskCount());
    }

    @Test
    public void failedParseKeepsTheTablesAndStatuses() throws Exception {
        TestSupport.importData();
        setStatus(301, Task.Status.DONE);

        // Malformed JSON makes parse return false, and the earlier rows and the DONE status must
        // be unchanged.
        assertFalse(new DataImporter().parse(new ByteArrayInputStream("{ not json".getBytes())));
        assertEquals(9, taskCount());
        assertEquals(Task.Status.DONE, task(301).getStatus());

        // A task without its fields throws once the tables are cleared.
        String missingFields = "{\"keydates\": [], \"help\": [], \"tasks\": [{\"title\": \"x\"}]}";
        // The catch is empty because only the state afterwards is checked. Although the throw
        // happens after the tables are cleared, the count and the status must still match the
        // earlier import.
        try {
            new DataImporter().parse(new ByteArrayInputStream(missingFields.getBytes()));
        } catch (RuntimeException expected) {
        }
        assertEquals(9, taskCount());
        assertEquals(Task.Status.DONE, task(301).getStatus());
    }

    @Test
    public void importBuildsSemestersProvidersAndInstancesFromTheFeed() throws Exception {
        TestSupport.importData();

        // Semesters are sorted by semesterCode, so index 0 is semester 1 and index 1 is semester
        // 2. Semester 2 has four of the eight key dates.
        List<Semester> semesters = new Select().from(Semester.class).orderBy("semesterCode ASC").execute();
        assertEquals(2, semesters.size());
        assertEquals("Semester 1, 2019", semesters.get(0).name);
        assertEquals(4, semesters.get(1).keyDates().size());

        List<HelpProvider> providers = new Select().from(HelpProvider.class).execute();
        assertEquals(3, providers.size());
        // The provider named "Former Enquiries Desk" must not be among the three imported.
        for (HelpProvider provider : providers) {
            assertFalse(provider.name.equals("Former Enquiries Desk"));
        }

        // Task 308 has an empty semester 2 time period, so it gets one instance only.
        List<TaskInstance> gatton = task(308).taskInstances();
        assertEquals(1, gatton.size());
        assertEquals("1", gatton.get(0).timePeriod.semester.semesterCode);

        // Every instance of task 302 links to the "Classes begin" key date, while task 301's
        // instances have no key date.
        for (TaskInstance instance : task(302).taskInstances()) {
            assertEquals("Classes begin", instance.keyDate.name);
        }
        for (TaskInstance instance : task(301).taskInstances()) {
            assertNull(instance.keyDate);
        }
        // Task 303 must have two help links. The first prerequisite of task 302 must be task 301.
        assertEquals(2, task(303).taskHelp().size());
        assertEquals(301, task(302).prerequisites().get(0).parentTask.nid);
        assertEquals(8, new Select().from(KeyDate.class).execute().size());
    }
}
