/*
 * Persists per-id lists in app-private storage with Java serialization: saveData writes a list,
 * loadData reads it back and DeleteObject removes it. Spaces are stripped from the id before it
 * becomes the file name, so "Unit 7" and "Unit7" map to the same pelnerel/Unit7.data. Failures are
 * passed to FirebasePostException.postException and not rethrown, so callers get no error signal
 * beyond a null load result.
 */
package com.pelnerel.trackitassessment.utilities;

import android.content.Context;
import android.util.Log;

import com.pelnerel.trackitassessment.models.VirtualDbGetterSetter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Saves lists of VirtualDbGetterSetter with Java serialization, one file per id under
 * filesDir/pelnerel/.
 */
public class SaveManageAssessmentSetting implements Serializable {
	private static final String path = "/pelnerel/";
    private static final long serialVersionUID = 1L;


    public static void DeleteObject(Context applicationContext,String id) {
    	try{
    	// A null id throws inside the try and is reported rather than thrown. In loadData and
    	// saveData the same replace runs before the try, so a null id propagates there.
    	String id1 = id.replace(" ", "");
    	File file = new File(applicationContext.getFilesDir(), path + id1+".data");
    	// Also removes the copy under pelnerel/SavingTotal/. File collapses the doubled separator.
    	File file1 = new File(applicationContext.getFilesDir(), path +  File.separator+"SavingTotal/"+ id1+".data");
    	if(file.exists())
    		file.delete();
    	if(file1.exists())
    		file1.delete();
    	
    	}
    	catch(Exception e){
    		FirebasePostException.postException(e);
    	}
    }
	
    @SuppressWarnings("unchecked")
    public static ArrayList<VirtualDbGetterSetter> loadData(Context applicationContext,String id) {
    	ArrayList<VirtualDbGetterSetter> recentSavedObject = null;
    	String id1 = id.replace(" ", "");
        Log.d("Loading id is",id1+"/////");
        ObjectInputStream input = null;
        FileInputStream fileInput = null;
    	try {
    	File file = new File(applicationContext.getFilesDir(), path + id1+".data");
    	if (file.exists()) {
    		fileInput = new FileInputStream(file);
    		input = new ObjectInputStream(fileInput);
    		// If the file holds something other than an ArrayList, the cast fails, the catch runs
    		// and null is returned; a list of another element type passes here and fails only when
    		// an element is used.
    		recentSavedObject = (ArrayList<VirtualDbGetterSetter>) input.readObject();
    	} else{
    		recentSavedObject = null;
    		}
    	} catch (Exception e) {
            FirebasePostException.postException(e);
        } finally {
            // Closing the ObjectInputStream also closes the FileInputStream under it, so fileInput
            // is closed separately only when the object stream was never created.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    FirebasePostException.postException(e);
                }
            } else if (fileInput != null) {
                try {
                    fileInput.close();
                } catch (IOException e) {
                    FirebasePostException.postException(e);
                }
            }
        }
    	Log.e("Load data", path + id1+".data");

        return recentSavedObject;
    }

    /**
     * Unlike the static loader and deleter, this needs an instance of the class.
     */
    public void saveData(Context applicationContext, ArrayList<VirtualDbGetterSetter> saveSettingObject, String id) {
    	ObjectOutput output = null;
    	String id1 = id.replace(" ", "");
        Log.d("Saving id is","="+id1);
        
        try {
        	File directory = new File(applicationContext.getFilesDir(), path);
    		if(!directory.exists()) {
    		directory.mkdirs();
    		}
        	
            File file = new File(applicationContext.getFilesDir(), path + id1+".data");
            if(!file.exists()) {
            file.createNewFile();
            }
                        
            // FileOutputStream truncates an existing file, so each save replaces the whole stored
            // list.
            output = new ObjectOutputStream(new FileOutputStream(file));
                       
            output.writeObject(saveSettingObject);
            Log.e("value saved", path + id1+".data"+"successfully");
        } catch (Exception e) {
            FirebasePostException.postException(e);
        } finally {
            // Closing the object stream flushes it and closes the file stream beneath.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    FirebasePostException.postException(e);
                }
            }
        }
    }
}
