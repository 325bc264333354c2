/*
 * Turns an assessment-history XML string into HTML by parsing it into a table model and rendering
 * that model with a Mustache template from the app's raw resources. The nested parser builds
 * columns of cells: first a names column from CoreSkills, then one column per Item with an
 * annotation cell followed by tally cells. While reading CoreSkills it records category and skill
 * ids in document order, and tally columns are padded with zero cells against that list, so cell
 * i+1 of a column belongs to id i. The columns are then turned into header and row objects placed
 * under the key "table".
 */
package com.pelnerel.trackitassessment.utilities;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;
import com.pelnerel.trackitassessment.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VigilManagerTemplateHandler {

    /**
     * Gives access to the app resources that hold the raw template.
     */
    Context mContext;

    public VigilManagerTemplateHandler(Context context) {
        mContext = context;

    }

    /**
     * Uses a fresh parser on each call, and any parse or conversion failure is printed and
     * swallowed, so the caller gets null instead of an exception; only a null argument escapes,
     * since that check sits outside the try.
     */
    private VigilManagerTemplateHandler.TableData convertXmlToTableData(String xml) {
        if (xml == null) {
            throw new NullPointerException("InputStream cannot be null.");
        }
        VigilManagerTemplateHandler.TableData tableData = null;
        try{
            VigilManagerTemplateHandler.PivotViewXmlParser parser = new VigilManagerTemplateHandler.PivotViewXmlParser();
            tableData = parser.parse(xml);

        }catch (Exception ex){
            ex.printStackTrace();
        }

        return tableData;
    }

    /**
     * Builds the Mustache context with one entry, "table", holding the parsed model, which is null
     * if parsing failed.
     */
    private HashMap<Object, Object> processXmlData(String xmlData) {
        HashMap<Object, Object> context = new HashMap<Object, Object>();

        VigilManagerTemplateHandler.TableData tableData = convertXmlToTableData(xmlData);
        context.put("table", tableData);
        return context;
    }

    /**
     * Reads and compiles the raw template on every call, then renders it against the parsed
     * context and returns the resulting HTML.
     */
    public String generatePivotTableView(String xmlData){
        String result = null;
        HashMap<Object, Object> context = processXmlData(xmlData);
        if (context != null) {
            InputStream templateStream = mContext.getResources().openRawResource(R.raw.pivot_table_template);
            InputStreamReader reader = new InputStreamReader(templateStream);
            try {
                Mustache.Compiler compiler = Mustache.compiler();
                // With a default value set, jmustache renders missing or null variables as a
                // single space instead of failing on them.
                compiler = compiler.defaultValue(" ");
                Template template = compiler.compile(reader);
                result = template.execute(context);
            } finally {
                try {
                    // Closing the reader also closes the resource stream beneath it, whether or
                    // not rendering threw.
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Root of the template context: header cells across the top, one row per category or skill,
     * and the table width in pixels as a string.
     */
    class TableData{
        public List<AssessmentHeader> headers;
        public List<CoreSkillRow> rows;
        public String width;
        public TableData(){}
        public TableData(List<AssessmentHeader> headers, List<CoreSkillRow> rows, String width){
            this.headers = headers;
            this.rows = rows;
            this.width = width;
        }
    }

    class AssessmentHeader{
        public final String data;

        public AssessmentHeader(String data){
            this.data = data;
        }
    }

    class CoreSkillRowCollection{
        public final List<CoreSkillRow> rows;

        public CoreSkillRowCollection(List<CoreSkillRow> rows){
            this.rows = rows;
        }
    }

    /**
     * One table row: rowId comes from the category or category:skill id, classes marks it as a
     * group or child row, and coreSkillData holds one cell per column, names column first.
     */
    class CoreSkillRow{
        public final String rowId;
        public final List<CoreSkillData> coreSkillData;
        public final String classes;
        public CoreSkillRow(String rowId, String classes, List<CoreSkillData> coreSkillData){
            this.rowId = rowId;
            this.coreSkillData = coreSkillData;
            this.classes = classes;
        }
    }

    /**
     * One rendered cell: its text and a CSS class, which is "zero_cells" for padded cells and
     * empty for all others.
     */
    class CoreSkillData{
        public final String data;
        public final String classVal;

        public CoreSkillData(String data, String classVal){
            this.data = data;
            this.classVal = classVal;
        }
    }

    class PivotViewXmlParser {
        /**
         * Passed to require and getAttributeValue; null means no namespace check, matching
         * namespace processing being switched off in parse.
         */
        private final String ns = null;

        private final String child_class_value = "coreSkillChildRow";
        private final String group_class_value = "coreSkillGroupRow showingGroup";
        /**
         * Ordered ids of every category and skill, a category as is and a skill as
         * "category:skill", e.g. ["A", "A:1", "A:2"]; position i here pairs with cell i+1 of each
         * column.
         */
        private ArrayList<String> groupIdValues;

        public String profileHeading;
        public String costCenter;

        class ColumnData {
            public final ArrayList<CellData> cells =
                    new ArrayList<CellData>();
            public ColumnData(){}
        }

        /**
         * classValue is the row class, group or child, used for the row as a whole; cellClassValue
         * is the CSS class of this single cell.
         */
        class CellData {
            public final String idValue;
            public final String classValue;
            public String dataValue;
            public final String groupIdValue;
            public String cellClassValue;
            public CellData(String idValue, String groupIdValue, String classValue, String dataValue){
                this.idValue = idValue;
                this.classValue = classValue;
                this.dataValue = dataValue;
                this.groupIdValue = groupIdValue;
                cellClassValue = "";
            }
        }

        /**
         * Converts the string with the platform default charset and lets the parser detect the
         * encoding; nextTag moves onto the root element that readData requires. Exceptions are
         * printed and rethrown, and the stream is closed either way.
         */
        public TableData parse(String xml) throws IOException, XmlPullParserException {
            InputStream in = new ByteArrayInputStream(xml.getBytes());
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(in, null);
                parser.nextTag();

                // Reset for each document so ids from an earlier parse do not shift the row
                // positions.
                groupIdValues = new ArrayList<String>();
                return convertColumnDataToTableData(readData(parser));
            }catch (Exception ex){
                ex.printStackTrace();
                throw ex;
            } finally {
                in.close();
            }
        }

        /**
         * Expects column 0 to be the names column, so CoreSkills must precede Items in the XML.
         * Headers take cell 0 of each column; row i takes cell i+1 of every column and its row
         * class from the names column.
         */
        private TableData convertColumnDataToTableData(ArrayList<ColumnData> colData){
            List<AssessmentHeader> headers = new ArrayList<AssessmentHeader>(colData.size());
            List<CoreSkillRow> rows = new ArrayList<CoreSkillRow>(colData.size());
            for(int i = 0; i < colData.size(); i++){
                headers.add(new AssessmentHeader(colData.get(i).cells.get(0).dataValue));// pos 0 is for annotation data.
            }
            for(int i = 0; i < groupIdValues.size(); i++){
                // Colons are swapped for dashes in the row id, e.g. "A:1" becomes
                // "coreSkillIdA-1".
                rows.add(new CoreSkillRow("coreSkillId" + groupIdValues.get(i).replace(':', '-'), colData.get(0).cells.get(i + 1).classValue, getRowData(colData, i + 1)));// pos 0 within each list value is for core skill names
            }

            // E.g. the names column plus 3 items gives 4 columns, so (4 - 1) * 150 + 400 = 850.
            return new TableData(headers, rows, String.valueOf((colData.size() - 1) * 150 + 400));// width of table will be (assessments * 150)px + 400px for the core skills column.
        }

        /**
         * Takes cell idx from each column in column order; every column must hold at least idx + 1
         * cells, which the zero padding provides for items that have a Tallies element.
         */
        private List<CoreSkillData> getRowData(ArrayList<ColumnData> colData, int idx){
            List<CoreSkillData> coreSkillData = new ArrayList<CoreSkillData>(colData.size());
            for(int i = 0; i < colData.size(); i++){
                    coreSkillData.add(new CoreSkillData(colData.get(i).cells.get(idx).dataValue, colData.get(i).cells.get(idx).cellClassValue));
            }
            return coreSkillData;
        }

        /**
         * Walks the root's children: a CoreSkills element adds one column, an Items element adds
         * one column per Item, and anything else is skipped whole; the loop stops at the root's
         * end tag.
         */
        private ArrayList<ColumnData> readData (XmlPullParser parser) throws IOException, XmlPullParserException {
            ArrayList<ColumnData> columnList = new ArrayList<ColumnData>();

            parser.require(XmlPullParser.START_TAG, ns, "AssessmentHistory");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();

                if(name.equals("CoreSkills")){
                    columnList.add(readCoreSkills(parser));
                }else if (name.equals("Items")) {
                    columnList.addAll(readItems(parser));
                } else {
                    skip(parser);
                }
            }

            return columnList;
        }

        private ColumnData readCoreSkills(XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, ns, "CoreSkills");
            ColumnData coreSkillCategoryList = new ColumnData();
            // The placeholder at index 0 lines the names up with the annotation cell that items
            // hold at index 0, and becomes an empty header.
            coreSkillCategoryList.cells.add(new CellData(null, null, null, "")); // first column data is empty string
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if(name.equals("CoreSkillCategory")){
                    coreSkillCategoryList.cells.addAll(readCoreSkillCategory(parser));
                }else{
                    skip(parser);
                }
            }
            return coreSkillCategoryList;
        }

        private List<CellData> readCoreSkillCategory(XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, ns, "CoreSkillCategory");
            List<CellData> coreSkills = new ArrayList<CellData>();
            String categoryId = parser.getAttributeValue(null, "id");
            // A category id is recorded before its skills, so groupIdValues keeps the same order
            // as the cells built here.
            groupIdValues.add(categoryId); // Add categoryId to list of coreSkillIds
            // The category's own row cell: its name, with the group row class.
            coreSkills.add(new CellData(null, categoryId, group_class_value, parser.getAttributeValue(null, "name")));
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if(name.equals("CoreSkill")){
                    coreSkills.add(readCoreSkill(parser, categoryId));
                }else{
                    skip(parser);
                }
            }
            return coreSkills;
        }

        private CellData readCoreSkill(XmlPullParser parser, String categoryId) throws IOException, XmlPullParserException {
            String coreSkillId = parser.getAttributeValue(ns, "id");
            // Skill ids are qualified by category, e.g. category A and skill 1 give "A:1", the
            // same form a Tally's coreSkillId uses.
            String groupId = categoryId + ":" + coreSkillId;
            groupIdValues.add(groupId); // Add skillId to list of core skill ids
            parser.require(XmlPullParser.START_TAG, ns, "CoreSkill");
            CellData ret = new CellData(coreSkillId, categoryId, child_class_value, parser.getAttributeValue(null, "name"));
            // CoreSkill must have no child elements or text, or nextTag or require throws.
            parser.nextTag();
            parser.require(XmlPullParser.END_TAG, ns, "CoreSkill");
            return ret;
        }

        private List<ColumnData> readItems(XmlPullParser parser) throws IOException, XmlPullParserException {
            List<ColumnData> items = new ArrayList<ColumnData>();

            parser.require(XmlPullParser.START_TAG, ns, "Items");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();

                // Starts by looking for the item tag
                if (name.equals("Item")) {
                    items.add(readItemTag(parser));
                } else {
                    skip(parser);
                }
            }
            return items;

        }
        /**
         * Builds one column per Item: cell 0 is an annotation joining the Item's Assessment,
         * Incident and TrainingSession headings, and the cells after it come from Tallies.
         */
        private ColumnData readItemTag(XmlPullParser parser) throws IOException, XmlPullParserException {
            ColumnData assessmentTallies = new ColumnData();
            // Added before the loop and changed in place, so headings read later still end up in
            // cell 0.
            CellData assessmentAnnotations = new CellData("-1", "-1", "", "");
            parser.require(XmlPullParser.START_TAG, ns, "Item");
            String subjectId = parser.getAttributeValue(null, "id");// Get subject id of the item
            assessmentTallies.cells.add(assessmentAnnotations);
            int hdrCount = 0;
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();
                if(name.equals("Tallies")){
                    assessmentTallies.cells.addAll(readAssessmentTalliesTag(parser));
                }else if(name.equals("Assessment")){
                    // Puts a line break before the second heading and each one after, e.g. two
                    // assessments give heading1<br />heading2.
                    if(hdrCount > 0){
                        assessmentAnnotations.dataValue += "<br />";
                    }
                    assessmentAnnotations.dataValue += readAssessmentHeaderTag(parser, subjectId, name);
                    hdrCount++;
                }else if (name.equals("Incident")) {
                    if(hdrCount > 0){
                        assessmentAnnotations.dataValue += "<br />";
                    }
                    assessmentAnnotations.dataValue += readAssessmentHeaderTag(parser, subjectId, name);
                    hdrCount++;
                }else if(name.equals("TrainingSession")){
                    if(hdrCount > 0){
                        assessmentAnnotations.dataValue += "<br />";
                    }
                    assessmentAnnotations.dataValue += readAssessmentHeaderTag(parser, subjectId, name);
                    hdrCount++;
                }else{
                    skip(parser);
                }
            }
            return assessmentTallies;
        }
        private String readAssessmentHeaderTag(XmlPullParser parser, String subjectId, String tagName) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, ns, tagName);
            // The attribute values are HTML-encoded because the result already carries markup; the
            // tag name is used as the bold label.
            String assessmentTitle = "<strong>" + tagName + "</strong><br />" + htmlEncode(parser.getAttributeValue(null, "name")) +
                    " (" + htmlEncode(parser.getAttributeValue(null, "dateDesc")) + ")";
            parser.nextTag();
            parser.require(XmlPullParser.END_TAG, ns, tagName);
            return assessmentTitle;
        }
        private String htmlEncode(String value) {
            // A null attribute passes through as null instead of being encoded.
            return value == null ? null : TextUtils.htmlEncode(value);
        }
        /**
         * Keeps tally cells aligned with groupIdValues: before each Tally, zero cells fill the
         * positions of ids it skips, and after the last one zero cells fill to the end. Tallies
         * must appear in the same order as the core skills for cells to line up.
         */
        private List<CellData> readAssessmentTalliesTag(XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, ns, "Tallies");
            List<CellData> assessmentTallies = new ArrayList<CellData>();
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();

                if(name.equals("Tally")){
                    // E.g. with ids ["A", "A:1", "A:2"] and one Tally "A:2" of 5: padding from 0
                    // adds zero cells for A and A:1, then the tally follows, and the end padding
                    // from 3 adds none, giving [0, 0, 5].
                    assessmentTallies.addAll(createZeroDataCells(parser, assessmentTallies.size()));
                    assessmentTallies.add(readTallyTag(parser));
                }else{
                    skip(parser);
                }
            }
            assessmentTallies.addAll(createZeroDataCells(null, assessmentTallies.size()));// need this call for adding zero data cells to the end of the group
            return assessmentTallies;
        }

        private CellData readTallyTag(XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, ns, "Tally");
            // An id without a colon is a category and yields a group-row cell; with one, the part
            // after it is the skill id and the cell gets the child-row class.
            String[] ids = parser.getAttributeValue(ns, "coreSkillId").split(":");

            String coreSkillId = null;
            String groupId = ids[0];
            String coreSkillGroupClass = group_class_value;
            if(ids.length > 1) {
                coreSkillId = ids[1];
                coreSkillGroupClass = child_class_value;
            }

            CellData tally = new CellData(coreSkillId, groupId, coreSkillGroupClass, parser.getAttributeValue(ns, "value"));

            // Tally must be empty, or nextTag or require throws.
            parser.nextTag();
            parser.require(XmlPullParser.END_TAG, ns, "Tally");
            return tally;
        }

        /**
         * Returns zero cells for the ids from position idx up to the one matching the Tally's
         * coreSkillId, without consuming the tag; if no id matches, it pads to the end of
         * groupIdValues.
         */
        private List<CellData> createZeroDataCells(XmlPullParser parser, int idx) throws IOException, XmlPullParserException {
            if(parser != null) {
                parser.require(XmlPullParser.START_TAG, ns, "Tally");
            }

            List<CellData> ret = new ArrayList<CellData>();

            String idVal = "_"; // default idVal "_" matches no group id, so zero cells are added up to the end
            if(parser != null) {
                idVal = parser.getAttributeValue(ns, "coreSkillId");
            }

            while (idx < groupIdValues.size() && !idVal.equals(groupIdValues.get(idx))) {
                String[] ids = groupIdValues.get(idx).split(":");

                String coreSkillId = null;
                String groupId = ids[0];
                String coreSkillGroupClass = group_class_value;
                if(ids.length > 1) {
                    coreSkillId = ids[1];
                    coreSkillGroupClass = child_class_value;
                }

                CellData zero = new CellData(coreSkillId, groupId, coreSkillGroupClass, "0");
                // Only padded cells get this CSS class, and getRowData carries it into the
                // rendered cell.
                zero.cellClassValue = "zero_cells";
                ret.add(zero);
                idx++;
            }

            return ret;
        }
        /**
         * Consumes the current element and all its descendants by counting depth, leaving the
         * parser on its end tag so the caller's loop goes on with the next sibling.
         */
        private void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                throw new IllegalStateException();
            }
            int depth = 1;
            while (depth != 0) {
                switch (parser.next()) {
                    case XmlPullParser.END_TAG:
                        depth--;
                        break;
                    case XmlPullParser.START_TAG:
                        depth++;
                        break;
                }
            }
        }
    }
}
