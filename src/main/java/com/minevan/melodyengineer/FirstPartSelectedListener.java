/*
 * Spinner handler that stores the chosen first scale part and rebuilds MainActivity.scale as first
 * part, a hyphen, then second part, e.g. "C" and "major" give "C-major". It then pushes that scale
 * to every row.
 */
package com.minevan.melodyengineer;

import android.view.View;
import android.widget.AdapterView;

class FirstPartSelectedListener implements AdapterView.OnItemSelectedListener {

    final MainActivity activity;

    FirstPartSelectedListener(MainActivity a){
        activity = a;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        MainActivity.scaleFirstPart = parent.getItemAtPosition(pos).toString();
        MainActivity.scale = MainActivity.scaleFirstPart+"-"+MainActivity.scaleSecondPart;
        for (int i = 0; i < MainActivity.rows.size(); i++) {
            // A row that throws from setScale is skipped, so the remaining rows still receive the
            // new scale.
            try {
                MainActivity.rows.get(i).setScale(MainActivity.scale);
            } catch (Exception e) {}
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
