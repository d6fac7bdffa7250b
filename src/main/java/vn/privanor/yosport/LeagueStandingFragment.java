/*
 * Shows a league's standings table in a swipe-refreshable list, with a season picker that filters
 * the table. Once the view is built, onActivityCreated wires the adapter and the refresh gesture.
 * It loads the league's seasons when a league was passed in, and requests standings for the season
 * id held in prevSelectedSeasonId. Picking a season stores its id and requests standings again,
 * and swipe refresh and onRequestReload also go through getStanding. Each successful standings
 * response replaces the adapter's whole list, which the nested adapter draws as rows with
 * alternating shades.
 */
package vn.privanor.yosport;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.jalsavan.library.listener.ReloadListener;
import com.jalsavan.library.listener.ReloadRefreshListener;
import com.jalsavan.library.util.DialogUtils;
import com.jalsavan.library.view.MultiSwipeRefreshLayout;
import com.jalsavan.library.volley.SwipeRefreshLayoutResponseListener;

import java.util.ArrayList;

import vn.privanor.yosport.app.MyViewPagerChildFragment;
import vn.privanor.yosport.listener.RequestReloadListener;
import vn.privanor.yosport.model.League;
import vn.privanor.yosport.model.Season;
import vn.privanor.yosport.model.Standing;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.volley.ApiRequestHelper;
import vn.privanor.yosport.volley.InvalidTokenResponseErrorListener;

public class LeagueStandingFragment extends MyViewPagerChildFragment implements RequestReloadListener{
    private static final String TAG = LeagueStandingFragment.class.getSimpleName();

    private ListView listView;
    /**
     * Created in onActivityCreated with an empty list; the standings response writes straight into
     * its list, so it must exist before any request returns.
     */
    private StandingListViewAdapter lvAdapter;
    /**
     * Host activity cast in onAttach, so this fragment can only be attached to a
     * LeagueDetailActivity. It supplies the base host and the token helpers used by both requests.
     */
    private LeagueDetailActivity leagueDetailActivity;


    private Spinner spFilter;
    private ArrayAdapter<Season> spAdapter;
    private LinearLayout layoutFilter;

    /**
     * Null when the fragment has no arguments; in that case the season filter is hidden and
     * seasons are never requested.
     */
    @Nullable
    private League league;
    /**
     * Filled by the seasons response and handed to the spinner adapter as its backing list, so a
     * spinner position indexes the same entry here.
     */
    private ArrayList<Season> seasons;
    // -1 until a season is picked in the filter spinner
    private long prevSelectedSeasonId = -1;

    /**
     * Packs the league and tag into the argument bundle, which survives fragment re-creation;
     * onAttach reads the league back from it.
     */
    public static LeagueStandingFragment instance(String tag, League league) {
        LeagueStandingFragment fragment = new LeagueStandingFragment();

        Bundle data = new Bundle();
        data.putSerializable("league", league);
        data.putString("tag", tag);

        fragment.setArguments(data);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Reading arguments in onAttach sets league before onActivityCreated decides whether to
        // show the filter and fetch seasons.
        Bundle data = getArguments();
        if (data != null) {
            league = (League) data.getSerializable("league");
        } else {
            league = null;
        }
        leagueDetailActivity = (LeagueDetailActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.league_standing_fragment, container, false);
        listView = (ListView) v.findViewById(R.id.listview);
        setSwipeRefreshLayout((SwipeRefreshLayout) v.findViewById(R.id.swipe));
        ((MultiSwipeRefreshLayout) swipeRefreshLayout).setSwipeableChildren(R.id.listview);

        spFilter = (Spinner) v.findViewById(R.id.league_standing_fragment_sp_filter);
        layoutFilter = (LinearLayout) v.findViewById(R.id.league_standing_fragment_layout_filter);


        // ListView.setEmptyView only toggles visibility, so the empty view is added to the list's
        // parent to be part of the hierarchy and able to appear.
        View emptyListView = getActivity().getLayoutInflater().inflate(R.layout.empty_listview, null, false);
        emptyListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((TextView) emptyListView.findViewById(R.id.text_view)).setText("Mục này hiện tại không có đội bóng nào");
        ViewGroup parent = (ViewGroup) listView.getParent();
        parent.addView(emptyListView);
        listView.setEmptyView(emptyListView);

        // Added here, before setAdapter runs in onActivityCreated; older platform releases reject
        // addFooterView once an adapter is set.
        View listViewFooter = getActivity().getLayoutInflater().inflate(R.layout.league_standing_fragment_listview_footer, null, false);
        listView.addFooterView(listViewFooter);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts empty, so getCount is 0 and the empty view shows until the first response
        // arrives.
        lvAdapter = new StandingListViewAdapter(this, new ArrayList<Standing>());

        listView.setAdapter(lvAdapter);

        // The pull gesture is routed through ReloadRefreshListener to onRequestReload, which
        // refetches standings only; onFinishReload does nothing.
        swipeRefreshLayout.setOnRefreshListener(new ReloadRefreshListener(new ReloadListener() {
            @Override
            public void onFinishReload() {

            }

            @Override
            public void onRequestReload() {
                LeagueStandingFragment.this.onRequestReload();
            }
        }));

        // The filter appears only when a league was supplied, because the seasons request needs
        // its id.
        if (league == null) {
            layoutFilter.setVisibility(View.GONE);
        } else {
            layoutFilter.setVisibility(View.VISIBLE);
            getAllSeasons();
        }

        // Runs at once, without waiting for seasons, so the first request carries seasonId=-1; the
        // seasons request runs independently and nothing orders the two responses.
        getStanding();
    }

    /**
     * Builds the URL from the base host plus "/standings?seasonId=" and the stored id, e.g. id 42
     * gives ".../standings?seasonId=42". The Gson TypeToken tells the helper to parse a
     * ResponseData wrapping a list of Standing. The success listener is bound to this fragment's
     * swipe layout through its constructor.
     */
    private void getStanding() {
        ApiRequestHelper.doGetJson(getActivity(), this.getClass().getName(),
                leagueDetailActivity.getBaseApplication().getBaseHostV1() + "/standings" + "?seasonId=" + prevSelectedSeasonId,
                new TypeToken<ResponseData<ArrayList<Standing>>>() {
                }.getType(), new SwipeRefreshLayoutResponseListener<ResponseData<ArrayList<Standing>>>(this) {

                    @Override
                    public void onResponse(ResponseData<ArrayList<Standing>> entity) {
                        super.onResponse(entity);
                        // A null entity or any status other than 200 only shows a toast; the
                        // message part is empty when the entity is null, and the current table
                        // stays as it was.
                        if (entity == null || entity.getStatus() != 200) {
                            DialogUtils.toast(getActivity(), "Có lỗi xảy ra: " + (entity == null ? "" : entity.getMessage()));
                        } else {
                            // Null content becomes an empty list so getCount never sees null; the
                            // list then falls back to the empty view.
                            ArrayList<Standing> standings = entity.getContent() == null ? new ArrayList<Standing>() : entity.getContent();
                            // Swaps the adapter's list reference outright rather than merging,
                            // then asks the list to redraw.
                            lvAdapter.standings = standings;
                            lvAdapter.notifyDataSetChanged();
                        }
                    }
                }, new InvalidTokenResponseErrorListener(leagueDetailActivity, this, leagueDetailActivity.getDataPersistentHelper(), leagueDetailActivity.getInvalidTokenHelper()) {
                    // Overrides only to call super; all handling, including token problems, comes
                    // from InvalidTokenResponseErrorListener with the activity's persistence and
                    // token helpers.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }
                }, this);
    }

    /**
     * Called only when league is non-null, since the URL uses league.getId(); the response builds
     * the spinner and attaches its selection listener.
     */
    private void getAllSeasons() {
        ApiRequestHelper.doGetJson(getActivity(), this.getClass().getName(),
                leagueDetailActivity.getBaseApplication().getBaseHostV1() + "/seasons" + "?leagueId=" + league.getId(),
                new TypeToken<ResponseData<ArrayList<Season>>>() {
                }.getType(), new SwipeRefreshLayoutResponseListener<ResponseData<ArrayList<Season>>>(this) {

                    @Override
                    public void onResponse(ResponseData<ArrayList<Season>> entity) {
                        super.onResponse(entity);
                        if (entity == null || entity.getStatus() != 200) {
                            DialogUtils.toast(getActivity(), "Có lỗi xảy ra: " + (entity == null ? "" : entity.getMessage()));
                        } else {
                            seasons = entity.getContent() == null ? new ArrayList<Season>() : entity.getContent();

                            // ArrayAdapter labels each row with Season.toString(); the dropdown
                            // resource styles the open list separately from the closed spinner.
                            spAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, seasons);
                            spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spFilter.setAdapter(spAdapter);
                            spFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(@NonNull AdapterView<?> parent, View view, int position, long id) {
                                    // Indexes seasons directly, which lines up with the spinner
                                    // because both share the same list.
                                    Season selectedSeason = seasons.get(position);
                                    Log.e(TAG, "onItemSelected: " + parent.getItemAtPosition(position) + ",season=" + selectedSeason.getId());

                                    // The id is replaced only when it differs, but getStanding
                                    // below runs on every selection, so choosing the current
                                    // season again still reloads the table.
                                    if (selectedSeason != null && selectedSeason.getId() != prevSelectedSeasonId) {
                                        prevSelectedSeasonId = selectedSeason.getId();
                                    }

                                    getStanding();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });
                        }
                    }
                }, new InvalidTokenResponseErrorListener(leagueDetailActivity, this, leagueDetailActivity.getDataPersistentHelper(), leagueDetailActivity.getInvalidTokenHelper()) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }
                }, this);
    }

    /**
     * Reloads standings for the last chosen season; the season list is not fetched again.
     */
    @Override
    public void onRequestReload() {
        Log.e(TAG, "onRequestReload");
        getStanding();
    }

    /**
     * Static, so it holds the fragment only through the explicit owner field; standings is swapped
     * by the fragment after each successful response.
     */
    private static class StandingListViewAdapter extends BaseAdapter {
        private final LeagueStandingFragment owner;
        private ArrayList<Standing> standings;

        public StandingListViewAdapter(LeagueStandingFragment owner, ArrayList<Standing> items) {
            this.owner = owner;
            standings = items;
        }

        @Override
        public int getCount() {
            // The list is never null: the constructor receives an empty list and the response path
            // replaces null content with an empty one.
            return standings.size();
        }

        @Override
        public Object getItem(int position) {
            return standings.get(position);
        }

        @Override
        public long getItemId(int position) {
            Standing standing = (Standing) getItem(position);

            // A null entry maps to id 0; with hasStableIds true, ids come from Standing.getId.
            return standing == null ? 0 : standing.getId();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Nullable
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            Standing standing = (Standing) getItem(position);
            ViewHolder viewHolder;

            // Inflates a row only when no recycled view is offered and stores its ViewHolder in
            // the tag; recycled rows reuse the holder instead of repeating findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.league_standing_fragment_listview_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Set on every call because a recycled row may carry the other shade. Even positions
            // are white and odd ones gainsboro, e.g. position 3 gives 3 % 2 = 1, so gainsboro.
            switch (position % 2) {
                case 0:
                    viewHolder.layout.setBackgroundResource(R.color.white);
                    break;
                default:
                    viewHolder.layout.setBackgroundResource(R.color.gainsboro);
                    break;
            }

            if (standing != null) {
                // Concatenating with "" turns each number into text; passing an int to setText
                // would look it up as a string resource id instead.
                viewHolder.tvRank.setText("" + standing.getRank());
                viewHolder.tvTeam.setText(standing.getTeamName());
                viewHolder.tvMatchPlayed.setText("" + standing.getMatchesPlayed());
                viewHolder.tvMatchWon.setText("" + standing.getMatchesWon());
                viewHolder.tvMatchDrawn.setText("" + standing.getMatchesDrawn());
                viewHolder.tvMatchLose.setText("" + standing.getMatchesLose());
                viewHolder.tvGoalScored.setText("" + standing.getGoalsScored());
                viewHolder.tvGoalAgainst.setText("" + standing.getGoalsAgainst());
                // Shows goals scored minus goals against. For example, 12 scored and 7 against
                // displays "5".
                viewHolder.tvGoalDiff.setText("" + (standing.getGoalsScored() - standing.getGoalsAgainst()));
                viewHolder.tvPoint.setText("" + standing.getPoints());
            }

            return convertView;
        }

        /**
         * Caches the row's views once per inflated row so getView only sets text and background.
         */
        public static class ViewHolder {
            private final LinearLayout layout;
            private final TextView tvRank;
            private final TextView tvTeam;
            private final TextView tvMatchPlayed;
            private final TextView tvMatchWon;
            private final TextView tvMatchDrawn;
            private final TextView tvMatchLose;
            private final TextView tvGoalScored;
            private final TextView tvGoalAgainst;
            private final TextView tvGoalDiff;
            private final TextView tvPoint;

            public ViewHolder(@NonNull View v) {
                // Ids come from the row layout; the root named layout must be a LinearLayout for
                // this cast.
                layout = (LinearLayout) v.findViewById(R.id.layout);
                tvRank = (TextView) v.findViewById(R.id.league_standing_fragment_listview_item_tv_rank);
                tvTeam = (TextView) v.findViewById(R.id.league_standing_fragment_listview_item_tv_team);
                tvMatchPlayed = (TextView) v.findViewById(R.id.league_standing_fragment_listview_item_tv_match_played);
                tvMatchWon = (TextView) v.findViewById(R.id.league_standing_fragment_listview_item_tv_match_won);
                tvMatchDrawn = (TextView) v.findViewById(R.id.league_standing_fragment_listview_item_tv_match_drawn);
                tvMatchLose = (TextView) v.findViewById(R.id.league_standing_fragment_listview_item_tv_match_lose);
                tvGoalScored = (TextView) v.findViewById(R.id.league_standing_fragment_listview_item_tv_goal_scored);
                tvGoalAgainst = (TextView) v.findViewById(R.id.league_standing_fragment_listview_item_tv_goal_against);
                tvGoalDiff = (TextView) v.findViewById(R.id.league_standing_fragment_listview_item_tv_goal_diff);
                tvPoint = (TextView) v.findViewById(R.id.league_standing_fragment_listview_item_tv_point);
            }
        }
    }
}
