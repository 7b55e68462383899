/*
 * Holds one package-private Request field, which classes in this package can read and set
 * directly; it declares no methods.
 */
package com.selvobex.net.lib;

public class RequestBuilder {

    Request request;
}
