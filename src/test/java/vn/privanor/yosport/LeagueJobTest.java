/*
 * Opens a league's detail screen and checks that each pager tab holds only that league's items
 * from the local API server. The first test enters from the drawer's league list and walks the
 * match, clip, news and fixture tabs through showTab. It also checks that tapping a match starts
 * its detail screen. The second test launches the screen with a league the server has no items for
 * and expects every tab's empty text.
 */
package vn.privanor.yosport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import vn.privanor.yosport.model.League;
import vn.privanor.yosport.model.Match;
import vn.privanor.yosport.util.GsonUtils;
import vn.privanor.yosport.util.Utils;

/**
 * League detail from a drawer league: every tab fills with that league's items from the
 * server, and a match opens its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class LeagueJobTest {
    @Rule
    public final AppDriver.ApiServer api = new AppDriver.ApiServer();

    /**
     * Returns the same activity so the caller can chain findViewById on the tab it just showed.
     */
    private static LeagueDetailActivity showTab(LeagueDetailActivity league, int tab) {
        league.getViewPager().setCurrentItem(tab);
        AppDriver.settle(1500);
        return league;
    }

    @Test
    public void leagueTabsShowThatLeague() {
        // startApp returns with the drawer open, so the league entries can be tapped.
        MainDrawerActivity main = LoginJobTest.startApp("45201");
        AppDriver.tap(main, "Giải đấu");
        AppDriver.tap(main, "V-League");
        LeagueDetailActivity league = (LeagueDetailActivity) AppDriver.next();
        AppDriver.settle(2000);

        ViewPager pager = league.getViewPager();
        // The screen opens on tab 1, the match list. The league name view from the info page is
        // still found, so that page is kept by the pager.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("V-League", ((TextView) league.findViewById(R.id.league_info_fragment_tv_league_name)).getText().toString());
        StickyListHeadersListView matches = (StickyListHeadersListView) league.findViewById(R.id.match_fragment_lv);
        assertEquals(5, matches.getCount());
        Match first = (Match) matches.getAdapter().getItem(0);
        // The expected date comes from the first match's own play time through Utils, so the check
        // does not hard-code a date string.
        assertTrue(AppDriver.texts(matches).containsAll(Arrays.asList(Utils.formatShortDateMatchTime(first.getPlayTime()), "ĐÀ NẴNG VS HÀ NỘI")));

        AbsListView clips = (AbsListView) showTab(league, 2).findViewById(R.id.video_fragment_rv);
        // The first text of each of the first two rows gives the clip titles in order.
        assertEquals(Arrays.asList("Bàn thắng Sài Gòn", "Xem lại Hà Nội - Sài Gòn"), Arrays.asList(
                AppDriver.texts(clips.getChildAt(0)).get(0), AppDriver.texts(clips.getChildAt(1)).get(0)));
        assertEquals(2, clips.getCount());

        AbsListView news = (AbsListView) showTab(league, 3).findViewById(R.id.news_fragment_rv);
        assertEquals(4, news.getCount());
        ((Spinner) league.findViewById(R.id.news_fragment_sp_filter)).setSelection(1);
        AppDriver.settle(1500);
        assertEquals(2, news.getCount());
        assertTrue(AppDriver.texts(news).containsAll(Arrays.asList("Hà Nội dẫn đầu V-League", "Đà Nẵng có HLV mới")));

        StickyListHeadersListView fixture = (StickyListHeadersListView) showTab(league, 4).findViewById(R.id.fixture_fragment_lv);
        assertEquals(5, fixture.getCount());
        assertTrue(AppDriver.texts(fixture).contains("Hải Phòng 2 - 1 Sài Gòn"));

        // Returns to the match tab so the row to tap is shown.
        showTab(league, 1);
        AppDriver.tap(league, "HẢI PHÒNG VS SÀI GÒN");
        Intent detail = shadowOf(league).getNextStartedActivity();
        assertEquals(MatchDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The tapped row is match 1003, which the detail intent carries serialized.
        assertEquals(Long.valueOf(1003), ((Match) detail.getSerializableExtra("match")).getId());
    }

    @Test
    public void leagueWithoutItemsShowsEmptyTabs() {
        // The league is built from JSON with only an id and a name; the server holds no matches,
        // clips or news for id 9.
        League cup = GsonUtils.getGson().fromJson("{\"id\":9,\"name\":\"Cúp Quốc gia\"}", League.class);
        LeagueDetailActivity league = AppDriver.launch(LeagueDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LeagueDetailActivity.class).putExtra("league", cup));
        AppDriver.settle(1500);
        // Each of tabs 2 to 4 is shown in turn so it loads and shows its empty text.
        for (int tab = 2; tab <= 4; tab++) {
            showTab(league, tab);
        }
        List<String> texts = AppDriver.texts(league.getViewPager());
        // Passing the texts as the message shows what was found if a text is missing.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Cúp Quốc gia", "Không có trận đấu nào", "Không có video nào", "Không có tin tức nào")));
        assertEquals(0, ((StickyListHeadersListView) league.findViewById(R.id.match_fragment_lv)).getCount());
    }
}
