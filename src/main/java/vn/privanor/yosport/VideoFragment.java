/*
 * Shows a paged grid of video clips fetched as JSON from the server, filtered by a clip type
 * chosen in a spinner above the grid. Nothing loads until the tab is selected and a type is
 * chosen: firstLoad fetches page 0 and replaces the list, and onReachBottom, fired from the grid's
 * scroll callbacks, appends the next page. The fields load, loading, last, page and
 * requestGeneration are shared by both paths, so that at most one next-page request runs and a
 * late response for an older list is dropped. The scroll direction also slides the filter bar in
 * and out, and two nested adapters draw the spinner rows and the clip cells.
 */
package vn.privanor.yosport;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.github.ksoichiro.android.observablescrollview.ObservableGridView;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

import vn.privanor.yosport.app.MyViewPagerChildFragment;
import vn.privanor.yosport.listener.RequestReloadListener;
import vn.privanor.yosport.listener.UpDownScrollViewCallbacks;
import vn.privanor.yosport.model.Clip;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.util.Utils;
import vn.privanor.yosport.volley.ApiRequestHelper;
import vn.privanor.yosport.volley.InvalidTokenResponseErrorListener;

/**
 * A view-pager child page: the parent reports tab changes through onPageSelected, pull-to-refresh
 * and forced reloads go through onRequestReload, and both scroll listeners funnel into
 * onReachBottom.
 */
public class VideoFragment extends MyViewPagerChildFragment
        implements ViewTreeObserver.OnScrollChangedListener, OnScrollViewReachBottom, OnPageSelectedListener, RequestReloadListener {

    private static final String TAG = VideoFragment.class.getSimpleName();

    private ObservableGridView rv;
    private LinearLayout layoutFilter;
    private Spinner spFilter;
    private String[] videoTypes;
    private SpinnerArrayAdapter spAdapter;
    private VideoAdapter rvAdapter;
    /**
     * Spinner item id of the chosen filter, which is the row position because the spinner uses an
     * ArrayAdapter; -1 means nothing chosen yet, and firstLoad does nothing while it is negative.
     */
    private long videoType = -1;
    /**
     * Set only after page 0 succeeds; it lets onReachBottom run and stops onPageSelected from
     * fetching the list again.
     */
    private boolean load = false;
    private boolean isSelected = false;
    /**
     * Zero-based page index sent in the URL; it is raised before a next-page request and lowered
     * again if that request fails.
     */
    private int page = 0;
    private final int size = 12;
    private long totalElements = 0;
    private int totalPages = 0;
    /**
     * Copied from the server's page info after each response; when true, onReachBottom sends no
     * more requests.
     */
    private boolean last = false;
    /**
     * True while a next-page request is in flight, so repeated bottom-reached callbacks during one
     * scroll send a single request.
     */
    public boolean loading = false;
    /**
     * Bumped by each page-0 request, so next-page responses sent for an older list are dropped.
     */
    private int requestGeneration = 0;
    /**
     * Set in onAttach; decides whether the filter bar starts visible and whether scrolling may
     * slide it in and out.
     */
    private boolean displayHideLayoutFilter;
    private MainAppFragment mainAppFragment;
    private MainDrawerActivity mainDrawerActivity;
    private View emptyListView;
    /**
     * True from the start to the end of a slide, so a second slide cannot start halfway through.
     */
    private boolean animatingLayoutFilter = false;

    public VideoFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the tag in the argument bundle, which Android keeps when it recreates the fragment.
     */
    public static VideoFragment instance(String tag) {
        VideoFragment videoFragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putString("tag", tag);
        videoFragment.setArguments(args);

        return videoFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts throw ClassCastException if the fragment is hosted by any other activity or
        // parent type.
        mainDrawerActivity = (MainDrawerActivity) getActivity();
        mainAppFragment = (MainAppFragment) getParentFragment();

        displayHideLayoutFilter = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment holds no activity; getUrl and the error listeners read
        // these references.
        mainDrawerActivity = null;
        mainAppFragment = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Spinner entries; a row's position is also its id, which becomes videoType.
        videoTypes = getResources().getStringArray(R.array.video_filter);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.video_fragment, container, false);

        rv = (ObservableGridView) v.findViewById(R.id.video_fragment_rv);
        spFilter = (Spinner) v.findViewById(R.id.video_fragment_sp_filter);
        layoutFilter = (LinearLayout) v.findViewById(R.id.video_fragment_layout_filter);

        // The swipe view must be a MultiSwipeRefreshLayout, or the cast that follows fails; it
        // lets the grid's scroll state decide when a pull counts as a refresh.
        setSwipeRefreshLayout((SwipeRefreshLayout) v.findViewById(R.id.swipe));
        ((MultiSwipeRefreshLayout) swipeRefreshLayout).setSwipeableChildren(R.id.video_fragment_rv);

        // Inflated on its own and added to the grid's parent, because the AdapterView only toggles
        // the visibility of an empty view that is already in the layout.
        emptyListView = getActivity().getLayoutInflater().inflate(R.layout.empty_listview, null, false);
        emptyListView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView textView = (TextView) emptyListView.findViewById(R.id.text_view);
        textView.setText(R.string.empty_listview_no_video);
        ((ViewGroup) rv.getParent()).addView(emptyListView);
        rv.setEmptyView(emptyListView);

        // The bar starts in the state chosen in onAttach; with the flag off, scrolling never
        // brings it back.
        if (displayHideLayoutFilter) {
            layoutFilter.setVisibility(View.VISIBLE);
        }
        else {
            layoutFilter.setVisibility(View.GONE);
        }

        // Show the filter when scrolling down, hide it otherwise
        rv.setScrollViewCallbacks(new UpDownScrollViewCallbacks(mainAppFragment) {
            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                super.onUpOrCancelMotionEvent(scrollState);
                if (displayHideLayoutFilter) {
                    if (scrollState == ScrollState.DOWN) {
                        showLayoutFilter();
                    } else {
                        hideLayoutFilter();
                    }
                }
            }
        });
        rv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // With an empty adapter this is 0 + 0 >= 0, so it fires as well. onReachBottom's
                // own guards (tab selected, first page loaded, not already loading, not last page)
                // decide whether a request goes out.
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    onReachBottom();
                }

            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < 19; i++) {
            items.add("" + i);
        }

        // Starts empty and the first request fills it. A recreated view keeps the clips already loaded.
        rvAdapter = new VideoAdapter(VideoFragment.this, rvAdapter == null ? new ArrayList<Clip>() : rvAdapter.videos);
        // The same adapter object stays in place afterwards; responses swap or grow its videos
        // list and then call notifyDataSetChanged.
        rv.setAdapter(rvAdapter);

        spAdapter = new SpinnerArrayAdapter(getActivity(),
                android.R.layout.simple_spinner_item, videoTypes);
        spAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spFilter.setAdapter(spAdapter);
        spFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(@NonNull AdapterView<?> parent, View view, int position, long id) {
                Log.e(TAG, "onItemSelected: "+parent.getItemAtPosition(position)+",id="+parent.getItemIdAtPosition(
                        position));
                // Acts only when the chosen id really changed, so the selection callback that
                // repeats on re-layout does not reload. When the tab is not selected, only the
                // type is stored and onPageSelected loads it later.
                if(parent.getItemIdAtPosition(position) != videoType) {
                    videoType = parent.getItemIdAtPosition(position);
                    if(isSelected) {
                        // Reset so that firstLoad passes its guard and replaces the list with page
                        // 0 of the new type.
                        load = false;
                        firstLoad();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Picks the third entry as the default; through the listener, position 2 becomes videoType
        // 2 and getUrl adds type=1.
        spFilter.setSelection(2);

        // A pull gesture takes the same path as an explicit reload request: load is reset and page
        // 0 is fetched again.
        swipeRefreshLayout.setOnRefreshListener(new ReloadRefreshListener(new ReloadListener() {
            @Override
            public void onRequestReload() {
                VideoFragment.this.onRequestReload();
            }

            @Override
            public void onFinishReload() {

            }
        }));
    }

    @Override
    public void onPageSelected(boolean isSelected) {
        Log.e(TAG, "onPageSelected, isSelected="+isSelected+",load="+load);
        this.isSelected = isSelected;
        if(isSelected) {
            // nav to this tab
            if (!load) {
                firstLoad();
            }
        }
        else {
            // nav to other tab
            if (mainAppFragment != null && mainAppFragment.isForceReload(fragmentTag)) {
                // reload same data for next tab selected
                onRequestReload();
            }
        }
    }

    /**
     * Runs only while load is false and a type is chosen. On success it replaces the whole list
     * with page 0. On failure load stays false, so the next selection or pull tries again.
     */
    private void firstLoad() {
        Log.e(TAG, "firstLoad, load="+load+",videoType="+videoType);
        if(!load && videoType >= 0) {
            // load again
            page = 0;
            // Next-page requests already in flight captured the previous number, so their
            // responses no longer match and get dropped instead of being appended to the new list.
            requestGeneration++;
            ApiRequestHelper.doGetJson(getActivity(), getClass().getName(),
                    getUrl(), new TypeToken<ResponseData<ArrayList<Clip>>>(){}.getType(),
                    new SwipeRefreshLayoutResponseListener<ResponseData<ArrayList<Clip>>>(VideoFragment.this) {
                        @Override
                        public void onResponse(ResponseData<ArrayList<Clip>> entity) {
                            super.onResponse(entity);
                            // The body carries its own status, so a response delivered with a
                            // non-200 status counts as a failure as well.
                            if (entity != null && entity.getStatus() == 200) {
                                load = true;
                                totalElements = entity.getPageInfo().getTotalElements();
                                totalPages = entity.getPageInfo().getTotalPages();
                                last = entity.getPageInfo().isLast();
                                ArrayList<Clip> list = entity.getContent() == null ? new ArrayList<Clip>() : entity.getContent();
                                // Swaps in the response's list instead of copying into the old
                                // one; later pages addAll into this same list.
                                rvAdapter.videos = list;
                                rvAdapter.notifyDataSetChanged();

                            } else {
                                // Shows a toast with the server's message appended, or with
                                // nothing appended when there is no body.
                                DialogUtils.toast(getActivity(), "Có lỗi xảy ra: " + (entity == null ? "" : entity.getMessage()));
                            }
                        }
                    },
                    new InvalidTokenResponseErrorListener(mainDrawerActivity, mainDrawerActivity.getDataPersistentHelper(), mainDrawerActivity.getInvalidTokenHelper()) {
                        @Override
                        public void onErrorResponse(@NonNull VolleyError error) {
                            super.onErrorResponse(error);
                        }
                    }, VideoFragment.this);
        }
    }

    /**
     * Builds the clips URL from the current page, size and filter. With page 1 and videoType 0 it
     * ends in clips?page=1&size=12. With videoType 3 it gets &type=2 as well, because row 0 means
     * no type filter and each later row n maps to type n-1.
     */
    private String getUrl() {
        return mainDrawerActivity.getBaseApplication().getBaseHostV1()
                + "/clips?"
                + "page=" + page
                + "&size=" + size
                + (videoType == 0 ? "" : "&type=" + (videoType - 1));
    }

    /**
     * Both scroll listeners may call this many times while the bottom is in view; the four guards
     * make it send a request only after page 0 has loaded, while the tab is shown, with no other
     * next-page request pending and more pages left.
     */
    @Override
    public void onReachBottom() {
        Log.e(TAG, "onReachBottom");
        if(isSelected && load && !loading && !last) {
            loading = true;
            // Captured so the response can tell whether firstLoad started a new list while this
            // request was pending.
            final int generation = requestGeneration;
            // Raised before getUrl runs, so the request asks for the next page; the failure paths
            // lower it again.
            page++;
            ApiRequestHelper.doGetJson(getActivity(), getClass().getName(),
                    getUrl(), new TypeToken<ResponseData<ArrayList<Clip>>>() {
                    }.getType(),
                    new SwipeRefreshLayoutResponseListener<ResponseData<ArrayList<Clip>>>(VideoFragment.this) {
                        @Override
                        public void onResponse(ResponseData<ArrayList<Clip>> entity) {
                            super.onResponse(entity);
                            // Stale response: only loading is cleared. page is left alone because
                            // firstLoad has already set it back to 0 for the new list.
                            if (generation != requestGeneration) {
                                loading = false;
                                return;
                            }
                            if (entity != null && entity.getStatus() == 200) {
                                totalElements = entity.getPageInfo().getTotalElements();
                                totalPages = entity.getPageInfo().getTotalPages();
                                last = entity.getPageInfo().isLast();
                                // Appends only when the server's page number is below its page
                                // count and the list does not already hold more clips than the
                                // server's total. For example, with 30 clips in 3 pages, 24 loaded
                                // and page 2 returned: 2 < 3 and 24 <= 30, so 6 clips are added,
                                // giving 30.
                                if (entity.getPageInfo().getNumber() < entity.getPageInfo().getTotalPages()
                                        && rvAdapter.videos.size() <= entity.getPageInfo().getTotalElements()) {
                                    ArrayList<Clip> list = entity.getContent() == null ? new ArrayList<Clip>() : entity.getContent();
                                    rvAdapter.videos.addAll(list);
                                    rvAdapter.notifyDataSetChanged();
                                }
                                load = true;
                                loading = false;

                            } else {
                                DialogUtils.toast(getActivity(), "Có lỗi xảy ra: " + (entity == null ? "" : entity.getMessage()));
                                // Undoes the earlier increment, so the next bottom-reached call
                                // asks for the same page again.
                                page--;
                                loading = false;
                            }
                        }
                    },
                    new InvalidTokenResponseErrorListener(mainDrawerActivity, mainDrawerActivity.getDataPersistentHelper(), mainDrawerActivity.getInvalidTokenHelper()) {
                        @Override
                        public void onErrorResponse(@NonNull VolleyError error) {
                            super.onErrorResponse(error);
                            if (generation != requestGeneration) {
                                loading = false;
                                return;
                            }
                            // A failed request also steps page back, unless a newer list has
                            // started, in which case page belongs to that list.
                            page--;
                            loading = false;
                        }
                    }, VideoFragment.this);
        }
    }

    /**
     * INVISIBLE counts as neither shown nor hidden, so neither slide starts from that state.
     */
    private boolean isSpinnerShown() {
        return (layoutFilter != null && layoutFilter.getVisibility() == View.VISIBLE);
    }

    private boolean isSpinnerHidden() {
        return (layoutFilter != null && layoutFilter.getVisibility() == View.GONE);
    }

    // show spinner
    public void showLayoutFilter() {
        // Runs only from GONE. The bar becomes visible when the animation starts and slides from
        // its raised offset back to 0 over 300 ms.
        if (isSpinnerHidden() && !animatingLayoutFilter && layoutFilter != null) {
            layoutFilter.clearAnimation();
            ViewPropertyAnimator.animate(layoutFilter).translationY(0).setDuration(300).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animatingLayoutFilter = true;
                    layoutFilter.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animatingLayoutFilter = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).start();
        }
    }

    // hide spinner
    public void hideLayoutFilter() {
        if (isSpinnerShown() && !animatingLayoutFilter && layoutFilter != null) {
            layoutFilter.clearAnimation();
            // Slides up by the bar's own height; it turns GONE only when the animation ends, so it
            // keeps its space in the layout while moving.
            ViewPropertyAnimator.animate(layoutFilter).translationY(-layoutFilter.getHeight()).setDuration(300).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animatingLayoutFilter = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animatingLayoutFilter = false;
                    layoutFilter.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).start();
        }
    }

    /**
     * Tree-wide scroll callback: it calls onReachBottom once the last adapter item is on screen
     * and the bottom edge of the last child is inside the grid. With an empty grid, getChildAt(-1)
     * returns null and nothing happens.
     */
    @Override
    public void onScrollChanged() {
        if (rv != null && rv.getAdapter() != null && rv.getChildAt(rv.getChildCount() - 1) != null
                && rv.getLastVisiblePosition() >= rv.getAdapter().getCount() - 1
                && rv.getChildAt(rv.getChildCount() - 1).getBottom() <= rv.getHeight()) {
            onReachBottom();
        }
    }

    /**
     * Forces a fresh page-0 fetch, whatever has been loaded so far.
     */
    @Override
    public void onRequestReload() {
        load = false;
        firstLoad();
    }

    /**
     * Only the closed spinner view is customised, using its own layout with the text and a fixed
     * video icon; drop-down rows keep ArrayAdapter's default, using the resource set with
     * setDropDownViewResource.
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
            View v = convertView;
            ViewHolder viewHolder;
            String item = getItem(position);
            // Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row
            // is first inflated.
            if (convertView == null) {
                LayoutInflater vi = LayoutInflater.from(parent.getContext());
                v = vi.inflate(R.layout.common_spinner_item, null, false);
                viewHolder = new ViewHolder(v);
                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) v.getTag();
            }
            if (item != null) {
                viewHolder.textView.setText(item);
            }
            viewHolder.imageView.setImageResource(R.drawable.ic_video);

            return v;
        }

        private class ViewHolder {
            final TextView textView;
            final ImageView imageView;

            public ViewHolder(View v) {
                textView = (TextView) v.findViewById(R.id.text_view);
                imageView = (ImageView) v.findViewById(R.id.image_view);
            }
        }
    }

    /**
     * Static, with an explicit owner reference used to reach the host activity for Picasso and for
     * navigation; the fragment replaces or extends videos directly.
     */
    private static class VideoAdapter extends BaseAdapter {

        private ArrayList<Clip> videos;
        private final VideoFragment owner;

        public VideoAdapter(VideoFragment owner, ArrayList<Clip> items) {
            this.owner = owner;
            videos = items;
        }

        @Override
        public int getCount() {
            return videos.size();
        }

        @Nullable
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // getItem reads the list directly, so a position outside it throws
            // IndexOutOfBoundsException.
            final Clip video = (Clip) getItem(position);
            VideoViewHolder viewHolder;
            if(convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.high_light_fragment_video_recyclerview_item, parent, false);
                viewHolder = new VideoViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (VideoViewHolder) convertView.getTag();
            }

            if (video != null) {
                // Type 1 gets one badge icon and any other type gets the other.
                if (video.getType() == 1) {
                    viewHolder.ivType.setImageResource(R.drawable.ic_clip_rep);
                } else {
                    viewHolder.ivType.setImageResource(R.drawable.ic_clip_video);
                }
                // load image from url
                if (!TextUtils.isEmpty(video.getThumbnail())) {
                    // The thumbnail URL goes through Utils.replaceRepoUrl before loading, and the
                    // placeholder shows until the image arrives.
                    Picasso.with(owner.mainDrawerActivity)
                            .load(Utils.replaceRepoUrl(video.getThumbnail()))
                            .placeholder(R.drawable.ic_placeholder)
                            .into(viewHolder.ivImage);
                } else {
                    // Cancels any load still pending for this recycled ImageView, so an earlier
                    // clip's image cannot land on it later.
                    Picasso.with(owner.mainDrawerActivity).cancelRequest(viewHolder.ivImage);
                    viewHolder.ivImage.setImageResource(R.drawable.ic_placeholder);
                }
                viewHolder.tvTitle.setText(video.getTitle());
                viewHolder.tvLikeCount.setText("" + video.getLikeCount());
                viewHolder.tvViewCount.setText("" + video.getViewCount());
                viewHolder.tvTime.setText(Utils.formatFullDateNotSeconds(video.getCreatedTime()));
                // Set again on every bind, so a recycled cell opens the clip it shows now, not the
                // one it showed before.
                viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        owner.mainDrawerActivity.navVideo(video);
                    }
                });
            }

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            Clip video = (Clip) getItem(position);
            return video == null ? 0 : video.getId();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public Object getItem(int position) {
            return videos.get(position);
        }

        /**
         * Caches the views of one grid cell; it is stored in the cell's tag by getView.
         */
        public static class VideoViewHolder {

            private final FrameLayout layout;
            private final ImageView ivImage;
            private final TextView tvTitle;
            private final ImageView ivType;
            private final TextView tvLikeCount;
            private final TextView tvViewCount;
            @NonNull
            private final TextView tvTime;

            public VideoViewHolder(@NonNull View v) {

                layout = (FrameLayout) v.findViewById(R.id.layout);
                ivImage = (ImageView) v.findViewById(R.id.high_light_fragment_video_recyclerview_item_iv);
                tvTitle = (TextView) v.findViewById(R.id.high_light_fragment_video_recyclerview_item_title);
                ivType = (ImageView) v.findViewById(R.id.high_light_fragment_video_recyclerview_item_iv_type);
                tvLikeCount = (TextView) v.findViewById(R.id.high_light_fragment_video_recyclerview_item_tv_like_count);
                tvViewCount = (TextView) v.findViewById(R.id.high_light_fragment_video_recyclerview_item_tv_view_count);
                tvTime = (TextView) v.findViewById(R.id.high_light_fragment_video_recyclerview_item_time);

            }
        }
    }

}
