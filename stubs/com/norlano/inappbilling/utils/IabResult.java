// Stand-in for the Play in-app billing helper's IabResult (the outcome of a billing operation).
// The Play billing service is not part of this build; see IabHelper.
package com.norlano.inappbilling.utils;

public class IabResult {

	final int mResponse;
	final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}

}
