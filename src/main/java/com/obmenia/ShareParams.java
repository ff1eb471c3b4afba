package com.obmenia;

/**
 * What to share; its fields are defined by the share plugin in use (none is configured).
 */
public class ShareParams {
}
