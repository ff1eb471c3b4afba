package com.obmenia.sdk.model.vo;

/**
 * Reward granted when a rewarded video ad has played to the end.
 */
public class Reward {
}
