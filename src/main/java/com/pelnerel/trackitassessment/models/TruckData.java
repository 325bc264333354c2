/*
 * Reads Truck's static fields and scales them by fixed factors, mostly only when isMetric is true.
 * It also keeps start-of-trip baselines so that trip figures come out as current reading minus
 * baseline. All state is static, so every TruckData instance reads and resets the same values.
 * Initliaze zeroes the baselines and their counters, so running it after baselines are recorded
 * wipes them.
 */
package com.pelnerel.trackitassessment.models;

import com.rentedex.api.Truck;

public class TruckData {
    public static int RPM;
    public static String unit;
    public static float Speed;
    public static float HighestRPM;
    public static float HighestSpeed;

    public static float FirstHighDistanceReading;
    public static boolean FirstHighDistanceCounter;

    public static float FirstIdleHour;
    public static boolean FirstIdleHourCounter;

    public static float FirstIdleFuelUsed;
    public static boolean FirstIdleFuelUsedCounter;

    public static float FirstDistanceReading;
    public static boolean FirstDistanceCounter;

    public static float Distance;

    /*Used To store the starting of the trip */
    public static float FirstFuelUsed;
    public static boolean FirstFuelUsedCounter;

    /**
     * Clears HighestRPM, HighestSpeed, each baseline and its counter, and Truck's b, C, h, f, e, m
     * and G. RPM, unit, Speed, Distance and the other Truck fields keep their values.
     */
    public void Initliaze() {
        HighestRPM = 0;
        HighestSpeed = 0;

        FirstHighDistanceReading = 0;
        FirstHighDistanceCounter = false;

        FirstIdleHour = 0;
        FirstIdleHourCounter = false;

        FirstIdleFuelUsed = 0;
        FirstIdleFuelUsedCounter = false;

        Truck.b = 0;
        Truck.C = 0;
        Truck.h = 0;
        Truck.f = 0;
        FirstDistanceReading = 0;
        FirstDistanceCounter = false;

        Truck.e = 0;

        Truck.m = 0;
        FirstFuelUsed = 0;
        FirstFuelUsedCounter = false;

        Truck.G = 0;
    }

    public float getAvgFuelEconomy(boolean isMetric) {
        if (isMetric) {
            return Truck.q * 2.352146f;
        } else {

            return Truck.q;
        }
    }

    public float getColentTemp(boolean isMetric) {
        if (isMetric) {
            // When isMetric is true, Truck.w = 100 gives 100 * 1.8 + 32 = 212; otherwise Truck.w
            // is returned unchanged.
            return (float) ((double) (Truck.w) * 1.8 + 32);
        } else {
            return Truck.w;
        }
    }

    public float getDiff(boolean isMetric) {
        // Subtracts FirstHighDistanceReading from getOdometer, so the baseline must be stored with
        // the same isMetric choice or the difference mixes scales.
        return getOdometer(isMetric) - FirstHighDistanceReading;
    }

    public float getDistance(boolean isMetric) {
        if (isMetric) {
            return Truck.e * 0.621371f;
        } else {
            return Truck.e;
        }
    }


    public float getFuelRate(boolean isMetric) {
        if (isMetric) {
            return Truck.p * 0.264172052f;
        } else {
            return Truck.p;
        }
    }

    public float getFuelUsed(boolean isMetric) {
        if (isMetric) {
            return Truck.m * 0.264172052f;
        } else {
            return Truck.m;
        }
    }

    public float getIdleFuelUsed(boolean isMetric) {
        if (isMetric) {
            return Truck.o * 0.264172052f;
        } else {
            return Truck.o;
        }
    }

    public float getIdleFuelUsedDiff(boolean isMetric) {
        return getIdleFuelUsed(isMetric) - FirstIdleFuelUsed;
    }

    public float getIdleHourDiff(boolean isMetric) {
        // Ignores isMetric and subtracts the baseline from Truck.h directly.
        return Truck.h - FirstIdleHour;
    }

    public float getInstFuelEconomy(boolean isMetric) {
        if (isMetric) {
            return Truck.r * 2.352146f;
        } else {
            return Truck.r;
        }
    }

    public float getOdometer(boolean isMetric) {
        if (isMetric) {
            // With Truck.f = 5000 this branch gives 5000 * 0.000621371 ≈ 3.107, while the other
            // branch gives 5000 * 0.001 = 5.0.
            return Truck.f * 0.000621371f;
        } else {
            return Truck.f * 0.001f;
        }
    }

    public float getSpeed(boolean isMetric) {
        if (isMetric) {
            return Truck.b * 0.621371f;
        } else {
            return Truck.b;
        }
    }

    public float getTripFuelDiff(boolean isMetric) {
        return getFuelUsed(isMetric) - FirstFuelUsed;
    }

    public float getVehDiff(boolean isMetric) {
        return getDistance(isMetric) - FirstDistanceReading;
    }
}
