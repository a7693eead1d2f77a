/*
 * Stand-in for ML Kit's on-device text recognition. No OCR engine is available here, so the
 * "recognized" text is what the watched chat window shows through the accessibility service: every
 * node with text becomes a block with one line, split into whitespace-separated elements whose
 * boxes are sliced from the node's screen bounds by character offset. The screenshot covers the
 * whole screen, so screen coordinates are image coordinates.
 */
package com.google.mlkit.vision.text.internal;

import android.accessibilityservice.AccessibilityService;
import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

import app.automation.WeworkServiceHolder;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;

public final class TextRecognizerTaskWithResource {
    public Text run(InputImage image) {
        Text result = new Text();
        AccessibilityService service = WeworkServiceHolder.weworkService;
        AccessibilityNodeInfo root = service != null ? service.getRootInActiveWindow() : null;
        if (root != null) {
            collect(root, result);
        }
        return result;
    }

    private static void collect(AccessibilityNodeInfo node, Text result) {
        CharSequence text = node.getText();
        if (text != null && text.toString().trim().length() > 0 && node.isVisibleToUser()) {
            Rect bounds = new Rect();
            node.getBoundsInScreen(bounds);
            if (!bounds.isEmpty()) {
                String s = text.toString();
                Text.TextBlock block = new Text.TextBlock(s, new Rect(bounds));
                Text.Line line = new Text.Line(s, new Rect(bounds));
                int i = 0;
                while (i < s.length()) {
                    while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                        i++;
                    }
                    int start = i;
                    while (i < s.length() && !Character.isWhitespace(s.charAt(i))) {
                        i++;
                    }
                    if (i > start) {
                        int left = bounds.left + bounds.width() * start / s.length();
                        int right = bounds.left + bounds.width() * i / s.length();
                        line.elements.add(new Text.Element(s.substring(start, i), new Rect(left, bounds.top, right, bounds.bottom)));
                    }
                }
                block.lines.add(line);
                result.textBlocks.add(block);
            }
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo child = node.getChild(i);
            if (child != null) {
                collect(child, result);
            }
        }
    }
}
