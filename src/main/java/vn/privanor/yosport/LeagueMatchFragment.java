/*
 * Shows a league's matches in a list with sticky date headers, fetched as JSON pages of ten from
 * the matches endpoint for the league id stored in the fragment's arguments. firstLoad asks for
 * page 0 and replaces the adapter's list. onReachBottom, fired from onScrollChanged once the last
 * row nears the list's bottom, asks for the next page and appends it. Both paths share page,
 * loading, last and load, and requestGeneration lets a new first load void any next-page request
 * still pending. The host must be a LeagueDetailActivity, which supplies the base host, the error
 * helpers and the view pager; MatchAdapter binds a plain row for matches not yet started and a
 * score row for the rest, where RunnPlayMinutes keeps a running match's time label refreshed.
 */
package vn.privanor.yosport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.gson.reflect.TypeToken;
import com.jalsavan.library.listener.OnPageSelectedListener;
import com.jalsavan.library.listener.OnScrollViewReachBottom;
import com.jalsavan.library.listener.ReloadListener;
import com.jalsavan.library.listener.ReloadRefreshListener;
import com.jalsavan.library.util.DialogUtils;
import com.jalsavan.library.view.MultiSwipeRefreshLayout;
import com.jalsavan.library.volley.SwipeRefreshLayoutResponseListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import vn.privanor.yosport.app.MyViewPagerChildFragment;
import vn.privanor.yosport.listener.RequestReloadListener;
import vn.privanor.yosport.model.Match;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.util.Constant;
import vn.privanor.yosport.util.NavigationUtils;
import vn.privanor.yosport.util.Utils;
import vn.privanor.yosport.view.ObservableStickyListHeadersListView;
import vn.privanor.yosport.volley.ApiRequestHelper;
import vn.privanor.yosport.volley.InvalidTokenResponseErrorListener;

/**
 * A page inside the league detail pager that reacts to scroll changes of its own list, to the list
 * reaching its bottom, to page selection and to reload requests.
 */
public class LeagueMatchFragment extends MyViewPagerChildFragment implements ViewTreeObserver.OnScrollChangedListener, OnScrollViewReachBottom, OnPageSelectedListener, RequestReloadListener {
    private static final String TAG = LeagueMatchFragment.class.getSimpleName();
    /**
     * League whose matches are requested; 0 when the fragment was created without arguments.
     */
    private long leagueId;
    /**
     * Set in onAttach and cleared in onDetach; every request, toast and error helper goes through
     * it, so a load needs the fragment to be attached when it starts.
     */
    private LeagueDetailActivity leagueDetailActivity;
    private ObservableStickyListHeadersListView listView;
    private MatchAdapter rvAdapter;

    /**
     * Only stored and returned through setType and getType in this class.
     */
    private int type;
    /**
     * Last value passed to onPageSelected; onReachBottom fetches more only while this page is the
     * selected one.
     */
    private boolean isSelected = false;
    /**
     * True after a successful response; lets onPageSelected skip a first load that already
     * succeeded, and is reset to false before every reload.
     */
    private boolean load = false;
    /**
     * Zero-based page index sent in the URL; advanced before a next-page request and rolled back
     * when that request fails.
     */
    private int page = 0;
    /**
     * Page size sent with every request.
     */
    private final int size = 10;
    /**
     * Paging totals copied from the page info of the latest successful response.
     */
    private long totalElements = 0;
    private int totalPages = 0;
    /**
     * Copied from the response's last-page flag; once true, onReachBottom sends no more requests.
     */
    private boolean last = false;
    /**
     * True while a next-page request is pending, so repeated scroll callbacks do not start a
     * second one.
     */
    public boolean loading = false;
    /**
     * Bumped by each firstLoad. A next-page callback compares it with the value captured when it
     * was sent and drops its result if a first load happened since, so an old page is never
     * appended to a freshly replaced list.
     */
    private int requestGeneration = 0;

    /**
     * Builds the fragment with the league id and the tag in its arguments; onCreate reads leagueId
     * back from them.
     */
    public static LeagueMatchFragment instance(String fragmentTag, long leagueId) {
        LeagueMatchFragment instance = new LeagueMatchFragment();
        Bundle data = new Bundle();
        data.putLong("leagueId", leagueId);
        data.putString("tag", fragmentTag);
        instance.setArguments(data);
        return instance;
    }

    /**
     * Restores leagueId from the arguments set by instance, falling back to 0 when there are none.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            leagueId = data.getLong("leagueId");
        } else {
            leagueId = 0;
        }
    }

    /**
     * The cast throws a ClassCastException if the fragment is hosted by any other activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        leagueDetailActivity = (LeagueDetailActivity) getActivity();
    }

    /**
     * Dropping the reference lets click handlers and onPageSelected notice that the fragment is
     * detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        leagueDetailActivity = null;
    }

    /**
     * Builds the list, limits pull-to-refresh to the list child, registers this fragment for
     * scroll changes of the list's view tree and adds an empty-state view.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.match_fragment, container, false);
        listView = (ObservableStickyListHeadersListView) v.findViewById(R.id.match_fragment_lv);
        setSwipeRefreshLayout((android.support.v4.widget.SwipeRefreshLayout) v.findViewById(R.id.swipe));
        ((MultiSwipeRefreshLayout) swipeRefreshLayout).setSwipeableChildren(R.id.match_fragment_lv);
        listView.getViewTreeObserver().addOnScrollChangedListener(this);

        // Inflated without a parent and then added to the list's own parent, so the list can swap
        // to it whenever the adapter has no rows.
        @SuppressLint("InflateParams") View emptyListView = leagueDetailActivity.getLayoutInflater().inflate(R.layout.empty_listview, null, false);
        emptyListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tv = (TextView) emptyListView.findViewById(R.id.text_view);
        tv.setText(R.string.empty_listview_no_match);

        ((ViewGroup) listView.getParent()).addView(emptyListView);
        listView.setEmptyView(emptyListView);

        // This listener is replaced by the one installed in onActivityCreated; both end up
        // clearing load and running firstLoad.
        swipeRefreshLayout.setOnRefreshListener(new ReloadRefreshListener(new ReloadListener() {
            @Override
            public void onRequestReload() {
                load = false;
                firstLoad();
            }

            @Override
            public void onFinishReload() {

            }
        }));
        return v;
    }

    /**
     * Creates the adapter over an empty list, installs the final refresh listener and starts the
     * first load; the load always runs here, because load is set to false just before the check.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rvAdapter = new MatchAdapter(this, new ArrayList<Match>());
        listView.setAdapter(rvAdapter);
        load = false;
        swipeRefreshLayout.setOnRefreshListener(new ReloadRefreshListener(new ReloadListener() {
            @Override
            public void onRequestReload() {
                LeagueMatchFragment.this.onRequestReload();
            }

            @Override
            public void onFinishReload() {

            }
        }));
        //select tab 2 default
        if (!load) firstLoad();
        // Moves the pager to index 1 once firstLoad has been queued; skipped when the host
        // reference is already gone.
        if (leagueDetailActivity != null) leagueDetailActivity.getViewPager().setCurrentItem(1);
    }

    /**
     * On selection, loads only if nothing has loaded successfully yet. On leaving the page,
     * reloads when the activity has flagged this fragment's tag for a forced reload, so fresh data
     * is ready when the user comes back.
     */
    @Override
    public void onPageSelected(boolean isSelected) {
        this.isSelected = isSelected;
        if (isSelected) {
            if (!load) firstLoad();
        } else {
            //load new data when request reload
            if (leagueDetailActivity != null && leagueDetailActivity.isForceReload(fragmentTag)) {
                onRequestReload();
            }
        }
    }

    /**
     * Fetches page 0 and replaces the whole list. Paging is reset and requestGeneration bumped
     * before sending, so a pending next-page response is discarded; this method's own response is
     * not checked against the generation.
     */
    private void firstLoad() {
        page = 0;
        loading = false;
        requestGeneration++;
        // getUrl is evaluated here, after page was reset, so the query always asks for page 0.
        ApiRequestHelper.doGetJson(leagueDetailActivity, getClass().getName(), getUrl(),
                new TypeToken<ResponseData<ArrayList<Match>>>() {
                }.getType(),
                new SwipeRefreshLayoutResponseListener<ResponseData<ArrayList<Match>>>(this) {

                    @Override
                    public void onResponse(ResponseData<ArrayList<Match>> entity) {
                        super.onResponse(entity);
                        // Only status 200 counts as success; any other status, or a null entity,
                        // shows a toast with the server's message, or with no message when the
                        // entity is null.
                        if (entity != null && entity.getStatus() == 200) {
                            load = true;
                            totalElements = entity.getPageInfo().getTotalElements();
                            totalPages = entity.getPageInfo().getTotalPages();
                            last = entity.getPageInfo().isLast();
                            // A null content list becomes an empty one, so the old rows are
                            // cleared and the empty view shows instead.
                            ArrayList<Match> list = entity.getContent() == null ? new ArrayList<Match>() : entity.getContent();
                            rvAdapter.matchs = list;
                            rvAdapter.notifyDataSetChanged();
                        } else {
                            DialogUtils.toast(leagueDetailActivity, "Có lỗi xảy ra: " + (entity == null ? "" : entity.getMessage()));
                        }
                    }

                }, new InvalidTokenResponseErrorListener(leagueDetailActivity, this, leagueDetailActivity.getDataPersistentHelper(), leagueDetailActivity.getInvalidTokenHelper()) {

            // Adds nothing to the base token-error handling; page and loading need no rollback
            // here since firstLoad already reset them.
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }, this);
    }

    /**
     * Requests the next page only when this page is selected, no request is pending and the server
     * has not flagged the last page. Example: after page 0 of 3, page becomes 1 and the URL asks
     * for page=1; if that fails, page returns to 0, so the next bottom reach asks for page 1
     * again.
     */
    @Override
    public void onReachBottom() {
        if (isSelected && !loading && !last) {
            loading = true;
            // Incremented before getUrl so the URL carries the new page number.
            page++;
            // Captured so both callbacks can tell whether a firstLoad ran while this request was
            // pending.
            final int generation = requestGeneration;

            ApiRequestHelper.doGetJson(leagueDetailActivity, getClass().getName(), getUrl(),
                    new TypeToken<ResponseData<ArrayList<Match>>>() {
                    }.getType(),
                    new SwipeRefreshLayoutResponseListener<ResponseData<ArrayList<Match>>>(this) {

                        @Override
                        public void onResponse(ResponseData<ArrayList<Match>> entity) {
                            super.onResponse(entity);
                            // A newer firstLoad has already replaced the list and reset paging, so
                            // this result is dropped without touching any state.
                            if (generation != requestGeneration) return;
                            if (entity != null && entity.getStatus() == 200) {
                                totalElements = entity.getPageInfo().getTotalElements();
                                totalPages = entity.getPageInfo().getTotalPages();
                                last = entity.getPageInfo().isLast();
                                // Appends only while the reported page number is below the page
                                // count and the list holds no more rows than the server total.
                                // Example: page 1 of 3, with 10 rows held and 25 in total, passes;
                                // a reported page 3 of 3 is skipped, yet totals, last and loading
                                // are still updated.
                                if (entity.getPageInfo().getNumber() < entity.getPageInfo().getTotalPages() && rvAdapter.matchs.size() <= entity.getPageInfo().getTotalElements()) {
                                    ArrayList<Match> list = entity.getContent() == null ? new ArrayList<Match>() : entity.getContent();
                                    rvAdapter.matchs.addAll(list);
                                    rvAdapter.notifyDataSetChanged();
                                }
                                // Clearing loading lets the next bottom reach fetch the following
                                // page.
                                load = true;
                                loading = false;
                            } else {
                                DialogUtils.toast(leagueDetailActivity, "Có lỗi xảy ra: " + (entity == null ? "" : entity.getMessage()));
                                // Rolls the page back so the same page is requested next time.
                                page--;
                                loading = false;
                            }
                        }

                    }, new InvalidTokenResponseErrorListener(leagueDetailActivity, this, leagueDetailActivity.getDataPersistentHelper(), leagueDetailActivity.getInvalidTokenHelper()) {

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    // Same generation check as in onResponse: after a newer firstLoad, page and
                    // loading belong to that load and must not be changed here.
                    if (generation != requestGeneration) return;
                    page--;
                    loading = false;
                }
            }, this);
        }
    }

    /**
     * Joins the host's base address with the league id, current page and size; with leagueId 7 and
     * page 2 the query ends in leagueId=7&page=2&size=10.
     */
    @NonNull
    private String getUrl() {
        return leagueDetailActivity.getBaseApplication().getBaseHostV1() + "/matchs/live?" + "leagueId=" + leagueId + "&" + "page=" + page + "&size=" + size;
    }

    /**
     * Direction of the latest scroll, as computed by onCustomScrollChanged.
     */
    private ScrollState mScrollState;
    /**
     * Estimated scroll offset in pixels at the previous callback; mScrollY holds the latest one.
     */
    private int mPrevScrollY;
    private int mScrollY;
    /**
     * Slack in pixels by which the last row may still reach below the list before a next page is
     * requested.
     */
    final int heightThreshold = 20;

    /**
     * First visible adapter position seen at the previous callback.
     */
    private int mPrevFirstVisiblePosition;
    /**
     * Running total of the heights of rows that have scrolled off the top.
     */
    private int mPrevScrolledChildrenHeight;
    /**
     * Height of the previous first visible row; -1 until a row has been measured, then kept at 0
     * or more.
     */
    private int mPrevFirstVisibleChildHeight = -1;

    /**
     * Runs on every scroll change in the list's view tree; updates the offset estimate first, then
     * checks whether the end of the list is in view.
     */
    @Override
    public void onScrollChanged() {
        onCustomScrollChanged();
        // Guards calls that come before onActivityCreated sets the adapter or while the list has
        // no children.
        if (listView != null && listView.getAdapter() != null) {
            if (listView.getChildAt(listView.getChildCount() - 1) != null) {
                // Fires only when the adapter's last item is on screen and its bottom ends no
                // more than heightThreshold pixels below the list's bottom. Example: in a list
                // 1000 px high, a last row ending at 1020 triggers (1020 - 20 <= 1000), while one
                // ending at 1030 does not.
                if ((listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1) && (listView.getChildAt(listView.getChildCount() - 1).getBottom() - heightThreshold) <= listView.getHeight()) {
                    onReachBottom();
                }
            }
        }
    }

    // Estimates the list's scroll offset from the first visible child and derives the scroll direction.
    protected void onCustomScrollChanged() {
        if (listView != null && listView.getChildCount() > 0) {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            View firstVisibleChild = listView.getChildAt(0);
            if (firstVisibleChild != null) {
                // When the first visible row moves forward, the height of the row that left the
                // top is added to the total. Example: total 360, previous first row 120 px high,
                // new first row's top at -30: the total becomes 480 and mScrollY 510.
                if (mPrevFirstVisiblePosition < firstVisiblePosition) {
                    // scroll down
                    int skippedChildrenHeight = 0;
                    if (firstVisiblePosition - mPrevFirstVisiblePosition != 1) {
                    }
                    mPrevScrolledChildrenHeight += mPrevFirstVisibleChildHeight + skippedChildrenHeight;
                    mPrevFirstVisibleChildHeight = firstVisibleChild.getHeight();
                } else if (firstVisiblePosition < mPrevFirstVisiblePosition) {
                    int skippedChildrenHeight = 0;
                    if (mPrevFirstVisiblePosition - firstVisiblePosition != 1) {
                    }
                    // Moving back subtracts the height of the row that has come back at the top;
                    // going from position 5 to 4 with a 120 px row lowers the total by 120.
                    mPrevScrolledChildrenHeight -= firstVisibleChild.getHeight() + skippedChildrenHeight;
                    mPrevFirstVisibleChildHeight = firstVisibleChild.getHeight();
                } else if (firstVisiblePosition == 0) {
                    // At the top with no position change, only the stored row height is refreshed,
                    // so a later forward move adds the right value.
                    mPrevFirstVisibleChildHeight = firstVisibleChild.getHeight();
                }
                if (mPrevFirstVisibleChildHeight < 0) {
                    mPrevFirstVisibleChildHeight = 0;
                }
                // Offset equals the height of rows scrolled past plus how far the current first
                // row is hidden above the list's top edge.
                mScrollY = mPrevScrolledChildrenHeight - firstVisibleChild.getTop();

                mPrevFirstVisiblePosition = firstVisiblePosition;

                // A growing offset means the content moved up and is reported as ScrollState.UP, a
                // shrinking one as DOWN, and no change as STOP.
                if (mPrevScrollY < mScrollY) {
                    //scroll down
                    mScrollState = ScrollState.UP;
                } else if (mScrollY < mPrevScrollY) {
                    //scroll up
                    mScrollState = ScrollState.DOWN;
                } else {
                    mScrollState = ScrollState.STOP;
                }
                mPrevScrollY = mScrollY;
            }
        }
    }

    /**
     * Used for the activity's reload requests and for pull-to-refresh; clearing load makes
     * firstLoad refetch page 0 and replace the list.
     */
    @Override
    public void onRequestReload() {
        Log.e(TAG, "onRequestReload");
        load = false;
        firstLoad();
    }

    /**
     * Returns the value last given to setType, 0 by default.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Adapter for the match list that also supplies date headers. Its list is replaced by
     * firstLoad and appended to by onReachBottom, and row binding reads the owner's activity and
     * helpers.
     */
    public static class MatchAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        public final LeagueMatchFragment owner;
        /**
         * Backing list; getCount, getItem and the header methods index it directly.
         */
        public ArrayList<Match> matchs;
        public int previousSize;
        public int size;

        /**
         * One blinking animation shared by all score rows; each new adapter loads it again and
         * replaces the static reference.
         */
        private static Animation animBlinking = null;

        public View listView;

        public MatchAdapter(LeagueMatchFragment owner, ArrayList<Match> items) {
            this.owner = owner;
            matchs = items;
            animBlinking = AnimationUtils.loadAnimation(owner.getActivity(), R.anim.text_blinking);
        }

        @Override
        public int getCount() {
            return matchs.size();
        }

        /**
         * Three row types; getItemViewType must return a value from 0 to 2, since ListView indexes
         * its recycled views by type.
         */
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            Match match = (Match) getItem(position);
            // The match's play status is the view type, so a recycled row is only reused for a
            // match with the same status.
            return match == null ? 0 : match.getPlayStatus();
        }

        @Override
        public @Nullable
        View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            Match match = (Match) getItem(position);
            int type = getItemViewType(position);
            // A match whose status equals CHUA_DIEN_RA gets the plain row; any other status gets
            // the score row. View types keep the recycling pools apart, so the tag cast below
            // always finds the holder created for that layout.
            if (type == Match.PlayStatus.CHUA_DIEN_RA.value()) {
                MatchViewHolder viewHolder;
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                    convertView = inflater.inflate(R.layout.match_fragment_recyclerview_item, parent, false);
                    viewHolder = new MatchViewHolder(convertView);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (MatchViewHolder) convertView.getTag();
                }
                if (match != null) {
                    viewHolder.tvTitle.setText(Utils.formatMatchTitle(match, owner.getActivity().getResources()).toString().toUpperCase());
                    viewHolder.tvHome.setText(match.getHomeTeamName());
                    viewHolder.tvAway.setText(match.getAwayTeamName());
                    viewHolder.tvTime.setText(Utils.formatMatchTime(match.getPlayTime()));
                    viewHolder.tvLikeCount.setText("" + match.getLikeCount());
                    viewHolder.tvViewCount.setText("" + match.getViewCount());

                    viewHolder.tvLeague.setText(Html.fromHtml("<u>" + match.getLeagueName().toUpperCase() + "</u>"));
                    // In a developing app version, stock drawables replace every remote logo.
                    if (owner.getDataPersistentHelper() != null && owner.getDataPersistentHelper().isDevelopingAppVersion()) {
                        Picasso.with(owner.leagueDetailActivity).load(R.drawable.ic_ball_black).into(viewHolder.ivHomeTeam);
                        Picasso.with(owner.leagueDetailActivity).load(R.drawable.ic_ball_black).into(viewHolder.ivAwayTeam);
                    } else {
                        if (!TextUtils.isEmpty(match.getHomeTeamLogo())) {
                            Picasso.with(owner.leagueDetailActivity).load(Utils.replaceRepoUrl(match.getHomeTeamLogo())).placeholder(R.drawable.ic_placeholder_small).into(viewHolder.ivHomeTeam);
                        } else {
                            // With no home logo, any pending load into this recycled image view is
                            // cancelled so it cannot later put an earlier row's logo over the
                            // placeholder.
                            Picasso.with(owner.leagueDetailActivity).cancelRequest(viewHolder.ivHomeTeam);
                            viewHolder.ivHomeTeam.setImageResource(R.drawable.ic_placeholder_small);
                        }
                        if (!TextUtils.isEmpty(match.getAwayTeamLogo())) {
                            Picasso.with(owner.leagueDetailActivity).load(Utils.replaceRepoUrl(match.getAwayTeamLogo())).placeholder(R.drawable.ic_placeholder_small).into(viewHolder.ivAwayTeam);
                        } else {
                            Picasso.with(owner.leagueDetailActivity).cancelRequest(viewHolder.ivAwayTeam);
                            viewHolder.ivAwayTeam.setImageResource(R.drawable.ic_placeholder_small);
                        }
                    }
                    if (owner.getDataPersistentHelper() != null && owner.getDataPersistentHelper().isDevelopingAppVersion()) {
                        Picasso.with(owner.getActivity()).load(R.drawable.ic_league_gray).into(viewHolder.ivLeague);
                    } else {
                        if (!TextUtils.isEmpty(match.getSeasonLogo())) {
                            Picasso.with(owner.getActivity()).load(Utils.replaceRepoUrl(match.getSeasonLogo())).placeholder(R.drawable.ic_placeholder_small).into(viewHolder.ivLeague);
                        } else {
                            Picasso.with(owner.getActivity()).cancelRequest(viewHolder.ivLeague);
                            viewHolder.ivLeague.setImageResource(R.drawable.ic_placeholder_small);
                        }
                    }

                    // Set on every bind so the click opens the match shown now, not the one the
                    // recycled row held before.
                    viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (owner.leagueDetailActivity != null) {
                                NavigationUtils.navMatchDetail(owner.leagueDetailActivity, match);
                            }
                        }
                    });
                }
            } else {
                MatchLiveViewHolder viewHolder;
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                    convertView = inflater.inflate(R.layout.match_fragment_recyclerview_item_live, parent, false);
                    viewHolder = new MatchLiveViewHolder(convertView);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (MatchLiveViewHolder) convertView.getTag();
                }
                if (match != null) {
                    viewHolder.tvTitle.setText(Utils.formatMatchTitle(match, owner.getActivity().getResources()).toString().toUpperCase());
                    viewHolder.tvHome.setText(match.getHomeTeamName());
                    viewHolder.tvAway.setText(match.getAwayTeamName());
                    // A running match gets a fresh RunnPlayMinutes. The holder's previous one is
                    // removed from both the view and the owner's handler first, so a recycled row
                    // never runs two updaters or one for another match.
                    if (type == Match.PlayStatus.DANG_DIEN_RA.value()) {
                        viewHolder.tvTime.removeCallbacks(viewHolder.runnPlayMinutes);
                        if (owner.handler != null) owner.handler.removeCallbacks(viewHolder.runnPlayMinutes);
                        viewHolder.runnPlayMinutes = new RunnPlayMinutes(owner.handler, viewHolder.tvTime, match);
                        // The first run is posted on the view; later runs are scheduled on the
                        // owner's handler, when there is one.
                        viewHolder.tvTime.post(viewHolder.runnPlayMinutes);
                        viewHolder.isRunnPlayMinutes = true;
                    } else {
                        // For a finished match, the runnable kept in this holder from an earlier
                        // bind is removed from tvTime and the handler before the finished text is shown.
                        viewHolder.tvTime.removeCallbacks(viewHolder.runnPlayMinutes);
                        if (owner.handler != null) owner.handler.removeCallbacks(viewHolder.runnPlayMinutes);
                        viewHolder.isRunnPlayMinutes = false;
                        // Clearing the flag and showing the finished label leaves no updater able
                        // to overwrite this row.
                        viewHolder.tvTime.setText(R.string.match_info_status_finish);
                    }
                    viewHolder.tvLikeCount.setText("" + match.getLikeCount());
                    viewHolder.tvViewCount.setText("" + match.getViewCount());
                    // Home score first, then away, for example 2 : 1.
                    viewHolder.tvScore.setText(match.getHomeTeamScore() + " : " + match.getAwayTeamScore());

                    viewHolder.tvLeague.setText(Html.fromHtml("<u>" + match.getLeagueName().toUpperCase() + "</u>"));

                    if (owner.getDataPersistentHelper() != null && owner.getDataPersistentHelper().isDevelopingAppVersion()) {
                        Picasso.with(owner.leagueDetailActivity).load(R.drawable.ic_ball_black).into(viewHolder.ivHomeTeam);
                        Picasso.with(owner.leagueDetailActivity).load(R.drawable.ic_ball_black).into(viewHolder.ivAwayTeam);
                    } else {
                        if (!TextUtils.isEmpty(match.getHomeTeamLogo())) {
                            Picasso.with(owner.leagueDetailActivity).load(Utils.replaceRepoUrl(match.getHomeTeamLogo())).placeholder(R.drawable.ic_placeholder_small).into(viewHolder.ivHomeTeam);
                        } else {
                            Picasso.with(owner.leagueDetailActivity).cancelRequest(viewHolder.ivHomeTeam);
                            viewHolder.ivHomeTeam.setImageResource(R.drawable.ic_placeholder_small);
                        }
                        if (!TextUtils.isEmpty(match.getAwayTeamLogo())) {
                            Picasso.with(owner.leagueDetailActivity).load(Utils.replaceRepoUrl(match.getAwayTeamLogo())).placeholder(R.drawable.ic_placeholder_small).into(viewHolder.ivAwayTeam);
                        } else {
                            Picasso.with(owner.leagueDetailActivity).cancelRequest(viewHolder.ivAwayTeam);
                            viewHolder.ivAwayTeam.setImageResource(R.drawable.ic_placeholder_small);
                        }
                    }
                    if (owner.getDataPersistentHelper() != null && owner.getDataPersistentHelper().isDevelopingAppVersion()) {
                        Picasso.with(owner.getActivity()).load(R.drawable.ic_league_gray).into(viewHolder.ivLeague);
                    } else {
                        if (!TextUtils.isEmpty(match.getSeasonLogo())) {
                            Picasso.with(owner.getActivity()).load(Utils.replaceRepoUrl(match.getSeasonLogo())).placeholder(R.drawable.ic_placeholder_small).into(viewHolder.ivLeague);
                        } else {
                            Picasso.with(owner.getActivity()).cancelRequest(viewHolder.ivLeague);
                            viewHolder.ivLeague.setImageResource(R.drawable.ic_placeholder_small);
                        }
                    }

                    if (owner.leagueDetailActivity.getDataPersistentHelper() != null && owner.leagueDetailActivity.getDataPersistentHelper().isDevelopingAppVersion()) {
                        Picasso.with(owner.getActivity()).load(R.drawable.shape_main_bg).into(viewHolder.ivBackground);
                    } else {
                        // Picks one of six stadium backgrounds by row position; position 7 gives 7
                        // % 6 = 1, the second image.
                        switch (position % 6) {
                            case 0:
                                Picasso.with(owner.getActivity()).load(R.drawable.img_small_stadium1).into(viewHolder.ivBackground);
                                break;
                            case 1:
                                Picasso.with(owner.getActivity()).load(R.drawable.img_small_stadium2).into(viewHolder.ivBackground);
                                break;
                            case 2:
                                Picasso.with(owner.getActivity()).load(R.drawable.img_small_stadium3).into(viewHolder.ivBackground);
                                break;
                            case 3:
                                Picasso.with(owner.getActivity()).load(R.drawable.img_small_stadium4).into(viewHolder.ivBackground);
                                break;
                            case 4:
                                Picasso.with(owner.getActivity()).load(R.drawable.img_small_stadium5).into(viewHolder.ivBackground);
                                break;
                            case 5:
                                Picasso.with(owner.getActivity()).load(R.drawable.img_small_stadium6).into(viewHolder.ivBackground);
                                break;
                        }
                    }
                    viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (owner.leagueDetailActivity != null) {
                                NavigationUtils.navMatchDetail(owner.leagueDetailActivity, match);
                            }
                        }
                    });
                }
            }
            return convertView;
        }

        /**
         * Header showing the short date of the match at this position; the sticky list shows one
         * header for each run of rows with the same header id.
         */
        @Override
        public @Nullable
        View getHeaderView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            HeaderViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.match_fragment_recyclerview_header, parent, false);
                viewHolder = new HeaderViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (HeaderViewHolder) convertView.getTag();
            }
            // On an empty list, or a null match, the recycled header keeps whatever text it had.
            if (matchs != null && matchs.size() != 0) {
                Match match = matchs.get(position);
                if (match != null) {
                    viewHolder.tv.setText(Utils.formatShortDateMatchTime(match.getPlayTime()));
                }
            }
            return convertView;
        }

        /**
         * The match id, or 0 for a null entry; hasStableIds declares these ids stable across data
         * changes.
         */
        @Override
        public long getItemId(int position) {
            Match match = (Match) getItem(position);
            return match == null ? 0 : match.getId();
        }

        @Override
        public Object getItem(int position) {
            return matchs.get(position);
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Rows whose play times format to the same short date share one header. Example: two
         * matches on the same day give the same date string and so the same hash; a match without
         * a play time gets 0.
         */
        @Override
        public long getHeaderId(int position) {
            long headerId = 0;
            if (matchs != null && matchs.size() != 0) {
                Match match = matchs.get(position);
                if (match != null && match.getPlayTime() != null) {
                    headerId = (Utils.formatShortDate(match.getPlayTime())).hashCode();
                }
            }
            return headerId;
        }

        public class HeaderViewHolder {
            private final TextView tv;

            public HeaderViewHolder(@NonNull View v) {
                tv = (TextView) v.findViewById(R.id.live_fragment_recyclerview_header_tv);
            }
        }

        /**
         * Caches the views of a plain match row so rebinding skips the lookups.
         */
        public static class MatchViewHolder {
            public final LinearLayout layout;
            public final TextView tvTitle;
            public final TextView tvTime;
            public final TextView tvLeague;

            public final ImageView ivLeague;

            public final ImageView ivHomeTeam;
            public final ImageView ivAwayTeam;

            public final TextView tvHome;
            public final TextView tvAway;

            public final TextView tvLikeCount;
            public final TextView tvViewCount;

            public MatchViewHolder(@NonNull View v) {
                layout = (LinearLayout) v.findViewById(R.id.layout);

                tvTitle = (TextView) v.findViewById(R.id.live_fragment_recyclerview_item_tv_title);
                tvTime = (TextView) v.findViewById(R.id.live_fragment_recyclerview_item_tv_time);
                tvLeague = (TextView) v.findViewById(R.id.live_fragment_recyclerview_item_tv_league);

                ivLeague = (ImageView) v.findViewById(R.id.match_fragment_recyclerview_item_iv_league);

                ivHomeTeam = (ImageView) v.findViewById(R.id.match_fragment_recyclerview_item_iv_home_team);
                ivAwayTeam = (ImageView) v.findViewById(R.id.match_fragment_recyclerview_item_iv_away_team);

                tvHome = (TextView) v.findViewById(R.id.live_fragment_recyclerview_item_tv_home_team);
                tvAway = (TextView) v.findViewById(R.id.live_fragment_recyclerview_item_tv_away_team);

                tvLikeCount = (TextView) v.findViewById(R.id.match_info_fragment_tv_like_count);
                tvViewCount = (TextView) v.findViewById(R.id.match_info_fragment_tv_view_count);

                // Configured once per holder, since the same title view is reused across binds.
                Utils.ellipsizeMarquee(tvTitle);
            }
        }

        /**
         * Holder for the score row; adds the score, the live icon, the background and the time
         * updater bound to this row.
         */
        public static class MatchLiveViewHolder extends MatchViewHolder {
            /**
             * Updater for the running match bound to this row; getView removes it before binding
             * another match.
             */
            public RunnPlayMinutes runnPlayMinutes;
            public final TextView tvScore;

            public final boolean isStartShimmer;

            private final ImageView ivLive;
            private final ImageView ivBackground;
            public boolean isRunnPlayMinutes;

            public MatchLiveViewHolder(@NonNull View v) {
                super(v);
                tvScore = (TextView) v.findViewById(R.id.live_fragment_recyclerview_item_tv_score);

                ivLive = (ImageView) v.findViewById(R.id.match_fragment_recyclerview_item_iv_live);
                ivBackground = (ImageView) v.findViewById(R.id.match_fragment_recyclerview_item_iv_bg);

                // The shared blinking animation starts once per holder, only when the icon has no
                // animation yet.
                if (ivLive != null && ivLive.getAnimation() == null) {
                    if (animBlinking != null) {
                        ivLive.startAnimation(animBlinking);
                    }
                }

                isRunnPlayMinutes = false;
                isStartShimmer = false;
            }
        }

    }

    /**
     * Refreshes the time label of a running match. The match is captured at bind time, so its own
     * status decides whether the updater keeps rescheduling.
     */
    private static class RunnPlayMinutes implements Runnable {
        private final TextView tvTime;
        private final Match match;
        private final Handler handler;

        public RunnPlayMinutes(Handler handler, TextView tvTime, Match match) {
            this.tvTime = tvTime;
            this.match = match;
            this.handler = handler;
        }

        @Override
        public void run() {
            // Each run shows the in-progress text and schedules itself again a minute later while
            // the captured match stays DANG_DIEN_RA. Once the status changes, pending runs are
            // cancelled. Without a handler it runs only once.
            if (match != null && tvTime != null) {
                if (match.getPlayStatus() == Match.PlayStatus.DANG_DIEN_RA.value()) {
                    tvTime.setText("Đang diễn ra");
                    if (handler != null) {
                        // Schedules the next run after the update interval from Constant.
                        handler.postDelayed(this, Constant.MATCH_PLAYING_MINUTES_UPDATE_INTERVAL);
                    }
                } else {
                    if (handler != null) {
                        handler.removeCallbacks(this);
                    }
                }
            }
        }
    }

}
