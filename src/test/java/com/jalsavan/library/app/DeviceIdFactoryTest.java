/*
 * Checks that DeviceIdFactory builds a non-null id on first use and stores it under device_id in
 * device_id.xml.
 */
package com.jalsavan.library.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdFactoryTest {

    @Test
    public void deviceIdIsBuiltOnceAndReadBackFromItsPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        String id = DeviceIdFactory.instance(context).getDeviceId();
        assertNotNull(id);
        assertEquals(id, context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE).getString("device_id", null));
        // Overwriting the stored value proves that later instances read the id back from
        // preferences instead of building a new one.
        context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE).edit().putString("device_id", "stored").commit();
        assertEquals("stored", DeviceIdFactory.instance(context).getDeviceId());
    }
}
