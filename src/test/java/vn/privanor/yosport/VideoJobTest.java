/*
 * Tests the video tab and the video detail screen from the main drawer against the local server.
 * openVideoTab finds the grid through the filter layout's parent and waits for the 6 replays the
 * tab shows by default. openClip taps a title and waits until VideoDetailActivity shows it, and
 * waitForText polls a TextView for up to 5000 ms. Tests cover changing the filter and paging, and
 * playback with like toggling checked against the server's own clip record. They also cover
 * sharing, and a guest's like that leads to the login screen.
 */
package vn.privanor.yosport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Video tab and video detail, from the app's start against the local server (13 clips:
 * two pages of 12; 6 replays).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobTest {
    @Rule
    public final AppDriver.ApiServer api = new AppDriver.ApiServer();

    /** Selects the video tab; returns its grid once filled (6 replays by default). */
    private static GridView openVideoTab(MainDrawerActivity main) {
        AppDriver.tap(main, main.getString(R.string.main_tab_video));
        View filter = main.findViewById(R.id.video_fragment_layout_filter);
        // Taken through the filter's parent so the id resolves inside the video tab's own layout.
        GridView grid = (GridView) ((View) filter.getParent()).findViewById(R.id.video_fragment_rv);
        // The default filter shows only replays, 6 items.
        AppDriver.waitForCount(grid, 6);
        return grid;
    }

    private static Activity openClip(MainDrawerActivity main, String title) {
        AppDriver.tap(main, title);
        Activity detail = AppDriver.waitForNext(3000);
        assertTrue(detail instanceof VideoDetailActivity);
        assertTrue(AppDriver.waitForTexts(detail, title));
        return detail;
    }

    /** Waits for the text view to show the text; returns whether it does. */
    private static boolean waitForText(final TextView view, final String text) {
        return AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares the whole text, so waiting for "1" is not satisfied by "10".
                return text.equals(view.getText().toString());
            }
        }, 5000);
    }

    @Test
    public void videoTabFiltersPagesAndOpensClip() {
        MainDrawerActivity main = LoginJobTest.startMain("45201");
        GridView grid = openVideoTab(main);
        List<String> texts = AppDriver.texts(grid);
        assertTrue(texts.contains("Bàn thắng Sài Gòn"));
        // The highlight clip is not a replay, so it stays hidden until the filter changes.
        assertFalse(texts.contains("Highlight Hà Nội - Hải Phòng"));

        ((Spinner) main.findViewById(R.id.video_fragment_sp_filter)).setSelection(0);
        // Selection 0 shows every clip: 12 on the first page, 13 after scrolling to the end.
        AppDriver.waitForCount(grid, 12);
        assertTrue(AppDriver.texts(grid).contains("Highlight Hà Nội - Hải Phòng"));
        AppDriver.scrollToEnd(grid);
        AppDriver.waitForCount(grid, 13);
        AppDriver.scrollToEnd(grid);

        openClip(main, "Highlight vòng 1");
    }

    @Test
    public void videoDetailPlaysLikesAndShares() throws Exception {
        AppDriver.loggedIn("demo", "demo123");
        MainDrawerActivity main = LoginJobTest.startMain("45201");
        openVideoTab(main);
        Activity detail = openClip(main, "Bàn thắng Sài Gòn");
        final ShadowVideoView video = shadowOf((VideoView) detail.findViewById(R.id.video_detail_activity_video_view));
        // The video URI is set only once the clip loads, so the test waits for it; the next line
        // asserts the value.
        AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return video.getVideoURIString() != null;
            }
        }, 5000);
        assertEquals("http://127.0.0.1:18080/yosport-api/media/clip2.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        TextView likes = (TextView) detail.findViewById(R.id.video_detail_activity_tv_like_count);
        // On a fresh server the clip starts with no likes.
        assertEquals("0", likes.getText().toString());

        detail.findViewById(R.id.video_detail_activity_bt_like).performClick();
        assertTrue(waitForText(likes, "1"));
        // Fetches clip 2 straight from the API with the app's basic-auth credentials, to confirm
        // the like was stored on the server and not only shown on screen.
        URLConnection clip = new URL(detail.getString(R.string.base_host_v1) + "/clips/2").openConnection();
        String client = detail.getString(R.string.api_basic_auth_username) + ":" + detail.getString(R.string.api_basic_auth_password);
        clip.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(client.getBytes("UTF-8")));
        // The count is read at content.clip.likeCount in the reply.
        assertEquals(1, JsonParser.parseReader(new InputStreamReader(clip.getInputStream(), "UTF-8")).getAsJsonObject()
                .getAsJsonObject("content").getAsJsonObject("clip").get("likeCount").getAsInt());
        // A second tap takes the like back, and the count returns to 0.
        detail.findViewById(R.id.video_detail_activity_bt_like).performClick();
        assertTrue(waitForText(likes, "0"));

        AppDriver.tap(detail, detail.getString(R.string.detail_share));
        assertEquals("com.facebook.FacebookActivity", AppDriver.facebookShared(detail, "100_2").getComponent().getClassName());
        assertTrue(AppDriver.waitForTexts(detail, "Chúc mừng bạn đã chia sẻ thành công, bạn nhận được 5 điểm."));
    }

    @Test
    public void guestLikeAsksToLogIn() {
        MainDrawerActivity main = LoginJobTest.startMain("45201");
        openVideoTab(main);
        Activity detail = openClip(main, "Bàn thắng Sài Gòn");
        detail.findViewById(R.id.video_detail_activity_bt_like).performClick();
        // A guest's like shows the needs-login toast, opens LoginRegisterActivity and leaves the
        // count at 0.
        assertEquals(detail.getString(R.string.like_need_log_in), ShadowToast.getTextOfLatestToast());
        assertTrue(AppDriver.waitForNext(3000) instanceof LoginRegisterActivity);
        assertEquals("0", ((TextView) detail.findViewById(R.id.video_detail_activity_tv_like_count)).getText().toString());
    }
}
