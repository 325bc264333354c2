package app.tableview.model;

/**
 * One cell of the curriculum table, or one attempted-form row: the relation row of a curriculum,
 * person and form (CURRICULM_FORM_PERSON_RELATION_TABLE).
 */
public class CellValue {

    private final String curriculumId;
    private final String personId;
    private final String formId;
    /**
     * The due date text, "Unknown Status" when the row has none, or "" when there is no row.
     */
    private final String statusText;
    /**
     * date_miliseconds of the due date; 0 when there is no row.
     */
    private final long dueDateMillis;
    /**
     * form_status: 1 once the form has been attempted.
     */
    private int status;

    public CellValue(String curriculumId, String personId, String formId, String statusText, long dueDateMillis, int status) {
        this.curriculumId = curriculumId;
        this.personId = personId;
        this.formId = formId;
        this.statusText = statusText;
        this.dueDateMillis = dueDateMillis;
        this.status = status;
    }

    public String getCurriculumId() {
        return curriculumId;
    }

    /**
     * The person id; the click handler passes it as the person of the relation row to update.
     */
    public String getCurriculumCode() {
        return personId;
    }

    public String getPersonId() {
        return personId;
    }

    public String getFormId() {
        return formId;
    }

    public String getStatusText() {
        return statusText;
    }

    /**
     * The due date in milliseconds. Above 0 only for a cell with a due date.
     */
    public long getFee() {
        return dueDateMillis;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
