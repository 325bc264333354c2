/*
 * Persists one TotalScore per token as a Java-serialized file named after the token plus ".data",
 * in a "/pelnerel/SavingTotal/" folder under the app's internal files directory. saveData creates
 * the folder and file if needed and writes the object; loadData reads it back. loadData returns
 * null when the file is absent or reading fails. Failures on either side are reported through
 * FirebasePostException.postException rather than thrown.
 */
package com.pelnerel.trackitassessment.utilities;

import android.content.Context;
import android.util.Log;

import com.pelnerel.trackitassessment.models.TotalScore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SavingTotalScore implements Serializable{

    private static final long serialVersionUID = 1L;
    private final static String totalPath ="/pelnerel/SavingTotal/";

    public TotalScore loadData(Context context,String token){
        // Spaces are stripped so a token maps to one file name whatever its spacing, e.g. "ab c"
        // and "abc" both read "abc.data".
        token=token.replace(" ", "");

        TotalScore data=null;
        ObjectInputStream in = null;
        FileInputStream fileIn = null;
        try{
            File fromfile = new File(context.getFilesDir(), totalPath+(token.trim())+".data");
            // A missing file returns null before any stream is opened.
            if (!fromfile.exists()) return null;
            fileIn = new FileInputStream(fromfile);
            in = new ObjectInputStream(fileIn);
            // A file holding a different type throws ClassCastException, which the catch below
            // reports, so data stays null.
            data = (TotalScore) in.readObject();
        } catch(Exception e){
            FirebasePostException.postException(e);
        } finally {
            try {
                // Closing the object stream also closes the file stream beneath it; fileIn is
                // closed alone only when the ObjectInputStream constructor failed.
                if (in != null) {
                    in.close();
                } else if (fileIn != null) {
                    fileIn.close();
                }
            } catch (IOException ex) {
                FirebasePostException.postException(ex);
            }
        }
        if(data!=null)Log.d("Load data","sucessfully >>"+data.getLastScored());
        return data;
    }

    public void saveData(Context context,TotalScore data, String token) {
        token = token.replace(" ", "");

        ObjectOutput out = null;
        try {
            //create the parent folder if not already done
            File parentfile = new File(context.getFilesDir(), totalPath);
            if (!parentfile.exists()) parentfile.mkdirs();

            //create the file if not already done
            File file = new File(context.getFilesDir(), totalPath+(token.trim())+".data");
            if (!file.exists()) file.createNewFile();
            // FileOutputStream truncates the file, so each save replaces the previous score for
            // that token.
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(data);
        } catch (Exception e) {
            FirebasePostException.postException(e);
        } finally{
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                FirebasePostException.postException(ex);
            }
        }
        // This line runs even after a failed write, since exceptions are caught above.
        Log.d("Save data","sucessfully >>"+data);
    }

}
