/*
 * Shows one league's matches as a sticky-header list and pages through them from the server as the
 * user scrolls. The pager calls onPageSelected, and the first selection runs firstLoad, which
 * fetches page 0 and replaces the adapter's list. Reaching the list's end runs onReachBottom,
 * which fetches the next page and appends it. The flags load, loading and last, with page, gate
 * these calls, and requestGeneration makes next-page replies sent before a reload be ignored. A
 * swipe, or a reload flag set by the activity, goes through onRequestReload back to firstLoad.
 */
package vn.privanor.yosport;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.jalsavan.library.listener.OnPageSelectedListener;
import com.jalsavan.library.listener.OnScrollViewReachBottom;
import com.jalsavan.library.listener.ReloadListener;
import com.jalsavan.library.listener.ReloadRefreshListener;
import com.jalsavan.library.util.DialogUtils;
import com.jalsavan.library.view.MultiSwipeRefreshLayout;
import com.jalsavan.library.volley.SwipeRefreshLayoutResponseListener;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import vn.privanor.yosport.app.MyViewPagerChildFragment;
import vn.privanor.yosport.listener.RequestReloadListener;
import vn.privanor.yosport.model.Match;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.util.NavigationUtils;
import vn.privanor.yosport.util.Utils;
import vn.privanor.yosport.view.ObservableStickyListHeadersListView;
import vn.privanor.yosport.volley.ApiRequestHelper;
import vn.privanor.yosport.volley.InvalidTokenResponseErrorListener;

/**
 * A league's fixture: one line per match (teams with the score once played, or the kickoff time)
 * under a sticky header per day. Matches load 20 per page from the league's matches; the next page
 * loads when the list is scrolled to its end.
 */
public class LeagueFixtureFragment extends MyViewPagerChildFragment implements OnScrollViewReachBottom, OnPageSelectedListener, RequestReloadListener {
    /**
     * Read from the arguments in onCreate; 0 when there are none.
     */
    private long leagueId;
    /**
     * Set while attached and cleared on detach; every request path and click checks it for null
     * first, and getUrl needs it set.
     */
    private LeagueDetailActivity leagueDetailActivity;
    private ObservableStickyListHeadersListView listView;
    private FixtureAdapter rvAdapter;

    /**
     * True once page 0 arrived with status 200; onReachBottom waits for it, and onPageSelected
     * loads only while it is false.
     */
    private boolean load = false;
    /**
     * Whether this tab is the one shown; onReachBottom fetches only then.
     */
    private boolean isSelected = false;
    /**
     * Index of the last page asked for; raised before a next-page request and lowered again when
     * that request fails.
     */
    private int page = 0;
    private final int size = 20;
    /**
     * True when the server reported the last page or sent no page info; stops further next-page
     * requests.
     */
    private boolean last = false;
    /**
     * True while a next-page request runs, so the scroll listener, which fires on every scroll
     * step at the end, starts only one.
     */
    public boolean loading = false;
    /**
     * Raised by each firstLoad; a next-page reply whose captured value differs is dropped, so it
     * cannot append to or unwind the list of a newer load.
     */
    private int requestGeneration = 0;

    /**
     * leagueId travels in the arguments Bundle, which the framework keeps across recreation.
     */
    public static LeagueFixtureFragment instance(String tag, long leagueId) {
        LeagueFixtureFragment instance = new LeagueFixtureFragment();
        Bundle data = new Bundle();
        data.putLong("leagueId", leagueId);
        data.putString("tag", tag);
        instance.setArguments(data);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        leagueId = data != null ? data.getLong("leagueId") : 0;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a LeagueDetailActivity; any other host throws
        // ClassCastException here.
        leagueDetailActivity = (LeagueDetailActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        leagueDetailActivity = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.league_fixture_fragment, container, false);
        listView = (ObservableStickyListHeadersListView) v.findViewById(R.id.fixture_fragment_lv);
        setSwipeRefreshLayout((MultiSwipeRefreshLayout) v.findViewById(R.id.swipe));
        ((MultiSwipeRefreshLayout) swipeRefreshLayout).setSwipeableChildren(R.id.fixture_fragment_lv);

        // Inflated without a parent and added next to the list, so setEmptyView can show it in the
        // list's place while the adapter holds no matches.
        View emptyListView = inflater.inflate(R.layout.empty_listview, null, false);
        emptyListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((TextView) emptyListView.findViewById(R.id.text_view)).setText(R.string.empty_listview_no_match);
        ((ViewGroup) listView.getParent()).addView(emptyListView);
        listView.setEmptyView(emptyListView);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is at least partly visible: first 10, visible 10, total
                // 20 gives 20 >= 20. The total check keeps an empty list from counting as its own
                // end.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    onReachBottom();
                }
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts empty; firstLoad swaps in the fetched list later.
        rvAdapter = new FixtureAdapter(this, new ArrayList<Match>());
        listView.setAdapter(rvAdapter);
        // A pull on the swipe layout runs the same reload as a forced one.
        swipeRefreshLayout.setOnRefreshListener(new ReloadRefreshListener(new ReloadListener() {
            @Override
            public void onRequestReload() {
                LeagueFixtureFragment.this.onRequestReload();
            }

            @Override
            public void onFinishReload() {
            }
        }));
    }

    @Override
    public void onPageSelected(boolean isSelected) {
        this.isSelected = isSelected;
        if (isSelected) {
            // Loads on the first selection, and again after a failed load, since load then stays
            // false.
            if (!load) firstLoad();
        } else {
            // When the tab is left while the activity marks its tag for reload, the tab reloads.
            if (leagueDetailActivity != null && leagueDetailActivity.isForceReload(fragmentTag)) {
                onRequestReload();
            }
        }
    }

    private void firstLoad() {
        if (leagueDetailActivity == null) {
            return;
        }
        // page must be 0 before getUrl builds the URL. Clearing loading and raising the generation
        // free onReachBottom from any next-page request still running, whose reply is then
        // ignored.
        page = 0;
        requestGeneration++;
        loading = false;
        ApiRequestHelper.doGetJson(leagueDetailActivity, getClass().getName(), getUrl(),
                new TypeToken<ResponseData<ArrayList<Match>>>() {
                }.getType(),
                new SwipeRefreshLayoutResponseListener<ResponseData<ArrayList<Match>>>(this) {
                    @Override
                    public void onResponse(ResponseData<ArrayList<Match>> entity) {
                        super.onResponse(entity);
                        if (entity != null && entity.getStatus() == 200) {
                            load = true;
                            // No page info counts as last, so no next page is asked for.
                            last = entity.getPageInfo() == null || entity.getPageInfo().isLast();
                            // Replaces rather than appends, since a reload starts the list over;
                            // null content leaves it empty and shows the empty view.
                            rvAdapter.matchs = entity.getContent() == null ? new ArrayList<Match>() : entity.getContent();
                            rvAdapter.notifyDataSetChanged();
                        } else {
                            // load stays false, so the next selection of the tab tries again.
                            DialogUtils.toast(getActivity(), "Có lỗi xảy ra: " + (entity == null ? "" : entity.getMessage()));
                        }
                    }
                }, new InvalidTokenResponseErrorListener(leagueDetailActivity, this, leagueDetailActivity.getDataPersistentHelper(), leagueDetailActivity.getInvalidTokenHelper()) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }
                }, this);
    }

    @Override
    public void onReachBottom() {
        // Each guard matters: no paging before page 0 arrives, while one request runs, after the
        // last page, while the tab is hidden, or once detached.
        if (isSelected && load && !loading && !last && leagueDetailActivity != null) {
            loading = true;
            // Raised before getUrl so the URL asks for the next page: after page 0, page=1 is
            // sent.
            page++;
            // Captures the generation at send time; both callbacks below compare against it.
            final int generation = requestGeneration;
            ApiRequestHelper.doGetJson(leagueDetailActivity, getClass().getName(), getUrl(),
                    new TypeToken<ResponseData<ArrayList<Match>>>() {
                    }.getType(),
                    new SwipeRefreshLayoutResponseListener<ResponseData<ArrayList<Match>>>(this) {
                        @Override
                        public void onResponse(ResponseData<ArrayList<Match>> entity) {
                            super.onResponse(entity);
                            if (generation != requestGeneration) {
                                return;
                            }
                            if (entity != null && entity.getStatus() == 200) {
                                last = entity.getPageInfo() == null || entity.getPageInfo().isLast();
                                if (entity.getContent() != null) {
                                    // Appends to the shown list, keeping the rows already loaded.
                                    rvAdapter.matchs.addAll(entity.getContent());
                                    rvAdapter.notifyDataSetChanged();
                                }
                            } else {
                                DialogUtils.toast(getActivity(), "Có lỗi xảy ra: " + (entity == null ? "" : entity.getMessage()));
                                // Goes back to the page that loaded, so the next scroll to the end
                                // asks for the same page again.
                                page--;
                            }
                            // Cleared in both outcomes so paging can go on.
                            loading = false;
                        }
                    }, new InvalidTokenResponseErrorListener(leagueDetailActivity, this, leagueDetailActivity.getDataPersistentHelper(), leagueDetailActivity.getInvalidTokenHelper()) {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            if (generation != requestGeneration) {
                                return;
                            }
                            // Same rollback as a failed status: if page 1 fails, page returns to 0
                            // and loading clears for a retry.
                            page--;
                            loading = false;
                        }
                    }, this);
        }
    }

    /**
     * The league's matches, the same list the matches tab pages through.
     */
    private String getUrl() {
        // Reads page at call time, so callers set it first. With leagueId 7 and page 2 the path
        // ends /matchs/live?leagueId=7&page=2&size=20.
        return leagueDetailActivity.getBaseApplication().getBaseHostV1() + "/matchs/live?"
                + "leagueId=" + leagueId
                + "&page=" + page
                + "&size=" + size;
    }

    @Override
    public void onRequestReload() {
        // Clearing load also blocks onReachBottom until the new page 0 arrives.
        load = false;
        firstLoad();
    }

    /**
     * One line per match under a header per day; a tap opens the match.
     */
    private static class FixtureAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        /**
         * Replaced whole by firstLoad and grown by onReachBottom; getCount and the header methods
         * index into it.
         */
        private ArrayList<Match> matchs;
        /**
         * The adapter is static, so it reaches the fragment's activity through this reference to
         * open a match.
         */
        private final LeagueFixtureFragment owner;

        public FixtureAdapter(LeagueFixtureFragment owner, ArrayList<Match> items) {
            this.owner = owner;
            matchs = items;
        }

        @Override
        public int getCount() {
            return matchs.size();
        }

        @Override
        public Object getItem(int position) {
            return matchs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Match ids serve as row ids, which hasStableIds promises stay with their rows; a null
            // entry gets 0.
            Match match = (Match) getItem(position);
            return match == null ? 0 : match.getId();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Nullable
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            final Match match = (Match) getItem(position);
            FixtureViewHolder viewHolder;
            // Recycled rows keep their holder in the view tag, so the views are looked up once per
            // inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.league_fixture_fragment_listview_item, parent, false);
                viewHolder = new FixtureViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (FixtureViewHolder) convertView.getTag();
            }
            if (match != null) {
                // A match with play status CHUA_DIEN_RA shows its title without a score and its
                // kickoff time; any other shows the score and a status text, one for DANG_DIEN_RA
                // and another for the rest.
                if (match.getPlayStatus() == Match.PlayStatus.CHUA_DIEN_RA.value()) {
                    viewHolder.tvTitle.setText(Utils.formatMatchTitle(match, parent.getResources()));
                    viewHolder.tvTime.setText(Utils.formatMatchTime(match.getPlayTime()));
                } else {
                    viewHolder.tvTitle.setText(Utils.formatMatchTitleIncludeScore(match, parent.getResources()));
                    viewHolder.tvTime.setText(match.getPlayStatus() == Match.PlayStatus.DANG_DIEN_RA.value()
                            ? R.string.match_info_status_playing : R.string.match_info_status_finish);
                }
                // Set on every bind, so a recycled row opens the match it now shows; a tap after
                // detach does nothing.
                viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (owner.leagueDetailActivity != null) {
                            NavigationUtils.navMatchDetail(owner.leagueDetailActivity, match);
                        }
                    }
                });
            }
            return convertView;
        }

        @Override
        public View getHeaderView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.match_fragment_recyclerview_header, parent, false);
            }
            // The header shows only the day of the match at this position.
            Match match = matchs.get(position);
            ((TextView) convertView.findViewById(R.id.live_fragment_recyclerview_header_tv))
                    .setText(match == null ? "" : Utils.formatDateOnlyMatchTime(match.getPlayTime()));
            return convertView;
        }

        /**
         * Matches of the same day share one header.
         */
        @Override
        public long getHeaderId(int position) {
            Match match = matchs.get(position);
            // StickyListHeaders puts adjacent rows with equal ids under one header, so rows whose
            // short date strings are equal share it. Null entries and matches with no play time
            // all get 0 and so fall into one group.
            return match == null || match.getPlayTime() == null ? 0 : Utils.formatShortDate(match.getPlayTime()).hashCode();
        }

        public static class FixtureViewHolder {
            private final LinearLayout layout;
            private final TextView tvTitle;
            private final TextView tvTime;

            /**
             * Finds the row's layout and two text views once, for reuse while the row is recycled.
             */
            public FixtureViewHolder(@NonNull View v) {
                layout = (LinearLayout) v.findViewById(R.id.layout);
                tvTitle = (TextView) v.findViewById(R.id.league_fixture_fragment_listview_item_tv_title);
                tvTime = (TextView) v.findViewById(R.id.league_fixture_fragment_listview_item_tv_time);
            }
        }
    }
}
