package com.pelnerel.trackitassessment.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;

/**
 * Static helpers for the per-ticket XML cache in app-private storage and for opening PDFs.
 * Failures are reported through FirebasePostException and never thrown to the caller.
 */
public class FileUtilities {

    /**
     * MessageFormat pattern where argument 0 is the ticket number. A String argument is inserted
     * unchanged, so ticket "123" maps to "123.xml". Every method here builds the name the same
     * way, so changing it affects all of them together.
     */
    public static final String PROFILE_CACHE_FILENAME = "{0}.xml";

    /**
     * Checks to see if an XML file exists in the cache for the specified ticket number.
     *
     * @param context Used to access the public method:
     *                {@link Context#fileList()}.
     * @param ticketNumber The ticket number of the XML file.
     * @return True the profile exists in the cache.
     */
    public static boolean fileExistInCache(final Context context, String ticketNumber) {
        // fileList() lists only the names in this app's private files directory.
        String[] fileList = context.fileList();
        for (String fileName : fileList) {
            // The comparison ignores case, so "ABC.xml" counts as present for ticket "abc".
            if (fileName.equalsIgnoreCase(MessageFormat.format(PROFILE_CACHE_FILENAME, ticketNumber))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the XML from the profile cache.
     *
     * @param context            Used to access the public method:
     *                           {@link Context#openFileInput(String)}.
     * @param ticketNumber The ticket number of the XML file to return.
     * @return The XML from the cache or null if unavailable.
     * @see #saveAssessmentHistoryXml(Context, String, String) 
     */
    public static String getAssessmentHistoryXml(final Context context, String ticketNumber) {
        BufferedInputStream inputStream = null;
        try {
            // A missing file throws FileNotFoundException, which is an IOException, so the method
            // then returns null.
            inputStream = new BufferedInputStream(context.openFileInput(MessageFormat.format(PROFILE_CACHE_FILENAME, ticketNumber)));
            ByteArrayOutputStream writer = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int bytesRead;
            while (inputStream.available() > 0) {
                bytesRead = inputStream.read(buffer);
                writer.write(buffer, 0, bytesRead);
            }
            return writer.toString();
        } catch (IOException e) {
            FirebasePostException.postException(e);
        } finally {
            // The stream is closed on both the success and failure paths. A failed close is only
            // reported and does not change the returned text.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    FirebasePostException.postException(e);
                }
            }
        }
        return null;
    }

    /**
     * Converts the given {@link InputStream} to a String.
     *
     * @param inputStream The {@link InputStream} to convert.
     * @return The {@link InputStream} as a String object or null if
     *         there were any exceptions.
     */
    public static String inputStreamToString(InputStream inputStream) {
        BufferedInputStream bufferedInputStream = null;
        try {
            // Closing this wrapper in finally also closes the caller's stream, so the caller must
            // not read from it afterwards.
            bufferedInputStream = new BufferedInputStream(inputStream);
            ByteArrayOutputStream writer = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = bufferedInputStream.read(buffer)) != -1) {
                writer.write(buffer, 0, bytesRead);
            }
            return writer.toString();
        } catch (IOException e) {
            FirebasePostException.postException(e);
        } finally {
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    FirebasePostException.postException(e);
                }
            }
        }
        return null;
    }

    /**
     * Load a pdf via Intent using the filesystem not the android downloads directory
     *
     * @param mContext The current activity.
     * @param filePath The full path to the pdf; parent directory should match path given in manifest
     *
     */
    public static void openPdf(Activity mContext, String filePath) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File file = new File(filePath);
                Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName()+".provider", file);
                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                pdfIntent.setData(uri);
                // Gives the receiving viewer temporary read access to the content URI. Without it
                // the viewer cannot open the file.
                pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mContext.startActivity(pdfIntent);
            }else {
                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                pdfIntent.setDataAndType(Uri.fromFile(new File(filePath)), "application/pdf");
                Intent chooser = Intent.createChooser(pdfIntent, "Open File");
                // Uses a chooser so the user picks the viewer. The chooser is started in a new
                // task.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(chooser);
            }
        } catch (Exception e){
            FirebasePostException.postException(e);
        }
    }

    //Method with added functionality to Open a pdf file directly from the URL
    /**
     * Load a pdf via Intent directly from its URL
     *
     * @param mContext The current activity.
     * @param pdfURL The URL of the pdf
     *
     */
    public static void openPdfFromUrl(Activity mContext, String pdfURL) {
        try {
            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            // The explicit MIME type limits matching to apps that declare PDF support.
            pdfIntent.setDataAndType(Uri.parse(pdfURL), "application/pdf");
            mContext.startActivity(pdfIntent);
        } catch (Exception e){
            FirebasePostException.postException(e);
        }
    }

    /**
     * Deletes the existing XML file with the given ticket number.
     *
     * @param context Used to access the public method:
     *                {@link Context#deleteFile(String)}.
     * @param ticketNumber     The ticket number of the XML file to delete.
     * @return True if the XML file was deleted.
     */
    public static boolean removeXml(final Context context, String ticketNumber) {
        // deleteFile returns false when no such file exists.
        return context.deleteFile(MessageFormat.format(PROFILE_CACHE_FILENAME, ticketNumber));
    }

    /**
     * Saves the assessment history XML to the cache.
     *
     * @param context            Used to access the public method:
     *                           {@link Context#openFileOutput(String, int)}.
     * @param ticketNumber       The ticket number of the XML file to save.
     * @param profileData        The assessment history data to cache.
     * @return True if the data was saved.
     */
    public static boolean saveAssessmentHistoryXml(final Context context, String ticketNumber, String profileData) {
        BufferedOutputStream outputStream = null;
        try {
            // Any earlier copy for the ticket is removed first, so the file holds only the latest
            // data.
            if (fileExistInCache(context, ticketNumber)) {
                removeXml(context, ticketNumber);
            }
            outputStream = new BufferedOutputStream(context.openFileOutput(MessageFormat.format(PROFILE_CACHE_FILENAME, ticketNumber), Context.MODE_PRIVATE));
            // profileData must not be null. The NullPointerException that null causes is not an
            // IOException and is not caught here. The text is encoded with the platform default
            // charset, which the readers above also use to decode.
            outputStream.write(profileData.getBytes());
            outputStream.flush();
            // True is returned only after the flush succeeded. The close still runs in finally.
            return true;
        } catch (FileNotFoundException e) {
            FirebasePostException.postException(e);
        } catch (IOException e) {
            FirebasePostException.postException(e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    FirebasePostException.postException(e);
                }
            }
        }
        return false;
    }

}
