/*
 * Base activity that wraps each screen's layout in a shared container with an error view, and
 * switches between that content and an error notice with a retry action. onCreate builds the
 * helpers, lets the subclass run onBeforeCreate, sets the container layout, inflates the
 * subclass's getContentLayout into content_container, then calls onAfterCreate. While resumed, it
 * reports activation to Facebook app events and listens on the local broadcast action
 * VIETTEL_REDEEM_SMS_TOKEN_RESULT. A success on that action shows a result dialog and then calls
 * the afterViettelRedeemSmsTokenSuccess hook. The noticeShown flag is shared by hideNoticeFragment
 * and showNoticeFragment, so each acts only when the state actually changes.
 */
package vn.privanor.yosport.app;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.appevents.AppEventsLogger;
import com.jalsavan.library.app.BaseAppCompatActivity;

import tr.xip.errorview.ErrorView;

import vn.privanor.yosport.R;
import vn.privanor.yosport.listener.MyBaseActivityListener;
import vn.privanor.yosport.model.CustomerAccount;
import vn.privanor.yosport.model.dto.CustomerTO;
import vn.privanor.yosport.receiver.ViettelRedeemSmsTokenReceiver;
import vn.privanor.yosport.util.DataPersistentHelper;
import vn.privanor.yosport.util.DialogUtils;
import vn.privanor.yosport.util.GoogleAnalyticsHelper;
import vn.privanor.yosport.util.SharedPreferencesHelper;
import vn.privanor.yosport.util.Utils;

abstract public class MyBaseAppCompatActivity extends BaseAppCompatActivity implements MyBaseActivityListener {
    private static final String TAG = MyBaseAppCompatActivity.class.getSimpleName();

    /**
     * Starts true, so the first hideNoticeFragment call takes effect, while showNoticeFragment is
     * ignored until the notice has been hidden once.
     */
    protected boolean noticeShown = true;

    protected ErrorView errorView;

    protected FrameLayout contentContainer;

    /**
     * Set in onCreate from getContentLayout() and used right after to inflate the subclass layout.
     */
    protected @LayoutRes int contentResId;

    protected View contentLayout;
    protected DataPersistentHelper dataPersistentHelper;
    protected GoogleAnalyticsHelper gaHelper;
    protected BaseApplication baseApplication;
    /**
     * Registered only between onResume and onPause, so results broadcast while the activity is
     * paused do not reach it. On failure it only logs; on success the dialog is shown first, then
     * the subclass hook runs.
     */
    protected ViettelRedeemSmsTokenReceiver viettelRedeemSmsTokenReceiver = new ViettelRedeemSmsTokenReceiver() {
        @Override
        public void onSuccess() {
            Log.e(TAG, "viettelRedeemSmsTokenReceiver.onSuccess");
            showViettelRedeemSmsTokenResultDialog();
            afterViettelRedeemSmsTokenSuccess();
        }

        @Override
        public void onFailed() {
            Log.e(TAG, "viettelRedeemSmsTokenReceiver.onFailed");

        }
    };

    /**
     * Called after the helpers are built but before setContentView, so subclasses may use
     * dataPersistentHelper here but none of the views.
     */
    abstract public void onBeforeCreate(Bundle savedInstanceState);

    /**
     * Called last in onCreate, once the content layout is inflated and attached, so subclass views
     * can be looked up here.
     */
    abstract public void onAfterCreate(Bundle savedInstanceState);

    abstract public @LayoutRes
    int getContentLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataPersistentHelper = new DataPersistentHelper(new SharedPreferencesHelper(this));
        // Both casts need the application class to be BaseApplication or a subclass; otherwise a
        // ClassCastException ends onCreate.
        gaHelper = ((BaseApplication) getApplicationContext()).getGoogleAnalyticsHelper();
        baseApplication = (BaseApplication) getApplicationContext();
        onBeforeCreate(savedInstanceState);
        setContentView(R.layout.base_notice_container_activity);
        contentContainer = (FrameLayout) findViewById(R.id.content_container);

        errorView = (ErrorView) findViewById(R.id.error_view);

        setContentResId(getContentLayout());

		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with no parent, so layout_ attributes on the layout's root are dropped and the
		// FrameLayout's default parameters apply when it is added.
		contentLayout = inflater.inflate(contentResId, null, false);
		if (contentLayout != null) {
			contentContainer.addView(contentLayout);
		}
        onAfterCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        // Paired with the unregister in onPause, so the receiver is registered once per resumed
        // period.
        LocalBroadcastManager.getInstance(this).registerReceiver(viettelRedeemSmsTokenReceiver, new IntentFilter("VIETTEL_REDEEM_SMS_TOKEN_RESULT"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(viettelRedeemSmsTokenReceiver);
    }

    /**
     * Picks the message from the stored login user. The plain success text is shown when there is
     * no user, isOtherCustomer is false, or the accounts list is null. Otherwise the unique cash
     * account is looked up, and only if it has an expiry date is a sentence with that date,
     * formatted by Utils.formatViettelExpireTime, appended.
     */
    protected void showViettelRedeemSmsTokenResultDialog() {
        CustomerTO customer = dataPersistentHelper.getLoginUser();
        if (customer == null || !dataPersistentHelper.isOtherCustomer(customer) || customer.getAccounts() == null) {
            DialogUtils.alertDialogFragment(this, getSupportFragmentManager(), getResources().getString(R.string.notice), getResources().getString(R.string.viettel_sms_particular_content_successful), true, getResources().getString(R.string.ok), null);
        } else {
            CustomerAccount ca = customer.getUniqueCashCustomerAccount();
            if (ca == null || ca.getExpiredDate() == null) {
                DialogUtils.alertDialogFragment(this, getSupportFragmentManager(), getResources().getString(R.string.notice), getResources().getString(R.string.viettel_sms_particular_content_successful), true, getResources().getString(R.string.ok), null);
            } else {
                DialogUtils.alertDialogFragment(this, getSupportFragmentManager(), getResources().getString(R.string.notice), getResources().getString(R.string.viettel_sms_particular_content_successful) + String.format(". Bạn được xem đến %s", Utils.formatViettelExpireTime(ca.getExpiredDate())), true, getResources().getString(R.string.ok), null);
            }
        }
    }

    /**
     * Empty hook called after the success dialog; subclasses override it to react to a successful
     * redeem.
     */
    public void afterViettelRedeemSmsTokenSuccess() {

    }

    /**
     * Does nothing if the notice is already hidden or the inherited paused flag is set. Otherwise
     * it clears the subtitle and retry listener, hides the error view and shows the content; the
     * null checks cover views set to null through the setters.
     */
    public void hideNoticeFragment() {
        if (noticeShown && !paused) {
            if (errorView != null) {
                errorView.setSubtitle("");
                errorView.setOnRetryListener(null);
                errorView.setVisibility(View.GONE);
            }
            noticeShown = false;
            if (contentContainer != null) {
                contentContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Mirror of hideNoticeFragment: it acts only when the notice is hidden and the activity is not
     * paused, so a call while paused is dropped, not queued. Example: a failed load passes an
     * error text and a retry listener, and the content container stays GONE until
     * hideNoticeFragment runs.
     */
    public void showNoticeFragment(String error, ErrorView.RetryListener retryListener) {
        if (!noticeShown && !paused) {
            if (errorView != null) {
                errorView.setSubtitle(error);
                errorView.setOnRetryListener(retryListener);
                errorView.setVisibility(View.VISIBLE);
            }
            noticeShown = true;
            if (contentContainer != null) {
                contentContainer.setVisibility(View.GONE);
            }
        }
    }

    public ErrorView getErrorView() {
        return errorView;
    }

    public void setErrorView(ErrorView errorView) {
        this.errorView = errorView;
    }

    public FrameLayout getContentContainer() {
        return contentContainer;
    }

    public void setContentContainer(FrameLayout contentContainer) {
        this.contentContainer = contentContainer;
    }

    public @LayoutRes
    int getContentResId() {
        return contentResId;
    }

    public void setContentResId(@LayoutRes int contentResId) {
        this.contentResId = contentResId;
    }

    /**
     * Only replaces the field; the view already added to contentContainer stays in place.
     */
    public void setContentLayout(View myContentLayout) {
        this.contentLayout = myContentLayout;
    }

    public boolean isNoticeShown() {
        return noticeShown;
    }

    public void setNoticeShown(boolean noticeShown) {
        this.noticeShown = noticeShown;
    }

    @Override
    public DataPersistentHelper getDataPersistentHelper() {
        return dataPersistentHelper;
    }

    @Override
    public void setDataPersistentHelper(DataPersistentHelper dataPersistentHelper) {
        this.dataPersistentHelper = dataPersistentHelper;
    }

    @Override
    public GoogleAnalyticsHelper getGaHelper() {
        return gaHelper;
    }

    @Override
    public void setGaHelper(GoogleAnalyticsHelper gaHelper) {
        this.gaHelper = gaHelper;
    }

    @Override
    public BaseApplication getBaseApplication() {
        return baseApplication;
    }

    @Override
    public void setBaseApplication(BaseApplication baseApplication) {
        this.baseApplication = baseApplication;
    }

    public ViettelRedeemSmsTokenReceiver getViettelRedeemSmsTokenReceiver() {
        return viettelRedeemSmsTokenReceiver;
    }

    public void setViettelRedeemSmsTokenReceiver(ViettelRedeemSmsTokenReceiver viettelRedeemSmsTokenReceiver) {
        this.viettelRedeemSmsTokenReceiver = viettelRedeemSmsTokenReceiver;
    }
}
