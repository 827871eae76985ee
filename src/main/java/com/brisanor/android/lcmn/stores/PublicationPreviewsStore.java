/*
 * Fetches a publication's preview archive, unpacks it and turns its info.xml into stored
 * PublicationPreview rows, each with a framed PNG image. Control runs obtainPreviews → download
 * callback → unarchivePreview → ParsePreviewTask, which parses and writes to the database on a
 * worker thread. onPostExecute then reports to a ParsePreviewListener, which forwards to the
 * caller's PreviewDownloaderListener. The shared instance keeps the last context, the pending
 * download and the pending parse task, and release cancels whichever of these is still pending.
 */
package com.brisanor.android.lcmn.stores;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;

import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.cmn.network.FileDownloadNetworkRequest;
import com.brisanor.android.cmn.network.INetworkRequest;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.R;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.PublicationPreview;
import com.brisanor.android.lcmn.models.database.PublicationPreviewDao;
import com.brisanor.android.lcmn.models.database.PublicationPreviewsAvailability;
import com.brisanor.android.lcmn.utils.Unarchiver;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Each field holds only the latest request. A second obtainPreviews call made before the first
 * finishes overwrites the references that release would cancel.
 */
public class PublicationPreviewsStore {

    private static final String TAG = PublicationPreviewsStore.class.getSimpleName();

    private static final Logger logger = LoggerFactory.getLogger(
        PublicationPreviewsStore.class);

    /******************************************************************************************************************/
    /**                                              Fields                                                          **/
    /******************************************************************************************************************/

    private static PublicationPreviewsStore instance = null;

    /**
     * Set by each obtainPreviews call. It is read later, inside the unarchive callback, to give
     * the parse task access to resources.
     */
    private Context mContext;

    /**
     * Non-null only while a download is in flight. Both completion callbacks clear it, and release
     * cancels it.
     */
    private FileDownloadNetworkRequest mPreviewDownloadNetworkRequest;

    /**
     * Non-null from a successful unarchive until either parse listener callback runs.
     */
    private ParsePreviewTask mParseTask;

    /******************************************************************************************************************/
    /**                                          Initializations                                                     **/
    /******************************************************************************************************************/

    public static PublicationPreviewsStore getInstance() {

        // Created on first use. Every later call returns the same object.
        if (instance == null) {
            instance = new PublicationPreviewsStore();
        }

        return instance;
    }

    /******************************************************************************************************************/
    /**                                            Public Methods                                                    **/
    /******************************************************************************************************************/

    public void obtainPreviews(final Publication publication, final PreviewDownloaderListener listener, Context context) {

        // Kept on the store because unarchivePreview has no context parameter and needs one to
        // build the parse task.
        mContext = context;

        // Named after the record id, so record 42 downloads to "<cache dir>/42.download". The file
        // is deleted after unarchiving, on both success and failure.
        final String downloadDestination = ApplicationManager.getInstance()
            .getApplicationCacheDirPath() + "/"
            + Long.valueOf(publication.getRecordId()).toString()
            + ".download";

        mPreviewDownloadNetworkRequest =
            new FileDownloadNetworkRequest(publication.getLibraryZIPURL(),
                downloadDestination);
        // On success the listener is not called here. It is notified only at the end of the
        // unarchive and parse chain.
        mPreviewDownloadNetworkRequest.runWithCompletionHandler(
            new INetworkRequest.CompletionHandler() {

                public void onSuccess(Object response) {

                    logger.debug(
                        "Download preview network request completed and start unarchive");

                    unarchivePreview(downloadDestination, publication,
                        listener);
                    // Cleared after the hand-off, so release no longer tries to cancel a finished
                    // download.
                    mPreviewDownloadNetworkRequest = null;
                }

                public void onError(Exception reason) {

                    logger.error("Download preview network request error",
                        reason);

                    // The listener is optional; with null, failures are only logged.
                    if (listener != null) {
                        listener.onError(reason);
                    }

                    mPreviewDownloadNetworkRequest = null;
                }
            });
    }

    /**
     * Queries the readable session for rows whose foreign key equals the publication id, sorted by
     * Order ascending so they come back in info.xml sequence. Returns null, not an empty list,
     * when nothing matches.
     */
    public List<PublicationPreview> getPreviewsViaPublication(Publication publication) {

        QueryBuilder<PublicationPreview> qb = LibraryCpgManager.getInstance()
            .getEntity(LibraryPersistentStore.class).getReadableSession()
            .getPublicationPreviewDao().queryBuilder();

        qb.where(PublicationPreviewDao.Properties.Fk_publication_id.eq(publication.getId()));

        qb.orderAsc(PublicationPreviewDao.Properties.Order);

        List<PublicationPreview> previews = qb.list();

        if (previews != null & previews.size() > 0) {
            return previews;
        }

        return null;
    }

    /**
     * Returns true only when rows existed and were deleted in one transaction. resetPreviews then
     * drops the publication's cached preview list so it is not served stale.
     */
    public boolean deletePreviewsByPublication(Publication publication) {

        List<PublicationPreview> previews = getPreviewsViaPublication(publication);

        if (previews != null && !previews.isEmpty()) {

            LibraryCpgManager.getInstance().getEntity(LibraryPersistentStore.class).getWritableSession()
                .getPublicationPreviewDao().deleteInTx(previews);

            publication.resetPreviews();

            return true;
        }

        return false;
    }

    /**
     * cancel(false) does not interrupt the worker thread; the task's own isCancelled checks stop
     * the parse. A cancelled AsyncTask gets onCancelled instead of onPostExecute, so no listener
     * is called.
     */
    public void release() {

        if (mParseTask != null) {
            mParseTask.cancel(false);
            mParseTask = null;
        }

        if (mPreviewDownloadNetworkRequest != null) {
            mPreviewDownloadNetworkRequest.cancel();
            mPreviewDownloadNetworkRequest = null;
        }
    }

    /******************************************************************************************************************/
    /**                                          Protected Methods                                                   **/
    /******************************************************************************************************************/

    protected void unarchivePreview(final String downloadPath, final Publication publication,
                                    final PreviewDownloaderListener listener) {

        // This directory also becomes the task's base path, which is used to find info.xml and
        // resolve each image src.
        final String unarchiveDestination = publication.getPreviewRootPath();

        final Unarchiver unarchiver = new Unarchiver(downloadPath, unarchiveDestination);

        unarchiver.unarchiveWithCompletionHandler(new Unarchiver.CompletionHandler() {
            public void onSuccess(Object response) {
                // The archive is no longer needed once extracted, whatever the parse result.
                new File(downloadPath).delete();

                logger.debug("Unarchive preview completed and start parse");

                // The parse task is created only after extraction succeeds, because it reads files
                // from the extracted directory.
                mParseTask = new ParsePreviewTask(publication, mContext,
                    new ParsePreviewListener() {
                        public void onCompleted(List<PublicationPreview> previews) {
                            logger.debug("Parse preview completed");

                            if (listener != null) {
                                listener.onComplete(previews);
                            }

                            mParseTask = null;
                        }

                        public void onError() {
                            logger.debug("Parse preview error");

                            if (listener != null) {
                                // Parse failures carry no exception, so the caller receives a null
                                // reason.
                                listener.onError(null);
                            }

                            mParseTask = null;
                        }
                    });

                // The destination becomes params[0] in doInBackground.
                mParseTask.execute(unarchiveDestination);
            }

            public void onError(Throwable reason) {

                new File(downloadPath).delete();

                if (listener != null) {
                    listener.onError(reason);
                }

                logger.error("Unarchive preview error", reason);
            }
        });
    }

    /**
     * Runs on the task's worker thread. A null or empty list only marks the publication
     * NOT_AVAILABLE and leaves any stored rows untouched. A non-empty list replaces the old rows
     * and marks it AVAILABLE. Both branches persist the flag with update().
     */
    protected void insertNewPreviews(List<PublicationPreview> previews, Publication publication) {

        if (previews == null || previews.isEmpty()) {
            publication.setPreviewsAvailabilityEnum(PublicationPreviewsAvailability.NOT_AVAILABLE);
            publication.update();
        }
        else {

            // Deleting first makes a repeated download replace the rows instead of duplicating
            // them.
            deletePreviewsByPublication(publication);

            LibraryCpgManager.getInstance().getEntity(LibraryPersistentStore.class)
                .getWritableSession().getPublicationPreviewDao().insertInTx(previews);

            publication.setPreviewsAvailabilityEnum(PublicationPreviewsAvailability.AVAILABLE);
            publication.update();
        }
    }

    /******************************************************************************************************************/
    /**                                            Inner Classes                                                     **/
    /******************************************************************************************************************/

    public class ParsePreviewTask extends AsyncTask<String, Void, List<PublicationPreview>> {

        /**
         * Element names in info.xml. equalsIgnoreCase comparisons ignore case, but require()
         * matches these names exactly.
         */
        private static final String PUBLICATION = "publication";
        private static final String PREVIEWS = "previews";
        private static final String PREVIEW = "preview";
        private static final String TITLE = "title";
        private static final String DESCRIPTION = "description";

        private Publication mPublication;

        /**
         * Separate from the outer store's context; used only to load drawables, dimensions and
         * colors.
         */
        private Context mContext;

        private ParsePreviewListener mListener;

        /**
         * Shared by the read methods. Each one expects the parser to be on the start tag of the
         * element it reads.
         */
        private XmlPullParser mParser;

        /**
         * Set in doInBackground before parsing; readPreview prefixes every image src with it.
         */
        private String mBasePath;

        public ParsePreviewTask(Publication publication, Context context,
                                ParsePreviewListener listener) {
            super();

            mPublication = publication;

            mContext = context;

            mListener = listener;
        }

        @Override
        protected List<PublicationPreview> doInBackground(String... params) {

            // A task cancelled before it starts reads no files.
            if (isCancelled()) {
                return null;
            }

            mBasePath = params[0];

            // info.xml must sit directly in the extracted root.
            File file = new File(mBasePath + "/info.xml");

            FileInputStream inputStream;
            List<PublicationPreview> previews = null;

            try {
                inputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {

                closeInputStream(null);

                return null;
            }

            // A new parser is made for every run, so no position carries over from an earlier
            // parse.
            mParser = instantiateParser();

            previews = parse(inputStream);

            // When cancelled during parsing, the decoded previews are cleared and nothing is
            // written to the database.
            if (isCancelled()) {
                closeInputStream(inputStream);

                releasePreviews(previews);

                return null;
            }

            // A non-null list can still be empty when preview tags existed but no image decoded.
            // insertNewPreviews then marks NOT_AVAILABLE, and onCompleted still receives that
            // empty list.
            if (previews != null) {

                insertNewPreviews(previews, mPublication);

            }

            return previews;
        }

        @Override
        protected void onPostExecute(List<PublicationPreview> previews) {

            // A null result covers a missing info.xml, any parse error, or a document with no
            // preview elements.
            if (previews != null) {
                if (mListener != null) {
                    mListener.onCompleted(previews);
                }
            } else {
                if (mListener != null) {
                    mListener.onError();
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Nothing else runs here, so neither listener hears about a cancelled task.
            super.onCancelled();

        }

        /**
         * Returns null for a null stream, for cancellation, or when an XML or IO error is logged.
         * The stream is always closed in finally. nextTag skips the prolog and whitespace to reach
         * the root element.
         */
        protected List<PublicationPreview> parse(InputStream in) {

            if (in == null) {
                return null;
            }

            if (isCancelled()) {
                return null;
            }

            List<PublicationPreview> previews = null;

            try {

                mParser.setInput(in, null);
                mParser.nextTag();

                previews = read();

            } catch (XmlPullParserException error) {
                logger.error("Parse error", error);
            } catch (IOException error) {
                logger.error("Parse error", error);
            } finally {
                closeInputStream(in);
            }

            return previews;
        }

        /**
         * The root must be a publication element, otherwise require throws and null is returned.
         * The whole document is scanned, so if several previews elements appear, the list from the
         * last one is kept.
         */
        private List<PublicationPreview> read() {

            if (isCancelled()) {
                return null;
            }

            List<PublicationPreview> previews = null;

            try {
                mParser.require(XmlPullParser.START_TAG, null, PUBLICATION);
                String name = mParser.getName();

                while (mParser.next() != XmlPullParser.END_DOCUMENT) {

                    // getName is null on text events. The event-type test comes first, so
                    // equalsIgnoreCase runs only on start tags.
                    name = mParser.getName();

                    if (isCancelled()) {
                        return null;
                    }

                    // Starts by looking for the previews tag
                    if ((mParser.getEventType() == XmlPullParser.START_TAG) &&
                        (name.equalsIgnoreCase(PREVIEWS))) {
                        previews = readPreviews();
                    }
                }

            } catch (XmlPullParserException error) {
                logger.error("Read Preview error", error);
            } catch (IOException error) {
                logger.error("Read Preview error", error);
            }

            return previews;
        }

        /**
         * The loop stops at the first end tag it sees. This relies on readPreview leaving the
         * parser on each preview's own end tag, so the next end tag reached here is the previews
         * end tag.
         */
        private List<PublicationPreview> readPreviews() {

            if (isCancelled()) {
                return null;
            }

            List<PublicationPreview> previews = null;

            try {
                mParser.require(XmlPullParser.START_TAG, null, PREVIEWS);

                // Only previews that were read successfully get a number. For three previews where
                // the second image cannot be decoded, the orders are 0 and 1.
                int order = 0;
                PublicationPreview preview = null;
                String name = null;

                while (mParser.next() != XmlPullParser.END_TAG) {

                    if (isCancelled()) {
                        return null;
                    }

                    if (mParser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }

                    name = mParser.getName();

                    // Starts by looking for the preview tag
                    if (name.equalsIgnoreCase(PREVIEW)) {

                        // The list is created on the first preview tag even if none of the
                        // previews can be read, which is how an empty but non-null result arises.
                        if (previews == null) {
                            previews = new ArrayList<PublicationPreview>();
                        }

                        preview = readPreview();
                        if (preview != null) {

                            preview.setOrder(order);

                            previews.add(preview);

                            order++;
                        }

                    }
                }

                // Confirms the loop stopped on the previews end tag; otherwise an exception is
                // logged.
                mParser.require(XmlPullParser.END_TAG, null, PREVIEWS);

            } catch (XmlPullParserException error) {
                logger.error("Read Previews error", error);
            } catch (IOException error) {
                logger.error("Read Previews error", error);
            }

            return previews;
        }

        /**
         * Builds one preview: decodes the referenced image, frames it, stores it as PNG bytes,
         * then reads the title and description children until the preview's end tag. Returns null
         * on cancellation or decode failure; after a logged XML error it returns whatever was
         * built so far.
         */
        private PublicationPreview readPreview() {

            if (isCancelled()) {
                return null;
            }

            PublicationPreview preview = null;

            try {
                mParser.require(XmlPullParser.START_TAG, null, PREVIEW);

                String imageSrc = mParser.getAttributeValue(null, "src");

                // src is appended to the base path with no separator, so it must carry its own
                // leading slash; for example base "/cache/p" and src "/img1.png" give
                // "/cache/p/img1.png". If the file can't be decoded, the preview is skipped: the
                // parser moves on to its end tag, so the previews after it are still read.
                Bitmap originalBitmap = BitmapFactory.decodeFile(mBasePath + imageSrc);

                if (originalBitmap == null) {
                    skip();
                    return null;
                }

                if (isCancelled()) {
                    return null;
                }

                // The framed copy is larger than the source image; see createCombineBitmap for the
                // layout.
                Bitmap combineBitmap = createCombineBitmap(originalBitmap);

                if (combineBitmap == null) {
                    return null;
                }

                final ByteArrayOutputStream baos = new ByteArrayOutputStream();

                if (combineBitmap != null) {
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    combineBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                }

                preview = new PublicationPreview();

                preview.setPublication(mPublication);

                preview.setImage(baos.toByteArray());

                // Loops until the preview's end tag. Child end tags are consumed by nextText, so
                // they never reach this condition.
                while (mParser.next() != XmlPullParser.END_TAG) {

                    if (isCancelled()) {
                        // Releases the image data already attached before giving up.
                        preview.clear();
                        return null;
                    }

                    if (mParser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }

                    String name = mParser.getName();

                    if (name.equalsIgnoreCase(TITLE)) {
                        // nextText returns the element's text and leaves the parser on that
                        // element's end tag, so the next call to next() moves past it.
                        preview.setTitle(mParser.nextText());
                    } else if (name.equalsIgnoreCase(DESCRIPTION)) {
                        preview.setDescription(mParser.nextText());
                    }
                }

                mParser.require(XmlPullParser.END_TAG, null, PREVIEW);

            } catch (XmlPullParserException error) {
                logger.error("Read Preview error", error);
            } catch (IOException error) {
                logger.error("Read Preview error", error);
            }

            return preview;
        }

        /**
         * Skips the rest of the current element, children included, and stops on its end tag.
         */
        private void skip() throws XmlPullParserException, IOException {
            // Starts at depth 1 because the parser sits on the preview's start tag when skip is
            // called.
            int depth = 1;
            while (depth != 0) {
                switch (mParser.next()) {
                    case XmlPullParser.START_TAG:
                        depth++;
                        break;
                    case XmlPullParser.END_TAG:
                        depth--;
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        // A document that ends inside the element raises an error instead of
                        // looping forever.
                        throw new XmlPullParserException("Unexpected end of document", mParser, null);
                }
            }
        }

        /**
         * Draws the preview on a white canvas widened by the right shadow and heightened by the
         * scaled bottom shadow. With a 300x400 image, a 150x20 bottom shadow and a 10x400 right
         * shadow, scale is 2.0 and the bottom shadow becomes 300x40. The canvas is 310x440, the
         * image sits at x=5, and the stroke frame spans x=5 to 305 over height 400.
         */
        protected Bitmap createCombineBitmap(Bitmap previewImage) {

            if (isCancelled()) {
                return null;
            }

            Bitmap shadowBottomImage = BitmapFactory
                .decodeResource(mContext.getResources(),
                    R.drawable.preview_dialog_image_bottom_shadow);

            if (isCancelled()) {
                return null;
            }

            Bitmap shadowRightImage = BitmapFactory
                .decodeResource(mContext.getResources(),
                    R.drawable.preview_dialog_image_right_shadow);

            if (isCancelled()) {
                return null;
            }

            int padding = mContext.getResources().getDimensionPixelSize(R.dimen.preview_image_shadow_padding_size);

            // Scales the bottom shadow so its width equals the preview's width.
            float scale = (float) previewImage.getWidth() / shadowBottomImage.getWidth();
            int newWidthBottom = (int) (shadowBottomImage.getWidth() * scale);
            int newHeightBottom = (int) (shadowBottomImage.getHeight() * scale);

            shadowBottomImage = Bitmap.createScaledBitmap(shadowBottomImage, newWidthBottom, newHeightBottom, true);

            shadowRightImage = Bitmap.createScaledBitmap(shadowRightImage, shadowRightImage.getWidth(),
                shadowRightImage.getHeight(), true);

            int finalWidth = previewImage.getWidth() + shadowRightImage.getWidth();
            int finalHeight = previewImage.getHeight() + shadowBottomImage.getHeight();

            Bitmap image = Bitmap.createBitmap(finalWidth, finalHeight,
                Bitmap.Config.ARGB_8888);

            Paint whitePaint = new Paint();
            whitePaint.setColor(Color.WHITE);

            int strokeSize = mContext.getResources().getDimensionPixelSize(R.dimen.button_stroke_size);
            int strokeColor = mContext.getResources().getColor(R.color.image_frame_stroke_color);

            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeSize);
            strokePaint.setColor(strokeColor);

            Canvas canvas = new Canvas(image);
            // The white fill comes first, so any transparent areas of the shadows or image show
            // white.
            canvas.drawRect(0, 0, finalWidth, finalHeight, whitePaint);

            // The right shadow sits on the canvas's right edge, pushed down by the padding
            // dimension.
            canvas.drawBitmap(shadowRightImage, finalWidth - shadowRightImage.getWidth(), padding, null);
            canvas.drawBitmap(shadowBottomImage, (finalWidth - shadowBottomImage.getWidth() - padding) / 2,
                finalHeight - shadowBottomImage.getHeight(), null);

            // The image is drawn at the top and offset horizontally by half the right shadow's
            // width. The stroke outlines it in the frame color.
            canvas.drawBitmap(previewImage, (finalWidth - previewImage.getWidth()) / 2, 0, null);
            canvas.drawRect((finalWidth - previewImage.getWidth()) / 2, 0, finalWidth - shadowRightImage.getWidth() / 2,
                previewImage.getHeight(), strokePaint);

            return image;
        }

        /**
         * Namespace awareness lets the require calls, which pass a null namespace, match elements
         * in any namespace.
         */
        protected XmlPullParser instantiateParser() {

            XmlPullParser parser = null;

            try {
                XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();

                parserFactory.setNamespaceAware(true);

                parser = parserFactory.newPullParser();
            }

            catch (XmlPullParserException exc) {}

            return parser;
        }

        /**
         * A null stream is ignored, so callers can pass one that was never opened.
         */
        protected void closeInputStream(InputStream inputStream) {
            if (inputStream == null) {
                return;
            }

            try {
                inputStream.close();
            }

            catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Removes the previews from the end of the list and clears each one, leaving the caller's
         * list empty.
         */
        protected void releasePreviews(List<PublicationPreview> previews) {

            PublicationPreview preview = null;

            if (previews == null || previews.isEmpty()) {
                return;
            }

            while (!previews.isEmpty()) {

                int lastIndex = previews.size() - 1;

                // Remove the last preview of the list and clear it
                preview = previews.remove(lastIndex);
                preview.clear();
                preview = null;
            }
        }
    }

    /**
     * Internal bridge called from onPostExecute on the main thread; the store uses it to forward
     * results to PreviewDownloaderListener.
     */
    public interface ParsePreviewListener {

        public void onCompleted(List<PublicationPreview> previews);

        public void onError();
    }

    /**
     * onComplete receives the parsed list of previews. onError receives the download or unarchive
     * exception, or null when parsing failed.
     */
    public interface PreviewDownloaderListener {

        public void onComplete(Object response);

        public void onError(Throwable reason);
    }
}
