/*
 * Shows the prediction screen for one match: three buttons to vote home win, draw or away win, and
 * a bar chart with each outcome's share of all votes. The Match comes from the fragment arguments,
 * while the vote data (MatchDetailTO) must be passed in through setMatchTO. displayMatch then
 * chooses between a voting mode and a results mode. It reads the views bound in onCreateView, so
 * it must run after the view exists. Confirming a vote sends it through
 * ApiFunctionHelper.doBetMatch, and a status 200 reply asks the host activity to call
 * updateMatchDetail.
 */
package vn.privanor.yosport;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsavan.library.listener.OnDialogDismissListener;
import com.jalsavan.library.util.Utils;
import com.jalsavan.library.view.MultiSwipeRefreshLayout;
import com.jalsavan.library.volley.SwipeRefreshLayoutResponseListener;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;

import vn.privanor.yosport.app.dialog.BaseAlertDialogFragment;
import vn.privanor.yosport.model.Match;
import vn.privanor.yosport.model.SysParamConfig;
import vn.privanor.yosport.model.dto.MatchDetailTO;
import vn.privanor.yosport.model.dto.MatchVoteTO;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.util.ApiFunctionHelper;
import vn.privanor.yosport.volley.InvalidTokenResponseErrorListener;

public class MatchPredictFragment extends MatchDetailActivity.MatchDetailChildFragment {

    /**
     * Read from the "match" argument in onCreate, and replaceable through setMatch; displayMatch
     * does nothing while this is null.
     */
    private Match match;
    /**
     * Vote state and statistics for the match. No lifecycle method fills this field; only
     * setMatchTO does, and displayMatch returns early until it has been set.
     */
    private MatchDetailTO matchTO;

    private ImageView ivBanner;

    private LinearLayout layoutBetButton;
    private Button btBetHome;
    private Button btBetDraw;
    private Button btBetAway;

    private LinearLayout layoutBetResult;
    /**
     * Full pixel height of a result bar. Each bar's height is this value multiplied by its share
     * of the votes, a fraction from 0 to 1.
     */
    private int chartHeight;
    private TextView tvResultHomePercent;
    private View viewResultHomePercent;
    private TextView tvResultDrawPercent;
    private View viewResultDrawPercent;
    private TextView tvResultAwayPercent;
    private View viewResultAwayPercent;

    private TextView tvBetTitle;
    /**
     * Turns a fraction into percent text in the default locale. For example, 0.25 becomes "25%".
     */
    private NumberFormat percentFormat;

    public MatchPredictFragment() {

    }

    /**
     * Factory that stores the tag and the Serializable match in the arguments bundle. onCreate
     * reads the match back under the key "match".
     */
    public static MatchPredictFragment instance(String tag, Match match) {
        MatchPredictFragment fragment = new MatchPredictFragment();

        Bundle data = new Bundle();
        data.putString("tag", tag);
        data.putSerializable("match", match);
        fragment.setArguments(data);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments may be absent if the fragment was built with the bare constructor, in which
        // case match stays null until setMatch is called.
        if (getArguments() != null) {
            match = (Match) getArguments().getSerializable("match");
        }
        // Read once here, so setChartHeight only affects bars drawn by later displayMatch calls.
        chartHeight = getResources().getDimensionPixelSize(R.dimen.match_predict_chart_total_height);

        // The percent instance scales by 100 and by default shows no decimals, so 1/3 is rendered
        // as "33%".
        this.percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMinimumFractionDigits(0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.match_predict_fragment, container, false);

        // The cast is needed because setSwipeRefreshLayout stores the layout in the inherited
        // swipeRefreshLayout field, which is used again on the next line to register scroll_view
        // with the MultiSwipeRefreshLayout.
        setSwipeRefreshLayout((MultiSwipeRefreshLayout)v.findViewById(R.id.swipe));
        ((MultiSwipeRefreshLayout)swipeRefreshLayout).setSwipeableChildren(R.id.scroll_view);

        ivBanner = (ImageView) v.findViewById(R.id.match_predict_fragment_iv_banner);

        layoutBetButton = (LinearLayout) v.findViewById(R.id.match_predict_fragment_layout_bet_button);
        btBetHome = (Button) v.findViewById(R.id.match_predict_fragment_bt_home);
        btBetDraw = (Button) v.findViewById(R.id.match_predict_fragment_bt_draw);
        btBetAway = (Button) v.findViewById(R.id.match_predict_fragment_bt_away);

        layoutBetResult = (LinearLayout) v.findViewById(R.id.match_predict_fragment_layout_bet_result);
        tvResultHomePercent = (TextView) v.findViewById(R.id.match_predict_fragment_tv_home_percent);
        viewResultHomePercent = v.findViewById(R.id.match_predict_fragment_view_home_percent);
        tvResultDrawPercent = (TextView) v.findViewById(R.id.match_predict_fragment_tv_draw_percent);
        viewResultDrawPercent = v.findViewById(R.id.match_predict_fragment_view_draw_percent);
        tvResultAwayPercent = (TextView) v.findViewById(R.id.match_predict_fragment_tv_away_percent);
        viewResultAwayPercent = v.findViewById(R.id.match_predict_fragment_view_away_percent);

        tvBetTitle = (TextView) v.findViewById(R.id.match_predict_fragment_tv_bet_title);

        // Sets the marquee ellipsize mode through the Utils helper, because long team names are
        // written into these buttons.
        Utils.ellipsizeMarquee(btBetHome);
        Utils.ellipsizeMarquee(btBetDraw);
        Utils.ellipsizeMarquee(btBetAway);

        // The banner is loaded only when the activity, its persistence helper, the app config and
        // a non-empty banner URL all exist. Otherwise ivBanner keeps whatever the layout gives it.
        // Picasso shows ic_placeholder while the image loads.
        if(matchDetailActivity != null && matchDetailActivity.getDataPersistentHelper() != null) {
            SysParamConfig appConfig = matchDetailActivity.getDataPersistentHelper().getAppConfig();
            if(appConfig != null) {
                if(!TextUtils.isEmpty(appConfig.getKmCopaAmerica2015Banner())) {
                    Picasso.with(getActivity())
                            .load(appConfig.getKmCopaAmerica2015Banner())
                            .placeholder(R.drawable.ic_placeholder)
                            .into(ivBanner);
                }
            }
        }

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Rebuilds the whole prediction UI from match and matchTO. Callers must call it again after
     * setMatchTO or setMatch, because the setters do not redraw anything.
     */
    public void displayMatch() {

        if(match == null || matchTO == null || matchDetailActivity == null) {
            return;
        }

        btBetHome.setText(match.getHomeTeamName());
        btBetAway.setText(match.getAwayTeamName());

        // && binds tighter than ||, so results mode means (logged in AND voting closed) OR the
        // user already has a vote. A logged-out user on a closed match with no vote still falls to
        // the voting branch.
        if(matchDetailActivity.getDataPersistentHelper().isUserLogin() && !matchTO.isMatchVoteable() || matchTO.getMatchVote() != null) {
            layoutBetResult.setVisibility(View.VISIBLE);

            // Clearing the listeners stops handlers set by an earlier call in voting mode from
            // firing once results are shown.
            btBetHome.setEnabled(false);
            btBetDraw.setEnabled(false);
            btBetAway.setEnabled(false);
            btBetHome.setOnClickListener(null);
            btBetDraw.setOnClickListener(null);
            btBetAway.setOnClickListener(null);

            // Bars turn the primary colour when the match is finished or voting is closed. The
            // winning bar may be turned green further down. While voting is still open, reaching
            // this point means the user has already voted.
            if(match.getPlayStatus() == Match.PlayStatus.DA_KET_THUC.value() || !matchTO.isMatchVoteable()) {
                viewResultHomePercent.setBackgroundResource(R.color.color_primary);
                viewResultDrawPercent.setBackgroundResource(R.color.color_primary);
                viewResultAwayPercent.setBackgroundResource(R.color.color_primary);
            } else {
                tvBetTitle.setText(R.string.match_predict_already_bet);
            }

            // Each statistics entry is read as [outcome id, vote count], where the outcome id is
            // the home team id, 0 for a draw, or the away team id. Entries that are null or
            // shorter than two elements are skipped.
            if (matchTO != null && matchTO.getMatchVoteStatistics() != null) {
                for (int[] mvs : matchTO.getMatchVoteStatistics()) {
                    if (mvs != null && mvs.length >= 2) {
                        // Home is checked before draw and away, so an id equal to both the home id
                        // and 0 would count as a home win.
                        if (mvs[0] == match.getHomeTeam()) // Kết quả đội chủ nhà thắng
                        {
                            float f;
                            // A total of zero would make the division meaningless, so the share is
                            // forced to 0 and shows as "0%".
                            if (matchTO.getTotalMatchVote() == 0) { // division by zero
                                f = 0;
                            } else {
                                // The float cast is needed, since integer division would give 0
                                // for any share below 100%. For example, 10 votes out of 40 gives
                                // 0.25, which shows "25%", and with a chartHeight of 200 the bar
                                // is 50 px high.
                                f = (float) mvs[1] / matchTO.getTotalMatchVote();
                            }

                            tvResultHomePercent.setText(percentFormat.format(f));

                            // With a zero share the bar keeps its current height from the layout
                            // or from an earlier call, instead of being set to 0.
                            if (f > 0) {
                                viewResultHomePercent.getLayoutParams().height = (int) (chartHeight * f);
                            }
                        } else if (mvs[0] == 0) // Kết quả hai đội hòa
                        {
                            float f;
                            if (matchTO.getTotalMatchVote() == 0) { // division by zero
                                f = 0;
                            } else {
                                f = (float) mvs[1] / matchTO.getTotalMatchVote();
                            }

                            tvResultDrawPercent.setText(percentFormat.format(f));

                            if (f > 0) {
                                viewResultDrawPercent.getLayoutParams().height = (int) (chartHeight * f);
                            }
                        } else if (mvs[0] == match.getAwayTeam()) // Kết quả đội khách thắng
                        {
                            float f;
                            if (matchTO.getTotalMatchVote() == 0) { // division by zero
                                f = 0;
                            } else {
                                f = (float) mvs[1] / matchTO.getTotalMatchVote();
                            }

                            tvResultAwayPercent.setText(percentFormat.format(f));

                            if (f > 0) {
                                viewResultAwayPercent.getLayoutParams().height = (int) (chartHeight * f);
                            }
                        }
                    }
                }
            }

            // The user's own vote uses the same id scheme as the statistics: the matching team id,
            // or 0L for a draw. The chosen button gets the selected background.
            if (matchTO != null && matchTO.getMatchVote() != null) // Kết quả do nguoi dung binh chọn
            {
                if (matchTO.getMatchVote().getTeamId() == match.getHomeTeam()) {
                    btBetHome.setBackgroundResource(R.drawable.shape_match_predict_button_selected);
                } else if (matchTO.getMatchVote().getTeamId() == 0L) {
                    btBetDraw.setBackgroundResource(R.drawable.shape_match_predict_button_selected);
                } else if (matchTO.getMatchVote().getTeamId() == match.getAwayTeam()) {
                    btBetAway.setBackgroundResource(R.drawable.shape_match_predict_button_selected);
                }
            }

            // The winning outcome is judged from the final score alone. Its bar is painted green
            // over the primary colour set above.
            if (match.getPlayStatus() == Match.PlayStatus.DA_KET_THUC.value()) // Trận đấu đã kết thúc
            {
                if (match.getHomeTeamScore() > match.getAwayTeamScore()) // Chủ nhà thắng
                {
                    viewResultHomePercent.setBackgroundResource(R.color.green);
                } else if (match.getHomeTeamScore() == match.getAwayTeamScore()) // Hai đội hòa
                {
                    viewResultDrawPercent.setBackgroundResource(R.color.green);
                } else if (match.getHomeTeamScore() < match.getAwayTeamScore()) // Khách thắng
                {
                    viewResultAwayPercent.setBackgroundResource(R.color.green);
                }
            }

            // The verdict title is set only for a finished match that has a user vote. For a
            // finished match with no vote, tvBetTitle is not touched here.
            if (match.getPlayStatus() == Match.PlayStatus.DA_KET_THUC.value() && matchTO != null && matchTO.getMatchVote() != null) // Xác định xem người dung đa bình chọn đúng không
            {
                // The vote counts as correct when the user picked the winner by team id, or picked
                // 0L and the scores are equal.
                if (match.getHomeTeamScore() > match.getAwayTeamScore() && matchTO.getMatchVote().getTeamId() == match.getHomeTeam() || match.getHomeTeamScore() == match.getAwayTeamScore() && matchTO.getMatchVote().getTeamId() == 0L || match.getAwayTeamScore() > match.getHomeTeamScore() && matchTO.getMatchVote().getTeamId() == match.getAwayTeam()) // Bình chọn đúng
                {
                    tvBetTitle.setText(R.string.match_predict_bet_true);
                } else // Bình chọn sai
                {
                    tvBetTitle.setText(R.string.match_predict_bet_false);
                }
            }

        } else {
            // Voting mode hides the chart, and each button checks login when it is tapped, not
            // when it is bound. A user who logs in later can vote without displayMatch being
            // called again.
            layoutBetResult.setVisibility(View.GONE);

            tvBetTitle.setText(R.string.match_predict_choose_bet);

            // Sự kiện click button "Đội bóng nhà thắng"
            this.btBetHome.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Not logged in: the activity is asked to show a dialog with the
                    // login/register title and the need-log-in message, and no vote is sent.
                    if (!matchDetailActivity.getDataPersistentHelper().isUserLogin()) {
                        matchDetailActivity.showViettelPaymentMethodDialog(getString(R.string.title_login_register), getString(R.string.need_log_in));
                    } else {
                        confirmBetHome();
                    }
                }
            });

            // Sự kiện click button "Hai đội hòa"
            this.btBetDraw.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Same login gate as the home button, but it leads to the draw confirmation.
                    if (!matchDetailActivity.getDataPersistentHelper().isUserLogin()) {
                        matchDetailActivity.showViettelPaymentMethodDialog(getString(R.string.title_login_register), getString(R.string.need_log_in));
                    } else {
                        confirmBetDraw();
                    }
                }
            });

            // Sự kiện click button "Đội bóng khách thắng"
            this.btBetAway.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Same login gate as the home button, but it leads to the away confirmation.
                    if (!matchDetailActivity.getDataPersistentHelper().isUserLogin()) {
                        matchDetailActivity.showViettelPaymentMethodDialog(getString(R.string.title_login_register), getString(R.string.need_log_in));
                    } else {
                        confirmBetAway();
                    }
                }
            });
        }
    }

    /**
     * Asks the user to confirm a home-win vote. Only onConfirm sends anything, and rejecting or
     * cancelling the dialog leaves everything unchanged.
     */
    private void confirmBetHome() {
        BaseAlertDialogFragment dialog = new BaseAlertDialogFragment();
        dialog.setMessage(String.format("Bạn có muốn bình chọn cho đội bóng \"%s\"?", match.getHomeTeamName()));
        dialog.setPositiveButtonLabel(getResources().getString(R.string.yes));
        dialog.setNegativeButtonLabel(getResources().getString(R.string.cancel));
        dialog.hideNeutralButton();
        dialog.setOnDialogDismissListener(new OnDialogDismissListener() {

            @Override
            public void onConfirm(Object data) {
                // Sends the home team id as the chosen outcome. The response listener is tied to
                // this fragment, and super.onResponse runs before the status check.
                ApiFunctionHelper.doBetMatch(getActivity(), getClass().getName(), match, match.getHomeTeam(), new SwipeRefreshLayoutResponseListener<ResponseData<MatchVoteTO>>(MatchPredictFragment.this) {
                    @Override
                    public void onResponse(ResponseData<MatchVoteTO> response) {
                        super.onResponse(response);
                        // Only a non-null response with status 200 asks the activity to update the
                        // match detail. Any other status is passed to the base listener and
                        // nothing more happens here.
                        if((response != null) && (response.getStatus() == 200)) {
                            if(matchDetailActivity != null) {
                                matchDetailActivity.updateMatchDetail();
                            }
                        }
                    }
                }, new InvalidTokenResponseErrorListener(matchDetailActivity, matchDetailActivity.getDataPersistentHelper(), matchDetailActivity.getInvalidTokenHelper()) {
                    @Override
                    public void onErrorResponse(@NonNull VolleyError error) {
                        super.onErrorResponse(error);
                    }
                }, MatchPredictFragment.this);
            }

            @Override
            public void onReject(Object data) {
            }

            @Override
            public void onCancel() {
            }
        });

        // Shows the dialog through the inherited helper under the given fragment tag.
        showSupportDialogFragment(dialog, "confirmBetHome");
    }

    /**
     * Same flow as confirmBetHome, but it sends 0L, the id that displayMatch treats as a draw in
     * both the statistics and the user's vote.
     */
    private void confirmBetDraw() {
        BaseAlertDialogFragment dialog = new BaseAlertDialogFragment();
        dialog.setMessage("Bạn có muốn bình chọn kết quả hòa?");
        dialog.setPositiveButtonLabel(getResources().getString(R.string.yes));
        dialog.setNegativeButtonLabel(getResources().getString(R.string.cancel));
        dialog.hideNeutralButton();
        dialog.setOnDialogDismissListener(new OnDialogDismissListener() {

            @Override
            public void onConfirm(Object data) {
                // 0L passed as the team id records a draw vote. The success handling matches the
                // home vote.
                ApiFunctionHelper.doBetMatch(getActivity(), getClass().getName(), match, 0L, new SwipeRefreshLayoutResponseListener<ResponseData<MatchVoteTO>>(MatchPredictFragment.this) {
                    @Override
                    public void onResponse(ResponseData<MatchVoteTO> response) {
                        super.onResponse(response);
                        if((response != null) && (response.getStatus() == 200)) {
                            if(matchDetailActivity != null) {
                                matchDetailActivity.updateMatchDetail();
                            }
                        }
                    }
                }, new InvalidTokenResponseErrorListener(matchDetailActivity, matchDetailActivity.getDataPersistentHelper(), matchDetailActivity.getInvalidTokenHelper()) {
                    @Override
                    public void onErrorResponse(@NonNull VolleyError error) {
                        super.onErrorResponse(error);
                    }
                }, MatchPredictFragment.this);
            }

            @Override
            public void onReject(Object data) {
            }

            @Override
            public void onCancel() {
            }
        });

        showSupportDialogFragment(dialog, "confirmBetHome");
    }

    /**
     * Same flow as confirmBetHome, but it names and sends the away team.
     */
    private void confirmBetAway() {
        BaseAlertDialogFragment dialog = new BaseAlertDialogFragment();
        dialog.setMessage(String.format("Bạn có muốn bình chọn cho đội bóng \"%s\"?", match.getAwayTeamName()));
        dialog.setPositiveButtonLabel(getResources().getString(R.string.yes));
        dialog.setNegativeButtonLabel(getResources().getString(R.string.cancel));
        dialog.hideNeutralButton();
        dialog.setOnDialogDismissListener(new OnDialogDismissListener() {

            @Override
            public void onConfirm(Object data) {
                // Sends the away team id, so a later displayMatch highlights btBetAway when the
                // returned vote carries this id.
                ApiFunctionHelper.doBetMatch(getActivity(), getClass().getName(), match, match.getAwayTeam(), new SwipeRefreshLayoutResponseListener<ResponseData<MatchVoteTO>>(MatchPredictFragment.this) {
                    @Override
                    public void onResponse(ResponseData<MatchVoteTO> response) {
                        super.onResponse(response);
                        if((response != null) && (response.getStatus() == 200)) {
                            if(matchDetailActivity != null) {
                                matchDetailActivity.updateMatchDetail();
                            }
                        }
                    }
                }, new InvalidTokenResponseErrorListener(matchDetailActivity, matchDetailActivity.getDataPersistentHelper(), matchDetailActivity.getInvalidTokenHelper()) {
                    @Override
                    public void onErrorResponse(@NonNull VolleyError error) {
                        super.onErrorResponse(error);
                    }
                }, MatchPredictFragment.this);
            }

            @Override
            public void onReject(Object data) {
            }

            @Override
            public void onCancel() {
            }
        });

        showSupportDialogFragment(dialog, "confirmBetHome");
    }

    public Match getMatch() {
        return match;
    }

    /**
     * Replaces the match used by displayMatch and by the confirm dialogs, which read it when a
     * button is tapped.
     */
    public void setMatch(Match match) {
        this.match = match;
    }

    public MatchDetailTO getMatchTO() {
        return matchTO;
    }

    /**
     * The only way vote data enters this fragment. Call displayMatch afterwards to show it.
     */
    public void setMatchTO(MatchDetailTO matchTO) {
        this.matchTO = matchTO;
    }

    public ImageView getIvBanner() {
        return ivBanner;
    }

    /**
     * View setters swap the references that displayMatch writes to. A replacement view is not
     * added to the layout by these setters.
     */
    public void setIvBanner(ImageView ivBanner) {
        this.ivBanner = ivBanner;
    }

    public LinearLayout getLayoutBetButton() {
        return layoutBetButton;
    }

    public void setLayoutBetButton(LinearLayout layoutBetButton) {
        this.layoutBetButton = layoutBetButton;
    }

    public Button getBtBetHome() {
        return btBetHome;
    }

    public void setBtBetHome(Button btBetHome) {
        this.btBetHome = btBetHome;
    }

    public Button getBtBetDraw() {
        return btBetDraw;
    }

    public void setBtBetDraw(Button btBetDraw) {
        this.btBetDraw = btBetDraw;
    }

    public Button getBtBetAway() {
        return btBetAway;
    }

    public void setBtBetAway(Button btBetAway) {
        this.btBetAway = btBetAway;
    }

    public LinearLayout getLayoutBetResult() {
        return layoutBetResult;
    }

    public void setLayoutBetResult(LinearLayout layoutBetResult) {
        this.layoutBetResult = layoutBetResult;
    }

    public int getChartHeight() {
        return chartHeight;
    }

    /**
     * A new height takes effect on the next displayMatch call. Bars already drawn keep their pixel
     * heights.
     */
    public void setChartHeight(int chartHeight) {
        this.chartHeight = chartHeight;
    }

    public TextView getTvResultHomePercent() {
        return tvResultHomePercent;
    }

    public void setTvResultHomePercent(TextView tvResultHomePercent) {
        this.tvResultHomePercent = tvResultHomePercent;
    }

    public View getViewResultHomePercent() {
        return viewResultHomePercent;
    }

    /**
     * displayMatch sets this view's background colour and layout height, so a replacement needs
     * LayoutParams that exist.
     */
    public void setViewResultHomePercent(View viewResultHomePercent) {
        this.viewResultHomePercent = viewResultHomePercent;
    }

    public TextView getTvResultDrawPercent() {
        return tvResultDrawPercent;
    }

    public void setTvResultDrawPercent(TextView tvResultDrawPercent) {
        this.tvResultDrawPercent = tvResultDrawPercent;
    }

    public View getViewResultDrawPercent() {
        return viewResultDrawPercent;
    }

    public void setViewResultDrawPercent(View viewResultDrawPercent) {
        this.viewResultDrawPercent = viewResultDrawPercent;
    }

    public TextView getTvResultAwayPercent() {
        return tvResultAwayPercent;
    }

    public void setTvResultAwayPercent(TextView tvResultAwayPercent) {
        this.tvResultAwayPercent = tvResultAwayPercent;
    }

    public View getViewResultAwayPercent() {
        return viewResultAwayPercent;
    }

    /**
     * Like the other bar setters, the replacement must have LayoutParams, or the height write in
     * displayMatch fails.
     */
    public void setViewResultAwayPercent(View viewResultAwayPercent) {
        this.viewResultAwayPercent = viewResultAwayPercent;
    }
}
