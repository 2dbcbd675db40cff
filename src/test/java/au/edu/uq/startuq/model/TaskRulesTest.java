/*
 * Checks the model rules behind the task list and task detail. Task instances match a student's
 * answers exactly or through the "All" and "Any" wildcards, and must also match the semester code.
 * Section progress bars round the done share up to tenths. Only prerequisites not yet done or
 * marked not needed count as outstanding. Instances within a time period are ordered by task
 * weight and then by title. The matching and rounding tests build unsaved objects, while the
 * prerequisite and ordering tests look up rows after TestSupport.importData.
 */
package au.edu.uq.startuq.model;

import android.content.Context;

import au.edu.uq.startuq.TestSupport;
import au.edu.uq.startuq.util.TaskListItemSection;

import com.activeandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the task list and task detail rest on: who a task instance applies to, the header
 * bar's rounding, outstanding prerequisites and the order within a time period.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskRulesTest {

    private static TaskInstance instance(String di, String ra, String campus) {
        TaskInstance ti = new TaskInstance(1, di, ra, campus);
        ti.timePeriod = new TimePeriod();
        // The instance's semester code is "1", which is what the fourth argument of
        // checkInstanceAgainstStudent is compared with.
        ti.timePeriod.semester = new Semester(101, "Semester 1, 2019", "1", 2019);
        return ti;
    }

    private static Task task(String title) {
        return new Select().from(Task.class).where("title = ?", title).executeSingle();
    }

    @Test
    public void instanceMatchesExactValueOrWildcardAndTheSemester() {
        TaskInstance any = instance("All", "Any", "Any");
        // Wildcard fields accept any answer, but the semester must still match, so code "2" fails.
        assertTrue(any.checkInstanceAgainstStudent("Domestic students", "Not relocating", "Gatton", "1"));
        assertFalse(any.checkInstanceAgainstStudent("Domestic students", "Not relocating", "Gatton", "2"));

        TaskInstance exact = instance("International students", "Relocating from overseas", "Herston");
        // With exact values, changing any one of the student, relocating or campus answers is
        // enough to fail the match.
        assertTrue(exact.checkInstanceAgainstStudent("International students", "Relocating from overseas", "Herston", "1"));
        assertFalse(exact.checkInstanceAgainstStudent("Domestic students", "Relocating from overseas", "Herston", "1"));
        assertFalse(exact.checkInstanceAgainstStudent("International students", "Relocating from within Australia", "Herston", "1"));
        assertFalse(exact.checkInstanceAgainstStudent("International students", "Relocating from overseas", "St Lucia", "1"));
    }

    @Test
    public void headerBarRoundsTheShareDoneUpToTenths() {
        Context c = TestSupport.app();
        // {tasks, done or not needed, bar}
        int[][] cases = {{7, 0, 0}, {7, 3, 5}, {3, 1, 4}, {3, 2, 7}, {10, 3, 3}, {4, 4, 10}};
        for (int[] k : cases) {
            TaskListItemSection section = new TaskListItemSection("period");
            section.setCompleted(k[0], k[1]);
            // The expected drawable is found by the name ic_bar_N, so every bar value from 0 to 10
            // needs such a resource.
            int bar = c.getResources().getIdentifier("ic_bar_" + k[2], "drawable", c.getPackageName());
            assertEquals(k[1] + " of " + k[0], bar, section.getCompletedDrawableId());
        }
    }

    @Test
    public void onlyNotDoneParentsAreOutstanding() throws Exception {
        TestSupport.importData();
        Task enrol = task("Enrol in your courses");
        Task accept = task("Accept your offer");
        // In the imported data the enrol task has a single outstanding parent, the accept task.
        // The accept task has none.
        List<TaskPrerequisite> outstanding = enrol.outstandingPrerequisites();
        assertEquals(1, outstanding.size());
        assertEquals("Accept your offer", outstanding.get(0).parentTask.title);
        assertTrue(accept.outstandingPrerequisites().isEmpty());

        // Each status is saved before checking, because outstandingPrerequisites reads the
        // parent's stored status.
        for (Task.Status status : new Task.Status[] {Task.Status.DONE, Task.Status.NOT_NEEDED}) {
            accept.setStatus(status);
            accept.save();
            assertTrue(status.name(), enrol.outstandingPrerequisites().isEmpty());
        }
    }

    @Test
    public void periodInstancesComeByWeightThenTitle() throws Exception {
        TestSupport.importData();
        // The card (weight 1, imported first) is moved to weight 3, where titles decide.
        Task card = task("Get your student card");
        card.weight = 3;
        card.save();
        TimePeriod orientation = new Select().from(TimePeriod.class).where("tid = ?", 12).executeSingle();

        List<String> titles = new ArrayList<String>();
        // The expected order puts the card last: at weight 3 it ties with the health checks task,
        // and the titles break the tie.
        for (TaskInstance ti : TaskInstance.getInstancesByPeriodIdOrderedByTaskWeight(orientation.getId())) {
            titles.add(ti.task.title);
        }
        assertEquals(Arrays.asList("Take a St Lucia campus tour", "Attend the Gatton campus welcome",
                "Complete your placement health checks", "Get your student card"), titles);
    }
}
