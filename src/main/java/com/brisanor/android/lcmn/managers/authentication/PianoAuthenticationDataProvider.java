/*
 * Logs in through the Piano singleton with the stored credentials and forwards the outcome. An
 * exception is passed as the error with null data; otherwise the Piano.LoginResult is passed as
 * data with a null error.
 */
package com.brisanor.android.lcmn.managers.authentication;

import eu.pianomedia.Piano;

public class PianoAuthenticationDataProvider implements AuthenticationDataProvider
{
	private String username;
	private String password;
	
	public PianoAuthenticationDataProvider(String username, String password)
	{
		this.username = username;
		this.password = password;
	}
	
	@Override
	public void runWithCompletionHandler(
			final CompletionHandler completion) 
	{
		Piano.getInstance().logUserIn(this.username, this.password, new Piano.LoginHandler() 
		{
			@Override
			public void onLoginResult(Piano.LoginResult result, Exception exception)
			{
				if (exception != null)
				{
					completion.onComplete(exception, null);
				} 
				else 
				{
					completion.onComplete(null, result);
				}
			}
		});
	}
}
