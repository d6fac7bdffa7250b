/*
 * Exercises the match detail screen against the local API server. One test enters from the home
 * banner: a guest logs in from the like prompt, then likes and unlikes, votes, comments, checks
 * the current and livescore tabs, and follows a team to another match. The live match 1001 is
 * opened directly by openLiveMatch. There, a guest pages through comments with drag, including one
 * failed page, is refused comments and votes, and loses the video when the trial time passes. An
 * active subscriber keeps the video after that same time.
 */
package vn.privanor.yosport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import vn.privanor.yosport.app.BaseApplication;
import vn.privanor.yosport.app.dialog.ViettelPaymentMethodDialog2;
import vn.privanor.yosport.model.Match;
import vn.privanor.yosport.model.dto.CustomerTO;
import vn.privanor.yosport.util.Constant;
import vn.privanor.yosport.util.GsonUtils;

/**
 * Match detail: from the home banner a guest logs in to like, then unlikes, predicts, comments
 * and sees the current and livescore tabs. On the live match 1001 a guest pages through the
 * comments (a page that fails is asked again), is asked to log in to comment or vote, and gets a
 * trial that stops with the register prompt; an active subscriber watches on.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchDetailActivityTest {
    /**
     * Each test gets its own local API server; api.restart brings it back after a deliberate stop.
     */
    @Rule
    public final AppDriver.ApiServer api = new AppDriver.ApiServer();

    /**
     * The Match carries only id 1001; the screen loads the rest from the server during the 3000 ms
     * settle.
     */
    static MatchDetailActivity openLiveMatch() {
        Match match = GsonUtils.getGson().fromJson("{\"id\":1001}", Match.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchDetailActivity.class).putExtra("match", match);
        MatchDetailActivity activity = AppDriver.launch(MatchDetailActivity.class, intent);
        AppDriver.settle(3000);
        return activity;
    }

    /**
     * Reads a TextView's current text by id from the activity.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A finger drags the list up from its bottom. */
    private static void drag(View list) {
        // Every event shares the same down time t, so the list reads them as one gesture.
        long t = SystemClock.uptimeMillis();
        // The drag starts 5 px above the list's bottom edge, at its horizontal centre.
        int x = list.getWidth() / 2, y = list.getHeight() - 5;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Thirty moves 10 ms apart, each 60 px higher, make a 1800 px drag that reaches the end
        // and asks for the next page.
        for (int i = 1; i <= 30; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        // The finger lifts at t + 400 at the drag's last point, y - 1800.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y - 1800, 0));
        AppDriver.settle(1500);
    }

    @Test
    public void matchFromHomeBanner() {
        // On operator 45201 the splash goes straight to the main screen, whose banner holds the
        // match.
        AppDriver.simOperator("45201");
        List<Activity> started = AppDriver.start(SplashActivity.class, 3000);
        AppDriver.tap(started.get(started.size() - 1), "Sài Gòn vs Đà Nẵng");
        MatchDetailActivity md = (MatchDetailActivity) AppDriver.next();
        AppDriver.settle(3000);
        // A match not yet played shows VS in place of a score, the not-started status and the
        // register button.
        assertEquals("VS", text(md, R.id.match_info_fragment_tv_score));
        assertEquals("Chưa diễn ra", text(md, R.id.match_info_fragment_tv_status));
        assertTrue(md.findViewById(R.id.match_info_fragment_bt_register).isShown());

        // As a guest, the like button only opens the login prompt.
        md.findViewById(R.id.match_info_fragment_bt_like).performClick();
        AppDriver.settle(300);
        assertTrue(AppDriver.screenTexts(md).contains("Bạn cần đăng nhập để thích"));
        AppDriver.tap(md, "Đăng nhập");
        LoginRegisterActivity login = (LoginRegisterActivity) AppDriver.next();
        assertEquals("Đăng nhập thành công", LoginJobTest.enter(login, "0900000001", "demo123"));
        // Hands the login screen's result back to the match screen as Android would, so the next
        // like is sent as the logged-in user.
        LoginJobTest.returnResult(md, login);
        md.findViewById(R.id.match_info_fragment_bt_like).performClick();
        AppDriver.settle(2000);
        // The first like raises the count to 1, and the second press takes it back to 0.
        assertEquals("1", text(md, R.id.match_info_fragment_tv_like_count));
        md.findViewById(R.id.match_info_fragment_bt_like).performClick();
        AppDriver.settle(2000);
        assertEquals("0", text(md, R.id.match_info_fragment_tv_like_count));
        md.findViewById(R.id.match_info_fragment_bt_share).performClick();
        // Sharing starts Facebook's activity.
        assertEquals("com.facebook.FacebookActivity", shadowOf(md).getNextStartedActivity().getComponent().getClassName());
        // demo is no subscriber: the register button stays.
        assertTrue(md.findViewById(R.id.match_info_fragment_bt_register).isShown());

        // Voting for the home team asks for confirmation, naming the team.
        md.findViewById(R.id.match_predict_fragment_bt_home).performClick();
        AppDriver.settle(300);
        assertTrue(AppDriver.screenTexts(md).contains("Bạn có muốn bình chọn cho đội bóng \"Sài Gòn\"?"));
        AppDriver.tap(md, "Có");
        AppDriver.settle(2000);
        assertEquals("Bạn đã bình chọn cho trận đấu này", text(md, R.id.match_predict_fragment_tv_bet_title));
        // This vote is the only one for the match, so home shows 100% and draw and away show 0%.
        assertEquals(Arrays.asList("100%", "0%", "0%"), Arrays.asList(text(md, R.id.match_predict_fragment_tv_home_percent),
                text(md, R.id.match_predict_fragment_tv_draw_percent), text(md, R.id.match_predict_fragment_tv_away_percent)));

        ((EditText) md.findViewById(R.id.match_comment_fragment_et_comment)).setText("Trận hay!");
        AppDriver.tap(md, "Gửi");
        AppDriver.settle(2000);
        // The sent comment appears in the list's first row.
        assertTrue(AppDriver.texts(((ListView) md.findViewById(R.id.match_comment_fragment_rv_comments)).getChildAt(0)).contains("Trận hay!"));

        assertTrue(AppDriver.texts(md.findViewById(R.id.match_current_match_fragment_lv)).containsAll(Arrays.asList("SÀI GÒN", "ĐÀ NẴNG")));
        // The livescore tab's WebView loads this page.
        assertEquals("http://android.livescore.com/", shadowOf((WebView) md.findViewById(R.id.webview)).getLastLoadedUrl());
        AppDriver.tap(md, "SÀI GÒN");
        // Tapping a team in the current match list starts another match detail screen and finishes
        // this one.
        assertEquals(MatchDetailActivity.class.getName(), shadowOf(md).getNextStartedActivity().getComponent().getClassName());
        assertTrue(md.isFinishing());
    }

    @Test
    public void guestOnLiveMatch() throws Exception {
        MatchDetailActivity activity = openLiveMatch();
        ListView comments = (ListView) activity.findViewById(R.id.match_comment_fragment_rv_comments);
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        AppDriver.settle(500);
        assertEquals(6, comments.getCount());
        api.server.stop();
        // The finally block restarts the server even when the assertion fails, so the rest of the
        // test and later tests find it running.
        try {
            drag(comments);                                            // this page fails
            assertEquals(6, comments.getCount());
        } finally {
            api.restart();
        }
        comments.setSelection(0);                                      // the user scrolls back up first
        AppDriver.settle(300);
        drag(comments);
        // The retried page brings 6 more: 6 + 6 = 12.
        assertEquals(12, comments.getCount());
        drag(comments);
        // The last page holds only 2 comments: 12 + 2 = 14.
        assertEquals(14, comments.getCount());

        // The send button is disabled while the comment box is empty.
        assertFalse(activity.findViewById(R.id.match_comment_fragment_bt_comment).isEnabled());
        ((EditText) activity.findViewById(R.id.match_comment_fragment_et_comment)).setText("Hay");
        AppDriver.tap(activity, "Gửi");
        AppDriver.settle(300);
        assertTrue(AppDriver.screenTexts(activity).contains("Bạn cần đăng nhập để bình luận"));
        activity.findViewById(R.id.match_predict_fragment_bt_draw).performClick();
        AppDriver.settle(300);
        assertTrue(AppDriver.screenTexts(activity).contains("Bạn cần đăng nhập để bình chọn"));
        // The guest's attempts added no comment.
        assertEquals(14, comments.getCount());

        // The trial ends with the register prompt.
        assertFalse(activity.getMatchTO().getLiveLink().isEmpty());
        // With a live link and no subscription, the video starts as a trial.
        assertTrue(activity.findViewById(R.id.match_detail_activity_video_view).isShown());
        // Runs the main looper for the trial length, so the trial's end has run before the checks
        // below.
        ShadowLooper.idleMainLooper(Constant.MATCH_TRIAL_VIEW_MILLIS, TimeUnit.MILLISECONDS);
        assertFalse(activity.findViewById(R.id.match_detail_activity_video_view).isShown());
        assertEquals(activity.getString(R.string.match_detail_trial_ended), text(activity, R.id.match_detail_activity_tv_player));
        // The payment dialog is added under its class name, and its text asks the user to choose a
        // way to continue.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(ViettelPaymentMethodDialog2.class.getName()) != null);
        assertTrue(AppDriver.screenTexts(activity).contains("Mời bạn tiếp tục chọn các phương án sau đây:"));
    }

    @Test
    public void activeSubscriberWatchesOn() {
        // Stores a login and then a customer with an ACTIVE BD30 package before the screen opens,
        // so the screen reads that subscriber.
        AppDriver.loggedIn("demo", "demo123");
        ((BaseApplication) RuntimeEnvironment.getApplication()).getDataPersistentHelper().setLoginUser(GsonUtils.getGson().fromJson("{\"id\":1,\"type\":1,\"subscriberVasPackage\":{\"vasPackageCode\":\"BD30\",\"status\":\"ACTIVE\"}}", CustomerTO.class));

        MatchDetailActivity activity = openLiveMatch();
        // The same trial length passes as for the guest, yet the video stays and neither the trial
        // text nor the register button is shown.
        ShadowLooper.idleMainLooper(Constant.MATCH_TRIAL_VIEW_MILLIS, TimeUnit.MILLISECONDS);

        assertTrue(activity.findViewById(R.id.match_detail_activity_video_view).isShown());
        assertFalse(activity.findViewById(R.id.match_detail_activity_tv_player).isShown());
        assertFalse(activity.findViewById(R.id.match_info_fragment_bt_register).isShown());
    }
}
