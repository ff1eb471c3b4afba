/*
 * Contract for a share plugin; callers can ask isSupportMethod before share.
 */
package com.obmenia;

/**
 * Plugin of type 4 (share) behind SharePlugin.
 */
public interface ShareInterface {
    boolean isSupportMethod(String methodName);

    void share(ShareParams params);
}
