package app.proto;

import com.google.protobuf.Internal;

public final class ValueRangeChecker implements Internal.EnumVerifier {
    public static final ValueRangeChecker instance = new ValueRangeChecker();

    @Override
    public final boolean isInRange(int value) {
        return value == 0 || value == 1 || value == 2;
    }
}
