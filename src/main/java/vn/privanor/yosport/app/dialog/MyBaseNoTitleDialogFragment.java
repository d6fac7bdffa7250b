/*
 * Base class for the app's dialogs. It builds a dialog without a title bar, with a transparent
 * window background and the app's dialog theme. onCreate sets the style before the framework
 * creates the dialog, so getTheme() in onCreateDialog returns R.style.MyAlertDialogTheme.
 */
package vn.privanor.yosport.app.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.jalsavan.library.app.BaseNoTitleDialogFragment;

import vn.privanor.yosport.R;

public class MyBaseNoTitleDialogFragment extends BaseNoTitleDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme());
        RelativeLayout root = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        root.setLayoutParams(rootLayoutParams);
        Window window = dialog.getWindow();
        // Window features must be requested before setContentView; Android throws if a feature is
        // requested after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // With a transparent window background, only what the content layout draws is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.MyAlertDialogTheme);
    }

}
