// Stand-in for the app's SOAP back end (the "Manager" web service), written for this project from
// the app's code that reads each answer: the methods of the login-check service and of the
// company's web service. Part of standin.manager.ManagerServer.
package standin.manager;

import static standin.manager.ManagerData.attr;
import static standin.manager.ManagerData.filter;
import static standin.manager.ManagerData.find;
import static standin.manager.ManagerData.list;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import standin.manager.ManagerData.Company;
import standin.manager.ManagerData.Form;
import standin.manager.ManagerServer.Call;
import standin.manager.ManagerServer.Method;

/**
 * Each method computes its MethodResult content from the data and the call's parameters, or
 * returns null for none. A person is named by pid (the server's person id) or by login number
 * (the P-number; the app's ProxyUsername).
 */
final class ManagerMethods {
    private static final String TASKS = "tasklists.xml";
    private static final String DIVISIONS = "divisions.xml";
    private static final String DEPARTMENTS = "departments.xml";
    private static final String PDF_FORMS = "pdfforms.xml";
    private static final String PRIVILEGES = "privileges.xml";

    private ManagerMethods() {
    }

    static void register(Map<String, Method> loginCheck, Map<String, Method> service) {
        loginCheck.put("CheckUserWithCompany", ManagerMethods::checkUserWithCompany);
        loginCheck.put("CredentialIsValid", ManagerMethods::credentialIsValid);
        service.put("CheckUserForAssessment", ManagerMethods::checkUserForAssessment);
        service.put("CheckUser", call -> { // username, password: "true,Full Name" or "false"
            Element user = call.company.checkLogin(call.param("username"), call.param("password"));
            return Xml.escape(user == null ? "false" : "true," + fullName(user));
        });
        service.put("GetUserDataByPermissionWithDepartment", ManagerMethods::userData);
        service.put("GetModulePermission", call -> { // pid: per module of the company, "true" when the user has it
            Element user = find(call.company.users(), "pid", call.param("pid"));
            Xml x = new Xml().open("Modules");
            List<String> granted = list(user, "modules");
            list(call.company.element, "modules").forEach(module -> x.leaf(module, String.valueOf(granted.contains(module))));
            return user == null ? null : x.close("Modules").toString();
        });
        service.put("VerifyPassword", call -> // value: "true" when it is the company's live-tracking password
                String.valueOf(!call.param("value").isEmpty() && call.param("value").equals(attr(call.company.element, "trackingPassword"))));
        service.put("GetUserRole", call -> { // LoginId (a pid): the person's messaging role
            String role = attr(call.company.personById(call.param("LoginId")), "role");
            return role.isEmpty() ? null : Xml.escape(role);
        });
        service.put("GetLatestAppVersion", call -> { // clientName (the company code), appType
            Element version = find(ManagerData.children(call.company.element, "AppVersion"), "appType", call.param("appType"));
            return version == null || !call.param("clientName").equalsIgnoreCase(call.company.code) ? null
                    : new Xml().leaf("AppVersion", attr(version, "versionCode")).toString();
        });
        service.put("GetAWSConfigurationData", call -> {
            Element aws = ManagerData.first(call.company.element, "AWS");
            return aws == null ? null
                    : new Xml().record("AWSConfiguration", aws, "AWSAccessKey=accessKey", "AWSSecretKey=secretKey").toString();
        });
        service.put("GetSwiftlySettings", call -> { // ApiUrl: the stand-in's own Swiftly API when apiUrl is empty
            Element swiftly = ManagerData.first(call.company.element, "Swiftly");
            String url = attr(swiftly, "apiUrl");
            return new Xml().open("SwiftlySetting").leaf("Active", attr(swiftly, "active"))
                    .leaf("ApiUrl", url.isEmpty() ? call.server.swiftlyUrl() : url).leaf("ApiKey", attr(swiftly, "apiKey"))
                    .leaf("AgencyKey", attr(swiftly, "agencyKey")).close("SwiftlySetting").toString();
        });
        service.put("GetFireBaseCustomToken", ManagerMethods::firebaseCustomToken);
        service.put("GetChatStatus", call -> new Xml() // the company's chat statuses
                .records("ChatStatus", "Status", ManagerData.children(call.company.element, "ChatStatus"), "STATUSNAME=name").toString());
        service.put("GetFormGroupData", ManagerMethods::formGroupData);
        service.put("GetUsersTasklist", ManagerMethods::usersTasklist);
        service.put("GetRoutes", ManagerMethods::routes);
        service.put("GetDivisionListing", ManagerMethods::divisionListing);
        service.put("GetVehicleByType", call -> { // ID: division ids, comma-separated
            String vehicles = vehicles(call.company, ManagerData.split(call.param("ID")));
            String message = vehicles.isEmpty() ? "No vehicle found for the selected division." : "true";
            return new Xml().open("Response").leaf("Message", message).open("Vehicle").raw(vehicles).close("Vehicle")
                    .close("Response").toString();
        });
        service.put("GetAssessmentForms", call -> { // "id|md5|version|title" per form of the company; md5: of its file
            Xml x = new Xml();
            call.company.forms.values().forEach(form -> x.leaf("string", form.id + "|" + md5(form.xml) + "|"
                    + attr(form.element, "version") + "|" + ManagerData.text(form.element, "Title")));
            return x.toString();
        });
        service.put("GetAssessmentForm", call -> { // assessmentFormId: base64 of a ZIP of the form's file; none when unknown
            Form form = call.company.forms.get(call.param("assessmentFormId").trim());
            return form == null ? null : Base64.getEncoder().encodeToString(zip(form.id + ".xml", form.xml));
        });
        service.put("GetNonScheduledCourses", call -> { // Courses{Course @Id @Name}: the courses not scheduled
            Xml x = new Xml().open("Courses");
            call.company.records("courses.xml", "Course").stream().filter(course -> !"Y".equals(attr(course, "scheduled")))
                    .forEach(course -> x.empty("Course", "Id", attr(course, "id"), "Name", attr(course, "name")));
            return x.close("Courses").toString();
        });
        service.put("GetPdfForms", call -> { // pid: PdfForms{PdfForm @PDF_FORM_ID @FORM_NAME}, the person's
            Xml x = new Xml().open("PdfForms");
            pdfForms(call.company, call.param("pid"))
                    .forEach(form -> x.empty("PdfForm", "PDF_FORM_ID", attr(form, "id"), "FORM_NAME", attr(form, "name")));
            return x.close("PdfForms").toString();
        });
        service.put("GetPdfFormsToken", ManagerMethods::pdfFormsToken);
        service.put("GetEmploymentConditionByPID", ManagerMethods::employmentConditions);
        EmployeeMethods.register(service);
        service.put("GetDate", call -> { // the server's date and time, in the company's time zone (timeZone; else the server's)
            String zone = attr(call.company.element, "timeZone");
            return Xml.escape(ZonedDateTime.now(zone.isEmpty() ? ZoneId.systemDefault() : ZoneId.of(zone))
                    .format(DateTimeFormatter.ofPattern("dd-MMM-yyyy hh:mm:ss a", Locale.US)));
        });
        service.put("GetAssessorPrivilages", call -> { // assessorId, assessmentFormID: "pid,submit" (submit: may submit directly)
            Element person = person(call.company, call.param("assessorId"));
            Element privilege = privilege(call.company, person, call.param("assessmentFormID"));
            return person == null ? null : attr(person, "pid") + "," + "Y".equals(attr(privilege, "submit"));
        });
        service.put("ValidateAssessment", ManagerMethods::validateAssessment);
        service.put("GetAutoPopulateValue", ManagerMethods::autoPopulateValue);
        service.put("GetNonValidatedAssessmentsByDriver", ManagerMethods::nonValidatedAssessments);
        service.put("DownloadAssessment", call -> { // pid (a login number), assessmentxmlname, assessmentxmlpath: base64 of the export; locks it
            Element person = person(call.company, call.param("pid"));
            byte[] xml = person == null ? null : zipEntry(new File(call.server.getS3().getRoot(), call.param("assessmentxmlpath")), call.param("assessmentxmlname"));
            if (xml != null) {
                call.server.downloads.put(call.param("assessmentxmlpath"), fullName(person));
            }
            return xml == null ? null : Base64.getEncoder().encodeToString(xml);
        });
        service.put("GetVehicle", call -> new Xml().open("Vehicles").raw(vehicles(call.company, null)).close("Vehicles")
                .toString());
    }

    /**
     * username, password, companyName, pelnerelAssessment="true". Base64 of {@code <UserCheck>}:
     * Status and, when true, Person (child 4 the e-mail, 5 the phone: read by position),
     * PersonName "Name,pid", the company's addresses and credentials, the user's departments.
     */
    private static String checkUserWithCompany(Call call) {
        Company company = call.company;
        Element user = call.param("companyName").trim().equalsIgnoreCase(company.code)
                && "true".equalsIgnoreCase(call.param("pelnerelAssessment"))
                ? company.checkLogin(call.param("username"), call.param("password")) : null;
        Xml doc = new Xml().open("UserCheck");
        if (user == null) {
            doc.leaf("Status", "false").leaf("Message", "The company, username or password is not valid.");
        } else {
            doc.leaf("Status", "true")
                    .record("Person", user, "Pid=pid", "PNo=pno", "FName=fname", "LName=lname", "Email=email", "Phone=phone")
                    .leaf("PersonName", fullName(user) + "," + attr(user, "pid"))
                    .leaf("WebAppUrl", call.server.webAppUrl(company)).leaf("WebServiceUrl", call.server.serviceUrl(company))
                    .leaf("Username", company.setting("WebService", "username"))
                    .leaf("Password", company.setting("WebService", "password")).leaf("Departments", attr(user, "departments"));
        }
        return base64(doc.close("UserCheck").toString());
    }

    /**
     * webAppUrl, webServiceUrl, webServiceUsername, webServicePassword: base64 of a document
     * whose root's first child holds "true" when all four are the company's.
     */
    private static String credentialIsValid(Call call) {
        Company company = call.company;
        boolean valid = sameUrl(call.param("webAppUrl"), call.server.webAppUrl(company))
                && sameUrl(call.param("webServiceUrl"), call.server.serviceUrl(company))
                && call.param("webServiceUsername").equals(company.setting("WebService", "username"))
                && call.param("webServicePassword").equals(company.setting("WebService", "password"));
        return base64(new Xml().open("CredentialCheck").leaf("IsValid", String.valueOf(valid))
                .leaf("Message", "The web service details are " + (valid ? "valid." : "not valid."))
                .close("CredentialCheck").toString());
    }

    /** username, password: Status True/False, Person, Departments. */
    private static String checkUserForAssessment(Call call) {
        Element user = call.company.checkLogin(call.param("username"), call.param("password"));
        Xml x = new Xml().open("UserLogin");
        if (user == null) {
            x.leaf("Status", "False").leaf("Message", "The username or password is not valid.");
        } else {
            x.leaf("Status", "True")
                    .record("Person", user, "FName=fname", "LName=lname", "Pid=pid", "Email1=email", "Phone1=phone")
                    .leaf("Departments", attr(user, "departments"));
        }
        return x.close("UserLogin").toString();
    }

    /**
     * assessorid (a login number): the persons and departments the assessor may see (all for a
     * manager, else those of the assessor's departments; none for an unknown assessor).
     */
    private static String userData(Call call) {
        Company company = call.company;
        Element assessor = company.userByLogin(call.param("assessorid"));
        boolean all = "Y".equals(attr(assessor, "manager"));
        List<String> own = list(assessor, "departments");
        return new Xml().open("UserData")
                .records("PersonDetails", "Person", filter(company.persons(), person -> all || person == assessor
                                || !Collections.disjoint(own, list(person, "departments"))),
                        "pid=pid", "fname=fname", "mname=mname", "lname=lname", "pno=pno",
                        "isManager=manager", "hasAppEmailPermission=appEmail", "secondaryid=secondaryid")
                .records("Departments", "Department", filter(company.records(DEPARTMENTS, "Department"),
                        department -> all || own.contains(attr(department, "id"))), "id=id", "name=name")
                .records("RecommendationsManagerGroups", "Group", filter(company.records(DEPARTMENTS, "ManagerGroup"),
                        group -> assessor != null), "groupid=id", "groupname=name")
                .close("UserData").toString();
    }

    /**
     * A Firebase custom token for the company's app account: a JWT (HS256, the company's
     * Firebase tokenSecret) with uid, iat, exp (an hour on) and claims{company, name}.
     */
    private static String firebaseCustomToken(Call call) throws Exception {
        Company company = call.company;
        String secret = company.setting("Firebase", "tokenSecret");
        if (secret.isEmpty()) {
            return null;
        }
        long now = System.currentTimeMillis() / 1000;
        String claims = "{\"iss\":" + json(company.code) + ",\"iat\":" + now + ",\"exp\":" + (now + 3600)
                + ",\"uid\":" + json(company.setting("Firebase", "uid")) + ",\"claims\":{\"company\":" + json(company.code)
                + ",\"name\":" + json(attr(company.element, "name")) + "}}";
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String unsigned = encoder.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + encoder.encodeToString(claims.getBytes(StandardCharsets.UTF_8));
        return unsigned + "." + hmac(secret, unsigned);
    }

    /** The PDF forms of the person's departments and those of no department; none for an unknown pid. */
    private static List<Element> pdfForms(Company company, String pid) {
        Element person = company.personById(pid);
        return filter(company.records(PDF_FORMS, "PdfForm"), form -> person != null && (list(form, "departments").isEmpty()
                || !Collections.disjoint(list(form, "departments"), list(person, "departments"))));
    }

    /**
     * PdfFormID, Pid: a token that opens this PDF form for this person on the forms portal,
     * "issued.signature" (issued: seconds since 1970; signature: HMAC-SHA256 with the company's
     * FormsPortal tokenSecret of "company|form|pid|issued", base64url); none when the person
     * does not get the form.
     */
    private static String pdfFormsToken(Call call) throws Exception {
        String secret = call.company.setting("FormsPortal", "tokenSecret");
        String form = call.param("PdfFormID").trim();
        String pid = call.param("Pid").trim();
        if (secret.isEmpty() || find(pdfForms(call.company, pid), "id", form) == null) {
            return null;
        }
        String issued = String.valueOf(System.currentTimeMillis() / 1000);
        return issued + "." + hmac(secret, String.join("|", call.company.code, form, pid, issued));
    }

    /** {@code <FormGroupData>{FormGroups{FormGroup{Id, GroupName}}, FormGroupMappings{...}}}. */
    private static String formGroupData(Call call) {
        List<Element> groups = call.company.records("formgroups.xml", "FormGroup");
        Xml x = new Xml().open("FormGroupData").records("FormGroups", "FormGroup", groups, "Id=id", "GroupName=name")
                .open("FormGroupMappings");
        for (Element group : groups) {
            for (Element form : ManagerData.children(group, "Form")) {
                x.open("FormGroupMapping").leaf("FormGroupId", attr(group, "id")).leaf("AssessmentFormId", attr(form, "id"))
                        .close("FormGroupMapping");
            }
        }
        return x.close("FormGroupMappings").close("FormGroupData").toString();
    }

    /**
     * pid: the task lists the person is an assignee of (each with its tasks and what its assignees
     * may do), the statuses, the priorities, the assignees of those lists, the risk matrix and the
     * labels; all empty for an unknown pid.
     */
    private static String usersTasklist(Call call) {
        Company company = call.company;
        String pid = call.param("pid");
        boolean known = company.personById(pid) != null;
        List<Element> taskLists = filter(company.records(TASKS, "TaskList"),
                taskList -> list(taskList, "assignees").contains(pid));
        Xml x = new Xml().open("UserTasks").open("Tasklists");
        for (Element taskList : taskLists) {
            x.open("Tasklist", "ID", attr(taskList, "id"), "NAME", attr(taskList, "name"),
                    "RISKMATRIX", "Y".equals(attr(taskList, "riskMatrix")) ? "Y" : "N", "ADD", yesNo(taskList, "add"),
                    "EDIT", yesNo(taskList, "edit"), "DELETE", yesNo(taskList, "delete"), "COMPLETE", yesNo(taskList, "complete"));
            filter(company.records(TASKS, "Task"), task -> attr(task, "list").equals(attr(taskList, "id")))
                    .forEach(task -> task(company, task, x));
            x.close("Tasklist");
        }
        List<String> assignees = taskLists.stream().flatMap(taskList -> list(taskList, "assignees").stream()).distinct()
                .filter(assignee -> company.personById(assignee) != null).collect(Collectors.toList());
        x.close("Tasklists").records("TaskStatus", "Status", tasks(company, known, "Status"), "STATUSID=id", "STATUSNAME=name")
                .records("TaskPriority", "Priority", tasks(company, known, "Priority"), "VALUE=value", "TEXT=text")
                .open("AssignToList");
        assignees.forEach(assignee -> x.open("User").leaf("VALUE", assignee).leaf("TEXT", fullName(company.personById(assignee)))
                .close("User"));
        x.close("AssignToList").open("RiskMatrix")
                .records("PROBABILITIES", "PROBABILITY", tasks(company, known, "Probability"),
                        "ID=id", "NAME=name", "DISPLAYORDER=order")
                .records("SEVERITIES", "SEVERITY", tasks(company, known, "Severity"), "ID=id", "NAME=name", "DISPLAYORDER=order")
                .open("RISKMATRIX");
        for (Element cell : tasks(company, known, "Cell")) {
            Element probability = find(company.records(TASKS, "Probability"), "id", attr(cell, "probability"));
            Element severity = find(company.records(TASKS, "Severity"), "id", attr(cell, "severity"));
            x.open("CELL").leaf("ID", attr(cell, "id")).leaf("VALUE", attr(cell, "value")).leaf("COLORNAME", attr(cell, "color"))
                    .leaf("PROBABILITYID", attr(cell, "probability")).leaf("SEVERITYID", attr(cell, "severity"))
                    .leaf("PORDER", attr(probability, "order")).leaf("SORDER", attr(severity, "order")).close("CELL");
        }
        return x.close("RISKMATRIX").close("RiskMatrix")
                .records("TaskLabelList", "TaskLabel", tasks(company, known, "Label"), "LabelId=id", "LabelName=name")
                .close("UserTasks").toString();
    }

    /** A Task{TASKID, .., TaskComments{Comment{CREATEDBY, DESCRIPTION}}} of tasklists.xml. */
    private static void task(Company company, Element task, Xml x) {
        Element assignee = company.personById(attr(task, "assignTo"));
        Element cell = find(company.records(TASKS, "Cell"), "id", attr(task, "riskCell"));
        x.open("Task").leaf("TASKID", attr(task, "id")).leaf("TASKGUID", attr(task, "guid")).leaf("TITLE", attr(task, "title"))
                .leaf("DUEDATE", attr(task, "due")).leaf("DESCRIPTION", attr(task, "description"))
                .leaf("ASSIGNTONAME", fullName(assignee)).leaf("ASSIGNTO", attr(task, "assignTo")).leaf("PNO", attr(assignee, "pno"))
                .leaf("STATUSID", attr(task, "status")).leaf("RISKMATRIXID", attr(cell, "id"))
                .leaf("RISKMATRIXVALUE", attr(cell, "value")).leaf("RISKMATRIXCOLOR", attr(cell, "color"))
                .leaf("PRIORITY", attr(find(company.records(TASKS, "Priority"), "value", attr(task, "priority")), "text"))
                .open("TaskComments");
        for (Element comment : ManagerData.children(task, "Comment")) {
            x.open("Comment").leaf("CREATEDBY", fullName(company.personById(attr(comment, "by"))))
                    .leaf("DESCRIPTION", attr(comment, "text")).close("Comment");
        }
        x.close("TaskComments").close("Task");
    }

    private static String yesNo(Element record, String attribute) {
        return "Y".equals(attr(record, attribute)) ? "Y" : "N";
    }

    private static List<Element> tasks(Company company, boolean known, String tag) {
        return known ? company.records(TASKS, tag) : Collections.<Element>emptyList();
    }

    /**
     * loggerID (a pid: the app looks it up by the driver's login number), startDate (dd-MMM-yyyy):
     * EmploymentCondition{Condition} with the text of each of the person's conditions in force that
     * day (from <= day <= to); an empty EmploymentCondition (the app's "no condition") for none, an
     * unknown person or a day it cannot read.
     */
    private static String employmentConditions(Call call) {
        String pno = attr(call.company.personById(call.param("loggerID").trim()), "pno");
        LocalDate day = date(call.param("startDate").trim(), "dd-MMM-yyyy");
        Xml x = new Xml().open("EmploymentCondition");
        call.company.records("conditions.xml", "Condition").stream()
                .filter(condition -> day != null && !pno.isEmpty() && attr(condition, "pno").equalsIgnoreCase(pno)
                        && !day.isBefore(LocalDate.parse(attr(condition, "from")))
                        && !day.isAfter(LocalDate.parse(attr(condition, "to"))))
                .forEach(condition -> x.leaf("Condition", attr(condition, "text")));
        return x.close("EmploymentCondition").toString();
    }

    /** The day of a text in this pattern (English month names, any letter case), or null. */
    private static LocalDate date(String text, String pattern) {
        try {
            return LocalDate.parse(text, new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(pattern)
                    .toFormatter(Locale.ENGLISH));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** {@code <Routes>{Route{Id, Name, Description, DivisionId, DivisionName}}}. */
    private static String routes(Call call) {
        Xml x = new Xml().open("Routes");
        for (Element route : call.company.records("routes.xml", "Route")) {
            Element division = find(call.company.records(DIVISIONS, "Division"), "id", attr(route, "division"));
            x.open("Route").leaf("Id", attr(route, "id")).leaf("Name", attr(route, "name"))
                    .leaf("Description", attr(route, "description")).leaf("DivisionId", attr(division, "id"))
                    .leaf("DivisionName", attr(division, "name")).close("Route");
        }
        return x.close("Routes").toString();
    }

    /** pid: the user's divisions; Message "true", or the text the app shows when there are none. */
    private static String divisionListing(Call call) {
        Element user = find(call.company.users(), "pid", call.param("pid"));
        List<Element> divisions = filter(call.company.records(DIVISIONS, "Division"),
                division -> list(user, "divisions").contains(attr(division, "id")));
        return new Xml().open("Response").leaf("Message", divisions.isEmpty() ? "No division is assigned to this user." : "true")
                .records("Divisions", "Division", divisions, "DIVISION_ID=id", "DIVISION_NAME=name")
                .close("Response").toString();
    }

    /** The Vehicle{Id, Name, Type, DivisionName} elements of these divisions (of all when null). */
    private static String vehicles(Company company, List<String> divisionIds) {
        Xml x = new Xml();
        for (Element division : company.records(DIVISIONS, "Division")) {
            if (divisionIds == null || divisionIds.contains(attr(division, "id"))) {
                for (Element vehicle : ManagerData.children(division, "Vehicle")) {
                    x.open("Vehicle").leaf("Id", attr(vehicle, "id")).leaf("Name", attr(vehicle, "name"))
                            .leaf("Type", attr(vehicle, "type")).leaf("DivisionName", attr(division, "name")).close("Vehicle");
                }
            }
        }
        return x.toString();
    }

    /** The person (user or employee) with this login number or pid, or null. */
    private static Element person(Company company, String id) {
        return company.persons().stream().filter(person -> attr(person, "pno").equalsIgnoreCase(id.trim())
                || attr(person, "pid").equals(id.trim())).findFirst().orElse(null);
    }

    /** The person's record of privileges.xml for this form (forms: ids or "*"), or null. */
    private static Element privilege(Company company, Element person, String formId) {
        return person == null ? null : company.records(PRIVILEGES, "Privilege").stream()
                .filter(record -> attr(record, "pid").equals(attr(person, "pid"))
                        && (list(record, "forms").contains("*") || list(record, "forms").contains(formId.trim())))
                .findFirst().orElse(null);
    }

    /**
     * fieldNamesToValidate, fieldValuesToValidate (parallel arrays): a boolean and a string, typed.
     * Valid when the assessor (assessor_id) may assess the form (assessment_form_id) by
     * privileges.xml and the start (start_date_time) reads as MM/dd/yyyy hh:mm:ss a.
     */
    private static String validateAssessment(Call call) {
        List<Element> names = ManagerData.children(ManagerData.first(call.request, "fieldNamesToValidate"), null);
        List<Element> values = ManagerData.children(ManagerData.first(call.request, "fieldValuesToValidate"), null);
        Map<String, String> fields = new java.util.HashMap<>();
        for (int i = 0; i < Math.min(names.size(), values.size()); i++) {
            fields.put(names.get(i).getTextContent(), values.get(i).getTextContent());
        }
        String assessor = fields.getOrDefault("assessor_id", "");
        String form = fields.getOrDefault("assessment_form_id", "");
        String message = "Valid";
        try {
            LocalDateTime.parse(fields.getOrDefault("start_date_time", ""), DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm:ss a", Locale.US));
        } catch (DateTimeParseException e) {
            message = "The start date and time cannot be read.";
        }
        if (!call.company.forms.containsKey(form.trim())) {
            message = "Unknown assessment form " + form + ".";
        } else if (privilege(call.company, person(call.company, assessor), form) == null) {
            message = "Assessor " + assessor + " may not assess form " + form + ".";
        }
        return new Xml().open("boolean", "xsi:type", "xsd:boolean").raw(String.valueOf(message.equals("Valid"))).close("boolean")
                .open("string", "xsi:type", "xsd:string").raw(Xml.escape(message)).close("string").toString();
    }

    /**
     * q: "SELECT column FROM table WHERE column = 'value'" on the company's records (table
     * employees: everyone; else the records of table.xml), their attributes as columns: the first
     * match's value; none when nothing matches.
     */
    private static String autoPopulateValue(Call call) {
        Matcher query = Pattern.compile("(?is)\\s*SELECT\\s+(\\w+)\\s+FROM\\s+(\\w+)\\s+WHERE\\s+(\\w+)\\s*=\\s*'([^']*)'\\s*;?\\s*")
                .matcher(call.param("q"));
        if (!query.matches()) {
            return null;
        }
        List<Element> table = query.group(2).equalsIgnoreCase("employees") ? call.company.persons()
                : call.company.records(query.group(2) + ".xml", null);
        Element row = table.stream().filter(record -> attr(record, query.group(3)).equalsIgnoreCase(query.group(4))).findFirst().orElse(null);
        return row == null || !row.hasAttribute(query.group(1)) ? null : Xml.escape(attr(row, query.group(1)));
    }

    /**
     * driverid: the assessments submitted for review (the export in a zip in the S3 stand-in that
     * carries its tables' queries: a downloadable form's) whose assessed_id is the driver's.
     * Assessments{Assessment{assessmentname, lockedstatus, trainername (who downloaded it),
     * assessmentxmlname (the zip's entry), assessmentxmlpath (the zip's path in S3), startdate}}.
     */
    private static String nonValidatedAssessments(Call call) throws IOException {
        Xml x = new Xml().open("Assessments");
        List<Path> zips;
        try (Stream<Path> files = Files.walk(call.server.getS3().getRoot().toPath())) {
            zips = files.filter(file -> file.toString().endsWith(".zip")).sorted().collect(Collectors.toList());
        } catch (NoSuchFileException e) {
            zips = Collections.emptyList();
        }
        for (Path zip : zips) {
            String path = call.server.getS3().getRoot().toPath().relativize(zip).toString().replace(File.separatorChar, '/');
            for (String entry : zipEntries(zip.toFile())) {
                Element export = ManagerData.parse(new InputSource(new ByteArrayInputStream(zipEntry(zip.toFile(), entry))));
                Element assessed = ManagerData.filter(ManagerData.children(queries(export, "assessmentDetail"), "Data"),
                        data -> "assessed_id".equals(attr(data, "mDetail_Id"))).stream().findFirst().orElse(null);
                Element assessment = queries(export, "assessment");
                if (assessed != null && attr(assessed, "mValue").equalsIgnoreCase(call.param("driverid").trim())) {
                    Form form = call.company.forms.get(attr(assessment, "formName"));
                    String by = call.server.downloads.get(path);
                    x.open("Assessment").leaf("assessmentname", form == null ? attr(assessment, "formName") : ManagerData.text(form.element, "Title"))
                            .leaf("lockedstatus", String.valueOf(by != null)).leaf("trainername", by == null ? "" : by)
                            .leaf("assessmentxmlname", entry).leaf("assessmentxmlpath", path)
                            .leaf("startdate", entry.substring(0, "yyyy_MM_dd".length()).replace('_', '-')).close("Assessment");
                }
            }
        }
        return x.close("Assessments").toString();
    }

    /** The export's Query element of this table, or null. */
    private static Element queries(Element export, String table) {
        NodeList queries = export.getElementsByTagName("Query");
        for (int i = 0; i < queries.getLength(); i++) {
            if (attr((Element) queries.item(i), "table").equalsIgnoreCase(table)) {
                return (Element) queries.item(i);
            }
        }
        return null;
    }

    private static List<String> zipEntries(File zip) throws IOException {
        try (ZipFile file = new ZipFile(zip)) {
            return file.stream().map(ZipEntry::getName).collect(Collectors.toList());
        }
    }

    /** The bytes of the zip's entry, or null when there is no such zip or entry. */
    private static byte[] zipEntry(File zip, String name) throws IOException {
        if (!zip.isFile()) {
            return null;
        }
        try (ZipFile file = new ZipFile(zip)) {
            ZipEntry entry = file.getEntry(name);
            return entry == null ? null : file.getInputStream(entry).readAllBytes();
        }
    }

    static String fullName(Element person) {
        return (attr(person, "fname") + " " + attr(person, "lname")).trim();
    }

    private static boolean sameUrl(String given, String expected) {
        return given.trim().replaceAll("/$", "").equalsIgnoreCase(expected.replaceAll("/$", ""));
    }

    /** HMAC-SHA256 of the text with the secret, base64url without padding. */
    private static String hmac(String secret, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** The MD5 of the bytes in lower-case hex (the app keeps it as sent and compares it as text). */
    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A ZIP holding the bytes as its one entry. */
    private static byte[] zip(String name, byte[] bytes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(bytes);
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private static String base64(String xml) {
        return Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String json(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
