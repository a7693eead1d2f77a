/*
 * Empties the dispatcher's queue of messages waiting to be executed.
 */
package app.listener;

import android.view.View;

import app.wework.MessageDispatcher;

import com.blankj.utilcode.util.ToastUtils;


public final class ClearQueueClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        MessageDispatcher.current().getMessageQueue().removeIf(item -> true);
        ToastUtils.showShort("已清空待执行消息");
    }
}
