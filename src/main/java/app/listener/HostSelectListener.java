/*
 * Host picker of the main screen: the tapped host becomes the app's backend host, and the command
 * WebSocket reconnects there, leaving any built-in route that a switch had moved it to.
 */
package app.listener;

import android.content.DialogInterface;

import account.AccountSession;

import app.automation.RouteManager;
import app.automation.WebSocketConnection;

import cn.cyranex.client.activity.ListenActivity;

import com.blankj.utilcode.util.ToastUtils;

public final class HostSelectListener implements DialogInterface.OnClickListener {
    public final String[] hosts;
    public final ListenActivity activity;
    public final String mainHost;

    public HostSelectListener(String[] hosts, ListenActivity activity, String mainHost) {
        this.hosts = hosts;
        this.activity = activity;
        this.mainHost = mainHost;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String host = hosts[which];
        AccountSession.setHost(host);
        dialog.dismiss();
        WebSocketConnection.INSTANCE.disconnect();
        RouteManager.useConfiguredHost();
        WebSocketConnection.INSTANCE.connect();
        ToastUtils.showShort("已切换到 " + host);
    }
}
