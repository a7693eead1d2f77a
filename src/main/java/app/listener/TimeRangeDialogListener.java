/*
 * OK button of the daily use-time dialog: stores the two picked times and pushes them to the
 * robot config as "useTime" start/end ("HH:mm").
 */
package app.listener;

import android.content.DialogInterface;
import android.widget.TimePicker;

import app.automation.ConfigSession;

import java.util.Locale;

import kotlin.Pair;

import util.Prefs;

public final class TimeRangeDialogListener implements DialogInterface.OnClickListener {
    public final TimePicker start;
    public final TimePicker end;

    public TimeRangeDialogListener(TimePicker start, TimePicker end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Prefs prefs = Prefs.getInstance();
        prefs.putInt(start.getHour(), "startUseTimeHour");
        prefs.putInt(start.getMinute(), "startUseTimeMinute");
        prefs.putInt(end.getHour(), "endUseTimeHour");
        prefs.putInt(end.getMinute(), "endUseTimeMinute");
        ConfigSession.INSTANCE.updateConfig("useTime",
                new Pair<>("start", String.format(Locale.ROOT, "%02d:%02d", start.getHour(), start.getMinute())),
                new Pair<>("end", String.format(Locale.ROOT, "%02d:%02d", end.getHour(), end.getMinute())));
    }
}
