package com.jalsavan.library.listener;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * refresh listener that hands the reload work to a {@link ReloadListener}
 */
public class ReloadRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * listener to reload the data
     */
    private ReloadListener reloadListener;

    public ReloadRefreshListener(ReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    @Override
    public void onRefresh() {
        // With no ReloadListener set, a pull does nothing here and the spinner stays until
        // something else clears it.
        if(reloadListener != null) {
            reloadListener.onRequestReload();
        }
    }

    public ReloadListener getReloadListener() {
        return reloadListener;
    }

    /**
     * May be replaced or set to null at any time; onRefresh reads it on each call.
     */
    public void setReloadListener(ReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }
}
