package com.obmenia.demo.eventbus;

/**
 * Asks the notice screens to reload (new notices may be there).
 */
public class RedPointShowEvent {
}
