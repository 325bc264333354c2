/*
 * Wraps one private SharedPreferences file, named at construction, with typed put and get methods.
 * A single Editor is created in the constructor and reused, and every write calls commit, which
 * writes synchronously before returning. Getters return null, 0 or false for missing keys.
 */
package com.pelnerel.trackitassessment.FirebaseMessaging.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class SharedPreference {
    private final SharedPreferences settings;
    /**
     * The editor is committed by each put method rather than where it is created, which is why the
     * lint warning is suppressed.
     */
    @SuppressLint("CommitPrefEdits")
    private final SharedPreferences.Editor editor;
    public SharedPreference(Context context,String sharedPreferenceName){
        settings=context.getSharedPreferences(sharedPreferenceName, Context.MODE_PRIVATE);
        editor=settings.edit();
    }
    public void putString(String key,String value){
        editor.putString(key, value);
        editor.commit();
    }
    public String getString(String key){
        return settings.getString(key, null);
    }

    public void putStringSet(String key, Set<String> set){
        editor.putStringSet(key, set);
        editor.commit();
    }
    public Set<String> getStringSet(String key){
        return settings.getStringSet(key, null);
    }
    public void putInt(String key, int value){
        editor.putInt(key, value);
        editor.commit();
    }
    public int getInt(String key){
        return settings.getInt(key, 0);
    }
    /**
     * The boxed parameter is unboxed by the editor call, so passing null throws
     * NullPointerException; putBoolean and putFloat behave the same way.
     */
    public void putLong(String key, Long value){
        editor.putLong(key, value);
        editor.commit();
    }
    public long getLong(String key){

        return settings.getLong(key, 0);
    }
    public void putBoolean(String key, Boolean value){
        editor.putBoolean(key, value);
        editor.commit();
    }
    public void putFloat(String key, Float value){
        editor.putFloat(key, value);
        editor.commit();

    }
    public float getFloat(String key){
        return settings.getFloat(key, 0);
    }
    public boolean getBoolean(String key){
        return settings.getBoolean(key,false);
    }
    public void removePreferenceValue (String key){
        editor.remove(key);
        editor.commit();
    }

    /**
     * The context argument is ignored; all keys in this one preferences file are removed.
     */
    public void clearSharedPreference(Context context) {
        editor.clear();
        editor.commit();
    }
}
