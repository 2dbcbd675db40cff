package au.edu.uq.startuq.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.Date;
import java.util.List;

/**
 * activeStart and activeEnd bound when the period is displayed, and officialStart and officialEnd
 * give its actual span. tid is unique within an import because the importer reuses periods by tid.
 */
@SuppressWarnings("UnusedDeclaration")
@Table(name = "time_period")
public class TimePeriod extends Model {

    // These are fields corresponding to what's in the JSON.
    @Column(name = "semester")
    public Semester semester;

    @Column(name = "tid")
    public int tid;

    @Column(name = "name")
    public String name;

    @Column(name = "desc")
    public String desc;

    @Column(name = "activeStart")
    public Date activeStart;

    @Column(name = "activeEnd")
    public Date activeEnd;

    @Column(name = "officialStart")
    public Date officialStart;

    @Column(name = "officialEnd")
    public Date officialEnd;

    public TimePeriod() {
        super();
    }

    /**
     * This is just a simple constructor that takes in all of a time period's data.
     * This is used by the JSON parser.
     *
     * @param tid The JSON tid.
     * @param name Short time period name.
     * @param desc Short description.
     * @param activeStart Date time period starts being active.
     * @param activeEnd Date time period stops being active.
     * @param officialStart Date the time period starts.
     * @param officialEnd Date the time period ends.
     */
    public TimePeriod(int tid, String name, String desc, Date activeStart, Date activeEnd,
                      Date officialStart, Date officialEnd) {
        super();
        this.tid = tid;
        this.name = name;
        this.desc = desc;
        this.activeStart = activeStart;
        this.activeEnd = activeEnd;
        this.officialStart = officialStart;
        this.officialEnd = officialEnd;
    }

    /**
     * Returns the instances in this period, unordered. Use
     * TaskInstance.getInstancesByPeriodIdOrderedByTaskWeight to get them in weight order.
     */
    public List<TaskInstance> taskInstances() {
        return getMany(TaskInstance.class, "timePeriod");
    }

    /**
     * <p>Gets all the TimePeriods based on given Semester ID
     * </p>
     * @param semesterId the primary key of the semester to be queried
     * @return List of TimePeriods
     */
    public static List<TimePeriod> getTimePeriodsBySemesterId(Long semesterId) {
        // SQLite column names are case-insensitive, so "Semester" matches the semester column. The
        // earliest-active period comes first, and an unknown id yields an empty list.
        return new Select().distinct()
                .from(TimePeriod.class).as("t")
                .where("Semester = ?", semesterId)
                .orderBy("activeStart ASC")
                .execute();
    }
}
