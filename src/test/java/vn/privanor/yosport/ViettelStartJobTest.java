/*
 * Runs ViettelSplashActivity against the local server and checks what it stores. With operator
 * code 45204 the start reaches main through two activities, logs in with a device token and stores
 * the SMS syntax. With 45201 it first shows a prompt whose Không hiện choice stops the prompt from
 * showing again. A second start then reuses the stored token instead of getting a new one.
 */
package vn.privanor.yosport;

import android.app.Activity;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import vn.privanor.yosport.app.BaseApplication;
import vn.privanor.yosport.model.dto.ViettelParticularContentSmsSyntaxTO;
import vn.privanor.yosport.util.DataPersistentHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Viettel product's start (ViettelSplashActivity): device token, SMS syntax, main screen. */
@RunWith(RobolectricTestRunner.class)
public class ViettelStartJobTest {
    @Rule
    public final AppDriver.ApiServer api = new AppDriver.ApiServer();
    /**
     * Taken from the same application the activities use, so the tests can read what the splash
     * stored.
     */
    private final DataPersistentHelper dph = ((BaseApplication) RuntimeEnvironment.getApplication()).getDataPersistentHelper();

    @Test
    public void startStoresDeviceTokenAndSmsSyntaxThenShowsMain() {
        AppDriver.simOperator("45204");
        List<Activity> reached = AppDriver.start(ViettelSplashActivity.class, 3000);
        assertEquals(2, reached.size());
        assertTrue(reached.get(1) instanceof MainDrawerActivity);
        assertTrue(dph.isUserLogin());
        // A non-empty access token shows that the start obtained a token with no user typing a
        // login.
        assertFalse(dph.getAuthToken().getAccess_token().isEmpty());
        ViettelParticularContentSmsSyntaxTO sms = dph.getViettelParticularContentSmsSyntax();
        assertEquals("8349", sms.getToNumber());
        // The message must be YS followed by eight word characters; the actual text goes into the
        // failure message.
        assertTrue(sms.getMsgContent(), sms.getMsgContent().matches("YS \\w{8}"));
    }

    @Test
    public void mobifoneSimPromptNotShownAgainAndDeviceTokenKept() {
        AppDriver.simOperator("45201");
        Activity first = AppDriver.launch(ViettelSplashActivity.class, new Intent(Intent.ACTION_MAIN));
        AppDriver.waitForTexts(first, "Không hiện");
        assertTrue(AppDriver.screenTexts(first).toString().contains("MobiFone"));
        // Không hiện dismisses the prompt, and the choice holds for later starts.
        AppDriver.tap(first, "Không hiện");
        assertTrue(AppDriver.waitForNext(5000) instanceof MainDrawerActivity);
        // Kept so it can be compared after the second start.
        String token = dph.getAuthToken().getAccess_token();

        List<Activity> again = AppDriver.start(ViettelSplashActivity.class, 3000);
        assertEquals(2, again.size());                                   // no prompt stopped it
        assertEquals(token, dph.getAuthToken().getAccess_token());       // no second device token
    }
}
