/*
 * Returns the "message_list" Prefs when called. GroupMessageStore uses it as the initializer of
 * its lazy field, so the store is opened only on first use.
 */
package app.automation;

import util.Prefs;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MessageListPrefsSupplier extends Lambda implements Function0 {
    public static final MessageListPrefsSupplier INSTANCE = new MessageListPrefsSupplier();

    public MessageListPrefsSupplier() {
        super(0);
    }

    @Override
    public final Prefs invoke() {
        return Prefs.of("message_list");
    }
}
