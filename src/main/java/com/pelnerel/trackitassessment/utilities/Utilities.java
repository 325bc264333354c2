/*
 * Static helpers that turn a downloaded form XML document into an AssessmentForm object graph,
 * write a finished assessment and its attachments back out as XML through an XmlPull serializer,
 * replay a downloaded assessment's query XML into the local database, and handle small device and
 * view chores. The form parse builds flags, scoring, pages, input styles, attachment policies,
 * grades, details and items in a fixed order, because later steps look up objects created by
 * earlier ones, and any failure leaves through sneakyThrow as an undeclared exception. The export
 * walks pages, categories, items and sessions, querying events and sensor readings through
 * DatabaseHelper DAOs, and releases the helper it takes from OpenHelperManager in a finally block.
 * Static fields carry state between calls: sessionIds is refilled by import and export, oldDate
 * holds the last GPX timestamp written, and SubmitExportService.attachmentsEnabled is reset and
 * then raised while events are written.
 */
package com.pelnerel.trackitassessment.utilities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.pelnerel.downloadforms.AssessDetail;
import com.pelnerel.downloadforms.AssessQueryWriter;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.VigilAssessmentApplication;
import com.pelnerel.trackitassessment.models.Assessment;
import com.pelnerel.trackitassessment.models.AssessmentDetail;
import com.pelnerel.trackitassessment.models.AssessmentEvent;
import com.pelnerel.trackitassessment.models.AssessmentEventAttachment;
import com.pelnerel.trackitassessment.models.AssessmentEventAttachmentPolicy;
import com.pelnerel.trackitassessment.models.AssessmentForm;
import com.pelnerel.trackitassessment.models.AssessmentFormCategory;
import com.pelnerel.trackitassessment.models.AssessmentFormDetail;
import com.pelnerel.trackitassessment.models.AssessmentFormGrade;
import com.pelnerel.trackitassessment.models.AssessmentFormItem;
import com.pelnerel.trackitassessment.models.AssessmentFormItemDescription;
import com.pelnerel.trackitassessment.models.AssessmentFormItemInputOption;
import com.pelnerel.trackitassessment.models.AssessmentFormItemInputStyle;
import com.pelnerel.trackitassessment.models.AssessmentFormPage;
import com.pelnerel.trackitassessment.models.AssessmentFormPolicy;
import com.pelnerel.trackitassessment.models.AssessmentSensorData;
import com.pelnerel.trackitassessment.models.AssessmentSession;
import com.pelnerel.trackitassessment.models.Courses;
import com.pelnerel.trackitassessment.models.Location;
import com.pelnerel.trackitassessment.recommendationGroup.EventGradeSelection;
import com.pelnerel.trackitassessment.recommendationGroup.GradeEventComments;
import com.pelnerel.trackitassessment.recommendationGroup.GradeEvents;
import com.pelnerel.trackitassessment.recommendationGroup.MultipleGrades;
import com.pelnerel.trackitassessment.sensors.LocationSensorData;
import com.pelnerel.trackitassessment.services.SubmitExportService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FileUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holds only static members, so no instance is created. The static fields below are shared by
 * every caller, which means two imports or exports running on different threads read and overwrite
 * the same values.
 */
public class Utilities {
    /**
     * Folder URI prefix that attachment and edited-image file names are appended to before a File
     * is opened; exportAttachmentsToXML reads media bytes from here using the last path segment of
     * each stored attachment URI, or the edited image id itself.
     */
    public static final String attachUri = "file:///storage/emulated/0/download/PelnerelAssessment/Attachments/";
    private static final String TAG = "Utilities";
    /**
     * Formatted timestamp of the last GPX track point written by gpxForAssessment. Being static,
     * it keeps its value between calls, and each session's first point overwrites it before any
     * comparison is made.
     */
    private static String oldDate;
    /**
     * Ids of the sessions of the assessment last imported or exported; downloadedXmlToAssessmentDB
     * and exportAssessmentToXmlStream both replace the whole list from the database before using
     * it.
     */
    public static List<Integer> sessionIds;
    /**
     * Multipliers from metres per second: 1 m/s is about 2.2369 mph, exactly 3.6 km/h and about
     * 1.9438 knots, so 10 m/s becomes 22.369 mph, 36 km/h or 19.438 knots.
     */
    private static final double MPS_TO_MPH = 2.2369;
    private static final double MPS_TO_KPH = 3.6;
    private static final double MPS_TO_KNOTS = 1.9438;
    /**
     * Unit codes returned as the second value of the pair from getSpeedConversionFactor.
     */
    private static final int UNITS_METRIC = 0;
    private static final int UNITS_IMPERIAL = 1;
    private static final int UNITS_NAUTICAL = 2;
    /**
     * Mutable public static base address string; since it is neither final nor private, any code
     * can change it at runtime and every later reader sees the new value.
     */
    public static String EventLogDomain = "https://api.example/ServiceApi/api/";
    /**
     * Selects which view property set() changes and therefore which type the value argument is
     * cast to.
     */
    public enum ViewProperty {VISIBILITY, ENABLED, TV_TEXT, BACKGROUND_RESOURCE, IMAGE_RESOURCE, BACKGROUND_COLOR}

    /**
     * Creates the app's working folders under CommonFunctions.StoragePath.MAIN_PATH. mkdirs also
     * creates any missing parent folders, and its boolean result is ignored, so a folder that
     * cannot be created goes unreported here.
     */
    public static void Setup() {


        // Relative folder names, each resolved against MAIN_PATH; folders that already exist are
        // left as they are.
        String path[]=new String[]{
                "PelnerelAssessment/Forms/",
                "PelnerelAssessment/Attachments/",
                "PelnerelAssessment/Exports/",
                "PelnerelAssessment/ZIP/",
                "PelnerelAssessment/MEDIA/",
        };
        // Each path is checked on its own, so one existing folder does not stop the others from
        // being created.
        for(String parentpath:path){
            File f = new File(CommonFunctions.StoragePath.MAIN_PATH, parentpath);
            if (!f.exists()){
                f.mkdirs();
            }
        }


    }
    /**
     * Opens the system airplane-mode settings screen; this method does not change the mode itself,
     * the user has to switch it on that screen.
     */
    public static void airplaneModeOn(Activity activity) {

        try{

            // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task. Any failure, such
            // as no activity handling the settings action, is caught and shown as a long toast
            // with the exception text instead of propagating.
            Intent myintent=new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);
            myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(myintent);

        }catch(Exception e){

            Toast.makeText(activity, "exception:" + e.toString(), Toast.LENGTH_LONG).show();

        }
    }


    // When the submit service is not running, assessments left in submitting or pending state are set back to complete
    public static void checkAssessmentSubmissionStatus(Context context) {
        // Matches the running services by fully qualified class name through isServiceRunning;
        // only when the submit service is absent are stuck statuses reset, so an upload in
        // progress keeps its state.
        if (!Utilities.isServiceRunning(context, SubmitExportService.class.getName())) {
            // A null list means nothing to reset. Each returned assessment goes through
            // AssessmentUtilities.updateAssessmentStatus rather than having its field set
            // directly.
            List<Assessment> lst = DatabaseManager.getInstance().getSubmittingOrPendingAssessments();

            if (lst != null) {
                for (Assessment assessment : lst) {
                    AssessmentUtilities.updateAssessmentStatus(assessment, Assessment.AssessmentStatus.COMPLETE);
                }
            }
        }
    }

    /**
     * Hides the soft keyboard attached to the window that holds v; the flags value 0 asks for no
     * special hide conditions.
     */
    public static void closeKeyboard(Activity activity, View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Builds an unsaved AssessmentForm graph from a parsed form document and stores formmd5sum on
     * it. Steps run in order: form flags, scoring, pages, form policies, input styles, form-wide
     * attachment policies, grades, recommendation group, drive and session details, then event
     * groups and items, which look up the pages, styles and policies built earlier. A
     * NullPointerException inside one item only drops that item; any other failure, checked or
     * not, leaves through sneakyThrow, so callers receive the original exception without it being
     * declared.
     */
    public static AssessmentForm convertDocumentToAssessmentForm(Document doc, String formmd5sum) {
        try {

            AssessmentForm assessmentForm = new AssessmentForm();

            assessmentForm.setFormMd5Sum(formmd5sum);
            Element docEle = doc.getDocumentElement();
            // Only the first AssessmentForm element is read. When there is none, item(0) is null,
            // the cast gives null and the getAttribute on the next line throws, which the outer
            // catch rethrows.
            Element assessmentFormElement = (Element) docEle.getElementsByTagName("AssessmentForm").item(0);

            // Absent attributes read as an empty string under the DOM API, so Downloadable,
            // Department, version and defaultOutput become "" rather than null when the form
            // leaves them out.
            assessmentForm.setDownloadable(assessmentFormElement.getAttribute("Downloadable"));


            // Do not track stopwatch and GPS logging
            if (assessmentFormElement.hasAttribute("DoNotTrack"))
                assessmentForm.setDontTrack(assessmentFormElement.getAttribute("DoNotTrack").equalsIgnoreCase("True"));
            else assessmentForm.setDontTrack(false);

            // Like DoNotTrack above, every flag from here on follows one rule: an absent attribute
            // gives false, and a present one gives true only for True in any letter case, so yes
            // or 1 also give false.
            if (assessmentFormElement.hasAttribute("EnrollSheet"))
                assessmentForm.setEnrollsheet(assessmentFormElement.getAttribute("EnrollSheet").equalsIgnoreCase("True"));
            else
                assessmentForm.setEnrollsheet(false);

            // TaskEnable is written back under the same name by exportAssessmentToXmlStream as
            // True or False.
            if (assessmentFormElement.hasAttribute("TaskEnable")) {
                assessmentForm.setTaskEnabled(assessmentFormElement.getAttribute("TaskEnable").equalsIgnoreCase("True"));
            } else
                assessmentForm.setTaskEnabled(false);

            // AirplaneMode only records the form's wish on the form object; nothing here changes
            // the device setting.
            if (assessmentFormElement.hasAttribute("AirplaneMode")) {
                assessmentForm.setAirplaneModeEnabled(assessmentFormElement.getAttribute("AirplaneMode").equalsIgnoreCase("True"));
            } else
                assessmentForm.setAirplaneModeEnabled(false);

            if (assessmentFormElement.hasAttribute("SwiftlyEnable")) {
                assessmentForm.setSwiftlyAvailable(assessmentFormElement.getAttribute("SwiftlyEnable").equalsIgnoreCase("True"));
            } else
                assessmentForm.setSwiftlyAvailable(false);


            // SaveSelection later makes the export keep only the last sensor reading of each
            // event.
            if (assessmentFormElement.hasAttribute("SaveSelection"))
                assessmentForm.setSaveSelection(assessmentFormElement.getAttribute("SaveSelection").equalsIgnoreCase("True"));
            else
                assessmentForm.setSaveSelection(false);

            // The Grade attribute sets dynamic grade support, a separate switch from the Grading
            // element that is read further down.
            if (assessmentFormElement.hasAttribute("Grade"))
                assessmentForm.setHasDynamicGradeSupport(assessmentFormElement.getAttribute("Grade").equalsIgnoreCase("True"));
            else
                assessmentForm.setHasDynamicGradeSupport(false);

            // Master question support
            if (assessmentFormElement.hasAttribute("MasterQuestion"))
                assessmentForm.setHasMasterQuestionSupport(assessmentFormElement.getAttribute("MasterQuestion").equalsIgnoreCase("True"));
            else
                assessmentForm.setHasMasterQuestionSupport(false);


            // Recommendation group support
            if (assessmentFormElement.hasAttribute("UseRecommendationGroup"))
                assessmentForm.setRecommendationGroup(assessmentFormElement.getAttribute("UseRecommendationGroup").equalsIgnoreCase("True"));
            else
                assessmentForm.setRecommendationGroup(false);

            // DVIWorkflowEnabled is written back with the same name and True/False spelling by
            // exportAssessmentToXmlStream.
            if (assessmentFormElement.hasAttribute("DVIWorkflowEnabled"))
                assessmentForm.setDVIForm(assessmentFormElement.getAttribute("DVIWorkflowEnabled").equalsIgnoreCase("True"));
            else
                assessmentForm.setDVIForm(false);

            // Department, version and defaultOutput are copied as raw strings, empty when absent,
            // and the export writes them back into the AssessmentForm header.
            assessmentForm.setDepartment(assessmentFormElement.getAttribute("Department"));
            assessmentForm.setFormVersion(assessmentFormElement.getAttribute("version"));
            assessmentForm.setDefaultReportTemplate(assessmentFormElement.getAttribute("defaultOutput"));
            // The form id and title are each the node value of the first child of their first
            // element; a missing element, or one with no child node, makes this throw and aborts
            // the whole parse.
            assessmentForm.setFormId(assessmentFormElement.getElementsByTagName("AssessmentFormID")
                    .item(0).getChildNodes().item(0).getNodeValue());
            assessmentForm.setFormName(assessmentFormElement.getElementsByTagName("Title")
                    .item(0).getChildNodes().item(0).getNodeValue());

            Log.e("FormName",assessmentFormElement.getElementsByTagName("Title")
                    .item(0).getChildNodes().item(0).getNodeValue());

            // Scoring is looked up among all descendants of the form element and only the first
            // match is used.
            Element scoringElement = (Element) assessmentFormElement.getElementsByTagName("Scoring").item(0);

            // Scoring is optional
            if (scoringElement != null) {
                // The required attribute is kept as text; the export later compares it with false
                // and true ignoring case to decide scoreGained and the per-event Score.
                assessmentForm.setScoring(scoringElement.getAttribute("required"));
                // maxScore is parsed unconditionally, so a Scoring element without a numeric
                // maxScore throws NumberFormatException and aborts the parse; minScore is parsed
                // only when non-empty and is otherwise left at the form's default.
                assessmentForm.setMaxscore(Integer.parseInt(scoringElement.getAttribute("maxScore")));
                if (!scoringElement.getAttribute("minScore").equalsIgnoreCase(""))
                    assessmentForm.setMinScore(Integer.parseInt(scoringElement.getAttribute("minScore")));
                // multiple selection
                if (scoringElement.getAttribute("multiSelect").equalsIgnoreCase("False")) {
                    // Only the literal False in any case gives 0. An absent multiSelect reads as
                    // an empty string and therefore gives 1, so multiple selection is on by
                    // default whenever a Scoring element exists.
                    assessmentForm.setMultiSelect(0);
                } else {
                    assessmentForm.setMultiSelect(1);
                }
                Log.d("scoring", scoringElement.getAttribute("required"));
                Log.d("minScore", scoringElement.getAttribute("minScore"));

            } else {
                // Without Scoring the form is unscored: scoring text False, maximum and minimum 0
                // and single selection. The export writes scoreGained 0 whenever this text equals
                // false ignoring case.
                assessmentForm.setScoring("False");
                assessmentForm.setMaxscore(0);
                assessmentForm.setMultiSelect(0);
                assessmentForm.setMinScore(0);
            }

            // getElementsByTagName searches all descendants in document order, so Page elements at
            // any depth under the form element are taken, one AssessmentFormPage each.
            NodeList pageNodeList = assessmentFormElement.getElementsByTagName("Page");

            for (int i = 0; i < pageNodeList.getLength(); i++) {
                String pageId = ((Element) pageNodeList.item(i)).getAttribute("pageID");
                String coreSkill = ((Element) pageNodeList.item(i)).getAttribute("isCoreSkill");
                // The page name is the node value of the first child, which must exist; an empty
                // Page element throws here and aborts the parse. Pages are created even when no
                // group uses them and are pruned near the end of the method.
                String pageName = pageNodeList.item(i).getChildNodes().item(0).getNodeValue();

                // The page receives the pageID, the isCoreSkill text (empty when absent) and its
                // name, and keeps a reference to the owning form.
                AssessmentFormPage assessmentFormPage = new AssessmentFormPage(pageId, coreSkill, pageName, assessmentForm);

                assessmentForm.getAssessmentPages().add(assessmentFormPage);
            }

            // Each AssessmentFormPolicy element becomes one name and value pair on the form;
            // entries with the same name are all kept, none replaces another.
            NodeList formAttachmentPolicyNodeList = assessmentFormElement.getElementsByTagName("AssessmentFormPolicy");

            if (formAttachmentPolicyNodeList != null && formAttachmentPolicyNodeList.getLength() > 0) {

                for (int ap = 0; ap < formAttachmentPolicyNodeList.getLength(); ap++) {
                    String policyName = ((Element) formAttachmentPolicyNodeList.item(ap)).getAttribute("policyName");
                    String policyValue = ((Element) formAttachmentPolicyNodeList.item(ap)).getAttribute("policyValue");

                    AssessmentFormPolicy formPolicy = new AssessmentFormPolicy(assessmentForm, policyName, policyValue);

                    assessmentForm.getAssessmentFormPolicies().add(formPolicy);
                }
            }

            // Item input styles declared by the form
            AssessmentFormItemInputStyle inputStyle;
            // Styles collected here stay local to this method; items receive them later through
            // setInputStyle, and legacy styles created on demand are appended so later lookups
            // with the same id can find them.
            Collection<AssessmentFormItemInputStyle> itemInputStyles = new ArrayList<>();
            NodeList inputStyles = assessmentFormElement.getElementsByTagName("InputStyle");
            if (inputStyles != null && inputStyles.getLength() > 0) {
                for (int s = 0; s < inputStyles.getLength(); s++) {

                    // An absent styleType reads as an empty string, so an InputStyle without one
                    // stops the parse just like an explicitly empty value.
                    String styleType = ((Element) inputStyles.item(s)).getAttribute("styleType");

                    if (styleType == null || styleType.isEmpty())
                        throw new Exception("Form contains a style with a missing or empty styleId");

                    // Style type names match ignoring case; OneChoice, TwoChoice, MultiChoice,
                    // MultiSelect and Integer are the only accepted values and anything else
                    // aborts the parse. Each branch passes the same styleId, styleArguments and
                    // styleLegend attributes.
                    if (styleType.equalsIgnoreCase("OneChoice")) {
                        inputStyle = new AssessmentFormItemInputStyle(((Element) inputStyles.item(s)).getAttribute("styleId"),
                                AssessmentFormItemInputStyle.StyleType.ONE_CHOICE,
                                ((Element) inputStyles.item(s)).getAttribute("styleArguments"),
                                ((Element) inputStyles.item(s)).getAttribute("styleLegend"));
                    } else if (styleType.equalsIgnoreCase("TwoChoice")) {
                        inputStyle = new AssessmentFormItemInputStyle(((Element) inputStyles.item(s)).getAttribute("styleId"),
                                AssessmentFormItemInputStyle.StyleType.TWO_CHOICE,
                                ((Element) inputStyles.item(s)).getAttribute("styleArguments"),
                                ((Element) inputStyles.item(s)).getAttribute("styleLegend"));
                    } else if (styleType.equalsIgnoreCase("MultiChoice")) {
                        inputStyle = new AssessmentFormItemInputStyle(((Element) inputStyles.item(s)).getAttribute("styleId"),
                                AssessmentFormItemInputStyle.StyleType.MULTI_CHOICE,
                                ((Element) inputStyles.item(s)).getAttribute("styleArguments"),
                                ((Element) inputStyles.item(s)).getAttribute("styleLegend"));
                    } else if (styleType.equalsIgnoreCase("MultiSelect")) {
                        inputStyle = new AssessmentFormItemInputStyle(((Element) inputStyles.item(s)).getAttribute("styleId"),
                                AssessmentFormItemInputStyle.StyleType.MULTI_SELECT,
                                ((Element) inputStyles.item(s)).getAttribute("styleArguments"),
                                ((Element) inputStyles.item(s)).getAttribute("styleLegend"));
                    } else if (styleType.equalsIgnoreCase("Integer")) {
                        inputStyle = new AssessmentFormItemInputStyle(((Element) inputStyles.item(s)).getAttribute("styleId"),
                                AssessmentFormItemInputStyle.StyleType.INTEGER,
                                ((Element) inputStyles.item(s)).getAttribute("styleArguments"),
                                ((Element) inputStyles.item(s)).getAttribute("styleLegend"));
                    } else {
                        throw new Exception("Form contains an unrecognised style type.");
                    }

                    // InputOption elements are searched among all descendants of this InputStyle,
                    // in document order, so the option order follows the file.
                    NodeList styleOptions = ((Element) inputStyles.item(s)).getElementsByTagName("InputOption");

                    for (int o = 0; o < styleOptions.getLength(); o++) {
                        // read the attributes of the style option
                        String optionId = ((Element) styleOptions.item(o)).getAttribute("optionId");
                        // Option attributes are copied as strings; absent ones become empty
                        // strings, including scoringValue and optionLegend.
                        String optionName = ((Element) styleOptions.item(o)).getAttribute("optionName");
                        String optionValue = ((Element) styleOptions.item(o)).getAttribute("optionValue");
                        String scoringValue = ((Element) styleOptions.item(o)).getAttribute("scoringValue");
                        String optionLegend = ((Element) styleOptions.item(o)).getAttribute("optionLegend");
                        // The first Icon element's text is Base64-decoded into the option image,
                        // and no Icon leaves the image null. Malformed Base64 makes Base64.decode
                        // throw IllegalArgumentException, which is not caught per option and
                        // aborts the parse.
                        byte[] image = (((Element) styleOptions.item(o)).getElementsByTagName("Icon").item(0) == null) ?
                                null : Base64.decode(((Element) styleOptions.item(o)).getElementsByTagName("Icon").item(0).getTextContent(), Base64.DEFAULT);

                        String gradeId = ((Element) styleOptions.item(o)).getAttribute("gradeId");

                        // The option keeps a reference to its style, and the style keeps the
                        // option in its list, so both directions of the link are set here.
                        AssessmentFormItemInputOption inputOption = new AssessmentFormItemInputOption(optionId, optionName, optionValue, scoringValue, optionLegend, image, inputStyle, gradeId);

                        inputStyle.getInputOptions().add(inputOption);

                        // The option whose optionId equals the style's defaultOption attribute
                        // becomes the default. The comparison is case-sensitive, and if several
                        // options share that id the last one wins; with no match the style has no
                        // default option, which the export writes as an empty defaultOption.
                        if (((Element) inputStyles.item(s)).getAttribute("defaultOption").equals(inputOption.getOptionId())) {
                            inputStyle.setDefaultOption(inputOption);
                        }
                    }
                    // The style is stored even when it declares no options.
                    itemInputStyles.add(inputStyle);
                }
            }

            // Form-wide attachment policies, at most one per attachment type, which the item loop
            // later merges into each item's own policies.
            Map<AssessmentEventAttachment.AttachmentType, AssessmentEventAttachmentPolicy> generalAttachmentPoliciesMap = new HashMap<>();

            // Searches all descendants of the form element, so every AttachmentPolicy element
            // placed anywhere under it counts as form-wide.
            NodeList generalAttachmentPolicyNodeList = assessmentFormElement.getElementsByTagName("AttachmentPolicy");

            if (generalAttachmentPolicyNodeList != null && generalAttachmentPolicyNodeList.getLength() > 0) {
                for (int ap = 0; ap < generalAttachmentPolicyNodeList.getLength(); ap++) {
                    // valueOf needs the exact enum constant name, so an unknown or differently
                    // cased attachmentType throws IllegalArgumentException and aborts the parse.
                    AssessmentEventAttachment.AttachmentType attachmentType = AssessmentEventAttachment.AttachmentType.valueOf(((Element) generalAttachmentPolicyNodeList.item(ap)).getAttribute("attachmentType"));

                    // parseBoolean gives true only for true ignoring case, and absent attributes
                    // give false; minimumCount and maximumCount must both be integers or the parse
                    // aborts with NumberFormatException.
                    boolean attachmentAvailable = Boolean.parseBoolean(((Element) generalAttachmentPolicyNodeList.item(ap)).getAttribute("available"));
                    boolean attachmentRequired = Boolean.parseBoolean(((Element) generalAttachmentPolicyNodeList.item(ap)).getAttribute("required"));
                    int minCount = Integer.parseInt(((Element) generalAttachmentPolicyNodeList.item(ap)).getAttribute("minimumCount"));
                    int maxCount = Integer.parseInt(((Element) generalAttachmentPolicyNodeList.item(ap)).getAttribute("maximumCount"));

                    AssessmentEventAttachmentPolicy attachmentPolicy = new AssessmentEventAttachmentPolicy(attachmentType, attachmentAvailable, attachmentRequired, minCount, maxCount);

                    // A second policy for the same attachment type aborts the whole parse instead
                    // of replacing the first one.
                    if (generalAttachmentPoliciesMap.containsKey(attachmentPolicy.getAttachmentType())) {
                        throw new Exception("Duplicate attachment policy for " + attachmentPolicy.getAttachmentType().toString() + " not allowed.");
                    }

                    // The key is parsed again from the same attribute, so it is the same type
                    // already checked for duplicates above.
                    generalAttachmentPoliciesMap.put(AssessmentEventAttachment.AttachmentType.valueOf(((Element) generalAttachmentPolicyNodeList.item(ap)).getAttribute("attachmentType")), attachmentPolicy);
                }
            }

            // Grading, like the recommendation group, details and event groups after it, is looked
            // up from the document root rather than from the AssessmentForm element.
            Element gradingElement = (Element) docEle.getElementsByTagName("Grading").item(0);
            if (gradingElement != null) {
                Element finalGradesElement = (Element) gradingElement.getElementsByTagName("FinalGrades").item(0);

                if (finalGradesElement != null) {

                    // Boolean.valueOf gives true only for true ignoring case, so an absent
                    // userSelectable gives false.
                    assessmentForm.setGradeSelectable(
                            Boolean.valueOf(finalGradesElement.getAttribute("userSelectable")));

                    // Grades are added in document order, each linked back to the form.
                    NodeList gradesNodeList = finalGradesElement.getElementsByTagName("Grade");
                    for (int grade = 0; grade < gradesNodeList.getLength(); grade++) {
                        String gradeId = ((Element) gradesNodeList.item(grade)).getAttribute("gradeID");
                        // The grade text is the node value of the first child, so each Grade
                        // element needs text or the parse aborts.
                        String gradeDescription = gradesNodeList.item(grade).getChildNodes().item(0).getNodeValue();
                        AssessmentFormGrade assessmentFormGrade = new AssessmentFormGrade(gradeId, gradeDescription, assessmentForm);

                        assessmentForm.getAssessmentGrades().add(assessmentFormGrade);

                        // keyValue picks the default grade by exact, case-sensitive id match; with
                        // no match no default grade is set here, and the export then writes
                        // keyValue -1 unless a final grade was chosen.
                        if (assessmentFormGrade.getGradeId().equals(finalGradesElement.getAttribute("keyValue"))) {
                            assessmentForm.setDefaultGrade(assessmentFormGrade);
                        }
                    }
                }
            }

            // Recommendation group events, grades and comments

            Element gPelnerelSolutionElement = (Element) docEle.getElementsByTagName("RecommendationGroup").item(0);
            // When a RecommendationGroup exists, its GroupEvents, GroupGrades and Comments
            // children must all be present; a missing one leaves a null below and the
            // getElementsByTagName call on it throws, aborting the parse.
            if (gPelnerelSolutionElement != null) {
                Element groupEvents = (Element) gPelnerelSolutionElement.getElementsByTagName("GroupEvents").item(0);
                Element groupGrade = (Element) gPelnerelSolutionElement.getElementsByTagName("GroupGrades").item(0);
                Element GroupComments = (Element) gPelnerelSolutionElement.getElementsByTagName("Comments").item(0);

                NodeList groupEventsNodeList = groupEvents.getElementsByTagName("GroupEvent");
                NodeList groupGradeNodeList = groupGrade.getElementsByTagName("GroupGrade");
                NodeList CommentNodeList = GroupComments.getElementsByTagName("Comment");

                // All values in these three loops are copied as raw attribute strings, including
                // sequence and score; nothing is parsed or checked, so the export writes them back
                // exactly as read.
                for (int event = 0; event < groupEventsNodeList.getLength(); event++) {
                    GradeEvents gradeEvents = new GradeEvents();
                    gradeEvents.setmForm(assessmentForm);
                    gradeEvents.setEventId(((Element) groupEventsNodeList.item(event)).getAttribute("eventId"));
                    gradeEvents.setEventName(((Element) groupEventsNodeList.item(event)).getAttribute("eventName"));
                    gradeEvents.setSequence(((Element) groupEventsNodeList.item(event)).getAttribute("sequence"));
                    assessmentForm.getmGradeEvents().add(gradeEvents);
                }

                // Grades of the recommendation group go to a separate list from the single final
                // grades read from Grading.
                for (int group = 0; group < groupGradeNodeList.getLength(); group++) {
                    MultipleGrades multipleGrades = new MultipleGrades();
                    multipleGrades.setAssessmentForm(assessmentForm);
                    multipleGrades.setGradeId(((Element) groupGradeNodeList.item(group)).getAttribute("gradeId"));
                    multipleGrades.setGradeName(((Element) groupGradeNodeList.item(group)).getAttribute("gradeName"));
                    multipleGrades.setGradeSeq(((Element) groupGradeNodeList.item(group)).getAttribute("sequence"));
                    multipleGrades.setScore(((Element) groupGradeNodeList.item(group)).getAttribute("score"));
                    assessmentForm.getmMultipleGrades().add(multipleGrades);
                }

                // Each comment ties one gradeId to one eventId; both are kept as text and are not
                // matched against the lists above.
                for (int comment = 0; comment < CommentNodeList.getLength(); comment++) {
                    GradeEventComments gradeEventComments = new GradeEventComments();
                    gradeEventComments.setmForm(assessmentForm);
                    gradeEventComments.setGradeId(((Element) CommentNodeList.item(comment)).getAttribute("gradeId"));
                    gradeEventComments.setEventId(((Element) CommentNodeList.item(comment)).getAttribute("eventId"));
                    gradeEventComments.setComment(((Element) CommentNodeList.item(comment)).getAttribute("comments"));
                    gradeEventComments.setScore(((Element) CommentNodeList.item(comment)).getAttribute("score"));
                    assessmentForm.getmGradeEventComments().add(gradeEventComments);
                }
            }

            // Drive details
            Element driveDetailsContainer = (Element) docEle.getElementsByTagName("DriveDetails").item(0);

            // DriveDetails is required: with no such element the container is null and reading its
            // titleDetail attribute throws, aborting the parse. Only the first DriveDetails
            // element is read.
            AssessmentFormDetail assessmentFormDetail;

            // detail used as the assessment title
            String titleDetailID = driveDetailsContainer.getAttribute("titleDetail");
            // Each Field becomes an assessment-level detail whose type starts as TEXT and is then
            // overridden by the input attribute below.
            NodeList driveDetailFields = driveDetailsContainer.getElementsByTagName("Field");
            for (int d = 0; d < driveDetailFields.getLength(); d++) {
                // The constructor receives the type attribute, the label attribute and TEXT as the
                // starting detail type, plus the owning form.
                assessmentFormDetail = new AssessmentFormDetail(((Element) driveDetailFields.item(d)).getAttribute("type"), ((Element) driveDetailFields.item(d)).getAttribute("label"), AssessmentFormDetail.DetailType.TEXT, assessmentForm);

                // required is true only for true ignoring case; absent gives false.
                assessmentFormDetail.setRequired(Boolean.parseBoolean(((Element) driveDetailFields.item(d)).getAttribute("required")));

                // Input names match ignoring case: ink, date, number, Time, map, busstopnumber,
                // date_time, enroll and list each select their type. An absent input reads as an
                // empty string and matches none of them, so the detail stays TEXT, as does any
                // unknown name.
                if (((Element) driveDetailFields.item(d)).getAttribute("input") != null && ((Element) driveDetailFields.item(d)).getAttribute("input").equalsIgnoreCase("ink")) {
                    assessmentFormDetail.setDetailType(AssessmentFormDetail.DetailType.INK);
                } else if (((Element) driveDetailFields.item(d)).getAttribute("input") != null && ((Element) driveDetailFields.item(d)).getAttribute("input").equalsIgnoreCase("date")) {
                    assessmentFormDetail.setDetailType(AssessmentFormDetail.DetailType.DATE);
                } else if (((Element) driveDetailFields.item(d)).getAttribute("input") != null && ((Element) driveDetailFields.item(d)).getAttribute("input").equalsIgnoreCase("number")) {
                    assessmentFormDetail.setDetailType(AssessmentFormDetail.DetailType.NUMBER);
                } else if (((Element) driveDetailFields.item(d)).getAttribute("input") != null && ((Element) driveDetailFields.item(d)).getAttribute("input").equalsIgnoreCase("Time")) {
                    assessmentFormDetail.setDetailType(AssessmentFormDetail.DetailType.TIME);
                } else if (((Element) driveDetailFields.item(d)).getAttribute("input") != null && ((Element) driveDetailFields.item(d)).getAttribute("input").equalsIgnoreCase("map")) {
                    assessmentFormDetail.setDetailType(AssessmentFormDetail.DetailType.MAP);
                } else if (((Element) driveDetailFields.item(d)).getAttribute("input") != null && ((Element) driveDetailFields.item(d)).getAttribute("input").equalsIgnoreCase("busstopnumber")) {
                    assessmentFormDetail.setDetailType(AssessmentFormDetail.DetailType.BUS_STOP_MAP);
                } else if (((Element) driveDetailFields.item(d)).getAttribute("input") != null && ((Element) driveDetailFields.item(d)).getAttribute("input").equalsIgnoreCase("date_time")) {
                    assessmentFormDetail.setDetailType(AssessmentFormDetail.DetailType.DATE_TIME);
                } else if (((Element) driveDetailFields.item(d)).getAttribute("input") != null && ((Element) driveDetailFields.item(d)).getAttribute("input").equalsIgnoreCase("enroll")) {
                    assessmentFormDetail.setDetailType(AssessmentFormDetail.DetailType.ENROLL);
                } else if (((Element) driveDetailFields.item(d)).getAttribute("input") != null && ((Element) driveDetailFields.item(d)).getAttribute("input").equalsIgnoreCase("list")) {
                    assessmentFormDetail.setDetailType(AssessmentFormDetail.DetailType.LIST);
                }

                // Only onupload, ignoring case, turns on auto population; any other value,
                // including none, gives NEVER.
                if (((Element) driveDetailFields.item(d)).getAttribute("autoPopulate") != null && ((Element) driveDetailFields.item(d)).getAttribute("autoPopulate").equalsIgnoreCase("onupload")) {
                    assessmentFormDetail.setAutoPopulateMode(AssessmentFormDetail.AutoPopulateMode.ONUPLOAD);
                } else {
                    assessmentFormDetail.setAutoPopulateMode(AssessmentFormDetail.AutoPopulateMode.NEVER);
                }

                // The query text is copied as is; when the mode is ONUPLOAD, performAutoPopulate
                // later expects a ~detailId~ marker in it and skips the detail when no ~ is found.
                if (((Element) driveDetailFields.item(d)).getAttribute("autoPopulateQuery") != null) {
                    assessmentFormDetail.setAutoPopulateQuery(((Element) driveDetailFields.item(d)).getAttribute("autoPopulateQuery"));
                } else {
                    assessmentFormDetail.setAutoPopulateQuery("");
                    assessmentFormDetail.setAutoPopulateMode(AssessmentFormDetail.AutoPopulateMode.NEVER);
                }

                // A non-empty value list gets an Other choice appended, so value="Car,Van" is
                // stored as "Car,Van,Other"; an absent or empty value stays an empty string.
                if (!((Element) driveDetailFields.item(d)).getAttribute("value").equalsIgnoreCase("")) {
                    assessmentFormDetail.setValue(((Element) driveDetailFields.item(d)).getAttribute("value") + "," + "Other");
                } else {
                    assessmentFormDetail.setValue("");
                }

                // The detail is hidden only when visible equals false ignoring case; an absent
                // attribute or any other text keeps it visible.
                if (((Element) driveDetailFields.item(d)).getAttribute("visible") != null) {
                    assessmentFormDetail.setmVisible(!((Element) driveDetailFields.item(d)).getAttribute("visible").equalsIgnoreCase("false"));
                } else
                    assessmentFormDetail.setmVisible(true);

                // defaultValue is copied as is, so an absent attribute stores an empty string.
                if (((Element) driveDetailFields.item(d)).getAttribute("defaultValue") != null) {
                    assessmentFormDetail.setDefaultValue(((Element) driveDetailFields.item(d)).getAttribute("defaultValue"));
                }

                // Drive details are marked ASSESSMENT level, which is the level the export and
                // performAutoPopulate filter on.
                assessmentFormDetail.setDetailLevel(AssessmentFormDetail.DetailLevel.ASSESSMENT);
                assessmentForm.getAssessmentFormDetails().add(assessmentFormDetail);

                // The field named by titleDetail becomes the form title detail
                if (titleDetailID != null && titleDetailID.equals(assessmentFormDetail.getDetailId()))
                    assessmentForm.setAssessmentFormDetailTitle(assessmentFormDetail);
            }

            // Session details
            NodeList sessionDetailsNodeList = docEle.getElementsByTagName("SessionDetails");
            // Session details are optional; when present, only the first SessionDetails element is
            // read.
            if(sessionDetailsNodeList!=null){
                Element sessionDetailsContainer = (Element) sessionDetailsNodeList.item(0);
                if (sessionDetailsContainer!=null) {
                    String sessiontitleDetailID = sessionDetailsContainer.getAttribute("titleDetail");

                    NodeList sessionDetailFields = sessionDetailsContainer.getElementsByTagName("Field");
                    // Session fields recognise fewer input names than drive details (ink, date,
                    // number and Time, ignoring case), and they read no value, visible or
                    // defaultValue attributes.
                    for (int d = 0; d < sessionDetailFields.getLength(); d++) {
                        assessmentFormDetail = new AssessmentFormDetail(((Element) sessionDetailFields.item(d)).getAttribute("type"), ((Element) sessionDetailFields.item(d)).getAttribute("label"), AssessmentFormDetail.DetailType.TEXT, assessmentForm);
                        assessmentFormDetail.setRequired(Boolean.parseBoolean(((Element) sessionDetailFields.item(d)).getAttribute("required")));

                        if (((Element) sessionDetailFields.item(d)).getAttribute("input") != null && ((Element) sessionDetailFields.item(d)).getAttribute("input").equalsIgnoreCase("ink")) {
                            assessmentFormDetail.setDetailType(AssessmentFormDetail.DetailType.INK);
                        } else if (((Element) sessionDetailFields.item(d)).getAttribute("input") != null && ((Element) sessionDetailFields.item(d)).getAttribute("input").equalsIgnoreCase("date")) {
                            assessmentFormDetail.setDetailType(AssessmentFormDetail.DetailType.DATE);
                        } else if (((Element) sessionDetailFields.item(d)).getAttribute("input") != null && ((Element) sessionDetailFields.item(d)).getAttribute("input").equalsIgnoreCase("number")) {
                            assessmentFormDetail.setDetailType(AssessmentFormDetail.DetailType.NUMBER);
                        } else if (((Element) sessionDetailFields.item(d)).getAttribute("input") != null && ((Element) sessionDetailFields.item(d)).getAttribute("input").equalsIgnoreCase("Time")) {
                            assessmentFormDetail.setDetailType(AssessmentFormDetail.DetailType.TIME);
                        }

                        // Auto population follows the same rule as drive details: onupload
                        // ignoring case gives ONUPLOAD, anything else NEVER.
                        if (((Element) sessionDetailFields.item(d)).getAttribute("autoPopulate") != null && ((Element) sessionDetailFields.item(d)).getAttribute("autoPopulate").equalsIgnoreCase("onupload")) {
                            assessmentFormDetail.setAutoPopulateMode(AssessmentFormDetail.AutoPopulateMode.ONUPLOAD);
                        } else {
                            assessmentFormDetail.setAutoPopulateMode(AssessmentFormDetail.AutoPopulateMode.NEVER);
                        }
                        if (((Element) sessionDetailFields.item(d)).getAttribute("autoPopulateQuery") != null) {
                            assessmentFormDetail.setAutoPopulateQuery(((Element) sessionDetailFields.item(d)).getAttribute("autoPopulateQuery"));
                        } else {
                            assessmentFormDetail.setAutoPopulateQuery("");
                            assessmentFormDetail.setAutoPopulateMode(AssessmentFormDetail.AutoPopulateMode.NEVER);
                        }

                        // SESSION level keeps these details out of the ASSESSMENT-level lists used
                        // for the exported DriveDetails of non-downloaded assessments and for auto
                        // population.
                        assessmentFormDetail.setDetailLevel(AssessmentFormDetail.DetailLevel.SESSION);
                        assessmentForm.getAssessmentFormDetails().add(assessmentFormDetail);

                        // This runs after the drive details, so a session field matching its
                        // titleDetail replaces any title detail already set from the drive
                        // details.
                        if (sessiontitleDetailID != null && sessiontitleDetailID.equals(assessmentFormDetail.getDetailId())) {
                            assessmentForm.setAssessmentFormDetailTitle(assessmentFormDetail);
                        }
                    }
                }
            }

            AssessmentFormCategory assessmentCategory;
            AssessmentFormItem assessmentItemType;
            AssessmentFormItemInputStyle assessmentItemInputStyle;

            // EventGroups is required; only its first element is used and every EventGroup
            // descendant is read. A missing EventGroups makes the cast give null and the call on
            // it throws, aborting the parse.
            NodeList groupList = ((Element) docEle.getElementsByTagName("EventGroups").item(0)).getElementsByTagName("EventGroup");
            for (int i = 0; i < groupList.getLength(); i++) {

                // Groups whose page attribute names no page built above are skipped together with
                // all their items.
                AssessmentFormPage page = assessmentForm.getPageByPageId(((Element) groupList.item(i)).getAttribute("page"));

                if (page != null) {
                    // The category takes group_name_id as its id and the first child text of the
                    // first GroupName element as its name; a missing GroupName aborts the parse,
                    // since this line is outside the per-item catch.
                    assessmentCategory = new AssessmentFormCategory(((Element) groupList.item(i)).getAttribute("group_name_id"), ((Element) groupList.item(i)).getElementsByTagName("GroupName").item(0).getChildNodes().item(0).getNodeValue(), page);

                    // master question
                    if (((Element) groupList.item(i)).hasAttribute("hasMasterQues"))
                        assessmentCategory.setMasterQuestionAvail(((Element) groupList.item(i)).getAttribute("hasMasterQues").equals("True"));
                    else
                        assessmentCategory.setMasterQuestionAvail(false);

                    // Unlike the form flags, hasMasterQues above must be exactly True with that
                    // capitalisation; true gives false.
                    page.getAssessmentCategories().add(assessmentCategory);

                    // Each group needs an EventTypes element; without one this line throws outside
                    // the per-item catch and aborts the parse.
                    NodeList typeList = ((Element) ((Element) groupList.item(i)).getElementsByTagName("EventTypes").item(0)).getElementsByTagName("EventType");
                    for (int j = 0; j < typeList.getLength(); j++) {
                        // The try covers one item: a NullPointerException anywhere in it, such as
                        // a missing Description, Significance or Advice element, is posted through
                        // postException and that item is left out, because it is only added to its
                        // category at the end. Other exceptions, including the style errors thrown
                        // below, are not caught here and abort the whole parse.
                        try {
                            String defaultItemScore = ((Element) typeList.item(j)).getAttribute("scoringValue");
                            // preAssigned equal to True ignoring case gives 1, anything else 0;
                            // the export writes preAssigned True only when this value is 1.
                            int hasAutoPassScore = ((Element) typeList.item(j)).getAttribute("preAssigned").equalsIgnoreCase("True") ? 1 : 0;

                            int itemScore;

                            // An empty scoringValue means 0; a non-numeric one throws
                            // NumberFormatException, which the per-item handler does not catch, so
                            // the parse aborts.
                            if (!defaultItemScore.equalsIgnoreCase(""))
                                itemScore = Integer.parseInt(defaultItemScore);
                            else
                                itemScore = 0;

                            // The constructor takes et_name_id, the Description text, mandatory,
                            // maxEventScore, the parsed score, textBox, label, the owning
                            // category, the pre-assigned flag, false for master question and -1 as
                            // the positive option id; the last two are overwritten below when the
                            // element carries the matching attributes.
                            assessmentItemType = new AssessmentFormItem(
                                    ((Element) typeList.item(j)).getAttribute("et_name_id"),
                                    ((Element) typeList.item(j)).getElementsByTagName("Description")
                                            .item(0).getChildNodes().item(0).getNodeValue(),
                                    ((Element) typeList.item(j)).getAttribute("mandatory"),
                                    ((Element) typeList.item(j)).getAttribute("maxEventScore"),
                                    itemScore,
                                    ((Element) typeList.item(j)).getAttribute("textBox"),
                                    ((Element) typeList.item(j)).getAttribute("label"),
                                    assessmentCategory,
                                    hasAutoPassScore,
                                    false,//isMasterQuestion
                                    "-1");


                            // input source
                            if (((Element) typeList.item(j)).hasAttribute("inputSource")) {
                                // Only exactly system gives SYSTEM; any other value, or no
                                // inputSource attribute at all, gives USER.
                                if (((Element) typeList.item(j)).getAttribute("inputSource").equals("system"))
                                    assessmentItemType.setInputSource(AssessmentFormItem.InputSource.SYSTEM);
                                else if (((Element) typeList.item(j)).getAttribute("inputSource").equals("user"))
                                    assessmentItemType.setInputSource(AssessmentFormItem.InputSource.USER);
                                else assessmentItemType.setInputSource(AssessmentFormItem.InputSource.USER);
                            } else
                                assessmentItemType.setInputSource(AssessmentFormItem.InputSource.USER);//default inputSource is user

                            // master question
                            if (((Element) typeList.item(j)).hasAttribute("isMasterQues"))
                                assessmentItemType.setMasterQuestion(((Element) typeList.item(j)).getAttribute("isMasterQues").equals("True"));
                            else
                                assessmentItemType.setMasterQuestion(false);

                            // positive option id
                            if (((Element) typeList.item(j)).hasAttribute("positiveOptionId"))
                                assessmentItemType.setPositiveOptionId(((Element) typeList.item(j)).getAttribute("positiveOptionId"));
                            else
                                assessmentItemType.setPositiveOptionId("-1");

                            // Significance must exist, otherwise item(0) is null and this throws,
                            // dropping the item. It becomes a description only when it has child
                            // nodes, using the first child's node value as the text.
                            if (((Element) typeList.item(j)).getElementsByTagName("Significance").item(0).getChildNodes().getLength() > 0) {
                                AssessmentFormItemDescription description = new AssessmentFormItemDescription(
                                        "Significance",
                                        ((Element) typeList.item(j)).getElementsByTagName("Significance").item(0).getChildNodes().item(0).getNodeValue(),
                                        assessmentItemType);
                                assessmentItemType.getDescriptions().add(description);
                            }

                            // Advice follows the same rules and, when present with content, also
                            // becomes the item's default description.
                            if (((Element) typeList.item(j)).getElementsByTagName("Advice").item(0).getChildNodes().getLength() > 0) {
                                AssessmentFormItemDescription description = new AssessmentFormItemDescription(
                                        "Advice",
                                        ((Element) typeList.item(j)).getElementsByTagName("Advice").item(0).getChildNodes().item(0).getNodeValue(),
                                        assessmentItemType);
                                assessmentItemType.getDescriptions().add(description);
                                assessmentItemType.setDefaultDescription(description);
                            }

                            // Stays null unless the item carries a non-empty DrawImageSource.
                            byte[] bmp = null;

                            // DrawImageSource is decoded only when present with non-empty text;
                            // the bytes are used only if the item's style has to be created as a
                            // legacy draw_on_image style.
                            if (((Element) typeList.item(j)).getElementsByTagName("DrawImageSource").getLength() > 0 && !((Element) typeList.item(j)).getElementsByTagName("DrawImageSource").item(0).getTextContent().isEmpty()) {
                                bmp = Base64.decode(((Element) typeList.item(j)).getElementsByTagName("DrawImageSource").item(0).getTextContent(), Base64.DEFAULT);
                            }

                            // The string form id, not the database id, is copied onto each item.
                            assessmentItemType.setFormID(assessmentForm.getFormId());

                            // Map to the style object using the element attribute
                            String styleId = ((Element) typeList.item(j)).getAttribute("inputStyle");

                            // An absent or empty inputStyle aborts the whole parse, since that
                            // exception is not a NullPointerException.
                            if (styleId != null && !styleId.isEmpty()) {
                                assessmentItemInputStyle = null;

                                // Form-declared styles are matched by exact, case-sensitive id;
                                // the first match wins.
                                for (Iterator<AssessmentFormItemInputStyle> styleIterator = itemInputStyles.iterator(); styleIterator.hasNext(); ) {
                                    AssessmentFormItemInputStyle style = styleIterator.next();
                                    if (style.getStyleId().equals(styleId)) {
                                        assessmentItemInputStyle = style;
                                        break;
                                    }
                                }

                                if (assessmentItemInputStyle == null) {
                                    // With no declared style, known legacy ids get a built-in
                                    // style, which is added to the local list so later lookups
                                    // with the same id reuse it; an id that is neither declared
                                    // nor legacy leaves null and aborts the parse with the form
                                    // name and id in the message.
                                    assessmentItemInputStyle = Utilities.createLegacyStyle(styleId, bmp);

                                    if (assessmentItemInputStyle != null)
                                        itemInputStyles.add(assessmentItemInputStyle);
                                }

                                if (assessmentItemInputStyle != null) {
                                    assessmentItemType.setInputStyle(assessmentItemInputStyle);
                                } else {
                                    throw new Exception(assessmentForm.getFormName() + " : Item style '" + styleId + "' is not defined");
                                }
                            } else {
                                throw new Exception("Item " + assessmentItemType.getItemId() + " has a missing or empty inputStyle");
                            }

                            String defaultAssessedValue = ((Element) typeList.item(j)).getAttribute("assessed");
                            // assessed is applied only when non-empty, as true for true ignoring
                            // case and false otherwise; with no attribute the item keeps whatever
                            // default its class sets.
                            if (defaultAssessedValue != null && !defaultAssessedValue.isEmpty()) {
                                assessmentItemType.setAssessedByDefault(defaultAssessedValue.equalsIgnoreCase("true"));
                            }

                            // item attachment policies
                            NodeList ItemAttachmentPolicyNodeList = ((Element) typeList.item(j)).getElementsByTagName("AttachmentPolicy");

                            // Per-item policies override form-wide ones type by type: each type
                            // the item declares uses its own policy, and any other type in the
                            // form-wide map is added. For example, an item declaring only PHOTO on
                            // a form declaring PHOTO and one other type gets its own PHOTO policy
                            // plus the form's policy for the other type.
                            if (ItemAttachmentPolicyNodeList != null && ItemAttachmentPolicyNodeList.getLength() > 0) {

                                // A fresh map per item, so duplicates are checked only within this
                                // item's own policies.
                                Map<AssessmentEventAttachment.AttachmentType, AssessmentEventAttachmentPolicy> ItemAttachmentPolicyMap = new HashMap<>();

                                for (int ap = 0; ap < ItemAttachmentPolicyNodeList.getLength(); ap++) {

                                    // Same parsing rules as the form-wide policies: exact enum
                                    // name, boolean text and integer counts, any failure aborting
                                    // the parse.
                                    AssessmentEventAttachment.AttachmentType attachmentType = AssessmentEventAttachment.AttachmentType.valueOf(((Element) ItemAttachmentPolicyNodeList.item(ap)).getAttribute("attachmentType"));

                                    boolean attachmentAvailable = Boolean.parseBoolean(((Element) ItemAttachmentPolicyNodeList.item(ap)).getAttribute("available"));
                                    boolean attachmentRequired = Boolean.parseBoolean(((Element) ItemAttachmentPolicyNodeList.item(ap)).getAttribute("required"));
                                    int minCount = Integer.parseInt(((Element) ItemAttachmentPolicyNodeList.item(ap)).getAttribute("minimumCount"));
                                    int maxCount = Integer.parseInt(((Element) ItemAttachmentPolicyNodeList.item(ap)).getAttribute("maximumCount"));

                                    AssessmentEventAttachmentPolicy attachmentPolicy = new AssessmentEventAttachmentPolicy(attachmentType, attachmentAvailable, attachmentRequired, minCount, maxCount);

                                    // A second policy for the same type within one item aborts the
                                    // whole parse, naming the item id in the message.
                                    if (ItemAttachmentPolicyMap.containsKey(attachmentPolicy.getAttachmentType())) {
                                        throw new Exception("Duplicate attachment policy " + attachmentPolicy.getAttachmentType().toString() + " for item " + assessmentItemType.getItemId());
                                    }

                                    ItemAttachmentPolicyMap.put(attachmentPolicy.getAttachmentType(), attachmentPolicy);
                                }


                                /*
                                 * To add missing attachment types from general attachment policies of form
                                 */
                                for (Map.Entry<AssessmentEventAttachment.AttachmentType, AssessmentEventAttachmentPolicy> policy : generalAttachmentPoliciesMap.entrySet()) {
                                    // Types the item already declares are kept; only missing types
                                    // are filled from the form-wide map.
                                    if (!ItemAttachmentPolicyMap.containsKey(policy.getKey())) {
                                        ItemAttachmentPolicyMap.put(policy.getKey(), policy.getValue());
                                    }
                                }
                                // Policies reach the item as the values of the merged map, so
                                // their order follows the HashMap and not the document.
                                assessmentItemType.getAssessmentEventAttachmentPolicies().addAll(ItemAttachmentPolicyMap.values());

                            } else {

                                /*
                                 * Default general attachment policies of form copied
                                 */
                                assessmentItemType.getAssessmentEventAttachmentPolicies().addAll(generalAttachmentPoliciesMap.values());

                            }

                            // Added only after every step above succeeded, so an item dropped by
                            // the catch never appears half-built in its category.
                            assessmentCategory.getAssessmentItems().add(assessmentItemType);
                        } catch (NullPointerException ex) {
                            // The item is skipped silently apart from postException; parsing
                            // carries on with the next EventType.
                            FirebasePostException.postException(ex);
                        }
                    }
                }
            }

            //Remove orphan pages.
            Collection<AssessmentFormPage> emptyPages = new ArrayList<>();
            // Pages left with no categories are collected first and removed afterwards, because
            // removing from the collection while iterating it would throw
            // ConcurrentModificationException. A page named exactly Instructions is kept even when
            // empty.
            for (AssessmentFormPage page : assessmentForm.getAssessmentPages()) {
                if (page.getAssessmentCategories().size() == 0 && !page.getPageName().equals("Instructions")) {
                    emptyPages.add(page);
                }
            }

            assessmentForm.getAssessmentPages().removeAll(emptyPages);

            // Only the first Instructions element in the document is considered.
            Element Instructions = (Element) docEle.getElementsByTagName("Instructions").item(0);
            // Use the instructions only when they have content
            if(Instructions!=null)
        {

            // Instructions are used when the first child's text is longer than five characters;
            // shorter or missing content falls back to the fixed no-instructions HTML. getBytes
            // uses the platform default charset, so readers must decode with the same charset.
            if ( Instructions.getFirstChild() != null && Instructions.getFirstChild().getTextContent().length()>5)
            {
                assessmentForm.setInstructionsData(Instructions.getFirstChild().getTextContent().getBytes());
            }

            else {

                // default html
                assessmentForm.setInstructionsData(("<h1><br></h1>\n" +
                        "<h2 style=\"text-align: center;\">No Instructions Available!</h2>\n").getBytes());
            }
        }else
        {
            // default html when no instructions are present
            assessmentForm.setInstructionsData(("<h1><br></h1>\n" +
                    "<h2 style=\"text-align: center;\">No Instructions Available!</h2>\n").getBytes());
        }

            // The returned graph is not saved; callers persist it.
            return assessmentForm;

        } catch (Throwable throwable) {
            // sneakyThrow never returns normally; the throw keyword only tells the compiler that
            // this path ends here.
            throw sneakyThrow(throwable);
        }
    }


    /**
     * Parses XML text into a DOM Document using a default DocumentBuilderFactory. A null string
     * only prints a message, and parser or IO failures are posted through postException; both
     * cases return null, so callers must check the result before use.
     */
    public static Document convertToDocument(String xmlString) {
        Document doc = null;
        try {
            if (xmlString != null) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                // The StringReader feeds the text directly, so any encoding declaration inside the
                // XML has no effect on how the characters are read.
                InputSource isource = new InputSource(new StringReader(xmlString));
                doc = builder.parse(isource);
            } else {
                System.out.println("XML String null");
            }
        } catch (ParserConfigurationException | IOException | SAXException ex) {
            FirebasePostException.postException(ex);
        }
        return doc;
    }

    /**
     * Builds a built-in style for forms that name a style id instead of declaring an InputStyle.
     * Ids match ignoring case, and check and checkmark both produce a style whose id is checkmark.
     * Unknown ids return null, which the caller turns into an error.
     */
    private static AssessmentFormItemInputStyle createLegacyStyle(String styleId, byte[] drawBitmap) {
        AssessmentFormItemInputStyle inputStyle = null;
        if (styleId.equalsIgnoreCase("draw_on_image")) {
            // draw_on_image is an IMAGE style whose single option carries the item's
            // DrawImageSource bytes, which may be null when the item had none.
            inputStyle = new AssessmentFormItemInputStyle("draw_on_image", AssessmentFormItemInputStyle.StyleType.IMAGE, "", "Draw on image");
            inputStyle.getInputOptions().add(new AssessmentFormItemInputOption("0", "", "-1", "0", "", drawBitmap, inputStyle, ""));
        } else if (styleId.equalsIgnoreCase("boxes-1")) {
            inputStyle = new AssessmentFormItemInputStyle("boxes-1", AssessmentFormItemInputStyle.StyleType.ONE_CHOICE, "", "");
            // Icons come from drawable resources encoded as PNG by
            // getByteArrayFromDrawableResource using the application context, so the application
            // must be set up before this runs. Option value -1 goes with the red minus and cross
            // icons and 1 with the green tick and plus icons.
            inputStyle.getInputOptions().add(new AssessmentFormItemInputOption("0", "", "-1", "", "", Utilities.getByteArrayFromDrawableResource(VigilAssessmentApplication.getAppContext(), R.drawable.minus_red_button_icon), inputStyle, ""));
        } else if (styleId.equalsIgnoreCase("cross")) {
            inputStyle = new AssessmentFormItemInputStyle("cross", AssessmentFormItemInputStyle.StyleType.ONE_CHOICE, "", "");
            inputStyle.getInputOptions().add(new AssessmentFormItemInputOption("0", "", "-1", "", "", Utilities.getByteArrayFromDrawableResource(VigilAssessmentApplication.getAppContext(), R.drawable.cross_red), inputStyle, ""));
        } else if (styleId.equalsIgnoreCase("checkmark") || styleId.equalsIgnoreCase("check")) {
            // The stored id is always checkmark, even when the item asked for check.
            inputStyle = new AssessmentFormItemInputStyle("checkmark", AssessmentFormItemInputStyle.StyleType.ONE_CHOICE, "", "");
            inputStyle.getInputOptions().add(new AssessmentFormItemInputOption("0", "", "1", "", "", Utilities.getByteArrayFromDrawableResource(VigilAssessmentApplication.getAppContext(), R.drawable.green_tick), inputStyle, ""));
        } else if (styleId.equalsIgnoreCase("plus")) {
            inputStyle = new AssessmentFormItemInputStyle("plus", AssessmentFormItemInputStyle.StyleType.ONE_CHOICE, "", "");
            inputStyle.getInputOptions().add(new AssessmentFormItemInputOption("0", "", "1", "", "", Utilities.getByteArrayFromDrawableResource(VigilAssessmentApplication.getAppContext(), R.drawable.plus_green_button_icon), inputStyle, ""));
        } else if (styleId.equalsIgnoreCase("minus")) {
            inputStyle = new AssessmentFormItemInputStyle("minus", AssessmentFormItemInputStyle.StyleType.ONE_CHOICE, "", "");
            inputStyle.getInputOptions().add(new AssessmentFormItemInputOption("0", "", "-1", "", "", Utilities.getByteArrayFromDrawableResource(VigilAssessmentApplication.getAppContext(), R.drawable.minus_red_button_icon), inputStyle, ""));
        } else if (styleId.equalsIgnoreCase("passfail")) {
            // passfail is the only legacy style with two options: id 0 named Fail with value -1
            // and id 1 named Pass with value 1.
            inputStyle = new AssessmentFormItemInputStyle("passfail", AssessmentFormItemInputStyle.StyleType.TWO_CHOICE, "", "");
            inputStyle.getInputOptions().add(new AssessmentFormItemInputOption("0", "Fail", "-1", "", "", Utilities.getByteArrayFromDrawableResource(VigilAssessmentApplication.getAppContext(), R.drawable.minus_red_button_icon), inputStyle, ""));
            inputStyle.getInputOptions().add(new AssessmentFormItemInputOption("1", "Pass", "1", "", "", Utilities.getByteArrayFromDrawableResource(VigilAssessmentApplication.getAppContext(), R.drawable.plus_green_button_icon), inputStyle, ""));
        }
        return inputStyle;
    }

    /**
     * Replays a downloaded assessment's Query elements into the local database. The document must
     * hold at least four Query elements, read by position: 0 inserts the assessment, 1 its detail
     * Data rows, 2 its sessions and 3 one EventSession per session. The Activity supplies
     * preferences and the UI thread for the toast shown when the named form is not installed.
     */
    public static void downloadedXmlToAssessmentDB(final Document doc, Activity context) {

        List<String> itemIds = new ArrayList<>();
        DatabaseHelper dbhelper = ValueReadingForValidation.getDbHelper();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        Element docEle = doc.getDocumentElement();
        Element Query = (Element) docEle.getElementsByTagName("Query").item(0);
        // getAssessmentFormId returns the local form id at index 0 and an item source value at
        // index 1; an empty id means the form named by formName is not on the device, which the
        // else branch reports.
        List<String> formInfo = dbhelper.getAssessmentFormId(Query.getAttribute("formName"));
        String formId = formInfo.get(0);
        String formItemSource = formInfo.get(1);

        // The first Query's text is the SQL to run, with $FormId standing for the local form id.
        String AssessmentQuery = Query.getTextContent();
        if (!formId.equals("")) {
            // $FormId is replaced by the local form id before the insert, and the returned row id
            // links every later insert to this assessment.
            AssessmentQuery = AssessmentQuery.replace("$FormId", formId);
            long id = dbhelper.insertData(AssessmentQuery, Query.getAttribute("table"), 0l, null);
            Log.e("Assessment Query >>", AssessmentQuery);

            // Query element 1 holds one Data element per assessment detail; its table attribute
            // names the target table.
            Query = (Element) docEle.getElementsByTagName("Query").item(1);
            NodeList dataList = Query.getElementsByTagName("Data");
            ArrayList<AssessDetail> assessDetail = new ArrayList<AssessDetail>();
            // Current form detail ids of the local form; when any exist they are applied to the
            // inserted details after the insert.
            HashMap<String, Integer> detailIds = dbhelper.getFormDetailIds(Long.valueOf(formId));
            Log.e("NewFormDetailsIds", "" + detailIds.size());
            for (int d = 0; d < dataList.getLength(); d++) {
                Element dataItem = (Element) Query.getElementsByTagName("Data").item(d);
                AssessDetail aditem = new AssessDetail();
                aditem.setmSession_id(dataItem.getAttribute("mSession_id"));
                aditem.setmFormDetail_id(dataItem.getAttribute("mFormDetail_id"));
                aditem.setValueType(dataItem.getAttribute("mValueType"));
                aditem.setmDetailId(dataItem.getAttribute("mDetail_Id"));
                // Non-ink values come from the mValue attribute, except that a Data element
                // carrying an InstructorName attribute takes the logged-in user name from
                // preferences and one carrying InstructorId takes ProxyUsername, both defaulting
                // to an empty string. Only the presence of those attributes is tested, not their
                // text.
                if (!dataItem.getAttribute("mValueType").equalsIgnoreCase("INK")) {
                    if (dataItem.hasAttribute("InstructorName")) {
                        aditem.setmValue(prefs.getString("user_logged_in", "").getBytes());
                    } else if (dataItem.hasAttribute("InstructorId")) {
                        aditem.setmValue(prefs.getString("ProxyUsername", "").getBytes());
                    } else
                        aditem.setmValue(dataItem.getAttribute("mValue").getBytes());
                } else {
                    // Ink values keep the Base64 text both as the value bytes and as the detail's
                    // Base64 data.
                    aditem.setmValue((dataItem.getAttribute("mValue").getBytes()));
                    aditem.setBase64Data(dataItem.getAttribute("mValue"));
                }
                assessDetail.add(aditem);
            }
            System.out.println("Assessment Details");

            // Details are inserted against the new assessment id in one call after all Data
            // elements are read.
            dbhelper.insertDetailsData(assessDetail, Query.getAttribute("table"), id);
            if (detailIds.size() > 0)
                dbhelper.updateAssessmentDetailIds(detailIds, id);

            // Query element 2 inserts the sessions, tied to the assessment id.
            Query = (Element) docEle.getElementsByTagName("Query").item(2);
            AssessmentQuery = Query.getTextContent();
            System.out.println(Query.getAttribute("table"));
            dbhelper.insertData(AssessmentQuery, Query.getAttribute("table"), id, null);

            Query = (Element) docEle.getElementsByTagName("Query").item(3);
            NodeList eventSession = Query.getElementsByTagName("EventSession");

            // EventSession elements are paired with the new session ids by position: the i-th
            // element fills the i-th session, so the document must hold at least as many
            // EventSession elements as the database returns sessions, in the same order. itemIds
            // is passed to insertData and then used to map item ids for that session.
            sessionIds = dbhelper.getAssessSessionIdsbyAssessment((int) id);
            System.out.println(Query.getAttribute("table") + ">SessionIds>" + sessionIds.size());
            for (int i = 0; i < sessionIds.size(); i++) {
                dbhelper.insertData(eventSession.item(i).getTextContent(), Query.getAttribute("table"), Long.valueOf(sessionIds.get(i)), itemIds);
                Log.e("itemUDIDS", "" + itemIds.size());
                dbhelper.updateItemIdsinAssessmentEvent(dbhelper.getAssessmentFormItemIds(itemIds, formItemSource), itemIds, sessionIds.get(i));
            }

            // The logger id is taken from the first child of RecordingDetails only when the
            // inserted assessment has none yet; otherwise the value from the query stays.
            String loggerID = dbhelper.checkLoggerId(id);
            if (loggerID.isEmpty()) {
                Element recordingDetails = (Element) docEle.getElementsByTagName("RecordingDetails").item(0);
                System.out.println("Fetched from xml " + recordingDetails.getChildNodes().item(0).getTextContent());
                dbhelper.updateLoggerId(recordingDetails.getChildNodes().item(0).getTextContent(), id);
            } else
                System.out.println("Added loggerID in DB via Xml Query");

        } else {
            // runOnUiThread lets this method run off the main thread while the toast is still
            // shown on it.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Unable to Downloaded Form. Please Update Forms and Try Again", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * Writes one assessment as a form XML document to outputStream: form header, recording details
     * with sessions and an optional GPX track, grades or recommendation group, quality, drive
     * details, fuel data and every item's events per session. submitType is written out and
     * decides whether the recommend-email block appears, and isBackground leaves out session
     * details. Any failure is rethrown unchecked, the helper taken from OpenHelperManager is
     * released in finally, and the stream is flushed but not closed.
     */
    public static void exportAssessmentToXmlStream(SubmitExportService.SubmitType submitType, OutputStream outputStream, Assessment assessment, Context context, boolean isBackground) {
        DatabaseHelper dbhelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // liveTracking defaults to false and is written as the deviceTracking attribute.
            boolean isDeviceTrackingTurnedOn = prefs.getBoolean("liveTracking", false);

            System.out.println("EXPORT MODE " + isBackground);

            // Reset before the walk and raised while events are written, so after return it tells
            // SubmitExportService whether this assessment has attachments or edited images to
            // send.
            SubmitExportService.attachmentsEnabled = false;
            // Pattern shared by every timestamp in this export. S prints milliseconds without
            // padding, so a time of 14:05:09 with 5 ms comes out as 14:05:09.5 and with 250 ms as
            // 14:05:09.250.
            final SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.S", Locale.US);

            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();

            XmlSerializer xmlSerializer = pullParserFactory.newSerializer();

            // The output bytes are encoded with the platform default charset.
            xmlSerializer.setOutput(outputStream, Charset.defaultCharset().name());

            xmlSerializer.startDocument(null, null);

            xmlSerializer.startTag(null, "VigilForm");

            // Downloadable forms also embed the raw database rows of the assessment, details,
            // sessions and events through AssessQueryWriter, in that order, using the helper from
            // ValueReadingForValidation; sessionIds is refreshed here for the event query.
            if (assessment.getAssessmentForm().isDownloadable().equalsIgnoreCase("true")) {
                int assessmentId = assessment.getId();
                int formId = assessment.getAssessmentForm().getId();
                DatabaseHelper helper = ValueReadingForValidation.getDbHelper();
                ArrayList<Integer> detailIds = helper.getAssessmentFormInstructIds(formId);
                ArrayList<Integer> instructorNames = helper.getAssessmentFormInstructNames(formId);
                new AssessQueryWriter().writeAssessments(helper.getAssessments(assessmentId), xmlSerializer);
                new AssessQueryWriter().writeDetails(helper.getAssessmentDetail(assessmentId, detailIds, instructorNames), xmlSerializer);
                new AssessQueryWriter().writeSessions(helper.getAssessSession(assessmentId), xmlSerializer);
                sessionIds = helper.getAssessSessionIdsbyAssessment(assessmentId);
                new AssessQueryWriter().writeEventSessions(helper.getAssessEvents(sessionIds), xmlSerializer);
            } else {
                System.out.println("Downloadable False!!!!!");
            }
            // Version name and code are joined with a space into appVersion; the checked
            // NameNotFoundException from getPackageInfo leaves through the outer catch.
            String appVersionName = context.getPackageManager().getPackageInfo(VigilAssessmentApplication.class.getPackage().getName(), 0).versionName;
            int appVersionCode = context.getPackageManager().getPackageInfo(VigilAssessmentApplication.class.getPackage().getName(), 0).versionCode;

            // The header repeats the form flags the parser reads, spelled True or False, so the
            // document can be parsed again the same way.
            xmlSerializer.startTag(null, "AssessmentForm");
            xmlSerializer.attribute(null, "version", assessment.getAssessmentForm().getFormVersion());
            xmlSerializer.attribute(null, "appVersion", appVersionName + " " + appVersionCode);
            xmlSerializer.attribute(null, "deviceTracking", "" + isDeviceTrackingTurnedOn);
            xmlSerializer.attribute(null, "defaultOutput", assessment.getAssessmentForm().getDefaultReportTemplate());
            xmlSerializer.attribute(null, "Department", assessment.getAssessmentForm().getDepartment());
            xmlSerializer.attribute(null, "SubmitType", "" + submitType.getSubmitType());

            if (assessment.getAssessmentForm().isEnrollsheet())
                xmlSerializer.attribute(null, "EnrollSheet", "True");
            else
                xmlSerializer.attribute(null, "EnrollSheet", "False");

            if (assessment.getAssessmentForm().isTaskEnabled())
                xmlSerializer.attribute(null, "TaskEnable", "True");
            else
                xmlSerializer.attribute(null, "TaskEnable", "False");
            if (assessment.getAssessmentForm().isRecommendationGroup())
                xmlSerializer.attribute(null, "UseRecommendationGroup", "True");
            else
                xmlSerializer.attribute(null, "UseRecommendationGroup", "False");
            if (assessment.getAssessmentForm().isDVIForm())
                xmlSerializer.attribute(null, "DVIWorkflowEnabled", "True");
            else
                xmlSerializer.attribute(null, "DVIWorkflowEnabled", "False");
            xmlSerializer.startTag(null, "AssessmentFormID");
            xmlSerializer.text(assessment.getAssessmentForm().getFormId());
            xmlSerializer.endTag(null, "AssessmentFormID");

            xmlSerializer.startTag(null, "Title");
            xmlSerializer.text(assessment.getAssessmentForm().getFormName());
            xmlSerializer.endTag(null, "Title");

            // scoreGained is 0 whenever scoring is false ignoring case, otherwise the assessment's
            // total.
            xmlSerializer.startTag(null, "Scoring");
            xmlSerializer.attribute(null, "required", assessment.getAssessmentForm().getScoring());
            xmlSerializer.attribute(null, "maxScore", String.valueOf(assessment.getAssessmentForm().getMaxscore()));
            if (assessment.getAssessmentForm().getScoring().equalsIgnoreCase("false"))
                xmlSerializer.attribute(null, "scoreGained", "0");
            else
                xmlSerializer.attribute(null, "scoreGained", String.valueOf(assessment.getTotalscoregained()));
            // multiSelect is written back as False for 0 and True for anything else, the same
            // mapping the parser uses in reverse.
            if (assessment.getAssessmentForm().getMultiSelect() == 0) {
                xmlSerializer.attribute(null, "multiSelect", "False");
            } else {
                xmlSerializer.attribute(null, "multiSelect", "True");
            }
            xmlSerializer.endTag(null, "Scoring");

            xmlSerializer.startTag(null, "Pages");

            Collection<AssessmentFormPage> pages = assessment.getAssessmentForm().getAssessmentPages();

            // isForCoreSkill becomes true when any page has a non-empty isCoreSkill value; it then
            // marks the leading page as not a core skill.
            boolean isForCoreSkill = false;

            for (AssessmentFormPage page : pages) {
                if (!page.getIsCoreSkill().isEmpty()) {
                    isForCoreSkill = true;
                    break;
                }
            }

            // A page with pageID 0 and no name is always written before the form's own pages.
            xmlSerializer.startTag(null, "Page");
            xmlSerializer.attribute(null, "pageID", "0");
            if (isForCoreSkill)
                xmlSerializer.attribute(null, "isCoreSkill", "False");
            xmlSerializer.endTag(null, "Page");

            // Pages carry isCoreSkill only when the form gave one, and their name as text.
            for (AssessmentFormPage page : pages) {
                xmlSerializer.startTag(null, "Page");
                xmlSerializer.attribute(null, "pageID", page.getPageId());
                if (!page.getIsCoreSkill().isEmpty())
                    xmlSerializer.attribute(null, "isCoreSkill", page.getIsCoreSkill());
                xmlSerializer.text(page.getPageName());
                xmlSerializer.endTag(null, "Page");
            }

            xmlSerializer.endTag(null, "Pages");

            // Item input styles
            xmlSerializer.startTag(null, "InputStyles");

            // Styles come from the form's own collection. A null default option, arguments,
            // legend, option name or scoring value is written as an empty string, while optionId,
            // optionValue and optionLegend are written as stored.
            for (AssessmentFormItemInputStyle style : assessment.getAssessmentForm().getAssessmentFormItemInputStyles()) {
                xmlSerializer.startTag(null, "InputStyle");
                xmlSerializer.attribute(null, "styleId", style.getStyleId());
                // StyleTypeMap turns the enum back into the style type name used in the file.
                xmlSerializer.attribute(null, "styleType", AssessmentFormItemInputStyle.StyleTypeMap.get(style.getStyleType()));
                xmlSerializer.attribute(null, "defaultOption", ((style.getDefaultOption() != null) ? style.getDefaultOption().getOptionId() : ""));
                xmlSerializer.attribute(null, "styleArguments", ((style.getStyleArguments() != null) ? style.getStyleArguments() : ""));
                xmlSerializer.attribute(null, "styleLegend", ((style.getStyleLegend() != null) ? style.getStyleLegend() : ""));

                Collection<AssessmentFormItemInputOption> inputOptions = style.getInputOptions();

                for (AssessmentFormItemInputOption option : inputOptions) {
                    xmlSerializer.startTag(null, "InputOption");
                    xmlSerializer.attribute(null, "optionId", option.getOptionId());
                    xmlSerializer.attribute(null, "optionName", ((option.getOptionName() != null) ? option.getOptionName() : ""));
                    xmlSerializer.attribute(null, "optionValue", option.getOptionValue());
                    xmlSerializer.attribute(null, "scoringValue", ((option.getScoringValue() != null) ? option.getScoringValue() : ""));
                    xmlSerializer.attribute(null, "optionLegend", option.getOptionLegend());
                    xmlSerializer.endTag(null, "InputOption");
                }

                xmlSerializer.endTag(null, "InputStyle");
            }

            xmlSerializer.endTag(null, "InputStyles");
            xmlSerializer.endTag(null, "AssessmentForm");

            // If assessment has a graphical image, write it out
            if (assessment.getAssessmentGraphicalImage() != null && !assessment.getAssessmentGraphicalImage().isEmpty()) {
                xmlSerializer.startTag(null, "GraphicView");
                byte[] dataBytes = FileUtils.readFileToByteArray(new File(new URI(assessment.getAssessmentGraphicalImage())));
                String base64String = Base64.encodeToString(dataBytes, Base64.DEFAULT);
                xmlSerializer.attribute(null, "UDID", UUID.randomUUID().toString());
                xmlSerializer.attribute(null, "AttachmentType", "PHOTO");
                xmlSerializer.attribute(null, "MimeType", "image/jpeg");
                xmlSerializer.attribute(null, "Data", base64String);
                xmlSerializer.endTag(null, "GraphicView");
            }

            xmlSerializer.startTag(null, "RecordingDetails");

            xmlSerializer.startTag(null, "LoggerID");
            // A missing logger id, or the literal text null, falls back to this device's id from
            // getLoggerId.
            if (assessment.getLoggerId() == null || assessment.getLoggerId().equalsIgnoreCase("null"))
                xmlSerializer.text(getLoggerId(context));
            else
                xmlSerializer.text(assessment.getLoggerId());
            xmlSerializer.endTag(null, "LoggerID");

            xmlSerializer.startTag(null, "AssessmentID");
            // The assessment UUID ties this document to the attachment document, which writes the
            // same value.
            xmlSerializer.text(assessment.getUuid().toString());
            xmlSerializer.endTag(null, "AssessmentID");

            xmlSerializer.startTag(null, "TimeZone");
            // Current offset of the default time zone from UTC in minutes, including daylight
            // saving at export time; UTC+5:30 gives 330 and UTC-5 gives -300.
            xmlSerializer.text(String.valueOf(TimeZone.getDefault().getOffset(new Date().getTime()) / (60 * 1000)));
            xmlSerializer.endTag(null, "TimeZone");

            xmlSerializer.startTag(null, "StartTime");
            Date sDate = assessment.getStartDate();
            Log.e("START-DATE------",""+sDate);

            // A missing start date aborts the export with an exception, while a missing finish
            // date just leaves EndTime empty.
            if (sDate != null) {
                xmlSerializer.text(df.format(sDate));
            } else {
                throw new Exception("Assessment Null");
            }
            xmlSerializer.endTag(null, "StartTime");

            xmlSerializer.startTag(null, "EndTime");
            Date eDate = assessment.getFinishDate();
            if (eDate != null)
                xmlSerializer.text(df.format(eDate));
            xmlSerializer.endTag(null, "EndTime");

            xmlSerializer.startTag(null, "MeasuringSystem");

            String measuringSystem = assessment.getUnitUsed();
            boolean isImperial = false;
            // isImperial is true only for imperial ignoring case and decides the unit suffixes in
            // the fuel economy section; a null unit leaves MeasuringSystem empty and the suffixes
            // metric.
            if (measuringSystem != null) {
                isImperial = measuringSystem.equalsIgnoreCase("imperial");
                xmlSerializer.text(p4.UnitConverter.getMeasuringSystemName(measuringSystem));
            }

            xmlSerializer.endTag(null, "MeasuringSystem");

            //Sessions information start
            xmlSerializer.startTag(null, "Sessions");

            // Session IDs are positions 0, 1, 2 and so on in the order the assessment returns its
            // sessions; the fuel and event sections count sessions the same way to refer back to
            // them.
            int count = 0;
            for (AssessmentSession session : assessment.getAssessmentSessions()) {
                xmlSerializer.startTag(null, "Session");
                xmlSerializer.attribute(null, "ID", String.valueOf(count));
                // Both session dates must be set; a null date throws and aborts the export.
                xmlSerializer.attribute(null, "StartTime", df.format(session.getSessionStartDate().getTime()));
                xmlSerializer.attribute(null, "EndTime", df.format(session.getSessionFinishDate().getTime()));

                // InstructorName is written alongside InstructorId only when the id is set;
                // otherwise both attributes are empty strings.
                if (session.getInstructorId() != null) {
                    xmlSerializer.attribute(null, "InstructorId", session.getInstructorId());
                    xmlSerializer.attribute(null, "InstructorName", session.getInstructorName());
                } else {
                    xmlSerializer.attribute(null, "InstructorId", "");
                    xmlSerializer.attribute(null, "InstructorName", "");
                }

                // Background exports leave out per-session details, and the SessionDetails wrapper
                // is opened and closed only when a session has any.
                if (!isBackground) {
                    if (!session.getAssessmentSessionDetails().isEmpty()) {
                        System.out.println("MODE FALSE>>>>>>>" + session.getAssessmentSessionDetails().size());
                        xmlSerializer.startTag(null, "SessionDetails");
                    }
                    for (AssessmentDetail assessmentDetail : session.getAssessmentSessionDetails()) {
                        generateFieldTag(xmlSerializer, assessmentDetail, dbhelper);
                    }

                    if (!session.getAssessmentSessionDetails().isEmpty())
                        xmlSerializer.endTag(null, "SessionDetails");
                }

                xmlSerializer.endTag(null, "Session");

                // The counter advances for every session, written or not, so positions never
                // shift.
                count = count + 1; //add one to ID
            }

            xmlSerializer.endTag(null, "Sessions");
            //Sessions information end

            xmlSerializer.startTag(null, "StartedWithGpsFix");
            // Always true; nothing here checks for a fix.
            xmlSerializer.text("true");
            xmlSerializer.endTag(null, "StartedWithGpsFix");

            // A GPX track is written only for forms whose Downloadable equals false ignoring case
            // and that do not set DoNotTrack. An empty Downloadable is neither true nor false, so
            // such a form gets neither the query rows above nor the track.
            if (assessment.getAssessmentForm().isDownloadable().equalsIgnoreCase("false") && !assessment.getAssessmentForm().isDontTrack())
                gpxForAssessment(xmlSerializer, assessment, context, dbhelper);
            else
                Log.e("GPS Track", "False");

            xmlSerializer.endTag(null, "RecordingDetails");

            // Forms using a recommendation group write their events, grades, comments and the
            // grade picked per event instead of the single Grading block; the two never appear
            // together.
            if (assessment.getAssessmentForm().isRecommendationGroup()) {

                xmlSerializer.startTag(null, "RecommendationGroup");


                // Selected grades per event

                ArrayList<EventGradeSelection> eventGradeSelections = dbhelper.getMultipleGradesSelected(assessment.getId());
                // Copies into lists so entries can be reached by index; the order is whatever the
                // form's collections iterate.
                ArrayList<MultipleGrades> multipleGrades = new ArrayList<>(assessment.getAssessmentForm().getmMultipleGrades());
                ArrayList<GradeEvents> gradeEvents = new ArrayList<>(assessment.getAssessmentForm().getmGradeEvents());
                ArrayList<GradeEventComments> gradeEventComments = new ArrayList<>(assessment.getAssessmentForm().getmGradeEventComments());

                xmlSerializer.startTag(null, "GroupEvents");
                for (int x = 0; x < gradeEvents.size(); x++) {
                    xmlSerializer.startTag(null, "GroupEvent");
                    xmlSerializer.attribute(null, "eventId", gradeEvents.get(x).getEventId());
                    xmlSerializer.attribute(null, "eventName", gradeEvents.get(x).getEventName());
                    xmlSerializer.attribute(null, "sequence", gradeEvents.get(x).getSequence());
                    xmlSerializer.endTag(null, "GroupEvent");
                }
                xmlSerializer.endTag(null, "GroupEvents");

                xmlSerializer.startTag(null, "GroupGrades");
                for (int x = 0; x < multipleGrades.size(); x++) {
                    xmlSerializer.startTag(null, "GroupGrade");
                    xmlSerializer.attribute(null, "gradeId", multipleGrades.get(x).getGradeId());
                    xmlSerializer.attribute(null, "gradeName", multipleGrades.get(x).getGradeName());
                    xmlSerializer.attribute(null, "sequence", multipleGrades.get(x).getGradeSeq());
                    xmlSerializer.attribute(null, "score", multipleGrades.get(x).getScore());
                    xmlSerializer.endTag(null, "GroupGrade");
                }
                xmlSerializer.endTag(null, "GroupGrades");


                xmlSerializer.startTag(null, "Comments");
                for (int x = 0; x < gradeEventComments.size(); x++) {
                    xmlSerializer.startTag(null, "Comment");
                    xmlSerializer.attribute(null, "eventId", gradeEventComments.get(x).getEventId());
                    xmlSerializer.attribute(null, "gradeId", gradeEventComments.get(x).getGradeId());
                    xmlSerializer.attribute(null, "comments", gradeEventComments.get(x).getComment());
                    xmlSerializer.attribute(null, "score", gradeEventComments.get(x).getScore());
                    xmlSerializer.endTag(null, "Comment");
                }
                xmlSerializer.endTag(null, "Comments");

                xmlSerializer.startTag(null, "EventGrades");
                // One EventGrade per selection read from the database for this assessment id.
                for (int x = 0; x < eventGradeSelections.size(); x++) {
                    xmlSerializer.startTag(null, "EventGrade");
                    xmlSerializer.attribute(null, "eventId", eventGradeSelections.get(x).getEventId());
                    xmlSerializer.attribute(null, "gradeId", eventGradeSelections.get(x).getGradeId());
                    xmlSerializer.endTag(null, "EventGrade");
                }
                xmlSerializer.endTag(null, "EventGrades");

                xmlSerializer.endTag(null, "RecommendationGroup");
            } else {
                xmlSerializer.startTag(null, "Grading");
                xmlSerializer.startTag(null, "FinalGrades");
                // A null userSelectable is written as false.
                xmlSerializer.attribute(null, "userSelectable", (assessment.getAssessmentForm().getGradeSelectable() == null) ? "false" : assessment.getAssessmentForm().getGradeSelectable().toString());

                // keyValue is the chosen final grade, else the form's default grade, else -1.
                if (assessment.getFinalGrade() != null)
                    xmlSerializer.attribute(null, "keyValue", assessment.getFinalGrade().getGradeId());
                else {
                    if (assessment.getAssessmentForm().getDefaultGrade() != null)
                        xmlSerializer.attribute(null, "keyValue", assessment.getAssessmentForm().getDefaultGrade().getGradeId());
                    else
                        xmlSerializer.attribute(null, "keyValue", "-1");
                }

                // Every grade of the form is listed, not only the chosen one.
                for (AssessmentFormGrade grade : assessment.getAssessmentForm().getAssessmentGrades()) {
                    xmlSerializer.startTag(null, "Grade");
                    xmlSerializer.attribute(null, "gradeID", grade.getGradeId());

                    xmlSerializer.text(grade.getGradeDescription());

                    xmlSerializer.endTag(null, "Grade");
                }

                xmlSerializer.endTag(null, "FinalGrades");
                xmlSerializer.endTag(null, "Grading");
            }

            // Assessment Quality
            xmlSerializer.startTag(null, "AssessmentQuality");


            // Quality descriptions map to codes ignoring case: Unclassified to NA, Good to G,
            // Marginal to A and any other non-blank text to U; a blank or null description leaves
            // AssessmentQuality empty.
            if (assessment.getmQualityDescription() != null && assessment.getmQualityDescription().trim().length() != 0) {
                xmlSerializer.startTag(null, "Selected");
                if (assessment.getmQualityDescription().equalsIgnoreCase("Unclassified"))
                    xmlSerializer.text("NA");
                else if (assessment.getmQualityDescription().equalsIgnoreCase("Good"))
                    xmlSerializer.text("G");
                else if (assessment.getmQualityDescription().equalsIgnoreCase("Marginal"))
                    xmlSerializer.text("A");
                else xmlSerializer.text("U");

                xmlSerializer.endTag(null, "Selected");
            }
            xmlSerializer.endTag(null, "AssessmentQuality");
            // End Assessment Quality section

            xmlSerializer.startTag(null, "DriveDetails");

            Collection<AssessmentDetail> assessmentDetails;

            // Downloaded assessments use getAssessmentDetails without a level filter; others keep
            // only ASSESSMENT-level details, since session details are written under each Session
            // above.
            if (assessment.getDownloaded())
                assessmentDetails = assessment.getAssessmentDetails();
            else
                assessmentDetails = assessment.getAssessmentDetails(AssessmentFormDetail.DetailLevel.ASSESSMENT);
            // For enroll sheets, fill assessed_id and DriverName from the selected enrolment
            if(assessment.getAssessmentForm().isEnrollsheet()) {
                // For enroll sheets, the first comma-separated part of the enroll_type value is
                // looked up with readNameAndID, and the answer is split on commas into DriverName
                // from part 0 and assessed_id from part 1. For example A,42 sets DriverName to A
                // and assessed_id to 42. Only the in-memory details change, and a non-empty answer
                // without a comma throws and aborts the export.
                String assessedid = "";
                for (AssessmentDetail assessmentDetail : assessmentDetails) {
                    if (assessmentDetail.getmDetailId().equalsIgnoreCase("enroll_type")) {
                        assessedid = new String(assessmentDetail.getValue()).split(",")[0];
                        break;
                    }
                }


                String value = "";
                if(assessedid.isEmpty()==false)
                    value = dbhelper.readNameAndID(assessedid);

                if(!value.isEmpty())
                for (AssessmentDetail assessmentDetail : assessmentDetails) {
                    if (assessmentDetail.getmDetailId().equalsIgnoreCase("assessed_id")) {
                        assessmentDetail.setValue(value.split(",")[1].getBytes());
                    }

                    else if (assessmentDetail.getmDetailId().equalsIgnoreCase("DriverName")) {
                        assessmentDetail.setValue(value.split(",")[0].getBytes());
                    }
                }
            }

            for (AssessmentDetail assessmentDetail : assessmentDetails) {
                // The stopwatch detail is never exported; every other detail goes through
                // generateFieldTag.
                if(assessmentDetail.getmDetailId().equalsIgnoreCase("stopwatch"))
                {
                    continue;
                }

                else {
                    generateFieldTag(xmlSerializer, assessmentDetail, dbhelper);
                }
            }

            // The Comment element is always written, empty when the comment is null or blank.
            xmlSerializer.startTag(null, "Comment");
            if (assessment.getComments() != null && !assessment.getComments().trim().equals(""))
                xmlSerializer.text(assessment.getComments());
            xmlSerializer.endTag(null, "Comment");

            int sessionCounter = 0;
            for (AssessmentSession assSession : assessment.getAssessmentSessions()) {

                // Per session, the query selects LOCATION readings flagged as fuel readings,
                // newest first; a SQLException while adding the flag clause is only posted.
                QueryBuilder<AssessmentSensorData, Integer> queryBuilder = dbhelper.getGenericDao(AssessmentSensorData.class).queryBuilder();
                Where<AssessmentSensorData, Integer> where = queryBuilder.where();
                where.eq("mAssessmentSession", assSession);
                where.and();
                where.eq("mSensorType", AssessmentSensorData.SensorType.LOCATION);
                where.and();
                try {
                    where.eq("mFuelReading", true);
                } catch (SQLException ex) {
                    FirebasePostException.postException(ex);
                }
                queryBuilder.orderBy("mTime", false);

                try {
                    // The anonymous Iterable lets a for-each loop run over a DatasetIterator built
                    // from this query with the value 7500.
                    for (AssessmentSensorData sens : new Iterable<AssessmentSensorData>() {
                        @Override
                        public Iterator<AssessmentSensorData> iterator() {
                            return new DatasetIterator<AssessmentSensorData>(queryBuilder, 7500);
                        }
                    }) {

                        // Each reading whose record reports a fuel read writes one FuelEconomyData
                        // block tagged with the session position.
                        if (((LocationSensorData) sens.getSensorDataRecord()).isFuelRead()) {

                            xmlSerializer.startTag(null, "FuelEconomyData");
                            xmlSerializer.attribute(null, "Session", String.valueOf(sessionCounter));

                            xmlSerializer.startTag(null, "HighestTripSpeed");
                            // Stored measures are numeric strings parsed with Double.parseDouble
                            // and rounded to two decimals. HighestTripSpeed is left empty when
                            // missing, while the other measures write -1.
                            if (((LocationSensorData) sens.getSensorDataRecord()).getHighestTripSpeed() != null) {
                                if (isImperial) {
                                    xmlSerializer.text(Utilities.roundTwoDecimals(Double.parseDouble(((LocationSensorData) sens.getSensorDataRecord()).getHighestTripSpeed())) + " mph");
                                } else
                                    xmlSerializer.text(Utilities.roundTwoDecimals(Double.parseDouble(((LocationSensorData) sens.getSensorDataRecord()).getHighestTripSpeed())) + " kph");
                            }
                            xmlSerializer.endTag(null, "HighestTripSpeed");

                            xmlSerializer.startTag(null, "HighestTripRPM");
                            // RPM carries no unit choice; imperial and metric both get the RPM
                            // suffix.
                            if (((LocationSensorData) sens.getSensorDataRecord()).getHighestTripRPM() != null)
                                xmlSerializer.text(Utilities.roundTwoDecimals(Double.parseDouble(((LocationSensorData) sens.getSensorDataRecord()).getHighestTripRPM())) + " RPM");
                            else
                                xmlSerializer.text("-1");
                            xmlSerializer.endTag(null, "HighestTripRPM");

                            xmlSerializer.startTag(null, "AverageTripSpeed");
                            if (((LocationSensorData) sens.getSensorDataRecord()).getAverageSpeed() != null) {
                                if (isImperial) {
                                    xmlSerializer.text(Utilities.roundTwoDecimals(Double.parseDouble(((LocationSensorData) sens.getSensorDataRecord()).getAverageSpeed())) + " mph");
                                } else
                                    xmlSerializer.text(Utilities.roundTwoDecimals(Double.parseDouble(((LocationSensorData) sens.getSensorDataRecord()).getAverageSpeed())) + " kph");
                            } else
                                xmlSerializer.text("-1");
                            xmlSerializer.endTag(null, "AverageTripSpeed");

                            xmlSerializer.startTag(null, "TripDistanceTravelled");
                            if (((LocationSensorData) sens.getSensorDataRecord()).getTripDistanceTravelled() != null) {
                                if (isImperial) {
                                    xmlSerializer.text(Utilities.roundTwoDecimals(Double.parseDouble(((LocationSensorData) sens.getSensorDataRecord()).getTripDistanceTravelled())) + " mile");
                                } else
                                    xmlSerializer.text(Utilities.roundTwoDecimals(Double.parseDouble(((LocationSensorData) sens.getSensorDataRecord()).getTripDistanceTravelled())) + " km");
                            } else
                                xmlSerializer.text("-1");
                            xmlSerializer.endTag(null, "TripDistanceTravelled");

                            xmlSerializer.startTag(null, "TotalTripFuelUsed");
                            if (((LocationSensorData) sens.getSensorDataRecord()).getTotalTripFuelUsed() != null) {
                                if (isImperial) {
                                    xmlSerializer.text(Utilities.roundTwoDecimals(Double.parseDouble(((LocationSensorData) sens.getSensorDataRecord()).getTotalTripFuelUsed())) + " gallon");
                                } else
                                    xmlSerializer.text(Utilities.roundTwoDecimals(Double.parseDouble(((LocationSensorData) sens.getSensorDataRecord()).getTotalTripFuelUsed())) + " liter");
                            } else
                                xmlSerializer.text("-1");
                            xmlSerializer.endTag(null, "TotalTripFuelUsed");

                            xmlSerializer.startTag(null, "AverageTripFuelEconomy");
                            // Metric economy also writes the inverse: 12.5 km/l gives 12.50 km/l
                            // or 8.00 l/100km, since 100 / 12.5 = 8. Imperial writes only
                            // mile/gallon.
                            if (((LocationSensorData) sens.getSensorDataRecord()).getAverageTripFuelEconomy() != null) {
                                if (isImperial) {
                                    xmlSerializer.text(Utilities.roundTwoDecimals(Double.parseDouble(((LocationSensorData) sens.getSensorDataRecord()).getAverageTripFuelEconomy())) + " mile/gallon");
                                } else
                                    xmlSerializer.text(Utilities.roundTwoDecimals(Double.parseDouble(((LocationSensorData) sens.getSensorDataRecord()).getAverageTripFuelEconomy())) + " km/l" + " or " + Utilities.roundTwoDecimals(100d / Double.parseDouble(((LocationSensorData) sens.getSensorDataRecord()).getAverageTripFuelEconomy())) + " l/100km");

                            } else
                                xmlSerializer.text("-1");
                            xmlSerializer.endTag(null, "AverageTripFuelEconomy");

                            xmlSerializer.startTag(null, "TotalIdleFuelUsed");
                            if (((LocationSensorData) sens.getSensorDataRecord()).getTotalIdleFuelUsed() != null) {
                                if (isImperial) {
                                    xmlSerializer.text(Utilities.roundTwoDecimals(Double.parseDouble(((LocationSensorData) sens.getSensorDataRecord()).getTotalIdleFuelUsed())) + " gallon");

                                } else
                                    xmlSerializer.text(Utilities.roundTwoDecimals(Double.parseDouble(((LocationSensorData) sens.getSensorDataRecord()).getTotalIdleFuelUsed())) + " liter");

                            } else
                                xmlSerializer.text("-1");
                            xmlSerializer.endTag(null, "TotalIdleFuelUsed");

                            xmlSerializer.startTag(null, "TripTime");
                            if (((LocationSensorData) sens.getSensorDataRecord()).getTripTime() != null) {
                                // Trip and idle times are written as stored with an hh:mm:ss
                                // suffix; they are not parsed.
                                xmlSerializer.text(((LocationSensorData) sens.getSensorDataRecord()).getTripTime() + " hh:mm:ss");

                            } else
                                xmlSerializer.text("-1");
                            xmlSerializer.endTag(null, "TripTime");

                            xmlSerializer.startTag(null, "IdleHour");
                            if (((LocationSensorData) sens.getSensorDataRecord()).getIdleHour() != null) {
                                xmlSerializer.text(((LocationSensorData) sens.getSensorDataRecord()).getIdleHour() + " hh:mm:ss");

                            } else
                                xmlSerializer.text("-1");
                            xmlSerializer.endTag(null, "IdleHour");

                            xmlSerializer.endTag(null, "FuelEconomyData");
                        }
                    }
                } catch (Exception ex) {
                    // A failure in one session's fuel data is posted and the export goes on with
                    // the next session; the counter below still advances so later sessions keep
                    // their positions.
                    FirebasePostException.postException(ex);
                }
                sessionCounter = sessionCounter + 1;
            }

            // Comfort scores are always written as -1; no score is computed here.
            xmlSerializer.startTag(null, "ComfortScoreData");

            xmlSerializer.startTag(null, "AccelerationScore");
            xmlSerializer.text("-1");
            xmlSerializer.endTag(null, "AccelerationScore");

            xmlSerializer.startTag(null, "BrakingScore");
            xmlSerializer.text("-1");
            xmlSerializer.endTag(null, "BrakingScore");

            xmlSerializer.startTag(null, "CorneringScore");
            xmlSerializer.text("-1");
            xmlSerializer.endTag(null, "CorneringScore");

            xmlSerializer.endTag(null, "ComfortScoreData");

            xmlSerializer.endTag(null, "DriveDetails");

            xmlSerializer.startTag(null, "EventGroups");

            // groupID counts categories across all pages, while typeID restarts at 0 in each
            // category; both are positions, not ids from the form.
            int groupID = 0;
            for (AssessmentFormPage page : assessment.getAssessmentForm().getAssessmentPages()) {
                for (AssessmentFormCategory category : page.getAssessmentCategories()) {
                    xmlSerializer.startTag(null, "EventGroup");
                    xmlSerializer.attribute(null, "group_name_id", category.getCategoryId());
                    xmlSerializer.attribute(null, "groupID", String.valueOf(groupID));
                    xmlSerializer.attribute(null, "page", page.getPageId());
                    xmlSerializer.startTag(null, "GroupName");
                    xmlSerializer.text(category.getCategoryName());
                    xmlSerializer.endTag(null, "GroupName");

                    xmlSerializer.startTag(null, "EventTypes");

                    int eventTypeID = 0;
                    for (AssessmentFormItem item : category.getAssessmentItems()) {
                        xmlSerializer.startTag(null, "EventType");
                        xmlSerializer.attribute(null, "et_name_id", item.getItemId());
                        xmlSerializer.attribute(null, "typeID", String.valueOf(eventTypeID));
                        xmlSerializer.attribute(null, "inputStyle", item.getInputStyle().getStyleId());
                        // assessed is asked from DatabaseManager for this assessment and item, one
                        // lookup per item.
                        xmlSerializer.attribute(null, "assessed", String.valueOf(DatabaseManager.getInstance().isAssessmentFormItemAssessed(assessment, item)));
                        if (item.getPreAssignedScore() == 1)
                            xmlSerializer.attribute(null, "preAssigned", "True");
                        else
                            xmlSerializer.attribute(null, "preAssigned", "False");

                        // scoringValue and maxEventScore are written through string concatenation,
                        // so a null maxEventScore would appear as the text null.
                        xmlSerializer.attribute(null, "scoringValue", "" + item.getScoringValue());
                        xmlSerializer.attribute(null, "maxEventScore", "" + item.getMaxEventScore());
                        xmlSerializer.attribute(null, "textBox", item.getTextbox());
                        if (item.getLabel() != null)
                            xmlSerializer.attribute(null, "label", item.getLabel());

                        xmlSerializer.startTag(null, "Description");
                        xmlSerializer.text(item.getItemName());
                        xmlSerializer.endTag(null, "Description");

                        // Significance and Advice are always written, empty when the item has no
                        // such description; if several descriptions share a title, their texts are
                        // written one after another in the same element.
                        xmlSerializer.startTag(null, "Significance");
                        for (AssessmentFormItemDescription description : item.getDescriptions())
                            if (description.getDescriptionTitle().equals("Significance"))
                                xmlSerializer.text(description.getDescription());
                        xmlSerializer.endTag(null, "Significance");

                        xmlSerializer.startTag(null, "Advice");
                        for (AssessmentFormItemDescription description : item.getDescriptions())
                            if (description.getDescriptionTitle().equals("Advice"))
                                xmlSerializer.text(description.getDescription());

                        xmlSerializer.endTag(null, "Advice");

                        //Writes out titled descriptions other than Significance and Advice
                        for (AssessmentFormItemDescription description : item.getDescriptions()) {
                            // Any other description title becomes its own element name, so such
                            // titles must be valid XML names.
                            if (!description.getDescriptionTitle().equals("Significance") && !description.getDescriptionTitle().equals("Advice")) {
                                xmlSerializer.startTag(null, description.getDescriptionTitle());
                                xmlSerializer.text(description.getDescription());
                                xmlSerializer.endTag(null, description.getDescriptionTitle());
                            }
                        }

                        xmlSerializer.startTag(null, "Events");

                        int sessionCount = 0;
                        for (AssessmentSession session : assessment.getAssessmentSessions()) {
                            try {

                                // Events are fetched per session and item; eventID restarts at 0
                                // for each pair and Session holds the session position.
                                QueryBuilder<AssessmentEvent, Integer> queryBuilderForEvent = dbhelper.getGenericDao(AssessmentEvent.class).queryBuilder();
                                Where<AssessmentEvent, Integer> where = queryBuilderForEvent.where();
                                where.eq("mAssessmentSession", session);
                                where.and();
                                where.eq("mAssessmentFormItem", item.getId());

                                int eventCount = 0;
                                for (final AssessmentEvent evnt : queryBuilderForEvent.query()) {

                                    xmlSerializer.startTag(null, "Event");
                                    xmlSerializer.attribute(null, "eventID", String.valueOf(eventCount));
                                    xmlSerializer.attribute(null, "ignore", String.valueOf(evnt.isIgnored()));

                                    xmlSerializer.attribute(null, "Session", String.valueOf(sessionCount));

                                    xmlSerializer.startTag(null, "Value");

                                    // draw_on_image items carry no score, so their Value is -1.
                                    if (!evnt.getAssessmentFormItem().getInputStyle().getStyleId().equalsIgnoreCase("draw_on_image"))
                                        xmlSerializer.text(String.valueOf(evnt.getScore()));
                                    else
                                        xmlSerializer.text("-1");

                                    xmlSerializer.endTag(null, "Value"); //Value end

                                    if (evnt.getimageId() != null) {
                                        if (!evnt.getimageId().isEmpty()) {
                                            xmlSerializer.startTag(null, "EditedImageSourceId");
                                            xmlSerializer.text(evnt.getimageId());
                                            xmlSerializer.endTag(null, "EditedImageSourceId");
                                        }
                                    }

                                    // Score tag, used for both checkbox and button scoring types
                                    xmlSerializer.startTag(null, "Score");

                                    // When the form is scored, Score holds the item's scored value
                                    // rather than the event's own score.
                                    if (assessment.getAssessmentForm().getScoring().equalsIgnoreCase("true")) {
                                        xmlSerializer.text(String.valueOf(evnt.getAssessmentFormItem().getScored()));
                                    } else {
                                        xmlSerializer.text(String.valueOf(evnt.getScore()));
                                    }

                                    xmlSerializer.endTag(null, "Score");

                                    // inputValue appears only for items whose textBox is true
                                    // ignoring case; a null input writes the event type followed
                                    // by the text null.
                                    if (evnt.getAssessmentFormItem().getTextbox().equalsIgnoreCase("true")) {

                                        xmlSerializer.startTag(null, "inputValue");
                                        if (evnt.getInputValue() != null)
                                            xmlSerializer.text(evnt.getInputValue());
                                        else xmlSerializer.text(evnt.getEventType() + "null");
                                        xmlSerializer.endTag(null, "inputValue");
                                    }


                                    Collection<AssessmentSensorData> evntSensorData = evnt.getAssessmentSensorData();

                                    // Readings attached to the event are written one block each,
                                    // and each block's Time is the event's time, not the
                                    // reading's. An event without readings gets one block of zero
                                    // coordinates and readings.
                                    if (evntSensorData != null && evnt.getAssessmentSensorData().size() != 0) {
                                        ArrayList<AssessmentSensorData> trimmedSensorCollection = new ArrayList<>(evnt.getAssessmentSensorData());
                                        // Only the last reading is kept when the form saves a single selection
                                        if (session.getAssessment().getAssessmentForm().isSaveSelection()) {
                                            // With SaveSelection on, only the last reading in the
                                            // collection's order is kept.
                                            if (trimmedSensorCollection.size() > 1) {
                                                ArrayList<AssessmentSensorData> lastSensorData = new ArrayList<>();
                                                lastSensorData.add(trimmedSensorCollection.get(trimmedSensorCollection.size() - 1));
                                                trimmedSensorCollection = lastSensorData;
                                            }
                                        }

                                        for (AssessmentSensorData sensor : trimmedSensorCollection) {

                                            xmlSerializer.startTag(null, "Time");
                                            xmlSerializer.text(df.format(evnt.getTime()));
                                            xmlSerializer.endTag(null, "Time");

                                            xmlSerializer.startTag(null, "Longitude");
                                            xmlSerializer.text(String.valueOf(((LocationSensorData) sensor.getSensorDataRecord()).getLongitude()));
                                            xmlSerializer.endTag(null, "Longitude");

                                            xmlSerializer.startTag(null, "Latitude");
                                            xmlSerializer.text(String.valueOf(((LocationSensorData) sensor.getSensorDataRecord()).getLatitude()));
                                            xmlSerializer.endTag(null, "Latitude");

                                            xmlSerializer.startTag(null, "Speed");
                                            xmlSerializer.text(String.valueOf(((LocationSensorData) sensor.getSensorDataRecord()).getSpeed()));
                                            xmlSerializer.endTag(null, "Speed");

                                            xmlSerializer.startTag(null, "AcceleratorPedalPosition");
                                            xmlSerializer.text(String.valueOf(((LocationSensorData) sensor.getSensorDataRecord()).getPedalPercent()));
                                            xmlSerializer.endTag(null, "AcceleratorPedalPosition");

                                            xmlSerializer.startTag(null, "Distance");
                                            xmlSerializer.text(String.valueOf(((LocationSensorData) sensor.getSensorDataRecord()).getMdistance()));
                                            xmlSerializer.endTag(null, "Distance");

                                            xmlSerializer.startTag(null, "Brake");
                                            xmlSerializer.text(String.valueOf(((LocationSensorData) sensor.getSensorDataRecord()).getBrakePressure()));
                                            xmlSerializer.endTag(null, "Brake");
                                        }
                                    } else {
                                        xmlSerializer.startTag(null, "Time");
                                        xmlSerializer.text(df.format(evnt.getTime()));
                                        xmlSerializer.endTag(null, "Time");

                                        xmlSerializer.startTag(null, "Longitude");
                                        xmlSerializer.text("0.0");
                                        xmlSerializer.endTag(null, "Longitude");

                                        xmlSerializer.startTag(null, "Latitude");
                                        xmlSerializer.text("0.0");
                                        xmlSerializer.endTag(null, "Latitude");

                                        xmlSerializer.startTag(null, "Speed");
                                        xmlSerializer.text("0");
                                        xmlSerializer.endTag(null, "Speed");

                                        xmlSerializer.startTag(null, "AcceleratorPedalPosition");
                                        xmlSerializer.text("0");
                                        xmlSerializer.endTag(null, "AcceleratorPedalPosition");

                                        xmlSerializer.startTag(null, "Distance");
                                        xmlSerializer.text("0");
                                        xmlSerializer.endTag(null, "Distance");

                                        xmlSerializer.startTag(null, "Brake");
                                        xmlSerializer.text("0");
                                        xmlSerializer.endTag(null, "Brake");
                                    }
                                    xmlSerializer.startTag(null, "Attachments");

                                    // Only ids, types and MIME types are written here; file data
                                    // goes into the separate document from exportAttachmentsToXML.
                                    for (AssessmentEventAttachment attachment : evnt.getUndeletedEventAttachments()) {
                                        xmlSerializer.startTag(null, "Attachment");
                                        xmlSerializer.attribute(null, "attachmentId", attachment.getUuid().toString());
                                        xmlSerializer.attribute(null, "attachmentType", attachment.getAttachmentType().toString());
                                        xmlSerializer.attribute(null, "attachmentMimeType", attachment.getMimeType());

                                        // Any undeleted attachment in the whole assessment is
                                        // enough to raise the flag; it is never lowered again
                                        // during this export.
                                        SubmitExportService.attachmentsEnabled = true;

                                        xmlSerializer.endTag(null, "Attachment");
                                    }
                                    xmlSerializer.endTag(null, "Attachments");

                                    // Task is written only when the event has one.
                                    if (evnt.getTask() != null) {
                                        xmlSerializer.startTag(null, "Task");
                                        xmlSerializer.attribute(null, "TaskList", evnt.getTask().getTasklist());
                                        xmlSerializer.attribute(null, "Title", evnt.getTask().getTitle());
                                        xmlSerializer.attribute(null, "Location", evnt.getTask().getLocation());
                                        xmlSerializer.attribute(null, "Description", evnt.getTask().getDescription());
                                        xmlSerializer.attribute(null, "Method", "ASSESSMENT");
                                        // With a risk matrix the cell id goes in MatrixId and
                                        // Priority is empty; otherwise MatrixId is empty and
                                        // Priority holds the task priority. Status is always 0,
                                        // Method always ASSESSMENT and a null VehicleId becomes an
                                        // empty string.
                                        if (evnt.getTask().isRiskMatrixAvailable()) {
                                            xmlSerializer.attribute(null, "MatrixId", evnt.getTask().getCellId());
                                            xmlSerializer.attribute(null, "Priority", "");

                                        } else {
                                            xmlSerializer.attribute(null, "MatrixId", "");
                                            xmlSerializer.attribute(null, "Priority", evnt.getTask().getPriority());
                                        }
                                        if (evnt.getTask().getVehicleId() != null) {
                                            xmlSerializer.attribute(null, "VehicleId", evnt.getTask().getVehicleId());
                                        } else
                                            xmlSerializer.attribute(null, "VehicleId", "");
                                        xmlSerializer.attribute(null, "Status", "0");
                                        xmlSerializer.attribute(null, "AssignTo", evnt.getTask().getAssignTo());
                                        xmlSerializer.attribute(null, "DueDate", evnt.getTask().getDueDate());

                                        xmlSerializer.endTag(null, "Task");
                                    }


                                    // An edited image also counts as an attachment to upload
                                    if (!SubmitExportService.attachmentsEnabled) {
                                        // A non-empty edited image id raises the flag when no
                                        // attachment has done so yet.
                                        if (evnt.getimageId() != null) {
                                            SubmitExportService.attachmentsEnabled = !evnt.getimageId().isEmpty();
                                        }
                                    }

                                    xmlSerializer.endTag(null, "Event"); //Close Event tag

                                    eventCount++;
                                }
                            } catch (SQLException ex) {
                                // A query failure for one session is posted and the next session
                                // is tried; the open Events and EventType are still closed after
                                // the loop.
                                FirebasePostException.postException(ex);
                            }

                            sessionCount = sessionCount + 1;
                        }

                        xmlSerializer.endTag(null, "Events");
                        xmlSerializer.endTag(null, "EventType");

                        eventTypeID = eventTypeID + 1;
                    }
                    xmlSerializer.endTag(null, "EventTypes");
                    xmlSerializer.endTag(null, "EventGroup");

                    groupID = groupID + 1;
                }
            }

            xmlSerializer.endTag(null, "EventGroups");

            // The email block is written only for DirectSubmit and SubmitForApproval and only when
            // a manager or group list is set.
            if ((submitType == SubmitExportService.SubmitType.DirectSubmit || submitType == SubmitExportService.SubmitType.SubmitForApproval) && (assessment.getGroupCheckedList() != null || assessment.getManagerCheckedList() != null)) {
                xmlSerializer.startTag(null, "RecommendEmailDetail");


                if (assessment.getEmailBodyMessage() != null) {
                    xmlSerializer.startTag(null, "Message");
                    xmlSerializer.text(assessment.getEmailBodyMessage());
                    xmlSerializer.endTag(null, "Message");
                }


                if (assessment.getManagerCheckedList() != null) {
                    StringBuilder managerIds = new StringBuilder();
                    xmlSerializer.startTag(null, "ManagerId");
                    // Ids are joined with commas and no trailing comma, so ids 3, 7 and 9 give
                    // 3,7,9; the one-element branch gives the same text the loop would, and an
                    // empty list gives an empty element.
                    if (assessment.getManagerCheckedList().size() == 1) {
                        managerIds.append(assessment.getManagerCheckedList().get(0).getId());
                    } else {
                        // comma separated ids
                        for (int x = 0; x < assessment.getManagerCheckedList().size(); x++) {
                            managerIds.append(assessment.getManagerCheckedList().get(x).getId());
                            if (!(assessment.getManagerCheckedList().size() - 1 == x)) {
                                managerIds.append(",");
                            }
                        }
                    }
                    xmlSerializer.text(managerIds.toString());
                    xmlSerializer.endTag(null, "ManagerId");
                }

                if (assessment.getGroupCheckedList() != null) {
                    StringBuilder groupIds = new StringBuilder();
                    xmlSerializer.startTag(null, "ManagerGroupIds");
                    if (assessment.getGroupCheckedList().size() == 1) {
                        groupIds.append(assessment.getGroupCheckedList().get(0).getId());
                    } else {
                        // comma separated ids
                        for (int x = 0; x < assessment.getGroupCheckedList().size(); x++) {
                            groupIds.append(assessment.getGroupCheckedList().get(x).getId());
                            if (!(assessment.getGroupCheckedList().size() - 1 == x)) {
                                groupIds.append(",");
                            }
                        }
                    }
                    xmlSerializer.text(groupIds.toString());
                    xmlSerializer.endTag(null, "ManagerGroupIds");
                }

                xmlSerializer.endTag(null, "RecommendEmailDetail");
            }

            xmlSerializer.endTag(null, "VigilForm");
            // flush pushes buffered output into the stream, which stays open for the caller to
            // close.
            xmlSerializer.flush();
        } catch (Throwable throwable) {
            // Wraps nothing: the original throwable, including the export's own Assessment Null
            // exception, reaches the caller unchanged.
            throw sneakyThrow(throwable);
        } finally {
            // Pairs with the getHelper call at the start, keeping OpenHelperManager's use count
            // balanced even when the export fails.
            OpenHelperManager.releaseHelper();
        }
    }

    /**
     * Writes every event attachment and edited image of the assessment, with file data
     * Base64-encoded, into a separate attachments document. Events with neither attachments nor an
     * edited image are skipped. Unlike the main export, a missing start date is only posted, IO
     * and serializer failures are posted instead of rethrown, and a query or URI failure affects
     * only one item and session.
     */
    public static void exportAttachmentsToXML(OutputStream out, Assessment assessment, Context context) {
        XmlSerializer xmlSerializer;
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

        try {
            // Same timestamp pattern as the main export, so StartTime and EndTime match between
            // the two documents.
            DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.S", Locale.US);

            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            xmlSerializer = pullParserFactory.newSerializer();

            xmlSerializer.setOutput(out, Charset.defaultCharset().name());

            xmlSerializer.startDocument(null, null);

            xmlSerializer.startTag(null, "PelnerelAttachments");

            //<RecordingDetails>
            xmlSerializer.startTag(null, "RecordingDetails");

            // Same logger id rule as the main export, so both documents carry the same LoggerID.
            xmlSerializer.startTag(null, "LoggerID");
            if (assessment.getLoggerId() == null || assessment.getLoggerId().equalsIgnoreCase("null"))
                xmlSerializer.text(getLoggerId(context));
            else
                xmlSerializer.text(assessment.getLoggerId());
            xmlSerializer.endTag(null, "LoggerID");

            xmlSerializer.startTag(null, "AssessmentID");
            xmlSerializer.text(assessment.getUuid().toString());
            xmlSerializer.endTag(null, "AssessmentID");

            xmlSerializer.startTag(null, "TimeZone");
            xmlSerializer.text(String.valueOf(TimeZone.getDefault().getOffset(new Date().getTime()) / (60 * 1000)));
            xmlSerializer.endTag(null, "TimeZone");

            xmlSerializer.startTag(null, "StartTime");
            Date sDate = assessment.getStartDate();
            Log.e("START-DATE------",""+sDate);
            // A missing start date is posted and StartTime is left empty; the document is still
            // written.
            if (sDate != null) {
                xmlSerializer.text(dateFormat.format(sDate));
            } else {
                FirebasePostException.postException(new Exception("Assessment Null"));
            }
            xmlSerializer.endTag(null, "StartTime");

            xmlSerializer.startTag(null, "EndTime");
            Date eDate = assessment.getFinishDate();
            if (eDate != null)
                xmlSerializer.text(dateFormat.format(eDate));
            xmlSerializer.endTag(null, "EndTime");
            //</RecordingDetails>
            xmlSerializer.endTag(null, "RecordingDetails");

            // Attachments are grouped by page, category, item and session, the same nesting the
            // main export uses for events.
            for (AssessmentFormPage assessmentFormPage : assessment.getAssessmentForm().getAssessmentPages()) {
                for (AssessmentFormCategory assessmentFormCategory : assessmentFormPage.getAssessmentCategories()) {
                    for (AssessmentFormItem assessmentFormItem : assessmentFormCategory.getAssessmentItems()) {
                        for (AssessmentSession assSession : assessment.getAssessmentSessions()) {
                            // A query or URI failure closes the open tags and moves on to the next session
                            try {
                                QueryBuilder<AssessmentEvent, Integer> queryBuilderForEvent = helper.getGenericDao(AssessmentEvent.class).queryBuilder();
                                Where<AssessmentEvent, Integer> where = queryBuilderForEvent.where();
                                where.eq("mAssessmentSession", assSession);
                                where.and();
                                where.eq("mAssessmentFormItem", assessmentFormItem.getId());

                                for (final AssessmentEvent assessmentEvent : queryBuilderForEvent.query()) {
                                    // Events with no edited image and no undeleted attachments
                                    // write nothing at all.
                                    if ((assessmentEvent.getimageId() == null || assessmentEvent.getimageId().isEmpty()) && assessmentEvent.getUndeletedEventAttachments().size() <= 0)
                                        continue;

                                    Bitmap thumb;
                                    // One Attachments block is written per event, so an event with
                                    // several files gets one block holding several Attachment
                                    // elements.
                                    xmlSerializer.startTag(null, "Attachments");

                                    for (AssessmentEventAttachment assessmentEventAttachment : assessmentEvent.getUndeletedEventAttachments()) {
                                        //<Attachment>
                                        xmlSerializer.startTag(null, "Attachment");
                                        xmlSerializer.attribute(null, "attachmentId", assessmentEventAttachment.getUuid().toString());
                                        xmlSerializer.attribute(null, "attachmentType", assessmentEventAttachment.getAttachmentType().toString());
                                        xmlSerializer.attribute(null, "attachmentMimeType", assessmentEventAttachment.getMimeType());
                                        final ByteArrayOutputStream stream = new ByteArrayOutputStream();

                                        String uri = assessmentEventAttachment.getAttachmentUri();
                                        // Images whose URI contains the package prefix tested here
                                        // are read from the attachment folder by file name; other
                                        // images are loaded through
                                        // BitmapUtils.getDownsampledBitmap with the arguments 800
                                        // and 0.
                                        if (assessmentEventAttachment.getMimeType().contains("image")) {
                                            if (uri.contains("com.pelnerel")) {
                                                String[] path = uri.split("/");
                                                String name = path[path.length - 1];

                                                File mediaFile = new File(new URI(attachUri + name));
                                                byte[] imageBytes = FileUtils.readFileToByteArray(mediaFile);
                                                thumb = BitmapFactory.decodeByteArray(imageBytes , 0, imageBytes.length);
                                            } else {
                                                thumb = new BitmapUtils().getDownsampledBitmap(context, Uri.parse(assessmentEventAttachment.getAttachmentUri()), 800, 0);
                                            }

                                            // Images taller than 600 or wider than 800 are scaled
                                            // to exactly 800 by 600 without keeping the aspect
                                            // ratio, so 1600 by 1200 becomes 800 by 600 and 1000
                                            // by 400 also becomes 800 by 600.
                                            if (thumb != null && (thumb.getHeight() > 600 || thumb.getWidth() > 800)) {
                                                thumb = Bitmap.createScaledBitmap(thumb,800,600,true);
                                            }

                                            // Images are re-encoded as JPEG at quality 70 before
                                            // Base64; a bitmap that failed to decode is written as
                                            // the text NULL.
                                            if (thumb != null) {
                                                thumb.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                                                String encode = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                                                xmlSerializer.attribute(null, "attachmentData", encode);
                                                Log.e("Attached Images IN XML", encode);
                                            } else
                                                xmlSerializer.attribute(null, "attachmentData", "NULL");
                                        } else {
                                            // Non-image attachments are read from the attachment
                                            // folder by the last path segment of their URI and
                                            // encoded byte for byte, without resizing.
                                            String[] path = uri.split("/");
                                            String name = path[path.length - 1];

                                            String encode = Base64.encodeToString(FileUtils.readFileToByteArray(new File(new URI(attachUri + name))), Base64.DEFAULT);
                                            xmlSerializer.attribute(null, "attachmentData", encode);
                                            Log.e("Attached Vid/Aud IN XML", encode);
                                        }
                                        xmlSerializer.endTag(null, "Attachment");
                                        //</Attachment>
                                    }

                                    // The edited image of the event is exported as a photo attachment
                                    if (assessmentEvent.getimageId() != null ) {
                                        // The edited image is read from the attachment folder
                                        // under its image id and written as a PHOTO with MIME type
                                        // image/jpeg.
                                        if (!assessmentEvent.getimageId().isEmpty()) {
                                            //<Attachment>
                                            xmlSerializer.startTag(null, "Attachment");
                                            xmlSerializer.attribute(null, "attachmentId", assessmentEvent.getimageId());
                                            xmlSerializer.attribute(null, "attachmentType", "PHOTO");
                                            xmlSerializer.attribute(null, "attachmentMimeType", "image/jpeg");

                                            final ByteArrayOutputStream stream = new ByteArrayOutputStream();

                                            File mediaFile = new File(new URI(attachUri + assessmentEvent.getimageId()));
                                            byte[] imageBytes = FileUtils.readFileToByteArray(mediaFile);
                                            thumb = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

                                            if (thumb == null){
                                                xmlSerializer.attribute(null, "attachmentData", "NULL");
                                            } else {
                                                try {
                                                    // Same size rule as above: anything larger than 800
                                                    // by 600 is scaled to exactly 800 by 600.
                                                    if (thumb.getHeight() > 600 || thumb.getWidth() > 800)
                                                    {
                                                        thumb = Bitmap.createScaledBitmap(thumb, 800, 600, true);
                                                    }

                                                    thumb.compress(Bitmap.CompressFormat.JPEG, 70, stream);

                                                    String encode = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

                                                    xmlSerializer.attribute(null, "attachmentData", encode);
                                                    Log.e("Attach", encode);
                                                } catch (Exception e) {
                                                    // A failure while scaling or encoding only this
                                                    // image is posted and NULL is written, keeping the
                                                    // Attachment element complete.
                                                    FirebasePostException.postException(e);
                                                    xmlSerializer.attribute(null, "attachmentData", "NULL");
                                                }
                                            }

                                            xmlSerializer.endTag(null, "Attachment");
                                        }
                                    }

                                    // Closes the event's block once its attachments and edited
                                    // image are written.
                                    xmlSerializer.endTag(null, "Attachments");
                                }
                            } catch (SQLException | URISyntaxException ex) {
                                // On a query or URI failure the error is posted and NULL
                                // attachment data is written before an Attachment and an
                                // Attachments tag are closed, then the next session is tried.
                                FirebasePostException.postException(ex);
                                xmlSerializer.attribute(null, "attachmentData", "NULL");
                                xmlSerializer.endTag(null, "Attachment");
                                xmlSerializer.endTag(null, "Attachments");
                            }
                        }
                    }
                }
            }

            // Closing the root and flushing happen only when no IO or serializer error escaped the
            // loops.
            xmlSerializer.endTag(null, "PelnerelAttachments");

            xmlSerializer.flush();
        }  catch (XmlPullParserException | IOException e){
            // A file read failure or serializer error ends the whole document; it is posted, not
            // rethrown, so callers cannot tell from the return.
            FirebasePostException.postException(e);
        } finally {
            // Released in every case, matching the getHelper call at the start.
            OpenHelperManager.releaseHelper();
        }
    }

    /**
     * Writes one Field element for a detail that has a form detail; details without one write
     * nothing. Attributes are written before the text because an XmlPull serializer accepts
     * attributes only before any content. Always returns an empty string.
     */
    private static String generateFieldTag(XmlSerializer xmlSerializer, AssessmentDetail assessmentDetail, DatabaseHelper helper) throws IOException {
        if (assessmentDetail.getFormDetail() != null) {
            xmlSerializer.startTag(null, "Field");
            xmlSerializer.attribute(null, "type", assessmentDetail.getFormDetail().getDetailId());
            xmlSerializer.attribute(null, "label", assessmentDetail.getFormDetail().getDetailName());
            // page is always 0 in exported fields.
            xmlSerializer.attribute(null, "page", "0");

            // autoPopulateQuery is written only for ONUPLOAD details.
            switch (assessmentDetail.getFormDetail().getAutoPopulateMode()) {
                case NEVER:
                    xmlSerializer.attribute(null, "autoPopulate", "Never");
                    break;
                case ONUPLOAD:
                    xmlSerializer.attribute(null, "autoPopulate", "OnUpload");
                    xmlSerializer.attribute(null, "autoPopulateQuery", assessmentDetail.getFormDetail().getAutoPopulateQuery());
                    break;
            }

            switch (assessmentDetail.getFormDetail().getDetailType()) {
                case TEXT:
                    xmlSerializer.attribute(null, "input", "text");
                    // The value bytes are turned into a String with the platform default charset.
                    // assessor_id is upper-cased with Locale.US, so the result does not depend on
                    // the device language.
                    if (assessmentDetail.getValue() != null) {
                        // Assessor ID is exported in upper case
                        if(assessmentDetail.getFormDetail().getDetailId().equalsIgnoreCase("assessor_id"))
                        xmlSerializer.text(new String(assessmentDetail.getValue()).toUpperCase(Locale.US));
                        else xmlSerializer.text(new String(assessmentDetail.getValue()));
                    }
                    break;
                case NUMBER:
                    xmlSerializer.attribute(null, "input", "number");
                    // NUMBER is written as text exactly like TEXT, including the assessor_id
                    // upper-casing.
                    if (assessmentDetail.getValue() != null)
                        // Assessor ID is exported in upper case
                        if(assessmentDetail.getFormDetail().getDetailId().equalsIgnoreCase("assessor_id"))
                            xmlSerializer.text(new String(assessmentDetail.getValue()).toUpperCase(Locale.US));
                        else xmlSerializer.text(new String(assessmentDetail.getValue()));
                    break;
                case TIME:
                    xmlSerializer.attribute(null, "input", "time");
                    // Time, date, date_time and enroll values are written as stored text, without
                    // reformatting.
                    if (assessmentDetail.getValue() != null)
                        xmlSerializer.text(new String(assessmentDetail.getValue()));
                    break;
                case DATE:
                    xmlSerializer.attribute(null, "input", "date");
                    if (assessmentDetail.getValue() != null)
                        xmlSerializer.text(new String(assessmentDetail.getValue()));
                    break;
                case INK:
                    xmlSerializer.attribute(null, "input", "ink");
                    xmlSerializer.attribute(null, "format", "png");
                    if (assessmentDetail.getValue() != null) {
                        Log.e("detail.getValue", "" + assessmentDetail.getValue().length);
                        // Ink bytes are written as Base64 with format png; Base64.DEFAULT inserts
                        // a line break every 76 characters.
                        xmlSerializer.text(Base64.encodeToString(assessmentDetail.getValue(), Base64.DEFAULT));
                    }
                    break;
                case DATE_TIME:
                    xmlSerializer.attribute(null, "input", "date_time");
                    if (assessmentDetail.getValue() != null)
                        xmlSerializer.text(new String(assessmentDetail.getValue()));
                    break;
                case ENROLL:
                    xmlSerializer.attribute(null, "input", "enroll");
                    if (assessmentDetail.getValue() != null)
                        xmlSerializer.text(new String(assessmentDetail.getValue()));
                    break;
                case MAP:
                    xmlSerializer.attribute(null, "input", "location");
                    if (assessmentDetail.getValue() != null) {
                        Location locationCurrent = new CommonFunctions().convertBytesToLocation(assessmentDetail.getValue());
                        // Location bytes are decoded by CommonFunctions.convertBytesToLocation;
                        // only the address is written, and a failed decode leaves the field empty.
                        if (locationCurrent != null)
                            xmlSerializer.text(locationCurrent.getAddress());
                    }
                    break;
                case LIST:
                    xmlSerializer.attribute(null, "input", "list");
                    // The stored value is a course name; the first course whose name matches
                    // ignoring case is written by its id, and no match writes nothing.
                    if (assessmentDetail.getValue() != null)
                        for (Courses course : helper.getCourses("")) {
                            if (course.getCourseName().equalsIgnoreCase(new String(assessmentDetail.getValue()))) {
                                xmlSerializer.text(course.getCourseId());
                                break;
                            }
                        }
                    break;
                case BUS_STOP_MAP:
                    xmlSerializer.attribute(null, "input", "busstopnumber");
                    if (assessmentDetail.getValue() != null) {
                        Location currentCoordinates = new CommonFunctions().convertBytesToLocation(assessmentDetail.getValue());
                        // Bus stops need a non-empty address; lat and long go into attributes and
                        // the text is the address, two spaces, then lat,long.
                        if (currentCoordinates != null && currentCoordinates.getAddress().length() > 0) {
                            xmlSerializer.attribute(null, "lat", currentCoordinates.getLatitute());
                            xmlSerializer.attribute(null, "long", currentCoordinates.getLongitute());
                            xmlSerializer.text(currentCoordinates.getAddress() + "  " + currentCoordinates.getLatitute() + "," + currentCoordinates.getLongitute());
                        }
                    }
                    break;
                default:
                    break;
            }
            xmlSerializer.endTag(null, "Field");
        }
        return "";
    }

    /**
     * Encodes a drawable resource as PNG bytes; the quality 100 is ignored by PNG, which is
     * lossless. A BitmapDrawable gives its own bitmap, and any other drawable gives a new empty
     * ARGB_8888 bitmap of the drawable's intrinsic size.
     */
    private static byte[] getByteArrayFromDrawableResource(Context context, int drawableResourceId) {
        Drawable drawable = context.getResources().getDrawable(drawableResourceId);
        final Bitmap thumb;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            thumb = bitmapDrawable.getBitmap();
        } else {
            thumb = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Returns the session's LOCATION readings oldest first, or null when the query fails; that
     * error is dropped without being posted.
     */
    public static Collection<AssessmentSensorData> getLocationSensorDataAscendingForSession(DatabaseHelper helper, final AssessmentSession session) {
        Collection<AssessmentSensorData> sensorDataResult = null;

        try {
            QueryBuilder<AssessmentSensorData, Integer> queryBuilder = helper.getGenericDao(AssessmentSensorData.class).queryBuilder();
            Where<AssessmentSensorData, Integer> where = queryBuilder.where();
            where.eq("mAssessmentSession", session);
            where.and();
            where.eq("mSensorType", AssessmentSensorData.SensorType.LOCATION);
            queryBuilder.orderBy("mTime", true);
            sensorDataResult = queryBuilder.query();
        } catch (SQLException ex) { }

        return sensorDataResult;
    }

    /**
     * Builds the logger id as Android_ followed by the device's ANDROID_ID setting.
     */
    public static String getLoggerId(Context context) {
        return "Android_" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Builds a MiscInfo element from doc without attaching it, so the caller must append it where
     * needed. The software line is added only when package info is found; device brand, model,
     * serial, Android version and device id are always added.
     */
    public static Element getMiscInfo(Document doc, Context context) {
        PackageInfo pinfo = null;

        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ex) {
            FirebasePostException.postException(ex);
        }

        Element miscInfoTag = doc.createElement("MiscInfo");

        if (pinfo != null) {
            Element softwareTag = doc.createElement("AssessmentSoftware");
            // Software text is the long app name, the version name and the version code in
            // brackets.
            softwareTag.setTextContent(context.getResources().getString(R.string.app_name_long) + " " + pinfo.versionName + " (" + pinfo.versionCode + ")");
            miscInfoTag.appendChild(softwareTag);
        }

        Element deviceTag = doc.createElement("AssessmentDevice");

        Element deviceBrandTag = doc.createElement("Brand");
        deviceBrandTag.setTextContent(Build.BRAND);
        deviceTag.appendChild(deviceBrandTag);

        Element deviceModelTag = doc.createElement("Model");
        deviceModelTag.setTextContent(Build.MODEL);
        deviceTag.appendChild(deviceModelTag);

        Element deviceSerialTag = doc.createElement("Serial");
        deviceSerialTag.setTextContent(Build.SERIAL);
        deviceTag.appendChild(deviceSerialTag);

        Element androidVersionTag = doc.createElement("AndroidVersion");
        androidVersionTag.setTextContent(Build.VERSION.RELEASE + " " + Build.VERSION.CODENAME);
        deviceTag.appendChild(androidVersionTag);

        miscInfoTag.appendChild(deviceTag);

        Element deviceIdTag = doc.createElement("DeviceID");
        deviceIdTag.setTextContent(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        miscInfoTag.appendChild(deviceIdTag);

        return miscInfoTag;
    }

    /**
     * Reads the units preference, defaulting to R.string.units, and compares it with entries 0, 1
     * and 2 of prefUnitsValues for metric, imperial and nautical. The pair holds the factor from
     * metres per second and the unit code; a value matching none gives factor 1 with the metric
     * code. For example 10 m/s with imperial gives 22.369 mph.
     */
    public static Pair<Double, Integer> getSpeedConversionFactor(Context context) {
        // returns a pair: convValue, units

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String prefUnits = sp.getString("units", context.getString(R.string.units));
        String[] prefUnitsValues = context.getResources().getStringArray(R.array.prefUnitsValues);

        int units = UNITS_METRIC;
        double convValue = 1;
        if (prefUnits.equals(prefUnitsValues[0])) {
            // metric
            convValue = Utilities.MPS_TO_KPH;
            units = Utilities.UNITS_METRIC;
        } else if (prefUnits.equals(context.getResources().getStringArray(R.array.prefUnitsValues)[1])) {
            //imperial
            convValue = Utilities.MPS_TO_MPH;
            units = Utilities.UNITS_IMPERIAL;
        } else if (prefUnits.equals(context.getResources().getStringArray(R.array.prefUnitsValues)[2])) {
            //nautical
            convValue = Utilities.MPS_TO_KNOTS;
            units = Utilities.UNITS_NAUTICAL;
        }

        return new Pair<>(convValue, units);
    }

    /**
     * Shows the app's airplane mode message through Validate.showAlertBoxWithClick and returns the
     * dialog; listener handles the button press.
     */
    public static AlertDialog goToAirplaneModeSettings(Activity activity, boolean assessmentInProgress, View.OnClickListener listener) {
        return Validate.showAlertBoxWithClick(activity, assessmentInProgress,
                activity.getString(R.string.airplaneModeMessage), "Airplane Mode", listener);
    }

    /**
     * Writes a GPX 1.1 track with one trkseg per session and points in ascending time. A point is
     * written only when its formatted time differs from the last one written, so readings in the
     * same millisecond collapse into the first, and each session's first reading is always
     * written. Mark points are written for every reading that has one, even when its track point
     * is left out. Failures inside a session are posted and that segment is closed. Always returns
     * an empty string.
     */
    private static String gpxForAssessment(XmlSerializer serializer, Assessment assessment, Context context, DatabaseHelper helper) throws IOException, SQLException {
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.S", Locale.US);

        serializer.startTag(null, "gpx");
        serializer.attribute(null, "version", "1.1");
        serializer.attribute(null, "xmlns", "http://www.topografix.com/GPX/1/1");
        serializer.startTag(null, "trk");

        // Iteration through Sessions
        for (final AssessmentSession pageSession : assessment.getAssessmentSessions()) {
            // Iterate through Trip segment(s) for each assessment session
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Each session opens its own segment even when it has no readings.
            serializer.startTag(null, "trkseg");
            Log.d("Gpx method", "inside pageSessions");
            // LOCATION readings of this session only, oldest first.
            final QueryBuilder<AssessmentSensorData, Integer> queryBuilder = helper.getGenericDao(AssessmentSensorData.class).queryBuilder();
            Where<AssessmentSensorData, Integer> where = queryBuilder.where();
            where.eq("mAssessmentSession", pageSession);

            where.and();
            where.eq("mSensorType", AssessmentSensorData.SensorType.LOCATION);

            queryBuilder.orderBy("mTime", true);
            // Reset per session, so each segment's first reading starts a fresh comparison against
            // oldDate.
            boolean check = true;
            try {
                for (final AssessmentSensorData sensorData : new Iterable<AssessmentSensorData>() {
                    @Override
                    public Iterator<AssessmentSensorData> iterator() {
                        return new DatasetIterator<AssessmentSensorData>(queryBuilder, 7500);
                    }
                }) {

                    // add mark points in gpx file
                    if (((LocationSensorData) sensorData.getSensorDataRecord()).getMarkPoint() != null) {
                        // MarkedPoint sits inside trkseg, before the point it belongs to, and is
                        // written for every marked reading.
                        serializer.startTag(null, "MarkedPoint");
                        serializer.text(((LocationSensorData) sensorData.getSensorDataRecord()).getMarkPoint());
                        serializer.endTag(null, "MarkedPoint");
                    }

                    if (check) {
                        // Records the first reading's time so later readings of this session are
                        // compared with it.
                        oldDate = dateFormat.format(new Date(((LocationSensorData) sensorData.getSensorDataRecord()).getTime()));
                        check = false;
                        Log.d("Gpx method", "inside assessmnetSensordata");
                        serializer.startTag(null, "trkpt");
                        serializer.attribute(null, "lat", String.valueOf(((LocationSensorData) sensorData.getSensorDataRecord()).getLatitude()));
                        serializer.attribute(null, "lon", String.valueOf(((LocationSensorData) sensorData.getSensorDataRecord()).getLongitude()));
                        serializer.startTag(null, "extensions");
                        serializer.startTag(null, "speed");
                        serializer.text(String.valueOf(((LocationSensorData) sensorData.getSensorDataRecord()).getSpeed()));
                        serializer.endTag(null, "speed");

                        // pedal, distance and brake readings
                        if (prefs.getBoolean("enableTheBluetooth", false)) {
                            // Pedal, distance and brake readings appear only when the
                            // enableTheBluetooth preference is on; it is read from preferences for
                            // every point.
                            serializer.startTag(null, "AcceleratorPedalPosition");
                            serializer.text(String.valueOf(((LocationSensorData) sensorData.getSensorDataRecord()).getPedalPercent()));
                            serializer.endTag(null, "AcceleratorPedalPosition");

                            serializer.startTag(null, "Distance");
                            serializer.text(String.valueOf(((LocationSensorData) sensorData.getSensorDataRecord()).getMdistance()));
                            serializer.endTag(null, "Distance");

                            serializer.startTag(null, "Brake");
                            serializer.text(String.valueOf(((LocationSensorData) sensorData.getSensorDataRecord()).getBrakePressure()));
                            serializer.endTag(null, "Brake");

                        }

                        // heading holds the bearing and time uses the same pattern as the rest of
                        // the export, both inside extensions.
                        serializer.startTag(null, "heading");
                        serializer.text(String.valueOf(((LocationSensorData) sensorData.getSensorDataRecord()).getBearing()));
                        serializer.endTag(null, "heading");
                        serializer.startTag(null, "time");
                        serializer.text(dateFormat.format(new Date(((LocationSensorData) sensorData.getSensorDataRecord()).getTime())));
                        serializer.endTag(null, "time");
                        serializer.endTag(null, "extensions");
                        serializer.endTag(null, "trkpt");
                    } else {
                        String newDate = dateFormat.format(new Date(((LocationSensorData) sensorData.getSensorDataRecord()).getTime()));
                        // Comparison is on formatted text ignoring case, so two readings only
                        // collapse when every field down to milliseconds matches.
                        if (!oldDate.equalsIgnoreCase(newDate)) {
                            Log.d("Gpx method", "inside assessmnetSensordata");
                            serializer.startTag(null, "trkpt");
                            serializer.attribute(null, "lat", String.valueOf(((LocationSensorData) sensorData.getSensorDataRecord()).getLatitude()));
                            serializer.attribute(null, "lon", String.valueOf(((LocationSensorData) sensorData.getSensorDataRecord()).getLongitude()));
                            serializer.startTag(null, "extensions");
                            serializer.startTag(null, "speed");
                            serializer.text(String.valueOf(((LocationSensorData) sensorData.getSensorDataRecord()).getSpeed()));
                            serializer.endTag(null, "speed");

                            // pedal, distance and brake readings
                            if (prefs.getBoolean("enableTheBluetooth", false)) {
                                serializer.startTag(null, "AcceleratorPedalPosition");
                                serializer.text(String.valueOf(((LocationSensorData) sensorData.getSensorDataRecord()).getPedalPercent()));
                                serializer.endTag(null, "AcceleratorPedalPosition");

                                serializer.startTag(null, "Distance");
                                serializer.text(String.valueOf(((LocationSensorData) sensorData.getSensorDataRecord()).getMdistance()));
                                serializer.endTag(null, "Distance");

                                serializer.startTag(null, "Brake");
                                serializer.text(String.valueOf(((LocationSensorData) sensorData.getSensorDataRecord()).getBrakePressure()));
                                serializer.endTag(null, "Brake");
                            }

                            serializer.startTag(null, "heading");
                            serializer.text(String.valueOf(((LocationSensorData) sensorData.getSensorDataRecord()).getBearing()));
                            serializer.endTag(null, "heading");
                            serializer.startTag(null, "time");
                            serializer.text(dateFormat.format(new Date(((LocationSensorData) sensorData.getSensorDataRecord()).getTime())));
                            serializer.endTag(null, "time");
                            serializer.endTag(null, "extensions");
                            serializer.endTag(null, "trkpt");
                            // Updated only when a point is written, so skipped readings never move
                            // the comparison.
                            oldDate = newDate;
                        }
                    }
                }
            } catch (Exception ex) {
                FirebasePostException.postException(ex);
            }
            // The segment is closed even after a failure in its loop, keeping the document
            // well-formed.
            serializer.endTag(null, "trkseg");
        }

        serializer.endTag(null, "trk");
        serializer.endTag(null, "gpx");

        return "";
    }

    public static boolean isAirplaneModeOn(Context context) {
        // Reads Settings.Global AIRPLANE_MODE_ON with 0 as the default, so an unreadable setting
        // counts as off.
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static boolean isDevicePortrait(Context context) {
        return (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * Online means there is an active network that reports itself connected; no active network
     * gives false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return (conn.getActiveNetworkInfo() != null && conn
                .getActiveNetworkInfo().isConnected());
    }

    /**
     * Returns true only when the device's size class equals the given one; values other than the
     * four size constants give false.
     */
    public static boolean isScreenSizeLowerThanOrEq(int screenSize, Context context) {
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return ((context.getResources().getConfiguration().screenLayout
                        & Configuration.SCREENLAYOUT_SIZE_MASK)
                        == Configuration.SCREENLAYOUT_SIZE_SMALL);
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return ((context.getResources().getConfiguration().screenLayout
                        & Configuration.SCREENLAYOUT_SIZE_MASK)
                        == Configuration.SCREENLAYOUT_SIZE_NORMAL);
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return ((context.getResources().getConfiguration().screenLayout
                        & Configuration.SCREENLAYOUT_SIZE_MASK)
                        == Configuration.SCREENLAYOUT_SIZE_LARGE);
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return ((context.getResources().getConfiguration().screenLayout
                        & Configuration.SCREENLAYOUT_SIZE_MASK)
                        == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        }

        return false;
    }

    public static boolean isServiceRunning(Context context, String serviceClassName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; the first class name that matches
        // exactly ends the scan with true.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(serviceClassName)) {
                return true;
            }
        }
        return false;
    }

    /*
     * Returns true if version1 is higher (more recent)
     * @method isVersionHigher
     * @param version1 The version to compare
     * @param version2 The version to compare to
     * @return boolean <code>true</code> if version1 is higher (more recent)
     */
    public static boolean isVersionHigher(String version1, String version2) {
        // Compares dot-separated numeric parts left to right, and the first differing part
        // decides. When the shared parts are equal, version1 is higher only if one of its extra
        // parts is above zero: 1.2.10 against 1.2.9 is true, 1.2.1 against 1.2 is true, 1.2.0
        // against 1.2 is false, and 1.2 against 1.2.5 is false because extra parts of version2 are
        // not checked. A non-numeric part throws NumberFormatException.
        String[] arrversion1 = version1.split("\\.");

        // split drops trailing empty strings, so only inputs made entirely of dots give length 0;
        // an empty string gives one empty part, which then fails to parse.
        if (arrversion1.length == 0)
            return false;

        String[] arrversion2 = version2.split("\\.");

        if (arrversion2.length == 0)
            return true;

        int length = Math.min(arrversion1.length, arrversion2.length);

        for (int i = 0; i < length; ++i) {
            int v1 = Integer.parseInt(arrversion1[i]);
            int v2 = Integer.parseInt(arrversion2[i]);

            if (v1 < v2) {
                return false;
            } else if (v1 > v2) {
                return true;
            }
        }

        for (int i = length; i < arrversion1.length; ++i) {
            if (Integer.parseInt(arrversion1[i]) > 0)
                return true;
        }

        return false;
    }

    /**
     * For each assessment-level ONUPLOAD detail, the text between the first and last ~ in its
     * query names another detail. That detail's value replaces the ~id~ marker, backticks become
     * single quotes, and the web service answer becomes this detail's value. For example select x
     * where id=~vin~ with a vin value of 12 is sent as select x where id=12. A null answer or null
     * source value leaves the detail unchanged, and the same assessment is returned.
     */
    public static Assessment performAutoPopulate(Assessment assessment, String webServiceUrl, String consortiumId, String vesselDeviceLogin) {
        AssessmentDetail currentDetail;
        String currentDetailId;
        String query;
        for (AssessmentDetail detail : assessment.getAssessmentDetails(AssessmentFormDetail.DetailLevel.ASSESSMENT)) {
            if (detail.getFormDetail().getAutoPopulateMode() == AssessmentFormDetail.AutoPopulateMode.ONUPLOAD) {
                query = detail.getFormDetail().getAutoPopulateQuery();

                int startingIndex = query.indexOf('~');
                int endingIndex = query.lastIndexOf('~');

                // A query without any ~ is skipped.
                if (startingIndex == -1 || endingIndex == -1)
                    continue;

                // With several markers, everything between the first and the last ~ is taken as
                // one id.
                currentDetailId = query.substring(startingIndex + 1, endingIndex);

                // The source detail is searched among assessment-level details only, matching ids
                // ignoring case.
                for (AssessmentDetail detail2 : assessment.getAssessmentDetails(AssessmentFormDetail.DetailLevel.ASSESSMENT)) {
                    if (detail2.getFormDetail().getDetailId().equalsIgnoreCase(currentDetailId)) {

                        currentDetail = detail2;

                        // extract the data
                        if (currentDetail.getValue() != null) {
                            String currentDetailValue = new String(currentDetail.getValue());

                            // replace the ~detailId~ placeholder in the query with the detail value
                            query = query.replace("~" + currentDetailId + "~", currentDetailValue);

                            // Backticks are replaced after the value is inserted, so any backtick
                            // inside the value becomes a single quote as well.
                            query = query.replace('`', '\'');

                            String apiResult = VigilManagerWebServicesHelper.getAutoPopulateValue(query, webServiceUrl, consortiumId, vesselDeviceLogin);

                            if (apiResult != null) {
                                detail.setValue(apiResult.getBytes());
                            }
                        }
                        // Stops at the first detail whose id matches, whether or not it had a
                        // value.
                        break;
                    }
                }
            }
        }

        return assessment;
    }

    /**
     * Marks the assessment RECOVERED through AssessmentUtilities.updateAssessmentStatus.
     */
    public static void recoverAssessment(DatabaseHelper helper, Assessment assessment) {
        AssessmentUtilities.updateAssessmentStatus(assessment, Assessment.AssessmentStatus.RECOVERED);
    }

    /**
     * Returns the result of MTPMediaScanner.blockingScanFile for the given file.
     */
    public static boolean rescanMediaFile(Context context, File pictureLocation) {
        return MTPMediaScanner.blockingScanFile(context,pictureLocation);
    }

    /**
     * The pattern #0.00 gives at least one integer digit and exactly two decimals, so 0.5 gives
     * 0.50 and 3.14159 gives 3.14. DecimalFormat uses the default locale's symbols, so some
     * locales print a comma, and it rounds half-even.
     */
    public static String roundTwoDecimals(double d) {
        DecimalFormat twoDForm = new DecimalFormat("#0.00");
        return twoDForm.format(d);
    }

    public static int safeLongToInt(long l) {
        // Example: 2147483648 throws, while 2147483647 and -2147483648 are returned unchanged.
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
            throw new IllegalArgumentException
                    (l + " cannot be cast to int without changing its value.");
        }
        return (int) l;
    }

    /**
     * Does nothing for a null view. value is cast to the type each property needs, int, boolean or
     * String, and a mismatch throws ClassCastException; TV_TEXT needs a TextView and
     * IMAGE_RESOURCE an ImageButton. BACKGROUND_COLOR also goes through setBackgroundResource, so
     * its value is a resource id.
     */
    public static void set(ViewProperty propertyType, View view, Object value) {

        if (view != null) {

            switch (propertyType) {

                case VISIBILITY:
                    view.setVisibility((int) value);
                    break;
                case ENABLED:
                    view.setEnabled((boolean) value);
                    break;
                case TV_TEXT:
                    ((TextView) view).setText((String) value);
                    break;
                case BACKGROUND_RESOURCE:
                    view.setBackgroundResource((int) value);
                    break;
                case IMAGE_RESOURCE:
                    ((ImageButton) view).setImageResource((int) value);
                    break;
                case BACKGROUND_COLOR:
                    view.setBackgroundResource((int) value);
                    break;
            }

        }

    }

    /**
     * Only ImageViews are changed; any other view is ignored. The bytes are decoded into a bitmap
     * and fitted to the view keeping the aspect ratio.
     */
    public static void setInkFieldBitmap(byte[] inkBitmapBytes, View view) {

        if (view instanceof ImageView) {
            ImageView inputImageView = (ImageView) view;
            // Bytes that fail to decode give a null bitmap, which clears the image.
            Bitmap bitmap = BitmapFactory.decodeByteArray(inkBitmapBytes, 0, inkBitmapBytes.length);
            inputImageView.setImageBitmap(bitmap);
            inputImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

    }

    /**
     * Multiplies by display density: 10 at density 2.0 gives 20.0 and at 1.5 gives 15.0.
     */
    public static float toDIP(Context context, int size) {
        return size * context.getResources().getDisplayMetrics().density;
    }


    /**
     * Converts a 24-hour time to 12-hour text, writes it to tv and returns it. 0 becomes 12 AM, 12
     * stays 12 PM and 13 becomes 1 PM; minutes below 10 get a leading zero while hours do not, so
     * 9 and 5 give 9:05 AM.
     */
    public static String updateTime(TextView tv, int hours, int minutes, int seconds) {
        String amORpm = "AM";

        if (hours > 12) {
            hours -= 12;
            amORpm = "PM";
        } else if (hours == 0) {
            hours += 12;
        } else if (hours == 12) {
            amORpm = "PM";
        }

        String time = hours + ":" + ((minutes < 10) ? "0" + minutes : String.valueOf(minutes)) + " " + amORpm;

        tv.setText(time);

        return time;
    }

    /**
     * Parses a file into a DOM Document; failures, including a missing file, are posted and give
     * null.
     */
    public static Document convertToDocument(File xmlDoc) {
        Document doc = null;
        try {

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource isource = new InputSource(new FileInputStream(xmlDoc));
            doc = builder.parse(isource);

        } catch (ParserConfigurationException | IOException | SAXException ex) {
            FirebasePostException.postException(ex);
        }
        return doc;
    }

    // Break a field into tokens separated by commas, leaving text between brackets untouched
    // Example input: Hello,World,Some other (text separated, by comma)
    // Expected output: Hello
    //                   World
    //                   Some other (text separated, by comma)


    public static List<String> findTokensBetweenBrackets(String input){
        // Tracks bracket depth and splits on commas only at depth 0. A trailing empty field is
        // dropped, so a,,b gives a, an empty string and b, while a, gives only a. An unmatched )
        // drives the depth below 0, after which commas stop splitting until a ( brings it back, so
        // a)b,c stays one token.
        List<String> ret=new ArrayList<String>();
        StringBuilder field=new StringBuilder();
        int bracketDepth=0;

        for (int i=0;i<input.length();i++)
        {
            char ch=input.charAt(i);
            if(ch=='(')
            {
                bracketDepth++;
                field.append(ch);
            }
            else if(ch==')')
            {
                bracketDepth--;
                field.append(ch);
            }
            else if(bracketDepth==0 && ch ==',')
            {
                // The collected field is stored and the builder is emptied for the next one.
                ret.add(field.toString());
                field.delete(0,field.length());
            }
            else
                field.append(ch);
        }

        if(field.length()>0)ret.add(field.toString());//Add last field

        return ret;
    }



    // Makes a bitmap background tile instead of stretching
    public static void fixBackgroundRepeat(View view) {
        // A null view is ignored.
        if (view == null) {
            return;
        }

        Drawable bg = view.getBackground();

        if (bg != null) {
            // Only bitmap backgrounds are tiled; any other drawable is left unchanged.
            if (bg instanceof BitmapDrawable) {
                BitmapDrawable bmp = (BitmapDrawable) bg;
                // mutate before changing the tile mode, so other views using the same drawable
                // resource keep their stretched background.
                bmp.mutate(); // make sure that we aren't sharing state anymore
                bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
        }
    }


    // Shows the screen size and density of the device
    public static void flashScreenConfiguration(Activity activity)
    {
        // Shows one toast for the screen size class and then one for the density; they queue and
        // appear one after another.
        if((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
            Toast.makeText(activity,"Extra Large screen",Toast.LENGTH_LONG).show();
        }

        else if((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== Configuration.SCREENLAYOUT_SIZE_LARGE)
        {

            Toast.makeText(activity,"Large screen",Toast.LENGTH_LONG).show();
        }

        else if((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== Configuration.SCREENLAYOUT_SIZE_NORMAL)
        {
            Toast.makeText(activity,"Normal sized screen",Toast.LENGTH_LONG).show();

        }

        else if((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== Configuration.SCREENLAYOUT_SIZE_SMALL)
        {
            Toast.makeText(activity,"Small sized screen",Toast.LENGTH_LONG).show();

        }

        else
        {
            Toast.makeText(activity,"Screen size is neither large, normal or small",Toast.LENGTH_LONG).show();
        }

        // Metrics come from the default display of the activity's window manager.
        DisplayMetrics dm=new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int density=dm.densityDpi;


        // DENSITY_TV is 213 dpi; densities with no branch here, such as xxhigh, fall through to
        // the last message.
        if(density==DisplayMetrics.DENSITY_XHIGH)
        {
            Toast.makeText(activity,"DENSITY_XHIGH... Density is " + density, Toast.LENGTH_LONG).show();

        }else if(density== DisplayMetrics.DENSITY_TV)
        {
            Toast.makeText(activity,"DENSITY_TV... Density is " + density, Toast.LENGTH_LONG).show();

        }else if(density==DisplayMetrics.DENSITY_HIGH)
        {
            Toast.makeText(activity,"DENSITY_HIGH... Density is " + density, Toast.LENGTH_LONG).show();

        }else if(density==DisplayMetrics.DENSITY_MEDIUM)
        {
            Toast.makeText(activity,"DENSITY_MEDIUM... Density is " + density, Toast.LENGTH_LONG).show();

        }else if(density==DisplayMetrics.DENSITY_LOW)
        {
            Toast.makeText(activity,"DENSITY_LOW... Density is " + density, Toast.LENGTH_LONG).show();
        }

        else
        {
            Toast.makeText(activity,"Density is neither HIGH, MEDIUM OR LOW.  Density is " + density,  Toast.LENGTH_LONG).show();
        }

    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The unchecked cast is erased at runtime, so the original throwable propagates unchanged.
        // At call sites T is inferred as an unchecked type, so no throws clause is needed.
        throw (T) throwable;
    }

    /**
     * Callback with one method that returns a Fragment.
     */
    public interface FragmentChildrenHandler
    {
         Fragment onFragmentRemove();
    }
}
