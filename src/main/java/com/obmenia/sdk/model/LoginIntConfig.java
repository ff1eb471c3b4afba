package com.obmenia.sdk.model;

/**
 * Reply of do=loginInitConfig; only the envelope is read.
 */
public class LoginIntConfig extends BaseData {
}
