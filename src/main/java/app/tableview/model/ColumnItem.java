package app.tableview.model;

/**
 * Column header of the curriculum table: one form of the curriculum (form_id, form_name of
 * TABLE_CURRICULUM_FORM).
 */
public class ColumnItem {

    private final String curriculumId;
    /**
     * form_id, used to look up the cells of this column.
     */
    private final String id;
    private final String formName;

    public ColumnItem(String curriculumId, String id, String formName) {
        this.curriculumId = curriculumId;
        this.id = id;
        this.formName = formName;
    }

    public String getId() {
        return id;
    }

    public String getFormName() {
        return formName;
    }
}
