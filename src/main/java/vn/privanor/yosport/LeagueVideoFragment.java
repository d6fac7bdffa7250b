/*
 * Shows one league's clips in a grid, filtered by a clip type chosen in a spinner, and pages
 * through them from the server as the user scrolls. Loading needs both a selected tab and a
 * spinner choice: onPageSelected and the spinner callback each call firstLoad, which fetches page
 * 0 only when nothing is loaded and videoType is set, and replaces the adapter's list. Scrolling
 * to the grid's end runs onReachBottom, which appends the next page. The fields load, loading,
 * last, page and requestGeneration gate these calls. A swipe, a changed filter or a reload flag
 * from the activity clears load and starts over.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

import vn.privanor.yosport.app.MyViewPagerChildFragment;
import vn.privanor.yosport.listener.RequestReloadListener;
import vn.privanor.yosport.model.Clip;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.util.NavigationUtils;
import vn.privanor.yosport.util.Utils;
import vn.privanor.yosport.volley.ApiRequestHelper;
import vn.privanor.yosport.volley.InvalidTokenResponseErrorListener;

/**
 * A league's clips in a grid with the clip type filter, 12 per page; the next page loads when the
 * grid is scrolled to its end.
 */
public class LeagueVideoFragment extends MyViewPagerChildFragment implements OnScrollViewReachBottom, OnPageSelectedListener, RequestReloadListener {
    /**
     * Read from the arguments in onCreate; 0 when there are none.
     */
    private long leagueId;
    /**
     * Set while attached and cleared on detach; request paths and clicks check it for null, and
     * getUrl needs it set.
     */
    private LeagueDetailActivity leagueDetailActivity;
    private GridView rv;
    private Spinner spFilter;
    /**
     * Loaded in onCreate, before the view exists, and handed to the spinner's adapter as its
     * entries.
     */
    private String[] videoTypes;
    private VideoAdapter rvAdapter;

    /**
     * -1 until the spinner reports a choice; firstLoad() does nothing before.
     */
    private long videoType = -1;
    /**
     * True once page 0 arrived with status 200; firstLoad runs only while it is false, so every
     * reload path clears it first.
     */
    private boolean load = false;
    /**
     * Whether this tab is shown; the spinner loads and onReachBottom pages only then.
     */
    private boolean isSelected = false;
    /**
     * Index of the last page asked for; raised before a next-page request and lowered when that
     * request fails.
     */
    private int page = 0;
    private final int size = 12;
    /**
     * True when the server reported the last page or sent no page info.
     */
    private boolean last = false;
    /**
     * True while a next-page request runs, so the scroll listener, called on each scroll step at
     * the end, starts only one.
     */
    public boolean loading = false;
    /**
     * Raised by each firstLoad so that next-page replies sent before it are dropped.
     */
    private int requestGeneration = 0;

    /**
     * leagueId travels in the arguments Bundle, which the framework keeps across recreation.
     */
    public static LeagueVideoFragment instance(String tag, long leagueId) {
        LeagueVideoFragment instance = new LeagueVideoFragment();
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
        videoTypes = getResources().getStringArray(R.array.video_filter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires a LeagueDetailActivity host; any other host throws ClassCastException.
        leagueDetailActivity = (LeagueDetailActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        leagueDetailActivity = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.video_fragment, container, false);
        rv = (GridView) v.findViewById(R.id.video_fragment_rv);
        spFilter = (Spinner) v.findViewById(R.id.video_fragment_sp_filter);
        setSwipeRefreshLayout((MultiSwipeRefreshLayout) v.findViewById(R.id.swipe));
        ((MultiSwipeRefreshLayout) swipeRefreshLayout).setSwipeableChildren(R.id.video_fragment_rv);

        // Inflated without a parent and added next to the grid, so setEmptyView can show it in the
        // grid's place while no clips are held.
        View emptyListView = inflater.inflate(R.layout.empty_listview, null, false);
        emptyListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((TextView) emptyListView.findViewById(R.id.text_view)).setText(R.string.empty_listview_no_video);
        ((ViewGroup) rv.getParent()).addView(emptyListView);
        rv.setEmptyView(emptyListView);

        rv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last cell is at least partly visible: first 12, visible 12, total
                // 24 gives 24 >= 24. An empty grid never counts as reached.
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
        // Starts empty; firstLoad swaps in the fetched list.
        rvAdapter = new VideoAdapter(this, new ArrayList<Clip>());
        rv.setAdapter(rvAdapter);

        // The adapter class comes from VideoFragment, so both screens build the filter the same
        // way.
        VideoFragment.SpinnerArrayAdapter spAdapter = new VideoFragment.SpinnerArrayAdapter(getActivity(),
                android.R.layout.simple_spinner_item, videoTypes);
        spAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spFilter.setAdapter(spAdapter);
        spFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(@NonNull AdapterView<?> parent, View view, int position, long id) {
                // Acts only on a new choice, so a repeated report of the same item does not
                // reload.
                if (parent.getItemIdAtPosition(position) != videoType) {
                    videoType = parent.getItemIdAtPosition(position);
                    // A hidden tab only records the choice here.
                    if (isSelected) {
                        // Cleared so that firstLoad, which checks load, fetches again with the new
                        // type.
                        load = false;
                        firstLoad();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Same default filter as the video tab of the main screen.
        spFilter.setSelection(2);

        swipeRefreshLayout.setOnRefreshListener(new ReloadRefreshListener(new ReloadListener() {
            @Override
            public void onRequestReload() {
                LeagueVideoFragment.this.onRequestReload();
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
            // Before the spinner has reported, firstLoad returns at once, and the spinner's
            // callback loads instead.
            if (!load) firstLoad();
        } else {
            // When the tab is left while the activity marks its tag for reload, the tab reloads.
            if (leagueDetailActivity != null && leagueDetailActivity.isForceReload(fragmentTag)) {
                onRequestReload();
            }
        }
    }

    private void firstLoad() {
        // Any one of three cases makes the call do nothing: a page 0 already held, no spinner
        // choice yet (videoType -1), or no activity.
        if (!load && videoType >= 0 && leagueDetailActivity != null) {
            // Set before getUrl reads page. Clearing loading and raising the generation free
            // onReachBottom from a next-page request still running, whose reply is then ignored.
            page = 0;
            loading = false;
            requestGeneration++;
            ApiRequestHelper.doGetJson(leagueDetailActivity, getClass().getName(), getUrl(),
                    new TypeToken<ResponseData<ArrayList<Clip>>>() {
                    }.getType(),
                    new SwipeRefreshLayoutResponseListener<ResponseData<ArrayList<Clip>>>(this) {
                        @Override
                        public void onResponse(ResponseData<ArrayList<Clip>> entity) {
                            super.onResponse(entity);
                            if (entity != null && entity.getStatus() == 200) {
                                load = true;
                                // No page info counts as last.
                                last = entity.getPageInfo() == null || entity.getPageInfo().isLast();
                                // Replaces rather than appends, since a new filter or a reload
                                // starts the list over; null content leaves it empty and shows the
                                // empty view.
                                rvAdapter.videos = entity.getContent() == null ? new ArrayList<Clip>() : entity.getContent();
                                rvAdapter.notifyDataSetChanged();
                            } else {
                                // load stays false, so the next selection, swipe or filter change
                                // tries again.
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
    }

    @Override
    public void onReachBottom() {
        // No paging before page 0 arrives, while one request runs, after the last page, while
        // hidden, or once detached.
        if (isSelected && load && !loading && !last && leagueDetailActivity != null) {
            loading = true;
            // Raised before getUrl so the URL asks for the next page.
            page++;
            // Captured at send time and compared in both callbacks.
            final int generation = requestGeneration;
            ApiRequestHelper.doGetJson(leagueDetailActivity, getClass().getName(), getUrl(),
                    new TypeToken<ResponseData<ArrayList<Clip>>>() {
                    }.getType(),
                    new SwipeRefreshLayoutResponseListener<ResponseData<ArrayList<Clip>>>(this) {
                        @Override
                        public void onResponse(ResponseData<ArrayList<Clip>> entity) {
                            super.onResponse(entity);
                            // A firstLoad ran after this was sent, so the reply belongs to an
                            // older list or filter.
                            if (generation != requestGeneration) return;
                            if (entity != null && entity.getStatus() == 200) {
                                last = entity.getPageInfo() == null || entity.getPageInfo().isLast();
                                if (entity.getContent() != null) {
                                    // Appends, keeping the cells already loaded.
                                    rvAdapter.videos.addAll(entity.getContent());
                                    rvAdapter.notifyDataSetChanged();
                                }
                            } else {
                                DialogUtils.toast(getActivity(), "Có lỗi xảy ra: " + (entity == null ? "" : entity.getMessage()));
                                // Back to the page that loaded, so the next scroll to the end
                                // tries it again.
                                page--;
                            }
                            loading = false;
                        }
                    }, new InvalidTokenResponseErrorListener(leagueDetailActivity, this, leagueDetailActivity.getDataPersistentHelper(), leagueDetailActivity.getInvalidTokenHelper()) {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            if (generation != requestGeneration) return;
                            // Same rollback as a failed status, after which paging is free again.
                            page--;
                            loading = false;
                        }
                    }, this);
        }
    }

    /**
     * Spinner position 0 sends no type; position n sends type n-1.
     */
    private String getUrl() {
        // Reads page and videoType at call time. With leagueId 7, page 0 and videoType 2 the path
        // ends /clips?leagueId=7&page=0&size=12&type=1; with videoType 0 the type parameter is
        // left out.
        return leagueDetailActivity.getBaseApplication().getBaseHostV1() + "/clips?"
                + "leagueId=" + leagueId
                + "&page=" + page
                + "&size=" + size
                + (videoType == 0 ? "" : "&type=" + (videoType - 1));
    }

    @Override
    public void onRequestReload() {
        // firstLoad returns early while load is true, so clearing it is what makes the reload
        // happen.
        load = false;
        firstLoad();
    }

    /**
     * The clips of the grid; a tap opens the clip.
     */
    private static class VideoAdapter extends BaseAdapter {
        /**
         * Replaced whole by firstLoad and grown by onReachBottom.
         */
        private ArrayList<Clip> videos;
        /**
         * The static adapter reaches the fragment's activity through this reference to open a
         * clip.
         */
        private final LeagueVideoFragment owner;

        public VideoAdapter(LeagueVideoFragment owner, ArrayList<Clip> items) {
            this.owner = owner;
            videos = items;
        }

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int position) {
            return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Clip ids serve as row ids, as hasStableIds promises; a null entry gets 0.
            Clip video = (Clip) getItem(position);
            return video == null ? 0 : video.getId();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Nullable
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            final Clip video = (Clip) getItem(position);
            VideoViewHolder viewHolder;
            // Recycled cells keep their holder in the view tag, so the views are looked up once
            // per inflated cell.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.high_light_fragment_video_recyclerview_item, parent, false);
                viewHolder = new VideoViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (VideoViewHolder) convertView.getTag();
            }

            if (video != null) {
                // Type 1 shows ic_clip_rep; any other type shows ic_clip_video.
                viewHolder.ivType.setImageResource(video.getType() == 1 ? R.drawable.ic_clip_rep : R.drawable.ic_clip_video);
                if (!TextUtils.isEmpty(video.getThumbnail())) {
                    // The thumbnail address passes through Utils.replaceRepoUrl before loading,
                    // and the placeholder shows until the image arrives.
                    Picasso.with(parent.getContext())
                            .load(Utils.replaceRepoUrl(video.getThumbnail()))
                            .placeholder(R.drawable.ic_placeholder)
                            .into(viewHolder.ivImage);
                } else {
                    // Cancels any Picasso load still bound to this recycled ImageView, so an image
                    // for an earlier clip cannot land on it after the placeholder is set.
                    Picasso.with(parent.getContext()).cancelRequest(viewHolder.ivImage);
                    viewHolder.ivImage.setImageResource(R.drawable.ic_placeholder);
                }
                viewHolder.tvTitle.setText(video.getTitle());
                // The counts are joined into Strings because setText with a bare int would look
                // the number up as a string resource id.
                viewHolder.tvLikeCount.setText("" + video.getLikeCount());
                viewHolder.tvViewCount.setText("" + video.getViewCount());
                viewHolder.tvTime.setText(Utils.formatFullDateNotSeconds(video.getCreatedTime()));
                // Set on every bind, so a recycled cell opens the clip it now shows; a tap after
                // detach does nothing.
                viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (owner.leagueDetailActivity != null) {
                            NavigationUtils.navVideoDetail(owner.leagueDetailActivity, video);
                        }
                    }
                });
            }
            return convertView;
        }

        public static class VideoViewHolder {
            private final FrameLayout layout;
            private final ImageView ivImage;
            private final TextView tvTitle;
            private final ImageView ivType;
            private final TextView tvLikeCount;
            private final TextView tvViewCount;
            private final TextView tvTime;

            /**
             * Finds the cell's seven views once, for reuse while the cell is recycled.
             */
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
