/*
 * Extends the entity-provider contract with a start-up hook that takes a Context, and a sync call.
 */
package com.brisanor.android.cmn.interfaces;

import android.content.Context;

public interface ICpgManager extends IAbstractEntityProvider {

    void onCreate (final Context context);

    void performSync ();

}
