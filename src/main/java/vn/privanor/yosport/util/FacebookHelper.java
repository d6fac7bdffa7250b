package vn.privanor.yosport.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Arrays;

import vn.privanor.yosport.R;
import vn.privanor.yosport.app.MyBaseActionBarActivity;
import vn.privanor.yosport.model.Clip;
import vn.privanor.yosport.model.Match;
import vn.privanor.yosport.model.News;
import vn.privanor.yosport.model.TiviChannel;
import vn.privanor.yosport.model.gamification.dto.LinkSharesTO;
import vn.privanor.yosport.model.respone.ResponseData;

/**
 * This class will enhance the capabilities of facebook sdk.
 */
public class FacebookHelper {
    public static final String PENDING_ACTION_BUNDLE_KEY = "vn.privanor.yosport.util.Facebook:PendingAction";
    public static final String PENDING_ACTION_BUNDLE_OBJECT = "vn.privanor.yosport.util.Facebook:PendingObject";
    public static final String PENDING_ACTION_BUNDLE_OBJECT_TYPE = "vn.privanor.yosport.util.Facebook:PendingObjectType";
    public static final String PENDING_ACTION_BUNDLE_URL = "vn.privanor.yosport.util.Facebook:PendingShareUrl";
    public static final String PENDING_ACTION_USER_ID = "vn.privanor.yosport.util.Facebook:PendingUSerID";
    public static final String PENDING_ACTION_SHARE_ID = "vn.privanor.yosport.util.Facebook:PendingShareID";
    /**
     * These permissions are passed to the login started by the news share.
     */
    public static final String[] PERMISSIONS = {
            "user_friends",
            "email",
            "public_profile"
    };
    private static final String TAG = FacebookHelper.class.getSimpleName();
    private final Gson gson;
    private MyBaseActionBarActivity context;
    private CallbackManager callbackManager;
    /**
     * This is set only from outside, through setProfileTracker, and stopped in onDestroy.
     */
    private ProfileTracker profileTracker; // used by post share feature.
    // Facebook share dialog.
    private ShareDialog shareDialog;
    private PendingAction pendingAction = PendingAction.NONE;
    private Serializable pendingObject = null;
    private String pendingObjectType = null;
    private String pendingShareUrl = null;
    private String pendingUserId = null;
    private String pendingShareId = null;
    private boolean canPresentShareDialog;
    private boolean canPresentShareDialogWithPhotos;
    private FacebookCallback<Sharer.Result> shareCallback;
    private FacebookCallback<LoginResult> loginCallback;

    public FacebookHelper(MyBaseActionBarActivity context, MyFacebookShareCallback shareCallback) {
        this.context = context;
        this.gson = GsonUtils.getGson();
        this.shareCallback = shareCallback;
    }

    public FacebookHelper(MyBaseActionBarActivity context) {
        // The default share callback shows error alerts in this same activity.
        this(context, new MyFacebookShareCallback(context));
    }

    /**
     * To be invoked when the owner of this class create.
     *
     * @param savedInstanceState bundle restored from previous instance.
     */
    public void onCreate(Bundle savedInstanceState) {
        // Before we perform any operation with facebook sdk, we need to initialize it first.
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        // The login and share callbacks are bound here, once. A callback set through a setter
        // after onCreate is never registered with the callback manager or the dialog.
        LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
        // Share dialog.
        shareDialog = new ShareDialog(context);
        // Dialog results come back through onActivityResult into callbackManager, so the owner
        // must forward that call for this callback to fire.
        shareDialog.registerCallback(callbackManager, shareCallback);
        if (savedInstanceState != null) {
            String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
            // This expects a bundle written by onSaveInstanceState, which always stores the action
            // name. valueOf accepts only a PendingAction constant name.
            pendingAction = PendingAction.valueOf(name);
            pendingObject = savedInstanceState.getSerializable(PENDING_ACTION_BUNDLE_OBJECT);
            pendingObjectType = savedInstanceState.getString(PENDING_ACTION_BUNDLE_OBJECT_TYPE);
            pendingShareUrl = savedInstanceState.getString(PENDING_ACTION_BUNDLE_URL);
            pendingUserId = savedInstanceState.getString(PENDING_ACTION_USER_ID);
            pendingShareId = savedInstanceState.getString(PENDING_ACTION_SHARE_ID);
        }// End if.
        // Both checks run once, after SDK initialization, and their results are cached. A share
        // started before onCreate sees false for both.
        canPresentShareDialog = ShareDialog.canShow(ShareLinkContent.class);
        canPresentShareDialogWithPhotos = ShareDialog.canShow(SharePhotoContent.class);
    }

    /**
     * Perform sharing a match:
     * 1. If a share dialog can be started then ask user to complete shared information.
     * 2. If share dialog cannot be started and:
     * 2.1. Current user has not allowed our app to post feed on his/her timeline -> keep the share pending.
     * 2.2. Current user has already allowed our app to post feed on his/her timeline -> perform post sharing feature.
     *
     * @param match    object to be shared.
     * @param userId   current user id.
     * @param shareId  id of a share object created outside.
     */
    public void shareMatch(@Nullable Match match, @NonNull String userId, @NonNull String shareId) {
        // A null match is stored as the pending object, and then doShareMatch ignores it.
        performPublish(PendingAction.POST_SHARE_MATCH, match, userId, shareId, PendingObjectType.MATCH, canPresentShareDialog);
    }

    private void doShareMatch(@Nullable Match match, @NonNull String userId, @NonNull String shareId) {
        if (match != null) {
            // The pending fields are filled before the dialog opens so that onSaveInstanceState
            // can keep the share if the activity is recreated while the dialog is up.
            pendingAction = PendingAction.POST_SHARE_MATCH;
            pendingObject = match;
            pendingObjectType = PendingObjectType.MATCH;
            pendingUserId = userId;
            pendingShareId = shareId;
            // For example, shareId "s1", match id 7 and userId "u2" give
            // share_match?share_id=s1&share_resource_type=match&share_resource_id=7&user_id=u2.
            // The same URL is kept in pendingShareUrl and saved with the instance state.
            pendingShareUrl = String.format("http://sport-share.example/share_match?share_id=%s&share_resource_type=%s&share_resource_id=%s&user_id=%s",
                    shareId, PendingObjectType.MATCH, match.getId(), userId);
            Profile profile = Profile.getCurrentProfile();
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                    .setContentTitle(Utils.formatMatchTitle(match, context.getResources()).toString())
                    .setContentDescription(Utils.formatDateMatchTime(match.getPlayTime()))
                    .setImageUrl(Uri.parse(Utils.replaceRepoUrl(match.getSeasonLogo())));
            if (context.getDataPersistentHelper() == null || context.getDataPersistentHelper().getLoginUser() == null) {
                builder.setContentUrl(Uri.parse(pendingShareUrl));
            } else {
                builder.setContentUrl(Uri.parse(pendingShareUrl));
            }// End if.
            ShareLinkContent content = builder.build();
            // Show dialog to perform sharing.
            if (canPresentShareDialog) {
                shareDialog.show(content);
            } else if (profile != null && hasPublishPermission()) { // User has already allowed our application to post on his/her timeline.
                // Directly post.
                ShareApi.share(content, shareCallback);
            } else { // Current user account hasn't been associated with our application yet. I mean we don't have permission to post feed on his/her timeline.
                pendingAction = PendingAction.POST_SHARE_MATCH;
                pendingObject = match;
                pendingUserId = userId;
                pendingShareId = shareId;
            }// End if.
        }// End if.
    }

    /**
     * Perform sharing a video clip:
     * See details shareMatch method.
     */

    public void shareVideo(@Nullable Clip video, @NonNull String userId, @NonNull String shareId) {
        performPublish(PendingAction.POST_SHARE_VIDEO, video, userId, shareId, PendingObjectType.VIDEO, canPresentShareDialog);
    }

    private void doShareVideo(@Nullable Clip video, @NonNull String userId, @NonNull String shareId) {
        if (null != video) {
            pendingAction = PendingAction.POST_SHARE_VIDEO;
            pendingObject = video;
            pendingObjectType = PendingObjectType.VIDEO;
            pendingUserId = userId;
            pendingShareId = shareId;
            pendingShareUrl = String.format("http://sport-share.example/share_clip?share_id=%s&share_resource_type=%s&share_resource_id=%s&user_id=%s",
                    shareId, PendingObjectType.VIDEO, video.getId(), userId);
            // See method share match.
            Profile profile = Profile.getCurrentProfile();
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                    .setContentTitle(video.getTitle())
                    .setContentUrl(Uri.parse(pendingShareUrl))
                    .setImageUrl(Uri.parse(Utils.replaceRepoUrl(video.getThumbnail())));
            ShareLinkContent content = builder.build();
            if (canPresentShareDialog) {
                shareDialog.show(content);
            } else if (profile != null && hasPublishPermission()) { // User has already allowed our application to post on his/her timeline.
                // Directly post.
                ShareApi.share(content, shareCallback);
            } else { // Current user account hasn't been associated with our application yet. I mean we don't have permission to post feed on his/her timeline.
                pendingAction = PendingAction.POST_SHARE_VIDEO;
                pendingObject = video;
                pendingUserId = userId;
                pendingShareId = shareId;
            }// End if.
        }// End if.
    }

    /**
     * Perform sharing a tivi channel:
     * See details shareMatch method.
     */
    public void shareTivi(@Nullable TiviChannel tiviChannel, @NonNull String userId, @NonNull String shareId) {
        performPublish(PendingAction.POST_SHARE_TIVI, tiviChannel, userId, shareId, PendingObjectType.TIVI, canPresentShareDialog);
    }

    private void doShareTivi(@Nullable TiviChannel tiviChannel, @NonNull String userId, @NonNull String shareId) {
        if (null != tiviChannel) {
            pendingAction = PendingAction.POST_SHARE_TIVI;
            pendingObject = tiviChannel;
            pendingObjectType = PendingObjectType.TIVI;
            pendingUserId = userId;
            pendingShareId = shareId;
            pendingShareUrl = String.format("http://sport-share.example/share_tivi?share_id=%s&share_resource_type=%s&share_resource_id=%s&user_id=%s",
                    shareId, PendingObjectType.TIVI, tiviChannel.getId(), userId);
            // See method share match.
            Profile profile = Profile.getCurrentProfile();
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                    .setContentTitle(tiviChannel.getFullName())
                    .setContentUrl(Uri.parse(pendingShareUrl))
                    .setImageUrl(Uri.parse(Utils.replaceRepoUrl(tiviChannel.getLogoNormal())));
            ShareLinkContent content = builder.build();
            if (canPresentShareDialog) {
                shareDialog.show(content);
            } else if (profile != null && hasPublishPermission()) { // User has already allowed our application to post on his/her timeline.
                // Directly post.
                ShareApi.share(content, shareCallback);
            } else { // Current user account hasn't been associated with our application yet. I mean we don't have permission to post feed on his/her timeline.
                pendingAction = PendingAction.POST_SHARE_TIVI;
                pendingObject = tiviChannel;
                pendingUserId = userId;
                pendingShareId = shareId;
            }// End if.
        }// End if.
    }

    /**
     * Perform sharing a news:
     * See details shareMatch method.
     */
    public void shareNews(@Nullable News news, @NonNull String userId, @NonNull String shareId) {
        performPublish(PendingAction.POST_SHARE_NEWS, news, userId, shareId, PendingObjectType.NEWS, canPresentShareDialog);
    }

    private void doShareNews(@Nullable News news, @NonNull String userId, @NonNull String shareId) {
        if (null != news) {
            pendingAction = PendingAction.POST_SHARE_NEWS;
            pendingObject = news;
            pendingObjectType = PendingObjectType.NEWS;
            pendingUserId = userId;
            pendingShareId = shareId;
            pendingShareUrl = String.format("http://sport-share.example/share_news?share_id=%s&share_resource_type=%s&share_resource_id=%s&user_id=%s",
                    shareId, PendingObjectType.NEWS, news.getId(), userId);
            // See method share match.
            Profile profile = Profile.getCurrentProfile();
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                    .setContentTitle(news.getTitle())
                    .setContentUrl(Uri.parse(pendingShareUrl))
                    .setImageUrl(Uri.parse(Utils.replaceRepoUrl(news.getThumbnail())));
            ShareLinkContent content = builder.build();
            if (canPresentShareDialog) {
                shareDialog.show(content);
            } else if (profile != null && hasPublishPermission()) { // User has already allowed our application to post on his/her timeline.
                // Directly post.
                ShareApi.share(content, shareCallback);
            } else { // Current user account hasn't been associated with our application yet. I mean we don't have permission to post feed on his/her timeline.
                pendingAction = PendingAction.POST_SHARE_NEWS;
                pendingObject = news;
                // The login result arrives through onActivityResult. On success the login callback
                // runs handlePendingAction, which retries this news share.
                LoginManager.getInstance().logInWithPublishPermissions(context, Arrays.asList(PERMISSIONS));
            }// End if.
        }// End if.
    }

    /**
     * Runs the pending share action, if any, after clearing it.
     */
    private void handlePendingAction() {
        // The action is cleared before dispatch because each doShare method sets it again when the
        // share stays pending. A login success and a profile change can both call this, and the
        // second call then finds NONE and does nothing.
        PendingAction previouslyPendingAction = pendingAction;
        // These actions may start a dialog which needs to keep track of pending action.
        pendingAction = PendingAction.NONE;
        switch (previouslyPendingAction) {
            case POST_SHARE_MATCH:
                try {
                    // The stored type must match the action, or the share is skipped. Any
                    // exception, such as a failed cast of the restored object, is only printed,
                    // and the action stays cleared.
                    if (pendingObjectType.equals(PendingObjectType.MATCH)) {
                        doShareMatch((Match) pendingObject, pendingUserId, pendingShareId);
                    }// End if.
                } catch (Exception e) {
                    e.printStackTrace();
                }// End try.
                break;
            case POST_SHARE_VIDEO:
                try {
                    if (pendingObjectType.equals(PendingObjectType.VIDEO)) {
                        doShareVideo((Clip) pendingObject, pendingUserId, pendingShareId);
                    }// End if.
                } catch (Exception e) {
                    e.printStackTrace();
                }// End try.
                break;
            case POST_SHARE_TIVI:
                try {
                    if (pendingObjectType.equals(PendingObjectType.TIVI)) {
                        doShareTivi((TiviChannel) pendingObject, pendingUserId, pendingShareId);
                    }// End if.
                } catch (Exception e) {
                    e.printStackTrace();
                }// End try.
                break;
            case POST_SHARE_NEWS:
                try {
                    if (pendingObjectType.equals(PendingObjectType.NEWS)) {
                        doShareNews((News) pendingObject, pendingUserId, pendingShareId);
                    }// End if.
                } catch (Exception e) {
                    e.printStackTrace();
                }// End try.
                break;
        }// End switch.
    }

    /**
     * Check last time user has grant our app or not:
     *
     * @return true user has granted our app otherwise false.
     */
    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Only the current token is checked. A grant from an earlier session counts only if that
        // token is still current.
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }

    /**
     * @param action       type of action to be performed.
     * @param actionObject object to be shared.
     * @param userId       id of current user.
     * @param shareId      id of shared object.
     * @param actionType   type of the shared object.
     * @param allowNoToken publish even when there is no current access token.
     */
    private void performPublish(PendingAction action, @Nullable Serializable actionObject, @NonNull String userId, @NonNull String shareId, String actionType, boolean allowNoToken) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // allowNoToken is passed canPresentShareDialog by every share method, so the share runs
        // when there is a current token or the dialog can be shown. Otherwise the call returns and
        // all pending fields are left unchanged.
        if (accessToken != null || allowNoToken) {
            pendingAction = action;
            pendingObject = actionObject;
            pendingObjectType = actionType;
            pendingUserId = userId;
            pendingShareId = shareId;
            handlePendingAction();
        }// End if.
    }

    /**
     * Functionality to be performed when we got result share message.
     *
     * @param title   message title.
     * @param message message body.
     */
    private void showResult(String title, String message) {
        DialogUtils.alertDialogFragment(context, context.getSupportFragmentManager(), title, message, false, context.getString(R.string.ok), null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This must be forwarded from the owner's onActivityResult, or neither the login nor the
        // share dialog callbacks run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
        // pendingObject is stored as Serializable, so every shared model must be Serializable.
        // pendingObjectType is saved with it so the object can be cast back to the right class on
        // restore.
        outState.putSerializable(PENDING_ACTION_BUNDLE_OBJECT, pendingObject);
        outState.putString(PENDING_ACTION_BUNDLE_OBJECT_TYPE, pendingObjectType);
        outState.putString(PENDING_ACTION_BUNDLE_URL, pendingShareUrl);
        outState.putString(PENDING_ACTION_USER_ID, pendingUserId);
        outState.putString(PENDING_ACTION_SHARE_ID, pendingShareId);
    }

    /**
     * To be invoked when the owner of this class destroy.
     */
    public void onDestroy() {
        if (profileTracker != null) {
            // Stopping the tracker ends profile callbacks into this helper after its owner is
            // gone.
            profileTracker.stopTracking();
        }// End if.
    }

    // GETTERS AND SETTERS
    public PendingAction getPendingAction() {
        return pendingAction;
    }

    public void setPendingAction(PendingAction pendingAction) {
        this.pendingAction = pendingAction;
    }

    public Serializable getPendingObject() {
        return pendingObject;
    }

    public void setPendingObject(Serializable pendingObject) {
        this.pendingObject = pendingObject;
    }

    public String getPendingObjectType() {
        return pendingObjectType;
    }

    public void setPendingObjectType(String pendingObjectType) {
        this.pendingObjectType = pendingObjectType;
    }

    public String getPendingShareUrl() {
        return pendingShareUrl;
    }

    public void setPendingShareUrl(String pendingShareUrl) {
        this.pendingShareUrl = pendingShareUrl;
    }

    /**
     * Reports a successful share of the object for points. Points are announced only on status 200
     * with a positive score; other replies and errors are dropped silently.
     */
    public void postFacebookShareForPoints(String fbShareId, String objectId, String type, Sharer.Result result) {
        ApiFunctionHelper.postGamificationShareFacebookContentSuccessful(context, context.getClass().getName(), fbShareId, objectId,
                type, result.getPostId(), pendingShareUrl,
                new Response.Listener<ResponseData<LinkSharesTO>>() {
                    @Override
                    public void onResponse(ResponseData<LinkSharesTO> response) {
                        if (response != null && response.getStatus() == 200 && response.getContent() != null
                                && response.getContent().getScores() > 0) {
                            DialogUtils.alertDialogFragment(context, context.getSupportFragmentManager(), "Thành công",
                                    String.format("Chúc mừng bạn đã chia sẻ thành công, bạn nhận được %s điểm. ", response.getContent().getScores()),
                                    false, "OK", null);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
    }

    public boolean isCanPresentShareDialog() {
        return canPresentShareDialog;
    }

    /**
     * This overrides the cached canShow result. Later shares use it both to choose the dialog and
     * as allowNoToken in performPublish.
     */
    public void setCanPresentShareDialog(boolean canPresentShareDialog) {
        this.canPresentShareDialog = canPresentShareDialog;
    }

    public boolean isCanPresentShareDialogWithPhotos() {
        return canPresentShareDialogWithPhotos;
    }

    public void setCanPresentShareDialogWithPhotos(boolean canPresentShareDialogWithPhotos) {
        this.canPresentShareDialogWithPhotos = canPresentShareDialogWithPhotos;
    }

    public FacebookCallback<Sharer.Result> getShareCallback() {
        return shareCallback;
    }

    public void setShareCallback(FacebookCallback<Sharer.Result> shareCallback) {
        this.shareCallback = shareCallback;
    }

    public FacebookCallback<LoginResult> getLoginCallback() {
        return loginCallback;
    }

    public void setLoginCallback(FacebookCallback<LoginResult> loginCallback) {
        this.loginCallback = loginCallback;
    }

    public ProfileTracker getProfileTracker() {
        return profileTracker;
    }

    public void setProfileTracker(ProfileTracker profileTracker) {
        this.profileTracker = profileTracker;
    }

    /**
     * NONE means nothing is waiting. It is the value saved and restored when no share is pending.
     */
    public enum PendingAction {
        NONE,
        POST_SHARE_MATCH,
        POST_SHARE_VIDEO,
        POST_SHARE_TIVI,
        POST_SHARE_NEWS
    }

    public static class PendingObjectType {
        /**
         * These strings go into the share_resource_type URL parameter and are also compared in
         * handlePendingAction, so a change affects both places.
         */
        public static final String NEWS = " news";
        public static final String MATCH = "match";
        public static final String VIDEO = "clip";
        public static final String TIVI = "tivi";
    }


    public static class MyProfileTracker extends ProfileTracker {
        private FacebookHelper facebookHelper;

        public MyProfileTracker(FacebookHelper facebookHelper) {
            super();
            this.facebookHelper = facebookHelper;
        }

        @Override
        protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
            // Every profile change retries the pending share. Because handlePendingAction clears
            // the action first, a share runs at most once per pending request.
            if (null != facebookHelper) {
                facebookHelper.handlePendingAction();
            }// End if.
        }
    }

    public static class MyFacebookShareCallback implements FacebookCallback<Sharer.Result> {

        MyBaseActionBarActivity context;

        public MyFacebookShareCallback(MyBaseActionBarActivity context) {
            this.context = context;
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            Log.d(TAG, "FacebookShareCallback: " + "Success!");
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "FacebookShareCallback: " + "Canceled");
        }

        @Override
        public void onError(FacebookException error) {
            // Only errors reach the user. Success and cancel are logged and nothing else.
            Log.d(TAG, "FacebookShareCallback: " + String.format("Error: %s", error.toString()));
            String title = context.getString(R.string.error);
            String message = error.getMessage();
            showResult(title, message);
        }

        private void showResult(String title, String message) {
            DialogUtils.alertDialogFragment(context, context.getSupportFragmentManager(), title, message, false, context.getString(R.string.ok), null);
        }
    }

    /**
     * Login callback: runs the pending action on success and alerts the user
     * when login is cancelled or not authorized.
     */
    public static class MyFacebookLoginCallback implements FacebookCallback<LoginResult> {

        private FacebookHelper facebookHelper;

        public MyFacebookLoginCallback(FacebookHelper facebookHelper) {
            this.facebookHelper = facebookHelper;
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            if (null != facebookHelper) {
                facebookHelper.handlePendingAction();
            }// End if.
        }

        @Override
        public void onCancel() {
            if (null != facebookHelper) {
                // The alert appears only when a share was waiting. Clearing the action afterwards
                // stops a later profile change from retrying it.
                if (facebookHelper.pendingAction != PendingAction.NONE) {
                    showAlert();
                    facebookHelper.pendingAction = PendingAction.NONE;
                }// End if.
            }// End if.
        }

        @Override
        public void onError(FacebookException exception) {
            if (null != facebookHelper) {
                // Only authorization errors drop the pending share and show an alert. Any other
                // login error leaves the action in place for a later retry.
                if (facebookHelper.pendingAction != PendingAction.NONE
                        && (exception instanceof FacebookAuthorizationException)) {
                    showAlert();
                    facebookHelper.pendingAction = PendingAction.NONE;
                }// End if.
            }// End if.
        }

        private void showAlert() {
            DialogUtils.alertDialogFragment(facebookHelper.context, facebookHelper.context.getString(R.string.fb_noti_cancelled),
                    facebookHelper.context.getString(R.string.fb_noti_permission_not_granted), false, facebookHelper.context.getString(R.string.ok), null);
        }
    }
}
