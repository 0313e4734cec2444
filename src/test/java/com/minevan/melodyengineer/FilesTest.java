/*
 * Drives MainActivity and Browser under Robolectric as a user would, through menu clicks, spinner
 * picks and dialog buttons. It then checks the files left in the Melody_Engineer folder under
 * MainActivity.storagePath and reads their MIDI back with javax.sound.midi. Every screen test
 * calls start first: it installs StandInMidi, grants or withholds the storage permission and
 * builds the activity, and FreshStart resets the shared static state before each test. The lower
 * tests call FileComparator, MidiFileWriter and exportMidi directly, with no dialogs.
 */
package com.minevan.melodyengineer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import javax.sound.midi.*;

/** Save, Save as, Load, the storage permission, then the file and MIDI rules under them. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    /**
     * Granted through the application shadow in start, and checked as the only permission asked
     * for in the permission test.
     */
    static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Set by start; every helper that reads the screen or clicks a menu uses it, so start must run
     * first in each test.
     */
    MainActivity activity;

    @Before
    public void resetSharedState() { // MainActivity keeps these static, so they outlive a test
        FreshStart.reset();
    }

    // ---- Save
    @Test
    public void saveWritesTheSevenFieldsAndAThreeTrackMidi() throws Exception {
        start(true);
        pick(spinner(R.id.division_spinner), "1/4"); setTempo(90);
        setRow(0, "C4", "C"); setRow(1, "E4", "-"); setRow(3, "G4", "Am"); setRow(4, "P", "-");
        // Save first asks for confirmation; only the positive button writes the files.
        menu(R.id.menu_save);
        button(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // Exactly one .txt must appear, so its name is read rather than assumed, and the .mid is
        // found beside it under the same name.
        File[] txt = melodyDir().listFiles((d, n) -> n.endsWith(".txt"));
        assertEquals(1, txt.length);
        // Each column starts as beatCount dashes, the value of an untouched row, and only the rows
        // set above are overwritten.
        List<String> notes = column(), chords = column();
        notes.set(0, "C4"); notes.set(1, "E4"); notes.set(3, "G4"); notes.set(4, "P");
        chords.set(0, "C"); chords.set(3, "Am");
        // The .txt is one tab-separated line: notes, chords, tempo, the division 1/4 stored as 4,
        // root, scale, then the chords again joined by spaces. The -1 limit keeps trailing empty
        // fields, so a stray trailing tab would change the length and fail.
        assertArrayEquals(new String[]{notes.toString(), chords.toString(), "90", "4", "C", "Major", String.join(" ", chords)},
                new String(Files.readAllBytes(txt[0].toPath())).split("\t", -1));
        Sequence midi = MidiSystem.getSequence(new File(melodyDir(), txt[0].getName().replace(".txt", ".mid")));
        assertEquals(3, midi.getTracks().length);
        // At 16 ticks a quarter, a whole note is 64 ticks, which the row length below divides by
        // the division.
        assertEquals(16, midi.getResolution()); // ticks a quarter
        // Track 0 carries the tempo, track 1 the melody and track 2 the chords.
        assertEquals(90, tempoBpm(midi.getTracks()[0]));
        long row = 64 / 4; // ticks a row lasts at 1/4
        // Rows 0, 1 and 3 start at ticks 0, 16 and 48 with keys 60, 64 and 67 for C4, E4 and G4;
        // the P in row 4 adds no note-on.
        assertEquals(Arrays.asList(0L, 60L, row, 64L, 3 * row, 67L), noteOns(midi.getTracks()[1])); // tick, key
        // C sounds E3 G3 C4 (52, 55, 60) at tick 0, and Am sounds C4 E4 A4 (60, 64, 69) at row 3,
        // tick 48; rows holding a dash start nothing.
        assertEquals(Arrays.asList(0L, 52L, 0L, 55L, 0L, 60L, 3 * row, 60L, 3 * row, 64L, 3 * row, 69L), // C, Am: 1st inversion
                noteOns(midi.getTracks()[2]));
    }

    @Test
    public void cancellingTheSaveWritesNothing() {
        start(true);
        menu(R.id.menu_save);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button closes the dialog and must leave the folder missing or empty.
        button(confirm, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(confirm.isShowing());
        assertTrue(nothingSaved());
    }

    // ---- Save as
    @Test
    public void saveAsNeedsANameAndCancelCloses() throws Exception {
        start(true);
        // A name of only spaces is refused: the dialog stays open and nothing is written.
        Dialog dialog = saveAs("   ");
        assertTrue(dialog.isShowing() && nothingSaved());
        ((EditText) dialog.findViewById(R.id.saveastext)).setText("tune");
        // With a real name, Save writes both tune.txt and tune.mid and closes the dialog.
        click(dialog, R.id.saveas_save);
        assertFalse(dialog.isShowing());
        assertTrue(new File(melodyDir(), "tune.txt").isFile() && new File(melodyDir(), "tune.mid").isFile());
        menu(R.id.menu_save_as);
        // Reopening Save as gives a new dialog, found as the latest, whose Cancel button closes
        // it.
        Dialog again = ShadowDialog.getLatestDialog();
        click(again, R.id.saveas_cancel);
        assertFalse(again.isShowing());
    }

    // ---- Load
    @Test
    public void saveChangeEverythingAndLoadGivesBackTheSameScreen() throws Exception {
        start(true);
        pick(spinner(R.id.root_spinner), "D"); pick(spinner(R.id.scale_spinner), "Minor");
        pick(spinner(R.id.division_spinner), "1/16"); setTempo(150);
        setRow(0, "D4", "Dm"); setRow(2, "A#4", "A#"); setRow(5, "C5", "-");
        // Writes song.txt and song.mid; the folders and files added next build a listing that
        // tests the Browser's filter and order.
        saveAs("song");
        new File(melodyDir(), "beta").mkdir(); new File(melodyDir(), "alpha").mkdir();
        write(new File(melodyDir(), "zeta.txt")); write(new File(melodyDir(), "notes.doc")); // .doc and .mid are hidden
        // The screen is changed after saving, so each value checked after the load can only have
        // come from the file.
        pick(spinner(R.id.root_spinner), "E"); pick(spinner(R.id.scale_spinner), "Major"); // change everything
        pick(spinner(R.id.division_spinner), "1/2"); setTempo(100);
        setRow(0, "E4", "E"); setRow(2, "G#4", "-");
        Browser browser = openBrowser(melodyDir());
        // The root and up rows come first, then folders by name with a trailing slash, then .txt
        // files by name; song.mid and notes.doc are left out.
        assertEquals(Arrays.asList("/", "../", "alpha/", "beta/", "song.txt", "zeta.txt"), listed(browser));
        // Position 4 is song.txt in that listing; the click opens a confirmation instead of
        // returning at once.
        shadowOf(browser.getListView()).performItemClick(4);
        idle();
        button(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE); // "Select song.txt?"
        assertTrue(browser.isFinishing() && shadowOf(browser).getResultCode() == Activity.RESULT_OK);
        Intent result = shadowOf(browser).getResultIntent();
        assertEquals(new File(melodyDir(), "song.txt").getPath(), result.getStringExtra("selectedfile"));
        // The result intent is handed to MainActivity by hand, matched to the launch intent that
        // openBrowser only peeked at and that this call takes off the queue.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        idle();
        assertEquals(150, ((NumberPicker) activity.findViewById(R.id.tempo_picker)).getValue());
        assertEquals("1/16", spinner(R.id.division_spinner).getSelectedItem());
        assertEquals("D", spinner(R.id.root_spinner).getSelectedItem());
        assertEquals("Minor", spinner(R.id.scale_spinner).getSelectedItem());
        // Rows 0 and 2 were changed after the save, so they must return to their saved values, and
        // every other row must hold dashes.
        for (int i = 0; i < MainActivity.rows.size(); i++) {
            NoteView row = MainActivity.rows.get(i);
            assertEquals("row " + i, i == 0 ? "D4" : i == 2 ? "A#4" : i == 5 ? "C5" : "-", row.noteSpinner.getSelectedItem());
            assertEquals("row " + i, i == 0 ? "Dm" : i == 2 ? "A#" : "-", row.chordSpinner.getSelectedItem());
        }
    }

    @Test
    public void openingAFolderListsItAndRemembersIt() throws Exception {
        start(true);
        File alpha = new File(melodyDir(), "alpha");
        alpha.mkdirs(); write(new File(alpha, "inner.txt"));
        Browser browser = openBrowser(melodyDir());
        // The click goes by the current position of alpha/ rather than by a fixed index.
        shadowOf(browser.getListView()).performItemClick(listed(browser).indexOf("alpha/"));
        idle();
        assertEquals(Arrays.asList("/", "../", "inner.txt"), listed(browser));
        // The opened folder is stored as currentfolder, the same key that openBrowser writes
        // before each launch.
        assertEquals(alpha.getPath(), PreferenceManager.getDefaultSharedPreferences(browser).getString("currentfolder", ""));

        // Back from the reopened folder goes up to its parent, not out of the browser
        Browser reopened = openBrowser(alpha);
        // Back goes up one level, so the parent's listing, which shows alpha/, replaces the
        // folder's own listing.
        reopened.onBackPressed();
        assertFalse(reopened.isFinishing());
        assertTrue(listed(reopened).contains("alpha/"));
    }

    @Test
    public void aRememberedFolderThatIsGoneListsTheRootAsTheRoot() throws Exception {
        start(true);
        // The remembered path does not exist, so the listing must match a direct opening of "/"
        // exactly, with no up row.
        Browser gone = openBrowser(new File(melodyDir(), "gone"));
        assertEquals(listed(openBrowser(new File("/"))), listed(gone)); // no row up from "/"
    }

    // ---- Storage permission
    @Test
    public void withoutThePermissionItExplainsAsksAndAsksAgainAfterARefusal() {
        // Without the grant, creating the activity shows the explanation dialog at once.
        start(false);
        AlertDialog explain = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(explain.isShowing());
        button(explain, AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE}, first.requestedPermissions);
        // The refusal is delivered by hand with the request's own code, since the request is only
        // recorded.
        activity.onRequestPermissionsResult(first.requestCode, first.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        // A refusal shows a second, new dialog rather than reusing the first one.
        assertTrue(retry != explain && retry.isShowing());
        button(retry, AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest second = shadowOf(activity).getLastRequestedPermission();
        assertTrue(second != first && Arrays.equals(new String[]{WRITE}, second.requestedPermissions));
    }

    @Test
    public void withThePermissionNoDialogShows() {
        start(true);
        // With the grant in place before the activity is built, neither a dialog nor a permission
        // request is made.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    // ---- Rules under saving and loading
    @Test
    public void foldersComeFirstAndNameOrderSurvivesOnlyThroughTheStableSort() throws Exception {
        File dir = Files.createTempDirectory("cmp").toFile();
        File a = new File(dir, "a"), b = new File(dir, "b"), aTxt = new File(dir, "a.txt"), cTxt = new File(dir, "c.txt");
        a.mkdir(); b.mkdir(); write(aTxt); write(cTxt);
        // compare puts a folder before any file and returns 0 for two files, whatever their names.
        FileComparator cmp = new FileComparator(null);
        assertTrue(cmp.compare(a, aTxt) < 0 && cmp.compare(aTxt, a) > 0 && cmp.compare(aTxt, cTxt) == 0);
        File[] files = {cTxt, b, aTxt, a};
        // Arrays.sort on objects is stable, and the result shows that folders also compare equal
        // to each other, so the input order {c.txt, b, a.txt, a} survives within each group.
        Arrays.sort(files, cmp); // alone: folders first, the given order kept within each group
        assertArrayEquals(new File[]{b, a, cTxt, aTxt}, files);
        // File's natural order sorts by path, giving a, a.txt, b, c.txt here; the stable second
        // sort then only moves the folders ahead.
        Arrays.sort(files);
        Arrays.sort(files, cmp); // Browser's way: by name first
        assertArrayEquals(new File[]{a, b, aTxt, cTxt}, files);
    }

    @Test
    public void midiWriterLengthBytesHoldTracksOver255Bytes() throws Exception {
        String path = File.createTempFile("len", ".mid").getPath();
        // Three writers share one path: the first writes the file header and its track, and the
        // other two each append a track, so beginFile must come before either append.
        MidiFileWriter tempo = new MidiFileWriter(120, 0), notes = new MidiFileWriter(120, 0), empty = new MidiFileWriter(120, 1);
        tempo.beginFile(path); tempo.out.close();
        // Each note-on takes 4 bytes here, so 100 of them make 400 bytes, more than one length
        // byte can hold.
        for (int i = 0; i < 100; i++) notes.addNoteOn(1, 60, 100); // 400 bytes of events
        notes.appendToFile(path); notes.out.close();
        empty.appendToFile(path); empty.out.close();
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        // The MThd chunk holds length 6, format 1, three tracks and 16 ticks a quarter.
        assertArrayEquals(new byte[]{'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 1, 0, 3, 0, 16}, Arrays.copyOf(bytes, 14));
        assertArrayEquals(new byte[]{'M', 'T', 'r', 'k', 0, 0, 0, 25, 0, (byte) 0xFF, 0x51, 3, 0x07, (byte) 0xA1, 0x20},
                Arrays.copyOfRange(bytes, 14, 29)); // 500000 microseconds a quarter
        // The note track starts at byte 47 (14 + 8 + 25), and its length 404 is 0x0194, so the
        // high byte 1 must be written as well as 0x94.
        assertArrayEquals(new byte[]{'M', 'T', 'r', 'k', 0, 0, 1, (byte) 0x94}, Arrays.copyOfRange(bytes, 47, 55));
        // The 14-byte header, then each track's 8-byte chunk header with its data: 25 bytes for
        // the tempo, 404 for the notes and 4 for the empty track.
        assertEquals(14 + 8 + 25 + 8 + 404 + 8 + 4, bytes.length);
        Track track = MidiSystem.getSequence(new File(path)).getTracks()[1];
        // 100 note-ons give 200 entries, a tick and a key for each.
        assertEquals(200, noteOns(track).size());
        assertEquals(101, track.ticks());
    }

    @Test
    public void aLongHoldAtWholeNotesReadsBackAtItsTicks() throws Exception {
        start(true);
        // The division 1 makes each row a whole note, 64 ticks at 16 a quarter.
        pick(spinner(R.id.division_spinner), "1");
        setRow(0, "C4", "-"); setRow(4, "E4", "-"); // C4 sounds 4 x 64 = 256 ticks: more than one delta byte holds
        File dir = Files.createTempDirectory("hold").toFile();
        // exportMidi is called straight into a temporary folder, with no dialogs and without the
        // melody folder.
        activity.exportMidi(dir.getPath(), "hold.mid");
        Track melody = MidiSystem.getSequence(new File(dir, "hold.mid")).getTracks()[1];
        assertEquals(Arrays.asList(0L, 60L, 256L, 64L), noteOns(melody));
        List<Long> offs = events(melody, ShortMessage.NOTE_OFF), heard = new ArrayList<>();
        // The offs come as tick, key pairs; pairs with key 0 are skipped, leaving the offs of
        // sounded notes.
        for (int i = 0; i < offs.size(); i += 2) if (offs.get(i + 1) != 0) heard.addAll(offs.subList(i, i + 2)); // not padding
        // C4 ends at 256, where E4 starts, and E4 holds to tick 1024, sixteen whole-note rows in.
        assertEquals(Arrays.asList(256L, 60L, 16 * 64L, 64L), heard);
    }

    // ---- helpers: drive the app as a user does
    void start(boolean granted) {
        // Installed before the activity is built, since the activity is created inside this
        // method.
        StandInMidi.install();
        // The grant must come before setup, because creating the activity is where the explanation
        // dialog appears.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }
    static void idle() { ShadowLooper.idleMainLooper(); }
    Spinner spinner(int id) { return activity.findViewById(id); }
    static void pick(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Idling runs the work that the selection posts, so the activity has seen the change
            // before the next step.
            if (spinner.getItemAtPosition(i).toString().equals(item)) { spinner.setSelection(i); idle(); return; }
        }
        // A missing item fails the test instead of quietly leaving the old selection in place.
        fail(item + " is not offered");
    }
    void setRow(int i, String note, String chord) {
        pick(MainActivity.rows.get(i).noteSpinner, note);
        pick(MainActivity.rows.get(i).chordSpinner, chord);
    }
    void setTempo(int bpm) { // as a scroll of the picker does: the value, then its listener
        NumberPicker picker = activity.findViewById(R.id.tempo_picker);
        int old = picker.getValue();
        // setValue does not notify the listener, so the listener is called by hand with the old
        // and new values.
        picker.setValue(bpm);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, bpm);
    }
    void menu(int id) { shadowOf(activity).clickMenuItem(id); idle(); }
    static void button(AlertDialog dialog, int which) { dialog.getButton(which).performClick(); idle(); }
    static void click(Dialog dialog, int id) { dialog.findViewById(id).performClick(); idle(); }
    Dialog saveAs(String name) {
        menu(R.id.menu_save_as);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.saveastext)).setText(name);
        click(dialog, R.id.saveas_save);
        return dialog;
    }
    Browser openBrowser(File folder) { // Browser reopens the folder last remembered
        // commit, unlike apply, has written the folder before the Browser reads it on creation.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("currentfolder", folder.getPath()).commit();
        menu(R.id.menu_load);
        // peek leaves the intent queued, so a later getNextStartedActivityForResult still finds
        // it.
        Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Browser.class.getName(), intent.getComponent().getClassName());
        // The start is only recorded, so the Browser is built here from the same intent.
        Browser browser = Robolectric.buildActivity(Browser.class, intent).setup().get();
        idle();
        return browser;
    }
    static List<String> listed(Browser browser) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < browser.getListAdapter().getCount(); i++) names.add(browser.getListAdapter().getItem(i).toString());
        return names;
    }
    static File melodyDir() { return new File(MainActivity.storagePath, "Melody_Engineer"); }
    /**
     * Counts a folder that does not exist as empty.
     */
    static boolean nothingSaved() { return !melodyDir().exists() || melodyDir().list().length == 0; }
    static List<String> column() { return new ArrayList<>(Collections.nCopies(MainActivity.beatCount, "-")); }
    static void write(File file) throws Exception { Files.write(file.toPath(), new byte[]{'x'}); }
    static List<Long> noteOns(Track track) { return events(track, ShortMessage.NOTE_ON); }
    /** tick, key pairs of the track's events with this command (a NOTE_ON of velocity 0 is left out). */
    static List<Long> events(Track track, int command) {
        List<Long> out = new ArrayList<>();
        for (int i = 0; i < track.size(); i++) {
            MidiMessage m = track.get(i).getMessage();
            if (m instanceof ShortMessage && ((ShortMessage) m).getCommand() == command
                    && (command != ShortMessage.NOTE_ON || ((ShortMessage) m).getData2() > 0)) {
                // Tick and key are added flat, so even positions hold ticks and odd positions hold
                // keys.
                out.addAll(Arrays.asList(track.get(i).getTick(), (long) ((ShortMessage) m).getData1()));
            }
        }
        return out;
    }
    static int tempoBpm(Track track) {
        for (int i = 0; i < track.size(); i++) {
            MidiMessage m = track.get(i).getMessage();
            if (m instanceof MetaMessage && ((MetaMessage) m).getType() == 0x51) {
                byte[] d = ((MetaMessage) m).getData();
                // Sixty million microseconds a minute, divided by the three-byte microseconds a
                // quarter; at 90 BPM that is 666,667, which rounds back to 90.
                return (int) Math.round(60000000.0 / (((d[0] & 0xFF) << 16) | ((d[1] & 0xFF) << 8) | (d[2] & 0xFF)));
            }
        }
        throw new AssertionError("no tempo event");
    }
}
