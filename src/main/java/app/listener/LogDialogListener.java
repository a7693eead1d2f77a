/*
 * Row taps of the log share dialogs. Built with the day list, a tap opens that day's files; built
 * with one day, a tap copies the chosen file to the cache in the background and shares it through
 * the file provider.
 */
package app.listener;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.core.content.FileProvider;

import cn.cyranex.client.activity.SettingsActivity;

import java.io.File;
import java.util.List;

import kotlin.Unit;
import kotlin.io.ConstantsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Handles a row tap in one of two modes, picked by which constructor built the listener. In the
 * day-list mode (day is null), it closes the dialog and asks the activity for the tapped day's
 * file list. In the one-day mode, it maps the tapped row to a file of that day and hands two steps
 * to activity.runExportTask: a task that copies the file into the cache and returns the copy, and
 * a success callback that opens a share chooser for that copy.
 */
public final class LogDialogListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;
    public final List<SettingsActivity.LogDay> days;
    public final String status;
    public final SettingsActivity.LogDay day;
    /**
     * Maps a dialog row position to a position in day.getFiles(); for example, with [0, 2, 5] a
     * tap on row 1 picks the day's file 2.
     */
    public final List<Integer> indexes;

    /**
     * Day-list mode: day and indexes stay null, and onClick relies on that null day to choose this
     * mode.
     */
    public LogDialogListener(SettingsActivity activity, List<SettingsActivity.LogDay> days, String status) {
        this.activity = activity;
        this.days = days;
        this.status = status;
        this.day = null;
        this.indexes = null;
    }

    public LogDialogListener(SettingsActivity activity, SettingsActivity.LogDay day, List<Integer> indexes) {
        this.activity = activity;
        this.days = null;
        this.status = null;
        this.day = day;
        this.indexes = indexes;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (day == null) {
            dialog.dismiss();
            // Here which indexes days, and it is passed on as is together with status.
            activity.showDayFilesDialog(days, which, status, false);
            return;
        }
        // The file is resolved here, on the click thread, before the background task starts.
        final File source = day.getFiles().get(indexes.get(which));
        activity.runExportTask(new Function0<File>() {
            @Override
            public File invoke() {
                File target = new File(new File(activity.getCacheDir(), "log_share"), source.getName());
                // The copy keeps the source's name under cache/log_share, and overwrite true
                // replaces an earlier copy of the same name; copyTo returns the target file.
                return FilesKt.copyTo(source, target, true, ConstantsKt.DEFAULT_BUFFER_SIZE);
            }
        }, new Function1<File, Unit>() {
            @Override
            public Unit invoke(File file) {
                Intent send = new Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file))
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(send, file.getName()));
                return Unit.INSTANCE;
            }
        });
    }
}
