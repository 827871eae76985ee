/*
 * Checks that PublicationParser turns publication XML into the model and returns null, not an
 * exception, for broken input. Relative paths in the XML come back prefixed with the folder given
 * to the constructor, as the sample's expected values show. element reaches one interactive
 * element through a page's zones so it can be cast to its type. parse wraps an inline string as a
 * UTF-8 stream, so each malformed case fits on one line.
 */
package com.brisanor.android.cmn.parsers;

import com.brisanor.android.cmn.models.interactivity.GalleryVO;
import com.brisanor.android.cmn.models.interactivity.ImageSequenceVO;
import com.brisanor.android.cmn.models.interactivity.LinkVO;
import com.brisanor.android.cmn.models.interactivity.ScrollViewVO;
import com.brisanor.android.cmn.models.interactivity.VideoVO;
import com.brisanor.android.cmn.models.interactivity.WebViewVO;
import com.brisanor.android.cmn.models.publication.CategoryVO;
import com.brisanor.android.cmn.models.publication.PageVO;
import com.brisanor.android.cmn.models.publication.PublicationVO;
import com.brisanor.android.cmn.models.publication.ScopeVO;
import com.brisanor.android.cmn.models.publication.TopicVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PublicationParserTest {

    /**
     * Folder prefix the parser puts before relative paths; the expected paths are built from it.
     */
    private static final String FOLDER = "/data/sample/";

    private static IEntry element(PageVO page, int zone, int index) {
        // Zones are a list of lists: the first index picks the zone on the page, the second the
        // element within that zone.
        return page.dataVO.zones.get(zone).get(index);
    }

    private static IEntry parse(String xml) {
        return new PublicationParser(FOLDER).parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void theSampleGivesPagesCategoriesTopicsSoundsAndEachElementType() throws Exception {
        PublicationVO publication = (PublicationVO) new PublicationParser(FOLDER)
                .parse(new FileInputStream("stubs/server/data/publications/sample/publication.xml"));
        assertEquals(6, publication.pages.size());
        assertEquals(FOLDER + "search.db", publication.textSearchDatabase);
        assertEquals(4, publication.categories.size());
        assertEquals("Features", ((CategoryVO) publication.pages.get(3).categoryVO).title);
        // The fourth page is in Features but the category's first page is index 2, and the
        // category is found from a new CategoryVO built from its title alone.
        assertEquals(2, publication.getFirstPageIndexOfCategory(new CategoryVO("Features")));
        assertEquals(4, ((TopicVO) publication.topics.get(3)).page);
        assertEquals(ScopeVO.Type.CATEGORY, publication.sounds.get(1).scopeVO.type);
        assertEquals(FOLDER + "pages/page0.png", publication.pages.get(0).dataPathVO.src);
        assertEquals(768, publication.pages.get(0).getFrameVO().width);

        LinkVO pageLink = (LinkVO) element(publication.pages.get(0), 0, 0);
        assertEquals(2, pageLink.page);
        // An absolute URL keeps no folder prefix, whereas the web view's relative path on page 1
        // gets one.
        assertEquals("https://example.org/", ((LinkVO) element(publication.pages.get(0), 0, 1)).url);
        assertEquals(FOLDER + "web/widget", ((WebViewVO) element(publication.pages.get(1), 0, 0)).url);
        GalleryVO gallery = (GalleryVO) element(publication.pages.get(2), 0, 0);
        assertEquals(3, gallery.images.size());
        assertEquals(FOLDER + "gallery/g1.png", gallery.images.get(0).src);
        assertEquals("The quay at dawn", gallery.images.get(0).description);
        // The image sequence and the scroll view share page 3's zones: the sequence is in the
        // first zone, the scroll view in the second.
        assertEquals(6, ((ImageSequenceVO) element(publication.pages.get(3), 0, 0)).images.size());
        ScrollViewVO scroll = (ScrollViewVO) element(publication.pages.get(3), 1, 0);
        assertEquals(1280, scroll.contentSizeVO.width);
        assertEquals(2, scroll.images.size());
        VideoVO video = (VideoVO) element(publication.pages.get(4), 0, 0);
        assertEquals(FOLDER + "video/clip.mp4", video.src);
        assertFalse(video.autoplay);
        // Flags absent or set off in the sample come back false for both the video's autoplay and
        // this gallery's onStage.
        assertFalse(((GalleryVO) element(publication.pages.get(5), 0, 0)).onStage);
    }

    @Test
    public void malformedFilesGiveNoPublication() {
        // Smallest page the parser accepts: an image and a frame, with %s marking where a zone is
        // inserted.
        String page = "<page image=\"/p.png\"><frame x=\"0\" y=\"0\" width=\"10\" height=\"10\"/>%s</page>";
        // Baseline: the same page in a complete document parses, so each null below comes from the
        // one thing changed.
        assertTrue(parse("<publication><pages>" + String.format(page, "") + "</pages></publication>") instanceof PublicationVO);
        // The closing root tag is missing, so the document is not well-formed.
        assertNull(parse("<publication><pages>" + String.format(page, "") + "</pages>"));
        // Wrong root element.
        assertNull(parse("<magazine><pages>" + String.format(page, "") + "</pages></magazine>"));
        // A publication with no pages.
        assertNull(parse("<publication><pages/></publication>"));
        // A page without its frame.
        assertNull(parse("<publication><pages><page image=\"/p.png\"/></pages></publication>"));
        // A link with neither a page nor a URL.
        assertNull(parse("<publication><pages>" + String.format(page, "<zone><link uid=\"1\"><frame x=\"0\" y=\"0\" width=\"1\" height=\"1\"/></link></zone>") + "</pages></publication>"));
        // A gallery with images but no frame.
        assertNull(parse("<publication><pages>" + String.format(page, "<zone><gallery uid=\"1\"><image src=\"/g.png\"/></gallery></zone>") + "</pages></publication>"));
        // A link whose uid is not a number.
        assertNull(parse("<publication><pages>" + String.format(page, "<zone><link uid=\"x\" page=\"1\"><frame x=\"0\" y=\"0\" width=\"1\" height=\"1\"/></link></zone>") + "</pages></publication>"));
        // A null stream also gives null rather than throwing.
        assertNull(new PublicationParser(FOLDER).parse(null));
    }
}
