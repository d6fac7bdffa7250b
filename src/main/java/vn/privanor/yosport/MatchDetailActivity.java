/*
 * Shows one match: a VideoView for its live link above a pager of five tab fragments. onCreate
 * reads the match from the intent, builds the tabs and calls updateMatchDetail, whose response
 * replaces match and matchTO, pushes them into each tab that already has a view and calls
 * playMatch. Tabs created later pull the same data through
 * MatchDetailChildFragment.onActivityCreated. playMatch, stopPlayer and runStopTrial share
 * playingLink, playTrial and trialUsed, so a viewer who may not watch gets one timed trial, ended
 * by a handler callback. The tabs reach the activity through getters for the match, its detail,
 * the share id and the last player error.
 */
package vn.privanor.yosport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.Response;
import com.astuetz.PagerSlidingTabStrip;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.jalsavan.library.listener.OnPageSelectedListener;

import java.util.ArrayList;
import java.util.HashMap;

import vn.privanor.yosport.app.MyBillingSupportActionBarActivity;
import vn.privanor.yosport.app.MyViewPagerChildFragment;
import vn.privanor.yosport.app.dialog.ChooseSubsPackageDialog;
import vn.privanor.yosport.model.Match;
import vn.privanor.yosport.model.dto.CustomerTO;
import vn.privanor.yosport.model.dto.MatchDetailTO;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.util.ApiFunctionHelper;
import vn.privanor.yosport.util.Constant;
import vn.privanor.yosport.util.DialogUtils;
import vn.privanor.yosport.util.FacebookHelper;
import vn.privanor.yosport.util.InvalidTokenHelper;
import vn.privanor.yosport.util.Utils;
import vn.privanor.yosport.volley.InvalidTokenResponseErrorListener;

/**
 * One match (extra "match"): its live stream above the info, comment, predict, current and
 * livescore tabs. Only a logged-in active customer watches the stream in full; anyone else gets a
 * trial of Constant.MATCH_TRIAL_VIEW_MILLIS and then the register prompt.
 */
public class MatchDetailActivity extends MyBillingSupportActionBarActivity implements ViewPager.OnPageChangeListener {
    /**
     * The tags are the keys of the adapter's fragment map and decide which fragment class getItem
     * builds.
     */
    public static final String TAG_INFO = "TAG_INFO";
    public static final String TAG_COMMENT = "TAG_COMMENT";
    public static final String TAG_PREDICT = "TAG_PREDICT";
    public static final String TAG_CURRENT = "TAG_CURRENT";
    public static final String TAG_LIVESCORE = "TAG_LIVESCORE";

    private Match match;
    private MatchDetailTO matchTO;
    private InvalidTokenHelper invalidTokenHelper;
    private String fbShareId;

    private Toolbar toolbar;
    private ViewPager viewPager;
    private MatchTabPagerAdapter viewPagerAdapter;
    /**
     * Parallel lists filled in the same order by addTab, so an index in either list is the pager
     * position.
     */
    private final ArrayList<String> tags = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();

    private VideoView videoView;
    private TextView tvPlayer;
    /**
     * The link being played, null while nothing plays.
     */
    private String playingLink;
    /**
     * True while the current play is a trial, so playMatch can lift the time limit once the user
     * may watch.
     */
    private boolean playTrial;
    /**
     * Set when a trial starts and never reset by the code here, so a screen gives at most one
     * trial.
     */
    private boolean trialUsed;
    private Exception playingException;

    /**
     * Ends a trial: the stream stops and the register prompt opens.
     */
    private final Runnable runStopTrial = new Runnable() {
        @Override
        public void run() {
            // The player stops first, so the message replaces the video before the register flow
            // opens.
            stopPlayer();
            showPlayerMessage(R.string.match_detail_trial_ended);
            onButtonRegisterClicked();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        invalidTokenHelper = new InvalidTokenHelper(this, dataPersistentHelper);

        if (getIntent() != null) {
            // If the extra is missing, match stays null and the toolbar title is empty until the
            // detail arrives.
            match = (Match) getIntent().getSerializableExtra("match");
        }

        setContentView(R.layout.match_detail_activity);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(match == null ? "" : Utils.formatMatchTitle(match, getResources()));
        toolbar.setLogo(R.drawable.iclogo);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        videoView = (VideoView) findViewById(R.id.match_detail_activity_video_view);
        tvPlayer = (TextView) findViewById(R.id.match_detail_activity_tv_player);
        // Returning true tells the player that the error is handled, so the VideoView shows no
        // error dialog of its own.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Kept for the report dialog of the info tab.
                playingException = new Exception("MediaPlayer error what=" + what + ", extra=" + extra);
                gaHelper.eventErrorPlayVideo(what, extra);
                stopPlayer();
                showPlayerMessage(R.string.match_detail_play_error);
                return true;
            }
        });

        addTab(TAG_INFO, R.string.match_tab_info);
        addTab(TAG_COMMENT, R.string.match_tab_comment);
        addTab(TAG_PREDICT, R.string.match_tab_predict);
        addTab(TAG_CURRENT, R.string.match_tab_current);
        addTab(TAG_LIVESCORE, R.string.match_tab_livescore);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        PagerSlidingTabStrip slidingTabLayout = (PagerSlidingTabStrip) findViewById(R.id.sliding_tabs);
        slidingTabLayout.setFillViewport(true);
        // Every tab stays alive, so each one shows the detail as soon as it arrives.
        viewPager.setOffscreenPageLimit(tags.size());
        viewPagerAdapter = new MatchTabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);
        slidingTabLayout.setViewPager(viewPager);
        // Page changes reach this class through the tab strip's listener, which then tells each
        // tab whether it is selected.
        slidingTabLayout.setOnPageChangeListener(this);

        // This placeholder stays until a live link actually plays.
        showPlayerMessage(R.string.match_detail_no_live_link);
        updateMatchDetail();
    }

    private void addTab(String tag, int title) {
        tags.add(tag);
        titles.add(getString(title));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from another screen (e.g. payment): the stream starts again if the user may watch.
        if (resumeRunning) {
            // playMatch does not restart a link that is already playing; it only lifts the trial
            // if the user may now watch.
            playMatch();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // stopPlayer clears playingLink, so the playMatch in onResume treats the link as new and
        // starts it again. A viewer whose trial is used gets the ended message instead.
        stopPlayer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a login the detail (and what the user may watch) is loaded again.
        if (requestCode == Constant.RequestCode.LOGIN_REGISTER_ACTIVITY && resultCode == RESULT_OK) {
            updateMatchDetail();
        }
    }

    /**
     * Loads the match detail and shows it in every tab, then plays the live link if any.
     */
    public void updateMatchDetail() {
        ApiFunctionHelper.getMatchDetail(this, getClass().getName(), match, new Response.Listener<ResponseData<MatchDetailTO>>() {
            @Override
            public void onResponse(ResponseData<MatchDetailTO> response) {
                // A success needs status 200 and content. Otherwise a toast shows the server
                // message, or nothing after the prefix when the response is null.
                if (response != null && response.getStatus() == 200 && response.getContent() != null) {
                    matchTO = response.getContent();
                    // The match from the intent is kept when the detail carries none.
                    if (matchTO.getMatch() != null) {
                        match = matchTO.getMatch();
                        toolbar.setTitle(Utils.formatMatchTitle(match, getResources()));
                    }
                    for (Fragment fragment : viewPagerAdapter.mapTagFragment.values()) {
                        // Only tabs with a view are updated here; the others get the data in
                        // onActivityCreated when their view is ready.
                        if (fragment instanceof MatchDetailChildFragment && fragment.getView() != null) {
                            displayMatch((MatchDetailChildFragment) fragment);
                        }
                    }
                    playMatch();
                } else {
                    DialogUtils.toast(MatchDetailActivity.this, "Có lỗi xảy ra: " + (response == null ? "" : response.getMessage()));
                }
            }
        }, new InvalidTokenResponseErrorListener(this, dataPersistentHelper, invalidTokenHelper), this);
    }

    private void displayMatch(MatchDetailChildFragment fragment) {
        // The predict tab also receives the match and the detail directly before it shows them.
        if (fragment instanceof MatchPredictFragment) {
            ((MatchPredictFragment) fragment).setMatch(match);
            ((MatchPredictFragment) fragment).setMatchTO(matchTO);
        }
        fragment.displayMatch();
    }

    /**
     * A logged-in subscriber with an active package, or another customer with an active account.
     */
    private boolean canWatchMatch() {
        CustomerTO customer = dataPersistentHelper.getLoginUser();
        // Both branches need a login and a stored user; with either missing the answer is false.
        return dataPersistentHelper.isUserLogin() && customer != null
                && ((dataPersistentHelper.isSubscriberCustomer(customer) && dataPersistentHelper.isActiveCustomer(customer))
                || (dataPersistentHelper.isOtherCustomer(customer) && dataPersistentHelper.isViettelActiveCustomerAccount(customer)));
    }

    /**
     * Plays the live link: in full for whom may watch, otherwise one trial per screen.
     */
    private void playMatch() {
        // With no detail or an empty link nothing changes, and the current message stays.
        String link = matchTO == null ? null : matchTO.getLiveLink();
        if (TextUtils.isEmpty(link)) {
            return;
        }
        // The same link is not restarted. For example, if playMatch runs again with the same link
        // while a trial plays and canWatchMatch is now true, the pending stop is cancelled and the
        // video keeps playing.
        if (link.equals(playingLink)) {
            // Paid during the trial: it is not stopped any more.
            if (playTrial && canWatchMatch()) {
                playTrial = false;
                handler.removeCallbacks(runStopTrial);
            }
            return;
        }
        // Recomputed on each fresh start, so a user who may now watch gets the full stream.
        playTrial = !canWatchMatch();
        // A second trial is refused. For example, after a trial ended and the screen is resumed,
        // trialUsed is already true and only the ended message appears.
        if (playTrial && trialUsed) {
            showPlayerMessage(R.string.match_detail_trial_ended);
            return;
        }
        playingLink = link;
        tvPlayer.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoURI(Uri.parse(link));
        videoView.start();
        gaHelper.screenPlayMatch(playTrial, true);
        if (playTrial) {
            trialUsed = true;
            // trialUsed is set before the timer is posted, so a restart during the trial cannot
            // give a new trial.
            handler.postDelayed(runStopTrial, Constant.MATCH_TRIAL_VIEW_MILLIS);
        }
    }

    private void stopPlayer() {
        // Removing the callback first keeps a pending trial end from firing after the player has
        // stopped, for example after onStop, when it would open the register flow.
        handler.removeCallbacks(runStopTrial);
        // stopPlayback runs only when something was started, and clearing playingLink lets
        // playMatch start the link again later.
        if (playingLink != null) {
            videoView.stopPlayback();
            playingLink = null;
        }
    }

    private void showPlayerMessage(int message) {
        videoView.setVisibility(View.GONE);
        tvPlayer.setText(message);
        tvPlayer.setVisibility(View.VISIBLE);
    }

    /**
     * Register button of the info tab and end of a trial: the Viettel register flow, or the SMS
     * packages in the other product.
     */
    public void onButtonRegisterClicked() {
        if (Utils.isViettelProduct(this)) {
            onViettelButtonRegisterClick();
        } else {
            // When no number is stored, the dialog gets an empty string.
            showChooseSubsPackageDialog(ChooseSubsPackageDialog.FROM_MATCH_DETAIL, Utils.nvl(dataPersistentHelper.getMsisdn(), ""));
        }
    }

    /**
     * A successful share is reported for points, with the share id set by the info tab.
     */
    @Override
    public FacebookCallback<Sharer.Result> initFacebookShareCallback() {
        return new FacebookHelper.MyFacebookShareCallback(this) {
            @Override
            public void onSuccess(Sharer.Result result) {
                super.onSuccess(result);
                // No points are reported without the helper or the match, and the match id is sent
                // as text.
                if (facebookHelper != null && match != null) {
                    facebookHelper.postFacebookShareForPoints(fbShareId, match.getId() + "", FacebookHelper.PendingObjectType.MATCH, result);
                }
            }
        };
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Each added tab that listens is told whether it is now the selected page (i equals
        // position) or not.
        for (int i = 0; i < tags.size(); i++) {
            Fragment fragment = viewPagerAdapter.mapTagFragment.get(tags.get(i));
            if (fragment instanceof OnPageSelectedListener && fragment.isAdded()) {
                ((OnPageSelectedListener) fragment).onPageSelected(i == position);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up button closes this screen like back does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public Match getMatch() {
        return match;
    }

    public MatchDetailTO getMatchTO() {
        return matchTO;
    }

    public InvalidTokenHelper getInvalidTokenHelper() {
        return invalidTokenHelper;
    }

    public String getFbShareId() {
        return fbShareId;
    }

    public void setFbShareId(String fbShareId) {
        this.fbShareId = fbShareId;
    }

    /**
     * The last error of the player, or null.
     */
    public Exception getPlayingException() {
        return playingException;
    }

    /**
     * Pager adapter for the match tabs; fragments are kept per tag.
     */
    private class MatchTabPagerAdapter extends FragmentPagerAdapter {
        @NonNull
        protected final HashMap<String, Fragment> mapTagFragment = new HashMap<>();

        public MatchTabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Nullable
        @Override
        public Fragment getItem(int position) {
            // Each tag's fragment is built at most once and cached in the map. Any tag other than
            // the first four falls through to the livescore tab.
            String tag = tags.get(position);
            Fragment result = mapTagFragment.get(tag);
            if (result == null) {
                if (tag.equals(TAG_INFO)) {
                    // The info tab gets no match, since it reads the match from the host activity.
                    result = MatchInfoFragment.instance(tag);
                } else if (tag.equals(TAG_COMMENT)) {
                    result = MatchCommentFragment.instance(tag, match);
                } else if (tag.equals(TAG_PREDICT)) {
                    result = MatchPredictFragment.instance(tag, match);
                } else if (tag.equals(TAG_CURRENT)) {
                    result = MatchCurrentFragment.instance(tag, match);
                } else {
                    result = MatchLivescoreFragment.instance(tag, match);
                }
                mapTagFragment.put(tag, result);
            }
            return result;
        }

        @Override
        public Object instantiateItem(android.view.ViewGroup container, int position) {
            // A fragment restored by the fragment manager is not built by getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // The map is overwritten with the fragment the pager actually uses, so displayMatch
            // and onPageSelected reach restored fragments and not copies built by getItem that are
            // never shown.
            mapTagFragment.put(tags.get(position), fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return tags.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Base of the match tabs: gives them the host activity and shows its match when they are
     * created after the detail arrived.
     */
    public static class MatchDetailChildFragment extends MyViewPagerChildFragment {
        protected MatchDetailActivity matchDetailActivity;

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // The cast requires the host to be a MatchDetailActivity; any other host throws a
            // ClassCastException.
            matchDetailActivity = (MatchDetailActivity) getActivity();
        }

        @Override
        public void onDetach() {
            super.onDetach();
            // Cleared so a detached tab does not call the activity through a stale reference.
            matchDetailActivity = null;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if (matchDetailActivity != null) {
                // This covers tabs whose view appears after the detail arrived; if it has not
                // arrived yet, matchTO is still null at this point.
                matchDetailActivity.displayMatch(this);
            }
        }

        /**
         * Shows the host's current match; the tabs that show it override this.
         */
        public void displayMatch() {
        }

        protected void hideKeyboard() {
            // With no activity or no focused view, nothing happens.
            View view = getActivity() == null ? null : getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
