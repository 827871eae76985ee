/*
 * A WebView that shows an HTML banner and stays hidden until the banner reports a usable height.
 * configure applies the view settings, installs the two clients and builds the page by placing the
 * script into the html_banner string resource; load then renders it against the base URL and
 * notifies the listener. One second after the page finishes, onDOMReady() is called in the page.
 * The page answers with a console message holding its height, and the chrome client then shows the
 * view and reports success, or hides it and reports failure. Links open outside the view.
 */
package com.brisanor.android.lcmn.banners;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brisanor.android.lcmn.R;

public class BannerView extends WebView {
	
	/**
	 * Milliseconds between onPageFinished and the call to onDOMReady() in the page.
	 */
	private static final int JAVASCRIPT_LOAD_DELAY = 1000; 

	/**
	 * Prefix the page logs before its height; the chrome client removes it and parses the rest as
	 * an integer.
	 */
	private static final String BANNER_HEIGHT_SCHEMA = "coverpage://banner_height/";

	private String mBannerBaseUrl;
	private OnBannerListener onBannerListener;

	/**
	 * Banner HTML built by configure and kept so reload can render it again; null before configure
	 * and after clear.
	 */
	private String mData;

	public BannerView(Context context) {
		super(context);
		init(null, 0);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public BannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}
	
	/**
	 * Once the data and listener are dropped, a later reload renders nothing and no callbacks
	 * fire; clearCache(true) also removes cached files on disk.
	 */
	public void clear() {
		if (mData != null) {
			mData = null;
		}
		if (onBannerListener != null) {
			onBannerListener = null;
		}
		clearHistory();
		clearCache(true);
	}
	
	@Override
	public void reload() {
		// Replaces WebView's own reload by rendering the stored HTML again; a null or empty value
		// does nothing.
		if (mData != null && mData.length() > 0) { 
			load(mData);
		}
	}

	public void configure(String bannerScriptString, String bannerBaseUrl, final OnBannerListener onBannerListener) {
		this.onBannerListener = onBannerListener;
		mBannerBaseUrl = bannerBaseUrl;
		
		setBackgroundColor(Color.TRANSPARENT);
		setScrollContainer(false);
		getSettings().setBuiltInZoomControls(false);
		getSettings().setJavaScriptEnabled(true);

		setWebChromeClient(new BannerWebViewChromeClient());
		setWebViewClient(new BannerWebViewClient());

		mData = getResources().getString(R.string.html_banner, bannerScriptString);
		load(mData);
	}

	protected void load(final String data) {
		if (onBannerListener != null) {
			onBannerListener.onLoadingStarted();
		}
		// The page is loaded against mBannerBaseUrl as its base, so relative references in the
		// HTML resolve against it.
		loadDataWithBaseURL(mBannerBaseUrl, data, "text/html", "utf-8", null);
	}

	protected void init(AttributeSet attrs, int defStyle) {
		// Every constructor ends here, so the view starts hidden until a height report above 20
		// makes it visible.
		setVisibility(GONE);
	}

	protected WebView instantiateWebView() {
		return new WebView(getContext());
	}
	
	public interface OnBannerListener {
		public void onLoadingStarted();
		public void onLoadingCompleted();
		public void onLoadingFailed();
	}

	private class BannerWebViewChromeClient extends WebChromeClient {
		// The banner page reports its rendered height through a console message
		@Override
		public boolean onConsoleMessage(ConsoleMessage cm){
			String log = cm.message();
			if (log.contains(BANNER_HEIGHT_SCHEMA)) {
				String heightStr = log.substring(BANNER_HEIGHT_SCHEMA.length());
				int height = 0;
				try {
					height = Integer.valueOf(heightStr);
				} catch (Exception e) { }
				if (height > 20) {
					if (onBannerListener != null) 
						onBannerListener.onLoadingCompleted();
					setVisibility(VISIBLE);
				} else {
					if (onBannerListener != null) 
						onBannerListener.onLoadingFailed();
					setVisibility(GONE);
				}
			}
			// Returning true marks every console message as handled, not only height reports.
			return true;	
		}
	}

	private class BannerWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(final WebView view, String url) {
			new Handler().postDelayed(new Runnable() {
		            @Override
		            public void run() {
		    			view.loadUrl("javascript:onDOMReady()");
		            }
		        }, JAVASCRIPT_LOAD_DELAY);  
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		@Override
		public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
	    	// Every navigation leaving the banner opens in an external app through ACTION_VIEW; a
	    	// link no installed app handles opens nothing. Returning true stops this WebView from
	    	// loading it.
	    	Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
			try {
				getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) { }
            return true;
        }

	}

}
