package com.jalsavan.library.listener;

import android.support.v4.app.DialogFragment;

/**
 * we can show support dialog by the listener
 */
public interface ShowSupportDialogFragmentListener {
    /**
     * Shows the given support-library dialog fragment under the given tag.
     */
    void showSupportDialogFragment(DialogFragment dialogFragment,String tag);
}
