package app.tableview.model;

/**
 * Row header of the curriculum table: one person linked to the curriculum (person_id, person_no,
 * person_name of TABLE_CURRCICULAM_PERSON).
 */
public class RowItem {

    private final String curriculumId;
    /**
     * person_id, used to look up the person's cells.
     */
    private final String id;
    /**
     * person_no, the number shown in the row header and passed on as the assessed id.
     */
    private final String personNo;
    /**
     * person_name, passed on as the driver name when a form is opened.
     */
    public String driverName;

    public RowItem(String curriculumId, String id, String personNo, String driverName) {
        this.curriculumId = curriculumId;
        this.id = id;
        this.personNo = personNo;
        this.driverName = driverName;
    }

    public String getId() {
        return id;
    }

    public String getRowNumber() {
        return personNo;
    }

    public String getAssessedId() {
        return personNo;
    }
}
