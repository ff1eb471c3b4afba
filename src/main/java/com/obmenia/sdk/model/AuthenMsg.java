/*
 * Read-only data holder: its fields have getters and no setters. PayOrderResult.Info extends it to
 * reuse the three prompt fields.
 */
package com.obmenia.sdk.model;

import java.util.List;

/**
 * Real-name prompt carried in the "info" of replies that may demand verification (ret 100002):
 * whether to pop the prompt, its text and the tags of the buttons to show.
 */
public class AuthenMsg {
    private int is_sm_pop;
    private String sm_message;
    private List<String> sm_buttons;

    public int getIs_sm_pop() {
        return is_sm_pop;
    }

    public String getSm_message() {
        return sm_message;
    }

    public List<String> getSm_buttons() {
        return sm_buttons;
    }
}
