package app.automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.proto.ConfigMessage;
import app.proto.StatusMessage;
import app.proto.ValueRangeChecker;
import app.thread.CallbackThread;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.collections.ArraysKt;

import org.junit.Test;

// CallbackThread, ByteHexFormatter and the protobuf-lite messages.
public class LibraryPartsTest {

    @Test
    public void callbackRunsOnItsOwnThreadAndBytesFormatAsHex() throws Exception {
        AtomicReference<Thread> ran = new AtomicReference<>();
        CallbackThread thread = new CallbackThread(() -> {
            ran.set(Thread.currentThread());
            return Unit.INSTANCE;
        });
        thread.start();
        thread.join(5000);
        assertEquals(thread, ran.get());

        byte[] digest = {0, 15, -1, -128, 127};
        assertEquals("000fff807f", ArraysKt.joinToString(digest, "", "", "", -1, "...", ByteHexFormatter.INSTANCE));
    }

    @Test
    public void protoDefaultsAreInitializedAndEnumRangeHolds() {
        ConfigMessage config = ConfigMessage.getDefaultInstance();
        StatusMessage status = StatusMessage.getDefaultInstance();
        assertTrue(config.isInitialized());
        assertTrue(status.isInitialized());
        assertSame(config, config.getDefaultInstanceForType());
        assertSame(status, status.getDefaultInstanceForType());
        assertTrue(ValueRangeChecker.instance.isInRange(0) && ValueRangeChecker.instance.isInRange(2));
        assertTrue(!ValueRangeChecker.instance.isInRange(3) && !ValueRangeChecker.instance.isInRange(-1));
    }
}
