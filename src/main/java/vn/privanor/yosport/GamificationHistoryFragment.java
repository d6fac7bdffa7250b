/*
 * Shows a paged, pull-to-refresh list of the customer's score history and a total-points label,
 * fetched as JSON from the gamification scores endpoint. The first page is requested when the
 * hosting page becomes selected or the user swipes to refresh. That first page replaces the
 * adapter's list, and later pages are appended when scrolling brings the last row to the bottom
 * edge. The first-load and next-page paths share the page index, the last-page flag, the in-flight
 * flag and a request generation counter, so a refresh makes any page request started before it
 * stale. The host activity must be a GamificationScoreActivity, which supplies the base URL and
 * the token-error helpers.
 */
package vn.privanor.yosport;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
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
import vn.privanor.yosport.model.gamification.CustomerScores;
import vn.privanor.yosport.model.gamification.LeaderBoards;
import vn.privanor.yosport.model.gamification.dto.CustomerScoresTO;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.util.Utils;
import vn.privanor.yosport.volley.ApiRequestHelper;
import vn.privanor.yosport.volley.InvalidTokenResponseErrorListener;

/**
 * Registers as the list's scroll listener and as the page-selection listener, so tab selection
 * triggers the first load and scrolling triggers paging.
 */
public class GamificationHistoryFragment extends MySwipeRefreshFragment implements
    ViewTreeObserver.OnScrollChangedListener, OnScrollViewReachBottom, OnPageSelectedListener {
    private final static String TAG = GamificationHistoryFragment.class.getSimpleName();
    private GamificationScoreActivity gamificationScoreActivity;
    /**
     * Set once a first-page response succeeds. While it is true, selecting the page again sends no
     * request; a swipe refresh clears it to force one.
     */
    private boolean load = false;
    /**
     * Mirrors the last onPageSelected value; next-page loads are skipped while it is false.
     */
    private boolean isSelected = false;
    /**
     * Zero-based index of the most recently requested page. It goes into the URL, is reset to 0 by
     * firstLoad and is stepped back by one when a next-page request fails.
     */
    private int page = 0;
    private final int size = 10;
    private long totalElements = 0;
    private int totalPages = 0;
    /**
     * The server's last-page flag; while it is true, no further page requests are made.
     */
    private boolean last = false;
    public boolean loading = false;
    /**
     * Bumped by each firstLoad. A next-page request captures the value it started with and ignores
     * its response or error if a refresh has happened since.
     */
    private int requestGeneration = 0;
    /**
     * Pixels the last row's bottom may extend below the list and still count as reaching the end.
     */
    final int heightThreshold = 20;
    /**
     * These fields carry onCustomScrollChanged state between calls: the height of rows scrolled
     * past, the previous first position and row height, and the derived offset and direction.
     */
    private int mPrevScrollY;
    private int mPrevFirstVisiblePosition;
    private int mPrevScrolledChildrenHeight;
    private int mPrevFirstVisibleChildHeight = -1; //scroll tiep xuc dau tien
    private ScrollState mScrollState;
    private int mScrollY;
    private ObservableListView listView;
    private ArrayList<LeaderBoards> leaderBoardses;
    private ListViewAdapter listViewAdapter;
    private TextView tvTotalPoint;

    public GamificationHistoryFragment() {
    }

    public static GamificationHistoryFragment instance() {
        GamificationHistoryFragment fragment = new GamificationHistoryFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a GamificationScoreActivity; any other host throws
        // ClassCastException here.
        gamificationScoreActivity = (GamificationScoreActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; getUrl and the request listeners read this field, so they need an
        // attached fragment.
        gamificationScoreActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gamification_history_fragment, container, false);
        listView = (ObservableListView) v.findViewById(R.id.list_view);
        setSwipeRefreshLayout((MultiSwipeRefreshLayout) v.findViewById(R.id.swipe));
        ((MultiSwipeRefreshLayout) swipeRefreshLayout).setSwipeableChildren(R.id.list_view);
        tvTotalPoint = (TextView) v.findViewById(R.id.gamification_history_fragment_tv_total_point);

        // Scroll changes in the list's view tree reach onScrollChanged, which decides when to
        // fetch the next page.
        listView.getViewTreeObserver().addOnScrollChangedListener(this);
        // The empty-state view is added to the list's parent and passed to setEmptyView, so
        // ListView shows it instead of the list whenever the adapter has zero rows.
        View emptyListView = getActivity().getLayoutInflater().inflate(R.layout.empty_listview, null, false);
        emptyListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((TextView) emptyListView.findViewById(R.id.text_view)).setText(R.string.empty_listview_no_leaderboard);
        ((ViewGroup) listView.getParent()).addView(emptyListView);
        listView.setEmptyView(emptyListView);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hands this fragment to the host. No request is made here; the first load waits for
        // onPageSelected or a swipe refresh.
        gamificationScoreActivity.onChildFragmentRun(this);
        // Shows zero until a response supplies the total.
        tvTotalPoint.setText(0 + " điểm");

        // Starts with an empty list so getCount works and the empty view shows until data arrives.
        listViewAdapter = new ListViewAdapter(this, new ArrayList<>());
        listView.setAdapter(listViewAdapter);
        swipeRefreshLayout.setOnRefreshListener(new ReloadRefreshListener(new ReloadListener() {
            @Override
            public void onRequestReload() {
                // Clearing load first is required because firstLoad does nothing while load is
                // true.
                load = false;
                firstLoad();
            }

            @Override
            public void onFinishReload() {
            }
        }));
    }

    @Override
    public void onPageSelected(boolean isSelected) {
        this.isSelected = isSelected;
        // Only a selection with no successful first load yet triggers a request; deselecting just
        // blocks paging.
        if (isSelected) {
            if (!load) {
                firstLoad();
            }
        }
    }

    private void firstLoad() {
        if (!load) {
            // Resets paging and starts a new generation, so a next-page response still in flight
            // is discarded and the page sequence restarts from zero.
            page = 0;
            loading = false;
            requestGeneration++;
            ApiRequestHelper.doGetJson(getActivity(), getClass().getName(),
                getUrl(), new TypeToken<ResponseData<CustomerScoresTO>>() {
                }.getType(), new SwipeRefreshLayoutResponseListener<ResponseData<CustomerScoresTO>>(this) {
                @Override
                public void onResponse(ResponseData<CustomerScoresTO> entity) {
                    super.onResponse(entity); // hide swipe refreshing dialog
                    // A null envelope, a non-200 status or missing content shows a toast and keeps
                    // the old list; load stays false so the next selection retries.
                    if (entity == null || entity.getStatus() != 200 || entity.getContent() == null) {
                        DialogUtils.toast(GamificationHistoryFragment.this.getActivity(), "Có lỗi xảy ra: " + (entity == null ? "" : entity.getMessage()));
                        return;
                    } else {
                        tvTotalPoint.setText(entity.getContent().getTotalScores() + " điểm");
                        load = true;
                        if (entity.getContent().getCustomerScoresPage() != null) {
                            totalElements = entity.getContent().getCustomerScoresPage().getTotalElements();
                            totalPages = entity.getContent().getCustomerScoresPage().getTotalPages();
                            last = entity.getContent().getCustomerScoresPage().isLast();
                        }
                        // The first page replaces the adapter's list outright, dropping rows from
                        // earlier pages; a missing page or missing content gives an empty list.
                        listViewAdapter.customerScores = entity.getContent().getCustomerScoresPage() != null && entity.getContent().getCustomerScoresPage().getContent() != null ? entity.getContent().getCustomerScoresPage().getContent() : new ArrayList<>();
                        listViewAdapter.notifyDataSetChanged();
                    }
                }
            }, new InvalidTokenResponseErrorListener(gamificationScoreActivity, gamificationScoreActivity.getDataPersistentHelper(),
                gamificationScoreActivity.getInvalidTokenHelper()) {
                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    super.onErrorResponse(error);
                }
            }, this);
        }
    }

    private String getUrl() {
        // Example: page 2 appends /gamification/scores?page=2&size=10 to the v1 host.
        String url = gamificationScoreActivity.getBaseApplication().getBaseHostV1() + "/gamification/scores?page=" + page + "&size=" + size;
        return url;
    }

    private void loadNewItems() {
        if (!isSelected) {
            return;
        }
        if (!loading) {
            if (!last) {
                // Set before the request so repeated scroll callbacks at the bottom cannot start
                // overlapping page requests. It is cleared again when the response or an error arrives.
                loading = true;
                // The index is advanced before the request so getUrl asks for the next page; both
                // failure paths step it back so the same page is retried.
                page = page + 1;
                final int generation = requestGeneration;
                ApiRequestHelper.doGetJson(getActivity(), getClass().getName(),
                    getUrl(), new TypeToken<ResponseData<CustomerScoresTO>>() {
                    }.getType(), new SwipeRefreshLayoutResponseListener<ResponseData<CustomerScoresTO>>(this) {
                    @Override
                    public void onResponse(ResponseData<CustomerScoresTO> entity) {
                        super.onResponse(entity); // hide swipe refreshing dialog
                        // A firstLoad since this request started makes it stale, so it returns
                        // without touching page or loading, which firstLoad already reset.
                        if (generation != requestGeneration) return;
                        if (entity == null || entity.getStatus() != 200 || entity.getContent() == null) {
                            DialogUtils.toast(GamificationHistoryFragment.this.getActivity(), "Có lỗi xảy ra: " + (entity == null ? "" : entity.getMessage()));
                            // Rolling back the page and freeing the loading flag lets a later
                            // bottom reach retry this page.
                            page = page - 1;
                            loading = false;
                            return;
                        } else {
                            tvTotalPoint.setText(entity.getContent().getTotalScores() + " điểm");
                            if (entity.getContent().getCustomerScoresPage() != null) {
                                totalElements = entity.getContent().getCustomerScoresPage().getTotalElements();
                                totalPages = entity.getContent().getCustomerScoresPage().getTotalPages();
                                last = entity.getContent().getCustomerScoresPage().isLast();
                            }
                            // Both branches append to the existing list rather than replacing it
                            // as firstLoad does.
                            if (page == 0) {
                                ArrayList<CustomerScores> customerScores = entity.getContent().getCustomerScoresPage() != null && entity.getContent().getCustomerScoresPage().getContent() != null ? entity.getContent().getCustomerScoresPage().getContent() : new ArrayList<>();
                                listViewAdapter.customerScores.addAll(customerScores);
                                listViewAdapter.notifyDataSetChanged();
                            } else {
                                // Appends only when the envelope's page number is below its total
                                // pages and the list holds no more rows than its total elements.
                                // For example, number 2 of 3 pages appends, while number 3 of 3
                                // does not. The envelope's pageInfo is read here, not the inner
                                // scores page.
                                if (entity.getPageInfo().getNumber() < entity.getPageInfo().getTotalPages()
                                    && listViewAdapter.customerScores.size() <= entity.getPageInfo().getTotalElements()) {
                                    ArrayList<CustomerScores> list = entity.getContent().getCustomerScoresPage() != null && entity.getContent().getCustomerScoresPage().getContent() != null ? entity.getContent().getCustomerScoresPage().getContent() : new ArrayList<>();
                                    listViewAdapter.customerScores.addAll(list);
                                    listViewAdapter.notifyDataSetChanged();
                                }
                            }
                            // Clearing loading lets the next bottom reach fetch another page; last
                            // decides whether one exists.
                            load = true;
                            loading = false;
                        }
                    }
                }, new InvalidTokenResponseErrorListener(gamificationScoreActivity, gamificationScoreActivity.getDataPersistentHelper(),
                    gamificationScoreActivity.getInvalidTokenHelper()) {
                    @Override
                    public void onErrorResponse(@NonNull VolleyError error) {
                        super.onErrorResponse(error);
                        // Same staleness check as the success path; a current request rolls back
                        // its page so it can be retried.
                        if (generation != requestGeneration) return;
                        page = page - 1;
                        loading = false;
                    }
                }, this);
            }
        }
    }

    @Override
    public void onReachBottom() {
        loadNewItems();
    }

    @Override
    public void onScrollChanged() {
        // Guards against callbacks before onCreateView has run or before onActivityCreated has set
        // the adapter.
        if (listView != null && listView.getAdapter() != null) {
            // Fires only when the last adapter row is laid out and its bottom ends no more than
            // heightThreshold below the list's bottom edge. With a height of 800 and heightThreshold
            // of 20, a bottom of 820 triggers and 821 does not.
            if (listView.getChildAt(listView.getChildCount() - 1) != null && listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1 &&
                (listView.getChildAt(listView.getChildCount() - 1).getBottom() - heightThreshold) <= listView.getHeight()) {
                // With zero rows there is no child, so an empty list never triggers paging.
                onReachBottom();
            }
        }
    }

    /**
     * Call this method when the user scrolls the list view.
     * <p/>
     * When ListView is scrolled, the child views become recycled, so {@code #getFirstVisiblePosition}
     * is changed. Then we can detect the scroll direction.
     */
    protected void onCustomScrollChanged() {
        // Without laid-out rows there is nothing to measure, and the state keeps its previous
        // values.
        if (listView == null || listView.getChildCount() <= 0) {
            return;
        }

        int firstVisiblePosition = listView.getFirstVisiblePosition();
        View firstVisibleChild = listView.getChildAt(0);
        if (firstVisibleChild == null) {
            return;
        }

        // Moving down adds the height remembered for the row that left the top; moving up
        // subtracts the height of the row that came back. A jump of several positions in one call
        // is counted as one row.
        if (mPrevFirstVisiblePosition < firstVisiblePosition) {
            // Scrolled down.
            mPrevScrolledChildrenHeight += mPrevFirstVisibleChildHeight;
            mPrevFirstVisibleChildHeight = firstVisibleChild.getHeight();
        } else if (firstVisiblePosition < mPrevFirstVisiblePosition) {
            // Scrolled up.
            mPrevScrolledChildrenHeight -= firstVisibleChild.getHeight();
            mPrevFirstVisibleChildHeight = firstVisibleChild.getHeight();
        } else if (firstVisiblePosition == 0) {
            // At position 0 the height is refreshed, so the first scroll down adds the real height
            // rather than the initial -1.
            mPrevFirstVisibleChildHeight = firstVisibleChild.getHeight();
        }
        // Clamps the initial -1 when the first call happens away from position 0.
        if (mPrevFirstVisibleChildHeight < 0) {
            mPrevFirstVisibleChildHeight = 0;
        }

        // Example: if the rows scrolled past total 300 px and the first child's top is at -40,
        // mScrollY becomes 340.
        mScrollY = mPrevScrolledChildrenHeight - firstVisibleChild.getTop();

        mPrevFirstVisiblePosition = firstVisiblePosition;

        // A growing offset means the content moved up, so it is recorded as UP; an unchanged
        // offset gives STOP.
        if (mPrevScrollY < mScrollY) {
            mScrollState = ScrollState.UP;
        } else if (mScrollY < mPrevScrollY) {
            mScrollState = ScrollState.DOWN;
        } else {
            mScrollState = ScrollState.STOP;
        }
        mPrevScrollY = mScrollY;
    }


    /**
     * Static nested adapter over the score list; the fragment replaces or appends to
     * customerScores directly and then calls notifyDataSetChanged.
     */
    private static class ListViewAdapter extends BaseAdapter {
        private final GamificationHistoryFragment owner;
        /**
         * The fragment accesses this list directly. It is not null, because the constructor
         * receives an empty list and firstLoad substitutes a new one when content is missing.
         */
        private ArrayList<CustomerScores> customerScores;

        public ListViewAdapter(GamificationHistoryFragment owner, ArrayList<CustomerScores> items) {
            this.owner = owner;
            this.customerScores = items;
        }

        @Override
        public int getCount() {
            return customerScores.size();
        }

        @Nullable
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            CustomerScores customerScores = (CustomerScores) getItem(position);

            ViewHolder viewHolder;
            // Inflates a row only when there is no recycled view; a recycled view already carries
            // its ViewHolder in its tag, which avoids repeating the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gamification_history_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (customerScores != null) {
                viewHolder.tvDesc.setText(customerScores.getDescription());
                viewHolder.tvDate.setText(Utils.formatFullDateNotSeconds(customerScores.getCreatedTime()));
                viewHolder.tvScore.setText("Nhận được: " + customerScores.getScore() + " điểm");
            }

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            CustomerScores news = (CustomerScores) getItem(position);

            // The row id is the score record's id, or 0 for a null entry. With hasStableIds true,
            // ListView treats equal ids as the same row across data changes.
            return news == null ? 0 : news.getId();
        }
        @Override
        public boolean hasStableIds() {
            return true;
        }
        @Override
        public Object getItem(int position) {
            // Throws IndexOutOfBoundsException for positions outside 0 to getCount() - 1.
            return customerScores.get(position);
        }

        /**
         * Holds a row's three text views so getView can rebind recycled views.
         */
        public final static class ViewHolder {
            private final TextView tvDesc, tvScore, tvDate;

            public ViewHolder(@NonNull View v) {
                this.tvDesc = (TextView) v.findViewById(R.id.gamification_history_item_tv_desc);
                this.tvScore = (TextView) v.findViewById(R.id.gamification_history_item_tv_score);
                this.tvDate = (TextView) v.findViewById(R.id.gamification_history_item_tv_datetime);
            }
        }
    }
}
