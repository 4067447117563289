/*
 * Receives the outcome of a points-spend request, whether success or failure.
 */
package com.privonor.appoffer;

public interface SpendMoneyListener {
	void onSpendMoneySuccess(String pointName, long points);
	void onSpendMoneyFailed(String error);
}
