/*
 * Shows a ranked list of customers for one leaderboard chosen from a spinner, loading it page by
 * page from the gamification API. On start the fragment fetches the leaderboard list into the
 * spinner. Picking an entry stores its id and calls firstLoad, which replaces the list with page
 * 0. Later pages are appended by loadNewItems whenever onScrollChanged finds the last row near the
 * list's bottom. The fields load, page, last and loading are shared by these request callbacks:
 * load gates firstLoad, page plus a captured requestedPage lets a page response detect that a
 * reload replaced it, and loading keeps at most one next-page request in flight.
 */
package vn.privanor.yosport;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.gson.reflect.TypeToken;
import com.jalsavan.library.listener.OnPageSelectedListener;
import com.jalsavan.library.listener.OnScrollViewReachBottom;
import com.jalsavan.library.listener.ReloadListener;
import com.jalsavan.library.listener.ReloadRefreshListener;
import com.jalsavan.library.util.DialogUtils;
import com.jalsavan.library.view.MultiSwipeRefreshLayout;
import com.jalsavan.library.volley.SwipeRefreshLayoutResponseListener;

import java.util.ArrayList;

import vn.privanor.yosport.app.MySwipeRefreshFragment;
import vn.privanor.yosport.model.dto.CustomerTO;
import vn.privanor.yosport.model.gamification.CustomerLeaderBoards;
import vn.privanor.yosport.model.gamification.LeaderBoards;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.util.Utils;
import vn.privanor.yosport.volley.ApiRequestHelper;
import vn.privanor.yosport.volley.InvalidTokenResponseErrorListener;

/**
 * Fragment showing gamification leaderboards in a list view that refreshes its data when swiped down.
 */
public class GamificationLeaderboardFragment extends MySwipeRefreshFragment
        implements ViewTreeObserver.OnScrollChangedListener, OnScrollViewReachBottom, OnPageSelectedListener {
    private static final String TAG = GamificationLeaderboardFragment.class.getSimpleName();
    /**
     * Host activity cast in onAttach; it supplies the API base host and the token helpers for
     * every request, and it is null after onDetach, so requests must only start while the fragment
     * is attached.
     */
    private GamificationScoreActivity gamificationScoreActivity;

    private ArrayAdapter<LeaderBoards> spAdapter;
    /**
     * Id of the last leaderboard picked in the spinner, -1 until the first pick, so the first pick
     * of any other id counts as a change and triggers a load.
     */
    private long prevLeaderboardId = -1L;
    /**
     * Leaderboards returned by the server; the spinner adapter wraps this list and the selection
     * listener indexes it by spinner position.
     */
    private ArrayList<LeaderBoards> leaderBoardses;
    private ObservableListView listView;
    private LinearLayout layoutFilter;
    private Spinner spFilter;
    private ListViewAdapter listViewAdapter;
    /**
     * True once page 0 of the current leaderboard has loaded; firstLoad returns early while it is
     * set, so a refresh or a leaderboard change clears it first.
     */
    private boolean load = false;
    /**
     * The leaderboard is the first tab, shown when the screen opens; the pager reports only later
     * page changes through onPageSelected.
     */
    private boolean isSelected = true;
    /**
     * Zero-based index of the most recently requested page; it is advanced before a next-page
     * request and rolled back when that request fails.
     */
    private int page = 0;
    /**
     * Entries requested per page, sent as the size query parameter.
     */
    private final int size = 10;
    private long totalElements = 0L;
    private int totalPages = 0;
    /**
     * Server flag saying the current page is the final one; while it is true, loadNewItems stops
     * requesting.
     */
    private boolean last = false;
    /**
     * Set while a next-page request is in flight, so repeated bottom-of-list scroll events start
     * only one request.
     */
    public boolean loading = false;
    /**
     * Gap in pixels that the last row must leave below it for onScrollChanged to treat the list as
     * at its bottom.
     */
    final int heightThreshold = 20;

    public GamificationLeaderboardFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of the leaderboard fragment.
     *
     * @return A new instance of the leaderboard fragment.
     */
    public static GamificationLeaderboardFragment instance() {
        GamificationLeaderboardFragment fragment = new GamificationLeaderboardFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casts the host, so attaching to any other activity type throws ClassCastException.
        gamificationScoreActivity = (GamificationScoreActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        gamificationScoreActivity = null;
    }

    private boolean hideFilterWhenScroll;
    /**
     * Id of the leaderboard whose entries the list shows; a value below zero means none is chosen
     * yet, which makes firstLoad a no-op and makes onActivityCreated fetch the leaderboard list.
     */
    private long leaderboardId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideFilterWhenScroll = false;
        leaderboardId = -1L;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.gamification_leaderboard_fragment, container, false);
        listView = (ObservableListView) v.findViewById(R.id.list_view);
        spFilter = (Spinner) v.findViewById(R.id.spinner);
        layoutFilter = (LinearLayout) v.findViewById(R.id.gamification_leaderboard_fragment_layout_time_filter);

        // Only the list view's own scroll position decides whether a pull-down gesture starts a
        // refresh.
        setSwipeRefreshLayout((MultiSwipeRefreshLayout) v.findViewById(R.id.swipe));
        ((MultiSwipeRefreshLayout) swipeRefreshLayout).setSwipeableChildren(R.id.list_view);

        // Registered on the view tree, so onScrollChanged runs on every scroll change under it;
        // that callback does the bottom-of-list check that drives paging.
        listView.getViewTreeObserver().addOnScrollChangedListener(this);

        // set empty view to list view
        View emptyListView = getActivity().getLayoutInflater().inflate(R.layout.empty_listview, null, false);
        emptyListView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tvEmpty = (TextView) emptyListView.findViewById(R.id.text_view);
        tvEmpty.setText(R.string.empty_listview_no_leaderboard);
        ((ViewGroup) listView.getParent()).addView(emptyListView);
        listView.setEmptyView(emptyListView);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts with an empty list; firstLoad later swaps the adapter's list wholesale and
        // loadNewItems appends to it.
        listViewAdapter = new ListViewAdapter(this, new ArrayList<CustomerLeaderBoards>());
        listView.setAdapter(listViewAdapter);
        // With no leaderboard chosen, fetch the leaderboard list; the spinner selection it wires
        // up is what sets leaderboardId and loads entries.
        if (leaderboardId < 0L) {
            getAllLeaderboards();
        }
        // Returns at once while leaderboardId is still -1, so on a first start this call does
        // nothing and the spinner selection drives the load.
        if (!load) {
            firstLoad();
        }

        // set on reload refresh
        swipeRefreshLayout.setOnRefreshListener(new ReloadRefreshListener(new ReloadListener() {
            @Override
            public void onRequestReload() {
                // reload
                GamificationLeaderboardFragment.this.load = false;
                // Clearing load first lets firstLoad pass its guard; the call reloads page 0 of
                // the current leaderboard and does nothing if none is chosen yet. The spinner's
                // leaderboard list is not fetched again here.
                firstLoad();
            }

            @Override
            public void onFinishReload() {
            }
        })
        );
    }

    /**
     * Method to get all leaderboards
     */
    private void getAllLeaderboards() {
        ApiRequestHelper.doGetJson(getActivity(),
                getClass().getName(),
                gamificationScoreActivity.getBaseApplication().getBaseHostV1() + "/gamification/leaderboards",
                new TypeToken<ResponseData<ArrayList<LeaderBoards>>>() {
                }.getType(),
                new SwipeRefreshLayoutResponseListener<ResponseData<ArrayList<LeaderBoards>>>(this) {
                    @Override
                    public void onResponse(ResponseData<ArrayList<LeaderBoards>> entity) {
                        super.onResponse(entity);
                        // Only status 200 fills the spinner; a null body or any other status shows
                        // a toast with the server message, or just the prefix when the body is
                        // null.
                        if (entity != null && entity.getStatus() == 200) {
                            // A null content list becomes an empty one, so the adapter and the
                            // selection listener can still index it.
                            leaderBoardses = entity.getContent() == null ? new ArrayList<LeaderBoards>()
                                    : entity.getContent();
                            spAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item
                                    , leaderBoardses);
                            spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            spFilter.setAdapter(spAdapter);
                            spFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(@NonNull AdapterView<?> parent, View view, int position, long id) {
                                    // Position maps straight into leaderBoardses because the
                                    // spinner adapter wraps this same list.
                                    LeaderBoards leaderBoards = leaderBoardses.get(position);
                                    Log.e(TAG, "onItemSelected: " + parent.getItemAtPosition(position) + ","
                                            + "season=" + leaderBoards.getId());
                                    // The spinner also reports a selection when its adapter is
                                    // first shown, which is how the first leaderboard gets loaded.
                                    // Picking the same id again does nothing; a new id clears
                                    // load, records the id and reloads page 0 for it.
                                    if (leaderBoards.getId() != prevLeaderboardId) {
                                        load = false;
                                        prevLeaderboardId = leaderBoards.getId();
                                        leaderboardId = leaderBoards.getId();
                                        firstLoad();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });
                        } else {
                            DialogUtils.toast(getActivity()
                                    , "Có lỗi xảy ra: " + (entity == null ? "" : entity.getMessage()));
                        }
                    }
                }, new InvalidTokenResponseErrorListener(gamificationScoreActivity, this
                , gamificationScoreActivity.getDataPersistentHelper(), gamificationScoreActivity.getInvalidTokenHelper()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }, this);
    }

    @Override
    public void onPageSelected(boolean isSelected) {
        // Stored for loadNewItems, which ignores bottom-of-list events while this tab is not
        // selected.
        this.isSelected = isSelected;
        // Becoming visible with nothing loaded starts the first page; firstLoad still returns
        // early if no leaderboard is chosen.
        if (isSelected && !load) {
            firstLoad();
        }
    }

    /**
     * Load first data.
     */
    private void firstLoad() {
        // Nothing to do when the first page is already loaded or when no leaderboard is chosen.
        if (load || leaderboardId < 0L) {
            return;
        }
        // Resetting page also makes any next-page response still in flight find requestedPage
        // different from page, so it drops itself instead of appending to the new list.
        page = 0;
        // get all data
        ApiRequestHelper.doGetJson(getActivity(),
                getClass().getName(),
                getUrl(),
                new TypeToken<ResponseData<ArrayList<CustomerLeaderBoards>>>() {
                }.getType(),
                new SwipeRefreshLayoutResponseListener<ResponseData<ArrayList<CustomerLeaderBoards>>>(this) {
                    @Override
                    public void onResponse(ResponseData<ArrayList<CustomerLeaderBoards>> entity) {
                        super.onResponse(entity);
                        if (entity != null && entity.getStatus() == 200) {
                            // Only a 200 response marks the leaderboard as loaded; on failure load
                            // stays false, so a later refresh or page selection tries again.
                            load = true;
                            // Page info is read without a null check on a 200 response;
                            // totalElements, totalPages and last steer later paging.
                            totalElements = entity.getPageInfo().getTotalElements();
                            totalPages = entity.getPageInfo().getTotalPages();
                            last = entity.getPageInfo().isLast();
                            // Replaces the adapter's list instead of appending to it, so entries
                            // from the previous leaderboard disappear.
                            listViewAdapter.customerLeaderBoardses = entity.getContent() == null
                                    ? new ArrayList<CustomerLeaderBoards>() : entity.getContent();
                            listViewAdapter.notifyDataSetChanged();
                        } else {
                            DialogUtils.toast(getActivity()
                                    , "Có lỗi xảy ra: " + (entity == null ? "" : entity.getMessage()));
                        }
                    }
                }, new InvalidTokenResponseErrorListener(gamificationScoreActivity
                , gamificationScoreActivity.getDataPersistentHelper(), gamificationScoreActivity.getInvalidTokenHelper()) {
            @Override
            public void onErrorResponse(@NonNull VolleyError error) {
                super.onErrorResponse(error);
            }
        }, this);
    }

    /**
     * Builds the customer leaderboard url for the current page.
     *
     * @return url
     */
    private String getUrl() {
        // Example: leaderboardId 7 and page 2 give the base host followed by
        // /gamification/customerleaderboards/7?page=2&size=10.
        return gamificationScoreActivity.getBaseApplication().getBaseHostV1()
                + "/gamification/customerleaderboards/"
                + leaderboardId + "?page=" + page + "&size=" + size;
    }

    /**
     * Loads the next page of items.
     */
    private void loadNewItems() {
        if (!isSelected) {
            return;
        }
        // Only one request at a time, and none once the server has reported the last page.
        if (!loading && !last) {
            loading = true;
            // Page is advanced before the request and requestedPage captures the new value, for
            // example 0 becomes 1; both callbacks compare the two to detect that firstLoad reset
            // page in the meantime.
            page = page + 1;
            final int requestedPage = page;

            // init data
            ApiRequestHelper.doGetJson(getActivity(),
                    getClass().getName(),
                    getUrl(),
                    new TypeToken<ResponseData<ArrayList<CustomerLeaderBoards>>>() {
                    }.getType(),
                    new SwipeRefreshLayoutResponseListener<ResponseData<ArrayList<CustomerLeaderBoards>>>(this) {
                        @Override
                        public void onResponse(ResponseData<ArrayList<CustomerLeaderBoards>> entity) {
                            super.onResponse(entity);
                            // Stale response: its page no longer matches, so it is dropped and
                            // only the in-flight flag is cleared.
                            if (requestedPage != page) {
                                // A refresh or a leaderboard change has replaced the list this
                                // page belonged to.
                                loading = false;
                                return;
                            }
                            if (entity != null && entity.getStatus() == 200) {
                                totalElements = entity.getPageInfo().getTotalElements();
                                totalPages = entity.getPageInfo().getTotalPages();
                                last = entity.getPageInfo().isLast();
                                if (page == 0) {
                                    ArrayList<CustomerLeaderBoards> leaderBoards = entity.getContent() == null
                                            ? new ArrayList<CustomerLeaderBoards>() : entity.getContent();
                                    listViewAdapter.customerLeaderBoardses.addAll(leaderBoards);
                                    listViewAdapter.notifyDataSetChanged();
                                } else if (entity.getPageInfo().getNumber() >= entity.getPageInfo().getTotalPages()
                                        || listViewAdapter.customerLeaderBoardses.size() > entity.getPageInfo().getTotalElements()) {
                                    // page out of range: nothing to add
                                } else {
                                    // This append branch runs only when the response's page number
                                    // is below totalPages and the list holds no more than
                                    // totalElements rows; for example page number 3 with 3 total
                                    // pages (numbers 0 to 2) falls into the empty branch above.
                                    ArrayList<CustomerLeaderBoards> leaderBoards = entity.getContent() == null
                                            ? new ArrayList<CustomerLeaderBoards>() : entity.getContent();
                                    listViewAdapter.customerLeaderBoardses.addAll(leaderBoards);
                                    listViewAdapter.notifyDataSetChanged();
                                }
                                // load is set here as well, and loading is cleared after every
                                // current successful response, whether or not rows were added.
                                load = true;
                                loading = false;
                            } else {
                                DialogUtils.toast(getActivity()
                                        , "Có lỗi xảy ra: " + (entity == null ? "" : entity.getMessage()));
                                // Rolls page back so the next bottom-of-list event asks for the
                                // same page again.
                                page = page - 1;
                                loading = false;
                            }
                        }
                    }, new InvalidTokenResponseErrorListener(gamificationScoreActivity
                    , gamificationScoreActivity.getDataPersistentHelper(), gamificationScoreActivity.getInvalidTokenHelper()) {
                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    super.onErrorResponse(error);
                    // Rolls back only if page is still the one requested; after firstLoad has
                    // reset page to 0, decrementing would leave it at -1.
                    if (requestedPage == page) {
                        page = page - 1;
                    }
                    loading = false;
                }
            }, this);
        }
    }

    /**
     * The view Y scroll on list view.
     */
    private int mScrollY;
    /**
     * The view Y scroll state on list view.
     */
    private ScrollState mScrollState;

    /**
     * Paging entry point; loadNewItems applies the tab, in-flight and last-page guards.
     */
    @Override
    public void onReachBottom() {
        // Now its time to call your service or whatever
        loadNewItems();
    }

    @Override
    public void onScrollChanged() {
        // Fires when the last adapter item is the last visible row and its bottom plus
        // heightThreshold is no more than the list's height; with a height of 1000, a bottom of
        // 980 passes (1000 <= 1000) while 985 does not (1005). The null check on the last child
        // keeps an empty list from firing.
        if (listView != null && listView.getAdapter() != null &&
                (listView.getChildAt(listView.getChildCount() - 1) != null)
                && (listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1)
                && (((listView.getChildAt(listView.getChildCount() - 1)).getBottom() + heightThreshold)
                <= listView.getHeight())) {
            onReachBottom();
        }
    }

    /**
     * Running state for onCustomScrollChanged: the previous offset, the previous first visible
     * position, the height of the row that was first (-1 until measured), and the summed heights
     * of rows scrolled past.
     */
    private int mPrevScrollY;
    private int mPrevFirstVisiblePosition;
    private int mPrevFirstVisibleChildHeight = -1;
    private int mPrevScrolledChildrenHeight;

    /**
     * Tracks the list's scroll offset and scroll state.
     */
    protected void onCustomScrollChanged() {
        // The offset is rebuilt from the heights of rows that have left the top plus how far the
        // current first row is pushed above the list's top edge.
        if (listView != null && listView.getChildCount() > 0) {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            View firstVisibleChild = listView.getChildAt(0);
            if (firstVisibleChild != null) {
                // The first visible position grew, so the height the previous first row had is
                // added. For example, moving from row 0 (height 120) to row 1 with the new first
                // row's top at -30 gives 120 + 30 = 150.
                if (mPrevFirstVisiblePosition < firstVisiblePosition) {
                    // scroll down
                    int skippedChildrenHeight = 0;
                    if (firstVisiblePosition - mPrevFirstVisiblePosition != 1) {
                    }
                    skippedChildrenHeight += mPrevFirstVisibleChildHeight;

                    mPrevScrolledChildrenHeight += skippedChildrenHeight;
                    mPrevFirstVisibleChildHeight = firstVisibleChild.getHeight();
                } else if (firstVisiblePosition < mPrevFirstVisiblePosition) {
                    // scroll up
                    int skippedChildrenHeight = 0;
                    if (mPrevFirstVisiblePosition - firstVisiblePosition != 1) {
                    }
                    // Scrolling up subtracts the height of the row that has come back into first
                    // place.
                    skippedChildrenHeight += firstVisibleChild.getHeight();

                    mPrevScrolledChildrenHeight -= skippedChildrenHeight;
                    mPrevFirstVisibleChildHeight = firstVisibleChild.getHeight();
                } else if (firstVisiblePosition == 0) {
                    // At the top, only the first row's height is refreshed; the sum is left
                    // unchanged.
                    mPrevFirstVisibleChildHeight = firstVisibleChild.getHeight();
                }
                // Clamps the initial -1 marker to 0 when a pass has not measured a row.
                if (mPrevFirstVisibleChildHeight < 0) {
                    mPrevFirstVisibleChildHeight = 0;
                }
                mScrollY = mPrevScrolledChildrenHeight - firstVisibleChild.getTop();
                mPrevFirstVisiblePosition = firstVisiblePosition;

                // ScrollState
                if (mPrevScrollY < mScrollY) {
                    // A growing offset means the content moved up and gives UP; a shrinking one
                    // gives DOWN; an equal one gives STOP.
                    mScrollState = ScrollState.UP;
                } else if (mScrollY < mPrevScrollY) {
                    mScrollState = ScrollState.DOWN;
                } else {
                    mScrollState = ScrollState.STOP;
                }

                mPrevScrollY = mScrollY;
            }
        }
    }

    /**
     * List view adapter for customer leaderboard entries.
     */
    private static class ListViewAdapter extends BaseAdapter {
        private final GamificationLeaderboardFragment owner;
        /**
         * The leaderboard entries to show on list view.
         */
        private ArrayList<CustomerLeaderBoards> customerLeaderBoardses;

        /**
         * Instantiates a new list view adapter.
         *
         * @param owner  the owner
         * @param leaderBoards the leaderboard entries
         */
        public ListViewAdapter(GamificationLeaderboardFragment owner, ArrayList<CustomerLeaderBoards> leaderBoards) {
            this.owner = owner;
            // The list is held by reference; firstLoad replaces this field and loadNewItems
            // appends to it, each followed by notifyDataSetChanged.
            this.customerLeaderBoardses = leaderBoards;
        }

        @Override
        public int getCount() {
            return customerLeaderBoardses.size();
        }

        @Nullable
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            CustomerLeaderBoards customerLeaderBoards = (CustomerLeaderBoards) getItem(position);
            ViewHolder viewHolder;
            // Rows are recycled: a new row is inflated and its ViewHolder is stored in the tag
            // once, and reused rows read the holder back.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.gamification_leaderboard_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (customerLeaderBoards != null) {
                if (customerLeaderBoards.getCustomer() != null) {
                    CustomerTO customerTO = customerLeaderBoards.getCustomer();
                    // Type 1 shows the normalised number with its last three characters masked, so
                    // a value 0901234567 becomes 0901234xxx; a null value or one shorter than
                    // three characters shows just xxx.
                    if (customerTO.getType() == 1) {
                        String msisdn = Utils.normalizeMsisdnWithZero(customerTO.getMsisdn());
                        if (msisdn!=null&&msisdn.length() >= 3)
                            viewHolder.tvMsisdn.setText(msisdn.substring(0, msisdn.length() - 3) + "xxx");
                        else viewHolder.tvMsisdn.setText("xxx");
                    } else if (customerTO.getType() == 0) {
                        // Type 0 prefers the display name and falls back to the device id, masked
                        // the same way; any other type shows UNKNOWN.
                        if (!TextUtils.isEmpty(customerTO.getDisplayName())) {
                            viewHolder.tvMsisdn.setText(customerTO.getDisplayName());
                        } else {
                            String deviceId = customerTO.getDeviceId();
                            if (deviceId!=null&&deviceId.length() >= 3)
                                viewHolder.tvMsisdn.setText(deviceId.substring(0, deviceId.length() - 3) + "xxx");
                            else viewHolder.tvMsisdn.setText("xxx");
                        }
                    } else {
                        viewHolder.tvMsisdn.setText("UNKNOWN");
                    }

                    // The rank is the one-based position in the accumulated list, not a value
                    // taken from the entry.
                    viewHolder.tvNumber.setText((position + 1) + "");
                    // The top three rows hide the number and show a medal; other rows must show
                    // the number and clear the image, because a recycled row may still carry a
                    // medal.
                    if (position == 0) {
                        viewHolder.tvNumber.setVisibility(View.GONE);
                        viewHolder.ivMedal.setImageResource(R.drawable.ic_leaderboard_top1);
                    } else if (position == 1) {
                        viewHolder.tvNumber.setVisibility(View.GONE);
                        viewHolder.ivMedal.setImageResource(R.drawable.ic_leaderboard_top2);
                    } else if (position == 2) {
                        viewHolder.tvNumber.setVisibility(View.GONE);
                        viewHolder.ivMedal.setImageResource(R.drawable.ic_leaderboard_top3);
                    } else {
                        viewHolder.tvNumber.setVisibility(View.VISIBLE);
                        viewHolder.ivMedal.setImageDrawable(null);
                    }
                }
                // Score text with a fixed unit suffix appended.
                viewHolder.tvScore.setText(customerLeaderBoards.getScores() + " điểm");
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            CustomerLeaderBoards news = (CustomerLeaderBoards) getItem(position);
            // A null entry gets id 0; hasStableIds below reports these ids as stable.
            return news == null ? 0L : news.getId();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public Object getItem(int position) {
            return customerLeaderBoardses.get(position);
        }

        /**
         * The type View holder.
         */
        public static class ViewHolder {
            /**
             * The Msisdn text view.
             */
            private final TextView tvMsisdn;
            /**
             * The Score text view.
             */
            private final TextView tvScore;
            /**
             * The Iv medal.
             */
            private final ImageView ivMedal;
            /**
             * The Tv number.
             */
            private final TextView tvNumber;

            /**
             * Instantiates a new View holder.
             *
             * @param v the v
             */
            public ViewHolder(@NonNull View v) {
                // Looks up the four row views once for each inflated row.
                tvMsisdn = (TextView) v.findViewById(R.id.gamification_leaderboard_item_tv_msidn);
                tvScore = (TextView) v.findViewById(R.id.gamification_leaderboard_item_tv_score);
                tvNumber = (TextView) v.findViewById(R.id.gamification_leaderboard_item_tv_number);
                ivMedal = (ImageView) v.findViewById(R.id.gamification_leaderboard_item_iv_medal);
            }
        }
    }
}
