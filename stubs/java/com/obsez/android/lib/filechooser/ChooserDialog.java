/*
 * Stand-in for ChooserDialog of the file chooser library com.obsez.android.lib.filechooser, which
 * no repository reachable from this build serves. It keeps only the members the app calls: an
 * AlertDialog lists the files of the start folder and a tap hands the chosen file to the listener.
 */
package com.obsez.android.lib.filechooser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.File;
import java.util.Arrays;

public class ChooserDialog {

    public interface Result {
        void onChoosePath(String path, File pathFile);
    }

    private final Context context;
    private File startFile;
    private Result result;
    private DialogInterface.OnCancelListener onCancelListener;
    private AlertDialog dialog;

    public ChooserDialog(Context context) {
        this.context = context;
    }

    public ChooserDialog withStartFile(String startFile) {
        this.startFile = new File(startFile);
        return this;
    }

    public ChooserDialog withChosenListener(Result result) {
        this.result = result;
        return this;
    }

    public ChooserDialog withOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
        return this;
    }

    public ChooserDialog build() {
        // Only plain files of the start folder are listed, unlike the library's dialog, which also
        // shows folders to browse.
        File[] files = startFile.listFiles(File::isFile);
        if (files == null)
            files = new File[0];
        Arrays.sort(files);
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++)
            names[i] = files[i].getName();
        final File[] choices = files;
        dialog = new AlertDialog.Builder(context)
                .setTitle(startFile.getPath())
                .setItems(names, (d, which) -> result.onChoosePath(choices[which].getPath(), choices[which]))
                .setOnCancelListener(onCancelListener)
                .create();
        return this;
    }

    public ChooserDialog show() {
        dialog.show();
        return this;
    }
}
