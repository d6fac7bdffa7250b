/*
 * Writes int, boolean, string and object values through a SharedPreferencesHelper built from the
 * Application, then reads them through another helper built from an Activity, showing both use one
 * preferences file. It then checks DataPersistentHelper over those preferences: a first-run flag
 * cleared through one helper is seen through the other.
 */
package com.jalsavan.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SharedPreferencesHelperTest {

    @Test
    public void valuesWrittenThroughOneHelperAreReadBackThroughAnother() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferencesHelper writer = new SharedPreferencesHelper(app);
        assertTrue(writer.putIntValue("CONNECTION_MODE", 0));
        writer.putBooleanValueNew("USER_IS_LOGIN", true);
        assertTrue(writer.putStringValue("MSISDN", "0912345678"));
        writer.putObjectNew("LIST", Arrays.asList("a", "b"));
        // Storing a null object is read back as null, just like a key that was never written.
        writer.putObjectNew("AUTH_TOKEN", null);

        // a helper made from an Activity reaches the same file
        SharedPreferencesHelper reader = new SharedPreferencesHelper(Robolectric.buildActivity(android.app.Activity.class).get());
        // The default of 1 differs from the stored 0, so the check passes only if the stored value
        // was found.
        assertEquals(0, reader.getIntValue("CONNECTION_MODE", 1));
        assertTrue(reader.getBooleanValue("USER_IS_LOGIN", false));
        assertEquals("0912345678", reader.getStringValue("MSISDN", null));
        // A TypeToken type carries the generic List<String>, which a plain Class object cannot
        // express, so the list can be rebuilt with its element type.
        List<?> list = (List<?>) reader.getObject("LIST", new TypeToken<List<String>>() {}.getType());
        assertEquals(Arrays.asList("a", "b"), list);
        assertNull(reader.getObject("AUTH_TOKEN", new TypeToken<List<String>>() {}.getType()));
        assertNull(reader.getObject("MISSING", new TypeToken<List<String>>() {}.getType()));

        DataPersistentHelper dph = new DataPersistentHelper(reader);
        // These are checked against the values written above, with CONNECTION_MODE stored as 0 and
        // the first-run flag never set.
        assertTrue(dph.isOfflineMode());
        assertTrue(dph.isFirstRun());
        dph.setFirstRun(false);
        // A new DataPersistentHelper over the writer sees the flag that was cleared through the
        // reader, so the flag lives in the shared file and not in a helper object.
        assertFalse(new DataPersistentHelper(writer).isFirstRun());
    }
}
