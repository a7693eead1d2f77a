/*
 * Remembers the group remark of the latest outgoing group report and, separately, of the latest
 * send-failure report. Cheap, thread-safe, never throws.
 */
package app.wework;

public final class GroupIdentityFailureReporter {
    public static volatile String lastRemark = "";
    public static volatile String lastFailedRemark = "";

    private GroupIdentityFailureReporter() {
    }

    public static void recordRemark(String remark) {
        lastRemark = remark == null ? "" : remark;
    }

    public static void recordFailedRemark(String remark) {
        lastFailedRemark = remark == null ? "" : remark;
    }
}
