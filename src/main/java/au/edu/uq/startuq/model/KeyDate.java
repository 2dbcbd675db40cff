package au.edu.uq.startuq.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A dated event tied to a semester. The importer uses tid, the JSON term id, to find a key date
 * that is already saved.
 */
@SuppressWarnings("UnusedDeclaration")
@Table(name = "key_date")
public class KeyDate extends Model {

    // These are fields corresponding to what's in the JSON.
    @Column(name = "semester")
    public Semester semester;

    @Column(name = "tid")
    public int tid;

    @Column(name = "name")
    public String name;

    @Column(name = "desc")
    public String desc;

    @Column(name = "date")
    public Date date;

    // Date format used to format dates.
    private SimpleDateFormat mLongDateFormat;
    private SimpleDateFormat mShortDateFormat;

    public KeyDate() {
        super();
    }

    /**
     * This is just a simple constructor that takes in data to create a key date.
     * This is used by the JSON parser.
     * @param tid The JSON tid.
     * @param name Short key date name.
     * @param desc Short description.
     * @param date The date of that key date.
     */
    public KeyDate(int tid, String name, String desc, Date date) {
        super();
        this.tid = tid;
        this.name = name;
        this.desc = desc;
        this.date = date;
    }

    /**
     * Returns the task instances that reference this key date.
     */
    public List<TaskInstance> taskInstances() {
        return getMany(TaskInstance.class, "keyDate");
    }

    /**
     * Returns a long format date string of the key date's date in the format:
     *      EEEE, d MMMM y
     * @return The formatted long date string.
     */
    public String getLongDate() {
        // The formatter is built on first use and then kept for this instance. Locale.US keeps the
        // day and month names in English whatever the device locale.
        if (mLongDateFormat == null)
            mLongDateFormat = new SimpleDateFormat("EEEE, d MMMM y", Locale.US);
        // The 'y' pattern prints the full year, not two digits.
        return mLongDateFormat.format(date);
    }

    /**
     * Returns a short format date string of the key date's date in the format:
     *      d MMMM
     * @return The formatted short date string.
     */
    public String getShortDate() {
        if (mShortDateFormat == null)
            mShortDateFormat = new SimpleDateFormat("d MMMM", Locale.US);
        // The same Locale.US rule applies. The output is the day number and then the full month
        // name, with no year.
        return mShortDateFormat.format(date);
    }
}
