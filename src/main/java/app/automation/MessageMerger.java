/*
 * Works out which messages in a freshly read chat list are new compared with a stored history.
 * mergeMessages trims some items inside the input messages, then hands both lists to mergeOverlap.
 * mergeOverlap may reorder or filter both lists in place, builds one string key per message with
 * messageKeys, and looks for the longest run at the end of the history that matches the start of
 * the input. If none is found, it falls back to the history's last key, then filters both lists
 * and tries again. trimOverlap is a separate path that lines the lists up on a textType-2,
 * sender-0 message that carries one time text and size numbers. Texts caught by the dissolve,
 * invite, rename and member-change checks are turned into fixed key text; those checks apply only
 * to messages with sender 2 and textType 0.
 */
package app.automation;

import cn.cyranex.client.model.WeworkMessageBean;
import com.blankj.utilcode.util.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.sequences.Sequence;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class MessageMerger {
    /**
     * Covers ordinary whitespace plus U+00A0, U+200B and U+3000. dissolvedGroupCode runs text
     * through this pattern before its phrase checks, and invitePattern repeats the same character
     * class in front of its optional "撤销" tail.
     */
    public static final Regex whitespacePattern = new Regex("[\\s\\u00a0\\u200b\\u3000]+");
    /**
     * Accepts the "你被" and "你已被" forms, any text in between, and either the "外部群" or the "群聊"
     * ending. A match yields 104 in dissolvedGroupCode.
     */
    public static final Regex removedPattern = new Regex("你(?:已)?被.*移出(?:了)?(?:外部群|群聊)");
    /**
     * Anchored at both ends. The lazy groups 1 and 2 capture the inviter and the member. The
     * optional whitespace plus "撤销" tail lies outside both groups.
     */
    public static final Regex invitePattern = new Regex("^(.+?)邀请(.+?)加入了(?:外部群|群聊)(?:[\\s\\u00a0\\u200b\\u3000]*撤销)?$");
    /**
     * Group 1 is the member who left. parseMemberChange tries this pattern only when invitePattern
     * does not match at all.
     */
    public static final Regex exitPattern = new Regex("^(.+?)退出了(?:外部群|群聊)$");
    /**
     * parseMemberChange applies this to exit member names to drop self-references such as "你" or
     * "我", with or without "已".
     */
    public static final Regex selfPattern = new Regex("(?:你|我)(?:已|已经)?");

    // One key per message (sender, type, sender name, content), used to compare message lists.
    public static ArrayList messageKeys(List messages) {
        // Keys are added in input order, so index k of the result always belongs to message k.
        // buildKeys and trimOverlap rely on that index alignment.
        ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(messages, 10));
        for (WeworkMessageBean.SubMessageBean subMessageBean : (List<WeworkMessageBean.SubMessageBean>) messages) {
            String s = pickSenderName(subMessageBean.nameList);
            String text;
            StringBuilder sb;
            Integer textType = subMessageBean.textType;
            if (textType == null || textType != 2) {
                // The text is resolved in a fixed order: dissolve text, then invite text, then
                // rename text, then member-change content, then the item texts. The first non-null
                // value wins, so a message that matches several checks is keyed by the earliest
                // one.
                String dissolveText = dissolveText(subMessageBean);
                String text2 = dissolveText != null ? dissolveText : inviteText(subMessageBean);
                if (text2 == null) {
                    text2 = renameGroupText(subMessageBean);
                    if (text2 == null) {
                        GroupMemberChange change = memberChange(subMessageBean);
                        String text3 = change != null ? change.content : null;
                        if (text3 != null) {
                            text2 = text3;
                        } else {
                            // Fallback: items whose feature is exactly 0 are skipped, while a null
                            // feature is kept. The remaining items go to joinToString with " " and
                            // ItemTextMapper.
                            List<WeworkMessageBean.ItemMessageBean> list2 = subMessageBean.itemMessageList;
                            Intrinsics.checkNotNullExpressionValue(list2, "msg.itemMessageList");
                            ArrayList arrayList = new ArrayList();
                            for (Object item : list2) {
                                Integer feature = ((WeworkMessageBean.ItemMessageBean) item).feature;
                                if (!(feature != null && feature.intValue() == 0)) {
                                    arrayList.add(item);
                                }
                            }
                            text2 = CollectionsKt.joinToString(arrayList, " ", "", "", -1, "...", ItemTextMapper.instance);
                        }
                    }
                }
                // After the tag, the builder receives sender, textType, the picked name and the
                // text, each preceded by ':'. A null sender or textType is appended as "null".
                // Example: sender 0, textType 1, name "A", text "hi" gives "0:1:A:hi" after the
                // tag.
                sb = new StringBuilder("t:");
                sb.append(subMessageBean.sender);
                sb.append(':');
                sb.append(subMessageBean.textType);
                sb.append(':');
                sb.append(s);
                sb.append(':');
                sb.append(text2);
            } else {
                // textType 2 is keyed by originalContent (passed through trim) rather than by
                // item text. Null or empty content becomes "noimg", so two such messages with no
                // content still share a key when sender and name agree.
                String originalContent = subMessageBean.originalContent;
                if (originalContent != null) {
                    text = StringsKt.trim((CharSequence) originalContent).toString();
                } else {
                    text = null;
                }
                if (text == null) {
                    text = "";
                }
                if (text.length() <= 0) {
                    text = "noimg";
                }
                sb = new StringBuilder("i:");
                sb.append(subMessageBean.sender);
                sb.append(':');
                sb.append(subMessageBean.textType);
                sb.append(':');
                sb.append(s);
                sb.append(':');
                sb.append(text);
            }
            list.add(sb.toString());
        }
        return list;
    }

    // First usable display name, with the "@微信" marks removed.
    public static String pickSenderName(List<String> nameList) {
        // A null or empty list returns "". Since callers compare picked names, two messages
        // without names count as having the same name.
        if (nameList == null || nameList.isEmpty()) {
            return "";
        }
        Sequence names = CollectionsKt.asSequence(nameList);
        Function1 mapFn = TrimTextSelector.instance;
        Iterator iterator = names.iterator();
        String s = null;
        // The first mapped name that is non-empty and fails both startsWith checks, against "@" and
        // the full-width "＠", wins, and the loop stops there.
        while (iterator.hasNext()) {
            String name = (String) mapFn.invoke(iterator.next());
            if (name.length() > 0 && !StringsKt.startsWith(name, "@", false) && !StringsKt.startsWith(name, "＠", false)) {
                s = name;
                break;
            }
        }
        // When every name is rejected, the code falls back to the raw list's firstOrNull, and to ""
        // if that gives null.
        if (s == null) {
            String s1 = (String) CollectionsKt.firstOrNull(nameList);
            s = s1 != null ? StringsKt.trim((CharSequence) s1).toString() : null;
            if (s == null) {
                s = "";
            }
        }
        // Both the half-width and full-width "@微信" marks are replaced with "" as the last step, so
        // they are also stripped from a fallback name.
        return StringsKt.trim((CharSequence) StringsKt.replace(StringsKt.replace(s, "@微信", "", false), "＠微信", "", false)).toString();
    }

    /**
     * Requires the same sender and textType, then the same derived text and the same picked sender
     * name. The text is derived as in messageKeys, but with no invite step and no textType-2
     * branch. As a result, textType-2 messages are compared by item text, not originalContent, and
     * invite texts fall through to item text because memberChange returns null for them.
     */
    public static boolean isSameMessage(WeworkMessageBean.SubMessageBean msg1, WeworkMessageBean.SubMessageBean msg2) {
        if (Intrinsics.areEqual(msg1.sender, msg2.sender) && Intrinsics.areEqual(msg1.textType, msg2.textType)) {
            String s = dissolveText(msg1);
            if (s == null) {
                s = renameGroupText(msg1);
                if (s == null) {
                    GroupMemberChange change1 = memberChange(msg1);
                    String content = change1 != null ? change1.content : null;
                    if (content != null) {
                        s = content;
                    } else {
                        List<WeworkMessageBean.ItemMessageBean> list = msg1.itemMessageList;
                        Intrinsics.checkNotNullExpressionValue(list, "msg1.itemMessageList");
                        ArrayList arrayList = new ArrayList();
                        for (Object item : list) {
                            Integer feature = ((WeworkMessageBean.ItemMessageBean) item).feature;
                            if (!(feature != null && feature.intValue() == 0)) {
                                arrayList.add(item);
                            }
                        }
                        s = CollectionsKt.joinToString(arrayList, " ", "", "", -1, "...", ItemTextMapper.instance);
                    }
                }
            }
            String s2 = dissolveText(msg2);
            if (s2 == null) {
                s2 = renameGroupText(msg2);
                if (s2 == null) {
                    GroupMemberChange change2 = memberChange(msg2);
                    String content = change2 != null ? change2.content : null;
                    if (content == null) {
                        List<WeworkMessageBean.ItemMessageBean> list2 = msg2.itemMessageList;
                        Intrinsics.checkNotNullExpressionValue(list2, "msg2.itemMessageList");
                        ArrayList arrayList2 = new ArrayList();
                        for (Object item : list2) {
                            Integer feature = ((WeworkMessageBean.ItemMessageBean) item).feature;
                            if (!(feature != null && feature.intValue() == 0)) {
                                arrayList2.add(item);
                            }
                        }
                        // ItemTextMapperAlt's invoke is identical to ItemTextMapper's, so both
                        // messages' items are mapped the same way.
                        s2 = CollectionsKt.joinToString(arrayList2, " ", "", "", -1, "...", ItemTextMapperAlt.instance);
                    } else {
                        s2 = content;
                    }
                }
            }
            // pickSenderName runs only when the texts already agree, because && short-circuits.
            if (Intrinsics.areEqual(s, s2) && Intrinsics.areEqual(pickSenderName(msg1.nameList), pickSenderName(msg2.nameList))) {
                return true;
            }
        }
        return false;
    }

    // Locates the new list inside the old one through a sender-0 image with the same time text
    // and size pattern, and returns the new messages after it, or an empty list.
    public static List trimOverlap(List messageBeansToOverlap, ArrayList messageBeans) {
        // Keys for both lists are built before the empty check. Key index k matches message k in
        // its own list, which the offset comparison below depends on.
        ArrayList oldKeys = messageKeys(messageBeansToOverlap);
        ArrayList newKeys = messageKeys(messageBeans);
        if (messageBeans.isEmpty()) {
            return CollectionsKt.emptyList();
        }
        // This containment check runs only when the old list is at least as long as the new one.
        // buildKeys removes content from textType-2 keys, so the same messages with different
        // content still compare equal. If any element of oldWindows (from windowed over the old
        // keys with the new list's size) equals the new keys as a whole, the result is empty.
        if (messageBeansToOverlap.size() >= messageBeans.size()) {
            ArrayList newKeysWithoutSizes = buildKeys(messageBeans, newKeys);
            ArrayList oldKeysWithoutSizes = buildKeys(messageBeansToOverlap, oldKeys);
            List oldWindows = CollectionsKt.windowed(oldKeysWithoutSizes, messageBeans.size(), 1, false);
            boolean contained = false;
            if (!oldWindows.isEmpty()) {
                Iterator it = oldWindows.iterator();
                while (it.hasNext()) {
                    if (Intrinsics.areEqual(it.next(), newKeysWithoutSizes)) {
                        contained = true;
                        break;
                    }
                }
            }
            if (contained) {
                return CollectionsKt.emptyList();
            }
        }
        // One pattern serves the anchor, the candidates and the matched message. Group 1 is the
        // first number and group 2 the second number of a "size:NxM" text.
        Regex sizePattern = new Regex("size:(\\d+)x(\\d+)");
        // Overlap lengths are tried from min(sizes) down to 3; lengths of 2 or less are never
        // tried. Example: with old size 10 and new size 8, minLen 8 anchors at old index 2, and
        // the last try, minLen 3, anchors at old index 7.
        for (int minLen = Math.min(messageBeansToOverlap.size(), messageBeans.size()); 2 < minLen; minLen--) {
            int i = messageBeansToOverlap.size() - minLen;
            WeworkMessageBean.SubMessageBean beginMsg = (WeworkMessageBean.SubMessageBean) messageBeansToOverlap.get(i);
            Integer beginType = beginMsg.textType;
            // The anchor must have textType 2, sender 0, a non-null findTimeText, and content
            // where sizePattern.find is non-null. Any failure moves straight to the next shorter
            // length.
            if (beginType != null && beginType == 2) {
                Integer sender = beginMsg.sender;
                if (sender != null && sender == 0) {
                    String anchorTime = findTimeText(beginMsg);
                    if (!(anchorTime == null)) {
                        String originalContent = beginMsg.originalContent;
                        if (originalContent == null) {
                            originalContent = "";
                        }
                        MatchResult beginMsgSize = sizePattern.find(originalContent, 0);
                        if (beginMsgSize != null) {
                            // Counts the messages in following whose textType is not 2, with null
                            // counting as not 2. Fewer than two such messages skips this length.
                            List following = CollectionsKt.drop(messageBeansToOverlap, i + 1);
                            int toAdd_Count = 0;
                            if (!following.isEmpty()) {
                                Iterator it2 = following.iterator();
                                while (it2.hasNext()) {
                                    Integer followingType = ((WeworkMessageBean.SubMessageBean) it2.next()).textType;
                                    if (!(followingType != null && followingType.intValue() == 2)) {
                                        toAdd_Count++;
                                        if (toAdd_Count < 0) {
                                            CollectionsKt.throwCountOverflow();
                                            throw null;
                                        }
                                    }
                                }
                            }
                            if (toAdd_Count >= 2) {
                                // Every candidate from indices is tested and each match is
                                // collected, so the search never stops at the first match.
                                IntRange indices = new IntRange(0, messageBeans.size() - minLen);
                                ArrayList allMatchIndices = new ArrayList();
                                for (Object indiceProxy : indices) {
                                    int candidate = ((Number) indiceProxy).intValue();
                                    WeworkMessageBean.SubMessageBean message = (WeworkMessageBean.SubMessageBean) messageBeans.get(candidate);
                                    String content = message.originalContent;
                                    if (content == null) {
                                        content = "";
                                    }
                                    MatchResult firstSizeMatcher = sizePattern.find(content, 0);
                                    Integer candidateType = message.textType;
                                    boolean equal;
                                    // A candidate is rejected when its textType is not 2, its
                                    // sender, picked name or time text differs, it has no size
                                    // match, either anchor number is not positive, the first
                                    // numbers differ, or the candidate's second number is not
                                    // positive. The first numbers are compared as strings, so
                                    // "0720" and "720" differ.
                                    if (!(candidateType != null && candidateType.intValue() == 2)
                                            || !Intrinsics.areEqual(message.sender, beginMsg.sender)
                                            || !Intrinsics.areEqual(pickSenderName(message.nameList), pickSenderName(beginMsg.nameList))
                                            || !Intrinsics.areEqual(findTimeText(message), anchorTime)
                                            || firstSizeMatcher == null
                                            || Integer.parseInt(beginMsgSize.getGroupValues().get(1)) <= 0
                                            || Integer.parseInt(beginMsgSize.getGroupValues().get(2)) <= 0
                                            || !Intrinsics.areEqual(firstSizeMatcher.getGroupValues().get(1), beginMsgSize.getGroupValues().get(1))
                                            || Integer.parseInt(firstSizeMatcher.getGroupValues().get(2)) <= 0) {
                                        equal = false;
                                    } else {
                                        boolean isFullMatch = true;
                                        // Offsets begin at 1, so the anchor keys, which contain
                                        // the size content, are never compared. The comparison
                                        // uses the full messageKeys keys, not buildKeys, so
                                        // content must agree at every other offset.
                                        IntRange comparableIds = RangesKt.until(1, minLen);
                                        if (!comparableIds.isEmpty()) {
                                            for (Object startId : comparableIds) {
                                                int start = ((Number) startId).intValue();
                                                if (!Intrinsics.areEqual(oldKeys.get(i + start), newKeys.get(candidate + start))) {
                                                    isFullMatch = false;
                                                    break;
                                                }
                                            }
                                        }
                                        equal = isFullMatch;
                                    }
                                    if (equal) {
                                        allMatchIndices.add(indiceProxy);
                                    }
                                }
                                // Two or more matching candidates make the alignment ambiguous.
                                // The result is empty and no shorter length is tried.
                                if (allMatchIndices.size() > 1) {
                                    return CollectionsKt.emptyList();
                                }
                                if (allMatchIndices.size() == 1) {
                                    WeworkMessageBean.SubMessageBean endMessage = (WeworkMessageBean.SubMessageBean) messageBeans.get(((Number) CollectionsKt.single(allMatchIndices)).intValue());
                                    String endContent = endMessage.originalContent;
                                    if (endContent == null) {
                                        endContent = "";
                                    }
                                    MatchResult endSizeMatcher = sizePattern.find(endContent, 0);
                                    if (endSizeMatcher == null) {
                                        return CollectionsKt.emptyList();
                                    }
                                    // The matched new message's second number must be strictly
                                    // smaller than the anchor's. Example: with an anchor of
                                    // "size:720x1280", "size:720x640" passes, while
                                    // "size:720x1280" returns empty.
                                    if (Integer.parseInt(endSizeMatcher.getGroupValues().get(2)) >= Integer.parseInt(beginMsgSize.getGroupValues().get(2))) {
                                        return CollectionsKt.emptyList();
                                    }
                                    List list = CollectionsKt.drop(messageBeans, minLen + ((Number) CollectionsKt.single(allMatchIndices)).intValue());
                                    // The tail is kept only if it holds another sender-0 image with a different
                                    // time text.
                                    boolean isAllMsg = true;
                                    if (!list.isEmpty()) {
                                        Iterator iterator = list.iterator();
                                        while (true) {
                                            if (iterator.hasNext()) {
                                                WeworkMessageBean.SubMessageBean msg = (WeworkMessageBean.SubMessageBean) iterator.next();
                                                Integer msgSender = msg.sender;
                                                if (!(msgSender != null && msgSender == 0)) continue;
                                                Integer msgType = msg.textType;
                                                if (!(msgType != null && msgType == 2)) continue;
                                                String text = findTimeText(msg);
                                                if (!(text != null && !Intrinsics.areEqual(text, anchorTime))) continue;
                                            } else {
                                                isAllMsg = false;
                                            }
                                            break;
                                        }
                                        // The loop breaks with the flag still true at the first
                                        // qualifying message, and sets it false when the tail is
                                        // exhausted. The inversion then makes true mean "none
                                        // found", which returns empty. An empty tail never enters
                                        // the loop, so it stays true and also returns empty.
                                        isAllMsg = !isAllMsg;
                                    }
                                    if (isAllMsg) {
                                        return CollectionsKt.emptyList();
                                    }
                                    return list;
                                }
                            }
                        }
                    }
                }
            }
        }
        // No length produced exactly one matching candidate.
        return CollectionsKt.emptyList();
    }

    /**
     * Precondition: tempKey is messageKeys(messageBeans), with the same size and order. textType-2
     * messages get a key built only from the tag, sender, textType and picked name, so two such
     * messages from sender 0 named "A" with different sizes get equal keys. All other messages
     * reuse their precomputed key.
     */
    public static final ArrayList buildKeys(List messageBeans, ArrayList tempKey) {
        int index = 0;
        ArrayList destination = new ArrayList(CollectionsKt.collectionSizeOrDefault(messageBeans, 10));

        for (Object item : messageBeans) {
            int next = index + 1;
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            WeworkMessageBean.SubMessageBean msg = (WeworkMessageBean.SubMessageBean) item;
            Integer textType = msg.textType;
            String key = textType != null && textType == 2
                    ? new StringBuilder("i:").append(msg.sender).append(':').append(msg.textType).append(':')
                    .append(pickSenderName(msg.nameList)).toString()
                    : (String) tempKey.get(index);
            destination.add(key);
            index = next;
        }
        return destination;
    }

    // The only time-stamp text among the message's feature-0 items, or null.
    public static final String findTimeText(WeworkMessageBean.SubMessageBean msg) {
        Iterable itemMessageList = msg.itemMessageList;
        Intrinsics.checkNotNullExpressionValue(itemMessageList, "msg.itemMessageList");

        // Keeps only items whose feature is exactly 0, the opposite of the text-key fallback,
        // which skips those items.
        ArrayList destination = new ArrayList();
        for (Object element : itemMessageList) {
            Integer feature = ((WeworkMessageBean.ItemMessageBean) element).feature;
            if (feature != null && feature == 0) {
                destination.add(element);
            }
        }

        ArrayList mappedList = new ArrayList(CollectionsKt.collectionSizeOrDefault(destination, 10));
        for (WeworkMessageBean.ItemMessageBean item : (ArrayList<WeworkMessageBean.ItemMessageBean>) destination) {
            String text = item.text;
            Intrinsics.checkNotNullExpressionValue(text, "it.text");

            // Spaces and U+00A0 are removed before matching, so "下午 3:05" is tested as "下午3:05".
            // The stripped form is returned, so time texts compare equal regardless of spacing.
            Pattern compile = Pattern.compile("[\\s\\u00a0]+");
            Intrinsics.checkNotNullExpressionValue(compile, "compile(pattern)");
            String replaceAll = compile.matcher(text).replaceAll("");
            Intrinsics.checkNotNullExpressionValue(replaceAll, "nativePattern.matcher(in…).replaceAll(replacement)");
            mappedList.add(replaceAll);
        }

        boolean found = false;
        String result = null;
        for (Object mapped : mappedList) {
            String s = (String) mapped;
            // The whole string must match: an optional day prefix (昨天, 前天, 星期 plus a day, or month
            // 月 day 日), an optional part-of-day word, then a one- or two-digit hour, a colon and
            // two digits. "12月3日上午9:30" matches, while "9:3" does not.
            Pattern compile = Pattern.compile("(?:昨天|前天|星期[一二三四五六日天]|\\d{1,2}月\\d{1,2}日)?(?:上午|下午|晚上|凌晨|中午|早上)?\\d{1,2}:\\d{2}");
            Intrinsics.checkNotNullExpressionValue(compile, "compile(pattern)");
            Intrinsics.checkNotNullParameter(s, "input");

            if (compile.matcher(s).matches()) {
                // A second match returns null even if its text is identical, so only a message
                // with exactly one time item counts.
                if (found) {
                    return null;
                }
                found = true;
                result = s;
            }
        }
        return result;
    }

    /**
     * Trims items inside the input beans, then delegates to mergeOverlap with the lists returned
     * by toMutableList for history and input.
     */
    public static List mergeMessages(List history, List input) {
        LogUtils.d("历史消息: " + history.size() + " 条");
        LogUtils.d("当前消息: " + input.size() + " 条");
        ArrayList newHistory = (ArrayList) CollectionsKt.toMutableList((java.util.Collection) history);
        ArrayList newResult = (ArrayList) CollectionsKt.toMutableList((java.util.Collection) input);

        try {
            Iterator i = newResult.iterator();
            while (i.hasNext()) {
                WeworkMessageBean.SubMessageBean messageBean = (WeworkMessageBean.SubMessageBean) i.next();
                List messageBeans = messageBean.itemMessageList;
                Integer textType = messageBean.textType;
                // For textType 3, when the last item's text is "转换完成", that item is dropped. The
                // new itemMessageList is a subList view backed by the previous list.
                if (textType != null && textType == 3) {
                    Intrinsics.checkNotNullExpressionValue(messageBeans, "messageBeans");
                    WeworkMessageBean.ItemMessageBean item = (WeworkMessageBean.ItemMessageBean) CollectionsKt.lastOrNull(messageBeans);
                    if (Intrinsics.areEqual(item != null ? item.text : null, "转换完成")) {
                        messageBean.itemMessageList = messageBeans.subList(0, messageBeans.size() - 1);
                    }
                }

                textType = messageBean.textType;
                // For textType 0 from sender 1, exactly five items are cut down to the first
                // three. Lists of four or six items are left alone.
                if (textType != null && textType == 0) {
                    Integer sender = messageBean.sender;
                    if (sender != null && sender == 1 && messageBeans.size() == 5) {
                        messageBean.itemMessageList = messageBeans.subList(0, 3);
                    }
                }
            }
        } catch (Exception e) {
            // An exception stops trimming for the remaining messages. Beans already changed stay
            // changed, and mergeOverlap still runs.
            LogUtils.e("处理语音和链接时出错", e);
        }

        return mergeOverlap(newHistory, newResult);
    }

    // Returns the messages of the new list that follow the part it shares with the history.
    public static List mergeOverlap(ArrayList history, ArrayList current) {
        // The special path needs at least two new messages. The second to last must have sender 1
        // and a textType other than 1 (null counts as other), and the last must have sender 0. In
        // every other case, the SubMessageTextFilter pair runs on both lists instead.
        if (current.size() >= 2
                && ((WeworkMessageBean.SubMessageBean) current.get(current.size() - 2)).sender != null
                && ((WeworkMessageBean.SubMessageBean) current.get(current.size() - 2)).sender == 1) {
            Integer textType = ((WeworkMessageBean.SubMessageBean) current.get(current.size() - 2)).textType;
            if (textType == null || textType != 1) {
                Integer lastSender = ((WeworkMessageBean.SubMessageBean) current.get(current.size() - 1)).sender;
                if (lastSender != null && lastSender == 0) {
                    // beforeLast is captured before the removeAll call so it can be added back.
                    // add(size - 1, x) places it just before the current last element; for
                    // example, [a, b, z] becomes [a, b, beforeLast, z].
                    WeworkMessageBean.SubMessageBean beforeLast = (WeworkMessageBean.SubMessageBean) current.get(current.size() - 2);
                    CollectionsKt.removeAll(current, SubMessageTextFilter.INSTANCE);
                    current.add(current.size() - 1, beforeLast);
                    if (history.size() >= 2) {
                        Integer historyLastSender = ((WeworkMessageBean.SubMessageBean) history.get(history.size() - 1)).sender;
                        // The history gets the same re-insert only when its last sender is 0 and
                        // isSameMessage holds for both trailing pairs. Otherwise, including a
                        // history shorter than two, only SubMessageTextFilterC runs on the
                        // history.
                        if (historyLastSender != null && historyLastSender == 0
                                && isSameMessage((WeworkMessageBean.SubMessageBean) current.get(current.size() - 2),
                                (WeworkMessageBean.SubMessageBean) history.get(history.size() - 2))
                                && isSameMessage((WeworkMessageBean.SubMessageBean) current.get(current.size() - 1),
                                (WeworkMessageBean.SubMessageBean) history.get(history.size() - 1))) {
                            LogUtils.d("命中特殊处理!");
                            WeworkMessageBean.SubMessageBean historyBeforeLast = (WeworkMessageBean.SubMessageBean) history.get(history.size() - 2);
                            CollectionsKt.removeAll(history, SubMessageTextFilterB.INSTANCE);
                            history.add(history.size() - 1, historyBeforeLast);
                        } else {
                            CollectionsKt.removeAll(history, SubMessageTextFilterC.INSTANCE);
                        }
                    } else {
                        CollectionsKt.removeAll(history, SubMessageTextFilterC.INSTANCE);
                    }
                } else {
                    CollectionsKt.removeAll(history, SubMessageTextFilter.INSTANCE);
                    CollectionsKt.removeAll(current, SubMessageTextFilterB.INSTANCE);
                }
            } else {
                CollectionsKt.removeAll(history, SubMessageTextFilter.INSTANCE);
                CollectionsKt.removeAll(current, SubMessageTextFilterB.INSTANCE);
            }
        } else {
            CollectionsKt.removeAll(history, SubMessageTextFilter.INSTANCE);
            CollectionsKt.removeAll(current, SubMessageTextFilterB.INSTANCE);
        }

        // Sizes and keys are taken after the filters and re-inserts, so the matching sees the
        // reordered lists.
        int historySize = history.size();
        int currentSize = current.size();

        ArrayList historyKeys = messageKeys(history);
        ArrayList currentKeys = messageKeys(current);
        int minSize = Math.min(historySize, currentSize);
        // Tries overlap lengths from longest to shortest, comparing back to front. The first
        // length where the last i history keys equal the first i new keys returns the new messages
        // after them, as a subList view of current. Example: for history [A,B,C,D] and new
        // [C,D,E], i=3 fails and i=2 matches, returning [E].
        for (int i = minSize; i > 0; i--) {
            List sublist = historyKeys.subList(historySize - i, historySize);
            List sublist2 = currentKeys.subList(0, i);
            boolean result = false;
            if (sublist.size() == sublist2.size()) {
                result = true;
                for (int j = sublist.size() - 1; j >= 0; j--) {
                    if (!Intrinsics.areEqual(sublist.get(j), sublist2.get(j))) {
                        result = false;
                        break;
                    }
                }
            }
            if (result) {
                return current.subList(i, currentSize);
            }
        }
        // Fallback: finds the last position of the history key chosen by last among the new
        // keys. Example: for new keys [X,D,Y] with key D, the result is [Y]; if D were the final
        // new key, the result is empty.
        if (!historyKeys.isEmpty()) {
            String lastKey = (String) CollectionsKt.last(historyKeys);
            int lastIndex = currentKeys.lastIndexOf(lastKey);
            if (lastIndex >= 0) {
                return lastIndex + 1 >= currentSize ? CollectionsKt.emptyList() : current.subList(lastIndex + 1, currentSize);
            }
        }

        // Because && short-circuits, when the first removeAll returns true the second is not
        // called here. The whole new list comes back only when both calls return false. Otherwise
        // both lists are filtered again and matching restarts on them recursively.
        if (!CollectionsKt.removeAll(history, SelfSenderFilter.INSTANCE) && !CollectionsKt.removeAll(current, SelfSenderFilter.INSTANCE)) {
            return current;
        }
        LogUtils.d("全新列表 特殊处理");
        CollectionsKt.removeAll(history, SelfSenderFilter.INSTANCE);
        CollectionsKt.removeAll(current, SelfSenderFilter.INSTANCE);
        return mergeOverlap(history, current);
    }

    /**
     * The phrases are checked before removedPattern, so a text matching both yields 103.
     * dissolveText only tests for non-null, so texts coded 104 count there as well.
     */
    public static Integer dissolvedGroupCode(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        String trimmed = whitespacePattern.replace(text, "");
        if (StringsKt.contains(trimmed, "已经解散群聊", false) || StringsKt.contains(trimmed, "你已解散群聊", false) || StringsKt.contains(trimmed, "已解散了群聊", false) || StringsKt.contains(trimmed, "已解散群聊", false) || StringsKt.contains(trimmed, "该群已解散", false) || StringsKt.contains(trimmed, "该群聊已解散", false) || StringsKt.contains(trimmed, "群聊已被解散", false) || StringsKt.contains(trimmed, "群聊已解散", false)) {
            return 103;
        }
        return removedPattern.containsMatchIn(trimmed) ? 104 : null;
    }

    /**
     * Applies only to sender 2 with textType 0. An item text is kept when contains holds for
     * "邀请你加入了", or for both "邀请" and "和你加入了"; && binds tighter than ||. Kept texts are joined
     * with " ", and an empty result becomes null.
     */
    public static String inviteText(WeworkMessageBean.SubMessageBean message) {
        Intrinsics.checkNotNullParameter(message, "message");
        Integer sender = message.sender;
        if (sender != null && sender == 2) {
            Integer textType = message.textType;
            if (textType != null && textType == 0) {

                Iterable itemMessageList = message.itemMessageList;
                Intrinsics.checkNotNullExpressionValue(itemMessageList, "message.itemMessageList");
                ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(itemMessageList, 10));
                for (Object item : itemMessageList) {
                    String text = ((WeworkMessageBean.ItemMessageBean) item).text;
                    list.add(text);
                }

                ArrayList values = new ArrayList();
                for (Object element : list) {
                    Object value = element;
                    boolean addable;
                    String it = (String) value;
                    Intrinsics.checkNotNullExpressionValue(it, "text");
                    if (StringsKt.contains(it, "邀请你加入了", false) || StringsKt.contains(it, "邀请", false) && StringsKt.contains(it, "和你加入了", false)) {
                        addable = true;
                    } else {
                        addable = false;
                    }

                    if (addable) values.add(value);
                }

                String joined = CollectionsKt.joinToString(values, " ", "", "", -1, "...", null);
                if (joined.length() > 0) {
                    return joined;
                }
            }
        }
        return null;
    }

    /**
     * invitePattern is tried first. A text it matches but that is rejected (blank name, member "你"
     * or "我", or endsWith "和你") returns null without trying exitPattern. Content is rebuilt
     * from the captured names, so the "撤销" tail and the "外部群" wording never reach it. Example:
     * "A邀请B加入了外部群" gives type 1, member "B", inviter "A".
     */
    public static GroupMemberChange parseMemberChange(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        String trimmed = StringsKt.trim((CharSequence) text).toString();
        MatchResult invite = invitePattern.find(trimmed, 0);
        if (invite != null) {
            String inviterGroup = invite.getGroupValues().get(1);
            String inviterName = StringsKt.trim((CharSequence) inviterGroup).toString();
            String memberName = StringsKt.trim((CharSequence) invite.getGroupValues().get(2)).toString();
            if (StringsKt.isBlank(inviterName) || StringsKt.isBlank(memberName) || Intrinsics.areEqual(memberName, "你") || Intrinsics.areEqual(memberName, "我") || StringsKt.endsWith(memberName, "和你", false)) {
                return null;
            } else {
                return new GroupMemberChange(1, memberName, inviterName, inviterName + "邀请" + memberName + "加入了群聊");
            }
        }

        // An exit produces type 2 with a null inviter. A member name that is blank, or
        // which selfPattern matches, is rejected.
        MatchResult exit = exitPattern.find(trimmed, 0);
        if (exit != null) {
            String memberName = StringsKt.trim((CharSequence) exit.getGroupValues().get(1)).toString();
            if (StringsKt.isBlank(memberName) || selfPattern.matches(memberName)) {
                return null;
            } else {
                return new GroupMemberChange(2, memberName, null, memberName + "退出了群聊");
            }
        } else {
            return null;
        }
    }

    /**
     * Same sender-2, textType-0 gate as inviteText. It keeps the item texts for which contains
     * holds with "修改群名为".
     */
    public static String renameGroupText(WeworkMessageBean.SubMessageBean message) {
        Intrinsics.checkNotNullParameter(message, "message");
        Integer sender = message.sender;
        if (sender != null && sender == 2) {
            Integer textType = message.textType;
            if (textType != null && textType == 0) {
                Iterable itemMessageList = message.itemMessageList;
                Intrinsics.checkNotNullExpressionValue(itemMessageList, "message.itemMessageList");

                ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(itemMessageList, 10));
                for (Object item : itemMessageList) {
                    String text = ((WeworkMessageBean.ItemMessageBean) item).text;
                    list.add(text);
                }

                ArrayList values = new ArrayList();
                for (Object element : list) {
                    String it = (String) element;
                    Intrinsics.checkNotNullExpressionValue(it, "it");
                    if (StringsKt.contains(it, "修改群名为", false)) values.add(it);
                }

                String joined = CollectionsKt.joinToString(values, " ", "", "", -1, "...", null);
                if (joined.length() > 0) {
                    return joined;
                }
            }
        }
        return null;
    }

    /**
     * Same gate. It keeps the item texts that dissolvedGroupCode codes as 103 or 104.
     */
    public static String dissolveText(WeworkMessageBean.SubMessageBean message) {
        Intrinsics.checkNotNullParameter(message, "message");
        Integer sender = message.sender;
        if (sender != null && sender == 2) {
            Integer textType = message.textType;
            if (textType != null && textType == 0) {
                Iterable itemMessageList = message.itemMessageList;
                Intrinsics.checkNotNullExpressionValue(itemMessageList, "message.itemMessageList");

                ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(itemMessageList, 10));
                for (Object item : itemMessageList) {
                    String text = ((WeworkMessageBean.ItemMessageBean) item).text;
                    list.add(text);
                }

                ArrayList values = new ArrayList();
                for (Object element : list) {
                    String it = (String) element;
                    Intrinsics.checkNotNullExpressionValue(it, "it");
                    Integer code = dissolvedGroupCode(it);

                    if (!(code == null)) values.add(it);
                }

                String joined = CollectionsKt.joinToString(values, " ", "", "", -1, "...", null);
                if (joined.length() > 0) {
                    return joined;
                }
            }
        }
        return null;
    }

    /**
     * Returns null whenever inviteText or dissolveText yields text, so those messages are never
     * parsed as member changes; rename texts are not excluded here. Each item is parsed
     * separately, rejected items are dropped, and the result is distinct then singleOrNull applied
     * to the changes.
     */
    public static GroupMemberChange memberChange(WeworkMessageBean.SubMessageBean message) {
        Intrinsics.checkNotNullParameter(message, "message");
        Integer sender = message.sender;
        if (sender != null && sender == 2) {
            Integer textType = message.textType;
            if (textType != null && textType == 0) {
                String invite = inviteText(message);
                if (invite == null) {
                    String dissolvedText = dissolveText(message);
                    if (dissolvedText == null) {
                        Iterable itemMessageList = message.itemMessageList;
                        Intrinsics.checkNotNullExpressionValue(itemMessageList, "message.itemMessageList");

                        ArrayList changes = new ArrayList();
                        for (Object element : itemMessageList) {
                            WeworkMessageBean.ItemMessageBean it = (WeworkMessageBean.ItemMessageBean) element;
                            String text = it.text;
                            Intrinsics.checkNotNullExpressionValue(text, "it.text");
                            GroupMemberChange change = parseMemberChange(text);
                            if (change != null) changes.add(change);
                        }
                        return (GroupMemberChange) CollectionsKt.singleOrNull(CollectionsKt.distinct(changes));
                    }
                }
            }
        }
        return null;
    }

    /**
     * Value type; equals compares all four fields. memberName and content go through a null check
     * in the constructor and inviterName does not, because exit changes carry a null inviter.
     */
    public static final class GroupMemberChange {
        public final int type;
        public final String memberName;
        public final String inviterName;
        public final String content;

        @Override
        public final int hashCode() {
            // Each field is folded in with a factor of 31, and a null inviterName adds 0, so
            // objects that are equal under equals get equal hashes.
            int result = type * 31;
            int withMember = (memberName.hashCode() + result) * 31;
            String inviter = inviterName;
            int withInviter = (withMember + (inviter == null ? 0 : inviter.hashCode())) * 31;
            return content.hashCode() + withInviter;
        }

        @Override
        public final String toString() {
            return new StringBuilder("GroupMemberChange(type=").append(type == 1 ? "JOIN" : type == 2 ? "EXIT" : "null")
                    .append(", memberName=").append(memberName).append(", inviterName=").append(inviterName)
                    .append(", content=").append(content).append(')').toString();
        }

        public GroupMemberChange(int type, String memberName, String inviterName, String content) {
            // type 0 stands for a missing type (1 = JOIN, 2 = EXIT)
            if (type == 0) {
                throw new NullPointerException("Parameter specified as non-null is null: type");
            }
            Intrinsics.checkNotNullParameter(memberName, "memberName");
            Intrinsics.checkNotNullParameter(content, "content");
            this.type = type;
            this.memberName = memberName;
            this.inviterName = inviterName;
            this.content = content;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof GroupMemberChange)) {
                return false;
            }
            GroupMemberChange other = (GroupMemberChange) o;
            if (type != other.type) {
                return false;
            }
            if (!Intrinsics.areEqual(memberName, other.memberName)) {
                return false;
            }
            if (!Intrinsics.areEqual(inviterName, other.inviterName)) {
                return false;
            }
            if (!Intrinsics.areEqual(content, other.content)) {
                return false;
            }
            return true;
        }
    }
}
