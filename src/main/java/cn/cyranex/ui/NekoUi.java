/*
 * Puts the account entry on a host screen: one small "账号" button over the bottom end of the
 * Activity's content that opens the account panel (IdentityAccountDialog).
 */
package cn.cyranex.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

public final class NekoUi {
    private NekoUi() {}

    public static void install(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        Button entry = new Button(activity);
        entry.setTag("identity.entry");
        entry.setText("账号");
        entry.setOnClickListener(v -> IdentityAccountDialog.open(activity));
        content.addView(entry, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }
}
