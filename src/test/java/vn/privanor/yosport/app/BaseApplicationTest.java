/*
 * Runs the application under Robolectric and checks its two host getters. It compares them with
 * the string resources three times: before any app config is stored, after the installed package
 * is listed only among the released versions, and after it is listed among the developing
 * versions. storeConfig writes each config through the application's own data persistence helper,
 * so each step replaces the config of the step before.
 */
package vn.privanor.yosport.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.privanor.yosport.R;
import vn.privanor.yosport.model.SysParamConfig;
import vn.privanor.yosport.util.GsonUtils;

/**
 * The API host follows the stored app config: the beta hosts once the installed build is listed
 * among the developing versions, the production hosts otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    private void storeConfig(BaseApplication app, String listKey) {
        // The entry takes its package name from the running application, so it can match the
        // installed build. versionCode is written as a JSON string.
        String build = "{\"packageName\":\"" + app.getPackageName() + "\",\"versionCode\":\"1\",\"link\":\"\",\"updateType\":0}";
        // The template holds both lists empty, and replace fills only the list named by listKey
        // with the one entry. For example, "developingVersions" gives
        // {"versions":[],"developingVersions":[{...}]}. A key that is not in the template leaves
        // both lists empty.
        String json = "{\"versions\":[],\"developingVersions\":[]}".replace("\"" + listKey + "\":[]", "\"" + listKey + "\":[" + build + "]");
        app.getDataPersistentHelper().setAppConfig(GsonUtils.getGson().fromJson(json, SysParamConfig.class));
    }

    @Test
    public void developingBuildUsesTheBetaHosts() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // With nothing stored, the build does not count as developing, so the production resources
        // are expected.
        assertFalse(app.getDataPersistentHelper().isDevelopingAppVersion());
        assertEquals(app.getString(R.string.base_host_v1), app.getBaseHostV1());
        assertEquals(app.getString(R.string.base_host), app.getBaseHost());

        // A listing among the released versions alone must leave the hosts on the production
        // values.
        storeConfig(app, "versions");
        assertFalse(app.getDataPersistentHelper().isDevelopingAppVersion());
        assertEquals(app.getString(R.string.base_host_v1), app.getBaseHostV1());

        storeConfig(app, "developingVersions");
        assertTrue(app.getDataPersistentHelper().isDevelopingAppVersion());
        assertEquals(app.getString(R.string.beta_base_host_v1), app.getBaseHostV1());
        assertEquals(app.getString(R.string.beta_base_host), app.getBaseHost());
    }
}
