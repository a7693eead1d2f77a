package app.proto;

import protolite.EnumRangeVerifier;

public final class ValueRangeChecker implements EnumRangeVerifier {
    public static final ValueRangeChecker instance = new ValueRangeChecker();

    @Override
    public final boolean isInRange(int value) {
        return value == 0 || value == 1 || value == 2;
    }
}
