/*
 * Stand-in for Google Play services' MethodInvocation: the nine values that
 * MethodInvocationCreator reads from a parcel, in field-id order.
 */
package com.google.android.gms.common.internal;

public final class MethodInvocation {
    public final int methodKey;
    public final long endTimeMillis;
    public final String callingModuleId;
    public final String callingEntryPoint;
    public final int latencyMillis;

    public MethodInvocation(int methodKey, int resultStatusCode, int connectionResultStatusCode,
            long startTimeMillis, long endTimeMillis, String callingModuleId, String callingEntryPoint,
            int serviceId, int latencyMillis) {
        this.methodKey = methodKey;
        this.endTimeMillis = endTimeMillis;
        this.callingModuleId = callingModuleId;
        this.callingEntryPoint = callingEntryPoint;
        this.latencyMillis = latencyMillis;
    }
}
