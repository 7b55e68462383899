/*
 * Callbacks for a typed success response, a failure with status code, body and throwable, and
 * turning a JSON string into a typed value.
 */
package com.selvobex.net.lib;

public interface HttpResponseListener {
    <T> void onSuccess(Response<T> response);
    void onFailure(int code, String failureBody, Throwable e);
    <T> T onJson(String json);
}
