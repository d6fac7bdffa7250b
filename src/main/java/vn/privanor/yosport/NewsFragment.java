/*
 * Shows a paged, filterable list of news items on one page of a view pager and fetches the items
 * from a JSON endpoint. firstLoad fetches page 0 and replaces the adapter's list. It runs when the
 * page becomes selected, when the spinner choice changes while selected, or when a reload is
 * requested, and each run bumps requestGeneration. onScrollChanged detects when the last row is
 * fully shown and calls onReachBottom, which appends the next page and ignores responses from an
 * older generation. The spinner position is kept in newsType, and getUrl turns it into the type
 * query parameter. The filter bar slides away and back on scroll gestures only when
 * hideFilterWhenScroll is set.
 */
package vn.privanor.yosport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

import vn.privanor.yosport.app.MyViewPagerChildFragment;
import vn.privanor.yosport.listener.RequestReloadListener;
import vn.privanor.yosport.listener.UpDownScrollViewCallbacks;
import vn.privanor.yosport.model.News;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.util.Utils;
import vn.privanor.yosport.volley.ApiRequestHelper;
import vn.privanor.yosport.volley.InvalidTokenResponseErrorListener;

public class NewsFragment extends MyViewPagerChildFragment implements
        ViewTreeObserver.OnScrollChangedListener, OnScrollViewReachBottom, OnPageSelectedListener, RequestReloadListener {
    private static final String TAG = NewsFragment.class.getSimpleName();

    /**
     * Static, so it holds the fragment only through the explicit owner, which gives it the
     * Activity for Picasso, the filter labels and click navigation. firstLoad swaps newses
     * wholesale and onReachBottom appends to it; each change is followed by notifyDataSetChanged.
     */
    private static class NewsAdapter extends BaseAdapter {
        private final NewsFragment owner;
        private ArrayList<News> newses;

        public NewsAdapter(NewsFragment owner, ArrayList<News> items) {
            this.owner = owner;
            this.newses = items;
        }

        @Override
        public int getCount() {
            // newses stays non-null in this class because firstLoad and onReachBottom substitute
            // an empty list when the response content is null.
            return newses.size();
        }

        @Nullable
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            final News news = (News) getItem(position);

            NewsViewHolder viewHolder;

            // Rows are recycled: a new row is inflated only when there is nothing to reuse, and
            // its holder is cached in the view tag so later binds skip the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_fragment_recyclerview_item, parent, false);
                viewHolder = new NewsViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (NewsFragment.NewsAdapter.NewsViewHolder) convertView.getTag();
            }

            // When the item is null, the recycled row is returned as is and keeps whatever it
            // showed before.
            if (news != null) {
                viewHolder.tvTitle.setText(news.getTitle());
                viewHolder.tvContent.setText(news.getDescription());
                viewHolder.tvDatetime.setText(Utils.formatFullDateNotSeconds(news.getCreatedTime()));

                if (!TextUtils.isEmpty(news.getThumbnail())) {
                    Picasso.with(owner.getActivity()).load(Utils.replaceRepoUrl(news.getThumbnail()))
                            .placeholder(R.drawable.ic_placeholder_small)
                            .into(viewHolder.ivImage);
                } else {
                    // Cancelling first stops a pending load for an earlier item from landing in
                    // this reused row after it is cleared.
                    Picasso.with(owner.getActivity()).cancelRequest(viewHolder.ivImage);
                    viewHolder.ivImage.setImageDrawable(null);
                }

                // The index is always 1, 2 or 3, so the bounds check only matters when the filter
                // array is short. For example, type 2 maps to index 3, and with a three-entry
                // array the label is empty.
                int headerId = getNewsTypeIndex(news.getType());
                final String strType;
                if (owner.newsFilters.length > headerId) {
                    strType = owner.newsFilters[headerId];
                } else {
                    strType = "";
                }
                viewHolder.tvNewsType.setText(strType);

                // The listener is set on every bind so the captured news and label match the item
                // now in the row. The null check stops navigation once the fragment is detached.
                viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (owner.mainDrawerActivity != null) {
                            owner.navNewsDetail(news, strType);
                        }
                    }
                });
            }

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            News news = (News) getItem(position);
            // Because hasStableIds returns true, every News id must be unique and fixed for its
            // item, or the list can mix up rows. A null item gets id 0.
            return news == null ? 0L : news.getId().longValue();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        public class HeaderViewHolder {
            private final TextView tvTitle;

            public HeaderViewHolder(@NonNull View v) {
                this.tvTitle = (TextView) v.findViewById(R.id.text_view);
            }
        }

        /**
         * Holds the row's child views, found once when the row is inflated.
         */
        static public class NewsViewHolder {
            private final LinearLayout layout;
            private final TextView tvTitle;
            private final TextView tvContent;
            private final TextView tvDatetime;
            private final ImageView ivImage;
            private final TextView tvNewsType;

            public NewsViewHolder(@NonNull View v) {
                this.layout = (LinearLayout) v.findViewById(R.id.layout);
                this.tvTitle = (TextView) v.findViewById(R.id.news_fragment_recyclerview_item_tv_title);
                this.tvContent = (TextView) v.findViewById(R.id.news_fragment_recyclerview_item_tv_content);
                this.tvDatetime = (TextView) v.findViewById(R.id.news_fragment_recyclerview_item_tv_datetime);
                this.ivImage = (ImageView) v.findViewById(R.id.news_fragment_recyclerview_item_iv_image);
                this.tvNewsType = (TextView) v.findViewById(R.id.news_fragment_recyclerview_item_tv_news_type);
            }
        }

        @Override
        public Object getItem(int position) {
            // Throws if position is outside the current list; callers use positions from getCount.
            return newses.get(position);
        }

        // Maps a news type to its index in the filter names
        public int getNewsTypeIndex(int newsType) {
            // Starts at 1, so any type other than 1 or 2 (0, negatives, 5) shares index 1; type 1
            // gives 2 and type 2 gives 3.
            int i = 1;
            switch (newsType) {
                case 1:
                    i = 2;
                    break;
                case 2:
                    i = 3;
                    break;
            }
            return i;
        }
    }


    /**
     * The tag goes into the arguments under "tag" so it survives the fragment being recreated.
     */
    public static NewsFragment instance(String tag) {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putString("tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    private ObservableListView listView;
    private NewsAdapter rvAdapter;
    private LinearLayout layoutFilter;
    private String[] newsFilters;
    private Spinner spFilter;
    private SpinnerArrayAdapter spAdapter;
    /**
     * Spinner item id of the chosen filter, or -1 before the spinner reports a choice. firstLoad
     * does nothing while it is negative, and 0 means no type filter in getUrl.
     */
    private long newsType = -1;
    private MainAppFragment mainAppFragment;
    private MainDrawerActivity mainDrawerActivity;
    private boolean hideFilterWhenScroll;
    /**
     * Set once a first page has loaded; onPageSelected loads only while it is false, and reloads
     * clear it first.
     */
    private boolean load = false;
    private boolean isSelected = false;
    /**
     * Zero-based page index. onReachBottom raises it before requesting and lowers it again if that
     * request fails.
     */
    private int page = 0;
    /**
     * Raised by each firstLoad so next-page responses started before it can be told apart and
     * dropped.
     */
    private int requestGeneration = 0;
    private final int size = 12;

    private long totalElements = 0;
    private int totalPages = 0;
    /**
     * Copied from the server's page info; once true, onReachBottom stops fetching.
     */
    private boolean last = false;

    /**
     * True while a next-page request is in flight, so repeated bottom-reached events start only
     * one request.
     */
    public boolean loading = false;
    /**
     * Blocks a new show or hide animation of the filter bar while one is running.
     */
    private boolean animatingLayoutFilter = false;

    /**
     * State for onCustomScrollChanged: height of the rows already scrolled past, the last
     * first-row height and position, and the previous scroll offset.
     */
    private int mPrevScrolledChildrenHeight;
    private int mPrevFirstVisibleChildHeight = -1;
    private int mPrevFirstVisiblePosition;
    private int mPrevScrollY;
    private int mScrollY;
    private ScrollState mScrollState;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts throw if the fragment is hosted by another activity type or parent fragment.
        // The references are cleared in onDetach.
        mainDrawerActivity = (MainDrawerActivity) getActivity();
        mainAppFragment = (MainAppFragment) getParentFragment();
        hideFilterWhenScroll = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainDrawerActivity = null;
        mainAppFragment = null;
    }

    @Override
    public void onDestroyView() {
        // Removes the listener added in onCreateView so scroll events stop reaching this fragment
        // after its views are gone.
        listView.getViewTreeObserver().removeOnScrollChangedListener(this);
        super.onDestroyView();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.news_fragment, container, false);
        listView = (ObservableListView) v.findViewById(R.id.news_fragment_rv);
        spFilter = (Spinner) v.findViewById(R.id.news_fragment_sp_filter);
        layoutFilter = (LinearLayout) v.findViewById(R.id.news_fragment_layout_filter);
        // The swipe layout is told the list is its swipeable child so pull-to-refresh works only
        // when the list is scrolled to its top.
        setSwipeRefreshLayout((MultiSwipeRefreshLayout) v.findViewById(R.id.swipe));
        ((MultiSwipeRefreshLayout) swipeRefreshLayout).setSwipeableChildren(R.id.news_fragment_rv);

        listView.getViewTreeObserver().addOnScrollChangedListener(this);

        // The empty view is added to the list's parent, so it sits beside the list; ListView shows
        // it in place of the list while the adapter count is zero.
        View emptyListView = getActivity().getLayoutInflater().inflate(R.layout.empty_listview, null, false);
        emptyListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((TextView) emptyListView.findViewById(R.id.text_view)).setText(R.string.empty_listview_no_news);
        ((ViewGroup) listView.getParent()).addView(emptyListView);
        listView.setEmptyView(emptyListView);

        // The superclass callback gets mainAppFragment. Here a DOWN gesture brings the filter bar
        // back and any other state hides it, but only when hideFilterWhenScroll is set.
        listView.setScrollViewCallbacks(new UpDownScrollViewCallbacks(mainAppFragment) {

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                super.onUpOrCancelMotionEvent(scrollState);

                if (hideFilterWhenScroll) {
                    if (scrollState == ScrollState.DOWN) {
                        showLayoutFilter();
                    } else {
                        hideLayoutFilter();
                    }
                }
            }
        });

        // Loaded before any row is bound or the spinner is built, since both index into this
        // array.
        newsFilters = getResources().getStringArray(R.array.news_sp_filter);
        Log.e(TAG, "newsFilters=" + newsFilters);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < 15; i++) {
            items.add("" + i);
        }

        // Starts empty; the first response replaces its list.
        rvAdapter = new NewsAdapter(this, new ArrayList<News>());
        listView.setAdapter(rvAdapter);

        spAdapter = new SpinnerArrayAdapter(getActivity(),
                android.R.layout.simple_spinner_item, newsFilters);
        spAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spFilter.setAdapter(spAdapter);
        spFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(@NonNull AdapterView<?> parent, View view, int position, long id) {
                Log.e(TAG, "onItemSelected: " + parent.getItemAtPosition(position) + ",id=" + parent.getItemIdAtPosition(position));
                // ArrayAdapter ids equal positions, so newsType is the spinner index. Spinner
                // reports its initial selection once laid out, which moves newsType from -1 to 0.
                // That triggers a load only if the page is already selected; otherwise
                // onPageSelected loads later.
                if (parent.getItemIdAtPosition(position) != newsType) {
                    newsType = parent.getItemIdAtPosition(position);

                    if (isSelected) {
                        // load is cleared so firstLoad's guard passes and the list is refetched
                        // for the new filter.
                        load = false;
                        firstLoad();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Pull-to-refresh goes through the same reload path as external reload requests.
        swipeRefreshLayout.setOnRefreshListener(new ReloadRefreshListener(new ReloadListener() {
            @Override
            public void onRequestReload() {
                NewsFragment.this.onRequestReload();
            }

            @Override
            public void onFinishReload() {
            }
        }));
    }

    @Override
    public void onPageSelected(boolean isSelected) {
        this.isSelected = isSelected;

        // Selecting the page fetches data only the first time, or after a reload or filter change
        // has cleared load.
        if (isSelected) {
            if (!load) {
                firstLoad();
            }

        } else {
            // When the page is left, the parent can ask for a reload of this tag, so fresh data is
            // ready on return.
            if (mainAppFragment != null && mainAppFragment.isForceReload(fragmentTag)) {
                onRequestReload();
            }
        }
    }

    private void firstLoad() {
        // Skips the request until the spinner has set a filter, and while a loaded list is still
        // current.
        if (!load && newsType >= 0) {
            page = 0;
            // Raising the generation makes onReachBottom responses already in flight discard
            // themselves, and page is reset to 0 for the fresh first page.
            requestGeneration++;

            Type type = new TypeToken<ResponseData<ArrayList<News>>>() {
            }.getType();

            String url = getUrl();

            ApiRequestHelper.doGetJson(getActivity(), getClass().getName(), url, type,
                    new SwipeRefreshLayoutResponseListener<ResponseData<ArrayList<News>>>(NewsFragment.this) {
                        @Override
                        public void onResponse(ResponseData<ArrayList<News>> entity) {
                            super.onResponse(entity);
                            // Only status 200 counts as success. load stays false on failure, so
                            // the next page selection retries.
                            if (entity != null && entity.getStatus() == 200) {
                                load = true;
                                totalElements = entity.getPageInfo().getTotalElements();
                                totalPages = entity.getPageInfo().getTotalPages();
                                last = entity.getPageInfo().isLast();

                                ArrayList<News> list = entity.getContent() == null ? new ArrayList<News>() : entity.getContent();
                                // Replaces the list instead of appending, so earlier pages and
                                // other filters' items are dropped.
                                rvAdapter.newses = list;
                                rvAdapter.notifyDataSetChanged();
                            } else {
                                // Shows a toast with a fixed prefix followed by the server
                                // message, or just the prefix when there is no entity.
                                DialogUtils.toast(getActivity(), "Có lỗi xảy ra: " + (entity == null ? "" : entity.getMessage()));
                            }
                        }
                    },
                    new InvalidTokenResponseErrorListener(mainDrawerActivity, mainDrawerActivity.getDataPersistentHelper(), mainDrawerActivity.getInvalidTokenHelper()) {
                        @Override
                        public void onErrorResponse(@NonNull VolleyError error) {
                            super.onErrorResponse(error);
                        }
                    }, this);
        }
    }

    /**
     * Needs mainDrawerActivity to be attached. Example: page 3 and newsType 2 give base +
     * "/news?page=3&size=12&type=1", while newsType 0 leaves out the type parameter.
     */
    private String getUrl() {
        StringBuilder url = new StringBuilder(mainDrawerActivity.getBaseApplication().getBaseHostV1());
        url.append("/news?");
        url.append("page=" + page);
        url.append("&size=" + size);
        url.append(newsType == 0 ? "" : "&type=" + (newsType - 1));

        return url.toString();
    }

    @Override
    public void onReachBottom() {
        Log.e(TAG, "onReachBottom");
        // Requires the page to be visible, no request in flight, more pages on the server and an
        // attached activity.
        if (isSelected && !this.loading && !last && mainDrawerActivity != null) {
            loading = true;
            // page is raised before getUrl so the request asks for the next page.
            page++;
            // Captured so the responses can tell whether a firstLoad ran while this request was
            // pending.
            final int generation = requestGeneration;

            Type type = new TypeToken<ResponseData<ArrayList<News>>>() {
            }.getType();

            String url = getUrl();

            ApiRequestHelper.doGetJson(getActivity(), getClass().getName(), url, type,
                    new SwipeRefreshLayoutResponseListener<ResponseData<ArrayList<News>>>(NewsFragment.this) {
                        @Override
                        public void onResponse(ResponseData<ArrayList<News>> entity) {
                            super.onResponse(entity);
                            // A stale response must not append or touch page, since firstLoad has
                            // already reset them; it only releases the loading guard.
                            if (generation != requestGeneration) {
                                loading = false;
                                return;
                            }
                            if (entity != null && entity.getStatus() == 200) {
                                totalElements = entity.getPageInfo().getTotalElements();
                                totalPages = entity.getPageInfo().getTotalPages();
                                last = entity.getPageInfo().isLast();

                                // Appends only while the returned page number is below the total
                                // page count and the list is no larger than the server's total.
                                // For example, with 3 total pages, number 2 is appended and number
                                // 3 is skipped.
                                if (entity.getPageInfo().getNumber() < entity.getPageInfo().getTotalPages()
                                        && rvAdapter.newses.size() <= entity.getPageInfo().getTotalElements()) {
                                    ArrayList<News> list = entity.getContent() == null ? new ArrayList<News>() : entity.getContent();
                                    rvAdapter.newses.addAll(list);
                                    rvAdapter.notifyDataSetChanged();
                                }

                                load = true;
                                loading = false;
                            } else {
                                DialogUtils.toast(getActivity(), "Có lỗi xảy ra: " + (entity == null ? "" : entity.getMessage()));
                                // Rolls page back so the next bottom-reached event retries the
                                // same page.
                                page--;
                                loading = false;
                            }
                        }
                    },
                    new InvalidTokenResponseErrorListener(mainDrawerActivity, mainDrawerActivity.getDataPersistentHelper(), mainDrawerActivity.getInvalidTokenHelper()) {
                        @Override
                        public void onErrorResponse(@NonNull VolleyError error) {
                            super.onErrorResponse(error);
                            // The rollback is skipped for stale requests because firstLoad has
                            // already reset page to 0.
                            if (generation == requestGeneration) {
                                page--;
                            }
                            loading = false;
                        }
                    }, this);
        }
    }

    @Override
    public void onScrollChanged() {
        // Fires when the last adapter item is the last visible row and its bottom is inside the
        // list's height. Scrolling can fire this repeatedly, and the loading flag in onReachBottom
        // keeps it to one request.
        if ((listView != null) && (listView.getAdapter() != null) &&
                listView.getChildAt(listView.getChildCount() - 1) != null && (listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1) &&
                (listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView.getHeight())) {
            onReachBottom();
        }
    }

    /**
     * Starts the detail screen with the item under "news" and the filter label under "type".
     */
    protected void navNewsDetail(News news, String type) {
        Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
        intent.putExtra("news", news);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * Counts only VISIBLE as shown; INVISIBLE is neither shown nor hidden for the two checks.
     */
    private boolean isSpinnerShown() {
        return layoutFilter != null && layoutFilter.getVisibility() == View.VISIBLE;
    }

    private boolean isSpinnerHidden() {
        return layoutFilter != null && layoutFilter.getVisibility() == View.GONE;
    }

    public void showLayoutFilter() {
        // Slides the bar back to translation 0 and makes it VISIBLE as the animation starts, so it
        // is seen moving in.
        if (isSpinnerHidden() && !animatingLayoutFilter) {
            if (layoutFilter != null) {
                layoutFilter.clearAnimation();
                ViewPropertyAnimator.animate(layoutFilter)
                        .translationY(0)
                        .setDuration(300)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                animatingLayoutFilter = true;
                                layoutFilter.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                animatingLayoutFilter = false;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }
                        })
                        .start();
            }
        }
    }

    public void hideLayoutFilter() {
        // Slides the bar up by its own height and sets it GONE only when the animation ends, so it
        // stays visible while moving out.
        if (isSpinnerShown() && !animatingLayoutFilter) {
            if (layoutFilter != null) {
                layoutFilter.clearAnimation();
                ViewPropertyAnimator.animate(layoutFilter)
                        .translationY(-layoutFilter.getHeight())
                        .setDuration(300)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                animatingLayoutFilter = true;
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                animatingLayoutFilter = false;
                                layoutFilter.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }
                        })
                        .start();
            }
        }
    }

    /**
     * Works out the list's scroll offset by adding up the heights of rows that scrolled off the
     * top and subtracting the current first row's top. Example: moving from position 0 with a
     * 100px first row to position 1 adds 100, and a new top of -20 gives mScrollY 120.
     */
    protected void onCustomScrollChanged() {
        if ((listView != null) && listView.getChildCount() > 0) {

            int firstVisiblePosition = listView.getFirstVisiblePosition();
            View firstVisibleChild = listView.getChildAt(0);
            if (firstVisibleChild != null) {
                // Moving down the list adds the previous first row's height; moving up subtracts
                // the new first row's height.
                if (mPrevFirstVisiblePosition < firstVisiblePosition) {
                    int skippedChildrenHeight = 0;
                    if (firstVisiblePosition - mPrevFirstVisiblePosition != 1) {
                    }
                    mPrevScrolledChildrenHeight += mPrevFirstVisibleChildHeight + skippedChildrenHeight;
                    mPrevFirstVisibleChildHeight = firstVisibleChild.getHeight();
                } else if (firstVisiblePosition < mPrevFirstVisiblePosition) {
                    int skippedChildrenHeight = 0;
                    if (mPrevFirstVisiblePosition - firstVisiblePosition != 1) {
                    }
                    mPrevScrolledChildrenHeight -= firstVisibleChild.getHeight() + skippedChildrenHeight;
                    mPrevFirstVisibleChildHeight = firstVisibleChild.getHeight();
                } else if (firstVisiblePosition == 0) {
                    mPrevFirstVisibleChildHeight = firstVisibleChild.getHeight();
                }
                // Clamped so the -1 starting value is never added as a height.
                if (mPrevFirstVisibleChildHeight < 0) {
                    mPrevFirstVisibleChildHeight = 0;
                }
                mScrollY = mPrevScrolledChildrenHeight - firstVisibleChild.getTop();

                mPrevFirstVisiblePosition = firstVisiblePosition;

                // A larger offset than last time means UP, a smaller one DOWN, and an equal one
                // STOP.
                if (mPrevScrollY < mScrollY) {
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

    @Override
    public void onRequestReload() {
        load = false;
        firstLoad();
    }

    /**
     * Shows the closed spinner with a custom layout holding the label and a fixed icon. The
     * dropdown rows use the resource given to setDropDownViewResource.
     */
    public static class SpinnerArrayAdapter extends ArrayAdapter<String> {
        public SpinnerArrayAdapter(Context context, int resource) {
            super(context, resource);
        }

        public SpinnerArrayAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
        }

        public SpinnerArrayAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        public SpinnerArrayAdapter(Context context, int resource, int textViewResourceId) {
            super(context, resource, textViewResourceId);
        }

        public SpinnerArrayAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        public SpinnerArrayAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String item = getItem(position);

            ViewHolder viewHolder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                // Inflated without a parent, so the root layout params in the XML are not applied.
                convertView = inflater.inflate(R.layout.common_spinner_item, null, false);
                viewHolder = new ViewHolder(convertView);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (item != null) {
                viewHolder.textView.setText(item);
            }
            // The icon is set on every bind whether or not the item is null.
            viewHolder.imageView.setImageResource(R.drawable.ic_news);

            return convertView;
        }

        private class ViewHolder {
            final TextView textView;
            final ImageView imageView;

            public ViewHolder(View view) {
                this.textView = (TextView) view.findViewById(R.id.text_view);
                this.imageView = (ImageView) view.findViewById(R.id.image_view);
            }
        }
    }
}
