/*
 * The "auto-switch message filters" switch (kind 0): stores its flag, and turning it on turns the
 * "prioritize mentioned unread chats" option off.
 */
package app.listener;

import android.widget.CompoundButton;
import android.widget.Switch;

import account.AccountSession;

import cn.cyranex.client.R;
import cn.cyranex.client.activity.SettingsActivity;

import util.Prefs;

public final class FeatureSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsActivity activity;
    public final int kind;

    public FeatureSwitchListener(SettingsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        AccountSession.setAutoSwitchMessageFilters(checked);
        if (checked) {
            Prefs.getInstance().putBoolean("prioritizeMentionedUnreadChats", false, false);
            ((Switch) activity.findViewById(R.id.sw_prioritize_mentioned_unread_chats)).setChecked(false);
        }
    }
}
