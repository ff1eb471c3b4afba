/*
 * Integer result codes that SDK callbacks report for the init, login, logout, payment and exit
 * outcomes. Every value in this class is distinct, so a receiver can switch on the code alone
 * without knowing which operation produced it.
 */
package com.galsavan.android.fusion.open.consts;

public class FusionCode {

    /** 网络异常 */
    public static final int CODE_NO_NETWORK = 0;

    /** 初始化成功. */
    public static final int CODE_INIT_SUCCESS = 1;
    /** 初始化失败. */
    public static final int CODE_INIT_FAIL = 2;

    /** 登录取消. */
    public static final int CODE_LOGIN_CANCEL = 202;
    /** 登录成功. */
    public static final int CODE_LOGIN_SUCCESS = 4;
    /** 登录失败. */
    public static final int CODE_LOGIN_FAIL = 5;
    /** 操作超时. */
    public static final int CODE_LOGIN_TIMEOUT = 6;

    /** 注销成功. */
    public static final int CODE_LOGOUT_SUCCESS = 8;
    /** 注销失败. */
    public static final int CODE_LOGOUT_FAIL = 9;
    /** 支付完成. */
    public static final int CODE_PAY_COMPLETE = 10;
    /** 支付失败. */
    public static final int CODE_PAY_FAIL = 11;
    /** 支付取消. */
    public static final int CODE_PAY_CANCEL = 502;
    /** 消耗结果. */
    public static final int CODE_PAY_CONSUME_RESULT = 503;

    public static final int CODE_PAY_RETURN_DATA = 504;


    /** 退出游戏. */
    public static final int CODE_EXIT_CONTINUE = 601;
    /** 退出取消. */
    public static final int CODE_EXIT_CANCEL = 602;
    /** 退出请求. */
    public static final int CODE_EXIT_REQUEST = 603;
}
