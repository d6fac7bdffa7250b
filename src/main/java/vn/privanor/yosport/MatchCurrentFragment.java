/*
 * Shows the matches returned by the live-matches endpoint for the match passed in through the
 * fragment arguments. instance() packs that match into the arguments and onCreate reads it back.
 * onViewCreated attaches an empty-list view, and onActivityCreated builds the adapter and calls
 * firstLoad unless a load has already succeeded. firstLoad requests JSON with the match id. On
 * status 200 it swaps the adapter's list and refreshes the rows. MatchAdapter binds each match to
 * a recycled row, and tapping a row opens the detail screen for that match and closes the current
 * activity.
 */
package vn.privanor.yosport;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.jalsavan.library.listener.OnPageSelectedListener;
import com.jalsavan.library.util.DialogUtils;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.util.TextUtils;

import vn.privanor.yosport.model.Match;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.util.Constant;
import vn.privanor.yosport.util.NavigationUtils;
import vn.privanor.yosport.util.Utils;
import vn.privanor.yosport.volley.ApiRequestHelper;
import vn.privanor.yosport.volley.InvalidTokenResponseErrorListener;

/**
 * Reads the inherited matchDetailActivity field in firstLoad and in the adapter, for the base
 * host, the persistent-data helper and the invalid-token helper.
 */
public class MatchCurrentFragment extends MatchDetailActivity.MatchDetailChildFragment implements OnPageSelectedListener {

    private static final String TAG = MatchCurrentFragment.class.getSimpleName();
    private ListView listView;
    private MatchAdapter rvAdapter;

    @Nullable
    private Match match;

    /**
     * Set to true only by a status-200 response, so a failed or pending request leaves it false
     * and the next onActivityCreated of this instance fetches again.
     */
    private boolean load = false;

    public boolean loading = false;


    /**
     * The match goes into the arguments bundle through putSerializable, so it is restored when the
     * system recreates the fragment from its arguments.
     */
    public static MatchCurrentFragment instance(String tag, Match match){
        Bundle data = new Bundle();
        data.putString("tag", tag);
        data.putSerializable("match", match);

        MatchCurrentFragment frag = new MatchCurrentFragment();
        frag.setArguments(data);
        return frag;
    }

    @Nullable
    public Match getMatch() {
        return match;
    }

    public void setMatch(Match match) {
        this.match = match;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the match stays null; firstLoad then sends no request and the list
        // shows its empty view.
        Bundle data = getArguments();
        if (data != null) {
            match = (Match) data.getSerializable("match");
        } else {
            match = null;
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.match_current_fragment, container, false);
        listView = (ListView) v.findViewById(R.id.match_current_match_fragment_lv);
        return  v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //empty listview
        View emptyListView = getActivity().getLayoutInflater().inflate(R.layout.empty_listview, null, false);
        emptyListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((TextView) emptyListView.findViewById(R.id.text_view)).setText(R.string.empty_listview_no_match);
        ((ViewGroup) listView.getParent()).addView(emptyListView);
        listView.setEmptyView(emptyListView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the view is recreated while this fragment instance lives, the new adapter takes over
        // the list already loaded, so the rows come back without a new request.
        rvAdapter = new MatchAdapter(this, rvAdapter == null ? new ArrayList<Match>() : rvAdapter.matchs);
        listView.setAdapter(rvAdapter);

        if(!load)
            firstLoad();
    }


    @Override
    public void onPageSelected(boolean isSelected) {
    }


    private void firstLoad() {
        if(match != null) {
            // The anonymous TypeToken subclass keeps the full generic type
            // ResponseData<ArrayList<Match>>, which erasure would otherwise lose when the JSON is
            // parsed.
            Type type = new TypeToken<ResponseData<ArrayList<Match>>>() {
            }.getType();

            // The URL is the base host followed by the match id; for id 42 it ends in
            // "/matchs/live?matchId=42".
            ApiRequestHelper.doGetJson(getActivity(),
                    getClass().getName(),
                    matchDetailActivity.getBaseApplication().getBaseHostV1()+"/matchs/live?matchId="+match.getId(),
                    type,
                    new Response.Listener<ResponseData<ArrayList<Match>>>() {
                        @Override
                        public void onResponse(ResponseData<ArrayList<Match>> entity) {

                            // Only status 200 is taken as success. Any other status, or a null
                            // entity, leaves the list and the load flag unchanged.
                            if (entity != null && entity.getStatus() == 200) {
                                load = true;
                                // A null content becomes an empty list, so getCount never sees
                                // null and the empty view shows instead of rows.
                                ArrayList<Match> list = entity.getContent() == null ? new ArrayList<Match>() : entity.getContent();
                                rvAdapter.matchs = list;
                                rvAdapter.notifyDataSetChanged();

                            } else {
                                // A null entity still produces the toast, with nothing appended
                                // after the prefix.
                                DialogUtils.toast(getActivity(), "Có lỗi xảy ra: " + (entity == null ? "":entity.getMessage()));
                            }
                        }
                    },
                    new InvalidTokenResponseErrorListener(matchDetailActivity, matchDetailActivity.getDataPersistentHelper(), matchDetailActivity.getInvalidTokenHelper()) {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                        }
                    }, null);
        }
    }


    /**
     * Static, so it holds no hidden reference to the fragment. It reaches the fragment only
     * through owner, for its activity, resources and matchDetailActivity. The matchs list is
     * replaced directly by firstLoad and must not be null, since getCount calls size on it.
     */
    private static class MatchAdapter extends BaseAdapter {
        public final MatchCurrentFragment owner;
        public ArrayList<Match> matchs;
        public MatchAdapter(MatchCurrentFragment owner, ArrayList<Match> items) {
            this.owner = owner;
            this.matchs = items;
        }

        @Override
        public int getCount() {
            return matchs.size();
        }

        @Nullable
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // getItem returns null when the list is empty; a null match leaves the row unbound and
            // returns it as inflated or recycled.
            final Match match = (Match) getItem(position);
            final MatchViewHolder viewHolder;
            // Child views are looked up once per inflated row and cached in the tag, so recycled
            // rows skip findViewById.
            if(convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.match_current_fragment_listview_item, parent, false);
                viewHolder = new MatchViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (MatchViewHolder) convertView.getTag();
            }

            if(match != null) {
                viewHolder.tvHome.setText(match.getHomeTeamName().toUpperCase());
                viewHolder.tvAway.setText(match.getAwayTeamName().toUpperCase());
                viewHolder.tvTime.setText(Utils.formatDateMatchTime(match.getPlayTime()));

                // In the developing app version, both team images show the ball icon and no logo
                // URLs are loaded.
                if (owner.matchDetailActivity != null && owner.matchDetailActivity.getDataPersistentHelper().isDevelopingAppVersion()) {
                    Picasso.with(owner.getActivity())
                            .load(R.drawable.ic_ball_black)
                            .into(viewHolder.ivHomeTeam);

                    Picasso.with(owner.getActivity())
                            .load(R.drawable.ic_ball_black)
                            .into(viewHolder.ivAwayTeam);
                } else {
                    // With an empty logo URL no load is started and the row shows the placeholder.
                    if (!TextUtils.isEmpty(match.getHomeTeamLogo())) {
                        Picasso.with(owner.getActivity())
                                .load(Utils.replaceRepoUrl(match.getHomeTeamLogo()))
                                .placeholder(R.drawable.ic_placeholder_small)
                                .into(viewHolder.ivHomeTeam);
                    } else {
                        // The ImageView may be recycled from another row with a load still
                        // pending; cancelling it stops that load from overwriting the placeholder
                        // later.
                        Picasso.with(owner.getActivity()).cancelRequest(viewHolder.ivHomeTeam);
                        viewHolder.ivHomeTeam.setImageResource(R.drawable.ic_placeholder_small);
                    }

                    if (!TextUtils.isEmpty(match.getAwayTeamLogo())) {
                        Picasso.with(owner.getActivity())
                                .load(Utils.replaceRepoUrl(match.getAwayTeamLogo()))
                                .placeholder(R.drawable.ic_placeholder_small)
                                .into(viewHolder.ivAwayTeam);
                    } else {
                        Picasso.with(owner.getActivity()).cancelRequest(viewHolder.ivAwayTeam);
                        viewHolder.ivAwayTeam.setImageResource(R.drawable.ic_placeholder_small);
                    }
                }


                // match finished if more than 3 hours later from the play time
                if(match.getPlayStatus() == Match.PlayStatus.DA_KET_THUC.value() ||
                        (match.getPlayTime() != null && (match.getPlayTime().getTime() + Constant.MATCH_MAX_PLAY_MILLIS) < (new Date().getTime()))) {

                    // MATCH_MAX_PLAY_MILLIS above is 3 hours, so a match that started at
                    // 18:00 counts as finished from 21:00 on. With a null play time, only the
                    // DA_KET_THUC status leads here.
                    viewHolder.tvStatus.setTextColor(owner.getResources().getColor(R.color.sub_text_color));
                    viewHolder.tvStatus.setText(R.string.match_info_status_finish);
                    // formatMatchScore returns markup, which Html.fromHtml turns into styled text
                    // for the title.
                    viewHolder.tvTitle.setText(Html.fromHtml(Utils.formatMatchScore(match, owner.getActivity().getResources()).toString()));

                } else {

                    if(match.getPlayStatus() == Match.PlayStatus.CHUA_DIEN_RA.value()) {
                        viewHolder.tvStatus.setText(R.string.match_info_status_not_play);
                        viewHolder.tvStatus.setTextColor(owner.getResources().getColor(R.color.red));
                        viewHolder.tvStatus.setText(Utils.formatDateMatchTime(match.getPlayTime()));
                        // The title is cleared because a recycled row may still hold the score of
                        // another match.
                        viewHolder.tvTitle.setText("");

                    } else if(match.getPlayStatus() == Match.PlayStatus.DANG_DIEN_RA.value()) {
                        viewHolder.tvStatus.setTextColor(owner.getResources().getColor(R.color.sub_text_color));
                        viewHolder.tvStatus.setText(R.string.match_info_status_playing);
                        // A live match shows the current score in the title, built the same way as
                        // for a finished match.
                        viewHolder.tvTitle.setText(Html.fromHtml(Utils.formatMatchScore(match, owner.getActivity().getResources()).toString()));
                    }
                }

                // Concatenating with "" turns the count into a String; an int passed straight to
                // setText would be taken as a string resource id.
                viewHolder.tvLikeCount.setText("" + match.getLikeCount());
                viewHolder.tvViewCount.setText("" + match.getViewCount());
                // The <u> markup passed through Html.fromHtml underlines the upper-cased league
                // name.
                viewHolder.tvLeague.setText(Html.fromHtml("<u>"+match.getLeagueName().toUpperCase()+"</u>"));
                // The listener is set again on every bind so that a recycled row opens its current
                // match, captured by the final local, and not the match it showed before.
                viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NavigationUtils.navMatchDetail(owner.getActivity(), match);
                        // After the detail screen for the tapped match is started, the current
                        // activity is finished, so Back does not return to it.
                        owner.getActivity().finish();
                    }
                });
            }

            return convertView;
        }


        /**
         * Holds the child views of one row layout, found once in the constructor and reused each
         * time the row is rebound.
         */
        public static class MatchViewHolder {
            private final LinearLayout layout;
            private final TextView tvTitle;
            private final TextView tvTime;
            private final ImageView ivHomeTeam;
            private final ImageView ivAwayTeam;
            private final TextView tvHome;
            private final TextView tvAway;
            private final TextView tvStatus;
            private final TextView tvLikeCount;
            private final TextView tvViewCount;
            private final TextView tvLeague;
            public MatchViewHolder(@NonNull View v) {
                layout = (LinearLayout) v.findViewById(R.id.layout);
                tvTitle = (TextView) v.findViewById(R.id.match_current_fragment_listview_item_tv_title);
                tvTime = (TextView) v.findViewById(R.id.match_current_fragment_listview_item_tv_time);
                ivHomeTeam = (ImageView) v.findViewById(R.id.match_current_fragment_listview_item_iv_home_team);
                ivAwayTeam = (ImageView) v.findViewById(R.id.match_current_fragment_listview_item_iv_away_team);
                tvHome = (TextView) v.findViewById(R.id.match_current_fragment_listview_item_tv_home_team);
                tvAway = (TextView) v.findViewById(R.id.match_current_fragment_listview_item_tv_away_team);
                tvStatus = (TextView) v.findViewById(R.id.match_current_fragment_listview_item_tv_status);
                tvLikeCount = (TextView) v.findViewById(R.id.match_current_fragment_listview_item_tv_like_count);
                tvViewCount = (TextView) v.findViewById(R.id.match_current_fragment_listview_item_tv_view_count);
                tvLeague = (TextView) v.findViewById(R.id.match_current_fragment_listview_item_tv_league);
            }
        }

        @Override
        public long getItemId(int position) {
            // Uses the match id as the row id, and 0 when getItem gives null for an empty list.
            Match match = (Match) getItem(position);
            return match == null ? 0: match.getId();
        }

        @Override
        public Object getItem(int position) {
            // An empty or null list gives null. Otherwise position must lie within the list, or
            // ArrayList.get throws.
            return matchs == null || matchs.size() == 0 ? null : matchs.get(position);
        }

        @Override
        public boolean hasStableIds() {
            // Returning true lets ListView treat rows with the same id as the same match across
            // notifyDataSetChanged calls, which depends on match ids being distinct.
            return true;
        }
    }
}
