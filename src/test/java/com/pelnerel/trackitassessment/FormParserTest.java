/*
 * Checks how Utilities turns a form's XML into an AssessmentForm, using form files from the demo
 * Manager data folder. Each test can rewrite the XML text before it is parsed. Every test goes
 * through parse, which reads the file as UTF-8, applies the edit, builds a DOM document and
 * converts it. The assertions cover the form's metadata, page order, input styles, grades and
 * flags, the default instructions text and looking up a policy by name.
 */
package com.pelnerel.trackitassessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelnerel.trackitassessment.models.AssessmentForm;
import com.pelnerel.trackitassessment.models.AssessmentFormGrade;
import com.pelnerel.trackitassessment.models.AssessmentFormItemInputStyle;
import com.pelnerel.trackitassessment.models.AssessmentFormPage;
import com.pelnerel.trackitassessment.utilities.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;

/**
 * The form XML parser, on the forms that the stand-in Manager serves.
 */
@RunWith(RobolectricTestRunner.class)
public class FormParserTest {

    /**
     * The path is relative to the working directory, so the tests must run from the module root.
     * The edit lets a test change the XML text before parsing, and xml -> xml parses the file
     * unchanged.
     */
    private static AssessmentForm parse(String formId, UnaryOperator<String> edit) throws Exception {
        String xml = new String(Files.readAllBytes(new File("stubs/standin/manager/data/DEMO/forms/" + formId + ".xml").toPath()),
                StandardCharsets.UTF_8);
        return Utilities.convertDocumentToAssessmentForm(Utilities.convertToDocument(edit.apply(xml)), "md5");
    }

    @Test
    public void readsTheFormsPagesStylesGradesAndFlags() throws Exception {
        AssessmentForm form = parse("1001", xml -> xml);

        assertEquals("1001", form.getFormId());
        assertEquals("Bus Operator Road Test", form.getFormName());
        assertEquals("OPS", form.getDepartment());
        assertEquals(100, form.getMaxscore());
        assertEquals(70, form.getMinScore());
        List<String> pages = new ArrayList<>();
        for (AssessmentFormPage page : form.getAssessmentPages()) {
            pages.add(page.getPageName());
        }
        // Compared as an ordered list, so the parser must keep the pages in the order they appear
        // in the document.
        assertEquals(Arrays.asList("Instructions", "Pre-trip inspection", "Road test", "Defensive driving", "Passenger service"), pages);
        List<String> styles = new ArrayList<>();
        for (AssessmentFormItemInputStyle style : form.getAssessmentFormItemInputStyles()) {
            styles.add(style.getStyleId());
        }
        // containsAll allows extra styles in any order, and the collected list is the failure
        // message so a missing id can be seen.
        assertTrue(styles.toString(), styles.containsAll(Arrays.asList("pass_fail", "yes_no", "infraction", "rating", "count", "hazards",
                "passfail", "checkmark", "plus", "minus", "cross", "draw_on_image")));
        List<String> grades = new ArrayList<>();
        for (AssessmentFormGrade grade : form.getAssessmentGrades()) {
            grades.add(grade.getGradeId());
        }
        // Unlike the styles, the grades must match exactly, in this order, with nothing extra.
        assertEquals(Arrays.asList("P", "N", "F"), grades);
        // The flags are joined into one assertion, so a failure does not say which flag was wrong.
        assertTrue(form.isTaskEnabled() && form.isSwiftlyAvailable() && form.hasMasterQuestionSupport() && form.isRecommendationGroup());
        assertFalse(form.isAirplaneModeEnabled() || form.isEnrollsheet());

        AssessmentForm enrolment = parse("1002", xml -> xml);
        assertTrue(enrolment.isEnrollsheet() && enrolment.isDontTrack());
        // isDownloadable returns a String, so it is lowercased before comparing and both "True"
        // and "true" pass.
        assertEquals("Downloadable", "true", enrolment.isDownloadable().toLowerCase());
    }

    @Test
    public void aFormWithoutTheAirplaneModeAttributeKeepsItsTasks() throws Exception {
        // The search text includes its leading space so that no stray space is left behind; if the
        // file lacks that exact text, the XML is parsed unchanged.
        AssessmentForm form = parse("2001", xml -> xml.replace(" AirplaneMode=\"False\"", ""));

        assertTrue(form.isTaskEnabled());
        assertFalse(form.isAirplaneModeEnabled());
    }

    @Test
    public void aFormWithEmptyInstructionsGetsTheDefaultText() throws Exception {
        // (?s) lets .* run across line breaks, and the greedy match spans from the first opening
        // tag to the last closing tag, so the whole block becomes one empty element.
        AssessmentForm form = parse("1001", xml -> xml.replaceAll("(?s)<Instructions>.*</Instructions>", "<Instructions></Instructions>"));

        // The instructions come back as bytes and are decoded with the platform's default charset
        // before the text is searched.
        assertTrue(new String(form.getInstructionsData()).contains("No Instructions Available!"));
    }

    @Test
    public void aPolicyIsFoundByItsName() throws Exception {
        // Adds a second policy just before allowExport, so each lookup must match on policyName
        // and not on position.
        AssessmentForm form = parse("1001", xml -> xml.replace("<AssessmentFormPolicy policyName=\"allowExport\"",
                "<AssessmentFormPolicy policyName=\"retentionDays\" policyValue=\"30\"/><AssessmentFormPolicy policyName=\"allowExport\""));

        assertEquals("true", form.getPolicyValue("allowExport"));
        assertEquals("30", form.getPolicyValue("retentionDays"));
    }
}
