/*
 * Launches MainActivity and checks that its main screen is filled in: the rows, the spinners, the
 * tempo, the PLAY button and the options menu. It then draws the window's decor view into a bitmap
 * and writes it out as a PNG. NATIVE graphics mode makes the drawing produce real pixels, so the
 * picture shows the screen as laid out.
 */
package com.minevan.melodyengineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: launches MainActivity with the manifest's application and writes a picture
 * of its screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void startsWithTheMainScreen() throws Exception {
        MainActivity activity = FreshStart.launch();

        assertTrue(activity.getApplication() instanceof MelodyEngineer);
        // There is one NoteView row per beat.
        assertEquals(MainActivity.beatCount, MainActivity.rows.size());
        NoteView row = MainActivity.rows.get(0);
        assertTrue(row.activeBox.isChecked());
        assertTrue(row.noteSpinner.getCount() > 2);
        assertTrue(row.chordSpinner.getCount() > 2);
        for (int id : new int[]{R.id.root_spinner, R.id.scale_spinner, R.id.division_spinner, R.id.mode_spinner,
                R.id.instrument_spinner, R.id.midiout_spinner}) {
            assertTrue(((Spinner) activity.findViewById(id)).getCount() > 0);
        }
        assertEquals("C", ((Spinner) activity.findViewById(R.id.root_spinner)).getSelectedItem());
        assertEquals(120, ((CustomNumberPicker) activity.findViewById(R.id.tempo_picker)).getValue());
        assertEquals("PLAY", ((Button) activity.findViewById(R.id.playsound)).getText().toString());
        assertNotNull(MainActivity.melodyView.getParent());
        Menu menu = shadowOf(activity).getOptionsMenu();
        // The options menu has 11 items, so adding or removing one means changing this count.
        assertEquals(11, menu.size());

        View screen = activity.getWindow().getDecorView();
        // The decor view has already been laid out, so its size sets the bitmap's size; a zero
        // width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException if the target folder does not exist.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
    }
}
