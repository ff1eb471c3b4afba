/*
 * Shared HTTP strings and request-type codes; method is a mutable static that OkHttpManger
 * reassigns on each request it builds.
 */
package com.obmenia.sdk.okhttp;

public class HttpConstants {
    public static String charset = "utf-8";
    public static String contentTypeJson = "application/json";
    public static String contentTypePlain = "text/plain";
    public static String method = "POST";
    public static String defaultClientKey = "standardClient";
    public static int requestTypePost = 1;
    public static int requestTypeGet = 2;
}
