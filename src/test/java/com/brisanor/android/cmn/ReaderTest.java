/*
 * Runs ReaderActivity under Robolectric against a sample publication copied into the app's files
 * directory. The tests cover opening from the library, page navigation through thumbnails,
 * categories, topics and links, bar toggling, video release and full-screen controls, gallery
 * zoom, touch interception, topic thumbnails and rotation. Most tests start with openSample and
 * wait until the wanted page's view exists before touching it. Private helpers walk the view tree
 * to find views by class, by page id or by attached click listener. Server, download and waiting
 * helpers come from ServerTestCase.
 */
package com.brisanor.android.cmn;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brisanor.android.cmn.adapters.GalleryAdapter;
import com.brisanor.android.cmn.events.PageSingleTapEvent;
import com.brisanor.android.cmn.events.PinchOutEvent;
import com.brisanor.android.cmn.events.GallerySingleTapEvent;
import com.brisanor.android.cmn.models.interactivity.VideoVO;
import com.brisanor.android.cmn.ui.GalleryPage;
import com.brisanor.android.cmn.ui.PageView;
import com.brisanor.android.cmn.ui.VideoFrameView;
import com.brisanor.android.cmn.ui.ZoomManager;
import com.brisanor.android.cmn.ui.interactivity.GalleryView;
import com.brisanor.android.cmn.ui.interactivity.InteractiveContentView;
import com.brisanor.android.cmn.ui.interactivity.VideoElementView;
import com.brisanor.android.cmn.video.VideoPlayer;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.PublicationDownloadState;
import com.brisanor.android.ve.ServerTestCase;
import com.brisanor.android.ve.ui.ViewerLibraryActivity;
import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner supplies the Android framework, the main looper and the shadows that the
 * tests use through shadowOf.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest extends ServerTestCase {

    /** The stand-in's sample publication, unpacked as the library would. */
    static ReaderActivity openSample(int page) throws Exception {
        // The sample is copied to files/sample and opened directly, without going through the
        // library download.
        Application app = RuntimeEnvironment.getApplication();
        Path folder = new File(app.getFilesDir(), "sample").toPath();
        copyTree(Paths.get("stubs/server/data/publications/sample"), folder);
        // The folder is passed with a trailing separator, and the start page as a 0-based index.
        Intent intent = new Intent(app, ReaderActivity.class)
                .putExtra(ReaderActivity.EXTRA_PUBLICATION_FOLDER, folder + File.separator)
                .putExtra(ReaderActivity.EXTRA_PAGE, page);
        // setup() takes the activity through create, start and resume before waiting for its
        // publication to load.
        return waitForPublication(Robolectric.buildActivity(ReaderActivity.class, intent).setup().get());
    }

    private static ReaderActivity waitForPublication(ReaderActivity reader) {
        // Loading runs after setup returns, so tests block here until getPublication is non-null.
        waitFor(() -> reader.getPublication() != null);
        return reader;
    }

    /**
     * The label has the form "current / total" with a 1-based current page, for example "1 / 6"
     * for page 0.
     */
    private static String pageLabel(ReaderActivity reader) {
        return ((TextView) reader.findViewById(R.id.readerPageTextView)).getText().toString();
    }

    /**
     * ViewPager children are not kept in page order, so each child is matched by its page id.
     * Returns null while the page is not yet created or has already been dropped by the pager.
     */
    static PageView pageView(ReaderActivity reader, int index) {
        ViewPager pager = reader.findViewById(R.id.readerViewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            PageView view = (PageView) pager.getChildAt(i);
            if (view.getInteractiveContent().getPage() != null && view.getInteractiveContent().getPage().id == index) {
                return view;
            }
        }
        return null;
    }

    /**
     * Depth-first search in pre-order that includes the view itself; returns the first match, or
     * null if none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The page's first element that takes taps: the cover's link, the film's video placeholder. */
    private static View tappable(InteractiveContentView content) {
        // Only direct children of the content view are checked, not deeper descendants.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).hasOnClickListeners()) {
                return content.getChildAt(i);
            }
        }
        return null;
    }

    /** A tap released on the strip's item at that adapter position. */
    private static void tapStripItem(RecyclerView strip, int position) {
        // The item may not be laid out yet, so the test waits until the layout manager has a view
        // at that position.
        waitFor(() -> strip.getLayoutManager().findViewByPosition(position) != null);
        View item = strip.getLayoutManager().findViewByPosition(position);
        // Targets the centre of the item; only an ACTION_UP is sent, so the strip must act on the
        // release alone.
        float x = item.getLeft() + item.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, item.getHeight() / 2f, 0));
        waitFor(() -> true);
    }

    @Test
    public void readOpensTheDownloadedSampleSharesItAndResumesAtTheLastPage() {
        // The flow is download, open, share, move to page 4, close and reopen, which checks that
        // the page saved on close is used again.
        ActivityController<ViewerLibraryActivity> libraryController = openLibraryAs("guest", "guest");
        View button = button(cell("demo.courier.sample"));
        Publication sample = publication("demo.courier.sample");
        // The first click starts the download, and the test waits for the FINISHED state.
        button.performClick();
        waitFor(() -> sample.getDownloadStateEnum() == PublicationDownloadState.FINISHED);

        // Once the download is finished, the same button starts ReaderActivity with the
        // publication's storage root as its folder.
        button.performClick();
        Intent read = shadowOf(library).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(sample.getStorageRootPath(), read.getStringExtra(ReaderActivity.EXTRA_PUBLICATION_FOLDER));
        // The library is paused and stopped, as it would be while the reader covers it.
        libraryController.pause().stop();
        ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class, read).setup();
        ReaderActivity reader = waitForPublication(controller.get());
        assertEquals("1 / 6", pageLabel(reader));
        shadowOf(reader).clickMenuItem(R.id.action_reader_share);
        // The started activity is a chooser, so the share intent is read from its EXTRA_INTENT.
        Intent share = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Have a look at this Daily Courier issue.", share.getStringExtra(Intent.EXTRA_TEXT));

        ((ViewPager) reader.findViewById(R.id.readerViewPager)).setCurrentItem(3);
        // setCurrentItem(3) is page index 3, shown as "4 / 6".
        waitFor(() -> "4 / 6".equals(pageLabel(reader)));
        // The calls mirror the lifecycle of returning to the library: reader finished and paused,
        // library restarted, result delivered, library resumed, then the reader stopped and
        // destroyed.
        reader.finish();
        controller.pause();
        libraryController.restart();
        shadowOf(library).receiveResult(read, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        libraryController.resume();
        controller.stop().destroy();
        // The stored page is 0-based, so label "4 / 6" is saved as 3.
        assertEquals(3, (int) publication("demo.courier.sample").getCurrentReadingPage());

        button.performClick();
        Intent again = shadowOf(library).getNextStartedActivity();
        // Reopening from the same button must resume on the saved page.
        ReaderActivity resumed = waitForPublication(Robolectric.buildActivity(ReaderActivity.class, again).setup().get());
        assertEquals("4 / 6", pageLabel(resumed));
    }

    @Test
    public void thumbnailsCategoriesAndTopicsJumpToTheirPages() throws Exception {
        ReaderActivity reader = openSample(0);
        // Thumbnail position 1 maps straight to page index 1.
        tapStripItem(reader.findViewById(R.id.readerThumbsRecyclerView), 1);
        assertEquals(1, reader.getCurrentPage());

        tapStripItem(reader.findViewById(R.id.readerCategoriesRecyclerView), 2);
        // Category position 2 is checked through the label, "3 / 6", which is page index 2.
        assertEquals("3 / 6", pageLabel(reader));

        shadowOf(reader).clickMenuItem(R.id.action_reader_contents);
        ListView topics = reader.findViewById(R.id.readerTopicsListView);
        assertEquals(View.VISIBLE, topics.getVisibility());
        // Clicking topic row 1 jumps to page index 1; the contents menu item must have shown the
        // list first.
        topics.performItemClick(topics.getAdapter().getView(1, null, topics), 1, 1);
        assertEquals(1, reader.getCurrentPage());
    }

    @Test
    public void pageLinkJumpsAndATapTogglesTheBars() throws Exception {
        ReaderActivity reader = openSample(0);
        waitFor(() -> pageView(reader, 0) != null);
        PageView cover = pageView(reader, 0);
        // The cover's link targets page index 2.
        tappable(cover.getInteractiveContent()).performClick();
        assertEquals(2, reader.getCurrentPage());

        assertTrue(reader.getSupportActionBar().isShowing());
        // Each single tap on the page toggles both the action bar and the bottom bar.
        EventBus.getDefault().post(new PageSingleTapEvent(null, cover));
        assertFalse(reader.getSupportActionBar().isShowing());
        assertEquals(View.GONE, reader.findViewById(R.id.readerBottomBar).getVisibility());
        EventBus.getDefault().post(new PageSingleTapEvent(null, cover));
        // Showing the bars again is polled rather than asserted at once.
        waitFor(() -> reader.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.readerBottomBar).getVisibility());
    }

    @Test
    public void leavingAPageWhileItsVideoStartsNeitherCrashesNorStartsIt() throws Exception {
        ReaderActivity reader = openSample(4);
        waitFor(() -> pageView(reader, 4) != null);
        InteractiveContentView film = pageView(reader, 4).getInteractiveContent();
        tappable(film).performClick();
        VideoElementView video = find(film, VideoElementView.class);
        VideoPlayer player = find(video, VideoPlayer.class);
        VideoVO data = video.getData();
        // A tap on the video is followed at once by a page change. Idling then lets the tap be
        // confirmed only after the page has released the video.
        tap(video, 10, 10);

        ((ViewPager) reader.findViewById(R.id.readerViewPager)).setCurrentItem(5);
        // The tap is confirmed after the page has released the video.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(5, reader.getCurrentPage());
        // The element view must be gone from the film page, and keep-screen-on must be cleared.
        assertNull(find(film, VideoElementView.class));
        assertEquals(0, reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The released player, and the view configured again, play.
        player.resume();
        // The player and the view kept from before release must still be able to play.
        waitFor(player::isPlaying);
        player.release();
        video.configure(data, false);
        waitFor(video::isPlaying);
        video.release();
    }

    @Test
    public void galleryOpensFullScreenAndAPinchClosesIt() throws Exception {
        ReaderActivity reader = openSample(2);
        // The gallery's pages are built after the page view itself, so the test waits for a
        // GalleryPage too.
        waitFor(() -> pageView(reader, 2) != null && find(pageView(reader, 2), GalleryPage.class) != null);
        GalleryView gallery = find(pageView(reader, 2), GalleryView.class);
        GalleryPage page = find(gallery, GalleryPage.class);
        ZoomManager zoom = reader.findViewById(R.id.readerZoomManager);

        // A single tap on a gallery page moves the whole GalleryView into the zoom manager.
        EventBus.getDefault().post(new GallerySingleTapEvent(null, page));
        waitFor(zoom::isZoomed);
        assertTrue(gallery.getParent() == zoom);

        // A pinch out puts the gallery back into its page's interactive content.
        EventBus.getDefault().post(new PinchOutEvent(page));
        waitFor(() -> !zoom.isZoomed());
        assertTrue(gallery.getParent() instanceof InteractiveContentView);
    }

    @Test
    public void topicRowsShowTheirOwnThumbnailOfAnyTypeOrNone() throws Exception {
        Intent intent = openSample(0).getIntent();
        Path folder = Paths.get(intent.getStringExtra(ReaderActivity.EXTRA_PUBLICATION_FOLDER));
        Path xml = folder.resolve("publication.xml");
        // publication.xml and the file on disk are both renamed to .jpeg, and topic2's image is
        // deleted. The test checks that thumbnails are found regardless of extension and that a
        // missing one gives no image.
        Files.write(xml, new String(Files.readAllBytes(xml), StandardCharsets.UTF_8).replace("topic1.png", "topic1.jpeg").getBytes(StandardCharsets.UTF_8));
        Files.move(folder.resolve("topics/topic1.png"), folder.resolve("topics/topic1.jpeg"));
        Files.delete(folder.resolve("topics/topic2.png"));
        // A new activity is built so that the edited publication.xml is read again.
        ListView topics = waitForPublication(Robolectric.buildActivity(ReaderActivity.class, intent).setup().get()).findViewById(R.id.readerTopicsListView);

        View row = topics.getAdapter().getView(1, null, topics);
        assertNotNull(((ImageView) row.findViewById(R.id.topicImageView)).getDrawable());
        // Row 2 reuses row 1's view as convertView, so a stale drawable would remain unless the
        // adapter clears it.
        topics.getAdapter().getView(2, row, topics);
        assertNull(((ImageView) row.findViewById(R.id.topicImageView)).getDrawable());
    }

    @Test
    public void aGalleryAdapterClearedWhileShownDropsItsPages() throws Exception {
        ReaderActivity reader = openSample(2);
        waitFor(() -> pageView(reader, 2) != null && find(pageView(reader, 2), GalleryPage.class) != null);
        ViewPager pager = find(find(pageView(reader, 2), GalleryView.class), ViewPager.class);
        GalleryAdapter adapter = (GalleryAdapter) pager.getAdapter();
        // Clearing the adapter while its pages are shown must remove every page view from the
        // pager.
        adapter.clear();
        adapter.notifyDataSetChanged();
        assertEquals(0, pager.getChildCount());
    }

    private static void tap(View view, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Sends DOWN and UP at the same time and place, a tap with no movement.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void clearingAFullScreenVideoTakesItsControlsDown() throws Exception {
        ReaderActivity reader = openSample(4);
        waitFor(() -> pageView(reader, 4) != null);
        tappable(pageView(reader, 4).getInteractiveContent()).performClick();
        VideoElementView video = find(pageView(reader, 4), VideoElementView.class);
        ZoomManager zoom = reader.findViewById(R.id.readerZoomManager);
        // Requests full screen directly and waits for the zoom to settle before tapping.
        reader.onZoomRequest(video);
        waitFor(() -> zoom.isZoomed() && !zoom.isZoomInProgress());
        ShadowWindowManagerImpl windows = Shadow.extract(reader.getWindowManager());
        tap(video, 10, 10);
        // The tap adds a second window, the video controls. Releasing the video must leave only
        // one window.
        waitFor(() -> windows.getViews().size() == 2);

        video.release();
        assertEquals(1, windows.getViews().size());
    }

    @Test
    public void videoFramesStopAtTheEndLoopReportErrorsAndPlayUris() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Path clip = Paths.get("stubs/server/data/publications/sample/video/clip.mp4").toAbsolutePath();
        // Four players cover a single play, a loop, a missing file and a URI served by the test
        // server.
        VideoFrameView once = new VideoFrameView(app), looping = new VideoFrameView(app);
        VideoFrameView missing = new VideoFrameView(app), remote = new VideoFrameView(app);
        List<String> calls = new ArrayList<>();
        // A dynamic proxy records the name of every listener method called on the missing player,
        // so onError can be waited for.
        missing.setOnVideoFrameListener((VideoFrameView.OnVideoFrameListener) Proxy.newProxyInstance(app.getClassLoader(),
                new Class<?>[]{VideoFrameView.OnVideoFrameListener.class}, (proxy, method, args) -> calls.add(method.getName())));
        // The clip is copied under the served data folder so that the remote player can fetch it.
        Files.copy(clip, data.resolve("covers/clip.mp4"));
        // once and looping differ only in the third argument.
        once.configure(clip.toString(), true, false, false);
        looping.configure(clip.toString(), true, true, false);
        missing.configure(clip + ".missing", true, false, false);
        remote.configure(Uri.parse(server.baseUrl() + "covers/clip.mp4?v=1"), true, false, false);

        VideoPlayer player = (VideoPlayer) once.getChildAt(0);
        waitFor(remote::isPlaying);
        waitFor(() -> player.getState() == VideoPlayer.State.STOPPED);
        waitFor(() -> looping.getCurrentPosition() < 1000);
        waitFor(() -> calls.contains("onError"));
        // The missing player's first child is checked to have exactly one child once the error is
        // reported.
        assertEquals(1, ((ViewGroup) missing.getChildAt(0)).getChildCount());

        VideoPlayer buffering = new VideoPlayer(app);
        // Setting the buffering state and laying the player out at 200 x 200 must give its second
        // child a non-zero width.
        buffering.onPlaybackStateChanged(Player.STATE_BUFFERING);
        buffering.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        buffering.layout(0, 0, 200, 200);
        assertTrue(buffering.getChildAt(1).getWidth() > 0);
    }

    @Test
    public void aGalleryPutBackWhileItOpensKeepsItsSizeAndMargins() throws Exception {
        ReaderActivity reader = openSample(2);
        waitFor(() -> pageView(reader, 2) != null && find(pageView(reader, 2), GalleryPage.class) != null);
        GalleryView gallery = find(pageView(reader, 2), GalleryView.class);
        ZoomManager zoom = reader.findViewById(R.id.readerZoomManager);
        ((FrameLayout.LayoutParams) gallery.getLayoutParams()).topMargin = 7;
        EventBus.getDefault().post(new GallerySingleTapEvent(null, find(gallery, GalleryPage.class)));
        // The zoom is entered at once on the tap, without waiting.
        assertTrue(zoom.isZoomed());

        // Clearing the zoom while it is still opening must give the gallery back its 640 width and
        // its 7 px top margin.
        zoom.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) gallery.getLayoutParams();
        assertEquals(640, params.width);
        assertEquals(7, params.topMargin);
    }

    @Test
    public void aDragOnAScrollViewNearItsEdgeScrollsItRatherThanThePage() throws Exception {
        ReaderActivity reader = openSample(3);
        waitFor(() -> pageView(reader, 3) != null);
        PageView page = pageView(reader, 3);
        long now = SystemClock.uptimeMillis();
        // The page is scaled to 320 wide and centred 22 px down: the panorama spans y 289 to 414.
        for (int y : new int[]{280, 410}) {
            // Each y gets a 30 px leftward drag. At 280 the drag is above the panorama and the
            // page takes it; at 410 the panorama's scroll view keeps it.
            page.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, y, 0));
            boolean pageDrags = page.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 130, y, 0));
            page.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 130, y, 0));
            assertEquals(y < 289, pageDrags);
        }
    }

    @Test
    public void aRotationCentresTheCurrentThumbnailAgain() throws Exception {
        // A second reader is built from the sample's intent on page index 5, so this controller
        // can apply the configuration change.
        ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class, openSample(5).getIntent()).setup();
        ReaderActivity reader = waitForPublication(controller.get());
        RecyclerView thumbs = reader.findViewById(R.id.readerThumbsRecyclerView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Switching to landscape and idling lets the thumbnail strip scroll again. The current
        // thumbnail's centre must then equal the strip's centre.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(reader.getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View current = thumbs.getLayoutManager().findViewByPosition(5);
        assertEquals(thumbs.getWidth() / 2, (current.getLeft() + current.getRight()) / 2);
    }
}
