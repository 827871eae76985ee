package com.brisanor.android.lcmn.managers.authentication;

/**
 * Base of a login flow: a subclass runs its data provider and turns the answer into a result.
 */
public abstract class AuthenticationStrategy
{
	/**
	 * The error is null when the login flow finished; the result is then read from the strategy.
	 */
	public interface CompletionHandler
	{
		void onComplete(Throwable error);
	}
	
	protected AuthenticationDataProvider dataProvider;
	
	public AuthenticationStrategy(AuthenticationDataProvider dataProvider)
	{
		this.dataProvider = dataProvider;
	}
	
	/**
	 * Subclasses call this first, then run the data provider.
	 */
	public void runWithCompletionHandler(CompletionHandler completion)
	{
	}
}
