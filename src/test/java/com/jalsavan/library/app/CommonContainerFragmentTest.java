package com.jalsavan.library.app;

import android.support.v4.app.FragmentActivity;

import com.jalsavan.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Nested navigation: a container with a default child goes forward to new children, back to one
 * it already shows lower in its stack, and back one child per Back until only the default is left.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonContainerFragmentTest {

    private static String shown(CommonContainerFragment container) {
        container.getChildFragmentManager().executePendingTransactions();
        return container.getChildFragmentManager().findFragmentById(R.id.content).getTag();
    }

    @Test
    public void childrenAreNavigatedForwardAndBack() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        String child = DummyWhiteFragment.class.getName();
        CommonContainerFragment container = CommonContainerFragment.instance("tab-news", "list", child);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, container).commitNow();
        assertEquals("list", shown(container));

        container.navigateToChildFragment("detail-1", child);
        container.navigateToChildFragment("related", child);
        container.navigateToChildFragment("detail-2", child);
        assertEquals("detail-2", shown(container));
        // Going to a child already in the stack goes back to it.
        container.navigateToChildFragment("detail-1", child);
        assertEquals("detail-1", shown(container));
        assertEquals(Arrays.asList("list", "detail-1"), container.getStackChildTag());

        assertTrue(container.onBackPressed());
        assertEquals("list", shown(container));
        // The default child is left to the activity.
        assertFalse(container.onBackPressed());
        assertEquals("list", shown(container));
    }
}
