package com.brisanor.android.lcmn.network;

import com.brisanor.android.cmn.network.BaseCoverpageNetworkRequest;

/**
 * Coverpage API request of the library. The statics (BASE_URL, DEVICE_MODEL, ...) are the inherited
 * ones of BaseCoverpageNetworkRequest, so assigning them through this class sets what the base
 * constructor reads.
 */
public class CoverpageNetworkRequest extends BaseCoverpageNetworkRequest {

    public CoverpageNetworkRequest(NetworkRequestMethod method, String action) {
        super(method, action);
    }
}
