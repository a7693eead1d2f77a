/*
 * Captures the screen, runs text recognition on the image and turns what it finds into trimmed
 * text boxes in screen pixels. recognizeScreen picks a capture path by SDK level (an accessibility
 * screenshot from API 30, screen projection below that), makes up to three attempts and passes
 * each bitmap to the shared recognizer. findPhrase and scanScreen build on recognizeScreen, and
 * findPositions matches a phrase with all whitespace ignored. saveScreenshot is separate and
 * writes a given bitmap as a PNG into the shared pictures collection. Capture and recognition
 * block the calling thread, waiting up to 3 seconds per screenshot and sleeping 250 ms between
 * attempts.
 */
package app.automation;

import android.accessibilityservice.AccessibilityService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.HardwareBuffer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import app.util.LogBuilder;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognizer;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.EmptyList;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import cn.cyranex.client.activity.GetScreenShotActivity;
import cn.cyranex.client.activity.ProjectionHolder;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

public final class ScreenText {

    // Text recognizer, created on first use
    public static final Lazy recognizer = LazyKt.lazy(RecognizerFactory.INSTANCE);

    /**
     * Walks every block, each block's lines and each line's elements, adding one position at each
     * level. A word is therefore listed up to three times: inside its block box, inside its line
     * box and on its own. Entries with blank text or no bounding box are skipped by addPosition.
     * The result is used as the full position list in scanScreen.
     */
    public static final List allPositions(Text recognizedText) {
        ArrayList positions = new ArrayList();
        Iterable iterableUnmodifiableList = Collections.unmodifiableList(recognizedText.textBlocks);
        Intrinsics.checkNotNullExpressionValue(iterableUnmodifiableList, "text.textBlocks");
        Iterator it = iterableUnmodifiableList.iterator();
        while (it.hasNext()) {
            Text.TextBlock block = (Text.TextBlock) it.next();
            addPosition(positions, block.getText(), block.boundingBox);
            Iterable iterableLines;
            synchronized (block) {
                iterableLines = block.lines;
            }
            Intrinsics.checkNotNullExpressionValue(iterableLines, "block.lines");
            Iterator it2 = iterableLines.iterator();
            while (it2.hasNext()) {
                Text.Line line = (Text.Line) it2.next();
                addPosition(positions, line.getText(), line.boundingBox);
                Iterable iterableElements;
                synchronized (line) {
                    iterableElements = line.elements;
                }
                Intrinsics.checkNotNullExpressionValue(iterableElements, "line.elements");
                Iterator it3 = iterableElements.iterator();
                while (it3.hasNext()) {
                    Text.Element element = (Text.Element) it3.next();
                    addPosition(positions, element.getText(), element.boundingBox);
                }
            }
        }
        // The list is frozen before it is returned.
        return Collections.unmodifiableList(positions);
    }

    /**
     * Stored text is trimmed only at its ends and keeps inner spaces, unlike the whitespace-free
     * comparisons in findPositions.
     */
    public static final void addPosition(List positions, String text, Rect box) {
        if (StringsKt.isBlank(text) || box == null) {
            return;
        }
        positions.add(new TextPosition(StringsKt.trim(text).toString(), box.left, box.top, box.right, box.bottom));
    }

    /**
     * Asks the accessibility service for a screenshot of display 0 and blocks on a one-count latch
     * for at most 3 seconds. Both callbacks count the latch down, so a failure returns at once
     * instead of waiting out the timeout. Returns null on failure, timeout or exception, and also
     * when the service field is unset, because that access throws and the outer catch logs it.
     */
    public static final Bitmap captureScreenshot() {
        try {
            AccessibilityService accessibilityService = WeworkServiceHolder.weworkService;
            if (accessibilityService != null) {
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                final AtomicReference atomicReference = new AtomicReference();
                ExecutorService executor = Executors.newSingleThreadExecutor();
                try {
                    accessibilityService.takeScreenshot(0, executor, new AccessibilityService.TakeScreenshotCallback() {
                        public final void onFailure(int errorCode) {
                            com.blankj.utilcode.util.LogUtils.e(LogBuilder.concat("无障碍截图失败 errorCode=", errorCode));
                            atomicReference.set(null);
                            countDownLatch.countDown();
                        }

                        public final void onSuccess(AccessibilityService.ScreenshotResult screenshot) {
                            Intrinsics.checkNotNullParameter(screenshot, "screenshot");
                            HardwareBuffer hardwareBuffer = screenshot.getHardwareBuffer();
                            Intrinsics.checkNotNullExpressionValue(hardwareBuffer, "screenshot.hardwareBuffer");
                            try {
                                Bitmap hardwareBitmap = Bitmap.wrapHardwareBuffer(hardwareBuffer, screenshot.getColorSpace());
                                // The hardware-backed bitmap is copied into a software ARGB_8888
                                // bitmap because the hardware buffer is closed in the finally
                                // block just below; only the copy stays valid for the caller.
                                atomicReference.set(hardwareBitmap != null ? hardwareBitmap.copy(Bitmap.Config.ARGB_8888, false) : null);
                            } catch (Exception e2) {
                                com.blankj.utilcode.util.LogUtils.e("无障碍截图转Bitmap失败", e2);
                                atomicReference.set(null);
                            } finally {
                                hardwareBuffer.close();
                                // Counting down in finally releases the waiting caller even when
                                // the conversion throws.
                                countDownLatch.countDown();
                            }
                        }
                    });
                    // The AtomicReference carries the bitmap from the executor thread to this one;
                    // it holds null when a callback reported failure.
                    if (countDownLatch.await(3L, TimeUnit.SECONDS)) {
                        return (Bitmap) atomicReference.get();
                    }
                    com.blankj.utilcode.util.LogUtils.e("无障碍截图超时");
                    return null;
                } catch (Exception e2) {
                    com.blankj.utilcode.util.LogUtils.e("无障碍截图异常", e2);
                    return null;
                } finally {
                    // The executor is shut down on every path, including a timeout.
                    executor.shutdownNow();
                }
            }
            Intrinsics.throwUninitializedPropertyAccessException("weworkService");
            throw null;
        } catch (Exception e3) {
            com.blankj.utilcode.util.LogUtils.e("OCR截图失败：无障碍服务未初始化", e3);
            return null;
        }
    }

    /**
     * Matches the phrase, with all whitespace removed, against each line in three ways: a single
     * element equal to the phrase, a run of consecutive elements whose joined text equals it, and,
     * when neither gave a match within the line, the whole line or an estimated slice of it. A
     * phrase that is blank after whitespace removal gives an empty list. Duplicates are dropped at
     * the end, keeping the first-found order.
     */
    public static final List findPositions(Text recognizedText, String str) {
        String strRemoveWhitespace = removeWhitespace(str);
        if (strRemoveWhitespace.length() == 0) {
            return EmptyList.INSTANCE;
        }
        ArrayList arrayList = new ArrayList();
        Iterable iterableUnmodifiableList = Collections.unmodifiableList(recognizedText.textBlocks);
        Intrinsics.checkNotNullExpressionValue(iterableUnmodifiableList, "text.textBlocks");
        Iterator it2 = iterableUnmodifiableList.iterator();
        while (it2.hasNext()) {
            Text.TextBlock block = (Text.TextBlock) it2.next();
            Iterable iterableLines;
            synchronized (block) {
                iterableLines = block.lines;
            }
            Intrinsics.checkNotNullExpressionValue(iterableLines, "block.lines");
            for (Text.Line line : (Iterable<Text.Line>) iterableLines) {
                Iterable iterableElements;
                synchronized (line) {
                    iterableElements = line.elements;
                }
                Intrinsics.checkNotNullExpressionValue(iterableElements, "line.elements");
                ArrayList arrayList2 = new ArrayList();
                Iterator it3 = iterableElements.iterator();
                while (it3.hasNext()) {
                    Text.Element element = (Text.Element) it3.next();
                    Rect rectB = element.boundingBox;
                    // Elements without a bounding box are left out here, so they take part in
                    // neither single nor joined matches.
                    TextPosition textPosition = rectB == null ? null : new TextPosition(element.getText(), rectB.left, rectB.top, rectB.right, rectB.bottom);
                    if (textPosition != null) {
                        arrayList2.add(textPosition);
                    }
                }
                ArrayList arrayList3 = new ArrayList();
                // An element matches when its text equals the phrase once whitespace is removed,
                // so an element "a b" matches the phrase "ab".
                for (Object next : arrayList2) {
                    if (Intrinsics.areEqual(removeWhitespace(((TextPosition) next).text), strRemoveWhitespace)) {
                        arrayList3.add(next);
                    }
                }
                arrayList.addAll(arrayList3);
                // Join consecutive elements of the line until they spell the phrase
                Collection combined;
                if (arrayList2.isEmpty()) {
                    combined = EmptyList.INSTANCE;
                } else {
                    ArrayList arrayList4 = new ArrayList();
                    int size = arrayList2.size();
                    for (int i = 0; i < size; i++) {
                        int size2 = arrayList2.size();
                        String str2 = "";
                        Rect rect = null;
                        // From each start index, elements are appended until the joined text
                        // equals the phrase, and the box grows by union as they are added.
                        // Example: for phrase "abc" and elements "a", "bc", "d", start 0 gives "a"
                        // and then "abc", which records one position spanning both boxes. A lone
                        // element equal to the phrase is also found here, and the de-duplication
                        // at the end collapses it with its single-element match.
                        for (int i2 = i; i2 < size2; i2++) {
                            TextPosition textPosition2 = (TextPosition) arrayList2.get(i2);
                            str2 = LogBuilder.newBuilder(str2).append(removeWhitespace(textPosition2.text)).toString();
                            if (rect == null) {
                                rect = new Rect(textPosition2.left, textPosition2.top, textPosition2.right, textPosition2.bottom);
                            } else {
                                rect.union(textPosition2.left, textPosition2.top, textPosition2.right, textPosition2.bottom);
                            }
                            if (Intrinsics.areEqual(str2, strRemoveWhitespace)) {
                                arrayList4.add(new TextPosition(strRemoveWhitespace, rect.left, rect.top, rect.right, rect.bottom));
                                break;
                            }
                            // Stops as soon as the joined text is no longer a prefix of the
                            // phrase, or has reached the phrase length without being equal to it.
                            if (!StringsKt.startsWith(strRemoveWhitespace, str2, false) || str2.length() >= strRemoveWhitespace.length()) {
                                break;
                            }
                        }
                    }
                    combined = arrayList4;
                }
                arrayList.addAll(combined);
                // Fall back to the whole line when no match so far lies within its vertical bounds
                boolean noneInLine = true;
                // Checks every match gathered so far, including matches from earlier lines,
                // against this line's box with 4 pixels of slack above and below. A line with no
                // box never counts as holding a match.
                for (Object next2 : arrayList) {
                    TextPosition textPosition3 = (TextPosition) next2;
                    Rect rectB2 = line.boundingBox;
                    if (rectB2 != null && textPosition3.top >= rectB2.top - 4 && textPosition3.bottom <= rectB2.bottom + 4) {
                        noneInLine = false;
                        break;
                    }
                }
                if (noneInLine) {
                    String strRemoveWhitespace2 = removeWhitespace(line.getText());
                    Rect rectB3 = line.boundingBox;
                    if (rectB3 != null && Intrinsics.areEqual(strRemoveWhitespace2, strRemoveWhitespace)) {
                        // An exact whole-line match keeps the line's original text rather than the
                        // whitespace-free phrase.
                        arrayList.add(new TextPosition(line.getText(), rectB3.left, rectB3.top, rectB3.right, rectB3.bottom));
                    } else if (rectB3 != null && StringsKt.contains(strRemoveWhitespace2, strRemoveWhitespace, false)) {
                        int iIndexOf$default = StringsKt.indexOf(strRemoveWhitespace2, strRemoveWhitespace, 0, false);
                        TextPosition textPosition4 = null;
                        if (iIndexOf$default >= 0 && strRemoveWhitespace2.length() != 0) {
                            // Estimate the phrase's horizontal span from its character offset in the line
                            int length = strRemoveWhitespace.length() + iIndexOf$default;
                            int iWidth = rectB3.width();
                            // A zero or inverted width is treated as 1, which keeps the slice at
                            // the line's left edge; for example, with width 1 the left offset is
                            // index/length, which is 0.
                            if (iWidth < 1) {
                                iWidth = 1;
                            }
                            // Assumes characters of equal width. The offset is counted in the
                            // whitespace-free text but scaled across the full box, so spaces in
                            // the line skew it. Example: a line of 6 characters, 120 px wide with
                            // its left edge at 100, and the phrase "ab" at index 2 give left =
                            // 2*120/6 = 40 and right = 4*120/6 = 80, which places the box at 140
                            // to 180.
                            int left = (iIndexOf$default * iWidth) / strRemoveWhitespace2.length();
                            int right = (iWidth * length) / strRemoveWhitespace2.length();
                            textPosition4 = new TextPosition(strRemoveWhitespace, rectB3.left + left, rectB3.top, rectB3.left + right, rectB3.bottom);
                        }
                        if (textPosition4 != null) {
                            arrayList.add(textPosition4);
                        }
                    }
                }
            }
        }
        HashSet hashSet = new HashSet();
        ArrayList arrayList5 = new ArrayList();
        for (Object obj : arrayList) {
            TextPosition textPosition5 = (TextPosition) obj;
            // The key joins the four coordinates with the whitespace-free text, so the same box
            // reached by two routes with different spacing is kept once, as first found.
            if (hashSet.add(textPosition5.left + "," + textPosition5.top + "," + textPosition5.right + "," + textPosition5.bottom + "," + removeWhitespace(textPosition5.text))) {
                arrayList5.add(obj);
            }
        }
        return arrayList5;
    }

    /**
     * Makes up to three capture-and-recognize attempts with a 250 ms pause between them but none
     * after the last, and returns null once all three fail. Below API 30, a missing projection or
     * a SecurityException throws IllegalStateException out of the method instead of retrying. The
     * SecurityException also clears the stored projection, so later calls fail at once with the
     * first message. Everything caught at the bottom is rethrown unchanged through rethrow,
     * including an interrupt during the pause.
     */
    public static final Text recognizeScreen() {
        try {
            for (int i = 0; i < 3; i++) {
                Text recognizedText = null;
                Bitmap bitmap;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    bitmap = captureScreenshot();
                } else {
                    if (ProjectionHolder.projection == null) {
                        throw new IllegalStateException("录屏授权未开启或已失效，请在设置 → 高级选项中手动开启“缓存清理录屏授权”后重试".toString());
                    }
                    try {
                        bitmap = GetScreenShotActivity.Companion.captureBitmap(false);
                        if (bitmap == null) {
                            throw new IllegalStateException("录屏截图失败，请检查录屏授权后再次执行缓存清理");
                        }
                    } catch (SecurityException e2) {
                        ProjectionHolder.projection = null;
                        throw new IllegalStateException("录屏授权已失效，请在设置 → 高级选项中手动开启“缓存清理录屏授权”后重试", e2);
                    }
                }
                if (bitmap != null) {
                    try {
                        InputImage image = InputImage.fromBitmap(bitmap);
                        recognizedText = Tasks.await(((TextRecognizer) recognizer.getValue()).process(image), 3L, TimeUnit.SECONDS);
                    } catch (Exception e2) {
                        com.blankj.utilcode.util.LogUtils.e("OCR识别失败", e2);
                    } finally {
                        // The bitmap is recycled on every path once recognition returns or fails,
                        // so each attempt captures a new one.
                        bitmap.recycle();
                    }
                }
                if (recognizedText != null) {
                    return recognizedText;
                }
                if (i < 2) {
                    Thread.sleep(250L);
                }
            }
            return null;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Deletes every run of whitespace anywhere in the string, so "a b\nc" becomes "abc". Every
     * phrase comparison in findPositions goes through this method.
     */
    public static final String removeWhitespace(String str) {
        Pattern whitespace = Pattern.compile("\\s+");
        Intrinsics.checkNotNullExpressionValue(whitespace, "compile(pattern)");
        Intrinsics.checkNotNullParameter(str, "input");
        String stripped = whitespace.matcher(str).replaceAll("");
        Intrinsics.checkNotNullExpressionValue(stripped, "nativePattern.matcher(in…).replaceAll(replacement)");
        return StringsKt.trim(stripped).toString();
    }

    /**
     * A null recognition, meaning all attempts failed, becomes an empty list, the same result as a
     * phrase that is not on screen. Exceptions thrown by recognizeScreen still reach the caller.
     */
    public static final List<TextPosition> findPhrase(String str) {
        Intrinsics.checkNotNullParameter(str, "phrase");
        Text recognizedText = recognizeScreen();
        List positions = recognizedText != null ? findPositions(recognizedText, str) : null;
        return positions == null ? EmptyList.INSTANCE : positions;
    }

    /**
     * Runs recognition once and builds both lists from that result: every position, and the
     * matches for the fixed phrase. Both lists are empty when recognition failed.
     */
    public static final ScreenTextResult scanScreen() {
        Text recognizedText = recognizeScreen();
        if (recognizedText == null) {
            EmptyList emptyList = EmptyList.INSTANCE;
            return new ScreenTextResult(emptyList, emptyList);
        }
        return new ScreenTextResult(allPositions(recognizedText), findPositions(recognizedText, "清理"));
    }

    /**
     * Inserts a pending row in the shared pictures collection, writes the PNG and then clears the
     * pending flag in an update. If insert returns null the method returns null. If the stream
     * can't be opened or compression fails, the row is deleted and null is returned. The file name
     * carries a timestamp down to milliseconds, and Locale.ROOT keeps its digits ASCII.
     */
    public static final Uri saveScreenshot(Bitmap bitmap) {
        ContentResolver contentResolver = com.blankj.utilcode.util.Utils.getApp().getContentResolver();
        String str = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ROOT).format(new Date());
        ContentValues contentValues = new ContentValues();
        contentValues.put("_display_name", "WorkTool_snapshot_" + str + ".png");
        contentValues.put("mime_type", "image/png");
        contentValues.put("relative_path", Environment.DIRECTORY_PICTURES + "/WorkTool");
        contentValues.put("is_pending", (Integer) 1);
        Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        if (uri == null) {
            return null;
        }
        try {
            OutputStream out = contentResolver.openOutputStream(uri);
            if (out == null) {
                throw new IllegalStateException("Cannot open snapshot output stream".toString());
            }
            try {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IllegalStateException("Bitmap PNG compress failed".toString());
                }
            } catch (Throwable th) {
                try {
                    throw th;
                } catch (Throwable th2) {
                    // Closes the stream with the compression failure attached and rethrows it,
                    // which sends control to the outer catch that deletes the row.
                    CloseableKt.closeFinally(out, th);
                    throw th2;
                }
            }
            CloseableKt.closeFinally(out, null);
            contentValues.clear();
            contentValues.put("is_pending", (Integer) 0);
            contentResolver.update(uri, contentValues, null, null);
            return uri;
        } catch (Exception e2) {
            contentResolver.delete(uri, null, null);
            com.blankj.utilcode.util.LogUtils.e("屏幕快照写入相册失败", e2);
            return null;
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * A text string with a box in screen pixels, compared by value over all five fields.
     * TextPosition is used as a list element and is part of the de-duplication key in
     * findPositions.
     */
    public static final class TextPosition {

        public final String text;
        public final int left;
        public final int top;
        public final int right;
        public final int bottom;

        public TextPosition(String text, int left, int top, int right, int bottom) {
            Intrinsics.checkNotNullParameter(text, "text");
            this.text = text;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        /**
         * Integer midpoint that drops any half pixel, so left 10 and right 15 give 12.
         */
        public final int centerX() {
            return (this.left + this.right) / 2;
        }

        public final int centerY() {
            return (this.top + this.bottom) / 2;
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof TextPosition)) {
                return false;
            }
            TextPosition textPosition = (TextPosition) other;
            if (!Intrinsics.areEqual(this.text, textPosition.text) || this.left != textPosition.left || this.top != textPosition.top || this.right != textPosition.right || this.bottom != textPosition.bottom) {
                return false;
            }
            return true;
        }

        public int hashCode() {
            int result = this.text.hashCode() * 31;
            result = (Integer.hashCode(this.left) + result) * 31;
            result = (Integer.hashCode(this.top) + result) * 31;
            result = (Integer.hashCode(this.right) + result) * 31;
            return Integer.hashCode(this.bottom) + result;
        }

        public String toString() {
            StringBuilder sbJ = LogBuilder.newBuilder("TextPosition(text=");
            sbJ.append(this.text);
            sbJ.append(", left=");
            sbJ.append(this.left);
            sbJ.append(", top=");
            sbJ.append(this.top);
            sbJ.append(", right=");
            sbJ.append(this.right);
            sbJ.append(", bottom=");
            sbJ.append(this.bottom);
            sbJ.append(')');
            return sbJ.toString();
        }
    }

    /**
     * Pairs the full position list from allPositions with the matches from findPositions; equality
     * and hashing use both lists.
     */
    public static final class ScreenTextResult {

        public final List<TextPosition> positions;

        public final List<TextPosition> targetPositions;

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ScreenTextResult)) {
                return false;
            }
            ScreenTextResult screenTextResult = (ScreenTextResult) other;
            if (!Intrinsics.areEqual(this.positions, screenTextResult.positions) || !Intrinsics.areEqual(this.targetPositions, screenTextResult.targetPositions)) {
                return false;
            }
            return true;
        }

        public int hashCode() {
            return this.targetPositions.hashCode() + (this.positions.hashCode() * 31);
        }

        public String toString() {
            StringBuilder sbJ = LogBuilder.newBuilder("ScreenTextResult(positions=");
            sbJ.append(this.positions);
            sbJ.append(", targetPositions=");
            sbJ.append(this.targetPositions);
            sbJ.append(')');
            return sbJ.toString();
        }

        public ScreenTextResult(List<TextPosition> positions, List<TextPosition> targetPositions) {
            this.positions = positions;
            this.targetPositions = targetPositions;
        }
    }
}
