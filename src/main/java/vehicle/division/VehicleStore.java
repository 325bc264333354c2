/*
 * A single shared holder of the default preferences and the database helper, with vehicle fetching
 * and table reset for the division selection. getInstance creates it on the first call and binds
 * it to that call's context. loadVehicles fetches the vehicles of the given division ids over SOAP
 * and inserts them into VehicleDetails. resetVehicleTableIfEmpty empties that table when no
 * division keys are stored.
 */
package vehicle.division;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.pelnerel.trackitassessment.exceptions.NullResponseException;
import com.pelnerel.trackitassessment.utilities.DatabaseHelper;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.VigilManagerWebServicesHelper;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class VehicleStore {
    private static VehicleStore instance;
    private final ArrayList<VehicleDivision> divisions = new ArrayList<>();
    private final ArrayList<VehicleDivision> selectedDivisions = new ArrayList<>();

    private SharedPreferences prefs;
    private DatabaseHelper dbHelper;
    private AlertDialog dialog = null;
    private String[] selectedKeys = new String[0];
    StringBuilder summary = new StringBuilder();

    private VehicleStore() {
    }

    /**
     * Later calls return the existing instance and ignore their context. The database helper is
     * given the application context.
     */
    public static VehicleStore getInstance(Context context) {
        if (instance == null) {
            instance = new VehicleStore();
            instance.prefs = PreferenceManager.getDefaultSharedPreferences(context);
            instance.dbHelper = DatabaseHelper.getInstance(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns "" when no divisions are stored.
     */
    public String getDivisionKeys() {
        return prefs.getString("DIVISION_KEYS", "");
    }


    /**
     * Sends the division id as the ID property of a SOAP request. It returns true only when the
     * response Message is "true"; any other message is toasted on the UI thread. Exceptions from
     * the call itself propagate to the caller, while those raised during parsing or insertion are
     * reported and leave false.
     */
    public synchronized boolean loadVehicles(final Activity activity, String vigilManagerWebServiceURL, String vigilManagerWebServiceUsername, String vigilManagerWebServicePassword, String divisionId) throws XmlPullParserException, NullResponseException, IOException {
        ArrayList<PropertyInfo> properties;
        SoapObject result;

        properties = new ArrayList<PropertyInfo>();
        PropertyInfo pI = new PropertyInfo();
        pI.setName("ID");
        pI.setValue(divisionId);
        properties.add(pI);
        boolean response=false;
        result = (SoapObject) VigilManagerWebServicesHelper.callSoapMethod(vigilManagerWebServiceURL, "http://webservice.example/GetVehicleByType", "GetVehicleByType", vigilManagerWebServiceUsername, vigilManagerWebServicePassword, properties);
        if (result != null) {
            System.out.println(">> " + result);
            SoapObject responseSoapObject = (SoapObject) result.getProperty("Response");
            final String responseMessage = responseSoapObject.getPropertyAsString("Message");
            try {
                if (responseMessage.equals("true")) {
                    SoapObject vehicleSoapObjects = (SoapObject) responseSoapObject.getProperty("Vehicle");
                    final SQLiteDatabase db = dbHelper.getWritableDatabase();
                    SoapObject vehicleSoapObject;
                    // Each child of the Vehicle element becomes one new row; existing rows are
                    // left in place.
                    for (int i = 0; i < vehicleSoapObjects.getPropertyCount(); i++) {
                        if (vehicleSoapObjects.hasProperty("Vehicle")) {
                            vehicleSoapObject = (SoapObject) vehicleSoapObjects.getProperty(i);
                            ContentValues vehicle = new ContentValues();
                            vehicle.put("VEHICLE_UNIQUE_ID_FIELD_NAME", vehicleSoapObject.getPropertyAsString("Id"));
                            vehicle.put("VEHICLE_NAME_FIELD_NAME", vehicleSoapObject.getPropertyAsString("Name"));
                            vehicle.put("VEHICLE_TYPE_FIELD_NAME", vehicleSoapObject.getPropertyAsString("Type"));
                            vehicle.put("VEHICLE_DIVISION_FIELD_NAME", vehicleSoapObject.getPropertyAsString("DivisionName"));
                            db.insert("VehicleDetails", null, vehicle);
                        }
                    }
                    response = true;
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, responseMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (Exception e) {
                FirebasePostException.postException(e);
            }
        }

        return response;
    }


    /**
     * Returns whether any division keys are stored. If none are, VehicleDetails is dropped and
     * recreated so no vehicles remain. Example: DIVISION_KEYS "" resets the table and returns
     * false.
     */
    public boolean resetVehicleTableIfEmpty() {
        boolean isDivisionSelected = prefs.getString("DIVISION_KEYS", "").length() != 0;
        if (!isDivisionSelected) {
            dbHelper.deleteTable("VehicleDetails");
            dbHelper.createTable("VehicleDetails");

        }
        return isDivisionSelected;
    }


}
