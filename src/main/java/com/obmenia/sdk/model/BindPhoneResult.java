package com.obmenia.sdk.model;

/**
 * Reply of do=bind_phone; only the envelope is read.
 */
public class BindPhoneResult extends BaseData {
}
