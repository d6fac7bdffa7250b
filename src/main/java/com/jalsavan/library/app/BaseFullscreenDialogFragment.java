/*
 * Dialog fragment whose dialog fills the screen. onCreate applies the CustomFullScreenDialog
 * style; onCreateDialog then removes the title, sets an empty full-size RelativeLayout as content,
 * makes the window background transparent and stretches the window to match its parent in both
 * directions.
 */
package com.jalsavan.library.app;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.jalsavan.library.R;

public class BaseFullscreenDialogFragment extends BaseDialogFragment {
    private static final String TAG = BaseFullscreenDialogFragment.class.getSimpleName();

    /**
     * @{inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style must be set here, before onCreateDialog builds the dialog, for it to take
        // effect.
        setStyle(STYLE_NORMAL, R.style.CustomFullScreenDialog);
    }

    @NonNull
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
        // The title feature must be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Called after the content is set, so the window takes the full width and height rather
        // than the size of its content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }

}
