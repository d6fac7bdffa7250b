/*
 * Starts the app from the splash screen on the SIM set in setUp and checks the home tab
 * (HighLightFragment) against the local API server. The tab fills with featured matches, scores,
 * short news and clips. A pull to refresh picks up a result changed on the server, and taps start
 * match and clip detail screens with the tapped item serialized in the intent. Two more tests
 * cover clip paging after a failed page and an unreachable server, which leaves every section on
 * its empty text with the refresh spinner hidden. Loading is asynchronous, so checks wait through
 * shows or a fixed settle.
 */
package vn.privanor.yosport;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ScrollView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import vn.privanor.yosport.model.Clip;
import vn.privanor.yosport.model.Match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab (HighLightFragment) fills from the server, reloads on a pull, opens a match and a clip. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {
    @Rule
    public final AppDriver.ApiServer api = new AppDriver.ApiServer();

    @Before
    public void setUp() {
        // With operator 45201, LoginJobTest.startMain shows that the splash leads straight to the
        // main screen, with no prompt to skip.
        AppDriver.simOperator("45201");
    }

    /**
     * The home tab is a child of the main app fragment, so it is found in that fragment's child
     * manager rather than the activity's.
     */
    private static HighLightFragment home(MainDrawerActivity main) {
        return AppDriver.fragment(main.getMainAppFragment().getChildFragmentManager(), HighLightFragment.class);
    }

    /**
     * Polls the view's texts through AppDriver.waitFor for up to 5000 ms; the result goes to
     * assertTrue, so a text that never appears fails the test.
     */
    private static boolean shows(final View view, final String text) {
        return AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.texts(view).contains(text);
            }
        }, 5000);
    }

    @Test
    public void homeFillsRefreshesAndOpensMatchAndClip() {
        List<Activity> reached = AppDriver.start(SplashActivity.class, 3000);
        // The last activity reached from the splash is the main screen.
        MainDrawerActivity main = (MainDrawerActivity) reached.get(reached.size() - 1);
        View home = home(main).getView();
        assertTrue(shows(home, "Hà Nội vs Hải Phòng"));                 // featured matches 1001, 1002, 2001
        List<String> texts = AppDriver.texts(home);
        assertTrue(texts.contains("Sài Gòn vs Đà Nẵng"));
        assertTrue(texts.contains("London FC vs Manchester FC"));
        assertFalse(texts.contains("Hải Phòng vs Sài Gòn"));           // 1003 is not featured
        assertTrue(texts.contains("1 : 0"));
        assertTrue(texts.contains("Bàn thắng đẹp nhất tuần"));          // the first short news (type 2)
        assertTrue(texts.contains("Highlight Hà Nội - Hải Phòng"));     // clips 1 and 2
        assertTrue(texts.contains("Bàn thắng Sài Gòn"));

        // Changes match 1001's result on the server; only a reload after the pull can show 2 : 2
        // in place of 1 : 0.
        api.server.finishMatch(1001, 2, 2);
        AppDriver.pullToRefresh((SwipeRefreshLayout) home.findViewById(R.id.swipe));
        assertTrue(shows(home, "2 : 2"));

        AppDriver.tap(main, "Hà Nội vs Hải Phòng");
        // Reads the intent the tap started, without running that activity.
        Intent match = shadowOf(main).getNextStartedActivity();
        assertEquals(MatchDetailActivity.class.getName(), match.getComponent().getClassName());
        assertEquals(Long.valueOf(1001), ((Match) match.getSerializableExtra("match")).getId());

        AppDriver.tap(main, "Bàn thắng Sài Gòn");
        Intent clip = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), clip.getComponent().getClassName());
        assertEquals(Long.valueOf(2), ((Clip) clip.getSerializableExtra("video")).getId());
    }

    @Test
    public void clipPagingRecoversAfterAFailedPage() throws Exception {
        List<Activity> reached = AppDriver.start(SplashActivity.class, 3000);
        MainDrawerActivity main = (MainDrawerActivity) reached.get(reached.size() - 1);
        View home = home(main).getView();
        GridView clips = (GridView) home.findViewById(R.id.high_light_fragment_rv_videos);
        assertTrue(shows(home, "Bàn thắng Sài Gòn"));
        assertEquals(12, clips.getCount());                            // 13 clips: pages of 12
        api.server.stop();
        // The finally block restarts the server even when the assertion fails, so later steps and
        // tests find it running.
        try {
            scrollToEnd(home);
            AppDriver.settle(1500);
            assertEquals(12, clips.getCount());
        } finally {
            api.restart();
        }
        scrollToEnd(home);
        AppDriver.settle(1500);
        // The retried page brings the last clip: 12 + 1 = 13.
        assertEquals(13, clips.getCount());
    }

    /** Drags the home page to its end; the next drawn frame reports the scroll. */
    private static void scrollToEnd(View home) {
        ScrollView page = (ScrollView) home.findViewById(R.id.high_light_fragment_sv_layout);
        // Scrolling to the child's full height goes past the end; ScrollView clamps it to the
        // bottom.
        page.scrollTo(0, page.getChildAt(0).getHeight());
        AppDriver.reportScroll(page);
    }

    @Test
    public void serverUnreachableLeavesHomeEmpty() {
        api.server.stop();
        // Launched directly with the server already down, so every home request fails from the
        // start.
        MainDrawerActivity main = AppDriver.launch(MainDrawerActivity.class, new Intent());
        View home = home(main).getView();
        assertTrue(shows(home, main.getString(R.string.empty_listview_no_video)));
        List<String> texts = AppDriver.texts(home);
        assertTrue(texts.contains(main.getString(R.string.empty_listview_no_match)));
        assertTrue(texts.contains(main.getString(R.string.highlight_shortnews_empty)));
        // Runs the main looper for the app's swipe_refresh_hide_delay, so a delayed hide of the
        // spinner has run before it is checked.
        ShadowLooper.idleMainLooper(main.getResources().getInteger(R.integer.swipe_refresh_hide_delay), TimeUnit.MILLISECONDS);
        assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.swipe)).isRefreshing());
    }
}
