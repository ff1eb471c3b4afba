/*
 * Adds no behaviour; the activity inherits all its handling from YSDKWXEntryActivity.
 */
package com.tencent.tmgp.belywz.wxapi;

import com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity;

public class WXEntryActivity extends YSDKWXEntryActivity {

}
