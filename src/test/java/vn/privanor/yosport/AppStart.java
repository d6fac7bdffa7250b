package vn.privanor.yosport;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.api.LocalApiServer;

/**
 * The app's start (README): starts the local API server, lets Robolectric create the application
 * from the manifest, puts a SIM in the phone (-Dsim=MCCMNC, default MobiFone 45201 for SplashActivity,
 * Viettel 45204 for the others), launches the start activity (-Dstart=NAME, default the launcher
 * SplashActivity) and every activity it starts, and prints each one with the texts it shows.
 * Run: mvn -B test -Dtest=AppStart [-Dstart=ViettelSplashActivity] [-Dsim=45204]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        String name = System.getProperty("start", "SplashActivity");
        if (!name.contains(".")) {
            name = "vn.privanor.yosport." + name;
        }
        AppDriver.simOperator(System.getProperty("sim", name.endsWith(".SplashActivity") ? "45201" : "45204"));
        LocalApiServer server = new LocalApiServer().start(LocalApiServer.PORT);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(name);
            for (Activity activity : AppDriver.start(start, 8000)) {
                AppDriver.settle(3000);
                System.out.println("== " + activity.getClass().getSimpleName());
                for (String text : AppDriver.screenTexts(activity)) {
                    System.out.println("   " + text);
                }
            }
        } finally {
            server.stop();
        }
    }
}
