package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import cn.cyranex.client.R;

import theming.ThemeContextWrapper;

public final class ThemeOverlayWrapper {
    public static final int[] themeAttrs = {android.R.attr.theme, R.attr.theme};
    public static final int[] overlayAttrs = {R.attr.materialThemeOverlay};

    public static Context wrapWithOverlay(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, ThemeOverlayWrapper.overlayAttrs, defStyleAttr, defStyleRes);
        int themeOverlayId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        boolean isThemeWrapper = context instanceof ThemeContextWrapper && ((ThemeContextWrapper) context).themeResId == themeOverlayId;
        if (themeOverlayId == 0 || isThemeWrapper) {
            return context;
        }

        ThemeContextWrapper themeContextWrapper = new ThemeContextWrapper(context, themeOverlayId);
        TypedArray originalTypedArray = context.obtainStyledAttributes(attributeSet, ThemeOverlayWrapper.themeAttrs);
        int androidThemeId = originalTypedArray.getResourceId(0, 0);
        int appThemeId = originalTypedArray.getResourceId(1, 0);
        originalTypedArray.recycle();
        if (androidThemeId == 0) {
            androidThemeId = appThemeId;
        }
        if (androidThemeId != 0) {
            themeContextWrapper.getTheme().applyStyle(androidThemeId, true);
        }
        return themeContextWrapper;
    }
}
