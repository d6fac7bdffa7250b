/*
 * Shows one clip and lets the user like and share it. The clip from the intent is displayed at
 * once. loadVideoDetail then fetches the server's detail, which carries the clip and the user's
 * like. It refreshes the screen and can start playback. A like request is always followed by a
 * reload without playback, so the like button and counts follow the server. Sharing builds an id
 * that the share callback reuses to report the share for points. Playback stops in onStop and is
 * reloaded with play in onResume.
 */
package vn.privanor.yosport;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.Response;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;

import vn.privanor.yosport.app.MyFacebookActionBarActivity;
import vn.privanor.yosport.model.Clip;
import vn.privanor.yosport.model.LikeClip;
import vn.privanor.yosport.model.dto.ClipDetailTO;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.util.ApiFunctionHelper;
import vn.privanor.yosport.util.DialogUtils;
import vn.privanor.yosport.util.FacebookHelper;
import vn.privanor.yosport.util.InvalidTokenHelper;
import vn.privanor.yosport.util.NavigationUtils;
import vn.privanor.yosport.util.Utils;
import vn.privanor.yosport.volley.InvalidTokenResponseErrorListener;

/**
 * One clip (extra "video"): loads its detail, plays it, and lets the user like and share it.
 */
public class VideoDetailActivity extends MyFacebookActionBarActivity {
    /**
     * Starts as the intent extra and is replaced by the detail's clip when the server sends one.
     * Title, counts, link and share id are read from it.
     */
    private Clip video;
    /**
     * Null until the first successful detail reply. While it is null, isLiked returns false.
     */
    private ClipDetailTO videoTO;
    private InvalidTokenHelper invalidTokenHelper;
    /**
     * Written on each share click and read by the share callback, so the report uses the latest
     * click's id.
     */
    private String fbShareId;

    private VideoView videoView;
    private TextView tvTitle;
    private TextView tvDatetime;
    private TextView tvLikeCount;
    private TextView tvViewCount;
    private ImageButton btLike;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created first because every request's error listener needs it.
        invalidTokenHelper = new InvalidTokenHelper(this, dataPersistentHelper);

        if (getIntent() != null) {
            // A missing extra leaves video null and stops onCreate before any listener or request
            // is set up.
            video = (Clip) getIntent().getSerializableExtra("video");
        }

        setContentView(R.layout.video_detail_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.main_tab_video);
        toolbar.setLogo(R.drawable.iclogo);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        videoView = (VideoView) findViewById(R.id.video_detail_activity_video_view);
        videoView.setMediaController(new MediaController(this));
        tvTitle = (TextView) findViewById(R.id.video_detail_activity_tv_title);
        tvDatetime = (TextView) findViewById(R.id.video_detail_activity_tv_datetime);
        tvLikeCount = (TextView) findViewById(R.id.video_detail_activity_tv_like_count);
        tvViewCount = (TextView) findViewById(R.id.video_detail_activity_tv_view_count);
        btLike = (ImageButton) findViewById(R.id.video_detail_activity_bt_like);
        Button btShare = (Button) findViewById(R.id.video_detail_activity_bt_share);

        // Nothing to show or load without a clip.
        if (video == null) {
            return;
        }
        // Shows the intent's clip right away. The like icon starts unselected because no detail
        // has been loaded yet.
        displayVideo();

        btLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLike();
            }
        });
        btShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests share with an empty user id, as for news and matches.
                String userId = "";
                if (dataPersistentHelper.getLoginUser() != null) {
                    userId = "" + dataPersistentHelper.getLoginUser().getId();
                }
                fbShareId = Utils.getGamificationFacebookShareId(userId, baseApplication.getDeviceId_2(), FacebookHelper.PendingObjectType.VIDEO, "" + video.getId());
                facebookHelper.shareVideo(video, userId, fbShareId);
            }
        });

        // Only this first load asks to play. Reloads after a like pass false.
        loadVideoDetail(true);
    }

    /**
     * Loads the clip detail (like state and counts); the first load also starts playing.
     */
    private void loadVideoDetail(final boolean play) {
        ApiFunctionHelper.getVideoDetail(this, getClass().getName(), video, new Response.Listener<ResponseData<ClipDetailTO>>() {
            @Override
            public void onResponse(ResponseData<ClipDetailTO> response) {
                // Anything but a reply with status 200 and content ends in a toast. The message
                // part is empty when the reply itself is null.
                if (response != null && response.getStatus() == 200 && response.getContent() != null) {
                    videoTO = response.getContent();
                    // A detail without a clip keeps the previous clip. Its counts then stay as
                    // they were, while the like state still updates.
                    if (videoTO.getClip() != null) {
                        video = videoTO.getClip();
                    }
                    displayVideo();
                    // Reloads after a like pass false, so the running stream is not restarted.
                    if (play) {
                        playVideo();
                    }
                } else {
                    DialogUtils.toast(VideoDetailActivity.this, "Có lỗi xảy ra: " + (response == null ? "" : response.getMessage()));
                }
            }
        }, new InvalidTokenResponseErrorListener(this, dataPersistentHelper, invalidTokenHelper), this);
    }

    private void displayVideo() {
        tvTitle.setText(video.getTitle());
        // The creation time is formatted by the shared helper without seconds.
        tvDatetime.setText(Utils.formatFullDateNotSeconds(video.getCreatedTime()));
        tvLikeCount.setText("" + video.getLikeCount());
        tvViewCount.setText("" + video.getViewCount());
        btLike.setImageResource(isLiked() ? R.drawable.bt_like_selected : R.drawable.bt_like);
    }

    private boolean isLiked() {
        // Liked means logged in, detail loaded, a like record present and its like value not 0.
        // For example a like value of 1 shows the selected icon, and 0 or a logged-out user shows
        // the plain icon.
        return dataPersistentHelper.isUserLogin() && videoTO != null && videoTO.getLikeClip() != null
                && videoTO.getLikeClip().getLike() != 0;
    }

    private void playVideo() {
        if (!TextUtils.isEmpty(video.getLink())) {
            videoView.setVideoURI(Uri.parse(video.getLink()));
            videoView.start();
        }
    }

    /**
     * Toggles the like of a logged-in user; a guest is sent to the login screen.
     */
    private void doLike() {
        // A guest gets a toast and is sent to the login or register screen, and no request is
        // made.
        if (!dataPersistentHelper.isUserLogin()) {
            DialogUtils.toast(this, R.string.like_need_log_in);
            NavigationUtils.navLoginRegister(this);
            return;
        }
        // Sends 0 (unlike) when the last loaded detail says liked, and 1 otherwise. A second tap
        // before the reload arrives sends the same value again.
        ApiFunctionHelper.doLikeVideo(this, getClass().getName(), video, isLiked() ? 0 : 1, new Response.Listener<ResponseData<LikeClip>>() {
            @Override
            public void onResponse(@Nullable ResponseData<LikeClip> response) {
                // The detail is reloaded on every reply, so the button follows the server.
                loadVideoDetail(false);
                // The error toast only adds to the reload above. A failed like still refreshes the
                // screen.
                if (response == null || response.getStatus() != 200) {
                    DialogUtils.toast(VideoDetailActivity.this, "Like không thành công");
                }
            }
        }, new InvalidTokenResponseErrorListener(this, dataPersistentHelper, invalidTokenHelper), null);
    }

    /**
     * A successful share is reported for points.
     */
    @Override
    public FacebookCallback<Sharer.Result> initFacebookShareCallback() {
        return new FacebookHelper.MyFacebookShareCallback(this) {
            @Override
            public void onSuccess(Sharer.Result result) {
                super.onSuccess(result);
                // Guards against a missing helper or clip when the share result arrives.
                if (facebookHelper != null && video != null) {
                    facebookHelper.postFacebookShareForPoints(fbShareId, video.getId() + "", FacebookHelper.PendingObjectType.VIDEO, result);
                }
            }
        };
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Frees the stream when the screen leaves view. The resume reload passes true, and that
        // sets the address again and starts the clip anew.
        videoView.stopPlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from another screen (e.g. login): the detail is loaded again and the clip plays.
        if (resumeRunning && video != null) {
            // Passing true replays the stream that onStop stopped. The reload also updates the
            // like state after the user has logged in.
            loadVideoDetail(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow simply finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
