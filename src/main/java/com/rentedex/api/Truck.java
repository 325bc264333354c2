/*
 * Holds one process-wide snapshot of truck readings, switch states and identification strings in
 * static fields, plus a list of pending fault records. The static initializer sets only the
 * switches, modes and strings to NA or empty, so the numeric fields stay at Java's default 0 until
 * reset() runs and marks them -1 as unset. getRequestCount and removeRequests read and prune the
 * same shared list, and every caller sees the same values.
 */
package com.rentedex.api;

import java.util.ArrayList;

/** Access to truck data. */

public class Truck
{
    /** Truck switch states */
    public static Truck.SwitchStates ptoSwitch, brakeSwitch, clutchSwitch, parkingBrake, auxSwitch,
            retarderSwitch, neutralSwitch, ignitionSwitch, hornSwitch;

    public static float accelPedalPosition, engineLoad, brakeTorque, retarderTorque, ptoSpeed;
    public static Truck.CruiseControlStates cruiseState;

    /** Identification strings of the truck and its engine */
    public static String vin, model, serialNumber, softwareVersion, engineModel;
    public static Truck.TorqueModes torqueMode;

    public static int maxRoadSpeed, maxEngineSpeed;

    public static int gearPosition;

    public static int ecuAddress;
    public static float engineSpeed, roadSpeed, fuelRate, fuelLevel, oilPressure, coolantTemp;
    public static int cruiseSetSpeed, lowIdleSpeed, highIdleSpeed, governorSetpoint;
    public static float boostPressure, intakeTemp, exhaustTemp, ambientTemp, batteryVoltage,
            wheelSpeed, brakePressure, torqueLimit, axleLoad, steeringAngle, tireHeadTemp;
    public static int timestamp;
    public static float transmissionOilTemp, retarderLevel;

    /**
     * Shared by every caller; it is emptied only by reset() and pruned by removeRequests().
     */
    static protected ArrayList<FaultRecord> requests;
    /**
     * Runs once at class load, so the switch, mode and cruise fields are never null before reset()
     * is called.
     */
    static
    {
        ptoSwitch = brakeSwitch = clutchSwitch = parkingBrake = auxSwitch = retarderSwitch =
                neutralSwitch = ignitionSwitch = hornSwitch = SwitchStates.NA;
        torqueMode = TorqueModes.NA;
        cruiseState = CruiseControlStates.NA;
        vin = model = serialNumber = softwareVersion = engineModel = "";
        requests = new ArrayList<FaultRecord>();
    }

    /** Describes truck switches */
    public enum SwitchStates
    {
        Off, On, Error, NA
    };

    /** Describes cruise control states */
    public enum CruiseControlStates
    {
        Off, Hold, Accelerate, Decelerate, Resume, Set, AccelOverride, NA
    };

    /** Describes engine torque modes */
    public enum TorqueModes
    {
        LowIdleGovernor, AccelPedal, CruiseControl, PTOGovernor, RoadSpeedGovernor, ASRControl,
        TransControl, ABSControl, TorqueLimiting, HighSpeedGovernor, BrakingSystem,
        RemoteAccelerator, ServiceProcedure, NotDefined, Other, NA
    };

    /**
     * Uses -1 (or -1.0f) as the "no value" marker for every numeric reading, NA for every enum and
     * empty strings for identifiers, and drops all pending requests.
     */
    protected static void reset()
    {
        accelPedalPosition = engineLoad = retarderTorque = brakeTorque = ptoSpeed = -1.0f;
        vin = model = serialNumber = softwareVersion = engineModel = "";
        torqueMode = TorqueModes.NA;
        ecuAddress = gearPosition = -1;
        engineSpeed = roadSpeed = fuelRate = fuelLevel = oilPressure = coolantTemp = -1.0f;
        cruiseSetSpeed = lowIdleSpeed = highIdleSpeed = governorSetpoint = maxRoadSpeed = maxEngineSpeed = -1;
        boostPressure = intakeTemp = exhaustTemp = ambientTemp = batteryVoltage = wheelSpeed = brakePressure =
                torqueLimit = axleLoad = steeringAngle = tireHeadTemp = -1.0f;
        timestamp = -1;
        ptoSwitch = brakeSwitch = clutchSwitch = parkingBrake = auxSwitch = retarderSwitch =
                neutralSwitch = hornSwitch = ignitionSwitch = SwitchStates.NA;
        // The int literal -1 is widened to -1.0f for these float fields.
        transmissionOilTemp = retarderLevel = -1;
        cruiseState = CruiseControlStates.NA;
        requests.clear();
    }

    /** Returns the number of pending requests. */
    public static int getRequestCount()
    {
        return requests.size();
    }

    /** Removes all requests with the given id and all expired requests. */
    protected static void removeRequests(int serviceCode)
    {
        boolean match;
        // Each pass removes at most one record and then rescans from index 0, because removing at
        // i shifts later entries down. For example, [id 5, expired, id 7] with serviceCode 5 takes
        // three passes and leaves [id 7].
        do
        {
            match = false;
            for (int i = 0; i < requests.size(); i++)
            {
                FaultRecord rec = requests.get(i);
                // An expired record is removed whatever its sourceId is.
                if ((rec.sourceId == serviceCode) || (rec.expired))
                {
                    requests.remove(i);
                    match = true;
                    break;
                }
            }
        }
        while (match);
    }

    /**
     * One fault entry; only sourceId and expired are read here, by removeRequests().
     */
    protected static class FaultRecord
    {
        public int sourceId;
        public int priority;
        public int minValue, maxValue;
        public boolean enabled;
        public boolean expired;

        public FaultRecord(int id, int pri, int min, int max, boolean active, boolean expire)
        {
            sourceId = id;
            priority = pri;
            minValue = min;
            maxValue = max;
            enabled = active;
            expired = expire;
        }
    }
}
