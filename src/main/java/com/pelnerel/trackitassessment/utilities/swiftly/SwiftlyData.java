/*
 * Holds one vehicle position record as a mutable bean that SwiftlyExecutor fills from the last
 * element of the response's data array. Only fields whose keys appear in that element are set. Any
 * other field keeps its Java default: null for strings, 0 for numbers, false for flags. Getters
 * and setters read and write single fields with no checks or conversion. toString prints every
 * field as a name = 'value' line.
 */
package com.pelnerel.trackitassessment.utilities.swiftly;

/**
 * <li> populate the data from swiftly
 */

public class SwiftlyData
{
    /**
     * Set from the lon key with getDouble; stays 0.0 when that key is absent, so a zero here can
     * also mean the value was missing.
     */
    private double lon;
    private String timeProcessed;
    /**
     * Both flags are read with getBoolean and stay false when their key is missing, so false
     * cannot be told apart from absent.
     */
    private boolean isWaitStop;
    private boolean isLayover;
    private String previousVehicleId;
    private String directionId;
    private String time;
    /**
     * Three String fields declared on one line; each is copied from the key of the same name and
     * stays null when that key is missing.
     */
    private String headsign,assignmentTime, routeId;
    /**
     * Millisecond values read with getInt, each left at 0 when its key is absent; a fractional
     * JSON number is truncated toward zero by getInt.
     */
    private int schedAdhMsec,scheduledHeadwayMsec,headwayMsec,previousVehicleSchedAdhMsec;
    private String vehicleId;
    private String serviceId;
    /**
     * Kept as a String from the schedAdh key, separately from the int schedAdhMsec; the two are
     * copied independently and nothing here ties one to the other.
     */
    private String schedAdh;
    private String blockAssignmentMethod;
    /**
     * Read with getInt, so a fractional value such as 182.7 becomes 182; stays 0 when absent.
     */
    private int heading;
    /**
     * Set from the lat key with getDouble; stays 0.0 when missing, so lat and lon both at 0.0
     * signal no position was copied.
     */
    private double lat;
    private String serviceName;
    private String tripShortName;
    private String tripId;
    private String blockId;
    private String routeShortName;
    private String driverId;
    /**
     * Copied as a double with no unit conversion; 0.0 when the key is absent.
     */
    private double speed;

    /**
     * Returns null when the response had no schedAdh key.
     */
    public String getSchedAdh()
    {
        return schedAdh;
    }

    public void setSchedAdh(String schedAdh)
    {
        this.schedAdh = schedAdh;
    }
    public String getAssignmentTime()
    {
        return assignmentTime;
    }

    public void setAssignmentTime(String assignmentTime)
    {
        this.assignmentTime = assignmentTime;
    }
    public String getBlockAssignmentMethod()
    {
        return blockAssignmentMethod;
    }

    public void setBlockAssignmentMethod(String blockAssignmentMethod)
    {
        this.blockAssignmentMethod = blockAssignmentMethod;
    }

    public String getBlockId()
    {
        return blockId;
    }

    public void setBlockId(String blockId)
    {
        this.blockId = blockId;
    }

    public String getDirectionId()
    {
        return directionId;
    }

    public void setDirectionId(String directionId)
    {
        this.directionId = directionId;
    }

    public String getDriverId()
    {
        return driverId;
    }

    public void setDriverId(String driverId)
    {
        this.driverId = driverId;
    }

    public int getHeading()
    {
        return heading;
    }

    public void setHeading(int heading)
    {
        this.heading = heading;
    }

    public String getHeadsign()
    {
        return headsign;
    }

    public void setHeadsign(String headsign)
    {
        this.headsign = headsign;
    }

    /**
     * Returns 0 both for a real zero headway and for a missing key.
     */
    public int getHeadwayMsec()
    {
        return headwayMsec;
    }

    public void setHeadwayMsec(int headwayMsec)
    {
        this.headwayMsec = headwayMsec;
    }

    /**
     * The doubled "is" comes from prefixing the boolean getter convention onto a field already
     * named isLayover; returns false when the key was absent.
     */
    public boolean isIsLayover()
    {
        return isLayover;
    }

    public void setIsLayover(boolean isLayover)
    {
        this.isLayover = isLayover;
    }

    public boolean isIsWaitStop()
    {
        return isWaitStop;
    }

    public void setIsWaitStop(boolean isWaitStop)
    {
        this.isWaitStop = isWaitStop;
    }

    /**
     * No range check is applied, so whatever number the response holds is returned unchanged.
     */
    public double getLat()
    {
        return lat;
    }

    public void setLat(double lat)
    {
        this.lat = lat;
    }

    public double getLon()
    {
        return lon;
    }

    public void setLon(double lon)
    {
        this.lon = lon;
    }

    public String getPreviousVehicleId()
    {
        return previousVehicleId;
    }

    public void setPreviousVehicleId(String previousVehicleId)
    {
        this.previousVehicleId = previousVehicleId;
    }

    public int getPreviousVehicleSchedAdhMsec()
    {
        return previousVehicleSchedAdhMsec;
    }

    public void setPreviousVehicleSchedAdhMsec(int previousVehicleSchedAdhMsec)
    {
        this.previousVehicleSchedAdhMsec = previousVehicleSchedAdhMsec;
    }

    public String getRouteId()
    {
        return routeId;
    }

    public void setRouteId(String routeId)
    {
        this.routeId = routeId;
    }

    public int getSchedAdhMsec()
    {
        return schedAdhMsec;
    }

    public void setSchedAdhMsec(int schedAdhMsec)
    {
        this.schedAdhMsec = schedAdhMsec;
    }

    public int getScheduledHeadwayMsec()
    {
        return scheduledHeadwayMsec;
    }

    public void setScheduledHeadwayMsec(int scheduledHeadwayMsec)
    {
        this.scheduledHeadwayMsec = scheduledHeadwayMsec;
    }

    public String getServiceId()
    {
        return serviceId;
    }

    public void setServiceId(String serviceId)
    {
        this.serviceId = serviceId;
    }

    public String getServiceName()
    {
        return serviceName;
    }

    public void setServiceName(String serviceName)
    {
        this.serviceName = serviceName;
    }

    public double getSpeed()
    {
        return speed;
    }

    public void setSpeed(double speed)
    {
        this.speed = speed;
    }

    /**
     * Returned exactly as the response text gave it; it is not parsed into a date or time.
     */
    public String getTime()
    {
        return time;
    }

    public void setTime(String time)
    {
        this.time = time;
    }

    public String getTimeProcessed()
    {
        return timeProcessed;
    }

    public void setTimeProcessed(String timeProcessed)
    {
        this.timeProcessed = timeProcessed;
    }

    public String getTripId()
    {
        return tripId;
    }

    public void setTripId(String tripId)
    {
        this.tripId = tripId;
    }

    public String getTripShortName()
    {
        return tripShortName;
    }

    public void setTripShortName(String tripShortName)
    {
        this.tripShortName = tripShortName;
    }

    public String getRouteShortName()
    {
        return routeShortName;
    }

    public void setRouteShortName(String routeShortName)
    {
        this.routeShortName = routeShortName;
    }

    public String getVehicleId()
    {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId)
    {
        this.vehicleId = vehicleId;
    }


    /**
     * Joins one name = 'value' line per field with \n, with no newline after the last line. Null
     * strings print as the word null, and fields appear in an order that differs from their
     * declarations. For example, a record with only lat 51.5 set yields lat = '51.5', while every
     * String line reads 'null'.
     */
    @Override
    public String toString()
    {
        return "directionId = '" + directionId + "'\n" +
                "timeProcessed = '" + timeProcessed + "'\n" +
                "lon = '" + lon + "'\n" +
                "tripId = '" + tripId + "'\n" +
                "schedAdh = '" + schedAdh + "'\n" +
                "speed = '" + speed + "'\n" +
                "headsign = '" + headsign + "'\n" +
                "assignmentTime = '" + assignmentTime + "'\n" +
                "routeId = '" + routeId + "'\n" +
                "schedAdhMsec = '" + schedAdhMsec + "'\n" +
                "scheduledHeadwayMsec = '" + scheduledHeadwayMsec + "'\n" +
                "previousVehicleSchedAdhMsec = '" + previousVehicleSchedAdhMsec + "'\n" +
                "isLayover = '" + isLayover + "'\n" +
                "vehicleId = '" + vehicleId + "'\n" +
                "serviceId = '" + serviceId + "'\n" +
                "lat = '" + lat + "'\n" +
                "blockAssignmentMethod = '" + blockAssignmentMethod + "'\n" +
                "heading = '" + heading + "'\n" +
                "headwayMsec = '" + headwayMsec + "'\n" +
                "serviceName = '" + serviceName + "'\n" +
                "blockId = '" + blockId + "'\n" +
                "routeShortName = '" + routeShortName + "'\n" +
                "driverId = '" + driverId + "'\n" +
                "tripShortName = '" + tripShortName + "'\n" +
                "isWaitStop = '" + isWaitStop + "'\n" +
                "previousVehicleId = '" + previousVehicleId + "'\n" +
                "time = '" + time + '\'';
    }

}
