/*
 * Shows TV channels in a grid that is filled page by page from the server, twelve channels per
 * request. The first page is fetched the first time the fragment is selected in its pager
 * (onPageSelected to firstLoad). Later pages are appended when scrolling reaches the end of the
 * grid (the scroll callbacks call onReachBottom). Pull-to-refresh, and a forced reload reported by
 * the parent while the fragment is deselected, both go through onRequestReload, which refetches
 * page 0. The fields load, loading, last and page decide which requests may start, and a shared
 * requestGeneration counter lets responses to requests made before a reload be dropped.
 */
package vn.privanor.yosport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.github.ksoichiro.android.observablescrollview.ObservableGridView;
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
import vn.privanor.yosport.model.TiviChannel;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.util.NavigationUtils;
import vn.privanor.yosport.volley.ApiRequestHelper;
import vn.privanor.yosport.volley.InvalidTokenResponseErrorListener;

/**
 * Acts as its own scroll, page-selection and reload listener, so the pager parent and the swipe
 * layout can start its loads directly.
 */
public class TiviFragment extends MyViewPagerChildFragment implements
        ViewTreeObserver.OnScrollChangedListener,
        OnScrollViewReachBottom,
        OnPageSelectedListener,
        RequestReloadListener {
    private final static String TAG = TiviFragment.class.getSimpleName();
    /**
     * Inflated at runtime and added beside the grid so the grid can show it whenever the adapter
     * is empty.
     */
    private View emptyListView;
    /**
     * Set in onAttach and cleared in onDetach; the null checks in firstLoad and onReachBottom
     * depend on this to skip requests once detached.
     */
    private MainDrawerActivity mainDrawerActivity;
    private MainAppFragment mainAppFragment;
    private ObservableGridView rv;
    private TiviChannelAdapter rvAdapter;
    /**
     * Latest value passed to onPageSelected; next pages are only requested while it is true.
     */
    private boolean isSelected = false;
    /**
     * True once a first-page response with status 200 has arrived; while false, selection triggers
     * firstLoad and paging is blocked.
     */
    private boolean load = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be a MainDrawerActivity and the parent fragment a
        // MainAppFragment, otherwise these casts throw ClassCastException.
        mainDrawerActivity = (MainDrawerActivity)getActivity();
        mainAppFragment = (MainAppFragment) getParentFragment();
    }

    @Override
    public void onDetach() {
        mainDrawerActivity = null;
        mainAppFragment = null;
        super.onDetach();
    }

    /**
     * Stores the given tag in the fragment arguments under the key "tag".
     */
    public static TiviFragment instance(String tag) {
        TiviFragment fragment = new TiviFragment();
        Bundle args = new Bundle();
        args.putString("tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Zero-based page index sent in the URL; it is incremented before a next-page request and
     * decremented again if that request fails.
     */
    private int page = 0;
    private final int size = 12;
    /**
     * Copied from the page info of each successful response; only last is read again, to stop
     * paging.
     */
    private long totalElements = 0;
    private int totalPages = 0;
    private boolean last = false;

    /**
     * True while a next-page request is in flight, so repeated scroll callbacks do not request the
     * same page again.
     */
    public boolean loading = false;
    /**
     * Incremented by every firstLoad; each request captures it, and a response whose captured
     * value differs is ignored. Example: a page 2 request captures 1, the user refreshes and it
     * becomes 2, so the late page 2 items are not appended to the new list.
     */
    private int requestGeneration = 0;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.tivi_fragment, container, false);
        rv = (ObservableGridView) v.findViewById(R.id.video_fragment_rv);
        // The cast on the next line requires the view with id swipe to be a
        // MultiSwipeRefreshLayout; only the grid is registered as a swipeable child.
        setSwipeRefreshLayout((SwipeRefreshLayout) v.findViewById(R.id.swipe));
        ((MultiSwipeRefreshLayout) swipeRefreshLayout).setSwipeableChildren(R.id.video_fragment_rv);

        // Inflated with a null parent, which is why the lint warning is suppressed, then added to
        // the grid's parent so setEmptyView can toggle its visibility.
        emptyListView = getActivity().getLayoutInflater().inflate(R.layout.empty_listview, null, false);
        emptyListView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((TextView)emptyListView.findViewById(R.id.text_view)).setText(R.string.empty_listview_no_tivi);
        ((ViewGroup)rv.getParent()).addView(emptyListView);
        rv.setEmptyView(emptyListView);
        rv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last visible item is the last one, e.g. first 4 plus 8 visible
                // against 12 total. With an empty grid, 0 + 0 >= 0 also fires, but onReachBottom
                // does nothing until load is true.
                if((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                    onReachBottom();
                }
            }
        });

        return v;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set the adapter
        rvAdapter = new TiviChannelAdapter(this, new ArrayList<TiviChannel>());
        // The adapter starts empty; firstLoad later replaces its list and onReachBottom appends to
        // it.
        rv.setAdapter(rvAdapter);

        // Pull-to-refresh delegates to onRequestReload; nothing runs when the reload finishes.
        swipeRefreshLayout.setOnRefreshListener(new ReloadRefreshListener(new ReloadListener(){
            @Override
            public void onRequestReload() {
                TiviFragment.this.onRequestReload();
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
            // Only a selection before any successful load fetches data; later selections keep the
            // current list.
            if (!load) {
                firstLoad();
            }
        } else {
            // When deselected and the parent reports a forced reload for this tag, the reload runs
            // even though the page is not visible.
            if (mainAppFragment != null && mainAppFragment.isForceReload(fragmentTag)) {
                this.onRequestReload();
            }

        }
    }

    /**
     * Resets page to 0 and clears loading so an in-flight next-page request cannot block paging,
     * and bumps the generation so that request's response is dropped.
     */
    private void firstLoad() {
        if (!load && mainDrawerActivity != null) {
            page = 0;
            loading = false;
            requestGeneration++;
            final int generation = requestGeneration;
            ApiRequestHelper.doGetJson(getActivity(), getClass().getName(), getUrl(),
                    new TypeToken<ResponseData<ArrayList<TiviChannel>>>() {
                    }.getType(),
                    new SwipeRefreshLayoutResponseListener<ResponseData<ArrayList<TiviChannel>>>
                            (TiviFragment.this) {
                        @Override
                        public void onResponse(ResponseData<ArrayList<TiviChannel>> entity) {
                            // The base listener runs before the generation check, so it also runs
                            // for stale responses.
                            super.onResponse(entity);
                            if (generation != requestGeneration) {
                                return;
                            }

                            // On success the adapter list is replaced, not appended; null content
                            // becomes an empty list so the empty view shows.
                            if (entity != null && entity.getStatus() == 200) {
                                load = true;

                                totalElements = entity.getPageInfo().getTotalElements();
                                totalPages = entity.getPageInfo().getTotalPages();
                                last = entity.getPageInfo().isLast();
                                ArrayList<TiviChannel> list = entity.getContent() == null ? new ArrayList<>()
                                        : entity.getContent();
                                rvAdapter.tiviChannels = list;
                                rvAdapter.notifyDataSetChanged();

                            } else {
                                // On failure load stays false, so the next selection or refresh
                                // retries; the toast appends the server message, or nothing when
                                // the entity is null.
                                DialogUtils.toast(getActivity(), "Có lỗi xảy ra: " + (entity == null ? "" :
                                        entity.getMessage()));
                            }
                        }
                    },
                    new InvalidTokenResponseErrorListener(mainDrawerActivity, mainDrawerActivity
                            .getDataPersistentHelper(), mainDrawerActivity.getInvalidTokenHelper()) {
                        // Only the base error handling runs here; load stays false so a later
                        // selection retries.
                        @Override
                        public void onErrorResponse(@NonNull VolleyError error) {
                            super.onErrorResponse(error);

                        }
                    },
                    TiviFragment.this);
        }
    }

    /**
     * Reads the current page field, so page must be set before calling; e.g. page 1 gives the host
     * followed by /tivichannels?page=1&size=12. Callers check mainDrawerActivity for null first.
     */
    private String getUrl() {
        return mainDrawerActivity.getBaseApplication().getBaseHostV1()
                + "/tivichannels?page=" + page + "&size=" + size;
    }

    @Override
    public void onReachBottom() {
        // Loads the next page only while this page is selected, the first load has succeeded, no
        // request is in flight, the server has not reported the last page, and the fragment is
        // attached. The scroll callbacks fire repeatedly, so these guards keep each page from being
        // requested more than once.
        if (isSelected && load && !loading && !last && mainDrawerActivity != null) {
            loading = true;
            // Incremented before the request because getUrl reads the field.
            page++;
            // Captured without bumping, so only a later firstLoad invalidates this request.
            final int generation = requestGeneration;
            ApiRequestHelper.doGetJson(getActivity(), getClass().getName(), getUrl(),
                    new TypeToken<ResponseData<ArrayList<TiviChannel>>>() {
                    }.getType(),
                    new SwipeRefreshLayoutResponseListener<ResponseData<ArrayList<TiviChannel>>>
                            (TiviFragment.this) {
                        @Override
                        public void onResponse(ResponseData<ArrayList<TiviChannel>> entity) {
                            super.onResponse(entity);
                            if (generation != requestGeneration) {
                                return;
                            }

                            if (entity != null && entity.getStatus() == 200) {
                                totalElements = entity.getPageInfo().getTotalElements();
                                totalPages = entity.getPageInfo().getTotalPages();
                                last = entity.getPageInfo().isLast();
                                // Appends only if the returned page number is below the total page
                                // count and the held list is not larger than the total; e.g.
                                // number 2 of 3 pages with 24 of 30 items held appends the new
                                // items.
                                if (entity.getPageInfo().getNumber() < entity.getPageInfo().getTotalPages()) {
                                    if (rvAdapter.tiviChannels.size() <= entity.getPageInfo().getTotalElements()) {
                                        ArrayList<TiviChannel> list = entity.getContent() == null ?
                                                new ArrayList<>()
                                                : entity.getContent();
                                        rvAdapter.tiviChannels.addAll(list);
                                        rvAdapter.notifyDataSetChanged();
                                    }
                                }

                                // Clearing loading allows the following page to be requested on
                                // the next reach of the bottom.
                                load = true;
                                loading = false;
                            } else {
                                DialogUtils.toast(getActivity(), "Có lỗi xảy ra: " + (entity == null ? "" :
                                        entity.getMessage()));
                                // Rolls the page back so the next reach of the bottom asks for the
                                // same page again.
                                page--;
                                loading = false;
                            }
                        }
                    },
                    new InvalidTokenResponseErrorListener(mainDrawerActivity, mainDrawerActivity
                            .getDataPersistentHelper(), mainDrawerActivity.getInvalidTokenHelper()) {
                        @Override
                        public void onErrorResponse(@NonNull VolleyError error) {
                            super.onErrorResponse(error);
                            // A stale error is ignored because firstLoad has already reset page
                            // and loading.
                            if (generation != requestGeneration) {
                                return;
                            }
                            page--;
                            loading = false;

                        }
                    },
                    TiviFragment.this);
        }
    }

    @Override
    public void onScrollChanged() {
        // Treats the grid as scrolled to the end when the last adapter item is visible and the
        // bottom of the last child fits within the grid. Example: 12 items, last visible position
        // 11, child bottom 900 in a grid 960 high.
        if (rv != null && rv.getAdapter() != null
                && rv.getChildAt(rv.getChildCount() - 1) != null
                && rv.getLastVisiblePosition() >= rv.getAdapter().getCount() - 1 &&
                rv.getChildAt(rv.getChildCount() - 1).getBottom() <= rv.getHeight()) {
            /*It is scroll down */
            onReachBottom();
        }

    }

    @Override
    public void onRequestReload() {
        // Clearing load lets firstLoad pass its guard and blocks paging until the new first page
        // arrives.
        load = false;
        firstLoad();
    }

    /**
     * Backed by a list the fragment replaces or appends to directly; the owner supplies the
     * activity, the persistent-data helper and navigation.
     */
    private static class TiviChannelAdapter extends BaseAdapter {

        private ArrayList<TiviChannel> tiviChannels;
        private final TiviFragment owner;

        public TiviChannelAdapter(TiviFragment owner, ArrayList<TiviChannel> items) {
            this.owner = owner;
            tiviChannels = items;
        }

        @Override
        public int getCount() {
            return tiviChannels.size();
        }

        @Override
        public Object getItem(int position) {
            return tiviChannels.get(position);
        }

        @Override
        public long getItemId(int position) {
            TiviChannel tiviChannel = (TiviChannel)getItem(position);
            // The channel id doubles as the stable item id reported by hasStableIds; a null entry
            // yields 0.
            return tiviChannel == null ? 0 : tiviChannel.getId();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Nullable
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            final TiviChannel tiviChannel = (TiviChannel)getItem(position);
            TiviChannelViewHolder viewHolder;
            // A new row is inflated only when no recycled view is given; its holder is stored as
            // the tag and reused on later binds.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.tivi_fragment_recyclerview_item, parent, false);
                viewHolder = new TiviChannelViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (TiviChannelViewHolder)convertView.getTag();
            }

            // For a null entry the recycled row keeps whatever it showed before.
            if (tiviChannel != null) {
                // When the helper reports a developing app version, the fixed drawable is shown
                // for every channel instead of its logo.
                if (owner.dataPersistentHelper.isDevelopingAppVersion()) { // Developing app version
                    Picasso.with(owner.getActivity())
                            .load(R.drawable.ic_tivi_black)
                            .into(viewHolder.ivImage);
                } else if (!TextUtils.isEmpty(tiviChannel.getLogoNormal())) {
                    Picasso.with(owner.getActivity())
                            .load(tiviChannel.getLogoNormal())
                            .into(viewHolder.ivImage);
                } else {
                    // Cancels any pending load for a recycled row so an earlier logo cannot land
                    // here, then clears the image.
                    Picasso.with(owner.getActivity()).cancelRequest(viewHolder.ivImage);
                    viewHolder.ivImage.setImageDrawable(null);
                }

                viewHolder.tvTitle.setText(tiviChannel.getFullName());
                viewHolder.tvDesc.setText(tiviChannel.getDescription());

                // Set on each bind so the listener captures this position's channel; navigation
                // uses the owner's activity, which is null after detach.
                viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NavigationUtils.navTiviDetail(owner.mainDrawerActivity, tiviChannel);

                    }
                });


            }

            return convertView;
        }

        /**
         * Caches the row's views so they are looked up once per inflated row; the description goes
         * into the view whose id ends in time.
         */
        public static class TiviChannelViewHolder {
            private final LinearLayout layout;
            private final ImageView ivImage;
            private final TextView tvTitle;
            @NonNull
            private final TextView tvDesc;
            public TiviChannelViewHolder(@NonNull View view) {
                layout = (LinearLayout) view.findViewById(R.id.layout);
                ivImage = (ImageView) view.findViewById(R.id
                        .high_light_fragment_video_recyclerview_item_iv);
                tvTitle = (TextView) view.findViewById(R.id
                        .high_light_fragment_video_recyclerview_item_title);
                tvDesc = (TextView) view.findViewById(R.id
                        .high_light_fragment_video_recyclerview_item_time);
            }
        }

    }
}
