/*
 * Lists four purchasable in-app items and starts a purchase for the one the user taps. Each item's
 * description and price are read from the host billing activity. onAttach keeps the host and the
 * helper returned by its getGaHelper. onCreateView binds the views with the retry button hidden.
 * onActivityCreated fills in the item texts and wires the item taps, and shows retry only when the
 * activity's persistence helper holds a consumed purchase, which retry then redeems. Close and
 * cancel dismiss the dialog and then notify an optional listener set through
 * setCloseClickListener. Purchases, retries and the list display each report a screen event to
 * gaHelper.
 */
package vn.privanor.yosport.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsavan.library.app.BaseDialogFragment;

import vn.privanor.yosport.R;
import vn.privanor.yosport.app.MyBillingSupportActionBarActivity;
import vn.privanor.yosport.util.Constant;
import vn.privanor.yosport.util.GoogleAnalyticsHelper;
import vn.privanor.yosport.util.iap.Purchase;

public class ViettelIabSkusDialog extends MyBaseNoTitleDialogFragment {

    private ImageView ivClose;
    private TextView title;
    private TextView message;

    private RelativeLayout layoutIab1;
    private TextView tvIab1Title;
    private TextView tvIab1Price;
    private RelativeLayout layoutIab2;
    private TextView tvIab2Title;
    private TextView tvIab2Price;
    private RelativeLayout layoutIab3;
    private TextView tvIab3Title;
    private TextView tvIab3Price;
    private RelativeLayout layoutIab4;
    private TextView tvIab4Title;
    private TextView tvIab4Price;

    /**
     * An optional extra callback that runs after close or cancel has dismissed the dialog. When it
     * is null, nothing extra runs.
     */
    private BaseDialogFragment.DialogButtonClickListener closeClickListener;
    private Button btCancel;
    private Button btRetry;
    /**
     * The host activity is set in onAttach and cleared together with gaHelper in onDetach.
     */
    private MyBillingSupportActionBarActivity billingSupportActivity;
    private GoogleAnalyticsHelper gaHelper;

    /**
     * The arguments Bundle is empty, and onCreate reads nothing from it.
     */
    public static ViettelIabSkusDialog instance() {
        ViettelIabSkusDialog fragment = new ViettelIabSkusDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ViettelIabSkusDialog() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a MyBillingSupportActionBarActivity. gaHelper is
        // fetched once here and reused by every click handler below.
        billingSupportActivity = (MyBillingSupportActionBarActivity) getActivity();
        gaHelper = billingSupportActivity.getGaHelper();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        billingSupportActivity = null;
        gaHelper = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Back presses and outside taps cannot close the dialog. The width is set to 95% of the
        // screen, for example 1026 pixels on a 1080-pixel screen.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        lp.width = (int) (metrics.widthPixels * 0.95);
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.viettel_iab_skus_dialog, container, false);
        title = (TextView) v.findViewById(R.id.dialog_title);
        message = (TextView) v.findViewById(R.id.dialog_notice);
        ivClose = (ImageView) v.findViewById(R.id.dialog_iv_close);
        btCancel = (Button) v.findViewById(R.id.viettel_iab_skus_dialog_bt_cancel);
        layoutIab1 = (RelativeLayout) v.findViewById(R.id.viettel_iab_skus_dialog_bt_iab1);
        tvIab1Title = (TextView) v.findViewById(R.id.viettel_iab_skus_dialog_tv_iab1_title);
        tvIab1Price = (TextView) v.findViewById(R.id.viettel_iab_skus_dialog_tv_iab1_price);
        layoutIab2 = (RelativeLayout) v.findViewById(R.id.viettel_iab_skus_dialog_bt_iab2);
        tvIab2Title = (TextView) v.findViewById(R.id.viettel_iab_skus_dialog_tv_iab2_title);
        tvIab2Price = (TextView) v.findViewById(R.id.viettel_iab_skus_dialog_tv_iab2_price);
        layoutIab3 = (RelativeLayout) v.findViewById(R.id.viettel_iab_skus_dialog_bt_iab3);
        tvIab3Title = (TextView) v.findViewById(R.id.viettel_iab_skus_dialog_tv_iab3_title);
        tvIab3Price = (TextView) v.findViewById(R.id.viettel_iab_skus_dialog_tv_iab3_price);
        layoutIab4 = (RelativeLayout) v.findViewById(R.id.viettel_iab_skus_dialog_bt_iab4);
        tvIab4Title = (TextView) v.findViewById(R.id.viettel_iab_skus_dialog_tv_iab4_title);
        tvIab4Price = (TextView) v.findViewById(R.id.viettel_iab_skus_dialog_tv_iab4_price);
        btRetry = (Button) v.findViewById(R.id.viettel_iab_skus_dialog_bt_retry);

        // Hidden by default. onActivityCreated shows it only when a consumed purchase is stored.
        btRetry.setVisibility(View.GONE);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ivClose.setOnClickListener(new DialogButtonClickListener(this) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                // Dismisses the dialog first, then passes the same clicked view to the external
                // listener, if one was set.
                ViettelIabSkusDialog.this.dismiss();
                if (closeClickListener != null) {
                    closeClickListener.onClick(v);
                }
            }
        });
        btCancel.setOnClickListener(new DialogButtonClickListener(this) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                // Cancel behaves the same as the close icon, including calling the external
                // listener.
                ViettelIabSkusDialog.this.dismiss();
                if (closeClickListener != null) {
                    closeClickListener.onClick(v);
                }
            }
        });

        // With no host activity, the item texts, purchase handlers and retry setup are all
        // skipped, and the rows keep their layout defaults.
        if (billingSupportActivity != null) {
            tvIab1Title.setText(billingSupportActivity.getSkuIap1().getDescription());
            tvIab1Price.setText(billingSupportActivity.getSkuIap1().getPrice());
            tvIab2Title.setText(billingSupportActivity.getSkuIap2().getDescription());
            tvIab2Price.setText(billingSupportActivity.getSkuIap2().getPrice());
            tvIab3Title.setText(billingSupportActivity.getSkuIap3().getDescription());
            tvIab3Price.setText(billingSupportActivity.getSkuIap3().getPrice());
            tvIab4Title.setText(billingSupportActivity.getSkuIap4().getDescription());
            tvIab4Price.setText(billingSupportActivity.getSkuIap4().getPrice());

            layoutIab1.setOnClickListener(new DialogButtonClickListener(this) {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    // Each of the four rows passes the sku of its own item. The purchase flow
                    // itself runs in the activity, and the dialog stays open.
                    billingSupportActivity.doViettelIapPurchaseItem(billingSupportActivity.getSkuIap1().getSku());
                    gaHelper.screenPayment(Constant.ViettelGaConversionScreen.IapSubmitIAP);
                }
            });
            layoutIab2.setOnClickListener(new DialogButtonClickListener(this) {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    billingSupportActivity.doViettelIapPurchaseItem(billingSupportActivity.getSkuIap2().getSku());
                    gaHelper.screenPayment(Constant.ViettelGaConversionScreen.IapSubmitIAP);
                }
            });
            layoutIab3.setOnClickListener(new DialogButtonClickListener(this) {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    billingSupportActivity.doViettelIapPurchaseItem(billingSupportActivity.getSkuIap3().getSku());
                    gaHelper.screenPayment(Constant.ViettelGaConversionScreen.IapSubmitIAP);
                }
            });
            layoutIab4.setOnClickListener(new DialogButtonClickListener(this) {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    billingSupportActivity.doViettelIapPurchaseItem(billingSupportActivity.getSkuIap4().getSku());
                    gaHelper.screenPayment(Constant.ViettelGaConversionScreen.IapSubmitIAP);
                }
            });

            // The purchase is read once, when the dialog is set up. The retry handler keeps this
            // object, so if the stored purchase changes later, the dialog does not see it until it
            // is rebuilt.
            final Purchase consumedPurchase = billingSupportActivity.getDataPersistentHelper().getCurrentIapConsumedPurchase();
            if (consumedPurchase != null) {
                btRetry.setVisibility(View.VISIBLE);
                btRetry.setOnClickListener(new DialogButtonClickListener(this) {
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);
                        // Retry redeems the stored purchase that was already consumed instead of
                        // starting a new purchase. It is logged with the same submit event as a
                        // purchase.
                        billingSupportActivity.doPostRedeemConsumedPurchase(consumedPurchase);
                        gaHelper.screenPayment(Constant.ViettelGaConversionScreen.IapSubmitIAP);
                    }
                });
            } else {
                btRetry.setVisibility(View.GONE);
            }
        }

        // Logs that the product list was shown each time onActivityCreated runs, after the
        // handlers above are set up.
        gaHelper.screenPayment(Constant.ViettelGaConversionScreen.IapProductList);
    }

    /**
     * Returns the listener that runs after close or cancel, or null if none was set.
     */
    public DialogButtonClickListener getCloseClickListener() {
        return closeClickListener;
    }

    /**
     * Can be called before or after the dialog is shown. The click handlers read the field at
     * click time, so the latest value is used.
     */
    public void setCloseClickListener(DialogButtonClickListener closeClickListener) {
        this.closeClickListener = closeClickListener;
    }
}
