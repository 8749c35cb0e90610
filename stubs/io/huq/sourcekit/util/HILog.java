// Stand-in for the Huq SourceKit debug log: notes the caller in logcat under tag "HISourceKit".
package io.huq.sourcekit.util;

public class HILog {
    public static void log() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        String where = stack.length > 1 ? stack[1].getClassName() + "." + stack[1].getMethodName() : "";
        android.util.Log.d("HISourceKit", where);
    }
}
