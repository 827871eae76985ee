/*
 * Gives the app one billing entry point whose work is done by an implementation chosen from the
 * billing_store_impl string resource. The value "google-play" or "samsung-store" picks the
 * matching implementation. The constructor creates one persistence provider and gives it to that
 * implementation. Each public method then forwards its arguments and completion handler to the
 * implementation unchanged. Results come back through CompletionHandler callbacks.
 */
package com.brisanor.android.lcmn.billing;

import com.brisanor.android.cmn.AbstractEntity;
import com.brisanor.android.cmn.interfaces.IAbstractEntityProvider;
import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.lcmn.R;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.Subscription;

import java.util.List;

public class BillingStore extends AbstractEntity {
	
	/**
	 * Passed to the implementation with the product identifiers whose prices are to be updated.
	 */
	public enum ProductPricesType {
		PUBS,
		SUBS
	}

	private BillingStorePersistenceProvider persistenceProvider;
	private IBillingStoreImpl mImpl;

	public BillingStore(IAbstractEntityProvider dataProvider) {

		super(dataProvider);

		persistenceProvider = new BillingStorePersistenceProvider();
		
		String billingStoreImpl = ApplicationManager.getInstance().getApplicationContext().getString(R.string.billing_store_impl);
		
		if (billingStoreImpl.equals("google-play")) {
			mImpl = new GooglePlayBillingStoreImpl();
		} else if (billingStoreImpl.equals("samsung-store")) {
			mImpl = new SamsungBillingStoreImpl();
		}
		
		// The implementation and getPersistenceProvider share this one provider, so transactions
		// recorded during a purchase can be read through getPersistenceProvider.
		mImpl.setPersistenceProvider (persistenceProvider);
		
	}
	
	public BillingStorePersistenceProvider getPersistenceProvider () {
		return persistenceProvider;
	}

	public void launchPurchaseFlowForPublication (final Publication pub, final CompletionHandler completion) {
		mImpl.launchPurchaseFlowForPublication (pub, completion);
	}
	
	public void launchPurchaseFlowForSubscription (final Subscription sub, final CompletionHandler completion) {
		mImpl.launchPurchaseFlowForSubscription (sub, completion);
	}
	
	public void updateProductPrices (final List<String> productIdentifiers, final ProductPricesType productType, final CompletionHandler completion) {
		mImpl.updateProductPrices (productIdentifiers, productType, completion);
	}
	
	public void restorePurchases (final CompletionHandler completion) {
		mImpl.restorePurchases (completion);
	}

    /**
     * Has two onSuccess callbacks: one with no argument and one that carries a count named
     * numRestored.
     */
    public static interface ICompletionHandler {
    	abstract void onSuccess ();
    	abstract void onFailure ();
    	abstract void onSuccess (int numRestored);
    }
    
	/**
	 * Every callback is an empty default, so a caller overrides only the ones it needs.
	 */
	public static class CompletionHandler implements ICompletionHandler {
		@Override
		public void onSuccess() {};
		@Override
		public void onFailure() {};	
		@Override
		public void onSuccess(int numRestored) {};
	}
}
