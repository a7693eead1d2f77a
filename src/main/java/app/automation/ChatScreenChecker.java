/*
 * Checks, once per call, whether the active window is the expected chat screen in
 * com.tencent.wework, using the accessibility root from WeworkServiceHolder.weworkService. The screen
 * qualifies if an edit or search field holds the exact expected name, or if a visible SearchView
 * is present. Labels from CacheUtils.REQUIRED_TEXTS are then read, and without the exact name all
 * four must be visible. Every path builds a Pair of match flag and found texts. Only a true flag
 * writes matched and foundTexts, so a caller can invoke it repeatedly until it returns true.
 */
package app.automation;

import android.accessibilityservice.AccessibilityService;
import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import account.AccountSession;
import cache.CacheUtils;
import app.wework.ScreenMonitor;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptySet;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.text.StringsKt;

public final class ChatScreenChecker extends Lambda implements Function0 {
    public final String expectedChatName;
    /**
     * Set to true on a match and never reset here, so one successful call stays visible to the
     * caller even after later failed calls.
     */
    public final BooleanRef matched;
    /**
     * Receives the label texts of the matching call only; a failed call leaves the earlier value
     * in place.
     */
    public final ObjectRef<Set<String>> foundTexts;

    public ChatScreenChecker(String expectedChatName, BooleanRef matched, ObjectRef<Set<String>> foundTexts) {
        super(0);
        this.expectedChatName = expectedChatName;
        this.matched = matched;
        this.foundTexts = foundTexts;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // first: whether the screen matches, second: the texts that were found
        Object result;
        // A name for which isBlank is true ends the check at once with false and an empty set.
        if (StringsKt.isBlank(expectedChatName)) {
            result = new Pair(Boolean.FALSE, EmptySet.INSTANCE);
        } else {
            AccessibilityService accessibilityService = WeworkServiceHolder.weworkService;
            AccessibilityNodeInfo rootInActiveWindow = accessibilityService.getRootInActiveWindow();
            if (rootInActiveWindow == null) {
                result = new Pair(Boolean.FALSE, EmptySet.INSTANCE);
            } else {
                CharSequence packageName = rootInActiveWindow.getPackageName();
                // Only a window from package com.tencent.wework is examined; a null package name
                // also fails.
                if (!Intrinsics.areEqual(packageName != null ? packageName.toString() : null, "com.tencent.wework")) {
                    result = new Pair(Boolean.FALSE, EmptySet.INSTANCE);
                } else {
                    // useMainBounds is true only when weworkVersionCode is at least 50120 and
                    // substringAfterLast('.') of the current class name equals WwMainActivity. It
                    // is passed to every CacheUtils.isVisibleInBounds call below.
                    boolean isMainActivity = AccountSession.weworkVersionCode >= 50120;
                    if (isMainActivity) {
                        ScreenMonitor screenMonitor = WeworkServiceHolder.weworkService;
                        isMainActivity = Intrinsics.areEqual(StringsKt.substringAfterLast(screenMonitor.currentClassName, '.', screenMonitor.currentClassName), "WwMainActivity");
                    }
                    boolean useMainBounds = isMainActivity;
                    Rect rootBounds = new Rect();
                    rootInActiveWindow.getBoundsInScreen(rootBounds);
                    AccessibilityHelper accessibilityHelper = AccessibilityHelper.INSTANCE;
                    // Both EditText and SearchView nodes are collected. The first pass looks for
                    // one whose text equals the expected name exactly and stops at the first hit.
                    ArrayList searchInputNodes = accessibilityHelper.findNodesByClassName(rootInActiveWindow, new String[]{"android.widget.EditText", "android.widget.SearchView"});
                    boolean nameMatched = false;
                    boolean searchViewFound = false;
                    if (!searchInputNodes.isEmpty()) {
                        Iterator it = searchInputNodes.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            }
                            CharSequence text = ((AccessibilityNodeInfo) it.next()).getText();
                            if (Intrinsics.areEqual(text != null ? text.toString() : null, expectedChatName)) {
                                nameMatched = true;
                                break;
                            }
                        }
                    }
                    // The second pass accepts a SearchView only if it is visible within rootBounds
                    // and either its text or its content description contains 搜索.
                    if (!searchInputNodes.isEmpty()) {
                        Iterator it2 = searchInputNodes.iterator();
                        while (true) {
                            if (it2.hasNext()) {
                                AccessibilityNodeInfo accessibilityNodeInfo = (AccessibilityNodeInfo) it2.next();
                                CharSequence className = accessibilityNodeInfo.getClassName();
                                if (Intrinsics.areEqual(className != null ? className.toString() : null, "android.widget.SearchView") && CacheUtils.isVisibleInBounds(useMainBounds, rootBounds, accessibilityNodeInfo)) {
                                    CharSequence text = accessibilityNodeInfo.getText();
                                    if (text != null && StringsKt.contains(text, "搜索", false)) {
                                        searchViewFound = true;
                                        break;
                                    }
                                    CharSequence contentDescription = accessibilityNodeInfo.getContentDescription();
                                    if (contentDescription != null && StringsKt.contains(contentDescription, "搜索", false)) {
                                        searchViewFound = true;
                                        break;
                                    }
                                }
                            } else {
                                break;
                            }
                        }
                    }
                    // With no exact name in a field and no qualifying search view, the screen is
                    // rejected before any labels are searched.
                    if (!nameMatched && !searchViewFound) {
                        result = new Pair(Boolean.FALSE, EmptySet.INSTANCE);
                    } else {
                        // Arrays.copyOf passes the first four entries of REQUIRED_TEXTS, matching
                        // the four-step loop further down.
                        Iterable labelNodes = accessibilityHelper.findNodesByText(rootInActiveWindow, Arrays.copyOf(CacheUtils.REQUIRED_TEXTS, 4), true);
                        // Search-view case: labels must also be visible within rootBounds, and
                        // null texts are dropped before toSet builds the Set checked and returned
                        // below.
                        if (!nameMatched) {
                            ArrayList visibleNodes = new ArrayList();
                            Iterator it3 = labelNodes.iterator();
                            while (it3.hasNext()) {
                                Object next = it3.next();
                                if (CacheUtils.isVisibleInBounds(useMainBounds, rootBounds, (AccessibilityNodeInfo) next)) {
                                    visibleNodes.add(next);
                                }
                            }
                            ArrayList visibleTexts = new ArrayList();
                            Iterator it4 = visibleNodes.iterator();
                            while (it4.hasNext()) {
                                CharSequence text = ((AccessibilityNodeInfo) it4.next()).getText();
                                String nodeText = text != null ? text.toString() : null;
                                if (nodeText != null) {
                                    visibleTexts.add(nodeText);
                                }
                            }
                            Set textSet = CollectionsKt.toSet(visibleTexts);
                            String[] requiredTexts = CacheUtils.REQUIRED_TEXTS;
                            // every required text has to be on screen
                            int i = 0;
                            while (true) {
                                // Reaching i == 4 means all four texts were found. For example, if
                                // the third is missing, the loop stops at i == 2 and nameMatched
                                // stays false.
                                if (i >= 4) {
                                    nameMatched = true;
                                    break;
                                } else if (!textSet.contains(requiredTexts[i])) {
                                    break;
                                } else {
                                    i++;
                                }
                            }
                            // The set is kept even on a failed match, but only the first element
                            // decides whether the shared refs are written.
                            result = new Pair(Boolean.valueOf(nameMatched), textSet);
                        } else {
                            // Exact-name case: label visibility is not checked, and any non-null
                            // label text makes the result true.
                            ArrayList nodeTexts = new ArrayList();
                            Iterator it5 = labelNodes.iterator();
                            while (it5.hasNext()) {
                                CharSequence text = ((AccessibilityNodeInfo) it5.next()).getText();
                                String nodeText = text != null ? text.toString() : null;
                                if (nodeText != null) {
                                    nodeTexts.add(nodeText);
                                }
                            }
                            Collection textCollection = CollectionsKt.toSet(nodeTexts);
                            result = new Pair(Boolean.valueOf(!textCollection.isEmpty()), textCollection);
                        }
                    }
                }
            }
        }
        Pair pair = (Pair) result;
        boolean booleanValue = ((Boolean) pair.getFirst()).booleanValue();
        // The refs are written only on true, so foundTexts always comes from the same call that
        // set matched.
        if (booleanValue) {
            this.matched.element = true;
            this.foundTexts.element = (Set) pair.getSecond();
        }
        return Boolean.valueOf(booleanValue);
    }
}
