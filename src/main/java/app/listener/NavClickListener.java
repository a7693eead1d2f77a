/*
 * Navigation rows of the settings screen, by action code: 0 closes the screen, 1 opens the
 * advanced settings, 2 collects the log files in the background and shows the log share dialog.
 */
package app.listener;

import android.content.Intent;
import android.view.View;

import cn.cyranex.client.activity.SettingsActivity;
import cn.cyranex.client.activity.SettingsAdvanceActivity;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class NavClickListener implements View.OnClickListener {
    public final SettingsActivity activity;
    public final int action;

    public NavClickListener(SettingsActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                activity.finish();
                return;
            case 1:
                activity.startActivity(new Intent(activity, SettingsAdvanceActivity.class));
                return;
            default:
                activity.runExportTask(LogListProvider.INSTANCE, new Function1<Pair<? extends ArrayList<SettingsActivity.LogDay>, ? extends String>, Unit>() {
                    @Override
                    public Unit invoke(Pair<? extends ArrayList<SettingsActivity.LogDay>, ? extends String> result) {
                        activity.showShareDialog(result.getSecond(), result.getFirst());
                        return Unit.INSTANCE;
                    }
                });
        }
    }
}
