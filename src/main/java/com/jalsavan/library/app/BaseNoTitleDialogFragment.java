/*
 * Dialog fragment whose dialog has no title bar, an empty full-size RelativeLayout as content and
 * a transparent window background. Unlike the fullscreen variant, it leaves the window size as the
 * theme sets it.
 */
package com.jalsavan.library.app;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;

public class BaseNoTitleDialogFragment extends BaseDialogFragment {
    /**
     * @{inheritDoc}
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // the content
        RelativeLayout root = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(rootLayoutParams);

        final Window window = dialog.getWindow();
        // Must come before setContentView; requesting a window feature after content is added
        // throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }
}
