/*
 * Walks publication.xml once with a pull parser and builds a PublicationVO from its categories,
 * topics, sounds and pages; each page holds a frame and zones of interactive elements. Every read
 * method starts with the parser on its element's start tag and must leave it on that element's end
 * tag, so the caller's nextChildTag loop can move on to the next sibling; skip consumes whatever
 * is not read. The parser, publication, category map and uid counter are shared by all read
 * methods and reset by parse, so calls on one instance must not overlap. Missing required parts
 * raise XmlPullParserException, which parse turns into a null result.
 */
package com.brisanor.android.cmn.parsers;

import com.brisanor.android.cmn.models.interactivity.GalleryVO;
import com.brisanor.android.cmn.models.interactivity.ImageSequenceVO;
import com.brisanor.android.cmn.models.interactivity.LinkVO;
import com.brisanor.android.cmn.models.interactivity.PageElementVO;
import com.brisanor.android.cmn.models.interactivity.ScrollViewVO;
import com.brisanor.android.cmn.models.interactivity.SoundVO;
import com.brisanor.android.cmn.models.interactivity.VideoVO;
import com.brisanor.android.cmn.models.interactivity.WebViewVO;
import com.brisanor.android.cmn.models.publication.CategoryVO;
import com.brisanor.android.cmn.models.publication.DataPathVO;
import com.brisanor.android.cmn.models.publication.FrameVO;
import com.brisanor.android.cmn.models.publication.ImageVO;
import com.brisanor.android.cmn.models.publication.PageDataVO;
import com.brisanor.android.cmn.models.publication.PageVO;
import com.brisanor.android.cmn.models.publication.PublicationVO;
import com.brisanor.android.cmn.models.publication.ScopeVO;
import com.brisanor.android.cmn.models.publication.SizeVO;
import com.brisanor.android.cmn.models.publication.ThumbVO;
import com.brisanor.android.cmn.models.publication.TopicVO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads publication.xml into a PublicationVO. Paths in the file are relative to the publication
 * folder and start with "/"; they come out absolute. Pages are numbered by their order, from 0.
 */
public class PublicationParser {

    private static final Logger logger = LoggerFactory.getLogger(PublicationParser.class);

    private static final String PUBLICATION = "publication";
    private static final String CATEGORIES = "categories";
    private static final String CATEGORY = "category";
    private static final String TOPICS = "topics";
    private static final String TOPIC = "topic";
    private static final String SOUNDS = "sounds";
    private static final String SOUND = "sound";
    private static final String PAGES = "pages";
    private static final String PAGE = "page";
    private static final String FRAME = "frame";
    private static final String ZONE = "zone";
    private static final String IMAGE = "image";
    private static final String DESCRIPTION = "description";
    private static final String CONTENT = "content";
    private static final String GALLERY = "gallery";
    private static final String SEQUENCE = "sequence";
    private static final String VIDEO = "video";
    private static final String WEBVIEW = "webview";
    private static final String SCROLLVIEW = "scrollview";
    private static final String LINK = "link";

    private final String mPublicationPath;
    private XmlPullParser mParser;
    private PublicationVO mPublication;
    /**
     * Maps each title to its category for the current parse; the same CategoryVO objects are kept,
     * in order of first appearance, in mPublication.categories.
     */
    private HashMap<String, CategoryVO> mCategories;
    /**
     * Given to elements that have no uid attribute, counting down so they never meet authored ones.
     */
    private int mNextGeneratedUid;

    /**
     * publicationPath is the unpacked publication folder and must end with a separator.
     */
    public PublicationParser(String publicationPath) {
        mPublicationPath = publicationPath;
    }

    /**
     * Returns the PublicationVO, or null when the stream is null or the file is malformed. The
     * stream is left open for the caller to close.
     */
    public IEntry parse(InputStream in) {
        if (in == null) {
            return null;
        }

        // Reset so a failed parse leaves no half-built publication from an earlier call.
        // mNextGeneratedUid restarts at -1, so each parse hands out generated uids -1, -2 and so
        // on in document order.
        mPublication = null;
        mCategories = new HashMap<String, CategoryVO>();
        mNextGeneratedUid = -1;

        try {
            mParser = instantiateParser();
            // A null encoding lets the parser detect the encoding from the XML declaration or byte
            // order mark.
            mParser.setInput(in, null);
            // nextTag skips the prolog and whitespace and stops on the root start tag.
            mParser.nextTag();
            return readPublication();
        } catch (XmlPullParserException error) {
            logger.error("Parse error", error);
        } catch (IOException error) {
            logger.error("Parse error", error);
        } catch (NumberFormatException error) {
            // NumberFormatException comes from getInt and getUid when a numeric attribute is not a
            // whole number, for example width="12.5"; it is treated like a malformed file.
            logger.error("Parse error", error);
        }
        return null;
    }

    /**
     * Protected so a subclass can supply another parser; the read methods use only require, next,
     * nextTag, nextText, getName and getAttributeValue.
     */
    protected XmlPullParser instantiateParser() throws XmlPullParserException {
        XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
        parserFactory.setNamespaceAware(true);
        return parserFactory.newPullParser();
    }

    //----------------------------------
    //  Publication
    //----------------------------------

    private PublicationVO readPublication() throws XmlPullParserException, IOException {
        // Throws unless the root element is publication, so another kind of file fails at once
        // instead of giving an empty result.
        mParser.require(XmlPullParser.START_TAG, null, PUBLICATION);

        mPublication = new PublicationVO(mParser.getAttributeValue(null, "title"));
        // Null when search is absent or empty, since resolvePath returns null in both cases.
        mPublication.textSearchDatabase = resolvePath(mParser.getAttributeValue(null, "search"));

        while (nextChildTag()) {
            String name = mParser.getName();
            if (name.equals(CATEGORIES)) {
                readCategories();
            } else if (name.equals(TOPICS)) {
                readTopics();
            } else if (name.equals(SOUNDS)) {
                readSounds();
            } else if (name.equals(PAGES)) {
                readPages();
            } else {
                // Unknown sections are skipped together with all their content.
                skip();
            }
        }

        // Checked after the loop because the pages section may appear anywhere among the root's
        // children, or not at all.
        if (mPublication.pages.isEmpty()) {
            throw new XmlPullParserException("The publication has no page", mParser, null);
        }
        return mPublication;
    }

    private void readCategories() throws XmlPullParserException, IOException {
        while (nextChildTag()) {
            if (mParser.getName().equals(CATEGORY)) {
                // Only registers the title: getCategory ignores a repeated title, and a category
                // without a title fails the whole parse.
                getCategory(getRequiredAttribute("title"));
            }
            // Called for category and other children alike, because neither is read further and
            // the parser must reach the child's end tag.
            skip();
        }
    }

    /**
     * Categories are shared by title. A title first met on a page or topic is added to the list.
     */
    private CategoryVO getCategory(String title) {
        if (title == null) {
            return null;
        }
        CategoryVO categoryVO = mCategories.get(title);
        if (categoryVO == null) {
            categoryVO = new CategoryVO(title);
            mCategories.put(title, categoryVO);
            // Categories first seen on a topic or page are appended here too. getCategory
            // therefore needs mPublication to be set, which readPublication does before reading
            // any children.
            mPublication.categories.add(categoryVO);
        }
        return categoryVO;
    }

    private void readTopics() throws XmlPullParserException, IOException {
        while (nextChildTag()) {
            if (mParser.getName().equals(TOPIC)) {
                String category = mParser.getAttributeValue(null, "category");
                // Called only to register the category; the topic keeps the title string, which
                // may be null.
                getCategory(category);
                String thumb = getRequiredAttribute("thumb");
                // The page attribute defaults to 0, the first page.
                TopicVO topicVO = new TopicVO(mParser.getAttributeValue(null, "title"), category,
                        new ThumbVO(resolvePath(thumb)), getInt("page", 0));
                mPublication.topics.add(topicVO);
            }
            skip();
        }
    }

    private void readSounds() throws XmlPullParserException, IOException {
        // Counts only sound elements and supplies the default id, so other children do not advance
        // it.
        int index = 0;
        while (nextChildTag()) {
            if (mParser.getName().equals(SOUND)) {
                // Sounds default to non-interactive, unlike page elements in readElement, which
                // default to interactive.
                SoundVO soundVO = new SoundVO(getUid(), getInt("id", index), getInt("zOrder", 0),
                        mParser.getAttributeValue(null, "title"), getBoolean("icon", false), getBoolean("interactive", false));
                soundVO.src = resolvePath(getRequiredAttribute("src"));
                soundVO.loop = getBoolean("loop", false);
                // Read before skip, while the parser is still on the sound's start tag, whose
                // attributes readScope uses.
                soundVO.scopeVO = readScope();
                mPublication.sounds.add(soundVO);
                index++;
            }
            skip();
        }
    }

    /**
     * scope="page" uses page, "page range" uses from and to, "category" uses category; "project"
     * needs nothing. Anything else gives a NONE scope, which never plays.
     */
    private ScopeVO readScope() {
        // An absent scope attribute is passed on as an empty string rather than null.
        ScopeVO.Type type = ScopeVO.valueOf(getAttributeOrEmpty("scope"));
        switch (type) {
            case PAGE: {
                // A single page is stored as a range starting and ending on that page: page="3"
                // gives 3 to 3, and a missing page gives -1 for both.
                int page = getInt("page", -1);
                return new ScopeVO(type, page, page);
            }
            case PAGE_RANGE:
                return new ScopeVO(type, getInt("from", -1), getInt("to", -1));
            case CATEGORY:
                return new ScopeVO(type, mParser.getAttributeValue(null, "category"));
            default:
                return new ScopeVO(type);
        }
    }

    //----------------------------------
    //  Pages
    //----------------------------------

    private void readPages() throws XmlPullParserException, IOException {
        while (nextChildTag()) {
            if (mParser.getName().equals(PAGE)) {
                // The index is the number of pages read so far, so pages are numbered by position
                // among page elements only; other children do not count.
                mPublication.pages.add(readPage(mPublication.pages.size()));
            } else {
                skip();
            }
        }
    }

    private PageVO readPage(int index) throws XmlPullParserException, IOException {
        String thumb = mParser.getAttributeValue(null, "thumb");
        String image = mParser.getAttributeValue(null, "image");

        PageVO pageVO = new PageVO(mParser.getAttributeValue(null, "title"), index,
                new ThumbVO(resolvePath(thumb)), new DataPathVO(resolvePath(image)));
        // A page without a category attribute gets a null categoryVO.
        pageVO.categoryVO = getCategory(mParser.getAttributeValue(null, "category"));

        FrameVO frameVO = null;
        ArrayList<ArrayList<IEntry>> zones = new ArrayList<ArrayList<IEntry>>();

        while (nextChildTag()) {
            String name = mParser.getName();
            if (name.equals(FRAME)) {
                // If a page has several frame children, the last one wins.
                frameVO = readFrame();
            } else if (name.equals(ZONE)) {
                // Zones keep document order, and an empty zone element still adds an empty list.
                zones.add(readZone());
            } else {
                skip();
            }
        }

        // The page view sizes its content to this frame, so a page cannot do without it.
        if (frameVO == null) {
            throw new XmlPullParserException("Page " + index + " has no frame", mParser, null);
        }

        pageVO.dataVO = new PageDataVO(frameVO, zones);
        return pageVO;
    }

    private ArrayList<IEntry> readZone() throws XmlPullParserException, IOException {
        ArrayList<IEntry> zone = new ArrayList<IEntry>();
        while (nextChildTag()) {
            // zone.size() counts only the elements kept so far, so the default id is the position
            // among recognised elements; a skipped unknown element uses up no id.
            IEntry element = readElement(zone.size());
            if (element != null) {
                zone.add(element);
            }
        }
        return zone;
    }

    /**
     * Reads one element and its children. Unknown elements are skipped and give null.
     */
    private IEntry readElement(int index) throws XmlPullParserException, IOException {
        String name = mParser.getName();

        // The common attributes are read first, while the parser is still on the element's start
        // tag, because readFrameAndImages then moves past it. An element without a uid takes a
        // generated one even if it turns out to be unknown and is skipped.
        int uid = getUid();
        int id = getInt("id", index);
        int zOrder = getInt("zOrder", 0);
        String title = mParser.getAttributeValue(null, "title");
        boolean icon = getBoolean("icon", false);
        // interactive defaults to true for page elements.
        boolean interactive = getBoolean("interactive", true);

        if (name.equals(GALLERY)) {
            GalleryVO galleryVO = new GalleryVO(uid, id, zOrder, title, icon, interactive);
            galleryVO.direction = mParser.getAttributeValue(null, "direction");
            galleryVO.onStage = getBoolean("onStage", true);
            galleryVO.images = new ArrayList<ImageVO>();
            galleryVO.frameVO = readFrameAndImages(galleryVO.images, null);
            return checkFrame(galleryVO);
        }
        if (name.equals(SEQUENCE)) {
            ImageSequenceVO sequenceVO = new ImageSequenceVO(uid, id, zOrder, title, icon, interactive);
            sequenceVO.direction = mParser.getAttributeValue(null, "direction");
            sequenceVO.onStage = getBoolean("onStage", true);
            sequenceVO.continuous = getBoolean("continuous", false);
            sequenceVO.accelerometerEnabled = getBoolean("accelerometerEnabled", false);
            sequenceVO.initialIndex = getInt("initialIndex", 0);
            sequenceVO.images = new ArrayList<ImageVO>();
            sequenceVO.frameVO = readFrameAndImages(sequenceVO.images, null);
            return checkFrame(sequenceVO);
        }
        if (name.equals(VIDEO)) {
            VideoVO videoVO = new VideoVO(uid, id, zOrder, title, icon, interactive);
            videoVO.external = getBoolean("external", false);
            String src = getRequiredAttribute("src");
            // An external source is kept as written, for example a full URL; otherwise it is
            // resolved against the publication folder.
            videoVO.src = videoVO.external ? src : resolvePath(src);
            videoVO.loop = getBoolean("loop", false);
            videoVO.autoplay = getBoolean("autoplay", false);
            videoVO.exclusivePlayback = getBoolean("exclusivePlayback", false);
            videoVO.onStage = getBoolean("onStage", true);
            videoVO.frameVO = readFrameAndImages(null, null);
            return checkFrame(videoVO);
        }
        if (name.equals(WEBVIEW)) {
            WebViewVO webViewVO = new WebViewVO(uid, id, zOrder, title, icon, interactive);
            webViewVO.external = getBoolean("external", false);
            String url = getRequiredAttribute("url");
            webViewVO.url = webViewVO.external ? url : resolvePath(url);
            webViewVO.frameVO = readFrameAndImages(null, null);
            return checkFrame(webViewVO);
        }
        if (name.equals(SCROLLVIEW)) {
            ScrollViewVO scrollViewVO = new ScrollViewVO(uid, id, zOrder, title, icon, interactive);
            scrollViewVO.bounces = getBoolean("bounces", false);
            scrollViewVO.direction = mParser.getAttributeValue(null, "direction");
            scrollViewVO.images = new ArrayList<ImageVO>();
            SizeVO[] contentSize = new SizeVO[1];
            scrollViewVO.frameVO = readFrameAndImages(scrollViewVO.images, contentSize);
            // Throws for a missing frame before the content size is checked; the returned value is
            // the same object, so it is not needed.
            checkFrame(scrollViewVO);
            // contentSize is a one-slot array so that readFrameAndImages can hand back a second
            // result; the slot stays null unless a content child was present.
            if (contentSize[0] == null) {
                throw new XmlPullParserException("Scroll view " + uid + " has no content size", mParser, null);
            }
            scrollViewVO.contentSizeVO = contentSize[0];
            return scrollViewVO;
        }
        if (name.equals(LINK)) {
            LinkVO linkVO = new LinkVO(uid, id, zOrder, title, icon, interactive);
            // Unlike video and web view sources, the url is not resolved.
            linkVO.url = mParser.getAttributeValue(null, "url");
            linkVO.page = getInt("page", -1);
            // A link needs a target. page="0" is valid, while a missing page defaults to -1 and
            // passes only when a url is present.
            if (linkVO.url == null && linkVO.page < 0) {
                throw new XmlPullParserException("Link " + uid + " has neither url nor page", mParser, null);
            }
            linkVO.frameVO = readFrameAndImages(null, null);
            return checkFrame(linkVO);
        }

        // For an unknown element, its children are consumed so that the zone loop continues with
        // the next sibling.
        skip();
        return null;
    }

    private IEntry checkFrame(PageElementVO element) throws XmlPullParserException {
        if (element.getFrameVO() == null) {
            throw new XmlPullParserException("Element " + element.uid + " has no frame", mParser, null);
        }
        // The cast fails at run time for a PageElementVO subclass that does not implement IEntry.
        return (IEntry) element;
    }

    /**
     * Reads the children of an element: its frame, its images when images is given, and the
     * content size when contentSize is given. Returns the frame.
     */
    private FrameVO readFrameAndImages(ArrayList<ImageVO> images, SizeVO[] contentSize)
            throws XmlPullParserException, IOException {
        FrameVO frameVO = null;
        while (nextChildTag()) {
            String name = mParser.getName();
            if (name.equals(FRAME)) {
                frameVO = readFrame();
            } else if (name.equals(IMAGE) && images != null) {
                // An image child is read only when a list is given; for video, web view and link
                // elements it is skipped along with its content.
                images.add(readImage());
            } else if (name.equals(CONTENT) && contentSize != null) {
                // The attributes must be read before skip moves off the start tag; a later content
                // child overwrites an earlier one.
                contentSize[0] = new SizeVO(getInt("width", 0), getInt("height", 0));
                skip();
            } else {
                skip();
            }
        }
        return frameVO;
    }

    private ImageVO readImage() throws XmlPullParserException, IOException {
        String src = resolvePath(getRequiredAttribute("src"));
        int width = getInt("width", 0);
        int height = getInt("height", 0);
        String description = null;
        FrameVO frameVO = null;

        while (nextChildTag()) {
            String name = mParser.getName();
            if (name.equals(DESCRIPTION)) {
                // nextText returns the text and leaves the parser on the description's end tag, so
                // no skip is needed.
                description = mParser.nextText();
            } else if (name.equals(FRAME)) {
                frameVO = readFrame();
            } else {
                skip();
            }
        }
        // When absent, width and height default to 0 and description and frame default to null.
        return new ImageVO(src, width, height, description, frameVO);
    }

    private FrameVO readFrame() throws XmlPullParserException, IOException {
        // Missing coordinates default to 0, so an empty frame tag gives a zero-size rectangle at
        // the origin.
        FrameVO frameVO = new FrameVO(getInt("x", 0), getInt("y", 0), getInt("width", 0), getInt("height", 0));
        // Consumes any children and the frame's end tag, as the callers' loops require.
        skip();
        return frameVO;
    }

    //----------------------------------
    //  Helpers
    //----------------------------------

    /**
     * Moves to the next child start tag of the current element. Returns false on the element's
     * end tag.
     */
    private boolean nextChildTag() throws XmlPullParserException, IOException {
        while (true) {
            // Text, whitespace and other events between tags are passed over.
            int event = mParser.next();
            if (event == XmlPullParser.START_TAG) {
                return true;
            }
            if (event == XmlPullParser.END_TAG) {
                // Children are always consumed whole, so the end tag met here belongs to the
                // current element.
                return false;
            }
            if (event == XmlPullParser.END_DOCUMENT) {
                // Without this check a truncated file would loop forever, because next keeps
                // returning END_DOCUMENT.
                throw new XmlPullParserException("Unexpected end of document", mParser, null);
            }
        }
    }

    /**
     * Skips the rest of the current element, children included, and stops on its end tag.
     */
    private void skip() throws XmlPullParserException, IOException {
        // Depth starts at 1 for the start tag the parser is on. For a containing b, the events are
        // b start (2), b end (1), a end (0).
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
                    throw new XmlPullParserException("Unexpected end of document", mParser, null);
            }
        }
    }

    /**
     * "/pages/1.png" in folder "/data/pub/" gives "/data/pub/pages/1.png".
     */
    private String resolvePath(String src) {
        if (src == null || src.length() == 0) {
            return null;
        }
        if (src.startsWith("/")) {
            // The leading slash is dropped so it does not double the folder's trailing separator;
            // a path without a slash resolves the same way.
            src = src.substring(1);
        }
        return mPublicationPath + src;
    }

    private int getUid() {
        String value = mParser.getAttributeValue(null, "uid");
        if (value == null) {
            // Post-decrement returns the current value, so the first generated uid is -1 and the
            // next is -2.
            return mNextGeneratedUid--;
        }
        // trim allows spaces around the number; a non-number throws NumberFormatException, which
        // makes parse return null.
        return Integer.parseInt(value.trim());
    }

    private String getRequiredAttribute(String name) throws XmlPullParserException {
        String value = mParser.getAttributeValue(null, name);
        if (value == null) {
            // Example message: "<sound> needs the attribute src".
            throw new XmlPullParserException("<" + mParser.getName() + "> needs the attribute " + name, mParser, null);
        }
        return value;
    }

    private String getAttributeOrEmpty(String name) {
        String value = mParser.getAttributeValue(null, name);
        return (value == null) ? "" : value;
    }

    private int getInt(String name, int defaultValue) {
        String value = mParser.getAttributeValue(null, name);
        if (value == null) {
            return defaultValue;
        }
        // The default applies only when the attribute is absent; an empty or non-numeric value
        // throws instead.
        return Integer.parseInt(value.trim());
    }

    /**
     * Only "true" (any case) is true.
     */
    private boolean getBoolean(String name, boolean defaultValue) {
        String value = mParser.getAttributeValue(null, name);
        if (value == null) {
            return defaultValue;
        }
        // Any other value, such as "yes" or "1", gives false even when the default is true.
        return Boolean.parseBoolean(value.trim());
    }
}
