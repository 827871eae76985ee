/*
 * Authenticates through a data provider that yields a Piano.LoginResult. For a logged-in user it
 * then fetches Piano user packages and turns their subscriptions into interval maps keyed by
 * NOT_VALID_BEFORE_KEY and NOT_VALID_AFTER_KEY. Control runs from the provider callback to
 * processResponseWithResponseData, then to the asynchronous userPackages call and processPackages.
 * Last comes a ProcessHandler, which stores authenticationResult before calling the caller's
 * completion with processError.
 */
package com.brisanor.android.lcmn.managers.authentication;

import android.annotation.SuppressLint;

import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.models.database.ApplicationConfiguration;
import com.brisanor.android.lcmn.stores.ConfigurationStore;

import eu.pianomedia.Piano;
import eu.pianomedia.data.Subscription;
import eu.pianomedia.data.UserPackage;
import eu.pianomedia.exceptions.PianoInvalidArgumentsException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PianoAuthenticationStrategy extends AuthenticationStrategy
{
	public static final String NOT_VALID_BEFORE_KEY = "notValidBefore";
	public static final String NOT_VALID_AFTER_KEY = "notValidAfter";
	
	private Result authenticationResult;
	/**
	 * Set only when the userPackages call throws; otherwise completion receives null.
	 */
	private Error processError;
	private List<String> purchasedPublicationIdentifiers = new ArrayList<String>();
	/**
	 * processPackages may replace this list with null, so the getter can return null.
	 */
	private List<HashMap<String, Date>> purchasedSubscriptionIntervals = new ArrayList<HashMap<String, Date>>();

	public Result getAuthenticationResult() 
	{
		return this.authenticationResult;
	}
	
	public List<String> getPurchasedPublicationIdentifiers()
	{
		return this.purchasedPublicationIdentifiers;
	}
	
	public List<HashMap<String, Date>> getPurchasedPrintSubscriptionIntervals() 
	{
		return this.purchasedSubscriptionIntervals;
	}
	
	public PianoAuthenticationStrategy(AuthenticationDataProvider dataProvider) 
	{
		super(dataProvider);
	}
	
	public enum Result
	{
		LOGIN_SUCCEDED,
		INVALID_LOGIN,
		ERROR,
		UNDEFINED_CUSTOM_ACTION
	}

	/**
	 * Lets the asynchronous packages lookup report its Result back to runWithCompletionHandler.
	 */
	private interface ProcessHandler
	{
		void onResult(Result result);
	}
	
	@Override
	public void runWithCompletionHandler(final CompletionHandler completion) 
	{
		super.runWithCompletionHandler(completion);
		
		this.dataProvider.runWithCompletionHandler(new AuthenticationDataProvider.CompletionHandler()
		{
			public void onComplete(Throwable reportedError, Object data) 
			{
				// A provider error yields ERROR and is forwarded unchanged. Otherwise the data is
				// cast to the Piano.LoginResult that PianoAuthenticationDataProvider supplies.
				if(reportedError != null)
				{
					authenticationResult = Result.ERROR;
					completion.onComplete(reportedError);
				}
				else
				{
					processResponseWithResponseData((Piano.LoginResult)data, new ProcessHandler()
					{
						@Override
						public void onResult(Result result) 
						{
							authenticationResult = result;
							completion.onComplete(processError);
						}
					});
				}
			}
		});
	}

	/**
	 * LOGGED starts the packages lookup, and ERROR maps to INVALID_LOGIN. Every other login result
	 * maps to UNDEFINED_CUSTOM_ACTION.
	 */
	protected void processResponseWithResponseData(Piano.LoginResult responseData, final ProcessHandler processHandler)
	{
		final ApplicationConfiguration conf = LibraryCpgManager.getInstance().getEntity(ConfigurationStore.class).anyApplicationConfiguration();
		
		if(responseData == Piano.LoginResult.LOGGED)
		{
			try 
			{
				// The configured Piano service id is used when present; otherwise the fixed
				// fallback string is passed.
				String scid = (conf != null && conf.getPianoServiceId() != null) ? String.valueOf(conf.getPianoServiceId()) : "818";
				
				Piano.getInstance().userPackages(scid, new Piano.UserPackagesHandler() 
				{
					@Override
					public void onUserPackagesResult(
							Piano.UserPackagesResult userSubscriptionResult,
							ArrayList<UserPackage> packages, Exception exception) 
					{
						// The result code and exception given to this callback are not inspected,
						// so the login always ends as LOGIN_SUCCEDED. The configuration flag
						// decides how the packages are processed.
						processPackages(packages, conf.getSubscriptionIntervalsEnabled());
						processHandler.onResult(Result.LOGIN_SUCCEDED);
					}
				});
			}
			catch (PianoInvalidArgumentsException e)
			{
				this.processError = new Error("User packages process invalid arguments");
				processHandler.onResult(Result.ERROR);
			} 
			catch (NullPointerException e2)
			{
				this.processError = new Error("User packages some argument is null");
				processHandler.onResult(Result.ERROR);
			}
		} 
		else if(responseData == Piano.LoginResult.ERROR)
		{
			processHandler.onResult(Result.INVALID_LOGIN);
		} 
		else 
		{
			processHandler.onResult(Result.UNDEFINED_CUSTOM_ACTION);
		}
	}
	
	/**
	 * Null packages leave the intervals untouched. With intervals disabled, the first subscription
	 * active now adds one unbounded interval; if none is active, the list becomes null. With
	 * intervals enabled, every subscription with valid, distinct dates adds its own interval.
	 */
	protected void processPackages(ArrayList<UserPackage> packages, boolean subscriptionIntervalsEnabled)
	{
		if(packages == null)
		{
			return;
		}
		if(!subscriptionIntervalsEnabled)
		{
			// now is shifted one day ahead before comparing. For a subscription from day S to day
			// E, a check at noon on day X counts only if noon of X+1 lies strictly after midnight
			// of S and before midnight of E.
			Date now = makeAllDay(this.makeNowDate());
			for(UserPackage userPackage : packages) 
			{
				if (this.purchasedSubscriptionIntervals.size() > 0) 
				{
					// Stops scanning further packages once one active subscription has been
					// recorded.
					break;
				}
				
				for(Subscription subscription : userPackage.getSubscriptions()) 
				{
					Date startDate = this.dateFromYYYYMMDDString(subscription.getStartDate());
					Date endDate = this.dateFromYYYYMMDDString(subscription.getEndDate());
					if(startDate != null && endDate != null && now.compareTo(startDate) > 0 && now.compareTo(endDate) < 0) 
					{
						HashMap<String, Date> interval = new HashMap<String, Date>();
						interval.put(NOT_VALID_BEFORE_KEY, new Date(Long.MIN_VALUE));
						interval.put(NOT_VALID_AFTER_KEY, new Date(Long.MAX_VALUE));
						this.purchasedSubscriptionIntervals.add(interval);
						break;
					}
				}
			}
			if(this.purchasedSubscriptionIntervals.size() == 0) 
			{
				this.purchasedSubscriptionIntervals = null;
			}
		} 
		else 
		{
			for (UserPackage userPackage : packages) 
			{
				for (Subscription subscription : userPackage.getSubscriptions()) 
				{
					Date startDate = this.dateFromYYYYMMDDString(subscription.getStartDate());
					/// Add one day to the upper date to make non valid interval
					Date endDate = makeAllDay(this.dateFromYYYYMMDDString(subscription.getEndDate()));
					// Skips entries with an unparseable date, or whose start equals the shifted
					// end.
					if (startDate != null && endDate != null && startDate.compareTo(endDate) != 0) 
					{
						HashMap<String, Date> interval = new HashMap<String, Date>();
						interval.put(NOT_VALID_BEFORE_KEY, startDate);
						interval.put(NOT_VALID_AFTER_KEY, endDate);
						this.purchasedSubscriptionIntervals.add(interval);
					}
				}
			}
		}
	}
	
	private Date makeNowDate()
	{
		Calendar calendar = Calendar.getInstance();
		
		return calendar.getTime();
	}
	
	/**
	 * Adds one calendar day in the default time zone and returns null for a null input.
	 */
	private Date makeAllDay(Date date)
	{
		if (date == null)
		{
			return null;
		}
		
		Calendar calendar = Calendar.getInstance();
		
		calendar.setTime(date);
		calendar.add(Calendar.DATE, 1);
		
		return calendar.getTime();
	}
	
	/**
	 * Builds a new format on each call and parses in the default time zone, unlike the UTC parsing
	 * in ExternalAuthenticationStrategy. A ParseException is printed and null is returned.
	 */
	@SuppressLint("SimpleDateFormat")
	private Date dateFromYYYYMMDDString(String string)
	{
		Date date = null;
		/// Expected string is an xsd:date
		/// Let's check for the format
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		
		try 
		{
			date = dateFormat.parse(string);
		} catch (ParseException e) 
		{
			e.printStackTrace();
		}
		
		return date;
	}
}
