/*
 * Posts the user's login, password and a set of device details to the configured URL, then passes
 * the result to a completion handler. The details are the OS release, device identifier, locale
 * language and model. On success the handler gets the XML serializer's parsed response as data
 * with a null error. On failure it gets the network exception with null data.
 * ExternalAuthenticationStrategy casts that data to a DOM Document.
 */
package com.brisanor.android.lcmn.managers.authentication;

import android.content.Context;
import android.os.Build;

import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.cmn.network.INetworkRequest;
import com.brisanor.android.cmn.network.NetworkRequest;
import com.brisanor.android.cmn.network.TLSSocketFactory;
import com.brisanor.android.cmn.network.serializer.XMLResponseSerializer;
import com.brisanor.android.lcmn.models.database.Device;

public class ExternalAuthenticationDataProvider implements AuthenticationDataProvider
{
	private String url;
	private String username;
	private String password;
	
	public ExternalAuthenticationDataProvider(String url, String username, String password)
	{
		this.url = url;
		this.username = username;
		this.password = password;
	}
	
	public void runWithCompletionHandler(final AuthenticationDataProvider.CompletionHandler completion)
	{
		Context context = ApplicationManager.getInstance().getApplicationContext();
		
		final NetworkRequest finalRequest = new NetworkRequest(url, NetworkRequest.NetworkRequestMethod.POST);
		
		try
		{
			// If building the TLS socket factory throws, the exception is dropped and the request
			// is still sent.
			finalRequest.setSSLSocketFactory(new TLSSocketFactory());
		} catch (Exception e1) {}
		
		finalRequest.setRequestParameter("login", username);
		finalRequest.setRequestParameter("password", password);
		finalRequest.setRequestParameter("device_os", "Android " + android.os.Build.VERSION.RELEASE);
		finalRequest.setRequestParameter("device_identifier", Device.getDeviceIdentifier());
		// Only the language part of the current locale is sent, for example "en" rather than
		// "en_GB".
		finalRequest.setRequestParameter("device_language", context.getResources().getConfiguration().locale.getLanguage());
		finalRequest.setRequestParameter("device_model", android.os.Build.MODEL);
		
		finalRequest.setResponseSerializer(new XMLResponseSerializer());
		
		finalRequest.runWithCompletionHandler(new INetworkRequest.CompletionHandler() 
		{
			@Override
			public void onSuccess(Object result) 
			{
				// The data comes from the request's response serializer, the XMLResponseSerializer
				// set above, not from the result argument.
				completion.onComplete(null, finalRequest.getResponseSerializer().getSerializedResponse());
			}
	
			@Override
			public void onError(Exception exception) 
			{
				completion.onComplete(exception, null);
			}
		});
	}
}
