/*
 * Runs the paper, column and news queries against the server behind StubRunner and checks their
 * answers and what they leave in column.db and newslist.db. queryPaper wraps
 * ReturnPaperDTO.queryPaper in call, which is handed the query's done callback. Each column from a
 * paper then pages its news with queryRefreshNews and queryMoreNews. PaperListHelper lists papers
 * in full, by city and by search word.
 */
package com.jh.news.model;

import static com.jh.news.TestApp.call;
import static com.jh.news.TestApp.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jh.news.NewsApplication;
import com.jh.news.R;
import com.jh.news.activity.BaseActivity;
import com.jh.news.db.ColumnDBHelper;
import com.jh.news.db.NewsDBHelper;
import com.jh.news.db.ProvinceDBHelper;
import com.jh.news.view.PaperListChinese2Pinyin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import stubserver.StubRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * The paper and news calls the main screen, the column list and the paper choosers make, against
 * the stand-in server.
 */
@RunWith(StubRunner.class)
public class PaperAndNewsQueriesTest {

    /**
     * A paper id that the server answers with five columns and five hot spots.
     */
    private static final String BEIJING_DAILY = "a0000000-0000-0000-0000-000000000001";

    /**
     * The screen that every query takes as its first argument, fetched from TestApp.screen before
     * each test.
     */
    private BaseActivity screen;

    @Before
    public void setUp() {
        screen = screen();
    }

    /**
     * Builds a paper for the id and queries it through call, so the test reads the columns only
     * after done has been handed to the query.
     */
    private ReturnPaperDTO queryPaper(String paperId) {
        ReturnPaperDTO paper = new ReturnPaperDTO(paperId);
        call(done -> paper.queryPaper(screen, null, done));
        return paper;
    }

    /**
     * Collects part ids in list order; the tests compare them as sets, so order is not checked.
     */
    private static List<String> partIds(List<ReturnPartDTO> parts) {
        List<String> ids = new ArrayList<>();
        for (ReturnPartDTO part : parts) {
            ids.add(part.getPartId());
        }
        return ids;
    }

    @Test
    public void queryPaperGivesColumnsAndHotSpotsAndCachesTheColumns() throws Exception {
        assertTrue(new ReturnPaperDTO(BEIJING_DAILY).getPartList().isEmpty()); // not queried yet
        ReturnPaperDTO paper = queryPaper(BEIJING_DAILY);

        ReturnPartListDTO parts = paper.getReturnPartListDTO();
        // Five columns in the server's order, each carrying two default news items.
        assertTrue(parts.isResult());
        List<String> names = new ArrayList<>();
        for (ReturnPartDTO part : parts.getPartList()) {
            names.add(part.getPartName());
            assertEquals(2, part.getDefaultNews().size());
        }
        assertEquals(List.of("要闻", "本地", "财经", "体育", "文娱"), names);
        assertEquals(5, parts.getHotSpotNews().size());
        for (HotSpotNewsDTO hotSpot : parts.getHotSpotNews()) {
            // Each hot-spot image URL is a full URL under the filecontainer path.
            assertTrue(hotSpot.getNewsImageUrl().startsWith("http://news.host.example/filecontainer/"));
        }

        // column.db is written on its own single thread: once a task queued now has run, the
        // rows are in.
        ColumnDBHelper.getInstance().getmThreadPool().submit(() -> { }).get();
        // Reading column.db for the same paper gives back five columns with the same ids, each
        // still holding its two default news items.
        List<ReturnPartDTO> cached = ColumnDBHelper.getInstance().getColumnInfo(paper);
        assertEquals(5, cached.size());
        assertEquals(new HashSet<>(partIds(parts.getPartList())), new HashSet<>(partIds(cached)));
        for (ReturnPartDTO part : cached) {
            assertEquals(2, part.getDefaultNews().size());
        }
    }

    @Test
    public void anUnknownPaperAnswersNoColumns() {
        // An id the server does not know gives a failed result with an empty part list.
        ReturnPaperDTO paper = queryPaper("a0000000-0000-0000-0000-0000000000ff");

        assertFalse(paper.getReturnPartListDTO().isResult());
        assertTrue(paper.getReturnPartListDTO().getPartList().isEmpty());
    }

    @Test
    public void refreshThenMorePageAColumnsNewsIntoNewslistDb() {
        ReturnPartDTO part = queryPaper(BEIJING_DAILY).getReturnPartListDTO().getPartList().get(0);
        assertEquals("要闻", part.getPartName());

        // A refresh loads a first page of 20 and also writes it to newslist.db.
        call(done -> part.queryRefreshNews(screen, done));
        assertTrue(part.getReturnNewsListDTO().isResult());
        assertEquals(20, part.getNewsList().size());
        // Each key pairs the id with the first 20 characters of content, so the database must hold
        // both the right ids and the shortened text.
        Set<String> firstPage = new HashSet<>();
        for (ReturnNewsDTO news : part.getNewsList()) {
            firstPage.add(news.getNewsId() + " " + news.getContent().substring(0, 20));
        }
        Set<String> stored = new HashSet<>();
        for (ReturnNewsDTO news : NewsDBHelper.getInstance().getColumnNews(part)) {
            stored.add(news.getNewsId() + " " + news.getContent()); // the first 20 characters
        }
        assertEquals(firstPage, stored);

        // Each more-page call appends news: 20 + 20 = 40, and two further calls stop at 45, so
        // paging past the end adds no rows.
        call(done -> part.queryMoreNews(screen, done));
        assertEquals(40, part.getNewsList().size());
        call(done -> part.queryMoreNews(screen, done));
        call(done -> part.queryMoreNews(screen, done));
        List<ReturnNewsDTO> all = part.getNewsList();
        assertEquals(45, all.size());
        Set<String> ids = new HashSet<>();
        // Every id is distinct and each item is strictly older than the one before it, so pages
        // join newest first with no overlap.
        for (int i = 0; i < all.size(); i++) {
            ids.add(all.get(i).getNewsId());
            if (i > 0) {
                assertTrue(all.get(i).getCreatedDate().before(all.get(i - 1).getCreatedDate()));
            }
        }
        assertEquals(45, ids.size());
    }

    @Test
    public void newslistDbStoresANewsWithoutTextAndDeletesTheColumnsRows() {
        // A part and a news item that exist only locally, written straight into newslist.db.
        ReturnPartDTO part = new ReturnPartDTO();
        part.setPartId("b0000000-0000-0000-0000-0000000000fe");
        ReturnNewsDTO photoOnly = new ReturnNewsDTO();
        photoOnly.setNewsId("c0000000-0000-0000-0000-0000000000fe");
        photoOnly.setTitle("图片新闻");
        photoOnly.setContent(null); // an answer's "Content":null
        photoOnly.setCreatedDate(new Date());
        NewsDBHelper.getInstance().insert(photoOnly, part.getPartId());
        List<ReturnNewsDTO> stored = NewsDBHelper.getInstance().getColumnNews(part);
        assertEquals(1, stored.size());
        assertEquals("图片新闻", stored.get(0).getTitle());
        // A null content is read back as an empty string, and the title is kept.
        assertEquals("", stored.get(0).getContent());

        // Deleting by part id and news ids reports true and leaves the column empty.
        assertTrue(NewsDBHelper.getInstance().delete(part.getPartId(), new String[] { photoOnly.getNewsId() }));
        assertTrue(NewsDBHelper.getInstance().getColumnNews(part).isEmpty());
    }

    @Test
    public void columnDbReadsWhileItsWritesRunLoseNoRow() throws Exception {
        ReturnPaperDTO paper = queryPaper(BEIJING_DAILY);
        // Each of twenty rounds queues an insert, then reads on the main thread until an empty
        // task queued after the insert has finished; each round must still end with exactly five
        // rows.
        for (int round = 0; round < 20; round++) {
            ColumnDBHelper.getInstance().insert(paper); // the main screen caches, the column grid reads
            Future<?> written = ColumnDBHelper.getInstance().getmThreadPool().submit(() -> { });
            while (!written.isDone()) {
                ColumnDBHelper.getInstance().getColumnInfo(paper);
            }
            assertEquals(5, ColumnDBHelper.getInstance().getColumnInfo(paper).size());
        }
    }

    @Test
    public void refreshingAnUnknownColumnMarksItDeleted() {
        ReturnPartDTO part = new ReturnPartDTO();
        part.setPartId("b0000000-0000-0000-0000-0000000000ff");

        // The server knows no such column, so the refresh marks the part deleted and sets the
        // error to the paper_part_has_deleted string.
        call(done -> part.queryRefreshNews(screen, done));

        assertTrue(part.isDeleted());
        assertEquals(NewsApplication.getInstance().getString(R.string.paper_part_has_deleted),
                part.getReturnNewsListDTO().getError());
    }

    @Test
    public void paperListHelperListsAllPapersByInitialByCityAndBySearch() {
        PaperListHelper helper = new PaperListHelper();

        // Thirteen papers come back, and their initials b, b, g, h, j, n, n, q, s, s, t, t, y
        // never go back to an earlier letter.
        call(done -> helper.queryAllPaperList(screen, done));
        assertTrue(helper.isResult());
        List<ReturnPaperDTO> all = helper.getReturnPaperListDTO().getPaperInfoDTOs();
        assertEquals(13, all.size());
        // The A-Z index needs the rows grouped by the initial the app computes.
        StringBuilder initials = new StringBuilder();
        for (ReturnPaperDTO paper : all) {
            initials.append(PaperListChinese2Pinyin.converterToFirstSpell(paper.getPpaperName()).charAt(0));
        }
        assertEquals("bbghjnnqsstty", initials.toString());

        // By city, code 440300 has only 深圳特区报, while 130100 answers with a successful but empty
        // list.
        call(done -> helper.queryPaperByCity(screen,
                ProvinceDBHelper.getInstance().getCityDTOByCityCode("440300"), done));
        assertTrue(helper.getReturnPaperListDTO().isResult());
        assertEquals(1, helper.getReturnPaperListDTO().getPaperInfoDTOs().size());
        assertEquals("深圳特区报", helper.getReturnPaperListDTO().getPaperInfoDTOs().get(0).getPpaperName());

        call(done -> helper.queryPaperByCity(screen,
                ProvinceDBHelper.getInstance().getCityDTOByCityCode("130100"), done));
        assertTrue(helper.getReturnPaperListDTO().isResult());
        assertTrue(helper.getReturnPaperListDTO().getPaperInfoDTOs().isEmpty());

        // A search for 晚报 returns the two papers whose names contain it, in this order.
        call(done -> helper.querySearchPapers(screen, "晚报", done));
        List<String> found = new ArrayList<>();
        for (ReturnPaperDTO paper : helper.getReturnPaperListDTO().getPaperInfoDTOs()) {
            found.add(paper.getPpaperName());
        }
        assertEquals(List.of("北京晚报", "渝州晚报"), found);
    }
}
