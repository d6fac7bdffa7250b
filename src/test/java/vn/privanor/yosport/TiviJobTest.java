/*
 * Checks the TV tab and the TV detail screen from the main drawer against the local server.
 * selectTiviTab taps the tab and takes the grid from the TiviFragment found in the main fragment's
 * child fragment manager. The tests cover paging from 12 to 13 channels and opening a channel.
 * They also cover playback and sharing with a stored login, and a tab that stays empty while the
 * server is stopped and fills once it is selected again.
 */
package vn.privanor.yosport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.VideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;

/**
 * TV tab and TV detail, from the app's start against the local server (13 channels: two
 * pages of 12).
 */
@RunWith(RobolectricTestRunner.class)
public class TiviJobTest {
    @Rule
    public final AppDriver.ApiServer api = new AppDriver.ApiServer();

    /** Selects the TV tab; returns its grid. */
    private static GridView selectTiviTab(MainDrawerActivity main) {
        AppDriver.tap(main, main.getString(R.string.main_tab_tivi));
        // The grid is looked up inside the fragment's own view because the video tab uses the same
        // id, video_fragment_rv.
        return (GridView) AppDriver.fragment(main.getMainAppFragment().getChildFragmentManager(), TiviFragment.class)
                .getView().findViewById(R.id.video_fragment_rv);
    }

    @Test
    public void tiviTabPagesAndOpensChannel() {
        MainDrawerActivity main = LoginJobTest.startMain("45201");
        GridView grid = selectTiviTab(main);
        // The first page holds 12 channels; scrolling to the end loads the 13th.
        AppDriver.waitForCount(grid, 12);
        assertTrue(AppDriver.texts(grid).containsAll(Arrays.asList("YoSport 1", "Bóng đá trực tiếp")));
        AppDriver.scrollToEnd(grid);
        AppDriver.waitForCount(grid, 13);
        AppDriver.scrollToEnd(grid);

        // Tapping a channel title opens its TiviDetailActivity.
        AppDriver.tap(main, "Bóng đá Việt");
        Activity detail = AppDriver.waitForNext(3000);
        assertTrue(detail instanceof TiviDetailActivity);
        assertTrue(AppDriver.waitForTexts(detail, "Bóng đá Việt"));
    }

    @Test
    public void tiviDetailPlaysAndShares() {
        // Stores a logged-in account before the app starts, for the share that follows.
        AppDriver.loggedIn("demo", "demo123");
        MainDrawerActivity main = LoginJobTest.startMain("45201");
        AppDriver.waitForCount(selectTiviTab(main), 12);
        AppDriver.tap(main, "YoSport 2");
        Activity detail = AppDriver.waitForNext(3000);
        assertTrue(AppDriver.waitForTexts(detail, "YoSport 2", "Thể thao tổng hợp"));
        ShadowVideoView video = shadowOf((VideoView) detail.findViewById(R.id.tivi_detail_activity_video_view));
        assertEquals("http://127.0.0.1:18080/yosport-api/live/tv2.m3u8", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        AppDriver.tap(detail, detail.getString(R.string.detail_share));
        // The share passes through the share activity, after which the detail shows the points
        // message.
        assertEquals("com.facebook.FacebookActivity", AppDriver.facebookShared(detail, "100_2").getComponent().getClassName());
        assertTrue(AppDriver.waitForTexts(detail, "Chúc mừng bạn đã chia sẻ thành công, bạn nhận được 5 điểm."));
    }

    @Test
    public void unreachableServerLeavesTabEmptyUntilSelectedAgain() throws Exception {
        MainDrawerActivity main = LoginJobTest.startMain("45201");
        // Stopped before the tab is first selected, so its first load fails.
        api.server.stop();
        GridView grid;
        try {
            grid = selectTiviTab(main);
            AppDriver.settle(1500);
            assertEquals(0, grid.getCount());
            assertTrue(AppDriver.texts((View) grid.getParent()).contains(main.getString(R.string.empty_listview_no_tivi)));
        } finally {
            // Restarted in finally so the server is back even when an assertion above fails.
            api.restart();
        }
        // Leaving the tab and selecting it again starts a new load, which now fills 12 items.
        AppDriver.tap(main, main.getString(R.string.main_tab_home));
        selectTiviTab(main);
        // The grid from the first selection is reused, so the same view is the one that gets
        // refilled.
        AppDriver.waitForCount(grid, 12);
    }
}
