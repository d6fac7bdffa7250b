package vn.privanor.yosport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;


import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import stubs.api.LocalApiServer;
import vn.privanor.yosport.app.BaseApplication;
import vn.privanor.yosport.app.dialog.ViettelPaymentMethodDialog2;
import vn.privanor.yosport.model.AuthToken;
import vn.privanor.yosport.model.Match;
import vn.privanor.yosport.model.dto.CustomerTO;
import vn.privanor.yosport.util.Constant;
import vn.privanor.yosport.util.DataPersistentHelper;
import vn.privanor.yosport.util.GsonUtils;

/**
 * Match detail (match 1001 of the local server is being played and has a live link): a guest gets
 * a trial that stops with the register prompt; an active subscriber watches on.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchDetailActivityTest {
    private static LocalApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new LocalApiServer().start(LocalApiServer.PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void clearBearer() {
        // Every request stores the token in a static field of the library; later tests start clean.
        com.jalsavan.library.volley.ApiRequestHelper.setBearer(null);
    }

    /** Lets the requests of the local server come back to the main thread. */
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    private static MatchDetailActivity openLiveMatch() throws InterruptedException {
        Match match = GsonUtils.getGson().fromJson("{\"id\":1001}", Match.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchDetailActivity.class).putExtra("match", match);
        MatchDetailActivity activity = AppDriver.launch(MatchDetailActivity.class, intent);
        settle(3000);
        return activity;
    }

    @Test
    public void guestTrialStopsWithRegisterPrompt() throws Exception {
        MatchDetailActivity activity = openLiveMatch();
        assertFalse(activity.getMatchTO().getLiveLink().isEmpty());
        assertTrue(activity.findViewById(R.id.match_detail_activity_video_view).isShown());

        ShadowLooper.idleMainLooper(Constant.MATCH_TRIAL_VIEW_MILLIS, TimeUnit.MILLISECONDS);

        TextView tvPlayer = (TextView) activity.findViewById(R.id.match_detail_activity_tv_player);
        assertFalse(activity.findViewById(R.id.match_detail_activity_video_view).isShown());
        assertEquals(activity.getString(R.string.match_detail_trial_ended), tvPlayer.getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(ViettelPaymentMethodDialog2.class.getName()) != null);
    }

    @Test
    public void activeSubscriberWatchesOn() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        HttpURLConnection con = (HttpURLConnection) new URL(app.getString(R.string.base_host) + "/oauth/token").openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        String client = app.getString(R.string.api_basic_auth_username) + ":" + app.getString(R.string.api_basic_auth_password);
        con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(client.getBytes("UTF-8")));
        con.getOutputStream().write("username=demo&password=demo123&grant_type=password&scope=read".getBytes("UTF-8"));
        InputStream in = con.getInputStream();
        DataPersistentHelper dph = app.getDataPersistentHelper();
        dph.setAuthToken(GsonUtils.getGson().fromJson(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), AuthToken.class));
        dph.setUserLogin(true);
        dph.setLoginUser(GsonUtils.getGson().fromJson("{\"id\":1,\"type\":1,\"subscriberVasPackage\":{\"vasPackageCode\":\"BD30\",\"status\":\"ACTIVE\"}}", CustomerTO.class));

        MatchDetailActivity activity = openLiveMatch();
        ShadowLooper.idleMainLooper(Constant.MATCH_TRIAL_VIEW_MILLIS, TimeUnit.MILLISECONDS);

        assertTrue(activity.findViewById(R.id.match_detail_activity_video_view).isShown());
        assertFalse(activity.findViewById(R.id.match_detail_activity_tv_player).isShown());
    }
}
