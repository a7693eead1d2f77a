/*
 * One device resource sample: memory in MB, storage in bytes, model and OS version.
 */
package cn.cyranex.client.model;

public final class DeviceResourceBean {
    private final long totalMemory;
    private final long availableMemory;
    private final long usedMemory;
    private final long appMaxMemory;
    private final long appAllocatedMemory;
    private final long totalInternalStorage;
    private final long availableInternalStorage;
    private final long totalExternalStorage;
    private final long availableExternalStorage;
    private final String deviceModel;
    private final String androidVersion;
    private final int sdkVersion;
    private final double memoryUsagePercent;

    public DeviceResourceBean(long totalMemory, long availableMemory, long usedMemory, long appMaxMemory, long appAllocatedMemory,
                              long totalInternalStorage, long availableInternalStorage, long totalExternalStorage,
                              long availableExternalStorage, String deviceModel, String androidVersion, int sdkVersion,
                              double memoryUsagePercent) {
        this.totalMemory = totalMemory;
        this.availableMemory = availableMemory;
        this.usedMemory = usedMemory;
        this.appMaxMemory = appMaxMemory;
        this.appAllocatedMemory = appAllocatedMemory;
        this.totalInternalStorage = totalInternalStorage;
        this.availableInternalStorage = availableInternalStorage;
        this.totalExternalStorage = totalExternalStorage;
        this.availableExternalStorage = availableExternalStorage;
        this.deviceModel = deviceModel;
        this.androidVersion = androidVersion;
        this.sdkVersion = sdkVersion;
        this.memoryUsagePercent = memoryUsagePercent;
    }

    public long getTotalMemory() {
        return totalMemory;
    }

    public long getAvailableMemory() {
        return availableMemory;
    }

    public long getUsedMemory() {
        return usedMemory;
    }

    public long getAppMaxMemory() {
        return appMaxMemory;
    }

    public long getAppAllocatedMemory() {
        return appAllocatedMemory;
    }

    public long getTotalInternalStorage() {
        return totalInternalStorage;
    }

    public long getAvailableInternalStorage() {
        return availableInternalStorage;
    }

    public long getTotalExternalStorage() {
        return totalExternalStorage;
    }

    public long getAvailableExternalStorage() {
        return availableExternalStorage;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    public double getMemoryUsagePercent() {
        return memoryUsagePercent;
    }
}
