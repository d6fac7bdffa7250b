package com.jalsavan.library.listener;

/**
 * triggers the reload work
 * or releases the indicating progress bar
 */
public interface ReloadListener {

    /**
     * request the reload work to be done
     */
    public void onRequestReload();

    /**
     * I call this method to finish the refreshing job
     */
    public void onFinishReload();
}
