package com.brisanor.android.lcmn.managers.authentication;

/**
 * Fetches the login answer from a login service; the strategy interprets it.
 */
public interface AuthenticationDataProvider
{
	/**
	 * Either error is set and data is null, or error is null and data holds the answer.
	 */
	interface CompletionHandler
	{
		void onComplete(Throwable error, Object data);
	}
	
	void runWithCompletionHandler(CompletionHandler completion);
}
