/*
 * Fetches a publication's preview archive, unpacks it and turns its info.xml into
 * PublicationPreview records for a listener. startDownload saves the ZIP in the app cache
 * directory as "<recordId>.download". On success, unarchivePreview extracts it into the
 * publication's preview root, deletes the archive in either outcome, and then calls parsePreview.
 * parsePreview opens info.xml and runs the inner PreviewParser, which walks the publication,
 * previews and preview elements with a pull parser and builds one record per preview element.
 */
package com.brisanor.android.lcmn.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.cmn.network.FileDownloadNetworkRequest;
import com.brisanor.android.cmn.network.INetworkRequest;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.PublicationPreview;
import com.brisanor.android.lcmn.utils.Unarchiver;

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

public class PreviewDownloader {

    private static final Logger logger
            = LoggerFactory.getLogger(PreviewDownloader.class);

    /**
     * Set only when still null, so the first startDownload call fixes the listener, and a listener
     * passed to a later call is ignored.
     */
    private PreviewDownloaderListener mListener;
    private Publication mPublication;

    public PreviewDownloader(Publication publication) {
        mPublication = publication;
    }

    public interface PreviewDownloaderListener {
        public void onComplete(Object response);
        public void onError(Throwable throwable);
    }

    public void startDownload(final PreviewDownloaderListener listener) {
        if (mListener == null) {
            mListener = listener;
        }
        // Naming the temporary file by record id keeps downloads of different publications apart;
        // downloading the same publication again reuses the same path.
        final String downloadDestination = ApplicationManager.getInstance().getApplicationCacheDirPath() + "/" + Long.valueOf(mPublication.getRecordId()).toString() + ".download";
        FileDownloadNetworkRequest download = new FileDownloadNetworkRequest(mPublication.getLibraryZIPURL(), downloadDestination);

        download.runWithCompletionHandler(new INetworkRequest.CompletionHandler() {
            @Override
            public void onSuccess(Object response) {
                unarchivePreview(downloadDestination);
            }

            @Override
            public void onError(Exception e) {
                mListener.onError(e);
            }
        });
    }

    protected void unarchivePreview(final String downloadDestination) {
        final String unarchiveDestination = mPublication.getPreviewRootPath();
        Unarchiver unarchiver = new Unarchiver(downloadDestination, unarchiveDestination);
        unarchiver.unarchiveWithCompletionHandler(new Unarchiver.CompletionHandler() {
            // Both branches delete the downloaded archive, so only the extracted files stay on
            // disk.
            @Override
            public void onSuccess(Object response) {
                (new File(downloadDestination)).delete();
                parsePreview(unarchiveDestination);
            }

            @Override
            public void onError(Throwable e) {
                (new File(downloadDestination)).delete();
                mListener.onError(e);
            }
        });
    }

    protected void parsePreview(String filePath) {
        File xmlFile = null;
        List<PublicationPreview> previews = null;
        try {
            // info.xml must sit at the root of the extracted folder; the slash is added here
            // because filePath has no trailing separator.
            xmlFile = new File(filePath + "/info.xml");
            InputStream inputStream = new FileInputStream(xmlFile);
            PreviewParser previewParser = new PreviewParser(filePath, mPublication);
            previews = previewParser.parse(inputStream);
        } catch (FileNotFoundException e) {
            logger.error("Previews info.xml not found");
        }
        // onComplete gets the parsed previews, or null when info.xml is missing or parsing fails;
        // only a download or unarchive failure reaches onError.
        mListener.onComplete(previews);
    }

    /**
     * Reads info.xml from one stream with a namespace-aware pull parser. mBasePath is put in front
     * of each preview's image src, and mPublication is set on every record.
     */
    public class PreviewParser {
        private static final String PUBLICATION = "publication";
        private static final String PREVIEWS = "previews";
        private static final String PREVIEW = "preview";
        private static final String TITLE = "title";
        private static final String DESCRIPTION = "description";
        private XmlPullParser mParser;
        private String mBasePath;
        private Publication mPublication;

        public PreviewParser(String basePath, Publication publication) {
            instantiateParser();
            mBasePath = basePath;
            mPublication = publication;
        }

        public List<PublicationPreview> parse(InputStream in) {
            List<PublicationPreview> publicationPreviews = null;

            try {
                // A null encoding lets the parser detect it from the document. nextTag skips the
                // prolog and whitespace to the root start tag, which read() then requires to be
                // publication. Any parse or I/O error is logged and leaves the result null, and
                // the stream is closed in every case.
                mParser.setInput(in, null);
                mParser.nextTag();
                publicationPreviews = read();
            } catch (XmlPullParserException e) {
                logger.error("Parse error", e);
            } catch (IOException e) {
                logger.error("Parse error", e);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    logger.error("Parse error", e);
                }
            }
            return publicationPreviews;
        }

        /**
         * Scans the root's children until the loop reaches an end tag, which require then checks
         * is the closing publication tag. If several previews elements appear, the last one read
         * wins, and with none, null is returned.
         */
        private List<PublicationPreview> read() {
            List<PublicationPreview> previews = null;
            String name;
            try {
                mParser.require(XmlPullParser.START_TAG, null, PUBLICATION);
                while (mParser.next() != XmlPullParser.END_TAG) {
                    // Only start tags are of interest
                    name = mParser.getName();
                    if (mParser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if (name.equalsIgnoreCase(PREVIEWS)) {
                        previews = readPreviews();
                    } else {
                        // For any other child, two events are skipped, which moves past the text
                        // and end tag of a simple text element such as a one-line title.
                        mParser.next();
                        mParser.next();
                    }
                }
                mParser.require(XmlPullParser.END_TAG, null, PUBLICATION);
            } catch (XmlPullParserException e) {
                logger.error("Read Preview error", e);
            } catch (IOException e) {
                logger.error("Read Preview error", e);
            }
            return previews;
        }

        private List<PublicationPreview> readPreviews() {
            List<PublicationPreview> previews = null;
            try {
                mParser.require(XmlPullParser.START_TAG, null, PREVIEWS);

                PublicationPreview preview;

                // order is the zero-based position of each preview element in the document, so the
                // second preview gets 1. Other child elements do not advance it.
                int order = 0;
                while (mParser.next() != XmlPullParser.END_TAG) {
                    // Only start tags are of interest
                    if (mParser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String name = mParser.getName();
                    if (name.equalsIgnoreCase(PREVIEW)) {
                        // The list is created only when a first preview element is found, so a
                        // previews element with no preview children gives null, not an empty list.
                        if (previews == null) {
                            previews = new ArrayList<PublicationPreview>();
                        }
                        preview = readPreview();
                        preview.setOrder(order);
                        previews.add(preview);
                        order++;
                    }
                }
                mParser.require(XmlPullParser.END_TAG, null, PREVIEWS);
            } catch (XmlPullParserException e) {
                logger.error("Read Previews error", e);
            } catch (IOException e) {
                logger.error("Read Previews error", e);
            }
            return previews;
        }

        private PublicationPreview readPreview() {
            PublicationPreview preview = null;
            try {
                mParser.require(XmlPullParser.START_TAG, null, PREVIEW);

                // The path is a plain concatenation, so src must begin with a separator: a base of
                // "/cache/p" and a src of "/a.png" give "/cache/p/a.png". The decoded image is
                // re-encoded as JPEG at quality 100, and if decoding fails the stored image is an
                // empty byte array.
                Bitmap bmp = BitmapFactory.decodeFile(mBasePath+mParser.getAttributeValue(null, "src"));
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                if(bmp != null) {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                }

                preview = new PublicationPreview();
                preview.setPublication(mPublication);
                preview.setImage(stream.toByteArray());

                while (mParser.next() != XmlPullParser.END_TAG) {
                    // Only start tags are of interest
                    if (mParser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    // nextText returns the element's text and leaves the parser on its end tag, so
                    // the loop's next call moves on to the following sibling.
                    if (mParser.getName().equalsIgnoreCase(TITLE)) {
                        preview.setTitle(mParser.nextText());
                    } else if (mParser.getName().equalsIgnoreCase(DESCRIPTION)) {
                        preview.setDescription(mParser.nextText());
                    }
                }

                mParser.require(XmlPullParser.END_TAG, null, PREVIEW);
            } catch (XmlPullParserException e) {
                logger.error("Read Preview error", e);
            } catch (IOException e) {
                logger.error("Read Preview error", e);
            }
            return preview;
        }

        private void instantiateParser() {
            try {
                XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
                // The require calls pass a null namespace, so they check only the element name and
                // match it in any namespace.
                parserFactory.setNamespaceAware(true);
                mParser = parserFactory.newPullParser();
            } catch (XmlPullParserException e) {
                logger.error("Instantiate Parser error", e);
            }
        }

    }
}
