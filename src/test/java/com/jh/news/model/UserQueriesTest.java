/*
 * Checks the model queries the user screens make for one logged-in account: profile and weather,
 * paper subscriptions, profile edits, photo upload, favourites and comments. setUp logs in before
 * every test. Each query runs through TestApp.call, which hands it a done callback, and the test
 * then reads the state left on the model object that made the query. Tests that change the stored
 * profile or subscriptions restore it in a finally block. The favourites and comment tests instead
 * compare against counts taken first, or post text that no earlier run could have posted.
 */
package com.jh.news.model;

import static com.jh.news.TestApp.call;
import static com.jh.news.TestApp.login;
import static com.jh.news.TestApp.screen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jh.news.Common;
import com.jh.news.NewsApplication;
import com.jh.news.activity.BaseActivity;
import com.jh.news.db.ProvinceDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import stubserver.StubRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The calls the user centre, the profile screens, the paper editor, the article and the comment
 * screens make for a logged-in user, against the stand-in server.
 */
@RunWith(StubRunner.class)
public class UserQueriesTest {

    /**
     * The id the logged-in account is expected to have; the photo test also expects it as a folder
     * in the photo URL.
     */
    private static final String USER_ID = "e0000000-0000-0000-0000-000000000001";
    private static final String BEIJING_DAILY = "a0000000-0000-0000-0000-000000000001";
    private static final String BEIJING_EVENING = "a0000000-0000-0000-0000-000000000002";

    private BaseActivity screen;

    @Before
    public void setUp() {
        screen = screen();
        login("13800000000", "123456");
    }

    /**
     * A new User filled by queryData, so it shows what the server holds now, not what an earlier
     * call left on another User; tests use it to read back stored changes.
     */
    private User queriedUser() {
        User user = new User();
        call(done -> user.queryData(screen, done));
        return user;
    }

    /** The newest news of a column of 北京日报, as the column list shows it. */
    private ReturnNewsDTO newestNews(String partName) {
        ReturnPaperDTO paper = new ReturnPaperDTO(BEIJING_DAILY);
        call(done -> paper.queryPaper(screen, null, done));
        // Column names must match exactly; an unknown name fails with the AssertionError below,
        // while a matching column with no news fails at get(0) with IndexOutOfBoundsException.
        for (ReturnPartDTO part : paper.getReturnPartListDTO().getPartList()) {
            if (part.getPartName().equals(partName)) {
                call(done -> part.queryRefreshNews(screen, done));
                return part.getNewsList().get(0);
            }
        }
        throw new AssertionError("no column " + partName);
    }

    /**
     * Returns the first paper whose id matches; a missing id fails the test with that id instead
     * of giving null.
     */
    private static ReturnPaperDTO paper(List<ReturnPaperDTO> papers, String paperId) {
        for (ReturnPaperDTO paper : papers) {
            if (paper.getPaperId().equals(paperId)) {
                return paper;
            }
        }
        throw new AssertionError("no paper " + paperId);
    }

    @Test
    public void queryDataGivesTheProfileAndTheWeather() {
        ReturnUserDTO profile = queriedUser().getReturnUserDTO();

        assertTrue(profile.isResult());
        assertEquals(USER_ID, profile.getUserId());
        assertEquals("110100", profile.getHometownCode());
        // Only the first weather entry is checked, and it is expected to be 北京's, with a low of -2
        // and a high of 9.
        ReturnWeatherDTO beijing = profile.getWeatherInfo().get(0);
        assertEquals("北京", beijing.getCity());
        assertEquals("晴", beijing.getConditions());
        assertEquals(-2, beijing.getMinTemperature());
        assertEquals(9, beijing.getMaxTemperature());
    }

    @Test
    public void querySetPaperSendsOrderPapersWithTheFirstAsDefault() {
        PaperListHelper helper = new PaperListHelper();
        call(done -> helper.queryAllPaperList(screen, done));
        List<ReturnPaperDTO> all = helper.getReturnPaperListDTO().getPaperInfoDTOs();
        User user = queriedUser();
        try {
            // The order sent is BEIJING_EVENING then BEIJING_DAILY, so the first entry, the
            // expected default, is the evening paper.
            List<ReturnPaperDTO> order = new ArrayList<>(List.of(paper(all, BEIJING_EVENING),
                    paper(all, BEIJING_DAILY)));
            call(done -> user.querySetPaper(screen, order, done));
            assertTrue(user.isResult());
            // the login sync sends the very list the profile holds
            List<ReturnPaperDTO> held = user.getReturnUserDTO().getPaperInfoList().getPaperInfoDTOs();
            // Passing the list the profile itself holds must leave that list at its 2 entries.
            call(done -> user.querySetPaper(screen, held, done));
            assertEquals(2, held.size());

            // A fresh query reads the order back: [evening, daily] comes back in that order, with
            // only the first flagged as default.
            List<ReturnPaperDTO> subscribed = queriedUser().getReturnUserDTO().getPaperInfoList()
                    .getPaperInfoDTOs();
            assertEquals(2, subscribed.size());
            assertEquals(BEIJING_EVENING, subscribed.get(0).getPaperId());
            assertTrue(subscribed.get(0).isDefault());
            assertEquals(BEIJING_DAILY, subscribed.get(1).getPaperId());
            assertFalse(subscribed.get(1).isDefault());
        } finally {
            // Runs even when an assertion fails, leaving the account subscribed to BEIJING_DAILY
            // alone.
            call(done -> user.querySetPaper(screen,
                    new ArrayList<>(List.of(paper(all, BEIJING_DAILY))), done));
        }
    }

    @Test
    public void theProfileSettersReachUpdateUserInfo() {
        User user = queriedUser();
        // Taken before any setter runs; the finally block sends it back with querySetData so later
        // tests see the profile as it was.
        ReturnUserDTO seeded = user.getReturnUserDTO().copy();
        try {
            // The result flag is checked after the first and the last setter; stored values are
            // checked only through the fresh query below.
            call(done -> user.querySetUserName(screen, "读报人", done));
            assertTrue(user.getReturnUserDTO().isResult());
            call(done -> user.querySetUserSex(screen, "1", done));
            call(done -> user.querySetPersonalized(screen, "周末读报", done));
            call(done -> user.querySetAddress(screen, "广州", done));
            call(done -> user.querySetHomeTag(screen, "庙会 河流", done));
            // The hometown comes from a CityDTO looked up by city code; for 440300 the server must
            // store that code and 广东 深圳, province and city joined by a space.
            call(done -> user.querySetHomeTown(screen,
                    ProvinceDBHelper.getInstance().getCityDTOByCityCode("440300"), done));
            assertTrue(user.getReturnUserDTO().isResult());

            ReturnUserDTO stored = queriedUser().getReturnUserDTO();
            assertEquals("读报人", stored.getUserName());
            assertEquals("1", stored.getSex());
            assertEquals("周末读报", stored.getPersonalized());
            // querySetAddress is read back as liveCity and querySetHomeTag as missHome.
            assertEquals("广州", stored.getLiveCity());
            assertEquals("庙会 河流", stored.getMissHome());
            assertEquals("440300", stored.getHometownCode());
            assertEquals("广东 深圳", stored.getHometown());
        } finally {
            call(done -> user.querySetData(screen, seeded, done));
        }
    }

    @Test
    public void aPhotoUploadReturnsTheUrlOfThePhoto() throws Exception {
        User user = queriedUser();
        // Kept as ints so values above 0x7F need no cast each; they are narrowed to bytes below.
        int[] photo = { 0xFF, 0xD8, 0xFF, 0xE0, 0x00, 0x10, 0x4A, 0x46, 0xFF, 0xD9 };
        PostUserPhotoDTO upload = new PostUserPhotoDTO();
        upload.setUserPhoto(photo);

        call(done -> user.queryPostUserPhoto(screen, upload, done));

        assertTrue(user.isResult());
        String url = user.getReturnUserDTO().getPhoto();
        // The URL is the assertion message, so a failure shows where the photo landed.
        assertTrue(url, url.startsWith("http://portal.example/filecontainer/user/" + USER_ID + "/"));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        byte[] served;
        try (InputStream in = connection.getInputStream()) {
            served = in.readAllBytes();
        }
        byte[] sent = new byte[photo.length];
        for (int i = 0; i < photo.length; i++) {
            // Narrowing keeps the low 8 bits, so 0xFF (255) becomes -1.
            sent[i] = (byte) photo[i];
        }
        assertArrayEquals(sent, served);
    }

    @Test
    public void favouritesAddListAndRemoveWithTheTodayAndTotalCounts() {
        ReturnNewsDTO first = newestNews("财经");
        ReturnNewsDTO second = newestNews("体育");
        // The application's own User: its favourites object is fetched once and read again after
        // later adds and removals, so the test depends on those calls updating that same object.
        User user = NewsApplication.getNewsUser();
        call(done -> user.queryMyFavouriteNews(screen, done));
        RetrunFavoritesDTO favourites = user.getRetrunFavoritesDTO();
        assertTrue(favourites.isResult());
        int total = favourites.getTotalCount();
        int today = favourites.getTodayCount();

        call(done -> first.queryAddToFavourite(screen, done));
        assertTrue(first.isResult());
        call(done -> second.queryAddToFavourite(screen, done));
        call(done -> user.queryMyFavouriteNews(screen, done));
        assertEquals(total + 2, favourites.getTotalCount());
        assertEquals(today + 2, favourites.getTodayCount());
        // Index 1 is the first news added; second, added later, comes before it.
        ReturnNewsDTO listed = favourites.getNewsInfoDTOs().get(1);
        assertEquals(first.getNewsId(), listed.getNewsId());
        assertTrue(Common.isToday(listed.getFavoriteDate()));

        // As the favourites list does: the counts it shows drop at once, the today count for
        // news of today.
        call(done -> listed.queryRemoveFavourite(screen, done));
        assertTrue(listed.isResult());
        // No new query here: the total drops by one at once, and the today count drops only if the
        // news was created today; news created earlier leaves it at today + 2 until the list is
        // queried again.
        assertEquals(total + 1, favourites.getTotalCount());
        assertEquals(today + (Common.isToday(listed.getCreatedDate()) ? 1 : 2),
                favourites.getTodayCount());

        // Queried again, the server's today count is today + 1 whatever the created date, since
        // both favourites were made today.
        call(done -> user.queryMyFavouriteNews(screen, done));
        assertEquals(total + 1, favourites.getTotalCount());
        assertEquals(today + 1, favourites.getTodayCount());
        assertEquals(second.getNewsId(), favourites.getNewsInfoDTOs().get(0).getNewsId());
        // Removes the other favourite so the account ends as it began; this runs only when every
        // assertion above passed.
        call(done -> second.queryRemoveFavourite(screen, done));
    }

    @Test
    public void aPostedCommentIsListedAndOneOnAnUnknownNewsAnswersNewsDeleted() {
        ReturnNewsDTO news = newestNews("本地");
        PostCommentDTO comment = new PostCommentDTO();
        comment.setNewId(news.getNewsId());
        // nanoTime makes the text unique, so the newest comment found below is this one and not
        // one from an earlier run.
        comment.setContent("老街修得真好 " + System.nanoTime());

        call(done -> comment.queryPostComment(screen, done));
        assertTrue(comment.isResult());

        call(done -> news.queryRefreshNewsCommentList(screen, done));
        ReturnCommentsDTO comments = news.getReturnCommentsDTO();
        assertTrue(comments.isResult());
        ReturnCommentDTO newest = comments.getNewsInfoDTOs().get(0);
        assertEquals(comment.getContent(), newest.getContent());
        assertNotNull(newest.getCommentTime());
        assertEquals(comments.getNewsInfoDTOs().size(), comments.getCommentCount());

        PostCommentDTO lost = new PostCommentDTO();
        // An id the server is expected not to know: the post must fail, with hasDeleted true.
        lost.setNewId("c0000000-0000-0000-0000-0000000000ff");
        lost.setContent("还在吗");
        call(done -> lost.queryPostComment(screen, done));
        assertFalse(lost.isResult());
        assertTrue(lost.hasDeleted());
    }
}
