/*
 * Drives the news tab and the news detail screen through Robolectric against the rule's local API
 * server. Opening the tab waits for the first page; scrolling to the end fetches the next page;
 * pull-to-refresh drops back to one page; the filter spinner narrows the list by news type.
 * Tapping a row opens the detail screen, whose related items, web view body and share button are
 * checked. The last test stops the server to show that a failed next-page fetch is tried again
 * once the server is back.
 */
package vn.privanor.yosport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * News tab and news detail, from the app's start against the local server (15 news: two
 * pages of 12).
 */
@RunWith(RobolectricTestRunner.class)
public class NewsJobTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets a new ApiServer
     * rule, reachable as api.server.
     */
    @Rule
    public final AppDriver.ApiServer api = new AppDriver.ApiServer();

    /** Selects the news tab; returns its list once filled. */
    private static ListView openNewsTab(MainDrawerActivity main) {
        AppDriver.tap(main, main.getString(R.string.main_tab_news));
        ListView list = (ListView) main.findViewById(R.id.news_fragment_rv);
        // Twelve is the first page size, so waiting for it ensures the first response has arrived
        // before anything reads the list.
        AppDriver.waitForCount(list, 12);
        return list;
    }

    @Test
    public void newsTabPagesFiltersRefreshesAndOpensDetail() {
        MainDrawerActivity main = LoginJobTest.startMain("45201");
        ListView list = openNewsTab(main);
        assertTrue(AppDriver.texts(list).contains("Hà Nội dẫn đầu V-League"));

        AppDriver.scrollToEnd(list);
        // The end of the list asks for page two, which holds the last 3 of the 15 items (12 + 3).
        AppDriver.waitForCount(list, 15);
        AppDriver.scrollToEnd(list);
        assertTrue(AppDriver.texts(list).contains("Giải trẻ khởi tranh"));

        // The cast depends on the layout nesting the list one container below the
        // SwipeRefreshLayout; a refresh reloads only page one, back to 12.
        AppDriver.pullToRefresh((SwipeRefreshLayout) list.getParent().getParent());
        AppDriver.waitForCount(list, 12);

        // "Tin ngắn" (short news, type 2): 4 of the 15.
        ((Spinner) main.findViewById(R.id.news_fragment_sp_filter)).setSelection(3);
        // Waiting for exactly 4 shows that the spinner change replaced the list rather than
        // appending to it.
        AppDriver.waitForCount(list, 4);
        List<String> texts = AppDriver.texts(list);
        assertTrue(texts.contains("Sài Gòn thắng nhẹ"));
        assertFalse(texts.contains("Tin tức") || texts.contains("Chuyển nhượng"));

        AppDriver.tap(main, "Sài Gòn thắng nhẹ");
        // Waits up to 3000 ms for the next started activity.
        Activity detail = AppDriver.waitForNext(3000);
        assertTrue(detail instanceof NewsDetailActivity);
        assertTrue(AppDriver.screenTexts(detail).contains("Sài Gòn thắng nhẹ"));
    }

    @Test
    public void newsDetailShowsRelatedOpensOneAndShares() {
        // The share reward asserted at the end is only checked here, where the user is logged in
        // before the app starts.
        AppDriver.loggedIn("demo", "demo123");
        MainDrawerActivity main = LoginJobTest.startMain("45201");
        openNewsTab(main);
        AppDriver.tap(main, "Hà Nội dẫn đầu V-League");
        Activity detail = AppDriver.waitForNext(3000);
        assertTrue(AppDriver.waitForTexts(detail, "Tin tức", "Hà Nội dẫn đầu V-League",
                "Sau vòng 3, Hà Nội đứng đầu bảng.", "» London FC thắng đậm", "» Đà Nẵng có HLV mới"));
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data
                .contains("<p>Hà Nội giành 7 điểm sau 3 trận.</p>"));

        AppDriver.tap(detail, "» London FC thắng đậm");
        // Opening a related item finishes the current detail, so details do not pile up on the
        // back stack.
        assertTrue(detail.isFinishing());
        Activity related = AppDriver.waitForNext(3000);
        assertTrue(AppDriver.waitForTexts(related, "London FC thắng 3-1.", "» Hà Nội dẫn đầu V-League"));

        related.findViewById(R.id.toolbar_bt_share).performClick();
        assertEquals("com.facebook.FacebookActivity", AppDriver.facebookShared(related, "100_4").getComponent().getClassName());
        assertTrue(AppDriver.waitForTexts(related, "Chúc mừng bạn đã chia sẻ thành công, bạn nhận được 5 điểm."));
    }

    @Test
    public void nextPageLoadsOnceTheServerIsBack() throws Exception {
        MainDrawerActivity main = LoginJobTest.startMain("45201");
        ListView list = openNewsTab(main);
        // With the server down, the next-page request fails while the list keeps its 12 rows.
        api.server.stop();
        try {
            AppDriver.scrollToEnd(list);
            AppDriver.settle(1500);
            assertEquals(12, list.getCount());
        } finally {
            // In finally, so the server comes back even when the assertion above fails.
            api.restart();
        }
        // A new scroll must fetch the page again, which shows the failed fetch did not mark page
        // two as loaded.
        AppDriver.scrollToEnd(list);
        AppDriver.waitForCount(list, 15);
    }
}
