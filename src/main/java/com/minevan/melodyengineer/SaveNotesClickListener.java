/*
 * Dialog handler that saves the current song under a timestamp name. save creates Melody_Engineer
 * under MainActivity.storagePath if needed and writes one tab-separated line with melody, harmony,
 * tempo, note division, both scale parts and progression to the .txt file. It then has the
 * activity export the .mid file and registers the text file. Any failure appears as a toast with
 * the exception message.
 */
package com.minevan.melodyengineer;

import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

class SaveNotesClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    SaveNotesClickListener(MainActivity a){
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // The name has one-second resolution, so two saves within the same second write to the
        // same pair of files.
        save(DateFormat.format("yyyy.MM.dd_kk.mm.ss", new Date()));
    }

    /**
     * Writes time.txt and time.mid; MainActivity.saveAs passes the name the user gave.
     */
    void save(CharSequence time) {
        try {
            File savedir = new File(MainActivity.storagePath + "/", "Melody_Engineer");
            if (!savedir.exists())
                savedir.mkdirs();
            String filename1 = time + ".txt";
            String filename2 = time + ".mid";
            File file = new File(savedir, filename1);
            // createNewFile just returns false when the file exists, and the non-appending
            // FileWriter then truncates it, so a reused name is overwritten.
            file.createNewFile();

            FileWriter fwriter = new FileWriter(file, false); //overwrites
            try {
                fwriter.write(MainActivity.melody + "\t" +  MainActivity.harmony + "\t"+ MainActivity.tempo + "\t"+ MainActivity.noteDivision + "\t" +  MainActivity.scaleFirstPart + "\t"+ MainActivity.scaleSecondPart+ "\t"+ MainActivity.progression );
                fwriter.flush();
            } finally {
                // close runs even when the write throws, and that exception still reaches the
                // outer catch and its toast.
                fwriter.close();
            }
            // If the MIDI export throws, the text file is already written but is not registered.
            activity.exportMidi(savedir.getPath(), filename2);

            // The toast shows the path without an extension because the .txt and .mid files share
            // it.
            Toast.makeText(activity, "Melody and harmony are saved in text and midi format to " + MainActivity.storagePath + "/Melody_Engineer/" + filename1.replace(".txt", ""), Toast.LENGTH_LONG).show();
            activity.registerFile(file);
        } catch (Exception ee) {
            Toast.makeText(activity, ee.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


}
