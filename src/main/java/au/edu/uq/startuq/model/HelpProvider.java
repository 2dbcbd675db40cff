package au.edu.uq.startuq.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

/**
 * A help provider row. nid is the JSON node id, which task help entries use to find this provider
 * during import.
 */
@SuppressWarnings("UnusedDeclaration")
@Table(name = "help_provider")
public class HelpProvider extends Model {

    // These are fields corresponding to what's in the JSON.
    @Column(name = "nid")
    public int nid;

    @Column(name = "name")
    public String name;

    @Column(name = "desc")
    public String desc;

    @Column(name = "contactDetails")
    public String contactDetails;

    /**
     * ActiveAndroid uses this no-argument constructor when it loads rows from the table.
     */
    public HelpProvider() {
        super();
    }

    /**
     * This is just a simple constructor that takes in data to create a help provider.
     * This is used by the JSON parser.
     *
     * @param nid The JSON nid.
     * @param name Short help provider name.
     * @param desc Short description.
     * @param contact Contact details.
     */
    public HelpProvider(int nid, String name, String desc, String contact) {
        super();
        this.nid = nid;
        this.name = name;
        this.desc = desc;
        this.contactDetails = contact;
    }

    /**
     * Returns the help rows whose helpProvider column points at this row. The database is queried
     * on each call.
     */
    public List<TaskHelp> taskHelp() {
        return getMany(TaskHelp.class, "helpProvider");
    }
}
