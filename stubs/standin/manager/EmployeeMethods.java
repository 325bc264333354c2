// Stand-in for the app's SOAP back end (the "Manager" web service), written for this project from
// the app's code that reads each answer: the methods about the company's employees (a driver's
// history, picture and assessment reports, task updates, compliance curricula, the documents
// they may read). Part of
// standin.manager.ManagerServer.
package standin.manager;

import static standin.manager.ManagerData.attr;
import static standin.manager.ManagerData.children;
import static standin.manager.ManagerData.filter;
import static standin.manager.ManagerData.find;
import static standin.manager.ManagerData.list;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import standin.manager.ManagerData.Company;
import standin.manager.ManagerServer.Call;
import standin.manager.ManagerServer.Method;

/**
 * Each method computes its MethodResult content from the data and the call's parameters, or
 * returns null for none (see ManagerMethods).
 */
final class EmployeeMethods {
    private static final String HISTORY = "history.xml";
    private static final String TASKS = "tasklists.xml";
    private static final String CURRICULA = "curricula.xml";
    private static final String DOCUMENTS = "documents.xml";
    /** Where the company's assessment reports are served, under its folder's address. */
    static final String REPORTS_PATH = "Website/Reports/";
    /** The dates of the .NET service as the app shows them (it keeps the part before the first space). */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("M/d/yyyy", Locale.ENGLISH);

    private EmployeeMethods() {
    }

    static void register(Map<String, Method> service) {
        service.put("GetHistoryDetails", EmployeeMethods::historyDetails);
        service.put("DownloadDriverPicture", call -> { // pno: base64 of pictures/<PNO>.png; none without one
            File picture = new File(call.company.dir, "pictures/" + call.param("pno").trim().toUpperCase(Locale.ROOT) + ".png");
            return picture.isFile() ? Base64.getEncoder().encodeToString(Files.readAllBytes(picture.toPath())) : null;
        });
        service.put("DownoloadPDF", call -> { // Filename: the report's address, or a text starting "Error"
            String name = new File(call.param("Filename").trim()).getName();
            return !name.isEmpty() && new File(call.company.dir, "reports/" + name).isFile()
                    ? Xml.escape(call.server.getBaseUrl() + call.company.code + "/" + REPORTS_PATH + name)
                    : Xml.escape("Error: no report named " + name);
        });
        service.put("UpdateTaskStatus", EmployeeMethods::updateTaskStatus);
        service.put("GetComplianceForms", EmployeeMethods::complianceForms);
        service.put("GetDateDocCategories", call -> { // pid: DocTypes{DocType*}, each holding its sub-categories
            Xml x = new Xml().open("DocTypes");
            if (call.company.personById(call.param("pid").trim()) != null) {
                call.company.records(DOCUMENTS, "Category").forEach(category -> docType(x, category, "Parent"));
            }
            return x.close("DocTypes").toString();
        });
        service.put("GetDateDocDetails", call -> { // pid: Documents{Document*} of every category
            Xml x = new Xml().open("Documents");
            if (call.company.personById(call.param("pid").trim()) != null) {
                documents(x, call.company.records(DOCUMENTS, "Category"));
            }
            return x.close("Documents").toString();
        });
    }

    /**
     * A category of documents.xml as DocType{@ID @DOC_NAME @PARENT_ID @Has_Child}, its
     * sub-categories within it (Has_Child Yes when it has some); a top category's parent is
     * "Parent".
     */
    private static void docType(Xml x, Element category, String parent) {
        List<Element> subCategories = children(category, "Category");
        x.open("DocType", "ID", attr(category, "id"), "DOC_NAME", attr(category, "name"), "PARENT_ID", parent,
                "Has_Child", subCategories.isEmpty() ? "No" : "Yes");
        subCategories.forEach(sub -> docType(x, sub, attr(category, "id")));
        x.close("DocType");
    }

    /** The documents of these categories and of their sub-categories, each with its category's ID. */
    private static void documents(Xml x, List<Element> categories) {
        for (Element category : categories) {
            for (Element document : children(category, "Document")) {
                x.empty("Document", "ID", attr(document, "id"), "DOCUMENT_NAME", attr(document, "name"),
                        "ITEM_NAME", attr(document, "type"), "DOC_TYPE_ID", attr(category, "id"),
                        "CREATED_DATE", day(attr(document, "created")), "DOC_VERSION", attr(document, "version"),
                        "AWS_FILE_NAME", attr(document, "file"));
            }
            documents(x, children(category, "Category"));
        }
    }

    /**
     * pid (the app sends the driver's login number): History{Trainings, Assessments, Incidents,
     * Conditions, Attendances}, each a wrapper of the person's records of history.xml (and of
     * conditions.xml); all empty for an unknown person. An assessment's Filename names its
     * report, and is left out without one.
     */
    private static String historyDetails(Call call) {
        Company company = call.company;
        String pno = call.param("pid").trim();
        Xml x = new Xml().open("History").open("Trainings");
        for (Element training : records(company, HISTORY, "Training", pno)) {
            x.open("Training").leaf("Course", attr(find(company.records("courses.xml", "Course"), "id", attr(training, "course")), "name"))
                    .leaf("Date", dateTime(attr(training, "date"))).close("Training");
        }
        x.close("Trainings").open("Assessments");
        for (Element assessment : records(company, HISTORY, "Assessment", pno)) {
            ManagerData.Form form = company.forms.get(attr(assessment, "form"));
            x.open("Assessment").leaf("FormName", form == null ? "" : ManagerData.text(form.element, "Title"))
                    .leaf("Date", dateTime(attr(assessment, "date"))).leaf("MarkedEvents", attr(assessment, "markedEvents"))
                    .leaf("Recommendation", attr(assessment, "recommendation")).leaf("Comments", attr(assessment, "comments"));
            if (!attr(assessment, "report").isEmpty()) { // (the app reads Filename only when there is one)
                x.leaf("Filename", attr(assessment, "report"));
            }
            x.close("Assessment");
        }
        x.close("Assessments").open("Incidents");
        records(company, HISTORY, "Incident", pno).forEach(incident -> x.open("Incident")
                .leaf("Date", dateTime(attr(incident, "date"))).leaf("Classification", attr(incident, "classification"))
                .leaf("IncidentType", attr(incident, "type")).leaf("IncidentSeverity", attr(incident, "severity"))
                .leaf("LocationTop", attr(incident, "location")).close("Incident"));
        x.close("Incidents").open("Conditions");
        records(company, "conditions.xml", "Condition", pno).forEach(condition -> x.open("Condition")
                .leaf("Name", attr(condition, "text")).leaf("FromDate", day(attr(condition, "from")))
                .leaf("ToDate", day(attr(condition, "to"))).close("Condition"));
        x.close("Conditions").open("Attendances");
        records(company, HISTORY, "Attendance", pno).forEach(attendance -> x.open("Attendance")
                .leaf("AttendanceDate", day(attr(attendance, "date"))).leaf("Status", attr(attendance, "status"))
                .leaf("EntryDate", day(attr(attendance, "entered"))).leaf("Note", attr(attendance, "note"))
                .close("Attendance"));
        return x.close("Attendances").close("History").toString();
    }

    /** The records of a file with this tag that belong to the person with this login number. */
    private static List<Element> records(Company company, String file, String tag, String pno) {
        return filter(company.records(file, tag), record -> !pno.isEmpty() && attr(record, "pno").equalsIgnoreCase(pno));
    }

    private static String day(String date) {
        return date.isEmpty() ? "" : LocalDate.parse(date).format(DAY);
    }

    private static String dateTime(String date) {
        return date.isEmpty() ? "" : day(date) + " 12:00:00 AM";
    }

    /**
     * taskId, userId (a pid), xmlData {@code <Task TaskId TaskGUID Status Comment/>}: sets the
     * task's status and adds the comment, when the user is an assignee of a list that lets them
     * edit it and the status is one of the company's; "true", else "false". The data file is
     * written, so the change outlives the server.
     */
    private static String updateTaskStatus(Call call) throws Exception {
        Company company = call.company;
        String userId = call.param("userId").trim();
        Element update = ManagerData.parse(new InputSource(new StringReader(call.param("xmlData"))));
        Element task = find(company.records(TASKS, "Task"), "id", call.param("taskId").trim());
        Element taskList = task == null ? null : find(company.records(TASKS, "TaskList"), "id", attr(task, "list"));
        String status = attr(update, "Status").trim();
        if (taskList == null || !attr(task, "guid").equalsIgnoreCase(attr(update, "TaskGUID").trim())
                || !list(taskList, "assignees").contains(userId) || !"Y".equals(attr(taskList, "edit"))
                || find(company.records(TASKS, "Status"), "id", status) == null) {
            return "false";
        }
        task.setAttribute("status", status);
        if (!attr(update, "Comment").trim().isEmpty()) {
            Element comment = task.getOwnerDocument().createElementNS(null, "Comment");
            comment.setAttribute("by", userId);
            comment.setAttribute("text", attr(update, "Comment").trim());
            task.appendChild(comment);
        }
        company.save(TASKS);
        return "true";
    }

    /**
     * ID (the assessor's pid): ComplianceForms{Status, Message, ComplianceItem{ComplianceForm*}}:
     * per curriculum its people the assessor may see (all for a manager, else those who share a
     * department with the assessor) with each of its forms and the day it is due (dd-MMM-yyyy,
     * the last time done plus the form's period; empty when never done). Status false with a
     * message when there is none.
     */
    private static String complianceForms(Call call) {
        Company company = call.company;
        Element assessor = company.personById(call.param("ID").trim());
        boolean all = "Y".equals(attr(assessor, "manager"));
        Xml items = new Xml();
        for (Element curriculum : company.records(CURRICULA, "Curriculum")) {
            List<Element> people = filter(company.persons(), person -> assessor != null
                    && !Collections.disjoint(list(curriculum, "departments"), list(person, "departments"))
                    && (all || !Collections.disjoint(list(assessor, "departments"), list(person, "departments"))));
            if (people.isEmpty()) {
                continue;
            }
            items.open("ComplianceForm").leaf("ComplianceformId", attr(curriculum, "id"))
                    .leaf("ComplianceformName", attr(curriculum, "name")).open("PersonList");
            for (Element person : people) {
                items.open("Person").leaf("PID", attr(person, "pid")).leaf("PNO", attr(person, "pno"))
                        .leaf("PersonName", ManagerMethods.fullName(person)).open("Forms");
                for (Element form : children(curriculum, "Form")) {
                    ManagerData.Form assessmentForm = company.forms.get(attr(form, "id"));
                    items.open("Form").leaf("FormId", attr(form, "id"))
                            .leaf("FormName", assessmentForm == null ? "" : ManagerData.text(assessmentForm.element, "Title"))
                            .leaf("DueDate", dueDate(company, attr(person, "pid"), form)).close("Form");
                }
                items.close("Forms").close("Person");
            }
            items.close("PersonList").close("ComplianceForm");
        }
        boolean found = !items.toString().isEmpty();
        return new Xml().open("ComplianceForms").leaf("Status", String.valueOf(found))
                .leaf("Message", found ? "" : "No compliance forms are assigned to you.")
                .open("ComplianceItem").raw(items.toString()).close("ComplianceItem").close("ComplianceForms").toString();
    }

    /** The day the person's form is due next: the last Done plus the form's period; "" if never done. */
    private static String dueDate(Company company, String pid, Element form) {
        LocalDate last = company.records(CURRICULA, "Done").stream()
                .filter(done -> attr(done, "pid").equals(pid) && attr(done, "form").equals(attr(form, "id")))
                .map(done -> LocalDate.parse(attr(done, "date"))).max(LocalDate::compareTo).orElse(null);
        return last == null ? "" : last.plusDays(Long.parseLong(attr(form, "every")))
                .format(DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH));
    }
}
