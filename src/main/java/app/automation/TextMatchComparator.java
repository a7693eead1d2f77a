/*
 * Compares two accessibility nodes by whether their trimmed text equals the target, with the
 * arguments passed to compareValues in reverse order so that a match sorts before a non-match. A
 * node with null text counts as not matching. Two matching nodes, or two non-matching nodes,
 * compare as equal, so a stable sort keeps their original order.
 */
package app.automation;

import android.view.accessibility.AccessibilityNodeInfo;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

// Orders nodes whose trimmed text equals the target first
public final class TextMatchComparator<T> implements Comparator {
    public final String target;

    public TextMatchComparator(String target) {
        this.target = target;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        CharSequence text = ((AccessibilityNodeInfo) obj2).getText();
        String strTrim = null;
        String str;
        String strTrim2;
        if (text != null && (str = text.toString()) != null) {
            strTrim2 = StringsKt.trim((CharSequence) str).toString();
        } else {
            strTrim2 = null;
        }
        Boolean matches = Intrinsics.areEqual(strTrim2, this.target);
        CharSequence text2 = ((AccessibilityNodeInfo) obj).getText();
        if (text2 != null) {
            String str2 = text2.toString();
            if (str2 != null) {
                strTrim = StringsKt.trim((CharSequence) str2).toString();
            }
        }
        return ComparisonsKt.compareValues(matches, Intrinsics.areEqual(strTrim, this.target));
    }
}
