/*
 * Reads the publication folder, title, product id, share text and start page from the intent, then
 * parses the publication on a background task while a progress bar shows. Once parsing ends,
 * onPublicationLoaded builds the pager, thumbnail strip, category strip, topics list and search
 * from the parsed pages and jumps to the clamped start page. Every page change, whether from a
 * swipe, a strip, a topic, a search hit or a page link, runs through onPageChanged, which updates
 * the indicator, the result, both strips, analytics and the visible and settled state of the page
 * views. Tap events arrive through EventBus only between onResume and onPause. Analytics work only
 * if setEntityProvider was called before this reader's first lookup in onStart.
 */
package com.brisanor.android.cmn;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brisanor.android.cmn.adapters.CategoriesAdapter;
import com.brisanor.android.cmn.adapters.PagesAdapter;
import com.brisanor.android.cmn.adapters.TextSearchAdapter;
import com.brisanor.android.cmn.adapters.ThumbsAdapter;
import com.brisanor.android.cmn.adapters.TopicsAdapter;
import com.brisanor.android.cmn.events.GalleryDoubleTapEvent;
import com.brisanor.android.cmn.events.GallerySingleTapEvent;
import com.brisanor.android.cmn.events.PageSingleTapEvent;
import com.brisanor.android.cmn.events.PinchOutEvent;
import com.brisanor.android.cmn.interfaces.IAbstractEntityProvider;
import com.brisanor.android.cmn.managers.AnalyticsManager;
import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.cmn.managers.FileManager;
import com.brisanor.android.cmn.managers.SoundScopeManager;
import com.brisanor.android.cmn.managers.TextSearchManager;
import com.brisanor.android.cmn.models.interactivity.GalleryVO;
import com.brisanor.android.cmn.models.interactivity.ImageSequenceVO;
import com.brisanor.android.cmn.models.interactivity.LinkVO;
import com.brisanor.android.cmn.models.interactivity.SoundVO;
import com.brisanor.android.cmn.models.interactivity.VideoVO;
import com.brisanor.android.cmn.models.publication.CategoryVO;
import com.brisanor.android.cmn.models.publication.FrameVO;
import com.brisanor.android.cmn.models.publication.PageVO;
import com.brisanor.android.cmn.models.publication.PublicationVO;
import com.brisanor.android.cmn.models.publication.TopicVO;
import com.brisanor.android.cmn.parsers.IEntry;
import com.brisanor.android.cmn.ui.HorizontalSnappingRecyclerView;
import com.brisanor.android.cmn.ui.PageView;
import com.brisanor.android.cmn.ui.ZoomManager;
import com.brisanor.android.cmn.ui.interactivity.GalleryView;
import com.brisanor.android.cmn.ui.interactivity.InteractiveContentView;
import com.brisanor.android.cmn.utils.WindowAppearanceUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The reader: pages of an unpacked publication in a pager, with a strip of page thumbnails, a
 * strip of categories, the table of contents, full-text search and sharing. A tap on a page shows
 * or hides the bars. Elements zoom to full screen in the ZoomManager laid over everything.
 * Every page change is reported back as the result, with the page index in EXTRA_PAGE.
 */
public class ReaderActivity extends AppCompatActivity implements InteractiveContentView.OnElementListener {

    private static final Logger logger = LoggerFactory.getLogger(ReaderActivity.class);

    /**
     * The unpacked publication folder, ending with a separator.
     */
    public static final String EXTRA_PUBLICATION_FOLDER = "publication_folder";
    /**
     * Passed unchanged as the product identifier to each analytics call.
     */
    public static final String EXTRA_PRODUCT_IDENTIFIER = "product_identifier";
    /**
     * When absent, the title parsed from the publication replaces it once loading ends.
     */
    public static final String EXTRA_PUBLICATION_TITLE = "publication_title";
    /**
     * Zero-based page index: the page to open at, and in the result the last page shown.
     */
    public static final String EXTRA_PAGE = "page";
    /**
     * When absent, sharing sends the title as the text.
     */
    public static final String EXTRA_SHARE_TEXT = "share_text";

    /**
     * Service type reported for shares, which go through the system chooser.
     */
    private static final String SHARE_SERVICE_TYPE = "system_chooser";

    /**
     * The provider the AnalyticsManager is taken from. cmn cannot reach the application's provider
     * by itself, so the activity starting the reader sets it.
     */
    private static IAbstractEntityProvider sEntityProvider;

    /**
     * Static, so it applies to every later reader; each reader reads it only at its first
     * analytics lookup.
     */
    public static void setEntityProvider(IAbstractEntityProvider entityProvider) {
        sEntityProvider = entityProvider;
    }

    private String mPublicationFolder;
    private String mProductIdentifier;
    private String mPublicationTitle;
    private String mShareText;
    /**
     * Taken from the intent or saved state, and clamped to the page range only once the
     * publication has loaded.
     */
    private int mStartPage;

    /**
     * Null until the load task finishes; most page methods return early while it is null.
     */
    private PublicationVO mPublication;
    /**
     * Non-null only while the parse runs, because onPostExecute clears it; onDestroy then cancels
     * only a running task.
     */
    private LoadPublicationTask mLoadTask;
    private AnalyticsManager mAnalyticsManager;
    /**
     * Set even when the lookup yields null, so a missing provider or manager is not looked up
     * again.
     */
    private boolean mAnalyticsManagerLookedUp = false;

    private ViewPager mViewPager;
    private PagesAdapter mPagesAdapter;
    /**
     * Every page view the adapter made. A PageView registers itself on the EventBus and never
     * unregisters, so the reader unregisters them when it ends.
     */
    private final ArrayList<PageView> mPageViews = new ArrayList<PageView>();
    private View mBottomBar;
    private TextView mPageTextView;
    private HorizontalSnappingRecyclerView mThumbsView;
    private ThumbsAdapter mThumbsAdapter;
    private HorizontalSnappingRecyclerView mCategoriesView;
    private CategoriesAdapter mCategoriesAdapter;
    private ListView mTopicsListView;
    private View mSearchPanel;
    private ListView mSearchListView;
    private TextView mSearchEmptyTextView;
    private TextSearchAdapter mSearchAdapter;
    private ZoomManager mZoomManager;
    private ProgressBar mProgressBar;
    private MenuItem mSearchMenuItem;
    private MenuItem mContentsMenuItem;

    /**
     * Stays -1 until the first page change; while it is -1, onSaveInstanceState saves nothing.
     */
    private int mCurrentPage = -1;
    /**
     * Guards against logging one page twice: on load, the pager can report the start page and the
     * explicit onPageChanged call repeats it.
     */
    private int mLoggedPage = -1;
    /**
     * Lets updatePageViews settle the current page only once the pager has stopped moving.
     */
    private int mPagerScrollState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * Whether the status bar and bottom bar are shown; flipped by single taps on a page.
     */
    private boolean mChromeVisible = true;

    //----------------------------------
    //  Lifecycle
    //----------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pages lie under the bars, so showing and hiding them does not resize the pages.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.reader_activity_layout);

        // Set again in onStart; onDestroy clears it only while this reader is still the current
        // activity.
        ApplicationManager.getInstance().setCurrentActivity(this);

        Intent intent = getIntent();
        mPublicationFolder = intent.getStringExtra(EXTRA_PUBLICATION_FOLDER);
        mProductIdentifier = intent.getStringExtra(EXTRA_PRODUCT_IDENTIFIER);
        mPublicationTitle = intent.getStringExtra(EXTRA_PUBLICATION_TITLE);
        mShareText = intent.getStringExtra(EXTRA_SHARE_TEXT);
        // Defaults to the first page when the starter passes no page.
        mStartPage = intent.getIntExtra(EXTRA_PAGE, 0);
        // After recreation the saved current page wins. getInt falls back to the intent's page
        // when the state holds none, as when the reader was recreated before loading finished.
        if (savedInstanceState != null) {
            mStartPage = savedInstanceState.getInt(EXTRA_PAGE, mStartPage);
        }

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the window has no action bar, so each use is
        // checked.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(mPublicationTitle);
        }

        mViewPager = (ViewPager) findViewById(R.id.readerViewPager);
        mBottomBar = findViewById(R.id.readerBottomBar);
        mPageTextView = (TextView) findViewById(R.id.readerPageTextView);
        mThumbsView = (HorizontalSnappingRecyclerView) findViewById(R.id.readerThumbsRecyclerView);
        mCategoriesView = (HorizontalSnappingRecyclerView) findViewById(R.id.readerCategoriesRecyclerView);
        mTopicsListView = (ListView) findViewById(R.id.readerTopicsListView);
        mSearchPanel = findViewById(R.id.readerSearchPanel);
        mSearchListView = (ListView) findViewById(R.id.readerSearchListView);
        mSearchEmptyTextView = (TextView) findViewById(R.id.readerSearchEmptyTextView);
        mZoomManager = (ZoomManager) findViewById(R.id.readerZoomManager);
        mProgressBar = (ProgressBar) findViewById(R.id.readerProgressBar);

        // Listeners go on before loading starts, so they are in place when onPublicationLoaded
        // sets the adapters.
        initPager();
        initStripsAndLists();

        // The bars start shown, matching the initial value of mChromeVisible.
        WindowAppearanceUtil.showStatusBar(this);

        // Kept so onDestroy can cancel it. A cancelled AsyncTask runs onCancelled instead of
        // onPostExecute, so onPublicationLoaded does not run after cancellation.
        mLoadTask = new LoadPublicationTask();
        mLoadTask.execute(mPublicationFolder);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ApplicationManager.getInstance().setCurrentActivity(this);
        // The first call here performs the one-time provider lookup.
        AnalyticsManager analyticsManager = getAnalyticsManager();
        if (analyticsManager != null) {
            analyticsManager.onStartActivity(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregister in onPause, so a paused reader receives no events.
        EventBus.getDefault().register(this);
        ApplicationManager.getInstance().activityResumed();

        // While an element is zoomed the ZoomManager resumes it; the pages resume themselves.
        PageView pageView = getCurrentPageView();
        // Null before loading and while the pager has no laid-out child for its current item.
        if (pageView != null) {
            pageView.onResume();
        }
        mZoomManager.onResume();
        SoundScopeManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        ApplicationManager.getInstance().activityPaused();

        PageView pageView = getCurrentPageView();
        if (pageView != null) {
            pageView.onPause();
        }
        mZoomManager.onPause();
        SoundScopeManager.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsManager analyticsManager = getAnalyticsManager();
        if (analyticsManager != null) {
            analyticsManager.onStopActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        // A parse still running is cancelled so its result is dropped.
        if (mLoadTask != null) {
            mLoadTask.cancel(true);
            mLoadTask = null;
        }
        mZoomManager.clear();
        // The list holds every page view ever created, not just the pager's current children, so
        // each one is cleared and unregistered.
        for (PageView pageView : mPageViews) {
            pageView.clear();
            EventBus.getDefault().unregister(pageView);
        }
        mPageViews.clear();
        SoundScopeManager.getInstance().clear();
        TextSearchManager.getInstance().close();
        if (mSearchAdapter != null) {
            // Detaches the last search result from the list.
            mSearchAdapter.changeCursor(null);
        }
        // Releases any keep-screen-on that a playing video requested through onVideoPlayback.
        ApplicationManager.getInstance().keepScreenOn(false);
        // Another activity may already have become current; only this reader's own registration is
        // cleared.
        if (ApplicationManager.getInstance().getCurrentActivity() == this) {
            ApplicationManager.getInstance().setCurrentActivity(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Before the first page change nothing is saved, so recreation falls back to the intent's
        // page.
        if (mCurrentPage >= 0) {
            outState.putInt(EXTRA_PAGE, mCurrentPage);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves zoom, then closes an open panel, and only then leaves the reader.
        // While a zoom animation runs, back is consumed without starting a second zoom-out.
        if (mZoomManager.isZoomed()) {
            if (!mZoomManager.isZoomInProgress()) {
                mZoomManager.zoomOut(mZoomManager.getZoomView());
            }
            return;
        }
        if (isPanelShown()) {
            hidePanels();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Looked up once: the provider finds the app's AnalyticsManager subclass only once that has
     * been created, and a failed lookup prints a stack trace each time.
     */
    private AnalyticsManager getAnalyticsManager() {
        // The first call sets the flag and asks the provider. Later calls return the stored
        // result, including null, without asking again.
        if (!mAnalyticsManagerLookedUp) {
            mAnalyticsManagerLookedUp = true;
            if (sEntityProvider != null) {
                mAnalyticsManager = sEntityProvider.getEntity(AnalyticsManager.class);
            }
        }
        return mAnalyticsManager;
    }

    //----------------------------------
    //  Loading
    //----------------------------------

    /**
     * Parses publication.xml off the main thread.
     */
    private class LoadPublicationTask extends AsyncTask<String, Void, PublicationVO> {
        @Override
        protected PublicationVO doInBackground(String... folders) {
            // A missing folder extra yields null, which onPublicationLoaded turns into an error
            // toast and finish.
            if (folders[0] == null) {
                return null;
            }
            return FileManager.obtainPublicationVO(folders[0]);
        }

        @Override
        protected void onPostExecute(PublicationVO publicationVO) {
            // Cleared before handing over, so onDestroy does not cancel a finished task.
            mLoadTask = null;
            onPublicationLoaded(publicationVO);
        }
    }

    /**
     * Runs on the main thread after the parse. A null result closes the reader with a toast.
     * Otherwise it wires sounds and search, builds the strip, list and pager adapters from the
     * parsed pages, and jumps to the start page. The menu is rebuilt last, because its contents,
     * search and share items are shown only once mPublication is set.
     */
    protected void onPublicationLoaded(PublicationVO publicationVO) {
        mProgressBar.setVisibility(View.GONE);

        if (publicationVO == null) {
            logger.error("Cannot open the publication in " + mPublicationFolder);
            Toast.makeText(this, R.string.Reader_OpenError_Message, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        mPublication = publicationVO;
        // A title from the intent wins; only a missing one is replaced by the parsed title, both
        // in the bar and in analytics.
        if (mPublicationTitle == null) {
            mPublicationTitle = publicationVO.title;
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(mPublicationTitle);
            }
        }

        // Sound plays are logged with the page's id, whereas page views use the zero-based index.
        SoundScopeManager.getInstance().configure(publicationVO.sounds, new SoundScopeManager.OnSoundPlayListener() {
            @Override
            public void onSoundPlay(SoundVO sound, PageVO page) {
                AnalyticsManager analyticsManager = getAnalyticsManager();
                if (analyticsManager != null) {
                    analyticsManager.logSoundPlay(mProductIdentifier, mPublicationTitle, page.id, sound.title);
                }
            }
        });

        // Search is turned on only when the database path is given and the file exists. Otherwise
        // TextSearchManager is not opened, so the search item stays hidden.
        if (publicationVO.textSearchDatabase != null && new File(publicationVO.textSearchDatabase).exists()) {
            TextSearchManager.getInstance().open(this, publicationVO.textSearchDatabase);
            mSearchAdapter.setPages(publicationVO.pages);
        }

        // Every thumbnail takes the first page's shape.
        mThumbsAdapter = new ThumbsAdapter(publicationVO.pages, getThumbAspectRatio(publicationVO));
        mThumbsView.setAdapter(mThumbsAdapter);

        // With no categories the strip is hidden and mCategoriesAdapter stays null; the category
        // checks in onPageChanged and the strip listener depend on that null.
        if (publicationVO.categories.isEmpty()) {
            mCategoriesView.setVisibility(View.GONE);
        } else {
            mCategoriesAdapter = new CategoriesAdapter(publicationVO.categories);
            mCategoriesView.setAdapter(mCategoriesAdapter);
        }

        mTopicsListView.setAdapter(new TopicsAdapter(this, publicationVO.topics));

        // Overrides instantiateItem to record each page view the adapter creates, so onDestroy can
        // clear and unregister each one.
        mPagesAdapter = new PagesAdapter(this, publicationVO.pages) {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object item = super.instantiateItem(container, position);
                // A view returned a second time is not listed twice.
                if (!mPageViews.contains(item)) {
                    mPageViews.add((PageView) item);
                }
                return item;
            }
        };
        mViewPager.setAdapter(mPagesAdapter);

        // Clamps the start page into the page range. Example: a start page of 12 with 10 pages
        // gives min(12, 9) = 9; a negative value gives 0.
        int startPage = Math.max(0, Math.min(mStartPage, publicationVO.pages.size() - 1));
        mViewPager.setCurrentItem(startPage, false);
        // Called directly too, because setCurrentItem reports nothing when the start page is
        // already the pager's item, as page 0 is on first load.
        onPageChanged(startPage);

        supportInvalidateOptionsMenu();
    }

    /**
     * Width over height of the first page.
     */
    private double getThumbAspectRatio(PublicationVO publicationVO) {
        // Example: a 768 by 1024 frame gives 0.75. A missing frame or a zero height falls back to
        // 1, which avoids dividing by zero.
        FrameVO frameVO = publicationVO.pages.get(0).getFrameVO();
        if (frameVO == null || frameVO.height == 0) {
            return 1;
        }
        return frameVO.width / (double) frameVO.height;
    }

    public PublicationVO getPublication() {
        return mPublication;
    }

    //----------------------------------
    //  Pages
    //----------------------------------

    private void initPager() {
        // onPageSelected drives the page bookkeeping, and the scroll state is tracked so that
        // settling waits until the pager stops.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mPagerScrollState = state;
                // Reaching idle settles the page that the swipe ended on.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    updatePageViews();
                }
            }
        });

        // Pages the pager adds after a swipe get their visible and settled state here.
        mViewPager.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Posted so the update runs after the pager has finished adding the child, not
                // while the hierarchy is still changing.
                mViewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePageViews();
                    }
                });
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * Jumps to the zero-based page.
     */
    private void showPage(int index) {
        // Out-of-range indexes are ignored, including -1 from indexOf on a page that is not in the
        // publication.
        if (mPublication == null || index < 0 || index >= mPublication.pages.size()) {
            return;
        }
        // Any open panel closes on a jump.
        hidePanels();
        mViewPager.setCurrentItem(index, false);
        // setCurrentItem reports nothing when the page is current already.
        if (index != mCurrentPage) {
            onPageChanged(index);
        }
    }

    /**
     * Central handler for a new current page. Example: index 4 of 20 pages shows page 5 of 20
     * through the format string and puts 4 into the result. The result is replaced on every
     * change, so the caller receives the last page shown.
     */
    protected void onPageChanged(int index) {
        if (mPublication == null) return;

        mCurrentPage = index;
        mPageTextView.setText(getString(R.string.Reader_PageIndicator_Format, index + 1, mPublication.pages.size()));
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_PAGE, index));

        // Uses the page index directly as the thumbnail position.
        mThumbsView.scrollToPosition(index);
        PageVO pageVO = mPublication.pages.get(index);
        // A page without a category, or a publication without categories, leaves the category
        // strip where it is.
        if (mCategoriesAdapter != null && pageVO.categoryVO != null) {
            int categoryPosition = mCategoriesAdapter.getItemPosition(pageVO.categoryVO);
            if (categoryPosition >= 0) {
                mCategoriesView.scrollToPosition(categoryPosition);
            }
        }

        logPageView(index);
        updatePageViews();
    }

    /**
     * Drives the ViewPagerChild contract: the current page and its neighbours are in the visible
     * rect, and the current page is settled once the pager is idle.
     */
    protected void updatePageViews() {
        if (mPublication == null) return;

        // Each child's index is worked out from its page model rather than from its place among
        // the pager's children.
        int current = mViewPager.getCurrentItem();
        for (int i = 0; i < mViewPager.getChildCount(); i++) {
            View child = mViewPager.getChildAt(i);
            if (!(child instanceof PageView)) continue;
            PageView pageView = (PageView) child;
            InteractiveContentView content = pageView.getInteractiveContent();
            if (content == null || content.getPage() == null) continue;

            int index = mPublication.pages.indexOf(content.getPage());
            // Example: with current item 5, the pages at 4, 5 and 6 are marked visible and every
            // other child is not.
            pageView.setIsVisibleRect(index >= 0 && Math.abs(index - current) <= 1);

            // Any page other than the current one is unsettled, and only when it is settled now.
            // The current page is settled only while the pager is idle, so a page is not settled
            // in the middle of a swipe.
            if (index != current) {
                if (content.isSettled()) pageView.setSettled(false);
            } else if (mPagerScrollState == ViewPager.SCROLL_STATE_IDLE && !content.isSettled()) {
                pageView.setSettled(true);
            }
        }
    }

    /**
     * Finds the child whose page model sits at the pager's current item; returns null when that
     * child is not laid out.
     */
    protected PageView getCurrentPageView() {
        if (mPublication == null) return null;
        for (int i = 0; i < mViewPager.getChildCount(); i++) {
            View child = mViewPager.getChildAt(i);
            if (child instanceof PageView && ((PageView) child).getInteractiveContent() != null) {
                PageVO pageVO = ((PageView) child).getInteractiveContent().getPage();
                if (pageVO != null && mPublication.pages.indexOf(pageVO) == mViewPager.getCurrentItem()) {
                    return (PageView) child;
                }
            }
        }
        return null;
    }

    /**
     * Matches on the page id that search hits carry, not on the index; returns null when no page
     * has that id.
     */
    private PageVO getPageById(int id) {
        for (PageVO pageVO : mPublication.pages) {
            if (pageVO.id == id) return pageVO;
        }
        return null;
    }

    private void logPageView(int index) {
        // Example: two onPageChanged(3) calls in a row log page 3 only once.
        if (index == mLoggedPage) return;
        mLoggedPage = index;

        AnalyticsManager analyticsManager = getAnalyticsManager();
        if (analyticsManager == null) return;

        // The orientation is read from the configuration at the time the page is viewed.
        String orientation = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                ? "landscape" : "portrait";
        analyticsManager.logPageView(mProductIdentifier, mPublicationTitle, index, orientation);

        PageVO pageVO = mPublication.pages.get(index);
        if (pageVO.dataVO == null) return;
        // Each gallery shown on the page's stage is logged as an inline, not full-screen, gallery
        // view.
        for (ArrayList<IEntry> zone : pageVO.dataVO.zones) {
            for (IEntry entry : zone) {
                if (entry instanceof GalleryVO && ((GalleryVO) entry).onStage) {
                    analyticsManager.logImageGalleryView(mProductIdentifier, mPublicationTitle, index, ((GalleryVO) entry).title, false);
                }
            }
        }
    }

    //----------------------------------
    //  Thumbnails, categories, topics, search
    //----------------------------------

    private void initStripsAndLists() {
        mThumbsView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mThumbsView.setOnItemSelectedListener(new HorizontalSnappingRecyclerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(RecyclerView.Adapter adapter, View newSelectedItem, int position) {
                // Ignored before the adapter exists and for the page already shown, so a selection
                // that only repeats the current page causes no jump.
                if (mThumbsAdapter != null && position >= 0 && position != mCurrentPage) {
                    // The thumbnail's page is mapped back to its index in the publication.
                    showPage(mPublication.pages.indexOf(mThumbsAdapter.getItemAtPosition(position)));
                }
            }
        });

        mCategoriesView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mCategoriesView.setOnItemSelectedListener(new HorizontalSnappingRecyclerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(RecyclerView.Adapter adapter, View newSelectedItem, int position) {
                if (mCategoriesAdapter == null || position < 0) return;
                CategoryVO categoryVO = (CategoryVO) mCategoriesAdapter.getItemAtPosition(position);
                // Snapping that lands on the current page's own category is not treated as a jump.
                PageVO current = mPublication.getPage(mCurrentPage);
                // Snapping back to the current page's category is no jump.
                if (current != null && categoryVO.equals(current.categoryVO)) return;
                // A category jump goes to the category's first page.
                showPage(mPublication.getFirstPageIndexOfCategory(categoryVO));
            }
        });

        mTopicsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TopicVO topicVO = (TopicVO) parent.getItemAtPosition(position);
                // The topic's page is used as a zero-based index; showPage ignores values out of
                // range.
                showPage(topicVO.page);
            }
        });

        // Starts without a cursor; hits arrive later through changeCursor.
        mSearchAdapter = new TextSearchAdapter(this, null);
        mSearchListView.setAdapter(mSearchAdapter);
        // The empty view shows when a search returns no rows.
        mSearchListView.setEmptyView(mSearchEmptyTextView);
        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row whose tag is not a search hit is ignored.
                Object tag = view.getTag();
                if (tag instanceof TextSearchAdapter.TextSearchResultVO) {
                    onTextSearchResultSelected((TextSearchAdapter.TextSearchResultVO) tag);
                }
            }
        });
    }

    /**
     * Searches the publication; the hits replace the list's content.
     */
    public void search(String query) {
        TextSearchManager.getInstance().search(query, new TextSearchManager.OnTextSearchListener() {
            @Override
            public void onResult(Cursor cursor) {
                // A result that arrives after the reader began finishing is closed instead of
                // being given to the list.
                if (isFinishing()) {
                    if (cursor != null) cursor.close();
                    return;
                }
                mSearchAdapter.changeCursor(cursor);
                // Each result set shows the search panel, which hides the topics list.
                showPanel(mSearchPanel);
            }
        });
    }

    /**
     * Opens the hit's page, which highlights the hit's words.
     */
    protected void onTextSearchResultSelected(TextSearchAdapter.TextSearchResultVO resultVO) {
        // The hit refers to its page by id, so the page is looked up by id; an unknown id does
        // nothing.
        PageVO pageVO = getPageById(resultVO.result.page);
        if (pageVO == null) return;
        // Pages rebuilt later highlight only the selected hit.
        for (PageVO page : mPublication.pages) {
            page.setTextSearchResultVO(null);
        }
        pageVO.setTextSearchResultVO(resultVO);
        // Collapsing the search view also hides the panels through the collapse listener set in
        // onCreateOptionsMenu.
        if (mSearchMenuItem != null) {
            mSearchMenuItem.collapseActionView();
        }
        showPage(mPublication.pages.indexOf(pageVO));
    }

    private boolean isPanelShown() {
        return mTopicsListView.getVisibility() == View.VISIBLE || mSearchPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows one panel over the pages: the topics, or the search hits.
     */
    private void showPanel(View panel) {
        // Keeps at most one panel visible by hiding both before showing the one asked for.
        hidePanels();
        panel.setVisibility(View.VISIBLE);
    }

    private void hidePanels() {
        mTopicsListView.setVisibility(View.GONE);
        mSearchPanel.setVisibility(View.GONE);
    }

    //----------------------------------
    //  Bars
    //----------------------------------

    private void setChromeVisible(boolean visible) {
        // Hiding the bars also closes any panel.
        mChromeVisible = visible;
        if (visible) {
            WindowAppearanceUtil.showStatusBar(this);
            mBottomBar.setVisibility(View.VISIBLE);
        } else {
            WindowAppearanceUtil.hideStatusBar(this);
            mBottomBar.setVisibility(View.GONE);
            hidePanels();
        }
    }

    public void onEventMainThread(PageSingleTapEvent event) {
        // A tap while a panel is open only closes the panel; the bars keep their state.
        if (isPanelShown()) {
            hidePanels();
            return;
        }
        setChromeVisible(!mChromeVisible);
    }

    //----------------------------------
    //  Menu
    //----------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.reader_menu, menu);

        mContentsMenuItem = menu.findItem(R.id.action_reader_contents);
        // On the first pass, before loading ends, these items stay hidden; the call to
        // supportInvalidateOptionsMenu after loading rebuilds the menu with them shown.
        mContentsMenuItem.setVisible(mPublication != null && !mPublication.topics.isEmpty());

        mSearchMenuItem = menu.findItem(R.id.action_reader_search);
        // Search shows only once a publication has loaded and its search database is open.
        mSearchMenuItem.setVisible(mPublication != null && TextSearchManager.getInstance().isOpen());
        SearchView searchView = (SearchView) mSearchMenuItem.getActionView();
        if (searchView != null) {
            searchView.setQueryHint(getString(R.string.Reader_Search_Hint));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    search(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Typing does not search; only submitting does.
                    return false;
                }
            });
        }
        mSearchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing the search view hides the panels, including the hit list.
                hidePanels();
                return true;
            }
        });

        menu.findItem(R.id.action_reader_share).setVisible(mPublication != null);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up finishes the reader; the result already holds the last page shown.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        if (id == R.id.action_reader_contents) {
            if (mTopicsListView.getVisibility() == View.VISIBLE) {
                hidePanels();
            } else {
                showPanel(mTopicsListView);
            }
            return true;
        }
        if (id == R.id.action_reader_share) {
            share();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, mPublicationTitle);
        // The subject is the title; the body is the share text or, when there is none, the title.
        intent.putExtra(Intent.EXTRA_TEXT, (mShareText != null) ? mShareText : mPublicationTitle);
        startActivity(Intent.createChooser(intent, getString(R.string.Reader_Share_ChooserTitle)));

        AnalyticsManager analyticsManager = getAnalyticsManager();
        if (analyticsManager != null) {
            analyticsManager.logSocialSharing(mProductIdentifier, mPublicationTitle, SHARE_SERVICE_TYPE);
        }
    }

    //----------------------------------
    //  Elements
    //----------------------------------

    @Override
    public void onLinkTap(LinkVO link) {
        AnalyticsManager analyticsManager = getAnalyticsManager();
        if (analyticsManager != null) {
            analyticsManager.logLinkInvocation(mProductIdentifier, mPublicationTitle, mCurrentPage, link.title);
        }

        // Page links jump within the reader. Other links with a URL open in another app, and when
        // no app can handle the URL the error is only logged. The tap is logged first either way.
        if (link.isPageLink()) {
            showPage(link.page);
        } else if (link.url != null) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.url)));
            } catch (ActivityNotFoundException e) {
                logger.error("No application opens " + link.url, e);
            }
        }
    }

    @Override
    public void onZoomRequest(ZoomManager.IZoom view) {
        // Requests during a zoom animation are dropped. While zoomed, a request from the zoomed
        // view zooms it out; requests from any other view are ignored.
        if (mZoomManager.isZoomInProgress()) return;

        if (mZoomManager.isZoomed()) {
            if (mZoomManager.getZoomView() == view) {
                mZoomManager.zoomOut(view);
            }
            return;
        }

        mZoomManager.zoomIn(view);
        // Only galleries are logged here, and they are logged as full-screen views.
        if (view instanceof GalleryView) {
            AnalyticsManager analyticsManager = getAnalyticsManager();
            if (analyticsManager != null) {
                analyticsManager.logImageGalleryView(mProductIdentifier, mPublicationTitle, mCurrentPage,
                        ((GalleryView) view).getData().title, true);
            }
        }
    }

    @Override
    public void onVideoPlayback(VideoVO video, boolean playing) {
        // The screen stays on while a video plays and is released when it stops.
        ApplicationManager.getInstance().keepScreenOn(playing);
        if (playing) {
            AnalyticsManager analyticsManager = getAnalyticsManager();
            if (analyticsManager != null) {
                analyticsManager.logVideoPlay(mProductIdentifier, mPublicationTitle, mCurrentPage, video.title);
            }
        }
    }

    @Override
    public void onImageSequenceView(ImageSequenceVO sequence, boolean fullscreen) {
        AnalyticsManager analyticsManager = getAnalyticsManager();
        if (analyticsManager != null) {
            analyticsManager.logImageSequenceView(mProductIdentifier, mPublicationTitle, mCurrentPage, sequence.title, fullscreen);
        }
    }

    /**
     * The gallery element holding a gallery page, or null for a page of another pager.
     */
    private static GalleryView findGalleryView(View view) {
        // Walks up the parents until it finds a GalleryView or reaches a parent that is not a
        // View, such as the view root.
        View current = view;
        while (current != null) {
            if (current instanceof GalleryView) {
                return (GalleryView) current;
            }
            current = (current.getParent() instanceof View) ? (View) current.getParent() : null;
        }
        return null;
    }

    /**
     * A tap opens an inline gallery full screen, and shows or hides the description of a
     * full-screen one.
     */
    public void onEventMainThread(GallerySingleTapEvent event) {
        GalleryView galleryView = findGalleryView(event.getTarget());
        if (galleryView == null || galleryView.getData() == null) return;

        // A non-null zoomer marks a full-screen gallery, which toggles its description. An inline
        // interactive gallery zooms in. A non-interactive inline gallery ignores the tap.
        if (galleryView.getZoomer() != null) {
            galleryView.toggleDescription();
        } else if (galleryView.getData().interactive) {
            onZoomRequest(galleryView);
        }
    }

    public void onEventMainThread(GalleryDoubleTapEvent event) {
        GalleryView galleryView = findGalleryView(event.getTarget());
        if (galleryView == null || galleryView.getData() == null) return;

        // A double tap zooms out a full-screen gallery or zooms in an inline interactive one, both
        // through onZoomRequest.
        if (galleryView.getZoomer() != null || galleryView.getData().interactive) {
            onZoomRequest(galleryView);
        }
    }

    /**
     * Pinching a full-screen gallery closes it.
     */
    public void onEventMainThread(PinchOutEvent event) {
        GalleryView galleryView = findGalleryView(event.getTarget());
        // Only a full-screen gallery reacts, and onZoomRequest zooms it out when it is the zoomed
        // view.
        if (galleryView != null && galleryView.getZoomer() != null) {
            onZoomRequest(galleryView);
        }
    }
}
