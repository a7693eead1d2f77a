/*
 * Formats a number's byte value as two lowercase hex digits, for example 10 as "0a" and 255, whose
 * byte is -1, as "ff". INSTANCE is one shared function object.
 */
package app.automation;

import java.util.Arrays;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ByteHexFormatter extends Lambda implements Function1 {
    public static final ByteHexFormatter INSTANCE = new ByteHexFormatter();

    public ByteHexFormatter() {
        super(1);
    }

    @Override
    public final Object invoke(Object value) {
        String result = String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(((Number) value).byteValue())}, 1));
        return result;
    }
}
