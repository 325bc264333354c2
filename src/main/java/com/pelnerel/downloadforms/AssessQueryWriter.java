/*
 * Writes assessment data into an XmlSerializer as Query elements, each carrying a table attribute.
 * writeEventSessions, writeSessions and writeAssessments build SQL INSERT text in a StringBuilder
 * and emit it as the Query's text. writeDetails instead emits one Data child per detail with its
 * fields as attributes. Each method opens and closes its own Query element, so it leaves the
 * serializer at the nesting depth it found it. Session and assessment ids are not taken from the
 * records but written as the literal tokens $SessionID and $ID.
 */
package com.pelnerel.downloadforms;

import android.util.Base64;

import com.pelnerel.trackitassessment.utilities.Utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlSerializer;

public class AssessQueryWriter {

    /**
     * The pieces that wrap a quoted value list. For values a and b the output is ('a','b').
     */
    private final String valueStart = "('";
    private final String valueSeparator = "','";
    private final String valueEnd = "')";

    public AssessQueryWriter() {

    }

    /**
     * Doubles single quotes so a value stays inside its quoted literal: O'Neil becomes O''Neil.
     * String.valueOf turns null into the four-letter text null, which is then written inside
     * quotes.
     */
    private static String escape(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Returns the value unquoted when BigDecimal accepts it, quoted and escaped when it does not,
     * and the bare word null for null. For example, 12 gives 12, 1.5 gives 1.5, abc gives 'abc',
     * and null gives null.
     */
    private static String numericLiteral(String value) {
        if (value == null) {
            return "null";
        }
        try {
            // The BigDecimal is built only to test the parse and is then discarded. A
            // NumberFormatException selects the quoted branch.
            new java.math.BigDecimal(value);
            return value;
        } catch (NumberFormatException e) {
            return "'" + escape(value) + "'";
        }
    }

    /**
     * Emits one Query with one EventSession child per map entry. Each child's text holds the
     * INSERT statements for every event of one session.
     */
    public void writeEventSessions(HashMap<String,ArrayList<AssessEventRecord>> eventMap, XmlSerializer serializer) throws IOException {
        StringBuilder queryBuilder = new StringBuilder();
        AssessEventRecord one;
        serializer.startTag(null, "Query");

     serializer.attribute(null, "table", "assessmentevent");
        String table = "assessmentevent";
        // Session lists are looked up by the i-th entry of Utilities.sessionIds, not by walking
        // the map's keys. Each of the first eventMap.size() ids must map to a list, because the
        // result is used without a null check.
        for(int i=0;i<eventMap.size();i++){
            serializer.startTag(null, "EventSession");
            // Clears the builder so each EventSession holds only its own session's statements.
            queryBuilder.setLength(0);
            ArrayList<AssessEventRecord> eventList = eventMap.get(""+ Utilities.sessionIds.get(i));
            for (int j = 0; j < eventList.size(); j++) {
                one = eventList.get(j);
                // Escaped here with replace instead of escape(), so a null formItemId throws
                // instead of becoming the text null.
                String formItemId = one.getFormItemId().replace("'", "''");
                //for eventsessions
                queryBuilder.append("INSERT INTO ");
                queryBuilder.append(table);
                queryBuilder.append(" ");
                // Column names are wrapped in single quotes exactly like the values that follow.
                queryBuilder.append("('");
                queryBuilder.append("mandatory");
                queryBuilder.append("','");
                queryBuilder.append("mAssessmentFormItem");
                queryBuilder.append("','");
                queryBuilder.append("mAssessmentSession");
                queryBuilder.append("','");
                queryBuilder.append("mTime");
                queryBuilder.append("','");
                queryBuilder.append("mScore");
                queryBuilder.append("','");
                queryBuilder.append("mIgnored");
                queryBuilder.append("','");
                queryBuilder.append("eventType");
                queryBuilder.append("','");
                queryBuilder.append("formItemId");
                queryBuilder.append("')");
                queryBuilder.append(" VALUES");
                // the form item, score and ignored values are written unquoted when numeric
                queryBuilder.append(valueStart);
                // Traced example: mandatory 1, form item 7, time t, score x, ignored null, type A,
                // item f gives ('1',7,'$SessionID','t','x',null,'A','f').
                queryBuilder.append(escape(one.getMandatory()));
                queryBuilder.append("',");
                queryBuilder.append(numericLiteral(one.getmAssessmentFormItem()));
                queryBuilder.append(",'");
                // The session is written as this fixed token; the record's own sessionId is never
                // read.
                queryBuilder.append("$SessionID");
                queryBuilder.append(valueSeparator);
                queryBuilder.append(escape(one.getmTime()));
                queryBuilder.append("',");
                queryBuilder.append(numericLiteral(one.getmScore()));
                queryBuilder.append(",");
                queryBuilder.append(numericLiteral(one.getmIgnored()));
                queryBuilder.append(",'");
                queryBuilder.append(escape(one.getEventType()));
                queryBuilder.append(valueSeparator);
                queryBuilder.append(formItemId);
                queryBuilder.append(valueEnd);
                // Every statement ends with "; ", including the last one in the session.
                queryBuilder.append(";");
                queryBuilder.append(" ");
            }
            serializer.text(queryBuilder.toString());
            serializer.endTag(null, "EventSession");
        }
        serializer.endTag(null, "Query");
    }

    /**
     * Unlike writeEventSessions, all sessions share a single Query element and one builder that is
     * never cleared. An empty list yields a Query with empty text.
     */
    public void writeSessions(ArrayList<AssessSessionRecord> sessionList, XmlSerializer serializer) throws IOException {
        StringBuilder queryBuilder = new StringBuilder();
      AssessSessionRecord one;
        serializer.startTag(null, "Query");
        serializer.attribute(null, "table", "assessmentsession");
        String table = "assessmentsession";
            for (int j = 0; j < sessionList.size(); j++) {
                one = sessionList.get(j);
                queryBuilder.append("INSERT INTO ");
                queryBuilder.append(table);
                queryBuilder.append(" ");
                queryBuilder.append("('");
                queryBuilder.append("instructorId");
                queryBuilder.append("','");
                queryBuilder.append("instructorName");
                queryBuilder.append("','");
                queryBuilder.append("mAssessment_id");
                queryBuilder.append("','");
                queryBuilder.append("mSessionStartDate");
                queryBuilder.append("','");
                queryBuilder.append("mSessionFinishDate");
                queryBuilder.append("')");
                queryBuilder.append(" VALUES");
                queryBuilder.append(valueStart);
                queryBuilder.append(escape(one.getInstructorId()));
                queryBuilder.append(valueSeparator);
                // Behaves the same as escape(): a null name is written as the text null.
                queryBuilder.append(String.valueOf(one.getInstructorName()).replace("'", "''"));
                queryBuilder.append(valueSeparator);
            // The mAssessment_id column gets the literal token $ID rather than a value from the
            // record.
            queryBuilder.append("$ID");
                queryBuilder.append(valueSeparator);
                queryBuilder.append(escape(one.getStartDate()));
                queryBuilder.append(valueSeparator);
                queryBuilder.append(escape(one.getFinishDate()));
                queryBuilder.append(valueEnd);
                queryBuilder.append(";");
                queryBuilder.append(" ");
            }
            serializer.text(queryBuilder.toString());
        serializer.endTag(null, "Query");
    }

    /**
     * Writes one Data element per detail. Attribute values are written as-is, apart from quote
     * doubling for text-like values.
     */
    public void writeDetails(ArrayList<AssessDetail> detailsList, XmlSerializer serializer) throws IOException {

        AssessDetail one;
        serializer.startTag(null, "Query");
        serializer.attribute(null, "table", "assessmentDetail");
        int i = 0;
        int j = detailsList.size();
        while (i < j) {
            one = detailsList.get(i);
            serializer.startTag(null, "Data");
            // valueType must be non-null: the branch below calls equalsIgnoreCase on it.
            serializer.attribute(null, "mValueType", one.getValueType());
            serializer.attribute(null, "mFormDetail_id", one.getmFormDetail_id());
            serializer.attribute(null, "mDetail_Id", one.getmDetailId());
            serializer.attribute(null, "mSession_id", one.getmSession_id());
            // TEXT, DATE and NUMBER (in any letter case) are written as readable text. Every other
            // type is Base64-encoded.
            if (one.getValueType().equalsIgnoreCase("TEXT") || one.getValueType().equalsIgnoreCase("DATE") || one.getValueType().equalsIgnoreCase("NUMBER")) {
                if (one.getmValue() != null) {
                    // Decodes the bytes with the platform default charset, then doubles single
                    // quotes, even though this is an XML attribute and not SQL text.
                    serializer.attribute(null, "mValue", new String(one.getmValue()).replace("'", "''"));
                } else {
                        serializer.attribute(null, "mValue", "");
                }
                // Only the value 1 adds the attribute, and the attribute's value is always empty.
                // These flags are not consulted for Base64 types.
                if (one.isAssessorId == 1)
                {
                    serializer.attribute(null, "InstructorId", "");
                }

                if (one.isAssessorName == 1)
                {
                    serializer.attribute(null, "InstructorName", "");

                }
            }
            else
            {
                if (one.getmValue() != null) {
                    // Non-text values such as images are encoded with Android's Base64 DEFAULT
                    // flags. A never-set value becomes an empty attribute.
                    serializer.attribute(null, "mValue", Base64.encodeToString(one.getmValue(), Base64.DEFAULT));
                } else {
                    serializer.attribute(null, "mValue", "");
                }
            }

            serializer.endTag(null, "Data");
            i++;
        }

        serializer.endTag(null, "Query");
    }

    /**
     * The list must be non-empty, because the form name is taken from its first record. All
     * records share one Query element.
     */
    public void writeAssessments(ArrayList<AssessmentRecord> assessmentList, XmlSerializer serializer) throws IOException {
        StringBuilder queryBuilder = new StringBuilder();
        AssessmentRecord one;
        serializer.startTag(null, "Query");
        serializer.attribute(null, "table", "assessment");
        // Only the first record's form name is written, even if later records carry a different
        // one.
        serializer.attribute(null, "formName", assessmentList.get(0).getFormName());

            for (int j = 0; j < assessmentList.size(); j++) {
            one = assessmentList.get(j);

            // The statements are separated, not ended, by "; ": insertData runs every part.
            if (j > 0)
                queryBuilder.append("; ");
            queryBuilder.append("INSERT INTO assessment");
            queryBuilder.append(" ");
            queryBuilder.append("('");
            queryBuilder.append("loggerId");
            queryBuilder.append("','");
            queryBuilder.append("manufactured");
            queryBuilder.append("','");
            queryBuilder.append("downloaded");
            queryBuilder.append("','");
            queryBuilder.append("mAssessmentForm_id");
            queryBuilder.append("','");
            queryBuilder.append("mAssessmentStatus");
            queryBuilder.append("','");
            queryBuilder.append("mComments");
            queryBuilder.append("','");
            queryBuilder.append("mFinalGrade_id");
            queryBuilder.append("','");
            queryBuilder.append("unitUsed");
            queryBuilder.append("','");
            queryBuilder.append("totalscoregained");
            queryBuilder.append("','");
            queryBuilder.append("mQualityDescription");
            queryBuilder.append("','");
            queryBuilder.append("mUuid");
            queryBuilder.append("')");
            queryBuilder.append(" VALUES");
                queryBuilder.append(valueStart);
                queryBuilder.append(escape(one.getLoggerId()));
                queryBuilder.append(valueSeparator);
                queryBuilder.append(escape(one.getManufactured()));
                queryBuilder.append(valueSeparator);
                // The downloaded column is always written as the quoted value '1', whatever the
                // record holds.
                queryBuilder.append(1);
                queryBuilder.append(valueSeparator);
                // Escaped directly with replace, so a null form id throws here. mComments below is
                // escaped the same way, but its setter replaces null with "".
                String assessmentId =  one.getMAssessmentFormId().replace("'","''");
                queryBuilder.append(assessmentId);
                queryBuilder.append(valueSeparator);
                queryBuilder.append(escape(one.getMAssessmentStatus()));
                queryBuilder.append(valueSeparator);
                queryBuilder.append(one.getMComments().replace("'","''"));
                queryBuilder.append(valueSeparator);
                queryBuilder.append(escape(one.getMFinalGradeId()));
                queryBuilder.append(valueSeparator);
                queryBuilder.append(escape(one.getUnitUsed()));
                queryBuilder.append(valueSeparator);
                queryBuilder.append(escape(one.getTotalScoreGained()));
                queryBuilder.append(valueSeparator);
                queryBuilder.append(escape(one.getMQualityDescription()));
                queryBuilder.append(valueSeparator);
                queryBuilder.append(escape(one.getMUuid()));
                queryBuilder.append(valueEnd);
        }
        // With two records the text is INSERT …('…'); INSERT …('…'), with no separator after the
        // last statement.
        serializer.text(queryBuilder.toString());
        serializer.endTag(null, "Query");
    }
}
