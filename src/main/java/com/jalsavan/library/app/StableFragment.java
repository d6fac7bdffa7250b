package com.jalsavan.library.app;

import android.os.Handler;
import android.support.v4.app.Fragment;

import com.jalsavan.library.volley.ApiRequestHelper;

/**
 * Base Fragment with a main-thread Handler. Like the base activities, on stop it drops every
 * pending callback and cancels the requests tagged with its class name.
 */
public class StableFragment extends Fragment {
    /**
     * Created with the fragment, so it can be used from onCreate on.
     */
    protected Handler handler = new Handler();

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacksAndMessages(null);
        ApiRequestHelper.cancelAll(getClass().getName());
    }
}
