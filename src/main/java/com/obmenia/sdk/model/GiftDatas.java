/*
 * Read-only model of one gift bag: all ten fields have getters and no setters. It mixes int flags
 * and counts with strings for the name, content, e_date, usage and code. Any nested value it gains
 * must also be Serializable for the Bundle to hold it.
 */
package com.obmenia.sdk.model;

import java.io.Serializable;

/**
 * One gift bag of the do=gamecode list. had 1 = this user already claimed it (code then holds the
 * code); total 0 = none left; reachable 1 = the user may claim it now. It travels to
 * GiftContentDialog in a Bundle, hence Serializable.
 */
public class GiftDatas implements Serializable {
    private int hd;
    private String name;
    private String content;
    private String e_date;
    private int had;
    private int total;
    private int num;
    private String usage;
    private String code;
    private int reachable;

    public int getHd() {
        return hd;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getE_date() {
        return e_date;
    }

    public int getHad() {
        return had;
    }

    public int getTotal() {
        return total;
    }

    public int getNum() {
        return num;
    }

    public String getUsage() {
        return usage;
    }

    public String getCode() {
        return code;
    }

    public int reachable() {
        return reachable;
    }
}
