/*
 * Keeps billing transactions in a SQLite database through a DAO session that is opened on first
 * use and then reused. recordPurchase inserts or updates one row for each purchase, matching an
 * existing row by order id. When a purchase has no order id, it uses the newest row for that
 * product. The query methods look rows up by transaction identifier or by product identifier. The
 * two single-row lookups return the first match or null.
 */
package com.brisanor.android.lcmn.billing;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.lcmn.billing.models.BillingTransaction;
import com.brisanor.android.lcmn.billing.models.BillingTransactionDao;
import com.brisanor.android.lcmn.billing.models.DaoMaster;
import com.brisanor.android.lcmn.billing.models.DaoSession;
import com.brisanor.android.lcmn.billing.util.PurchaseInfo;

import java.util.List;

public class BillingStorePersistenceProvider {

	private DaoSession writableSession;
	
	/**
	 * The first call opens the database at the internal files path plus
	 * /market/transactions.sqlite and stores the session; every later call returns that same
	 * session.
	 */
	private DaoSession getDaoSession() {
		
		if (writableSession == null) {
			Context ctx = ApplicationManager.getInstance().getApplicationContext();
			String dbPath = ApplicationManager.getInstance().getInternalFilesDirPath()+"/market/transactions.sqlite";
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(ctx, dbPath, null);
			SQLiteDatabase db = helper.getWritableDatabase();
			writableSession = new DaoMaster(db).newSession();
		}

		return writableSession;
	}
	
	public void recordPurchase(PurchaseInfo info) {

		DaoSession session = getDaoSession();
		BillingTransactionDao BillingTransactionDao = session.getBillingTransactionDao();
		BillingTransaction transaction = null;

		// With no order id, the newest row for the product is reused and its identifier is written
		// into the caller's info; e.g. product "p" whose latest row has identifier "T" leaves
		// info.getOrderId() returning "T", and that row is overwritten.
		if (info.getOrderId() == null) {

			transaction = getLatestTransactionForProductIdentifier(info.getProductId());
			
			if (transaction != null) {
				info.setOrderId(transaction.getTransactionIdentifier());
			}
			
		} else {
			transaction = getTransactionWithIdentifier(info.getOrderId());
		}
		
		if (transaction == null) {
			transaction = new BillingTransaction();
			// A blank row is inserted first, so the update below writes the copied purchase data
			// into a row that already exists.
			BillingTransactionDao.insert(transaction);
		}
		
		transaction.updateWithPurchaseInfo(info);
		BillingTransactionDao.update(transaction);
	}
	
	public BillingTransaction getTransactionWithIdentifier(String transactionIdentifier) {
		
		DaoSession session = getDaoSession();
		BillingTransactionDao transactionDao = session.getBillingTransactionDao();
	
		List<BillingTransaction> transactions = transactionDao.queryBuilder()
				.where(BillingTransactionDao.Properties.TransactionIdentifier.eq(transactionIdentifier))
		        .limit(1)
		        .list();
		
		return (transactions.size() > 0) ? transactions.get(0) : null;

	}
	
	
	public BillingTransaction getLatestTransactionForProductIdentifier(String productIdentifier) {
		
		DaoSession session = getDaoSession();
		BillingTransactionDao transactionDao = session.getBillingTransactionDao();
	
		List<BillingTransaction> transactions = transactionDao.queryBuilder()
				.where(BillingTransactionDao.Properties.ProductIdentifier.eq(productIdentifier))
				.orderDesc(BillingTransactionDao.Properties.TransactionDate)
		        .limit(1)
		        .list();
		
		return (transactions.size() > 0) ? transactions.get(0) : null;

	}
	
	public boolean hasValidTransactionForProductIdentifier(String productIdentifier) {
		
		DaoSession session = getDaoSession();
		BillingTransactionDao transactionDao = session.getBillingTransactionDao();

		long count = transactionDao.queryBuilder()
				.where(BillingTransactionDao.Properties.ProductIdentifier.eq(productIdentifier))
		        .limit(1)
		        .count();
		
		return (count > 0) ? true : false;

	}
}
