package com.pelnerel.trackitassessment.utilities;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.pelnerel.trackitassessment.models.Routes;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * getColumnIndex returns -1 for a column that is not in the projection, and lint flags passing
 * that on. Every name looked up here is also listed in its query's projection.
 */
@SuppressLint("Range")
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Returns one entry per assessment row with this id. The list is empty when there are no rows
     * or the query fails; failures are reported, not thrown.
     */
    public ArrayList<PersonDetails> readAssessmentsDetails(String s) {
        ArrayList<PersonDetails> storeTrainingDetails = new ArrayList<>();

        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        try {
            cursor = db.query("TABLE_Assessments", new String[]{"mFormName", "mFormDate", "mMarkedEvents"
                            , "mRecommendations", "mComments", "mPdfName"},
                    "id=?", new String[]{s}, null, null, null, null);

            if (cursor.moveToFirst()) {
                do {

                    PersonDetails pDetails = new PersonDetails();
                    pDetails.setFormName(cursor.getString(0));
                    pDetails.setFormDate(cursor.getString(1));
                    pDetails.setMarkedEvents(cursor.getString(2));
                    pDetails.setRecommendations(cursor.getString(3));
                    pDetails.setComments(cursor.getString(4));
                    pDetails.setPdfLink(cursor.getString(5));
                    storeTrainingDetails.add(pDetails);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return storeTrainingDetails;
    }
    public ArrayList<PersonDetails> readAttendanceDetails(String s) {
        ArrayList<PersonDetails> storeTrainingDetails = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        // The query runs outside the try block, so a failing query is thrown to the caller instead
        // of being reported and turned into an empty list.
        Cursor cursor = db.query("TABLE_Attendance", new String[]{"mAttendace_attendance", "mAttendace_status", "mAttendace_entrydate", "mattendance_notes"},
                "id=?", new String[]{s}, null, null, null, null);

        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {

                        PersonDetails pDetails = new PersonDetails();
                        pDetails.setAttendanceDate(cursor.getString(0));
                        pDetails.setAttendanceStatus(cursor.getString(1));
                        pDetails.setAttendanceEntryDate(cursor.getString(2));
                        pDetails.setAttendanceNote(cursor.getString(3));
                        storeTrainingDetails.add(pDetails);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return storeTrainingDetails;
    }
    public ArrayList<PersonDetails> readConditionDetails(String s) {
        Cursor cursor = null;
        ArrayList<PersonDetails> storeTrainingDetails = new ArrayList<>();
        SQLiteDatabase db =this.getReadableDatabase();
        try {
             cursor = db.query("TABLE_Condition", new String[]{"mCondition_condition", "mCondition_datefrom", "mCondition_Entryto"},
                    "id=?", new String[]{s}, null, null, null, null);

            if (cursor.moveToFirst()) {
                do {

                    PersonDetails pDetails = new PersonDetails();
                    pDetails.setConditonName(cursor.getString(0));
                    pDetails.setConditonFromDate(cursor.getString(1));
                    pDetails.setConditonToDate(cursor.getString(2));
                    storeTrainingDetails.add(pDetails);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return storeTrainingDetails;
    }

    public String readId(String pno) {
        SQLiteDatabase db = this.getReadableDatabase();
        String getId = null;
        // The input is upper-cased with the device's default locale before matching, so the stored
        // USER_PNO must be upper case. The stored value is returned, or null when nothing matches.
        Cursor cursor = db.query("UserDetails", new String[]{"USER_PNO"},
                "USER_PNO=?", new String[]{pno.toUpperCase(Locale.getDefault())}, null, null, null, null);

        try {
            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    do {
                        getId = cursor.getString(cursor.getColumnIndex("USER_PNO"));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
        return getId;
    }

    public ArrayList<PersonDetails> readIncidentsDetails(String s) {
        Cursor rs = null;
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<PersonDetails> storeTrainingDetails = new ArrayList<>();
        try {
            rs = db.query("TABLE_Incidents", new String[]{"mIncidentDate", "mIncidentClassification", "mIncidentType", "mIncidentLocation", "mIncidentSeverity"},
                    "id=?", new String[]{s}, null, null, null, null);

            if (rs != null) {
                if (rs.moveToFirst()) {
                    do {
                        PersonDetails pDetails = new PersonDetails();
                        pDetails.setIncidentDate(rs.getString(0));
                        pDetails.setClassification(rs.getString(1));
                        pDetails.setIncidentType(rs.getString(2));
                        pDetails.setLocation(rs.getString(3));
                        pDetails.setIncidentSeverity(rs.getString(4));
                        storeTrainingDetails.add(pDetails);

                    } while (rs.moveToNext());
                }
            }
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        return storeTrainingDetails;
    }

    public String readName(String pno) {
        Cursor cursor = null;
        String userName = null;
        SQLiteDatabase db = this.getReadableDatabase();

        cursor = db.query("UserDetails", new String[]{"USER_FIRSTNAME_NAME_FIELD_NAME", "USER_SECONDNAME_NAME_FIELD_NAME",
                        "USER_LASTNAME_NAME_FIELD_NAME"},
                "USER_PNO=?", new String[]{pno}, null, null, null, null);

        try {
            // Every matching row overwrites userName, so the last row wins. A null middle name is
            // left out, but a null first or last name is joined in as the text "null".
            while (cursor.moveToNext()) {
                if (cursor.getString(1) != null) {
                    userName = cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2);
                } else {
                    userName = cursor.getString(0) + " " + cursor.getString(2);
                }
            }
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (userName != null) {
            // Collapses runs of whitespace left by blank parts, e.g. "Ann  Lee " becomes "Ann
            // Lee".
            return userName.trim().replaceAll("\\s+", " ");
        } else {
            return null;
        }

    }

    public String readNameAndID(String pno) {
        String uniqueID = null;
        Cursor cursor = null;
        String userName = null;
        SQLiteDatabase db = this.getReadableDatabase();

        cursor = db.query("UserDetails", new String[]{"USER_FIRSTNAME_NAME_FIELD_NAME", "USER_SECONDNAME_NAME_FIELD_NAME",
                        "USER_LASTNAME_NAME_FIELD_NAME", "USER_UNIQUE_ID_FIELD_NAME"},
                "USER_PNO=?", new String[]{pno}, null, null, null, null);

        try {
            while (cursor.moveToNext()) {
                if (cursor.getString(1) != null) {
                    userName = cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2);
                } else {
                    userName = cursor.getString(0) + " " + cursor.getString(2);
                }
                uniqueID = cursor.getString(3);
            }
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (userName != null) {
            // The result is "name,pno" with pno exactly as passed in, e.g. "Ann Lee,P123". It is
            // null when no row matches.
            return userName.trim().replaceAll("\\s+", " ") + "," + pno;
        } else {
            return null;
        }

    }

    public String readPersonId(String s1) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        String getId = null;

        // The query selects only the id it filters on, so this returns s1 itself when the row
        // exists and null otherwise. There is no catch block, so failures reach the caller after
        // the cursor is closed.
        cursor = db.query("TABLE_EmployeeDetails", new String[]{"id"},
                "id=?", new String[]{s1}, null, null, null, null);

        try {
            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    do {
                        getId = cursor.getString(cursor.getColumnIndex("id"));
                    } while (cursor.moveToNext());
                }
            }
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
        return getId;
    }

    public String readPersonNameBySecondaryId(String s) {
        Cursor cursor = null;
        String userName = null;
        SQLiteDatabase db = this.getReadableDatabase();

        cursor = db.query("UserDetails", new String[]{"USER_UNIQUE_ID_FIELD_NAME", "USER_FIRSTNAME_NAME_FIELD_NAME",
                        "USER_SECONDNAME_NAME_FIELD_NAME", "USER_LASTNAME_NAME_FIELD_NAME", "USER_PNO"},
                "USER_SECONDARY_ID=? OR USER_PNO=?", new String[]{s, s}, null, null, null, null);

        try {
            if (cursor.moveToFirst()) {
                do {

                    // Column 4 is USER_PNO, so the USER_PNO of the last matching row is what gets
                    // returned.
                    userName = cursor.getString(4);

                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (userName != null) {
            return userName.trim().replaceAll("\\s+", " ");
        } else {
            return null;
        }

    }

    public String readQualityDescription(String id) {
        Cursor c = null;
        String rs = null;
        SQLiteDatabase db = this.getReadableDatabase();
        // There is no catch block; query or read failures reach the caller after the finally block
        // closes the cursor.
        c = db.query("AssessmentQualities", new String[]{
                        "ASSESSMENT_QUALITY_DESCRIPTION"},
                "ASSESSMENT_QUALITY_ID=?", new String[]{id}, null, null, null, null);

        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        rs = c.getString(c.getColumnIndex("ASSESSMENT_QUALITY_DESCRIPTION"));
                        Log.v("mQualityDesc=", rs);
                    } while (c.moveToNext());
                }
            }
        } finally {

            if (c != null) {
                c.close();
            }
        }
        return rs;
    }

    public String readRouteId(String route, String route_desc) {
        List<Routes> persistRouteDetails = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String getId = null;

        // Both sides are trimmed and lower-cased, so a stored " Main Rd " matches the input "main
        // rd". Only the first matching row's routeId is returned; no match or a failure gives
        // null.
        String query = "Select *  FROM routes where lower(trim(routes.name)) = lower(trim(?)) " +
                "AND lower(trim(routes.description)) = lower(trim(?)) ";

        // try-with-resources closes the cursor even when a column lookup throws, so no finally
        // block is needed.
        try (Cursor cursor = db.rawQuery(query, new String[]{route, route_desc})) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Passing values
                        Routes routes = new Routes();
                        // getColumnIndexOrThrow fails loudly on a missing column; the failure is
                        // reported in the catch block and the method returns null.
                        routes.setmId(cursor.getInt(cursor.getColumnIndexOrThrow("mId")));
                        routes.setRoute_Description(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                        routes.setRoute_DivisionId(cursor.getString(cursor.getColumnIndexOrThrow("divisionId")));
                        routes.setRoute_DivisionName(cursor.getString(cursor.getColumnIndexOrThrow("divisionName")));
                        routes.setRoute_Name(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                        routes.setRoute_Id(cursor.getString(cursor.getColumnIndexOrThrow("routeId")));
                        // Adding route to list
                        persistRouteDetails.add(routes);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
            FirebasePostException.postException(ex);
        }

        if (persistRouteDetails.size() > 0) {
            Routes r = persistRouteDetails.get(0);
            getId = r.getRoute_Id();
        }

        return getId;
    }

    public String readRoutesDetail(String s) {
        List<Routes> persistRouteDetails = new ArrayList<>();
        // The fallback is the four-character text "null", not a null reference, so callers get a
        // printable string when no route has this routeId or the lookup fails.
        String getRoute_Details = "null";
        try {
            // This goes through the helper held by DatabaseManager and its generic DAO rather than
            // this instance's readable database.
            QueryBuilder builder = DatabaseManager.getInstance().getHelper().getGenericDao(Routes.class).queryBuilder();
            builder.where().eq("routeId", s);
            persistRouteDetails = builder.query();
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        }

        if (persistRouteDetails.size() > 0) {
            Routes r = persistRouteDetails.get(0);
            // An empty division name gives the route name alone; anything else gives
            // "name,description", e.g. "R12,North loop". Only the first matching row is used.
            if (r.getRoute_DivisionName().equalsIgnoreCase("")) {
                getRoute_Details = r.getRoute_Name();
            } else {
                getRoute_Details = r.getRoute_Name() + "," + r.getRoute_Description();
            }

        }

        return getRoute_Details;


    }

    public String readSecondId(String pno) {
        SQLiteDatabase db = this.getReadableDatabase();
        // As in readId, the input is upper-cased with the default locale and matched against
        // upper-case stored values. The stored id is returned, or null when absent.
        Cursor cursor = db.query("UserDetails", new String[]{"USER_SECONDARY_ID"},
                "USER_SECONDARY_ID=?", new String[]{pno.toUpperCase(Locale.getDefault())}, null, null, null, null);

        String final_pno = null;
        try {
            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    do {
                        final_pno = cursor.getString(cursor.getColumnIndex("USER_SECONDARY_ID"));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
        return final_pno;
    }

    public ArrayList<PersonDetails> readTrainingsDetails(String s) {
        ArrayList<PersonDetails> storeTrainingDetails = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        try {
            cursor = db.query("TABLE_Trainings", new String[]{"mTrainingCourse", "mTrainingDate"},
                    "id=?", new String[]{s}, null, null, null, null);

            if (cursor != null) {
                // Logs the row count for each lookup at error level.
                Log.e("Trainings for person", "" + cursor.getCount());
                if (cursor.moveToFirst()) {
                    do {
                        PersonDetails pDetails = new PersonDetails();
                        pDetails.setCourseName(cursor.getString(0));
                        pDetails.setCourseDate(cursor.getString(1));
                        storeTrainingDetails.add(pDetails);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
        return storeTrainingDetails;
    }

    public String readVehicleDetails(String s) {
        Cursor rs = null;
        String new_vehicle_name = null;
        String vehicleType = null, vehicleDivisionName = null;
        String final_VehicleName = null;
        SQLiteDatabase db = this.getReadableDatabase();
        rs = db.query("VehicleDetails",
                new String[]{
                        "VEHICLE_NAME_FIELD_NAME",
                        "VEHICLE_TYPE_FIELD_NAME",
                        "VEHICLE_DIVISION_FIELD_NAME"
                },

                "VEHICLE_UNIQUE_ID_FIELD_NAME=?", new String[]{s},
                null, null, null, null);
        try {

            if (rs != null) {

                if (rs.moveToFirst()) {

                    do {

                        // Values from the last matching row are kept.
                        new_vehicle_name = rs.getString(rs.getColumnIndex("VEHICLE_NAME_FIELD_NAME"));
                        vehicleType = rs.getString(rs.getColumnIndex("VEHICLE_TYPE_FIELD_NAME"));
                        vehicleDivisionName = rs.getString(rs.getColumnIndex("VEHICLE_DIVISION_FIELD_NAME"));

                    } while (rs.moveToNext());
                }
            }
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        if (new_vehicle_name != null) {
            // Format is "name, type[division]", e.g. "Van 3, Truck[North]". A null type or
            // division appears as "null"; a null name makes the whole result null.
            final_VehicleName = new_vehicle_name+ ", " + vehicleType + "["+vehicleDivisionName+"]";
        } else {
            final_VehicleName = null;
        }
        return final_VehicleName;
    }

    public String readVehicleId(String s) {
        Log.e("VEHICLE_NAME_FIELD_NAME", s);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        String getId = null;

        // This selects only the column it filters on, so it returns the given name when such a
        // vehicle exists and null otherwise.
        cursor = db.query("VehicleDetails", new String[]{"VEHICLE_NAME_FIELD_NAME"},
                "VEHICLE_NAME_FIELD_NAME=?", new String[]{s}, null, null, null, null);

        try {
            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    do {
                        getId = cursor.getString(0);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
        return getId;
    }

    public String readVehicleIdforLogger(String vehicle_name, String vehicle_type) {

        SQLiteDatabase db = this.getReadableDatabase();
        String getId = null;

        // The table name is lower case, but SQLite matches table names case-insensitively, so this
        // reads the same VehicleDetails table as the other vehicle queries. Unlike readRouteId,
        // the match here is exact, with no trimming or case folding.
        String query = "Select *  FROM vehicledetails where vehicledetails.VEHICLE_NAME_FIELD_NAME = ?" +
                " AND vehicledetails.VEHICLE_TYPE_FIELD_NAME= ?";

        try (Cursor cursor = db.rawQuery(query, new String[]{vehicle_name, vehicle_type})){
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // With SELECT *, column 0 is whatever column the table defines first. The
                        // last matching row wins.
                        getId = cursor.getString(0);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        }
        return getId;
    }



}
