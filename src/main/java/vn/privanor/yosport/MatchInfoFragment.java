/*
 * Shows one match's details, taken from the hosting match detail activity, and wires the like,
 * share, register and report controls to that activity's helpers and API calls. onCreateView binds
 * the views, and displayMatch fills them from the activity's current match. It is safe to call
 * displayMatch again, because each call resets the listeners, visibility and animations from the
 * latest data. The Facebook and persistence helpers are taken in onAttach and dropped in onDetach,
 * so displayMatch and updateLikeButton rely on the fragment being attached.
 */
package vn.privanor.yosport;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easyandroidanimations.library.Animation;
import com.easyandroidanimations.library.AnimationListener;
import com.easyandroidanimations.library.FlipHorizontalAnimation;
import com.jalsavan.library.listener.OnDialogDismissListener;
import com.jalsavan.library.util.DialogUtils;
import com.squareup.picasso.Picasso;

import java.sql.Timestamp;
import java.util.Date;

import org.apache.http.util.TextUtils;

import vn.privanor.yosport.app.dialog.BaseAlertDialogFragment;
import vn.privanor.yosport.model.LikeMatch;
import vn.privanor.yosport.model.Match;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.util.ApiFunctionHelper;
import vn.privanor.yosport.util.Constant;
import vn.privanor.yosport.util.DataPersistentHelper;
import vn.privanor.yosport.util.FacebookHelper;
import vn.privanor.yosport.util.NavigationUtils;
import vn.privanor.yosport.util.Utils;
import vn.privanor.yosport.volley.InvalidTokenResponseErrorListener;

public class MatchInfoFragment extends MatchDetailActivity.MatchDetailChildFragment
{

    private TextView tvLeague, tvHome, tvAway, tvMatchTime, tvScore, tvSeason, tvStatus,
            tvLikeCount, tvViewCount;
    private ImageButton btLike, btShare, btRegister;
    private ImageView ivHomeTeam, ivAwayTeam, ivReport;
    private FlipHorizontalAnimation aniFlipHome;
    private FlipHorizontalAnimation aniFlipAway;

    private FacebookHelper facebookHelper = null;
    private DataPersistentHelper dataPersistentHelper;


    /**
     * Creates the fragment with its tag stored under the argument key "tag".
     */
    @NonNull
    public static MatchInfoFragment instance(String tag) {
        MatchInfoFragment instance = new MatchInfoFragment();
        Bundle data = new Bundle();
        data.putString("tag", tag);
        instance.setArguments(data);
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        // Takes the Facebook and persistence helpers from the host detail activity. displayMatch
        // dereferences dataPersistentHelper without a null check, so it relies on this having run.
        super.onAttach(activity);
        facebookHelper = matchDetailActivity.getFacebookHelper();
        dataPersistentHelper = matchDetailActivity.getDataPersistentHelper();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the helper references when detached. The share click and updateLikeButton check
        // for null, so they then do nothing or show the unselected icon.
        facebookHelper = null;
        dataPersistentHelper = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.match_info_fragment, container, false);

        tvLeague = (TextView) v.findViewById(R.id.match_info_fragment_tv_league_name);
        tvSeason = (TextView) v.findViewById(R.id.match_info_fragment_tv_season);
        tvMatchTime = (TextView) v.findViewById(R.id.match_info_fragment_tv_match_time);
        ivHomeTeam = (ImageView) v.findViewById(R.id.match_fragment_recyclerview_item_iv_home_team);
        ivAwayTeam = (ImageView) v.findViewById(R.id.match_fragment_recyclerview_item_iv_away_team);
        tvHome = (TextView) v.findViewById(R.id.live_fragment_recyclerview_item_tv_home_team);
        tvAway = (TextView) v.findViewById(R.id.live_fragment_recyclerview_item_tv_away_team);
        tvScore = (TextView) v.findViewById(R.id.match_info_fragment_tv_score);
        tvStatus = (TextView) v.findViewById(R.id.match_info_fragment_tv_status);
        tvLikeCount = (TextView) v.findViewById(R.id.match_info_fragment_tv_like_count);
        tvViewCount = (TextView) v.findViewById(R.id.match_info_fragment_tv_view_count);
        btLike = (ImageButton) v.findViewById(R.id.match_info_fragment_bt_like);
        btShare = (ImageButton) v.findViewById(R.id.match_info_fragment_bt_share);
        ivReport = (ImageView) v.findViewById(R.id.report_error);
        btRegister = (ImageButton) v.findViewById(R.id.match_info_fragment_bt_register);
        // The report icon starts hidden. displayMatch only makes it visible and never hides it
        // again.
        ivReport.setVisibility(View.GONE);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void displayMatch() {
        // With no match, listeners are removed and the register button hidden, so taps do nothing
        // until a match arrives. Team names, score and counts keep their old text.
        if (matchDetailActivity == null || matchDetailActivity.getMatch() == null) {
            tvSeason.setText("");
            tvLeague.setText("");
            ivHomeTeam.clearAnimation();
            ivAwayTeam.clearAnimation();
            btLike.setOnClickListener(null);
            btShare.setOnClickListener(null);
            btRegister.setVisibility(View.GONE);
            btRegister.setOnClickListener(null);
            return;
        }

        final Match match = matchDetailActivity.getMatch();

        tvHome.setText(match.getHomeTeamName());
        tvAway.setText(match.getAwayTeamName());


        tvMatchTime.setText(Utils.formatDateMatchTime(match.getPlayTime()));

        // Concatenating with an empty string turns the numeric counts into text.
        tvLikeCount.setText(match.getLikeCount() + "");
        tvViewCount.setText(match.getViewCount() + "");
        // The like icon is refreshed only when like data exists. Otherwise it keeps whatever icon
        // it had before.
        if (matchDetailActivity != null && matchDetailActivity.getMatchTO() != null && matchDetailActivity.getMatchTO().getLikeMatch() != null) {
            updateLikeButton();
        }
        btLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (matchDetailActivity != null) {
                    // A guest user is asked to log in instead of sending a like.
                    if (!matchDetailActivity.getDataPersistentHelper().isUserLogin()) {
                        showConfirmLogin();
                    } else {
                        // Sends the opposite of the current like state: a stored like of 1 sends 0
                        // (unlike), and a missing or 0 like sends 1.
                        ApiFunctionHelper.doLikeMatch(
                                matchDetailActivity,
                                getClass().getName(),
                                match,
                                matchDetailActivity.getMatchTO() != null && matchDetailActivity.getMatchTO().getLikeMatch() != null && matchDetailActivity.getMatchTO().getLikeMatch().getLike() != 0 ? 0 : 1,
                                new Response.Listener<ResponseData<LikeMatch>>() {
                                    @Override
                                    public void onResponse(@Nullable ResponseData<LikeMatch> responseData) {
                                        // The match detail is reloaded whether or not the call
                                        // succeeded, so the button follows the server's state
                                        // rather than a local guess.
                                        if (matchDetailActivity != null) {
                                            // gọi updateMatchDetail khi like để update lại trạng thái của nút
                                            matchDetailActivity.updateMatchDetail();
                                        }
                                        // Only a non-null response with status 200 counts as
                                        // success. A null response or any other status shows the
                                        // failure toast.
                                        if (responseData != null && responseData.getStatus() == 200) {
                                            if (responseData.getContent() != null) { // TODO hiển thị số like được cộng
                                            }
                                        } else {
                                            DialogUtils.toast(matchDetailActivity, "Like không thành công");
                                        }
                                    }
                                },
                                new InvalidTokenResponseErrorListener(
                                        matchDetailActivity,
                                        matchDetailActivity.getDataPersistentHelper(),
                                        matchDetailActivity.getInvalidTokenHelper()
                                ) {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        super.onErrorResponse(error);
                                    }
                                },
                                null);
                    }
                }
            }
        });

        btShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (facebookHelper != null && matchDetailActivity != null) {
                    // A guest shares with an empty user id.
                    String userId = "";
                    if (matchDetailActivity.getDataPersistentHelper().getLoginUser() != null) {
                        userId = matchDetailActivity.getDataPersistentHelper().getLoginUser().getId() + "";
                    }
                    // The share id is built from the user id, the device id, the "match" type and
                    // the match id. It is stored on the activity before sharing, and the share
                    // call then reads it back.
                    matchDetailActivity.setFbShareId(Utils.getGamificationFacebookShareId(userId, matchDetailActivity.getBaseApplication().getDeviceId_2(), "match", match.getId() + ""));
                    facebookHelper.shareMatch(match, userId, matchDetailActivity.getFbShareId());
                }
            }
        });

        // The register button is hidden only for a logged-in user who has a stored user and is
        // both a subscriber and an active customer. Everyone else sees it, and a tap hands off to
        // the activity.
        if (dataPersistentHelper.isUserLogin() && dataPersistentHelper.getLoginUser() != null && dataPersistentHelper.isSubscriberCustomer() && dataPersistentHelper.isActiveCustomer()) {
            btRegister.setVisibility(View.GONE);
            btRegister.setOnClickListener(null);
        } else {
            btRegister.setVisibility(View.VISIBLE);
            btRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (matchDetailActivity != null)
                        matchDetailActivity.onButtonRegisterClicked();
                }
            });
        }
        // a match is treated as finished 3 hours after its play time
        if (match.getPlayStatus() == (Match.PlayStatus.DA_KET_THUC.value()) || (match.getPlayTime() != null && match.getPlayTime().getTime() + Constant.MATCH_MAX_PLAY_MILLIS < new Date().getTime())) {
            tvStatus.setText(R.string.match_info_status_finish);
            tvScore.setText(match.getHomeTeamScore() + " : " + match.getAwayTeamScore());
        } else {
            // A status that is none of the three checked values leaves the status and score text
            // unchanged.
            if (match.getPlayStatus() == (Match.PlayStatus.CHUA_DIEN_RA.value())) {
                tvStatus.setText(R.string.match_info_status_not_play);
                tvScore.setText("VS");
            } else if (match.getPlayStatus() == (Match.PlayStatus.DANG_DIEN_RA.value())) {
                tvStatus.setText(R.string.match_info_status_playing);
                tvScore.setText(match.getHomeTeamScore() + " : " + match.getAwayTeamScore());
            }
        }


        tvSeason.setText(match.getSeasonName());
        tvLeague.setText(match.getLeagueName());


        // Development builds show a bundled ball icon instead of downloading team logos.
        if (matchDetailActivity != null && matchDetailActivity.getDataPersistentHelper().isDevelopingAppVersion()) {
            Picasso.with(matchDetailActivity).load(R.drawable.ic_ball_black).into(ivHomeTeam);
            Picasso.with(matchDetailActivity).load(R.drawable.ic_ball_black).into(ivAwayTeam);
        } else {
            // An empty or null logo URL skips the load, so the image view keeps whatever it showed
            // before.
            if (!TextUtils.isEmpty(match.getHomeTeamLogo())) {
                Picasso.with(matchDetailActivity).load(Utils.replaceRepoUrl(match.getHomeTeamLogo())).placeholder(R.drawable.ic_placeholder_small).into(ivHomeTeam);
            }
            if (!TextUtils.isEmpty(match.getAwayTeamLogo())) {
                Picasso.with(matchDetailActivity).load(Utils.replaceRepoUrl(match.getAwayTeamLogo())).placeholder(R.drawable.ic_placeholder_small).into(ivAwayTeam);
            }
        }


        // Any earlier animation is cleared before new ones are built, so repeated calls do not
        // stack animations on the same view.
        ivHomeTeam.clearAnimation();
        ivAwayTeam.clearAnimation();
        // When the flip ends, the listener starts the same animation again, so once started it
        // loops every 2000 ms.
        aniFlipHome = new FlipHorizontalAnimation(ivHomeTeam).setDuration(2000).setListener(new AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (aniFlipHome != null)
                    aniFlipHome.animate();
            }
        });

        aniFlipAway = new FlipHorizontalAnimation(ivAwayTeam).setDuration(2000).setListener(new AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (aniFlipAway != null)
                    aniFlipAway.animate();
            }
        });
        // The report icon is shown when the match is marked playing and its play time is already
        // past, or when the detail has a non-empty live link. The report dialog receives that link
        // (or null) and the activity's playing exception.
        if ((match.getPlayTime() != null && match.getPlayTime().compareTo(new Timestamp(new Date().getTime())) < 0 && match.getPlayStatus() == Match.PlayStatus.DANG_DIEN_RA.value()) ||
                (matchDetailActivity.getMatchTO() != null && !TextUtils.isEmpty(matchDetailActivity.getMatchTO().getLiveLink()))) {
            ivReport.setVisibility(View.VISIBLE);
            ivReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vn.privanor.yosport.util.DialogUtils.showReportMatchDialog(matchDetailActivity, matchDetailActivity, match.getId(), matchDetailActivity.getMatchTO() != null ? matchDetailActivity.getMatchTO().getLiveLink() : null, matchDetailActivity.getPlayingException());
                }
            });
        }

    }

    /**
     * Asks a guest to log in before liking. Only the positive button does anything: it opens the
     * login or register screen. The neutral "cancel" button, rejecting and cancelling just close
     * the dialog.
     */
    protected void showConfirmLogin() {
        BaseAlertDialogFragment confirmQuitDialog = new BaseAlertDialogFragment();
        confirmQuitDialog.setTitle("ĐĂNG NHẬP");
        confirmQuitDialog.setMessage(getResources().getString(R.string.like_need_log_in));
        confirmQuitDialog.setPositiveButtonLabel("Đăng nhập");
        confirmQuitDialog.setNeutralButtonLabel("Hủy");
        // The negative button is hidden, so the dialog offers only the two labelled choices.
        confirmQuitDialog.hideNegativeButton();
        confirmQuitDialog.setOnDialogDismissListener(new OnDialogDismissListener() {

            @Override
            public void onReject(Object object) {

            }

            @Override
            public void onConfirm(Object object) {
                if (matchDetailActivity != null) {
                    NavigationUtils.navLoginRegister(matchDetailActivity);
                }

            }

            @Override
            public void onCancel() {

            }
        });
        showSupportDialogFragment(confirmQuitDialog, "showDialogLogin");
    }

    /**
     * Shows the selected like icon only when the stored like is non-zero, the user is logged in
     * and the like belongs to the current user. For a subscriber, a non-null msisdn must equal the
     * like's msisdn, ignoring case. For another customer type, a non-null device id must equal
     * that same msisdn field. Example: a subscriber with msisdn "84901" sees a like stored for
     * "84902" as unselected. A null helper, as after detach, always gives the unselected icon.
     */
    private void updateLikeButton() {
        if (matchDetailActivity.getMatchTO() != null && matchDetailActivity.getMatchTO().getLikeMatch() != null && matchDetailActivity.getMatchTO().getLikeMatch().getLike() != 0 && dataPersistentHelper != null && dataPersistentHelper.isUserLogin() &&
                (!dataPersistentHelper.isSubscriberCustomer() || dataPersistentHelper.getMsisdn() == null || dataPersistentHelper.getMsisdn().equalsIgnoreCase(matchDetailActivity.getMatchTO().getLikeMatch().getMsisdn())) && (!dataPersistentHelper.isOtherCustomer() || dataPersistentHelper.getLoginUser() == null || dataPersistentHelper.getLoginUser().getDeviceId() == null || dataPersistentHelper.getLoginUser().getDeviceId().equalsIgnoreCase(matchDetailActivity.getMatchTO().getLikeMatch().getMsisdn()))) {
            btLike.setImageResource(R.drawable.bt_like_selected);

        } else {
            btLike.setImageResource(R.drawable.bt_like);
        }
    }
}
