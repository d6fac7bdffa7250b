/*
 * Shows the user's verified match votes as a paged list, grouped under sticky season headers, next
 * to a total-points figure. onCreate sets up the swipe-refresh layout, toolbar, list and an empty
 * adapter, then firstLoad sends two GET requests: page 0 of the vote history and the total points.
 * Every scroll change goes to onScrollChanged, which updates the scroll-offset fields and calls
 * onReachBottom once the last row is close to the list's bottom edge. onReachBottom asks for the
 * next page and appends it to the adapter. The fields page, last and loading are shared by these
 * callbacks: they decide which page is asked for next and whether another request may start.
 */
package vn.privanor.yosport;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.gson.reflect.TypeToken;
import com.jalsavan.library.listener.OnScrollViewReachBottom;
import com.jalsavan.library.util.DialogUtils;
import com.jalsavan.library.view.MultiSwipeRefreshLayout;
import com.jalsavan.library.volley.SwipeRefreshLayoutResponseListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import vn.privanor.yosport.app.MySwipeRefreshActionBarActivity;
import vn.privanor.yosport.model.MatchVote;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.util.InvalidTokenHelper;
import vn.privanor.yosport.util.Utils;
import vn.privanor.yosport.view.ObservableStickyListHeadersListView;
import vn.privanor.yosport.volley.ApiRequestHelper;
import vn.privanor.yosport.volley.InvalidTokenResponseErrorListener;

public class PointDetailActivity extends MySwipeRefreshActionBarActivity implements ViewTreeObserver.OnScrollChangedListener, OnScrollViewReachBottom {
    private final static String TAG = PointDetailActivity.class.getSimpleName();

    /**
     * Created in onCreate from the base class's dataPersistentHelper and handed to every
     * InvalidTokenResponseErrorListener built here.
     */
    private InvalidTokenHelper invalidTokenHelper;

    /**
     * Set to true after any successful page response; onCreate calls firstLoad only while it is
     * still false.
     */
    private boolean load = false;

    private ObservableStickyListHeadersListView listView;

    private PointAdapter rvAdapter;

    private TextView tvTotalPoint;
    private Toolbar toolbar;
    /**
     * Zero-based page index that getUrl puts in the query. onReachBottom raises it before a
     * request and lowers it again when that request fails, so the same page is tried next time.
     */
    private int page = 0;
    /**
     * Page size sent as the size parameter. With 9 rows a page, page 2 holds rows 18 to 26.
     */
    private final int size = 9;
    /**
     * This field and totalPages are copied from the page info of each successful page response.
     */
    private long totalElements = 0;
    private int totalPages = 0;
    /**
     * Copied from the page info's last flag; once true, onReachBottom stops asking for more pages.
     */
    private boolean last = false;
    /**
     * True while a next-page request is pending. Both the success and the error paths of
     * onReachBottom clear it, so a later scroll can page again.
     */
    public boolean loading = false;
    /**
     * Tolerance in pixels that onScrollChanged allows between the last row's bottom edge and the
     * list height.
     */
    final int heightThreshold = 20;
    /**
     * The fields from here to mScrollState are state for onCustomScrollChanged and carry over
     * between scroll callbacks.
     */
    private int mPrevScrollY;
    private int mPrevScrolledChildrenHeight;
    private int mPrevFirstVisiblePosition;
    /**
     * Starts at -1 until a first child has been measured. onCustomScrollChanged clamps it to 0
     * before using it.
     */
    private int mPrevFirstVisibleChildHeight = -1;
    private int mScrollY;
    private ScrollState mScrollState;

    /**
     * Wiring must come before firstLoad: the request listeners use invalidTokenHelper, and the
     * response handlers write into rvAdapter and tvTotalPoint.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        invalidTokenHelper = new InvalidTokenHelper(this, dataPersistentHelper);
        setContentView(R.layout.point_detail_activity);

        //initializing the SwipeRefreshLayout
        setSwipeRefreshLayout((SwipeRefreshLayout) findViewById(R.id.swipe));
        ((MultiSwipeRefreshLayout) swipeRefreshLayout).setSwipeableChildren(R.id.fixture_fragment_lv);

        listView = (ObservableStickyListHeadersListView) findViewById(R.id.fixture_fragment_lv);
        // The view-tree observer reports scroll changes for the whole window, not only this list,
        // so onScrollChanged checks the list's own positions before paging.
        listView.getViewTreeObserver().addOnScrollChangedListener(this);
        tvTotalPoint = (TextView) findViewById(R.id.point_detail_activity_tv_total_point);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        /** * Setup Toolbar */
        toolbar.setTitle("Bảng tích điểm");
        toolbar.setLogo(R.drawable.iclogo);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        /**
         * Setup Empty View
         */
        View emptyView = getLayoutInflater().inflate(R.layout.empty_listview, null, false);

        emptyView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,//width
                ViewGroup.LayoutParams.MATCH_PARENT//height
        ));
        TextView emptyTV = (TextView) emptyView.findViewById(R.id.text_view);
        emptyTV.setText(R.string.empty_listview_no_match);

        // The adapter starts with an empty list. firstLoad swaps in the first page's list, and
        // later pages are appended to that same list.
        rvAdapter = new PointAdapter(this, new ArrayList<MatchVote>());
        listView.setAdapter(rvAdapter);

        if (!load)
            firstLoad();
    }

    /**
     * Resets paging to the first page, then sends two independent requests: one for the vote
     * history and one for the total points. Their responses can arrive in either order.
     */
    private void firstLoad() {
        // getUrl reads page, so it must be reset before the URL is built here.
        page = 0;
        ApiRequestHelper.doGetJson(this, getClass().getName(), getUrl(),
                new TypeToken<ResponseData<ArrayList<MatchVote>>>() {
                }.getType(), new SwipeRefreshLayoutResponseListener<ResponseData<ArrayList<MatchVote>>>(this) {
                    @Override
                    public void onResponse(ResponseData<ArrayList<MatchVote>> entity) {
                        super.onResponse(entity);

                        // A successful first page replaces the adapter's whole list instead of
                        // appending to it, so a reload drops any pages loaded earlier.
                        if (entity != null && entity.getStatus() == 200) {
                            load = true;
                            totalElements = entity.getPageInfo().getTotalElements();
                            totalPages = entity.getPageInfo().getTotalPages();
                            last = entity.getPageInfo().isLast();

                            // A null content becomes an empty list, so the adapter never holds a
                            // null list. getCount relies on this.
                            ArrayList<MatchVote> votes = entity.getContent() == null ? new ArrayList<MatchVote>() : entity.getContent();
                            rvAdapter.matchVotes = votes;
                            rvAdapter.notifyDataSetChanged();

                        } else {
                            // Shows the server's message after the error prefix. When no entity
                            // came back, only the prefix is shown.
                            DialogUtils.toast(PointDetailActivity.this, "Có lỗi xảy ra: " + (entity == null ? "" : entity.getMessage()));
                        }
                    }
                }, new InvalidTokenResponseErrorListener(this, this, getDataPersistentHelper(), invalidTokenHelper) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }
                }, this);
        // Total points come from their own endpoint and do not depend on page.
        ApiRequestHelper.doGetJson(this, getClass().getName(),
                baseApplication.getBaseHostV1() + "/matchs/votes/points",
                new TypeToken<ResponseData<Integer>>() {
                }.getType(), new SwipeRefreshLayoutResponseListener<ResponseData<Integer>>(this) {
                    @Override
                    public void onResponse(ResponseData<Integer> entity) {
                        super.onResponse(entity);

                        // Content must be non-null. The number is shown with the đ suffix, so a
                        // content of 150 becomes 150đ.
                        if (entity != null && entity.getStatus() == 200 && entity.getContent() != null) {
                            tvTotalPoint.setText(String.valueOf(entity.getContent()) + "đ");
                        } else {
                            DialogUtils.toast(PointDetailActivity.this, "Có lỗi xảy ra: " + (entity == null ? "" : entity.getMessage()));
                        }
                    }
                }, new InvalidTokenResponseErrorListener(this, this, getDataPersistentHelper(), invalidTokenHelper) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }
                }, this);
    }

    /**
     * Fetches the next page, either from a scroll near the bottom or from another caller. The
     * loading and last guards drop any call made while a page is pending or after the final page
     * has arrived.
     */
    @Override
    public void onReachBottom() {
        if (!loading && !last) {
            loading = true;
            // The page is raised before getUrl runs so that the URL names the next page.
            page++;
            ApiRequestHelper.doGetJson(this, getClass().getName(), getUrl()
                    , new TypeToken<ResponseData<ArrayList<MatchVote>>>() {
                    }.getType(), new SwipeRefreshLayoutResponseListener<ResponseData<ArrayList<MatchVote>>>(this) {
                        @Override
                        public void onResponse(ResponseData<ArrayList<MatchVote>> entity) {
                            super.onResponse(entity);

                            if (entity != null && entity.getStatus() == 200) {
                                totalElements = entity.getPageInfo().getTotalElements();
                                totalPages = entity.getPageInfo().getTotalPages();
                                last = entity.getPageInfo().isLast();

                                // Rows are appended only when the returned page number is below
                                // totalPages and the adapter does not yet hold more rows than
                                // totalElements. For example, with 9 rows a page and 20 elements,
                                // the adapter holds 18 rows after two pages; 18 ≤ 20, so page 2
                                // (below 3 pages) is appended.
                                if (entity.getPageInfo().getNumber() < entity.getPageInfo().getTotalPages() && rvAdapter.matchVotes.size() <= entity.getPageInfo().getTotalElements()) {
                                    ArrayList<MatchVote> votes = entity.getContent() == null ? new ArrayList<MatchVote>() : entity.getContent();
                                    rvAdapter.matchVotes.addAll(votes);
                                    rvAdapter.notifyDataSetChanged();
                                }
                                load = true;
                                loading = false;
                            } else {
                                DialogUtils.toast(PointDetailActivity.this, "Có lỗi xảy ra: " + (entity == null ? "" : entity.getMessage()));
                                // The page is rolled back so that the next call to onReachBottom
                                // asks for the same page again.
                                page--;
                                loading = false;

                            }
                        }
                    }, new InvalidTokenResponseErrorListener(this, this, getDataPersistentHelper(), getInvalidTokenHelper()) {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            // A network or HTTP error rolls back the page and clears loading, just
                            // like a non-200 response does.
                            page--;
                            loading = false;
                        }
                    }, this);

        }
    }

    /**
     * Serves rows straight from matchVotes and groups them under sticky headers by the season id
     * of each vote's match.
     */
    private static class PointAdapter extends BaseAdapter
            implements StickyListHeadersAdapter {
        /**
         * The owning activity. Picasso uses it as a context, and the adapter uses it to read
         * whether this is the developing app version.
         */
        public final PointDetailActivity owner;
        /**
         * Public and mutable: firstLoad replaces this list and onReachBottom appends to it. Call
         * notifyDataSetChanged after either change.
         */
        public ArrayList<MatchVote> matchVotes;


        public PointAdapter(PointDetailActivity owner, ArrayList<MatchVote> items) {
            this.owner = owner;
            this.matchVotes = items;
        }


        @Override
        public int getCount() {
            return matchVotes.size();
        }

        @Override
        public Object getItem(int position) {
            return matchVotes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the vote's own id as the row id. A null element gets id 0.
            MatchVote match = (MatchVote) getItem(position);
            return match == null ? 0 : match.getId();
        }

        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            MatchVote matchVote = (MatchVote) getItem(position);

            PointViewHolder viewHolder;

            // A row view is inflated only when none is recycled. Its holder is stored in the tag
            // so later rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.point_detail_activity_listview_item, parent, false);

                viewHolder = new PointViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PointViewHolder) convertView.getTag();
            }

            // If the vote is null, every view keeps whatever the recycled row last showed.
            if (matchVote != null) {
                if (matchVote.getMatch() != null) {
                    // The title line shows the score as home - away, for example 2 - 1.
                    viewHolder.tvTitle.setText(matchVote.getMatch().getHomeTeamScore() + " - " + matchVote.getMatch().getAwayTeamScore());
                    viewHolder.tvTime.setText(Utils.formatShortDate(matchVote.getMatch().getPlayTime()));

                    // In the developing app version, both logos are the bundled ball icon instead
                    // of remote images.
                    if (owner != null && owner.getDataPersistentHelper().isDevelopingAppVersion()) {
                        Picasso.with(owner).load(R.drawable.ic_ball_black).into(viewHolder.ivHomeTeam);
                        Picasso.with(owner).load(R.drawable.ic_ball_black).into(viewHolder.ivAwayTeam);
                    } else {
                        if (!TextUtils.isEmpty(matchVote.getMatch().getHomeTeamLogo())) {
                            Picasso.with(owner).load(Utils.replaceRepoUrl(matchVote.getMatch().getHomeTeamLogo()))
                                    .placeholder(R.drawable.ic_placeholder_small).into(viewHolder.ivHomeTeam);
                        } else {
                            // With Picasso, loading a null path cancels any earlier request on
                            // this view and shows the placeholder, so a recycled row does not keep
                            // the previous team's logo.
                            Picasso.with(owner).load((String) null)
                                    .placeholder(R.drawable.ic_placeholder_small).into(viewHolder.ivHomeTeam);
                        }
                        if (!TextUtils.isEmpty(matchVote.getMatch().getAwayTeamLogo())) {
                            Picasso.with(owner).load(Utils.replaceRepoUrl(matchVote.getMatch().getAwayTeamLogo()))
                                    .placeholder(R.drawable.ic_placeholder_small).into(viewHolder.ivAwayTeam);
                        } else {
                            Picasso.with(owner).load((String) null)
                                    .placeholder(R.drawable.ic_placeholder_small).into(viewHolder.ivAwayTeam);
                        }
                    }
                    // The home team is checked first, then 0, then the away team. A vote for team
                    // 0 shows the draw label unless the home team's id is also 0.
                    if (matchVote.getTeamId() == matchVote.getMatch().getHomeTeam()) {
                        viewHolder.tvUserBet.setText(matchVote.getMatch().getHomeTeamName());
                    } else if (matchVote.getTeamId() == 0) {
                        viewHolder.tvUserBet.setText("Hòa");
                    } else if (matchVote.getTeamId() == matchVote.getMatch().getAwayTeam()) {
                        viewHolder.tvUserBet.setText(matchVote.getMatch().getAwayTeamName());
                    } else {
                        // A team id that matches neither side clears the text, so a recycled row
                        // does not show an old pick.
                        viewHolder.tvUserBet.setText("");
                    }
                }


                // Points are shown with the đ suffix whenever the vote is non-null, even when its
                // match is null.
                viewHolder.tvPoint.setText(matchVote.getPoints() + "đ");
            }
            return convertView;
        }

        @Override
        public View getHeaderView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            PointHeaderViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.point_detail_activity_listview_header, parent, false);
                viewHolder = new PointHeaderViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PointHeaderViewHolder) convertView.getTag();
            }
            MatchVote current = null;
            if (matchVotes != null && matchVotes.size() != 0) {
                current = matchVotes.get(position);
                if (current != null) {
                    if (current.getMatch() != null) {
                        // The season name is set as HTML inside bold and italic tags, so it is
                        // shown bold and italic.
                        viewHolder.tv.setText(Html.fromHtml(String.format("<b><i>%s</i></b>", current.getMatch().getSeasonName())));
                        if (owner.getDataPersistentHelper() != null && owner.getDataPersistentHelper().isDevelopingAppVersion()) {
                            Picasso.with(owner).load(R.drawable.ic_league_gray).into(viewHolder.iv);
                        } else {
                            if (!TextUtils.isEmpty(current.getMatch().getSeasonLogo())) {
                                Picasso.with(owner).load(Utils.replaceRepoUrl(current.getMatch().getSeasonLogo()))
                                        .placeholder(R.drawable.ic_placeholder_small).into(viewHolder.iv);
                            }
                        }
                    }
                }
            }
            return convertView;
        }


        @Override
        public boolean hasStableIds() {
            // Stable ids rely on each MatchVote's getId being unique across the list.
            return true;
        }

        @Override
        public long getHeaderId(int position) {
            if (matchVotes != null && matchVotes.size() != 0) {
                MatchVote current = matchVotes.get(position);
                {
                    if (current != null) {
                        if (current.getMatch() != null) {
                            return current.getMatch().getSeasonId();
                        }
                    }
                }
            }
            return 0;
        }

        /**
         * Holds the header's views so that recycled headers skip lookups.
         */
        public class PointHeaderViewHolder {
            private final LinearLayout layout;
            private final TextView tv;
            private final ImageView iv;

            public PointHeaderViewHolder(@NonNull View v) {
                layout = (LinearLayout) v.findViewById(R.id.layout);
                tv = (TextView) v.findViewById(R.id.live_fragment_recyclerview_header_tv);
                iv = (ImageView) v.findViewById(R.id.live_fragment_recyclerview_header_iv);
            }
        }

        /**
         * Holds a row's views. The marquee setting is applied once, when the row is first
         * inflated, and recycled rows keep it.
         */
        public static class PointViewHolder {
            @NonNull
            private final LinearLayout layout;
            private final TextView tvTitle;
            private final TextView tvTime;
            private final ImageView ivHomeTeam;
            private final ImageView ivAwayTeam;
            private final TextView tvUserBet;
            private final TextView tvPoint;

            public PointViewHolder(@NonNull View v) {
                layout = (LinearLayout) v.findViewById(R.id.layout);
                tvTitle = (TextView) v.findViewById(R.id.point_detail_activity_listview_item_tv_title);
                tvTime = (TextView) v.findViewById(R.id.point_detail_activity_listview_item_tv_time);
                ivHomeTeam = (ImageView) v.findViewById(R.id.point_detail_activity_listview_item_iv_home_team);
                ivAwayTeam = (ImageView) v.findViewById(R.id.point_detail_activity_listview_item_iv_away_team);
                tvUserBet = (TextView) v.findViewById(R.id.point_detail_activity_listview_item_tv_user_bet);
                tvPoint = (TextView) v.findViewById(R.id.point_detail_activity_listview_item_tv_point);

                Utils.ellipsizeMarquee(tvTime);
                Utils.ellipsizeMarquee(tvTitle);
            }
        }
    }

    @NonNull
    private String getUrl() {
        return baseApplication.getBaseHostV1() + "/matchs/votes/histories?voteVerified=true&page=" + page + "&size=" + size;
    }


    @Override
    public void onScrollChanged() {
        // The scroll offset is updated on every callback, before the paging check.
        onCustomScrollChanged();

        // Paging fires only when the adapter's final row is on screen and its bottom edge ends no
        // more than heightThreshold below the list. For example, with a 1000 px list, a last-row
        // bottom of 1020 triggers it and 1030 does not.
        if (listView != null && listView.getAdapter() != null
                && listView.getChildAt(listView.getChildCount() - 1) != null
                && listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1
                && listView.getChildAt(listView.getChildCount() - 1).getBottom() - heightThreshold <= listView.getHeight()
                ) {
            // This can fire on every scroll tick while the bottom is in view. onReachBottom's
            // guards turn the repeats into no-ops.
            onReachBottom();
        }
    }

    /**
     * Estimates the list's scroll offset by adding up the heights of rows that have scrolled off
     * the top. For example, if the first visible row goes from 0 to 1 and the previous first row
     * was 120 px tall, the sum becomes 120; with the new first row's top at -30, mScrollY is 150.
     */
    protected void onCustomScrollChanged() {
        if (listView != null && listView.getChildCount() > 0) {
            final int firstVisiblePosition = listView.getFirstVisiblePosition();
            final View firstVisibleChild = listView.getChildAt(0);
            if (firstVisibleChild != null) {
                if (mPrevFirstVisiblePosition < firstVisiblePosition) {
                    // scroll down
                    if (firstVisiblePosition - mPrevFirstVisiblePosition == 1) {
                        // Moving down one row adds the height of the row that just left the top.
                        mPrevScrolledChildrenHeight += mPrevFirstVisibleChildHeight;
                    } else {
                        int skippedChildrenHeight = 0;
                        // A jump of several rows adds only the previous first row's height,
                        // because skippedChildrenHeight stays 0.
                        mPrevScrolledChildrenHeight += mPrevFirstVisibleChildHeight + skippedChildrenHeight;
                    }
                    mPrevFirstVisibleChildHeight = firstVisibleChild.getHeight();
                } else if (firstVisiblePosition < mPrevFirstVisiblePosition) {
                    // scroll up
                    if (mPrevFirstVisiblePosition - firstVisiblePosition == 1) {
                        // Moving up subtracts the height of the row that came back in at the top.
                        mPrevScrolledChildrenHeight -= firstVisibleChild.getHeight();
                    } else {
                        int skippedChildrenHeight = 0;
                        mPrevScrolledChildrenHeight -= firstVisibleChild.getHeight() + skippedChildrenHeight;
                    }
                    mPrevFirstVisibleChildHeight = firstVisibleChild.getHeight();
                } else if (firstVisiblePosition == 0) {
                    mPrevFirstVisibleChildHeight = firstVisibleChild.getHeight();
                }
                if (mPrevFirstVisibleChildHeight < 0) {
                    mPrevFirstVisibleChildHeight = 0;
                }
                // The offset is the sum of rows above the first visible one plus how far that row
                // is pushed above the top edge.
                mScrollY = mPrevScrolledChildrenHeight - firstVisibleChild.getTop();
                mPrevFirstVisiblePosition = firstVisiblePosition;

                // UP means the offset grew since the last callback, DOWN means it shrank, and STOP
                // means it did not change.
                if (mPrevScrollY < mScrollY) {
                    // Scroll up
                    mScrollState = ScrollState.UP;
                } else if (mScrollY < mPrevScrollY) {
                    // Scroll down
                    mScrollState = ScrollState.DOWN;
                } else {
                    mScrollState = ScrollState.STOP;
                }
                mPrevScrollY = mScrollY;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.account, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        boolean b;
        int id = item.getItemId();

        //home arrow
        if (id == android.R.id.home) {
            finish();
            b = true;
        } else {
            b = super.onOptionsItemSelected(item);
        }

        return b;
    }

    /**
     * Used by onReachBottom's error listener. It returns the helper built in onCreate.
     */
    public InvalidTokenHelper getInvalidTokenHelper() {
        return invalidTokenHelper;
    }


}
