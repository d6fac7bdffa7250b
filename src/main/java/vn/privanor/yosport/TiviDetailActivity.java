/*
 * Shows one TV channel. The channel passed in the intent is displayed at once, then replaced by
 * the server's detail, and only a successful detail starts the stream. The share button builds a
 * share id and hands the channel to the Facebook helper. The share callback reuses that id to
 * report a successful share for points. Playback stops in onStop and can start again in onResume.
 */
package vn.privanor.yosport;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.Response;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;

import vn.privanor.yosport.app.MyFacebookActionBarActivity;
import vn.privanor.yosport.model.TiviChannel;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.util.ApiFunctionHelper;
import vn.privanor.yosport.util.DialogUtils;
import vn.privanor.yosport.util.FacebookHelper;
import vn.privanor.yosport.util.InvalidTokenHelper;
import vn.privanor.yosport.util.Utils;
import vn.privanor.yosport.volley.InvalidTokenResponseErrorListener;

/**
 * One TV channel (extra "tiviChannel"): loads its detail, plays the channel and shares it.
 */
public class TiviDetailActivity extends MyFacebookActionBarActivity {
    /**
     * Starts as the intent extra and is replaced by the server's copy on a successful detail
     * reply. The share click and the share callback read whichever copy is current.
     */
    private TiviChannel tiviChannel;
    private InvalidTokenHelper invalidTokenHelper;
    /**
     * Set on each share click and read later by the share callback, so a report always uses the id
     * of the latest click. It stays null until the first click.
     */
    private String fbShareId;

    private Toolbar toolbar;
    private VideoView videoView;
    private TextView tvDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built before any request, because the error listener of the detail request takes it.
        invalidTokenHelper = new InvalidTokenHelper(this, dataPersistentHelper);

        if (getIntent() != null) {
            // A missing extra, or one stored under another key, leaves tiviChannel null and ends
            // onCreate early below.
            tiviChannel = (TiviChannel) getIntent().getSerializableExtra("tiviChannel");
        }

        setContentView(R.layout.tivi_detail_activity);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setLogo(R.drawable.iclogo);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        videoView = (VideoView) findViewById(R.id.tivi_detail_activity_video_view);
        // Gives the player its own play and pause controls.
        videoView.setMediaController(new MediaController(this));
        tvDesc = (TextView) findViewById(R.id.tivi_detail_activity_tv_desc);
        Button btShare = (Button) findViewById(R.id.tivi_detail_activity_bt_share);

        // Nothing to show or load without a channel.
        if (tiviChannel == null) {
            // On this path the share button gets no listener and no detail is requested. The null
            // check in onResume keeps the screen from touching the missing channel.
            return;
        }
        // Fills the title and description from the intent's channel so the screen is not blank
        // while the detail loads.
        displayTiviChannel();

        btShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = "";
                if (dataPersistentHelper.getLoginUser() != null) {
                    userId = "" + dataPersistentHelper.getLoginUser().getId();
                }
                // The id combines the user id (empty for guests), the device id, the TIVI type and
                // the channel id as text. It is kept in fbShareId so the share callback reports
                // the same id.
                fbShareId = Utils.getGamificationFacebookShareId(userId, baseApplication.getDeviceId_2(), FacebookHelper.PendingObjectType.TIVI, "" + tiviChannel.getId());
                facebookHelper.shareTivi(tiviChannel, userId, fbShareId);
            }
        });

        ApiFunctionHelper.getTiviChannelDetail(this, getClass().getName(), tiviChannel, new Response.Listener<ResponseData<TiviChannel>>() {
            @Override
            public void onResponse(ResponseData<TiviChannel> response) {
                // Success needs a reply, status 200 and a content body. Any other case shows a
                // toast with the server message, or with nothing after the colon when the reply is
                // null.
                if (response != null && response.getStatus() == 200 && response.getContent() != null) {
                    tiviChannel = response.getContent();
                    displayTiviChannel();
                    // The intent's link is never played from here; playback waits for the server's
                    // channel.
                    playTiviChannel();
                } else {
                    DialogUtils.toast(TiviDetailActivity.this, "Có lỗi xảy ra: " + (response == null ? "" : response.getMessage()));
                }
            }
        }, new InvalidTokenResponseErrorListener(this, dataPersistentHelper, invalidTokenHelper), this);
    }

    private void displayTiviChannel() {
        toolbar.setTitle(tiviChannel.getFullName());
        tvDesc.setText(tiviChannel.getDescription());
    }

    private void playTiviChannel() {
        // A null or empty link leaves the player idle, with no error shown.
        if (!TextUtils.isEmpty(tiviChannel.getLink())) {
            videoView.setVideoURI(Uri.parse(tiviChannel.getLink()));
            videoView.start();
        }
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
                // Both checks keep a share result from failing when the helper or the channel is
                // missing.
                if (facebookHelper != null && tiviChannel != null) {
                    facebookHelper.postFacebookShareForPoints(fbShareId, tiviChannel.getId() + "", FacebookHelper.PendingObjectType.TIVI, result);
                }
            }
        };
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the stream when the screen leaves view. playTiviChannel sets the address again,
        // so a later start begins the stream anew.
        videoView.stopPlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from another screen: the channel plays again.
        if (resumeRunning && tiviChannel != null) {
            playTiviChannel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow closes this screen instead of going to a parent screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
