/*
 * Receives the result of a points-balance query, whether success or failure.
 */
package com.privonor.appoffer;

public interface GetTotalMoneyListener {
	void onGetTotalMoneySuccess(String pointName, long points);
	void onGetTotalMoneyFailed(String error);
}
