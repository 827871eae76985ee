/*
 * Declares one callback, onCloseInfoScreen, for closing an info screen.
 */
package com.brisanor.android.ve.interfaces;

public interface IInfoScreenDelegate {

	void onCloseInfoScreen();
	
}
