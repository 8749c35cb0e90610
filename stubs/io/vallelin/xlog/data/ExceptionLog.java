// Stand-in for the location SDK's crash-log row (table exception_log), as the bundled ExceptionLogDao_Impl
// reads and writes it.
package io.vallelin.xlog.data;

public class ExceptionLog {
    private final String error;
    private final boolean fatal;
    private final boolean uncaught;
    private final String sdkVersion;
    private final String deviceModel;
    private final String manufacturer;
    private final long lastSeenAt;
    private final int total;
    private final long firstSeenAt;
    private final String className;
    private final int lineNumber;
    private final String appVersion;
    private final String osVersion;
    private final String stackTrace;
    private final String install_id;

    public ExceptionLog(String error, boolean fatal, boolean uncaught, String sdkVersion, String deviceModel,
                        String manufacturer, long lastSeenAt, int total, long firstSeenAt, String className,
                        int lineNumber, String appVersion, String osVersion, String stackTrace, String install_id) {
        this.error = error;
        this.fatal = fatal;
        this.uncaught = uncaught;
        this.sdkVersion = sdkVersion;
        this.deviceModel = deviceModel;
        this.manufacturer = manufacturer;
        this.lastSeenAt = lastSeenAt;
        this.total = total;
        this.firstSeenAt = firstSeenAt;
        this.className = className;
        this.lineNumber = lineNumber;
        this.appVersion = appVersion;
        this.osVersion = osVersion;
        this.stackTrace = stackTrace;
        this.install_id = install_id;
    }

    public String getError() { return error; }

    public boolean getFatal() { return fatal; }

    public boolean getUncaught() { return uncaught; }

    public String getSdkVersion() { return sdkVersion; }

    public String getDeviceModel() { return deviceModel; }

    public String getManufacturer() { return manufacturer; }

    public long getLastSeenAt() { return lastSeenAt; }

    public int getTotal() { return total; }

    public long getFirstSeenAt() { return firstSeenAt; }

    public String getClassName() { return className; }

    public int getLineNumber() { return lineNumber; }

    public String getAppVersion() { return appVersion; }

    public String getOsVersion() { return osVersion; }

    public String getStackTrace() { return stackTrace; }

    public String getInstall_id() { return install_id; }
}
