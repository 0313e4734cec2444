/*
 * List screen for choosing folders and .txt files, starting from the folder saved under the
 * "currentfolder" preference. listFolder rebuilds two parallel lists, row labels and full paths,
 * and a click looks up the path by row position. Opening a readable folder saves it to the
 * preference and lists it; choosing a file opens a confirm dialog handled by ConfirmClickListener.
 * Back climbs one path segment at a time and leaves the screen at "/".
 */
package com.minevan.melodyengineer;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Browser extends ListActivity {

    /**
     * Row labels, filled in step with filePaths so that index n of each describes the same row.
     */
    private List<String> displayNames = null;
    private List<String> filePaths = null;
    private TextView pathView;
    /**
     * Listing this path adds no shortcut rows; listing any other path puts it first as a
     * jump-to-root row.
     */
    private String rootFolder = "/";

    String pendingPath = "";
    String currentFolder = "";
    String previousFolder = "";
    String savedFolder = "/";
    String fileType = "TYPE1";

    void listFolder(String dirPath) {

        // The header shows the requested path even when the fallbacks below list a different
        // folder.
        pathView.setText("> " + dirPath);
        displayNames = new ArrayList<String>();
        filePaths = new ArrayList<String>();

        File f = new File(dirPath);
        // listFiles returns null for a path that is not a readable directory, so the listing falls
        // back to the filesystem root and then to MainActivity.defaultFolder.
        File[] files = f.listFiles();

        try {

            if (files == null) {
                f = new File("/");
                files = f.listFiles();
            }

            if (files == null) {
                f = MainActivity.defaultFolder;
                files = f.listFiles();
            }


                // The later comparator sort is stable, so files that FileComparator ranks equal
                // keep this path order.
                Arrays.sort(files);

                Arrays.sort(files, new FileComparator(this));

                // Outside the root, the first two rows jump to the root and to the parent of the
                // folder listed.
                if (!f.getPath().equals(rootFolder)) {
                    displayNames.add(rootFolder);
                    filePaths.add(rootFolder);
                    displayNames.add("../");  //parent directory
                    filePaths.add(f.getParent());
                }


                for (int i = 0; i < files.length; i++) {

                    File file = files[i];

                    // Paths are added under exactly the same conditions as labels below, which
                    // keeps the two lists aligned.
                    if (file.isDirectory() || file.getName().endsWith(".txt"))
                        filePaths.add(file.getPath());
                    if (file.isDirectory())
                        displayNames.add(file.getName() + "/");
                    else if (file.getName().endsWith(".txt"))  //Display only files ending with .txt
                        displayNames.add(file.getName());

                }

                setListAdapter(new ArrayAdapter(this, R.layout.row, displayNames));

        } catch (Exception e) {
            // If every fallback returns null, the sort throws and control lands here, so only the
            // rows added before the failure are shown, possibly none.
            setListAdapter(new ArrayAdapter(this, R.layout.row, displayNames));
        }

    }

    @Override
    public void onBackPressed()  {
        try {
            if (currentFolder.equals("/"))
                super.onBackPressed();
            else {
                String parent;
                // The parent is found by cutting at the last slash: "/sdcard/Music" becomes
                // "/sdcard", and "/sdcard" becomes "/" because its only slash is at index 0.
                if (currentFolder.lastIndexOf("/") == 0) parent = "/"; else
                parent = currentFolder.substring(0, currentFolder.lastIndexOf("/"));
                currentFolder = parent;
                listFolder(parent);
            }
        } catch (Exception e) { super.onBackPressed(); }
    }

    @Override
    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);
        setContentView(R.layout.browser);

        // The preference defaults to "/" when absent, and currentFolder starts there so Back can
        // climb from it.
        savedFolder = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getString("currentfolder", "/");
        currentFolder = savedFolder;

        pathView = (TextView)this.findViewById(R.id.path);

        listFolder(savedFolder);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The row position indexes filePaths directly and relies on the alignment kept by
        // listFolder.
        File file = new File(filePaths.get(position));

        // currentFolder moves before the directory check, so it also holds a chosen file's path
        // while the confirm dialog is open.
        previousFolder = currentFolder;
        currentFolder = filePaths.get(position);

        if (file.isDirectory())  {

            if (file.canRead()) {

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("currentfolder", filePaths.get(position));
                // commit writes synchronously, so the next onCreate reopens this folder.
                editor.commit();

                listFolder(filePaths.get(position));

            }  else  {

                // An unreadable folder is neither listed nor saved; only this alert is shown, with
                // BrowserCancelListener on its button.
                new AlertDialog.Builder(this)

                        .setTitle("Can not open folder: ["+file.getName()+"]")
                        .setPositiveButton("OK", new BrowserCancelListener(this))
                        .show();

            }

        } else {

            new AlertDialog.Builder(this)

                    .setTitle("Select "+file.getName()+"?")
                    .setPositiveButton("OK", new ConfirmClickListener(this))
                    .show();

        }
    }

}
