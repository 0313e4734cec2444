/*
 * Fills this settings fragment from the preferences XML resource on creation; an exception while
 * loading is caught and ignored.
 */
package com.minevan.melodyengineer;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.PreferenceFragment;

@SuppressLint("NewApi")
public class PreferencesFragment extends PreferenceFragment{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource
        try{
           addPreferencesFromResource(R.xml.preferences);
        }catch (Exception e){}
    }
}
