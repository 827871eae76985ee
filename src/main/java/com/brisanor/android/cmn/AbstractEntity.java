package com.brisanor.android.cmn;

import com.brisanor.android.cmn.interfaces.IAbstractEntity;
import com.brisanor.android.cmn.interfaces.IAbstractEntityProvider;

/**
 * Base of the stores and managers an IAbstractEntityProvider creates through the
 * (IAbstractEntityProvider) constructor.
 */
public abstract class AbstractEntity implements IAbstractEntity {

    private final IAbstractEntityProvider mProvider;

    public AbstractEntity(IAbstractEntityProvider provider) {
        mProvider = provider;
    }

    public IAbstractEntityProvider getProvider() {
        return mProvider;
    }
}
