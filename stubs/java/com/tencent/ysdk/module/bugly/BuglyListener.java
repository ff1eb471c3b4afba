// Stand-in for the Tencent YSDK (outside SDK, sign-in and billing); crash report extras callback.
package com.tencent.ysdk.module.bugly;

public interface BuglyListener {
    String OnCrashExtMessageNotify();

    byte[] OnCrashExtDataNotify();
}
