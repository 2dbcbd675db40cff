package au.edu.uq.startuq.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

/**
 * drupalId is the semester ID from the JSON and is separate from the row id. The importer caches
 * semesters by it and looks them up by semesterCode "1" or "2".
 */
@SuppressWarnings("UnusedDeclaration")
@Table(name = "semester")
public class Semester extends Model {

    // These are fields corresponding to what's in the JSON.
    @Column(name = "drupalId")
    public int drupalId;

    @Column(name = "name")
    public String name;

    @Column(name = "semesterCode")
    public String semesterCode;

    @Column(name = "year")
    public int year;

    public Semester() {
        super();
    }

    /**
     * This is just a simple constructor that takes in data to create a semester.
     * This is used by the JSON parser.
     * @param id The JSON ID.
     * @param name Name of the semester.
     * @param semesterCode Code of the semester.
     * @param year The semester's year.
     */
    public Semester(int id, String name, String semesterCode, int year) {
        super();
        this.drupalId = id;
        this.name = name;
        this.semesterCode = semesterCode;
        this.year = year;
    }

    /**
     * Returns the key dates and time periods whose semester column references this row.
     */
    public List<KeyDate> keyDates() {
        return getMany(KeyDate.class, "semester");
    }

    public List<TimePeriod> timePeriods() {
        return getMany(TimePeriod.class, "semester");
    }

}
