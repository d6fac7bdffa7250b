/*
 * Runs the persistence helper under Robolectric against real shared preferences. Each test stores
 * a customer or an auth token that the app's Gson parses from hand-built JSON, then reads the
 * status predicates back. The checks therefore cover the JSON shape, the storage and the status
 * rules together. The two builders vary only the fields a status depends on: the package status
 * and end date for a subscriber, and the type 0 account's status and expiry for another customer.
 */
package vn.privanor.yosport.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.privanor.yosport.model.AuthToken;
import vn.privanor.yosport.model.dto.CustomerTO;

/**
 * Subscriber and cash-account states of the stored customer, and the login flag, as the screens
 * read them after the customer was stored in the preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class DataPersistentHelperTest {

    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Gson gson = GsonUtils.getGson();
    private DataPersistentHelper helper;

    @Before
    public void setUp() {
        // A new helper for each test, over the shared preferences of the Robolectric application.
        helper = new DataPersistentHelper(new SharedPreferencesHelper(RuntimeEnvironment.getApplication()));
    }

    /** Stores a customer parsed the way the API answer is parsed (dates as epoch millis). */
    private void storeCustomer(String json) {
        helper.setLoginUser(gson.fromJson(json, CustomerTO.class));
    }

    /**
     * Builds a subscriber (type 1) with no accounts and a package that starts 30 days before
     * endDate. For example, endDate = now + DAY gives startDate = now - 29 days.
     */
    private static String vas(String status, long endDate) {
        return "{\"type\":1,\"accounts\":[],\"subscriberVasPackage\":{\"vasPackageCode\":\"BD1\",\"status\":\"" + status
                + "\",\"startDate\":" + (endDate - 30 * DAY) + ",\"endDate\":" + endDate + "}}";
    }

    /**
     * Builds a type 0 customer with two accounts. An account of type 1 comes first; it always has
     * status 1 and expires 99 days after the given date. The account of type 0 follows and carries
     * the tested status and dates. Because the type 1 account stays active after the type 0 one
     * expires, the expired case passes only if the helper reads the type 0 account.
     */
    private static String cash(int status, long expiredDate) {
        return "{\"type\":0,\"accounts\":[{\"accountType\":1,\"status\":1,\"expiredDate\":" + (expiredDate + 99 * DAY) + "},"
                + "{\"accountType\":0,\"status\":" + status + ",\"openDate\":" + (expiredDate - DAY) + ",\"expiredDate\":" + expiredDate + "}]}";
    }

    @Test
    public void subscriberPackageStates() {
        // The clock is read once, and a margin of one day on either side keeps every active or
        // expired check far from the boundary.
        long now = System.currentTimeMillis();
        storeCustomer(vas("ACTIVE", now + DAY));
        assertTrue(helper.isSubscriberCustomer());
        assertTrue(helper.isActiveCustomer());
        assertFalse(helper.isExpiredCustomer());
        // The stored end date may differ from now + DAY by up to a second.
        assertEquals(now + DAY, helper.getLoginUser().getSubscriberVasPackage().getEndDate().getTime(), 1000);

        storeCustomer(vas("ACTIVE", now - DAY));
        assertTrue(helper.isExpiredCustomer());
        assertFalse(helper.isActiveCustomer());

        // a cancelled or blocked package with a past end date is not "expired"
        storeCustomer(vas("CANCELED", now - DAY));
        assertTrue(helper.isCancelCustomer());
        assertFalse(helper.isExpiredCustomer());
        assertFalse(helper.isActiveCustomer());
        storeCustomer(vas("BLOCK", now + DAY));
        assertTrue(helper.isBlockedCustomer());
        assertFalse(helper.isActiveCustomer());
    }

    @Test
    public void cashAccountStatesUseTheAccountOfTypeZero() {
        long now = System.currentTimeMillis();
        storeCustomer(cash(1, now + DAY));
        assertTrue(helper.isOtherCustomer());
        assertTrue(helper.isViettelActiveCustomerAccount());
        assertFalse(helper.isViettelExpiredCustomerAccount());

        storeCustomer(cash(1, now - DAY));
        assertTrue(helper.isViettelExpiredCustomerAccount());
        assertFalse(helper.isViettelActiveCustomerAccount());

        // Status 0 with a past expiry counts as neither active nor expired.
        storeCustomer(cash(0, now - DAY));
        assertFalse(helper.isViettelExpiredCustomerAccount());
        assertFalse(helper.isViettelActiveCustomerAccount());
    }

    @Test
    public void loginNeedsTheFlagAndAStoredAccessToken() {
        // Setting the flag alone is not enough: with no token stored, isUserLogin stays false.
        helper.setUserLogin(true);
        assertFalse(helper.isUserLogin());

        long before = System.currentTimeMillis();
        helper.setAuthToken(gson.fromJson("{\"access_token\":\"abc\",\"expires_in\":3600}", AuthToken.class));
        assertTrue(helper.isUserLogin());
        assertEquals("abc", helper.getAuthToken().getAccess_token());
        // expires_in 3600 seconds gives an expected expiry of before + 3,600,000 ms. The
        // one-second delta covers the time between reading before and the helper reading the
        // clock.
        assertEquals(before + 3600 * 1000L, helper.getExpiredAccessMillisTime(), 1000);

        // Clearing the token turns login off even though the flag is still set, and resets the
        // stored expiry to 0.
        helper.setAuthToken(null);
        assertFalse(helper.isUserLogin());
        assertEquals(0L, helper.getExpiredAccessMillisTime());
    }
}
