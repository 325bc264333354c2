/*
 * Carries a suggestion or feedback submission for ksoap2 through the KvmSerializable
 * indexed-property protocol. The serializer reads getPropertyCount (14). For each index 0 to 13 it
 * calls getPropertyInfo for the wire name and type, and getProperty for the value. setProperty
 * fills fields by the same indices when a response is read back. The index-to-field mapping has to
 * match across the three switch methods and the count, or values land under the wrong element
 * names.
 */
package feedback.soap;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class SuggestionRequest implements KvmSerializable {
    private String issueLocation;
    private String combinedComments;
    private String name;
    private String email;
    private String personId;
    private String workLocation;
    private String phone;
    private String safetyIssue;
    private String suggestionType;
    private String timeOfIssue;
    private String benefitExpected;
    private String attachments;
    /**
     * These two are the boolean properties, at indices 11 and 12. Every other property is a
     * string.
     */
    private boolean anonymous;
    private boolean requestFeedback;

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public void setAttachments(String attachments) {
        this.attachments = attachments;
    }

    public void setCombinedComments(String combinedComments) {
        this.combinedComments = combinedComments;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIssueLocation(String issueLocation) {
        this.issueLocation = issueLocation;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return personId;
            case 1:
                return name;
            case 2:
                return email;
            case 3:
                return phone;
            case 4:
                return workLocation;
            case 5:
                return safetyIssue;
            case 6:
                return issueLocation;
            case 7:
                return timeOfIssue;
            case 8:
                return benefitExpected;
            case 9:
                return suggestionType;
            case 10:
                return combinedComments;
            case 11:
                return anonymous;
            case 12:
                return requestFeedback;
            case 13:
                return attachments;
        }
        return null;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "PersonId";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Name";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Email";
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Phone";
                break;
            case 4:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "WorkLocation";
                break;
            case 5:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "SafetyIssueOrSuggestion";
                break;
            case 6:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "IssueOrSuggestionLocation";
                break;
            case 7:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "TimeOfIssueOrSuggestion";
                break;
            case 8:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "WhatBenefitIsExpected";
                break;
            case 9:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "SuggestionType";
                break;
            case 10:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "CombinedComments";
                break;
            case 11:
                // Index 11 and index 12 are the only properties typed as BOOLEAN_CLASS. They match
                // the boolean fields that getProperty returns.
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "IsAnonymous";
                break;
            case 12:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "RequestFeedback";
                break;
            case 13:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Attachments";
                break;
        }
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSafetyIssue(String safetyIssue) {
        this.safetyIssue = safetyIssue;
    }

    public void setSuggestionType(String suggestionType) {
        this.suggestionType = suggestionType;
    }

    public void setTimeOfIssue(String timeOfIssue) {
        this.timeOfIssue = timeOfIssue;
    }

    public void setBenefitExpected(String benefitExpected) {
        this.benefitExpected = benefitExpected;
    }

    public void setWorkLocation(String workLocation) {
        this.workLocation = workLocation;
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                personId = value.toString();
                break;
            case 1:
                name = value.toString();
                break;
            case 2:
                email = value.toString();
                break;
            case 3:
                phone = value.toString();
                break;
            case 4:
                workLocation = value.toString();
                break;
            case 5:
                safetyIssue = value.toString();
                break;
            case 6:
                issueLocation = value.toString();
                break;
            case 7:
                timeOfIssue = value.toString();
                break;
            case 8:
                benefitExpected = value.toString();
                break;
            case 9:
                suggestionType = value.toString();
                break;
            case 10:
                combinedComments = value.toString();
                break;
            case 11:
                // The cast unboxes a Boolean. A null value throws NullPointerException, and a
                // non-Boolean throws ClassCastException.
                anonymous = (boolean) value;
                break;
            case 12:
                requestFeedback = (boolean) value;
                break;
            case 13:
                // Unlike the other string fields, this is a cast rather than toString, so a
                // non-String value throws ClassCastException and null is stored as null.
                attachments = (String) value;
                break;
        }
    }

    @Override
    public int getPropertyCount() {
        // Must equal the number of indices handled by the three switch methods (0 to 13).
        return 14;
    }

}
