/*
 * Returns true only when all three checks pass. The screen tracked by ScreenMonitor must belong to
 * com.tencent.wework. Its class must be one of the BaseContentActivity, BaseContentActivity2,
 * GroupNameEditActivity or GroupBoardDetailNameSettingActivity screens. A node with the text 使用该模板
 * must also be found under the root returned by awaitRootNode.
 */
package app.automation;

import app.wework.ScreenMonitor;
import app.wework.WeworkNavigationKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class TemplateAvailabilityCheck extends Lambda implements Function0 {
    public final ScreenMonitor screenMonitor;

    public TemplateAvailabilityCheck(ScreenMonitor screenMonitor) {
        super(0);
        this.screenMonitor = screenMonitor;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        boolean isContentScreen;
        String className = screenMonitor.currentClassName;
        boolean available = true;
        // The bare names BaseContentActivity and BaseContentActivity2 are compared exactly; the
        // dotted forms go through endsWith instead.
        if (!Intrinsics.areEqual(className, "BaseContentActivity") && !Intrinsics.areEqual(className, "BaseContentActivity2") && !StringsKt.endsWith(className, ".BaseContentActivity", false) && !StringsKt.endsWith(className, ".BaseContentActivity2", false) && !StringsKt.endsWith(className, ".GroupNameEditActivity", false) && !StringsKt.endsWith(className, ".GroupBoardDetailNameSettingActivity", false)) {
            isContentScreen = false;
        } else {
            isContentScreen = true;
        }
        if (!Intrinsics.areEqual(screenMonitor.currentPackageName, "com.tencent.wework") || !isContentScreen) {
            available = false;
        } else {
            AccessibilityHelper accessibilityHelper = AccessibilityHelper.INSTANCE;
            // The node search runs only after the package and screen checks pass, and a null
            // result returns false at once.
            if (accessibilityHelper.findNodeByText(WeworkNavigationKt.awaitRootNode(false, false), new String[]{"使用该模板"}, false, 3) == null) {
                return Boolean.FALSE;
            }
        }
        return Boolean.valueOf(available);
    }
}
