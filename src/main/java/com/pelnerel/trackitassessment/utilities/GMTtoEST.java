/*
 * Formats an instant in the fixed EST zone using SimpleDateFormat's default pattern for the
 * default locale, either as a console demo printing GMT beside EST or as an instance method that
 * returns the EST text.
 */
package com.pelnerel.trackitassessment.utilities;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class GMTtoEST {

    public static void main(String[] args) {

        Date date = new Date();

        DateFormat gmtFormat = new SimpleDateFormat();
        DateFormat estFormat = new SimpleDateFormat();
        TimeZone gmtTime = TimeZone.getTimeZone("GMT");
        // The "EST" ID is a fixed offset five hours behind GMT with no daylight saving, so 17:00
        // GMT prints as 12:00 in any season.
        TimeZone estTime = TimeZone.getTimeZone("EST");
        gmtFormat.setTimeZone(gmtTime);
        estFormat.setTimeZone(estTime);

        System.out.println("GMT Time: "+gmtFormat.format(date));
        System.out.println("EST Time: "+estFormat.format(date));


    }
    /**
     * Prints the EST text to standard output and then returns the same formatted value; new
     * formatters are built on each call, so callers share no formatter state.
     */
    public String ReturnMeEst(Date date){
        DateFormat gmtFormat = new SimpleDateFormat();
        DateFormat estFormat = new SimpleDateFormat();
        TimeZone gmtTime = TimeZone.getTimeZone("GMT");
        TimeZone estTime = TimeZone.getTimeZone("EST");
        gmtFormat.setTimeZone(gmtTime);
        estFormat.setTimeZone(estTime);

        System.out.println("EST Time: "+estFormat.format(date));
        return estFormat.format(date);

    }
}
