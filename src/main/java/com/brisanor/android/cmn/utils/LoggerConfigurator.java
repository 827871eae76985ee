/*
 * Points logback at a log directory through the log_path system property and then reconfigures it,
 * so configuration that refers to that property picks up the new path.
 */
package com.brisanor.android.cmn.utils;

import android.content.Context;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.util.ContextInitializer;

import org.slf4j.LoggerFactory;

public class LoggerConfigurator
{
	public static String getLogPath()
	{
		return System.getProperty( "log_path" );
	}

	public static void configure(Context context, String logPath)
	{
		System.setProperty( "log_path", logPath );

		LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
		ContextInitializer initializer = new ContextInitializer(loggerContext);
		// Reset drops the current setup before autoConfig reloads it; a failure in autoConfig is
		// swallowed.
		loggerContext.reset();
		try	{ initializer.autoConfig(); } catch (Exception ignored) { }
	}
}
