/*
 * Declares the destroy hook that CashCash, CollectionCash and DownloadCash use to drop their
 * state.
 */
package com.brivetia.fm.cash;

public interface ICash {

	void destroy();
}
