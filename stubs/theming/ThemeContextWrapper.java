/*
 * Stand-in for androidx.appcompat.view.ContextThemeWrapper (not served here): a platform
 * ContextThemeWrapper that keeps the theme it was built with in the public field themeResId.
 */
package theming;

import android.content.Context;

public class ThemeContextWrapper extends android.view.ContextThemeWrapper {
    public final int themeResId;

    public ThemeContextWrapper(Context base, int themeResId) {
        super(base, themeResId);
        this.themeResId = themeResId;
    }
}
