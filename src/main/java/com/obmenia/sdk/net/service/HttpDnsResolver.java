/*
 * Resolves host names for OkHttp through InetAddress.getAllByName and returns every address found.
 * A null name and an unresolvable name both end in UnknownHostException, as the okhttp3 Dns
 * contract expects.
 */
package com.obmenia.sdk.net.service;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

/**
 * Name lookup of the SDK's HTTP client: the system resolver (which also honours the hosts file).
 */
public class HttpDnsResolver implements Dns {

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (hostname == null) {
            throw new UnknownHostException("hostname == null");
        }
        return Arrays.asList(InetAddress.getAllByName(hostname));
    }
}
