/*
 * Shows a fragment inflated from dummy_fragment_white and opts out of back-press handling.
 */
package com.jalsavan.library.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalsavan.library.R;

/**
 * <pre>
 * Dummy Fragment that is always Empty White
 * </pre>
 */
public class DummyWhiteFragment extends BackPressedFragment {
    //---------------------------------------------------------------------------------------------
    // Layout Methods
    //---------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.dummy_fragment_white, container, false);
    }

    //---------------------------------------------------------------------------------------------
    @Override
    public boolean onBackPressed() {
        // Returning false leaves the press unconsumed; when this is the top child of
        // CommonContainerFragment, the container then pops its own back stack entry.
        return false;
    }
}
