/*
 * Runs an authentication data provider and turns its XML reply into a Result plus side data: a
 * custom message, a redirect link and action, purchased publication identifiers and print
 * subscription date intervals. The provider callback sets authenticationResult and only then calls
 * the caller's completion handler, so the getters hold this run's values only after completion.
 * Parsing branches on the root element's status and version attributes. Each interval is a map
 * keyed by NOT_VALID_BEFORE_KEY and NOT_VALID_AFTER_KEY.
 */
package com.brisanor.android.lcmn.managers.authentication;

import android.annotation.SuppressLint;

import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.lcmn.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ExternalAuthenticationStrategy extends AuthenticationStrategy 
{
	public static final String NOT_VALID_BEFORE_KEY = "notValidBefore";
	public static final String NOT_VALID_AFTER_KEY = "notValidAfter";
	
	public enum Result
	{
		LOGIN_SUCCEDED,
		INVALID_LOGIN,
		ERROR,
		UNDEFINED_CUSTOM_ACTION
	}
	
	private Result authenticationResult;
	/**
	 * Set only when parsing fails, and passed to the completion handler as its error; it stays
	 * null otherwise.
	 */
	private Error parsingError;
	private String customMessage;
	private String redirectURL;
	private String redirectURLAction;
	/**
	 * Entries are appended by the parse methods, and nothing in this class clears the list.
	 */
	private List<HashMap<String, Date>> purchasedPrintSubscriptionIntervals = new ArrayList<HashMap<String, Date>>();
	private List<String> purchasedPublicationIdentifiers = new ArrayList<String>();
	/**
	 * Created on first use in dateFromYYYYMMDDString and reused after that.
	 */
	private SimpleDateFormat dateFormat;
	
	public Result getAuthenticationResult() 
	{
		return authenticationResult;
	}
	
	public String getCustomMessage()
	{
		return customMessage;
	}
	
	public String getRedirectURL()
	{
		return redirectURL;
	}
	
	public String getRedirectURLAction()
	{
		return redirectURLAction;
	}
	
	public List<String> getPurchasedPublicationIdentifiers()
	{
		return this.purchasedPublicationIdentifiers;
	}
	
	public List<HashMap<String, Date>> getPurchasedPrintSubscriptionIntervals() 
	{
		return this.purchasedPrintSubscriptionIntervals;
	}
	
	public ExternalAuthenticationStrategy(AuthenticationDataProvider dataProvider)
	{
		super(dataProvider);
	}
	
	/**
	 * On a provider error the result becomes ERROR and that error is forwarded. Otherwise the
	 * parse sets the result and completion receives parsingError, which is non-null only if
	 * parsing failed.
	 */
	@Override
	public void runWithCompletionHandler(final CompletionHandler completion) 
	{
		super.runWithCompletionHandler(completion);
		
		this.dataProvider.runWithCompletionHandler(new AuthenticationDataProvider.CompletionHandler() 
		{
			@Override
			public void onComplete(Throwable reportedError, Object data) 
			{
				if(reportedError != null)
				{
					authenticationResult = Result.ERROR;
					completion.onComplete(reportedError);
				}
				else
				{
					// The cast matches the Document produced by the XML serializer in
					// ExternalAuthenticationDataProvider.
					authenticationResult = parseResponseWithResponseData((Document)data);
					completion.onComplete(parsingError);
				}
			}
		});
	}
	
	/**
	 * A missing or empty status attribute ends parsing with ERROR. A non-numeric status or version
	 * makes Integer.parseInt throw NumberFormatException, which nothing here catches.
	 */
	private Result parseResponseWithResponseData(Document responseData)
	{
		int status;
		int version;
		
		String statusAttribute = responseData.getDocumentElement().getAttribute("status");
		if(statusAttribute == null || statusAttribute.length() <= 0)
		{
			/// Error statut introuvable
			parsingError = new Error("Status attribute not found in response XML");
			return Result.ERROR;
		}
		
		status = Integer.parseInt(statusAttribute);
		
		String versionAttribute = responseData.getDocumentElement().getAttribute("version");
		if(versionAttribute == null || versionAttribute.length() <= 0)
		{
			// A response without a version attribute is handled as version 1.
			version = 1;
		}
		else
		{
			version = Integer.parseInt(versionAttribute);
		}
		
		// For version 1, status 0 grants an unbounded interval and 1000 means invalid login.
		// Status 1001 succeeds with a localized inactive-subscription message. Any other status
		// succeeds with whatever message and link the response holds.
		if(version < 2)
		{
			if(status == 0)
			{
				/// Everything is fine, go ahead the app is full featured
				HashMap<String, Date> interval = new HashMap<String, Date>();
				// Long.MIN_VALUE to Long.MAX_VALUE spans every representable Date, so any date
				// falls inside this interval.
				interval.put(NOT_VALID_BEFORE_KEY, new Date(Long.MIN_VALUE));
				interval.put(NOT_VALID_AFTER_KEY, new Date(Long.MAX_VALUE));
				this.purchasedPrintSubscriptionIntervals.add(interval);
				return Result.LOGIN_SUCCEDED;
			}
			else if(status == 1000)
			{
				/// Invalid login
				return Result.INVALID_LOGIN;
			}
			else if(status == 1001)
			{
				/// 1001 stands for inactive subscription, create the appropriate message
				this.customMessage = ApplicationManager.getInstance().getApplicationContext().getString(R.string.UserLoginView_SubscriptionInactiveAlert_Body);
				return Result.LOGIN_SUCCEDED;
			}
			else
			{
				this.parseCustomMessageAndURLFromResponseElement(responseData);
				return Result.LOGIN_SUCCEDED;
			}
		}
		else if(version == 2)
		{
			// For version 2, the message and link are read for every status before branching on
			// it.
			this.parseCustomMessageAndURLFromResponseElement(responseData);
			if(status == 0)
			{
				/// Everything is fine, go ahead the app is full featured
				this.parsePublicationPurchasesFromResponseElement(responseData);
				this.parseSubscriptionIntervalsFromResponseElement(responseData);
				return Result.LOGIN_SUCCEDED;
			}
			else if(status == 1000)
			{
				/// Invalid login
				return Result.INVALID_LOGIN;
			}
			else
			{
				/// Custom message login
				return Result.UNDEFINED_CUSTOM_ACTION;
			}
		}
		else
		{
			/// Unsupported version
			this.parsingError = new Error("Unsupported response version in response XML");
			// Any version of 3 or more ends here.
			return Result.ERROR;
		}
	}
	
	/**
	 * Uses the first message and first link element found anywhere below the root, since
	 * getElementsByTagName searches all descendants. The link's text becomes redirectURL and its
	 * action attribute becomes redirectURLAction, which is an empty string when the attribute is
	 * absent. If an element is missing, its fields keep their earlier values.
	 */
	private void parseCustomMessageAndURLFromResponseElement(Document responseData)
	{
		NodeList messageNodes = responseData.getDocumentElement().getElementsByTagName("message");
		if(messageNodes != null && messageNodes.getLength() > 0)
		{
			Element messageNode = (Element)(messageNodes.item(0));
			this.customMessage = messageNode.getTextContent();
		}
		
		NodeList linkNodes = responseData.getDocumentElement().getElementsByTagName("link");
		if(linkNodes != null && linkNodes.getLength() > 0)
		{
			Element linkNode = (Element)(linkNodes.item(0));
			this.redirectURL = linkNode.getTextContent();
			this.redirectURLAction = linkNode.getAttribute("action");
		}
	}
	
	/**
	 * Only the first projects element is searched. A project without an identifier attribute adds
	 * an empty string to the list.
	 */
	private void parsePublicationPurchasesFromResponseElement(Document responseData)
	{
		NodeList projectsNodes = responseData.getDocumentElement().getElementsByTagName("projects");
		if(projectsNodes != null && projectsNodes.getLength() > 0)
		{
			Element projectsNode = (Element)(projectsNodes.item(0));
			NodeList projectNodes = projectsNode.getElementsByTagName("project");
			if(projectNodes != null && projectNodes.getLength() > 0)
			{
				for(int i = 0; i < projectNodes.getLength(); i ++)
				{
					Element projectNode = (Element)(projectNodes.item(i));
					String identifier = projectNode.getAttribute("identifier");
					this.purchasedPublicationIdentifiers.add(identifier);
				}
			}
		}
	}
	
	/**
	 * Reads every subscription under the first subscriptions element. Its notValidBefore and
	 * notValidAfter attributes are parsed as yyyy-MM-dd dates at UTC midnight.
	 */
	private void parseSubscriptionIntervalsFromResponseElement(Document responseData)
	{
		NodeList subscriptionsNodes = responseData.getDocumentElement().getElementsByTagName("subscriptions");
		if(subscriptionsNodes != null && subscriptionsNodes.getLength() > 0)
		{
			Element subscriptionsNode = (Element)(subscriptionsNodes.item(0));
			NodeList subscriptionNodes = subscriptionsNode.getElementsByTagName("subscription");
			if (subscriptionNodes != null && subscriptionNodes.getLength() > 0) 
			{
				for(int i = 0; i < subscriptionNodes.getLength(); i ++)
				{
					Element subscriptionNode = (Element)(subscriptionNodes.item(i));
					Date notValidBefore = this.dateFromYYYYMMDDString(subscriptionNode.getAttribute(NOT_VALID_BEFORE_KEY));
					Date notValidAfter = this.dateFromYYYYMMDDString(subscriptionNode.getAttribute(NOT_VALID_AFTER_KEY));
					/// Add one day to the upper date to make non valid interval
					if (notValidAfter != null)
					{
						// Moving the end one calendar day later makes the last listed day fall
						// inside the interval. For example, an end of day D becomes the start of
						// day D+1.
						Calendar cal = Calendar.getInstance();
						cal.setTime(notValidAfter);
						cal.add(Calendar.DATE, 1);
						notValidAfter = cal.getTime();
					}
					// An entry is skipped if either date failed to parse. It is also skipped if
					// the start equals the shifted end, which happens when the stated end is the
					// day before the start.
					if (notValidBefore != null && notValidAfter != null && notValidBefore.compareTo(notValidAfter) != 0)
					{
						HashMap<String, Date> interval = new HashMap<String, Date>();
						interval.put(NOT_VALID_BEFORE_KEY, notValidBefore);
						interval.put(NOT_VALID_AFTER_KEY, notValidAfter);
						this.purchasedPrintSubscriptionIntervals.add(interval);
					}
				}
			}
		}
	}
	
	/**
	 * A missing attribute gives an empty string, which throws ParseException, so the method prints
	 * the stack trace and returns null.
	 */
	@SuppressLint("SimpleDateFormat")
	private Date dateFromYYYYMMDDString (String string) 
	{
		Date date;
		if (this.dateFormat == null) 
		{
			this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			this.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		/// Expected string is an xsd:date
		/// Let's check for the format
		try 
		{
			date = this.dateFormat.parse(string);
		} catch (ParseException e) 
		{
			e.printStackTrace();
			date = null;
		}
		
		return date;
	}
}
