// Stand-in for the Tencent YSDK (outside SDK, sign-in and billing); relation query result (no content).
package com.tencent.ysdk.module.user;

public class UserRelationRet {
}
