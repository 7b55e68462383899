/*
 * Reports a DAO call's outcome: values on success, or an error.
 */
package com.selvobex.db.sqlite.lib;

public interface IDbCallback {
	void onSuccess(Object... values);
	void onError(Throwable t,String msg);
}
