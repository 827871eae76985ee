/*
 * A zoomable page that hosts one InteractiveContentView built from a PageVO and, on devices older
 * than KitKat, lays separate WebViews for the page's web zone over it. configure creates or reuses
 * the content view, sizes it to the page frame and picks a scale type from page and device
 * orientation, and onMeasure then turns the display size into the fit scale. Visibility changes
 * from the pager reset the zoom and, in the older-device mode, remove and rebuild the overlay
 * WebViews, which layoutChildren and setActualScale keep positioned over the content. Double taps
 * arrive through the default EventBus, registered in init, and single taps are posted to it.
 */
package com.brisanor.android.cmn.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.brisanor.android.cmn.events.PageDoubleTapEvent;
import com.brisanor.android.cmn.events.PageSingleTapEvent;
import com.brisanor.android.cmn.managers.SoundScopeManager;
import com.brisanor.android.cmn.models.interactivity.WebViewVO;
import com.brisanor.android.cmn.models.publication.PageVO;
import com.brisanor.android.cmn.parsers.IEntry;
import com.brisanor.android.cmn.ui.interactivity.InteractiveContentView;
import com.brisanor.android.cmn.utils.Zoomer;
import com.brisanor.android.cmn.view.ScalableScrollView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PageView extends ScalableScrollView implements ViewPagerChild
{
	/**
	 * Set once a child view can scroll under a move; from then on non-down events of the gesture
	 * are not intercepted until onCancelTouchEvent clears it.
	 */
	protected boolean mIsUnableToDrag = false;
	protected PageOrientation mPageOrientation;
	protected PageVO mData;
	protected ScaleType mScaleType;

	/**
	 * True only below KitKat, and only then is mWebViews created, so each use of the list must sit
	 * behind this flag.
	 */
	protected boolean mUsingAlternateWebViews;
	protected ArrayList<WebView> mWebViews;

	private static final Logger logger = LoggerFactory.getLogger(PageView.class);

	/**
	 * Given to non-interactive overlay WebViews: their touches drive the page's scale and gesture
	 * detectors, and returning true keeps the WebView from handling them itself.
	 */
	private View.OnTouchListener mWebViewTouchListener = new View.OnTouchListener() 
	{
        @Override
        public boolean onTouch(View v, MotionEvent event) 
        {
        	if (mScaleGestureDetector != null)
        		mScaleGestureDetector.onTouchEvent(event);
        	
        	mGestureDetector.onTouchEvent(event);
            return true;
        }
	};

	private WebViewClient mWebViewClient = new WebViewClient()
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			// Returning false lets the WebView load the url in place.
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			// If there was an error, lets not display it
			view.stopLoading();
			view.setVisibility(View.INVISIBLE);
		}
	};

	private WebChromeClient mWebChromeClient = new WebChromeClient() 
	{
		/**
		 * Overriding so the special _blank links open in an outside browser and
		 * not within the app
		 */
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) 
		{
			// The throwaway WebView is handed back through the transport message as the new
			// window; its client sends the first url it is asked to load to an ACTION_VIEW intent
			// and returns true so nothing loads inside it.
			WebView newWebView = new WebView(getContext());
			newWebView.setWebViewClient(new WebViewClient() 
			{
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) 
				{
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					getContext().startActivity(browserIntent);
					return true;
				}
			});
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(newWebView);
			resultMsg.sendToTarget();

			return true;
		}
	};

	public PageView(Context context) 
	{
		super(context);
	}
	
	public PageView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public PageView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	/**
	 * The casts here and elsewhere rely on content only ever being the InteractiveContentView
	 * added by configure.
	 */
	public void onPause() 
	{
		if (content != null)
			((InteractiveContentView)this.content).onPause();
	}
	
	public void onResume()
	{
		if (content != null)
			((InteractiveContentView)this.content).onResume();
	}
	
	@Override
	protected void init() 
	{
		TAG = "PageView";
		
		super.init();
		
		mPageOrientation = PageOrientation.PORTRAIT;

		// Below KitKat the page's web content is shown by real WebViews laid over the page
		// instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
		{
			mWebViews = new ArrayList<WebView>();
			mUsingAlternateWebViews = true;
		}
		else
		{
			mUsingAlternateWebViews = false;
		}

		// The check keeps a repeated init from registering twice, which the EventBus rejects with
		// an exception.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}
	
	public InteractiveContentView getInteractiveContent()
	{
		return (InteractiveContentView)this.content;
	}

	@Override
	public void clear() 
	{
		reset();

		if(this.content != null)
		{
			((InteractiveContentView)this.content).clear();
		}
		
		mData = null;
	}

	@Override
	public boolean setIsVisibleRect(boolean isVisible)
	{
		// Nothing changes unless the content view reports that its visibility really changed.
		boolean result = false;
		
		if (getInteractiveContent() != null)
		{
			result = getInteractiveContent().setIsVisibleRect(isVisible);
			
			if (result && !isVisible)
			{
				// A page leaving view snaps back to its fit scale, and its overlay WebViews are
				// torn down to free them.
				this.performScale(mFitScale);
				
				if (mUsingAlternateWebViews)
					clearWebViews();
			}
			
			if (result && isVisible && mUsingAlternateWebViews) 
			{
				// content is saved and restored around populateWebViews so it still refers to the
				// interactive view after the WebViews are added as children.
				View savedContent = this.content;
				populateWebViews(mData);
				this.content = savedContent;
			}
		}
		
		return result;
	}

	@Override
	public boolean setSettled(boolean isSettled)
	{
		// Once the page settles, its data is first handed to SoundScopeManager, then the settled
		// state goes to the content view.
		if (isSettled && (mData != null))
		{
			SoundScopeManager.getInstance().updatePageData(mData);
		}
		
		return getInteractiveContent().setSettled(isSettled);
	}

	public void configure(PageVO data)
	{
		// Can be called again on a reused page: the existing content view is reconfigured and
		// resized instead of being added a second time.
		mData = data;
		InteractiveContentView interactiveContentView = getInteractiveContent();

		boolean addView = false;
		
		if (interactiveContentView == null) 
		{
			interactiveContentView = new InteractiveContentView(getContext());
			addView = true;
		}
		
		interactiveContentView.configure(mData);

		int width = mData.getFrameVO().width;
		int height = mData.getFrameVO().height;
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		
		if (addView)
		{
			this.addView(interactiveContentView, params);
		}
		else
		{
			interactiveContentView.setLayoutParams(params);
			this.requestLayout();
		}

		// Example: a 768x1024 frame is PORTRAIT, so on a landscape device decideOnScaleType picks
		// FILL_X; a 1024x768 frame is LANDSCAPE and always gets FIT.
		if (width > height)
		{
			mPageOrientation = PageOrientation.LANDSCAPE;
		}
		else
		{
			mPageOrientation = PageOrientation.PORTRAIT;
		}

		decideOnScaleType(getContext().getResources().getConfiguration());
	}
	
	public void onEventMainThread(PageDoubleTapEvent event)
	{
		// Ignore if we aren't ready
		if (!getInteractiveContent().isSettled())
			return;
		
		MotionEvent motionEvent = event.getMotionEvent();
		// A tap posted by another view carries that view's coordinates, so the point is converted
		// into this view's space first.
		if ( event.getTarget() != this )
		{
			Point pointToPerformAt = Zoomer.convertPoint(new Point((int)motionEvent.getX(), (int)motionEvent.getY()), event.getTarget(), this);
			performDoubleTap(pointToPerformAt);
		}
		else
		{
			performDoubleTap(event.getMotionEvent());
		}
	}

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
		// The base class decides first; this override only adds reasons to let child views keep
		// the gesture.
		boolean result = super.onInterceptTouchEvent(ev);
		
		if (result)
			return result;
		
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		// Always take care of the touch gesture being complete.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) 
		{
			// Release the drag.
			return false;
		}
		
		if (action != MotionEvent.ACTION_DOWN) 
		{
			if (DEBUG)
				logger.info("Unable to drag shortcut, returning false");
			
			// Once a child has claimed the gesture, later moves go to the child.
			if (mIsUnableToDrag) 
			{
				return false;
			}
		}

		switch (action)
		{
			case MotionEvent.ACTION_MOVE: 
			{
				final int activePointerId = mActivePointerId;
				// A pointer id of INVALID_POINTER means the down event was not on content, so
				// nothing is intercepted.
				if (activePointerId == INVALID_POINTER)
				{
					// If we don't have a valid id, the touch down wasn't on
					// content.
					break;
				}
				
				final int pointerIndex = ev.findPointerIndex(activePointerId);
				
				// findPointerIndex gives -1 when the pointer is gone, and reading coordinates with
				// it throws IllegalArgumentException, which ends the check without intercepting.
				try 
				{
					float x = ev.getX(pointerIndex);
					final float dx = x - mLastMotionX;
					final float xDiff = Math.abs(dx);
					
					float y = ev.getY(pointerIndex);
					final float dy = y - mLastMotionY;
					final float yDiff = Math.abs(dy);
					
					if (DEBUG)
						logger.info("Moved x to " + x + "," + 
													y + " diff=" + 
													xDiff + "," + 
													yDiff);

					// A drag that starts in the gutter goes to this view even when the child could
					// scroll; otherwise a child able to scroll by dx at this point keeps the
					// gesture. The vertical check below works the same way with dy.
					if (dx != 0 && (!isGutterDragX(mLastMotionX, dx) && 
							        childCanScrollHorizontally(this, false, (int) dx, (int) x, (int) y))
							        )
					{
						if (DEBUG)
							logger.info("Child can scroll horizontally");
						
						// Nested view has scrollable area under this point.
						// Let it
						// handle scrolling!
						mLastMotionX = x;
						mLastMotionY = y;
						mIsUnableToDrag = true;
						return false;
					}
					
					if (dy != 0 && (!isGutterDragY(mLastMotionY, dy) && 
						        	childCanScrollVertically(this, false, (int) dy, (int) x, (int) y))
						        	)
					{
						if (DEBUG)
							logger.info("Child can scroll vertically");
						
						// Nested view has scrollable area under this point.
						// Let it
						// handle scrolling!
						mLastMotionX = x;
						mLastMotionY = y;
						mIsUnableToDrag = true;
						return false;
					}
					
					// Past the touch slop on either axis the drag starts here, and the saved down
					// event is replayed into the gesture detector so it sees the gesture from its
					// start.
					if (xDiff > mTouchSlop || yDiff > mTouchSlop) 
					{
						if (DEBUG)
							logger.info("Starting drag!");
						
						setScrollState(SCROLL_STATE_DRAGGING);
						mLastMotionX = x;
						mLastMotionY = y;
						result = true;
					}
				}
				catch (IllegalArgumentException iae)
				{
					break;
				}
				
				if (result) 
				{
					// Init the gesture detector once we've been dragging
		            mGestureDetector.onTouchEvent(mInitialMotionEvent);
				}
				
				break;
			}
		}
		
        return result;
    }
    
    private Point getDisplaySize()
    {
    	WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();
    	
    	Point result = new Point();
    	display.getSize(result);
    	
    	return result;
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (this.content != null) 
		{
			// Example: a 1920x1080 display and 768x1024 content give scaleX 2.5 and scaleY
			// 1.0546875, so FIT uses 1.0546875 and FILL_X uses 2.5.
			Point size = getDisplaySize(); 
			float scaleX = size.x;
			float scaleY = size.y;
			
			int contentWidth = this.content.getMeasuredWidth();
			int contentHeight = this.content.getMeasuredHeight();
			
			scaleX /= contentWidth;
			scaleY /= contentHeight;
			
			float fitScale;
			switch (mScaleType) 
			{
				case FILL_X:
					fitScale = scaleX;
					break;
				case FIT:
				default:
					fitScale = Math.min(scaleX, scaleY);
					break;
			}

			// The fit scale is replaced only when it moves by more than mScaleSlop; the new one is
			// applied if the page sits at the old fit scale or is zoomed out below the new one.
			if (Math.abs(fitScale - mFitScale) > mScaleSlop) 
			{
				mApplyFitScale = isInFitScale() || mActualScale < fitScale;
				mFitScale = fitScale;
			}
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		decideOnScaleType(newConfig);
	}
	
	@Override
	protected void setScrollState(int newState)
	{
		// The change is found before super updates mScrollState, so the content view hears only
		// real state changes.
		boolean stateChanged = mScrollState != newState;
		
		super.setScrollState(newState);
	
		if (stateChanged && this.content != null)
		{
			getInteractiveContent().notifyPageScrollState(newState);
		}
	}

	@Override
	protected boolean performSingleTap(MotionEvent e)
	{
		EventBus.getDefault().post(new PageSingleTapEvent(e, this));
		return true;
	}
	
	@Override
	protected void onCancelTouchEvent(MotionEvent ev)
	{
		super.onCancelTouchEvent(ev);
		
		// Clears the drag block and the saved down event so the next gesture starts fresh.
		mIsUnableToDrag = false;
		if (mInitialMotionEvent != null)
		{
			mInitialMotionEvent.recycle();
			mInitialMotionEvent = null;
		}
		mActivePointerId = INVALID_POINTER;
	}
	
	protected void decideOnScaleType(Configuration newConfig)
	{
		// FILL_X only for a portrait page on a landscape device; every other pairing gets FIT.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && mPageOrientation == PageOrientation.PORTRAIT)
			mScaleType = ScaleType.FILL_X;
		else
			mScaleType = ScaleType.FIT;
	}
	
	@Override
	protected void layoutChildren(int left, int top, int right, int bottom)
	{
		super.layoutChildren(left, top, right, bottom);
		
		// Both layout and scale changes move the overlay WebViews so they stay on their frames.
		layoutAlternateWebViews();
	}
	
	@Override
	protected void setActualScale(float newActualScale)
	{
		super.setActualScale(newActualScale);
		
		layoutAlternateWebViews();
	}

	//------------------------------------------------------------
	// WebView Management
	//------------------------------------------------------------
	protected void populateWebViews(PageVO data)
	{
		// The overlay is built from the first zone whose first entry is a WebViewVO; a page
		// without one gets no WebViews.
		ArrayList<IEntry> items =  null;
		
		for (ArrayList<IEntry> zone : mData.dataVO.zones) 
		{
			if ((zone.size() > 0) && (zone.get(0) instanceof WebViewVO))
			{
				items = zone;
				break;
			}
		}

		if (items == null)
			return;

		// Iterate over everything and sort by priority
		Collections.sort(items, new Comparator<IEntry>() 
		{

			@Override
			public int compare(IEntry lhs, IEntry rhs) 
			{
				return ((WebViewVO)lhs).zOrder - ((WebViewVO)rhs).zOrder;
			}
		});

		for (IEntry item : items) 
		{
			WebViewVO vo = (WebViewVO)item;
			
			WebView webView = new WebView(getContext());
			webView.setWebViewClient(mWebViewClient);
			webView.setWebChromeClient(mWebChromeClient);
			// Multiple windows are enabled so _blank links reach onCreateWindow in
			// mWebChromeClient.
			webView.getSettings().setSupportMultipleWindows(true);
			webView.getSettings().setSupportZoom(false);
			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setSupportZoom(false);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.setBackgroundColor(Color.TRANSPARENT);
			webView.setInitialScale(100);
			
			if (!vo.interactive)
				webView.setOnTouchListener(mWebViewTouchListener);
			
			webView.loadUrl(getUrl(vo));

			// The tag carries the entry's frame to layoutAlternateWebViews.
			webView.setTag(vo);

			FrameLayout.LayoutParams params 
				= new FrameLayout.LayoutParams(vo.frameVO.width, vo.frameVO.height);
			this.addView(webView, params);
			mWebViews.add(webView);
		}
		
	}

	protected void clearWebViews()
	{
		for (WebView webView : mWebViews)
		{
			// Loading a blank page stops running content before removal. Removal failures are
			// ignored, and the list is emptied regardless. The removed view is destroyed, since
			// populateWebViews makes new ones.
			webView.loadUrl("about:blank");

			try
			{
				this.removeView(webView);
			}
			catch (Exception e)
			{}
			webView.destroy();
		}
		
		mWebViews.clear();
	}
	
	protected void layoutAlternateWebViews()
	{
		// In the KitKat-and-later mode mWebViews is null, so this early return must stay first.
		if (!mUsingAlternateWebViews)
			return;
		
		int contentLeft = this.content.getLeft();
		int contentTop = content.getTop();
		
		for (WebView webView : mWebViews) 
		{
			WebViewVO vo = (WebViewVO)webView.getTag();
			// Example: content at (0,0), a frame at x=100 and scale 1.5 give l=150. The view is
			// laid out at its unscaled frame size and then scaled by mActualScale about its
			// top-left corner, so it stays on its frame.
			int l = contentLeft + (int)(vo.frameVO.x * mActualScale);
			int t = contentTop + (int)(vo.frameVO.y * mActualScale);
			int r = contentLeft + (int)(vo.frameVO.width * mActualScale);
			int b = contentTop + (int)(vo.frameVO.height * mActualScale);
					
			// Each view is laid out at its unscaled frame size and scaled by mActualScale about
			// its top-left corner.
			webView.layout(l, t, vo.frameVO.width + l, vo.frameVO.height + t);
					
			webView.setPivotX(0);
			webView.setPivotY(0);
			webView.setScaleX(mActualScale);
			webView.setScaleY(mActualScale);

		}

	}
	
	public static String getUrl(WebViewVO data)
	{
		String result = data.url;
		
		if (!data.external)
		{
			File localFile = new File(data.url + "/index.html");
			if (localFile.exists())
			{
				result = "file://" + localFile.getAbsolutePath();
			}
		}
		
		return result;
	}

	//------------------------------------------------------------
	// Internal Types
	//------------------------------------------------------------
	public enum PageOrientation
	{
		LANDSCAPE, 
		PORTRAIT;
	}

	public enum ScaleType
	{
		/**
		 * FIT uses the smaller of the width and height ratios so the whole page shows; FILL_X uses
		 * the width ratio alone.
		 */
		FIT, FILL_X;
	}
}
