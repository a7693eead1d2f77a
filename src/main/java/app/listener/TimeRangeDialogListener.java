/*
 * OK button of the daily use-time dialog: pushes the two picked times to the robot config as
 * "useTime" start/end ("HH:mm"). Nothing is stored here: ConfigSession keeps them once the save is
 * accepted (or on its local-only path), so a refused save leaves the stored times as they were.
 */
package app.listener;

import android.content.DialogInterface;
import android.widget.TimePicker;

import app.automation.ConfigSession;

import java.util.Locale;

import kotlin.Pair;

public final class TimeRangeDialogListener implements DialogInterface.OnClickListener {
    public final TimePicker start;
    public final TimePicker end;

    public TimeRangeDialogListener(TimePicker start, TimePicker end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ConfigSession.INSTANCE.updateConfig("useTime",
                new Pair<>("start", String.format(Locale.ROOT, "%02d:%02d", start.getHour(), start.getMinute())),
                new Pair<>("end", String.format(Locale.ROOT, "%02d:%02d", end.getHour(), end.getMinute())));
    }
}
