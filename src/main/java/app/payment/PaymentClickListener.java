/*
 * Payment action of the donate dialog (kind 2): closes the dialog and opens the payment
 * page; a device without an app for it gets a toast.
 */
package app.payment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import cn.cyranex.client.activity.SettingsActivity;

import com.blankj.utilcode.util.ToastUtils;

import dialog.ActionDialog;
import dialog.DialogCallbacks;

public final class PaymentClickListener implements DialogCallbacks.DialogButtonListener {
    public final int kind;
    public final SettingsActivity activity;

    public PaymentClickListener(int kind, SettingsActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onConfirm(ActionDialog dialog) {
        dialog.dismiss();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://pay.service.example/#/goods?goods_id=79")));
        } catch (ActivityNotFoundException e) {
            ToastUtils.showLong("打开支付宝失败，你可能还没有安装支付宝客户端");
        }
    }
}
