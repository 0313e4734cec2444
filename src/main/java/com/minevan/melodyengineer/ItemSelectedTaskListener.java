/*
 * Spinner handler for the instrument choice. It stores the label, reads the program number from
 * values at the same position, sets both sample variants, and starts a SoundLoaderTask for them.
 */
package com.minevan.melodyengineer;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

class ItemSelectedTaskListener implements AdapterView.OnItemSelectedListener {

    final MainActivity activity;
    final String[] values;

    ItemSelectedTaskListener(MainActivity a, String[] v){
        activity = a;
        values = v;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

        MainActivity.instrumentName = parent.getItemAtPosition(pos).toString();

        // values must be at least as long as the spinner's item list and hold numeric text, or
        // parseInt throws NumberFormatException.
        MainActivity.instrumentProgram = Integer.parseInt(values[pos]);
        // Sample sets are numbered from 1 in spinner order.
        activity.melodyVariant = activity.harmonyVariant = pos + 1;

        SoundLoaderTask task = new SoundLoaderTask(activity);

        // From Honeycomb on, execute runs tasks one at a time, so the thread-pool executor lets
        // this load run alongside other tasks.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
        else task.execute(new Void[]{});
        // Kept so that the next load can cancel this one.
        activity.soundLoader = task;

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
