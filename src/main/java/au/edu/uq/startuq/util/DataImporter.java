package au.edu.uq.startuq.util;

import android.util.Log;
import android.util.SparseArray;

import au.edu.uq.startuq.model.HelpProvider;
import au.edu.uq.startuq.model.KeyDate;
import au.edu.uq.startuq.model.Semester;
import au.edu.uq.startuq.model.Task;
import au.edu.uq.startuq.model.TaskHelp;
import au.edu.uq.startuq.model.TaskInstance;
import au.edu.uq.startuq.model.TaskPrerequisite;
import au.edu.uq.startuq.model.TimePeriod;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.util.SQLiteUtils;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Rebuilds all model tables from the JSON feed while keeping each task's user-set status, matched
 * by nid. The caches hold rows saved during parse: time periods by tid and semesters by drupalId.
 */
public class DataImporter {

    private static final String TAG = "DataImporter";
    private SparseArray<Task.Status> mTaskStates;
    private SparseArray<TimePeriod> mTimePeriods = new SparseArray<TimePeriod>();
    private SparseArray<Semester> mSemesters = new SparseArray<Semester>();

    /**
     * Selects which per-semester object of a student group to read. Any constant other than SEM2
     * maps to "sem1".
     */
    private enum SemesterData {
        SEM1,
        SEM2;

        public String getSemesterNumString() {
            String semNum = "sem1";
            switch (this) {
                case SEM2:
                    semNum = "sem2";
                    break;
            }
            return semNum;
        }
    }

    /**
     * This JSON structure is HUUUUGE.
     * The root-level JSON has this structure:
     *      {
     *          "help": [...],  // List of help providers
     *          "keydates": [...],  // List of key dates
     *          "tasks": [...], // List of tasks
     *      }
     *
     * There is a "help" array. This contains all the help providers.
     * There is a "keydates" array. This contains the all the key dates.
     * There is a "tasks" array. This contains all the tasks.
     *
     * Each task contains:
     * - Its long and short desc
     * - "help": [...], // List of how a certain help provider can help with the task
     * - "student_groups": [...], // List of TaskInstances for that task
     * - "prereqs": [...], // List of nids of prerequisite tasks
     * - "title"
     *
     * This is the struct of a "help" object:
     *      "item_id",
     *      "how_can_they_help",
     *      "who": {
     *          "nid", <- correlates with the help providers in the root "help" array
     *          "title", <- Name of the help provider
     *          "brief_description_help",
     *          "location_and_opening_hours"
     *      }
     *
     * This is the struct of a "student_group" object:
     *      "circumstance": {
     *          "item_id",
     *          "domestic_international",
     *          "relocation_type",
     *          "campus"
     *      },
     *      {
     *          "sem1": {
     *              "key_date": {...same as key date below...},
     *              "time_period": {...same as time period below...}
     *          },
     *          "sem2": {
     *              ...same as above...
     *          }
     *      }
     *
     * This is the struct of a "key date" object:
     *      "tid",
     *      "name",
     *      "description", {{in HTML}}
     *      "field_date",
     *      "semesterID",
     *      "semesterCode",
     *      "semesterYear"
     *
     * This is the struct of a "time period" object:
     *      "display_dates": { // when the time period starts being active
     *          "value" // in time()
     *          "value2" // in time()
     *      },
     *      "official_date_time" : { // when the actual time period is
     *          "value" // in time()
     *          "value2" // in time()
     *      },
     *      "tid",
     *      "name",
     *      "description"
     *
     *
     * @param jsonStream The JSON inputstream read from the data store.
     * @return A boolean indicating whether the parsing was successful.
     */
    public boolean parse(InputStream jsonStream) {
        // The order matters. Statuses must be recorded before the tables are cleared. Key dates
        // create the semesters that time periods look up by code. Providers must exist before task
        // help links to them. Prerequisites need every task saved. Statuses are restored last
        // because tasks are recreated as NOT_DONE.
        boolean parseSuccessfully;
        // One transaction holds the whole rebuild, so a failed parse leaves the old tables and
        // statuses in place.
        ActiveAndroid.beginTransaction();
        try {
            recordTaskStates();
            clearDatabase();
            JsonFactory jfactory = new JsonFactory();
            // The stream is left open for the caller to close.
            jfactory.disable(JsonParser.Feature.AUTO_CLOSE_SOURCE);
            ObjectMapper mapper = new ObjectMapper(jfactory);

            // 1. Map JSON to a Java Object.
            Map<String, List> jsonObj = (Map) mapper.readValue(jsonStream, Object.class);

            // 2. Dealing with key dates.
            List<Map<String, String>> keyDates = jsonObj.get("keydates");
            parseKeyDates(keyDates);

            // 3. Dealing with help providers.
            List<Map<String, String>> helpProviders = jsonObj.get("help");
            parseHelpProviders(helpProviders);

            // 4. Dealing with Tasks.
            List<Map<String, ?>> tasks = jsonObj.get("tasks");
            parseTasks(tasks);

            // 5. Dealing with Task Prerequisites.
            parsePrerequisites(tasks);

            reinstateTaskStates();

            ActiveAndroid.setTransactionSuccessful();
            parseSuccessfully = true;
        } catch (IOException e) {
            // Jackson parse errors are IOExceptions and give false. Runtime exceptions from
            // malformed fields, such as missing keys, bad numbers or wrong types, propagate. Both
            // roll the transaction back.
            Log.e(TAG, "Error in data parsing" + e.toString());
            parseSuccessfully = false;
        } finally {
            ActiveAndroid.endTransaction();
        }

        return parseSuccessfully;
    }

    /**
     * Only non-default statuses are kept, keyed by nid, because NOT_DONE is what recreated tasks
     * get anyway. A repeated nid keeps the last status.
     */
    private void recordTaskStates() {
        List<Task> tasks = new Select() .from(Task.class).execute();

        mTaskStates = new SparseArray<Task.Status>();
        for (Task task : tasks) {
            if (task.getStatus() != Task.Status.NOT_DONE) {
                mTaskStates.put(task.nid, task.getStatus());
            }
        }
    }

    /**
     * Tables that reference others are emptied before the tables they reference.
     */
    public static void clearDatabase() {
        SQLiteUtils.execSql("DELETE FROM task_help");
        SQLiteUtils.execSql("DELETE FROM help_provider");
        SQLiteUtils.execSql("DELETE FROM task_instance");
        SQLiteUtils.execSql("DELETE FROM task_prerequisite");
        SQLiteUtils.execSql("DELETE FROM key_date");
        SQLiteUtils.execSql("DELETE FROM task");
        SQLiteUtils.execSql("DELETE FROM time_period");
        SQLiteUtils.execSql("DELETE FROM semester");
    }

    private void reinstateTaskStates() {
        final int size = mTaskStates.size();
        // All restored statuses commit together, and an exception rolls every one back.
        ActiveAndroid.beginTransaction();
        try {
            for (int i = 0; i < size; i++) {
                final int nid = mTaskStates.keyAt(i);
                final Task.Status status = mTaskStates.get(nid);

                final Task task = new Select().from(Task.class)
                        .where("nid = ?", nid).executeSingle();
                // The task may no longer exist in the new data.
                if (task == null) {
                    continue;
                }
                task.setStatus(status);
                task.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * @param tasks A list of the maps corresponding to tasks from the JSON.
     */
    private void parseTasks(List<Map<String, ?>> tasks) {
        // Each task is saved first so its help and instance rows can reference its id. "weight"
        // and "nid" may be JSON numbers or strings, since both go through toString.
        for (Map<String, ?> task : tasks) {
            // 4.1 Get Task metadata.
            String title = task.get("title").toString();
            int weight = Integer.parseInt(task.get("weight").toString());
            String longDesc = task.get("more_information").toString();
            String shortDesc = task.get("brief_description").toString();
            int nid = Integer.parseInt(task.get("nid").toString());
            // Only the exact text "true" sets onCampus. A JSON true and the string "true" both
            // produce it.
            boolean onCampus = task.get("on_campus").toString().equals("true");
            Task newTask = new Task(nid, title, shortDesc, longDesc, onCampus, weight);
            newTask.save(); // Save the task manually.

            // 4.2 Iterate through the help.
            List<Map<String, ?>> helpTypes = (List<Map<String, ?>>) task.get("help");
            Map<String, String> helpProviderData;
            if (helpTypes != null) {
                for (Map<String, ?> helpType : helpTypes) {
                    int itemId = Integer.parseInt(helpType.get("item_id").toString());
                    String howCanTheyHelp = helpType.get("how_can_they_help").toString();
                    TaskHelp taskHelp = new TaskHelp(itemId,howCanTheyHelp);

                    // We need to get whether the help provider has already been created.
                    // This corresponds to whether the "who" -> "nid" has been made or not.
                    helpProviderData = (Map<String, String>) helpType.get("who");

                    // Providers were saved by parseHelpProviders. One is created here only when
                    // the root help list lacked it, including one skipped there because of its
                    // status.
                    HelpProvider helpProvider = new Select().from(HelpProvider.class)
                            .where("nid = ?", helpProviderData.get("nid")) // Prepared statement.
                            .executeSingle();
                    // If help provider doesn't already exist, we need to create it.
                    if (helpProvider == null) {
                        Log.d(TAG, "Had to add another help provider. This shouldn't happen.");
                        helpProvider = createHelpProviderFromJSON(helpProviderData);
                    }
                    taskHelp.helpProvider = helpProvider;
                    taskHelp.task = newTask;
                    taskHelp.save();
                }
            } else {
                Log.e(TAG, "No help providers for: " + title + ". Confirm this is ok.");
            }

            // 4.3 Now we need to dig deep into the student groups. and their semesters.
            List<Map<String, ?>> studentGroups = (List<Map<String, ?>>) task.get("student_groups");
            // Each task must have "student_groups". Each group can yield one instance per
            // semester, so up to two.
            for (Map<String, ?> studentGroup : studentGroups) {
                // Parsing for semester 1 and semester 2.
                // This adds to the task instance one part at a time.
                parseStudentGroup(SemesterData.SEM1, studentGroup, newTask);
                parseStudentGroup(SemesterData.SEM2, studentGroup, newTask);
            }
        }
    }

    /**
     * This runs only after all tasks exist, so a prerequisite may name a task listed later. Each
     * entry in "prereqs" must be a string nid.
     */
    private void parsePrerequisites(List<Map<String, ?>> tasks) {
        for (Map<String, ?> task : tasks) {
            int nid = Integer.parseInt(task.get("nid").toString());
            Task correctTask = new Select().from(Task.class)
                    .where("nid = ?", nid)
                    .executeSingle();

            List<String> prerequisites = (List<String>) task.get("prereqs");
            if (prerequisites != null) {
                for (String prereq : prerequisites) {
                    int parentNid = Integer.parseInt(prereq);

                    Task parentTask = new Select().from(Task.class)
                            .where("nid = ?", parentNid)
                            .executeSingle();
                    TaskPrerequisite taskPrerequisite = new TaskPrerequisite(parentTask, correctTask);
                    taskPrerequisite.save();
                }
            }
        }
    }

    /**
     *
     * @param semesterData Which semester of the student group to parse.
     * @param studentGroup The student group map from the JSON.
     * @param newTask The Task associated with this Task Instance.
     */
    private void parseStudentGroup(SemesterData semesterData, Map<String, ?> studentGroup, Task newTask) {
        Semester associatedSemester;
        switch (semesterData) {
            case SEM2:
                // Semesters are created from key dates, so a semester with this code must already
                // exist or the period gets a null semester.
                associatedSemester = new Select().from(Semester.class)
                        .where("semesterCode = ?", "2").executeSingle();
                break;

            default:
                associatedSemester = new Select().from(Semester.class)
                        .where("semesterCode = ?", "1").executeSingle();
                break;
        }

        Map<String, ?> semester = (Map<String, ?>) studentGroup.get(semesterData.getSemesterNumString());

        Map<String, ?> timePeriod = null;
        // A time_period that is not a JSON object, such as an empty array, fails the cast. No
        // instance is then made for that semester.
        try {
            timePeriod = (Map<String, ?>) semester.get("time_period");
        } catch (ClassCastException e) {
            Log.d(TAG, "Empty time period - " + e.toString());
        }

        if (timePeriod != null) {
            // First we need to check if the time period currently exists.
            // If not, we need to define and create it.
            int tid = Integer.parseInt(timePeriod.get("tid").toString());
            // Periods are shared across tasks by tid. The semester comes from whichever group
            // names the period first.
            TimePeriod taskTimePeriod = mTimePeriods.get(tid);
            if (taskTimePeriod == null) {
                // 4.3.1 Get Time Period metadata.
                String name = timePeriod.get("name").toString();
                String desc = timePeriod.get("description").toString();

                // Copying Date Information.
                Map displayDates = (Map) timePeriod.get("display_dates");
                // Feed times are Unix seconds, and multiplying by 1000 gives milliseconds:
                // 1400000000 becomes 1400000000000. The product is a long, so such values cannot
                // overflow.
                Date activeStart = new Date(Long.parseLong(displayDates.get("value").toString()) * 1000);
                Date activeEnd = new Date(Long.parseLong(displayDates.get("value2").toString()) * 1000);
                Map officialDates = (Map) timePeriod.get("official_date_time");
                Date officialStart = new Date(Long.parseLong(officialDates.get("value").toString()) * 1000);
                Date officialEnd = new Date(Long.parseLong(officialDates.get("value2").toString()) * 1000);

                taskTimePeriod = new TimePeriod(tid, name, desc, activeStart, activeEnd, officialStart,
                        officialEnd);
                taskTimePeriod.semester = associatedSemester;
                taskTimePeriod.save();
                mTimePeriods.put(tid, taskTimePeriod);
            }

            // 4.3.2 Create a Task Instance based on the above information.
            // By this time, a Task and Time Period has been defined. An instance
            // combines all those to create a link between (Student Group).
            Map<String, String> taskStudentType = (Map<String, String>) studentGroup.get("circumstance");

            // The instance is built before the key date, so a missing key date still leaves a
            // saved instance with keyDate null.
            TaskInstance taskInstance = createTaskInstanceFromJSON(taskStudentType);

            // 4.3.3 Get KeyDate and set it to the TaskInstance.
            try { // If there is no key date attached to the sem, will throw ClassCastException
                Map<String, String> keyDate = (Map<String, String>) semester.get("key_date");

                // Key dates were saved by parseKeyDates. A new one is made only when the root list
                // lacked this tid.
                KeyDate taskKeyDate = new Select().from(KeyDate.class)
                        .where("tid = ?", keyDate.get("tid")) // Prepared statement.
                        .executeSingle();
                // If key date doesn't already exist, we need to create it.
                if (taskKeyDate == null) {
                    Log.d(TAG, "Had to add another key date. This shouldn't happen.");
                    taskKeyDate = createKeyDateFromJSON(keyDate);
                    taskKeyDate.save();
                }
                taskInstance.keyDate = taskKeyDate;

            } catch (ClassCastException e) {
                Log.d(TAG, "Empty key date - " + e.toString());
            }

            taskInstance.task = newTask;
            taskInstance.timePeriod = taskTimePeriod;

            taskInstance.save();
        }
    }

    /**
     * field_date is in Unix seconds. A semester is reused by semesterID, and otherwise it is
     * created and cached. Code "2" with year 2030 is named "Semester 2, 2030".
     */
    private KeyDate createKeyDateFromJSON(Map<String, String> keyDate) {
        int tid = Integer.parseInt(keyDate.get("tid"));
        String keyDateName = keyDate.get("name");
        String keyDateDesc = keyDate.get("description");
        Date keyDateDate = new Date(Long.parseLong(keyDate.get("field_date")) * 1000);
        KeyDate newKeyDate = new KeyDate(tid, keyDateName, keyDateDesc, keyDateDate);

        int sId = Integer.parseInt(keyDate.get("semesterID"));
        if (mSemesters.get(sId) != null) {
            newKeyDate.semester = mSemesters.get(sId);
        } else {
            // We need to create a new semester.
            String sCode = keyDate.get("semesterCode");
            int sYear = Integer.parseInt(keyDate.get("semesterYear"));
            String sName = "Semester " + sCode + ", " + sYear;
            Semester sem = new Semester(sId, sName, sCode, sYear);
            sem.save();
            newKeyDate.semester = sem;
            mSemesters.put(sem.drupalId, sem);
        }
        return newKeyDate;
    }

    private TaskInstance createTaskInstanceFromJSON(Map<String, String> taskStudentType) {
        int itemId = Integer.parseInt(taskStudentType.get("item_id"));
        String domInt = taskStudentType.get("domestic_international");
        String reloc = taskStudentType.get("relocation_type");
        String campus = taskStudentType.get("campus");
        return new TaskInstance(itemId, domInt, reloc, campus);
    }

    private void parseHelpProviders(List<Map<String, String>> helpProviders) {
        new Delete().from(HelpProvider.class).execute();
        for (Map<String, String> helpProviderData : helpProviders) {
            // A provider is kept when "status" is absent or "1". Any other value skips it.
            if (helpProviderData.get("status") == null || helpProviderData.get("status").equals("1")) {
                createHelpProviderFromJSON(helpProviderData);
            }
        }
    }

    private HelpProvider createHelpProviderFromJSON(Map<String, String> helpProviderData) {
        int nid = Integer.parseInt(helpProviderData.get("nid"));
        String hpName = helpProviderData.get("title");
        String hpDesc = helpProviderData.get("brief_description_help");
        String hpContact = helpProviderData.get("location_and_opening_hours");
        final HelpProvider hp = new HelpProvider(nid, hpName, hpDesc, hpContact);
        hp.save();
        return hp;
    }

    private void parseKeyDates(List<Map<String, String>> keyDates) {
        new Delete().from(KeyDate.class).execute();
        // After clearDatabase this finds no semesters within parse, so every semester is built
        // from key date data.
        List<Semester> existing = new Select().from(Semester.class)
                .execute();
        for (Semester sem : existing) {
            mSemesters.put(sem.drupalId, sem);
        }

        // For each key date, we must first determine if it's in one of our stored semesters or not.
        // If it is stored, we will use this. If not, then we must generate a new one.
        for (Map<String, String> keyDateData : keyDates) {
            KeyDate keyDate = createKeyDateFromJSON(keyDateData);
            keyDate.save();
        }
    }
}
