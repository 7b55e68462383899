/*
 * Single-method interface that takes one Request; how it is sent is left to implementers.
 */
package com.selvobex.net.lib;

public interface HttpSubject {

    void request(Request request);
}
