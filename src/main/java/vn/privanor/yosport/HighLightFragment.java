/*
 * Shows a highlights screen with three parts: a paged banner of featured live matches, a one-line
 * short-news ticker, and a paged grid of clips, all inside a scroll view with pull-to-refresh.
 * firstLoad sends two requests, one for matches and one for the first clip page, and getShortNews
 * sends a third. Each response marks its own finishApi flag, and the response that finds all three
 * flags true stops the parent's refresh spinner. When scrolling nears the bottom of the content,
 * onReachBottom appends the next clip page; requestGeneration makes it drop pages that belong to a
 * list already replaced by a reload. The inherited handler runs the banner and ticker loops, which
 * onStart starts and onStop clears.
 */
package vn.privanor.yosport;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.google.gson.reflect.TypeToken;
import com.jalsavan.library.listener.OnPageSelectedListener;
import com.jalsavan.library.listener.OnScrollViewReachBottom;
import com.jalsavan.library.listener.ReloadListener;
import com.jalsavan.library.listener.ReloadRefreshListener;
import com.jalsavan.library.util.DialogUtils;
import com.jalsavan.library.view.IncludeViewPagerSwipeRefreshLayout;
import com.jalsavan.library.volley.SwipeRefreshLayoutResponseListener;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.util.TextUtils;

import vn.privanor.yosport.app.MyViewPagerChildFragment;
import vn.privanor.yosport.listener.RequestReloadListener;
import vn.privanor.yosport.listener.UpDownScrollViewCallbacks;
import vn.privanor.yosport.model.Clip;
import vn.privanor.yosport.model.Match;
import vn.privanor.yosport.model.News;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.util.Constant;
import vn.privanor.yosport.util.Utils;
import vn.privanor.yosport.volley.ApiRequestHelper;
import vn.privanor.yosport.volley.InvalidTokenResponseErrorListener;

/**
 * Implements the scroll, page-selection, reach-bottom and reload callbacks itself, so the same
 * instance is registered with the scroll view's tree observer and passed to every request helper.
 */
public class HighLightFragment extends MyViewPagerChildFragment implements
		ViewTreeObserver.OnScrollChangedListener, OnPageSelectedListener,
		OnScrollViewReachBottom,
		RequestReloadListener {
	public static final String TAG = HighLightFragment.class.getSimpleName();

	private ObservableScrollView svLayout;
	private LinearLayout llLayout;
	private ViewPager viewPager;
	private CirclePageIndicator viewPagerIndicator;
	private GridView rvVideos;
	private VideoAdapter rvVideosAdapter;

	/**
	 * Becomes true when a match or first clip page response succeeds. While it is false,
	 * onActivityCreated and onPageSelected call firstLoad; onRequestReload sets it back to false.
	 */
	private boolean load;
	/**
	 * These three flags are set to true when their request ends, whether it succeeds or fails.
	 * onRequestReload returns early unless all three are true.
	 */
	private boolean loadLive;
	private boolean loadShortNews;
	private boolean loadVideo;
	/**
	 * Each flag is false while its request is in flight. The completion check in every response
	 * tests all three flags to decide when to stop the spinner.
	 */
	private boolean finishApiLive;
	private boolean finishApiShortNews;
	private boolean finishApiVideo;

	/**
	 * Display size in pixels, filled in onActivityCreated. onScrollChanged uses only its y value.
	 */
	private Point screenPoint;
	/**
	 * Only read and written through its getter and setter in this code.
	 */
	private OnScrollViewReachBottom scrollViewReachBottom;
	private MainDrawerActivity mainDrawerActivity;
	private MainAppFragment mainAppFragment;

	private Animation animBlinking;
	private HighLightMatchFragmentAdapter mAdapter;
	private TextView tvEmptyHighLight;
	private TextView tvShortNews;
	private LinearLayout layoutShortNews;
	private ArrayList<News> shortNewses;
	/**
	 * Ticker period in milliseconds, used when the ticker view has no animation attached or there
	 * is nothing to show.
	 */
	private static final int timerDelay = 15000;//đổi tin từng 15s 1 lần
	/**
	 * Index of the next headline to show. It is reset to 0 whenever it falls outside the list, for
	 * example after a reload returns a shorter list.
	 */
	private int currShortNewsesIdx = 0;
	/**
	 * The banner only advances while this is true. onActivityCreated sets it, and onPageSelected
	 * updates it.
	 */
	private boolean pageSelected=false;
	/**
	 * Shows the next headline, then posts itself again, so one posting keeps running until the
	 * handler's callbacks are removed.
	 */
	private final Runnable runnRollShortNews = new Runnable() {//hiệu ứng đổi tin
		@Override
		public void run() {
			// If the view is gone or the list is empty, the runnable still reposts with the 15 s
			// default, so the loop keeps polling.
			long duration = timerDelay;
			if (tvShortNews != null && shortNewses != null && shortNewses.size() > 0) {
				if (currShortNewsesIdx < 0 || currShortNewsesIdx >= shortNewses.size()) {
					currShortNewsesIdx = 0;
				}
				News currNews = shortNewses.get(currShortNewsesIdx);
				tvShortNews.setText(currNews.getTitle());
				Utils.ellipsizeMarquee(tvShortNews);
				currShortNewsesIdx++;
				// With an animation on the ticker view, the delay becomes 1000 plus twice its
				// duration; a 500 ms animation gives 2000 ms. Without one, -1 marks that case and
				// the 15 s default is kept.
				long animationDuration = 0;
				if (tvShortNews.getAnimation() != null) {
					animationDuration = tvShortNews.getAnimation().getDuration();
				} else {
					duration = timerDelay;
					animationDuration = -1;
				}
				if (animationDuration > -1) {
					duration = 1000 + animationDuration * 2;
				}
			}
			handler.postDelayed(this, duration);
		}
	};

	/**
	 * Pixels of slack allowed when deciding that the scroll has reached the bottom.
	 */
	int heightThreshold = 20;

	/**
	 * Starts paging at page 0 with 12 clips per request. size is final, so it can only be set
	 * here.
	 */
	public HighLightFragment() {
		page = 0;
		size = 12;
	}

	/**
	 * Stores the given id in the fragment arguments under "tag".
	 */
	public static HighLightFragment instance(String id) {
		HighLightFragment item = new HighLightFragment();
		Bundle bundle = new Bundle();
		bundle.putString("tag", id);
		item.setArguments(bundle);
		return item;
	}

	/**
	 * Caches the host activity and the parent fragment. Both casts throw ClassCastException if the
	 * fragment is hosted elsewhere, and onDetach nulls both fields, which is why later callbacks
	 * check them.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainDrawerActivity = (MainDrawerActivity) getActivity();
		mainAppFragment = (MainAppFragment) getParentFragment();
	}

	@Override
	public void onDetach() {
		mainDrawerActivity = null;
		mainAppFragment = null;
		super.onDetach();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The pixel sizes are read here because the VideoAdapter constructor and getSize need them
		// later, in onActivityCreated.
		dfVideosGridSize = getResources().getDimensionPixelSize(
				R.dimen.high_light_videos_default_height);
		dfVideoItemSize = getResources().getDimensionPixelSize(
				R.dimen.high_light_videos_item_size);

		// Uses mainDrawerActivity, which onAttach sets before onCreate runs. Match pages share
		// this animation for their live icon.
		animBlinking = AnimationUtils.loadAnimation(mainDrawerActivity,
				R.anim.text_blinking);

		// All finishApi flags start true, so a completion check only waits on requests that were
		// actually started.
		finishApiLive = true;
		finishApiVideo = true;
		finishApiShortNews = true;
	}

	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.high_light_fragment,
				container, false);

		svLayout = (ObservableScrollView) v
				.findViewById(R.id.high_light_fragment_sv_layout);
		llLayout = (LinearLayout) v
				.findViewById(R.id.high_light_fragment_ll_layout);

		setSwipeRefreshLayout((IncludeViewPagerSwipeRefreshLayout) v.findViewById(R.id.swipe));
		((IncludeViewPagerSwipeRefreshLayout) swipeRefreshLayout)
				.setSwipeableChildren(R.id.high_light_fragment_sv_layout);

		viewPager = (ViewPager) v
				.findViewById(R.id.high_light_fragment_vp_high_light);
		viewPagerIndicator = (CirclePageIndicator) v.findViewById(R.id.high_light_fragment_vp_indicator);
		rvVideos = (GridView) v
				.findViewById(R.id.high_light_fragment_rv_videos);
		tvEmptyHighLight = (TextView) v.findViewById(R.id.text_view);

		tvShortNews = (TextView) v.findViewById(R.id.high_light_fragment_tv_short_news);
		layoutShortNews = (LinearLayout) v.findViewById(R.id.high_light_fragment_layout_short_news);

		Utils.ellipsizeMarquee(tvShortNews);//cài chạy dòng chữ

		// Listens for scroll changes to detect the bottom. onDestroyView removes the listener
		// again.
		svLayout.getViewTreeObserver().addOnScrollChangedListener(this);
		// Up and down scroll events are forwarded to the parent fragment.
		svLayout.setScrollViewCallbacks(new UpDownScrollViewCallbacks(mainAppFragment));

		// The empty view is inflated without a parent and then added to the grid's parent, so
		// setEmptyView can show it whenever the adapter count is 0.
		View emptyListView = inflater.inflate(R.layout.empty_listview, null);
		emptyListView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		TextView textView = (TextView) emptyListView
				.findViewById(R.id.text_view);
		textView.setText(R.string.empty_listview_no_video);
		((ViewGroup) rvVideos.getParent()).addView(emptyListView);
		rvVideos.setEmptyView(emptyListView);
		return v;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	@Override
	public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Set to true at creation so the banner advances even before the first onPageSelected
		// call.
		pageSelected=true;

		// screen size
		screenPoint = new Point();
		Display display = mainDrawerActivity.getWindowManager()
				.getDefaultDisplay();

		// Display.getSize exists from API 13. Older versions fall back to the deprecated getWidth
		// and getHeight.
		if (Utils
				.isAndroidVersionAvailable(Build.VERSION_CODES.HONEYCOMB_MR2)) {
			display.getSize(screenPoint);
		} else {
			screenPoint.set(display.getWidth(), display.getHeight());
		}

		// The empty text stays visible until a match response brings a non-empty list.
		tvEmptyHighLight.setVisibility(View.VISIBLE);
		// Both adapters start empty. Later responses replace their lists.
		mAdapter = new HighLightMatchFragmentAdapter(this, new ArrayList<Match>());
		viewPager.setOffscreenPageLimit(20);//set số lượng trang tối đa load phía trước và sau trang hiện tại
		viewPager.setAdapter(mAdapter);
		viewPagerIndicator.setViewPager(viewPager);

		rvVideosAdapter = new VideoAdapter(this,
				new ArrayList<Clip>());
		rvVideos.setAdapter(rvVideosAdapter);
		// With no clips yet, this sizes the grid to its default height.
		requestLayout();

		// Until all three requests have ended, onRequestReload does nothing.
		loadLive = false;
		loadShortNews = false;
		loadVideo = false;
		swipeRefreshLayout
				.setOnRefreshListener(new ReloadRefreshListener(
						new ReloadListener() {
							@Override
							public void onRequestReload() {
								HighLightFragment.this.onRequestReload();
							}

							@Override
							public void onFinishReload() {

							}
						}));
		// Data is only fetched here if no earlier load has succeeded.
		if (!load) {
			mainAppFragment.setRefreshing(true);
			firstLoad();
		}

		// The short-news list is reset and the placeholder text is shown before the request, so
		// the ticker never shows stale headlines while it waits.
		shortNewses = new ArrayList<>();
		tvShortNews.setText(R.string.highlight_shortnews_empty);
		getShortNews();// get new short
	}

	@Override
	public void onScrollChanged() {
		// Fires when the bottom of the screen-high window comes within heightThreshold of the
		// content bottom. For content 3000 px high, a screen 1920 px high and a threshold of 20,
		// that means scrollY >= 1060. The zero checks skip the test before the first layout.
		if (llLayout.getHeight() != 0
				&& screenPoint.y != 0
				&& (svLayout.getScrollY() + screenPoint.y + heightThreshold >= llLayout
						.getHeight())) { // last item
			onReachBottom();
		}
	}

	//CHẠY LIÊN TỤC SLIDE ẢNH TRÊN BANER
	private void startRollBanner() {
		if (viewPager != null) {
			viewPager.setCurrentItem(0);
		}
		// Every 5 s, this advances the banner one page and wraps to the first page after the last;
		// with no pages, it just polls again. onStop removes all handler callbacks, so pairs of
		// onStart and onStop calls do not pile up loops.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (viewPager == null || mAdapter == null || mAdapter.getCount() == 0) {
					handler.postDelayed(this, 5000);
					return;
				}
				if (pageSelected) {
					int idx = viewPager.getCurrentItem() + 1;
					// Wraps the index back to 0 after the last match.
					if (idx < 0 || idx >= mAdapter.getCount()) {
						idx = 0;
					}
					viewPager.setCurrentItem(idx);
				}
				handler.postDelayed(this, 5000);
			}
		}, 5000);
	}
	//bắt đầu đọc tin tức ngắn
	private void startRollShortNews() {
		// Removing the runnable first keeps only one ticker loop alive. A delay of 0 shows the
		// first headline at once.
		handler.removeCallbacks(runnRollShortNews);
		handler.postDelayed(runnRollShortNews, 0);
	}

	@Override
	public void onPageSelected(final boolean isSelected) {//set for onPagerSelected
		Log.e(TAG, "onPageSelected, isSelected=" + isSelected);

		// The banner loop reads this flag, so it only rolls while this page is selected.
		pageSelected=isSelected;

		if (isSelected) {
			if (viewPager != null) {
				viewPager.setFocusableInTouchMode(true);
				viewPager.requestFocus();
			}
			// Runs a first load if none has succeeded yet. Otherwise it reloads only when the
			// parent has marked this tag for a forced reload.
			if (!load) {
				firstLoad();
			} else {
				if (mainAppFragment != null
						&& mainAppFragment.isForceReload(fragmentTag)) {
					onRequestReload();
				}
			}
		}
	}

	private void firstLoad() {
		// Returns without requesting when the fragment is detached.
		if (mainDrawerActivity == null) {
			return;
		}
		finishApiLive = false;
		ApiRequestHelper
				.doGetJson(
						mainDrawerActivity,
						getClass().getName(),
						mainDrawerActivity.getBaseApplication()
								.getBaseHostV1() + "/matchs/live?feature=1",
						new TypeToken<ResponseData<ArrayList<Match>>>() {
						}.getType(),
						new SwipeRefreshLayoutResponseListener<ResponseData<ArrayList<Match>>>(
								this) {
							@Override
							public void onResponse(
									ResponseData<ArrayList<Match>> entity) {
								super.onResponse(entity);

								finishApiLive = true;
								loadLive = true;
								// Only status 200 counts as success. Anything else shows a toast
								// with the server message, or an empty message if there is no
								// entity.
								if (entity != null && entity.getStatus() == 200) {
									load = true;
									ArrayList<Match> matchs = (entity
											.getContent() == null ? new ArrayList<Match>()
											: entity.getContent());
									// Replaces the whole match list. Because getItemPosition
									// returns POSITION_NONE, the pager rebuilds every page after
									// this change.
									mAdapter.matchs = matchs;
									mAdapter.notifyDataSetChanged();
									if (mAdapter.getCount() == 0) {
										tvEmptyHighLight
												.setVisibility(View.VISIBLE);

									} else {
										tvEmptyHighLight
												.setVisibility(View.GONE);
									}
								} else {
									DialogUtils
											.toast(mainDrawerActivity,
													"Có lỗi xảy ra: "
															+ (entity == null ? ""
																	: entity.getMessage()));
								}
								finishApiLive = true;
								// Stops the spinner only when the clip and short-news requests
								// have also finished.
								if (finishApiLive && finishApiVideo
										&& finishApiShortNews
										&& mainDrawerActivity != null) {
									mainAppFragment.setRefreshing(false);
									mainDrawerActivity
											.checkNetworkConnectionAndStartViettelAutoDetectNumber();
								}

							}

						},
						new InvalidTokenResponseErrorListener(
								mainDrawerActivity, this, mainDrawerActivity
										.getDataPersistentHelper(),
								mainDrawerActivity.getInvalidTokenHelper()) {
							@Override
							public void onErrorResponse(VolleyError error) {
								super.onErrorResponse(error);

								loadLive = true;
								finishApiLive = true;
								if (finishApiLive && finishApiVideo
										&& finishApiShortNews
										&& mainDrawerActivity != null
										&& mainAppFragment != null) {
									mainAppFragment.setRefreshing(false);
									mainDrawerActivity
											.checkNetworkConnectionAndStartViettelAutoDetectNumber();
								}
							}
						}, this);

		// Resets paging for the new list. Incrementing requestGeneration makes an onReachBottom
		// response still in flight drop its page instead of appending it to the fresh list.
		page = 0;
		loading = false;
		requestGeneration++;
		finishApiVideo = false;
		ApiRequestHelper
				.doGetJson(
						mainDrawerActivity,
						getClass().getName(),
						mainDrawerActivity.getBaseApplication()
								.getBaseHostV1()
								+ "/clips?page="
								+ page
								+ "&size=" + size,
						new TypeToken<ResponseData<ArrayList<Clip>>>() {
						}.getType(),
						new SwipeRefreshLayoutResponseListener<ResponseData<ArrayList<Clip>>>(
								this) {
							@Override
							public void onResponse(
									ResponseData<ArrayList<Clip>> entity) {
								super.onResponse(entity);

								loadVideo = true;
								if (entity != null && entity.getStatus() == 200) {
									// The page info from this response decides, through last,
									// whether onReachBottom may request more pages.
									totalElements = entity.getPageInfo()
											.getTotalElements();
									totalPages = entity.getPageInfo()
											.getTotalPages();
									last = entity.getPageInfo().isLast();

									load = true;
									ArrayList<Clip> list = (entity.getContent() == null ? new ArrayList<Clip>()
											: entity.getContent());
									// Replaces the grid's list. The adapter's notifyDataSetChanged
									// override then resizes the grid.
									rvVideosAdapter.videos = list;
									rvVideosAdapter.notifyDataSetChanged();
								} else {
									DialogUtils
											.toast(mainDrawerActivity,
													"Có lỗi xảy ra: "
															+ (entity == null ? ""
																	: entity.getMessage()));
								}
								finishApiVideo = true;
								if (finishApiLive && finishApiVideo
										&& finishApiShortNews) {
									mainAppFragment.setRefreshing(false);
									mainDrawerActivity
											.checkNetworkConnectionAndStartViettelAutoDetectNumber();
								}

							}

						},
						new InvalidTokenResponseErrorListener(
								mainDrawerActivity, this, mainDrawerActivity
										.getDataPersistentHelper(),
								mainDrawerActivity.getInvalidTokenHelper()) {
							@Override
							public void onErrorResponse(VolleyError error) {
								super.onErrorResponse(error);

								loadVideo = true;
								finishApiVideo = true;
								if (finishApiLive && finishApiVideo
										&& finishApiShortNews
										&& mainAppFragment != null) {
									mainAppFragment.setRefreshing(false);
									mainDrawerActivity
											.checkNetworkConnectionAndStartViettelAutoDetectNumber();
								}
							}
						}, this);
	}

	/**
	 * Fetches the short-news headlines and starts the ticker when the list is not empty. Like the
	 * other two requests, it takes part in the shared spinner-stop check.
	 */
	private void getShortNews() {// lấy mảng tin ngắn
		if (mainDrawerActivity == null) {
			return;
		}
		finishApiShortNews = false;
		ApiRequestHelper
				.doGetJson(
						mainDrawerActivity,
						getClass().getName(),
						mainDrawerActivity.getBaseApplication()
								.getBaseHostV1() + "/news?type=2",
						new TypeToken<ResponseData<ArrayList<News>>>() {
						}.getType(),
						new SwipeRefreshLayoutResponseListener<ResponseData<ArrayList<News>>>(
								this) {
							@Override
							public void onResponse(
									ResponseData<ArrayList<News>> entity) {
								super.onResponse(entity);

								loadShortNews = true;
								if (entity != null && entity.getStatus() == 200) {
									shortNewses = (entity.getContent() == null ? new ArrayList<News>()
											: entity.getContent());
									// The ticker is only started for a non-empty list. After an
									// empty response, a running loop keeps its last text and keeps
									// polling every 15 s.
									if (shortNewses != null
											&& shortNewses.size() != 0) {
										startRollShortNews();
									}
								} else {
									DialogUtils
											.toast(mainDrawerActivity,
													"Có lỗi xảy ra: "
															+ (entity == null ? ""
																	: entity.getMessage()));
								}
								finishApiShortNews = true;
								if (finishApiLive && finishApiVideo
										&& finishApiShortNews) {
									mainAppFragment.setRefreshing(false);
									mainDrawerActivity
											.checkNetworkConnectionAndStartViettelAutoDetectNumber();
								}

							}

						},
						new InvalidTokenResponseErrorListener(
								mainDrawerActivity, this, mainDrawerActivity
										.getDataPersistentHelper(),
								mainDrawerActivity.getInvalidTokenHelper()) {
							@Override
							public void onErrorResponse(VolleyError error) {
								super.onErrorResponse(error);

								loadShortNews = true;
								finishApiShortNews = true;
								if (finishApiLive && finishApiVideo
										&& finishApiShortNews
										&& mainAppFragment != null) {
									mainAppFragment.setRefreshing(false);
									mainDrawerActivity
											.checkNetworkConnectionAndStartViettelAutoDetectNumber();
								}

							}
						}, this);
	}

	/**
	 * Loads the next clip page and appends it to the grid.
	 */
	@Override
	public void onReachBottom() {

		// Returns early when detached, when a page request is still running, or when the last page
		// is already loaded.
		if (mainDrawerActivity == null || loading || last) {
			return;
		}
		// Setting loading before the request stops the repeated scroll events of one swipe from
		// firing duplicate requests.
		loading = true;
		// The page number is raised before the request and lowered again on failure, so the same
		// page is requested again at the next bottom reach.
		page++;
		// Captures the generation so the callbacks can tell whether firstLoad has started a new
		// list in the meantime.
		final int generation = requestGeneration;
		ApiRequestHelper
				.doGetJson(
						mainDrawerActivity,
						getClass().getName(),
						mainDrawerActivity.getBaseApplication()
								.getBaseHostV1()
								+ "/clips?page="
								+ page
								+ "&size=" + size,
						new TypeToken<ResponseData<ArrayList<Clip>>>() {
						}.getType(),
						new SwipeRefreshLayoutResponseListener<ResponseData<ArrayList<Clip>>>(
								this) {
							@Override
							public void onResponse(
									ResponseData<ArrayList<Clip>> entity) {
								super.onResponse(entity);
								// The response belongs to a list that has since been replaced, so
								// it is dropped. firstLoad has already reset loading.
								if (generation != requestGeneration) return;

								if (entity != null && entity.getStatus() == 200) {
									totalElements = entity.getPageInfo()
											.getTotalElements();
									totalPages = entity.getPageInfo()
											.getTotalPages();
									last = entity.getPageInfo().isLast();

									// Appends only while the page number is below the total page
									// count and the current list size does not exceed the total
									// element count.
									if (entity.getPageInfo().getNumber() < entity
											.getPageInfo().getTotalPages()
											&& rvVideosAdapter.videos.size() <= entity
													.getPageInfo()
													.getTotalElements()) {
										ArrayList<Clip> list = (entity
												.getContent() == null ? new ArrayList<Clip>()
												: entity.getContent());

										rvVideosAdapter.videos.addAll(list);
										rvVideosAdapter.notifyDataSetChanged();
									}

									load = true;
									loading = false;

								} else {
									DialogUtils
											.toast(mainDrawerActivity,
													"Có lỗi xảy ra: "
															+ (entity == null ? ""
																	: entity.getMessage()));

									// Rolls back the page number so the failed page is requested
									// again.
									page--;
									loading = false;
								}

							}

						},
						new InvalidTokenResponseErrorListener(
								mainDrawerActivity, this, mainDrawerActivity
										.getDataPersistentHelper(),
								mainDrawerActivity.getInvalidTokenHelper()) {
							@Override
							public void onErrorResponse(VolleyError error) {
								super.onErrorResponse(error);
								// A stale error is dropped for the same reason as a stale
								// response.
								if (generation != requestGeneration) return;

								loadShortNews = true;
								page--;
								loading = false;
							}
						}, this);
	}

	@Override
	public void onRequestReload() {
		Log.e(TAG,
				String.format(
						"onRequestReload,loadShortNews=%s,loadLive=%s,loadVideo=%s",
						loadShortNews, loadLive, loadVideo));

		// Returns early unless all three earlier requests have ended.
		if (!loadShortNews || !loadLive || !loadVideo) {
			return;
		}
		// Clears every load flag first, so onRequestReload refuses further calls until the new
		// requests end.
		load = false;

		loadLive = false;
		loadShortNews = false;
		loadVideo = false;
		firstLoad();
		getShortNews();//get mảng tin ngắn chạy ở trên dòng chữ
		if (mainAppFragment != null) {
			// Clears the parent's forced-reload mark for this tag, so onPageSelected does not
			// reload again.
			mainAppFragment.finishTagForceReload(fragmentTag);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The banner loop always starts here. The ticker only resumes if headlines are already
		// loaded.
		startRollBanner();// chạy ảnh banner trượt
		if (shortNewses != null && shortNewses.size() != 0) {
			startRollShortNews();
		}
	}

	@Override
	public void onStop() {
		// This clears both the banner and the short-news loops. onStart restarts the banner, and
		// the short news too when a non-empty list is already loaded.
		handler.removeCallbacksAndMessages(null);
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// Unregisters the scroll listener, pairing the registration in onCreateView.
		svLayout.getViewTreeObserver().removeOnScrollChangedListener(this);
		super.onDestroyView();
	}


	// Clip
	private int page;
	/**
	 * Number of clips per page, sent as the size parameter.
	 */
	private final int size;

	/**
	 * Page info from the latest clip response. last blocks further page requests.
	 */
	private long totalElements = 0;
	private int totalPages = 0;
	private boolean last = false;

	/**
	 * True while a next-page request is in flight.
	 */
	public boolean loading = false;//check video đang lấy :D
	/**
	 * Incremented by every firstLoad, so page responses from an earlier list can be recognised and
	 * dropped.
	 */
	private int requestGeneration = 0;

	/**
	 * Default grid height and height of one grid row, in pixels, read in onCreate.
	 */
	private int dfVideosGridSize = 0;
	private int dfVideoItemSize = 0;

	/**
	 * Grid adapter for clips. Its item count also sets the grid's height through getSize, so every
	 * row fits inside the outer scroll view.
	 */
	private static class VideoAdapter extends BaseAdapter {
		private int size;
		private int previousSize;
		private final HighLightFragment owner;
		public List<Clip> videos;
		/**
		 * Number of grid columns, read from an integer resource. getSize divides by it.
		 */
		private final int columCount;

		public VideoAdapter(@NonNull HighLightFragment owner, List<Clip> videos) {
			this.owner = owner;

			this.videos = videos;
			this.size = owner.dfVideosGridSize;
			this.previousSize = size;
			// owner.getActivity() must be non-null here, which holds because the adapter is
			// created in onActivityCreated.
			this.columCount = owner.getActivity().getResources().getInteger(R.integer.video_gridview_column_count);
		}

		@Nullable
		@Override
		public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
			VideoViewHolder viewHolder;
			Clip video = (Clip) getItem(position);
			// Recycled views reuse the holder stored in their tag, so findViewById runs once per
			// view.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.high_light_fragment_video_recyclerview_item, parent, false);
				viewHolder = new VideoViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (VideoViewHolder) convertView.getTag();
			}

			if (video != null) {
				// Type 1 gets one icon; every other type gets the video icon.
				if (video.getType() == 1) {
					viewHolder.ivType.setImageResource(R.drawable.ic_clip_rep);
				} else {
					viewHolder.ivType.setImageResource(R.drawable.ic_clip_video);
				}
				if (!TextUtils.isEmpty(video.getThumbnail())) {
					Picasso.with(owner.mainDrawerActivity).load(Utils.replaceRepoUrl(video.getThumbnail()))
							.placeholder(R.drawable.ic_placeholder_small).into(viewHolder.ivImage);
				} else {
					// Cancels any earlier load into this recycled image view before showing the
					// placeholder, so an old thumbnail cannot land on it later.
					Picasso.with(owner.mainDrawerActivity).cancelRequest(viewHolder.ivImage);
					viewHolder.ivImage.setImageResource(R.drawable.ic_placeholder_small);
				}

				viewHolder.tvTitle.setText(video.getTitle());
				viewHolder.tvLikeCount.setText(video.getLikeCount() + "");
				viewHolder.tvViewCount.setText(video.getViewCount() + "");

				viewHolder.tvTime.setText(Utils.formatFullDateNotSeconds(video.getCreatedTime()));

				// The listener is set on every bind so it captures the clip now at this position.
				viewHolder.layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (owner.mainDrawerActivity != null) {
							owner.mainDrawerActivity
									.navVideo(video);
						}
					}
				});
			}
			return convertView;
		}

		@Override
		public int getCount() {
			int count = videos.size();
			return count;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			owner.requestLayout();
		}

		/**
		 * Height equals the number of rows times the row height. For example, 12 clips in 2
		 * columns with 300 px rows give ceil(12 / 2) × 300 = 1800. With no clips, the computed
		 * size is 0 and the default grid height is returned instead.
		 */
		public int getSize() {
			previousSize = size;
			size = ((int) Math.ceil(getCount() / (double) columCount)) * owner.dfVideoItemSize;
			return size == 0 ? owner.dfVideosGridSize : size;
		}

		public class VideoViewHolder {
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
				tvLikeCount = (TextView) v
						.findViewById(R.id.high_light_fragment_video_recyclerview_item_tv_like_count);
				tvViewCount = (TextView) v
						.findViewById(R.id.high_light_fragment_video_recyclerview_item_tv_view_count);
				tvTime = (TextView) v.findViewById(R.id.high_light_fragment_video_recyclerview_item_time);
			}
		}

		@Override
		public Object getItem(int position) {
			return videos.get(position);
		}

		@Override
		public long getItemId(int i) {
			Clip video = (Clip) getItem(i);
			// Uses the clip id as the item id. hasStableIds declares that ids stay with their
			// clips.
			return video == null ? 0 : video.getId();
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
	}

	/**
	 * Sets the grid's height from the adapter's getSize and re-lays out the content. It does
	 * nothing until the adapter, the grid and the content layout all exist.
	 */
	public void requestLayout() {
		if (rvVideosAdapter == null || rvVideos == null || llLayout == null) {
			return;
		}

		int mSize = rvVideosAdapter.getSize();
		// getSize only returns 0 when the default height resource is itself 0, because it
		// substitutes that default for a zero row total.
		if (mSize == 0) {
			rvVideosAdapter.size = getResources().getDimensionPixelSize(R.dimen.high_light_videos_default_height);
			rvVideos.getLayoutParams().height = rvVideosAdapter.getSize();
			if (llLayout != null) {
				llLayout.requestLayout();
			}
		} else if (mSize > 0) {
			// The height is only written when it changes, but the content is re-laid out on every
			// path.
			if (rvVideos.getLayoutParams().height != mSize) {
				rvVideos.getLayoutParams().height = mSize;

				if (llLayout != null) {
					llLayout.requestLayout();
				}
			} else {
				if (llLayout != null) {
					llLayout.requestLayout();
				}
			}
		} else {
			if (llLayout != null) {
				llLayout.requestLayout();
			}
		}

	}

	public ScrollView getSvLayout() {
		return svLayout;
	}

	public void setSvLayout(ObservableScrollView svLayout) {
		this.svLayout = svLayout;
	}

	public LinearLayout getLlLayout() {
		return llLayout;
	}

	public void setLlLayout(LinearLayout llLayout) {
		this.llLayout = llLayout;
	}

	public Point getScreenPoint() {
		return screenPoint;
	}

	public void setScreenPoint(Point screenPoint) {
		this.screenPoint = screenPoint;
	}

	public OnScrollViewReachBottom getScrollViewReachBottom() {
		return scrollViewReachBottom;
	}

	public void setScrollViewReachBottom(
			OnScrollViewReachBottom scrollViewReachBottom) {
		this.scrollViewReachBottom = scrollViewReachBottom;
	}

	public MainDrawerActivity getMainDrawerActivity() {
		return mainDrawerActivity;
	}

	public void setMainDrawerActivity(MainDrawerActivity mainDrawerActivity) {
		this.mainDrawerActivity = mainDrawerActivity;
	}

	public int getHeightThreshold() {
		return heightThreshold;
	}

	public void setHeightThreshold(int heightThreshold) {
		this.heightThreshold = heightThreshold;
	}

	/**
	 * Banner pager adapter with one HighLightMatchItemFragment per match, cached by match id.
	 */
	private static class HighLightMatchFragmentAdapter extends
			FragmentPagerAdapter {

		HighLightFragment owner;
		ArrayList<Match> matchs;
		/**
		 * Page fragments keyed by match id, so a match keeps the same fragment across list
		 * updates.
		 */
		final LongSparseArray<HighLightMatchItemFragment> dicFragment;

		public HighLightMatchFragmentAdapter(@NonNull HighLightFragment owner, ArrayList<Match> items) {
			// Using the child fragment manager makes this fragment the pages' parent, which is
			// what HighLightMatchItemFragment.onAttach casts getParentFragment to.
			super(owner.getChildFragmentManager());

			this.matchs = items;
			this.dicFragment = new LongSparseArray<>();
		}

		@Override
		public int getCount() {
			int count = matchs.size();//trả về số lượng mảng trận đấu
			return count;
		}

		/**
		 * For a match id already seen, this returns the cached fragment with its position and
		 * background updated. Otherwise it creates a new fragment and caches it.
		 */
		@Override
		public Fragment getItem(int i) {
			Match item = matchs
					.get(i);
			if (item == null) {
				return null;
			}
			HighLightMatchItemFragment frag;
			if (dicFragment.get(item.getId()) == null) {
				frag = HighLightMatchItemFragment.instance(item, i);
				dicFragment.put(item.getId(), frag);
			} else {
				frag = dicFragment.get(item.getId());
				frag.position = i;

				frag.updateBackground();
			}
			return frag;
		}

		/**
		 * A cached page is attached again, not made anew (getItem is not called): give it the
		 * match of the current list.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			HighLightMatchItemFragment frag = (HighLightMatchItemFragment) super.instantiateItem(container, position);
			// The match is refreshed from the current list at this position.
			frag.match = matchs.get(position);
			return frag;
		}

		/**
		 * FragmentPagerAdapter uses this id to name page fragments, so pages with the same match
		 * id map to the same fragment. A null match gets id 0.
		 */
		@Override
		public long getItemId(int position) {
			Match item = matchs
					.get(position);
			return item == null ? 0 : item.getId();
		}

		@Override
		public int getItemPosition(Object object) {
			// Treats every page as changed, so each notifyDataSetChanged makes the pager rebuild
			// all pages.
			return POSITION_NONE;
		}
	}

	/**
	 * One banner page. It shows a match's teams, time, league and score state, and runs a
	 * countdown before kickoff.
	 */
	public static class HighLightMatchItemFragment extends Fragment {
		private static final String TAG = HighLightMatchItemFragment.class
				.getSimpleName();

		private MainDrawerActivity mainDrawerActivity;
		private HighLightFragment highLightFragment;
		private RelativeLayout layoutMatchItem;
		private TextView tvTitle;
		private TextView tvTime;
		private ImageView ivLeague;
		private TextView tvLeague;
		private ImageView ivLive;
		private TextView tvRemainingTime;
		private TextView tvLikeCount;
		private TextView tvViewCount;
		private ImageView ivHomeLogo;
		private ImageView ivAwayLogo;
		private TextView tvScore;
		private TextView tvHome;
		private TextView tvAway;
		private FrameLayout layoutContainerLive;
		private ImageView ivBackground;

		Match match;
		private int position;
		/**
		 * Runs this page's countdown loop. onStop clears it.
		 */
		private Handler handler;

		@NonNull
		public static HighLightMatchItemFragment instance(Match item, int position) {
			HighLightMatchItemFragment instance = new HighLightMatchItemFragment();
			Bundle args = new Bundle();
			args.putSerializable("match", item);
			args.putInt("position", position);
			instance.setArguments(args);
			return instance;
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			mainDrawerActivity = (MainDrawerActivity) getActivity();
			// The parent is the highlights fragment because the pager uses its child fragment
			// manager. animBlinking is read through it.
			highLightFragment = (HighLightFragment) getParentFragment();
		}

		@Override
		public void onDetach() {
			mainDrawerActivity = null;
			highLightFragment = null;
			super.onDetach();
		}

		@Override
		public void onCreate(@Nullable Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			Bundle args = getArguments();
			if (args != null) {
				match = (Match) args.getSerializable("match");
				position = args.getInt("position");
			}

			// Created in onCreate on the main thread, so posted runnables update views on that
			// thread.
			handler = new Handler();
		}

		@Override
		public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
				final Bundle savedInstanceState) {
			View v = inflater.inflate(
					R.layout.high_light_match_item_fragment, container,
					false);

			layoutMatchItem = (RelativeLayout) v.findViewById(R.id.high_light_match_item_fragment_layout);
			tvTitle = (TextView) v.findViewById(R.id.high_light_match_item_fragment_tv_title);
			tvTime = (TextView) v.findViewById(R.id.high_light_match_item_fragment_tv_time);
			ivLeague = (ImageView) v.findViewById(R.id.high_light_match_item_fragment_iv_league);
			tvLeague = (TextView) v.findViewById(R.id.high_light_match_item_fragment_tv_league);
			tvRemainingTime = (TextView) v.findViewById(R.id.high_light_match_item_fragment_tv_remaining_time);
			ivLive = (ImageView) v.findViewById(R.id.high_light_match_item_fragment_iv_live);
			tvLikeCount = (TextView) v.findViewById(R.id.high_light_match_item_fragment_tv_like_count);
			tvViewCount = (TextView) v.findViewById(R.id.high_light_match_item_fragment_tv_view_count);
			ivHomeLogo = (ImageView) v.findViewById(R.id.high_light_match_item_fragment_iv_home_team);
			ivAwayLogo = (ImageView) v.findViewById(R.id.high_light_match_item_fragment_iv_away_team);
			tvScore = (TextView) v.findViewById(R.id.high_light_match_item_fragment_tv_score);
			tvHome = (TextView) v.findViewById(R.id.high_light_match_item_fragment_tv_home_team);
			tvAway = (TextView) v.findViewById(R.id.high_light_match_item_fragment_tv_away_team);
			layoutContainerLive = (FrameLayout) v.findViewById(R.id.high_light_match_item_fragment_layout_tv_live);
			ivBackground = (ImageView) v.findViewById(R.id.high_light_match_item_fragment_iv_bg);

			layoutMatchItem.setFocusableInTouchMode(false);
			layoutMatchItem.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

			tvRemainingTime.setVisibility(View.VISIBLE);
			return v;
		}

		@Override
		public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// The background is loaded once the view exists, since it draws into ivBackground.
			updateBackground();
		}

		@Override
		public void onActivityCreated(@Nullable Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			if (match != null) {
				tvTitle.setText(Utils.formatMatchTitle(match, mainDrawerActivity.getResources()));
				tvHome.setText(match.getHomeTeamName());
				tvAway.setText(match.getAwayTeamName());

				// A full date is shown only while kickoff is further away than the threshold.
				// Otherwise the text stays blank until the onStart countdown fills it.
				if (match.getPlayTime().getTime() - new Date().getTime() > Constant.HIGHLIGHT_SHOW_COUNT_DOWN_THRESHOLD) {
					tvTime.setText(Utils.formatDateMatchTime(match.getPlayTime()));
				} else {
					tvTime.setText("");
				}

				tvLikeCount.setText(match.getLikeCount() + "");
				tvViewCount.setText(match.getViewCount() + "");

				// When the developing-version flag is on, a generic league image replaces the
				// season logo.
				if (mainDrawerActivity.getDataPersistentHelper()
						.isDevelopingAppVersion()) {
					Picasso.with(mainDrawerActivity)
							.load(R.drawable.ic_league_gray).into(ivLeague);
				} else if (!TextUtils.isEmpty(match.getSeasonLogo())) {
					Picasso.with(mainDrawerActivity)
							.load(Utils.replaceRepoUrl(match.getSeasonLogo()))
							.placeholder(R.drawable.ic_placeholder_small)
							.into(ivLeague);
				}

				// The remaining-time view, made visible in onCreateView, is hidden once the match
				// is bound.
				tvRemainingTime.setVisibility(View.GONE);
				if (mainDrawerActivity.getDataPersistentHelper() != null
						&& mainDrawerActivity.getDataPersistentHelper()
						.isDevelopingAppVersion()) {
					Picasso.with(mainDrawerActivity)
							.load(R.drawable.ic_ball_black)
							.into(ivHomeLogo);
					Picasso.with(mainDrawerActivity)
							.load(R.drawable.ic_ball_black)
							.into(ivAwayLogo);
				} else {
					if (!TextUtils.isEmpty(match.getHomeTeamLogo())) {
						Picasso.with(mainDrawerActivity)
								.load(Utils.replaceRepoUrl(match.getHomeTeamLogo()))
								.placeholder(R.drawable.ic_placeholder)
								.into(ivHomeLogo);
					}
					if (!TextUtils.isEmpty(match.getAwayTeamLogo())) {
						Picasso.with(mainDrawerActivity)
								.load(Utils.replaceRepoUrl(match.getAwayTeamLogo()))
								.placeholder(R.drawable.ic_placeholder)
								.into(ivAwayLogo);
					}
				}

				// The league name is upper-cased with the default locale and underlined through
				// HTML.
				tvLeague.setText(Html.fromHtml("<u>"
						+ match.getLeagueName().toUpperCase(Locale.getDefault()) + "</u>"));

				// The finished check comes first. A match marked DA_KET_THUC, or one whose play
				// time plus MATCH_MAX_PLAY_MILLIS has passed, shows its score and the static icon
				// even if its status says it is live.
				if (match.getPlayStatus() == Match.PlayStatus.DA_KET_THUC.value()
						|| (match.getPlayTime() != null && match.getPlayTime().getTime() + Constant.MATCH_MAX_PLAY_MILLIS < new Date().getTime())) {
					tvScore.setText(match.getHomeTeamScore() + " : "
							+ match.getAwayTeamScore());
					ivLive.setImageResource(R.drawable.ic_live_not);
				} else {
					// CHUA_DIEN_RA shows "VS" even when the play time has already passed, because
					// this check comes before the time test.
					if (match.getPlayStatus() == Match.PlayStatus.CHUA_DIEN_RA
							.value()) {
						tvScore.setText("VS");

						ivLive.setImageResource(R.drawable.ic_live_not);
					} else {
						// A match marked DANG_DIEN_RA, or one whose kickoff has passed, shows its
						// score and the blinking live icon. Any other status with a future kickoff
						// leaves the score and icon as the layout set them.
						if (match.getPlayStatus() == Match.PlayStatus.DANG_DIEN_RA
								.value()
								|| (match.getPlayTime() != null && match.getPlayTime().getTime() < new Date().getTime())) {
							tvScore.setText(match.getHomeTeamScore() + " : "
									+ match.getAwayTeamScore());

							ivLive.setImageResource(R.drawable.ic_live);

							// Starts the shared animation only if the icon is not already running
							// one.
							if (highLightFragment != null && ivLive != null
									&& ivLive.getAnimation() == null
									&& highLightFragment.animBlinking != null) {
								ivLive.startAnimation(highLightFragment.animBlinking);
							}
						}
					}
				}

				layoutMatchItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mainDrawerActivity != null) {
							mainDrawerActivity.navMatchDetail(match);
						}
					}
				});
			}
		}

		/**
		 * Picks the page background. The developing-version flag uses a plain shape; otherwise
		 * position mod 6 cycles through six stadium images, so position 7 gives 1, which is
		 * stadium2. It reads mainDrawerActivity, so it only works while the fragment is attached.
		 */
		public void updateBackground() {
			if (mainDrawerActivity.getDataPersistentHelper() != null
					&& mainDrawerActivity.getDataPersistentHelper()
					.isDevelopingAppVersion()) {
				Picasso.with(getActivity()).load(R.drawable.shape_main_bg)
						.into(ivBackground);
			} else {
				switch (position % 6) {
				case 0:
					Picasso.with(getActivity())
							.load(R.drawable.img_blur_stadium1)
							.into(ivBackground);
					break;
				case 1:
					Picasso.with(getActivity())
							.load(R.drawable.img_blur_stadium2)
							.into(ivBackground);
					break;
				case 2:
					Picasso.with(getActivity())
							.load(R.drawable.img_blur_stadium3)
							.into(ivBackground);
					break;
				case 3:
					Picasso.with(getActivity())
							.load(R.drawable.img_blur_stadium4)
							.into(ivBackground);
					break;
				case 4:
					Picasso.with(getActivity())
							.load(R.drawable.img_blur_stadium5)
							.into(ivBackground);
					break;
				case 5:
					Picasso.with(getActivity())
							.load(R.drawable.img_blur_stadium6)
							.into(ivBackground);
					break;
				}
			}
		}

		@Override
		public void onStart() {
			super.onStart();
			// Starts the countdown loop only when kickoff is within the threshold; a kickoff
			// already in the past also passes this test.
			if ((match.getPlayTime().getTime() - new Date().getTime()) <= Constant.HIGHLIGHT_SHOW_COUNT_DOWN_THRESHOLD) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Updates the text only while kickoff is still in the future and within
						// the threshold. After kickoff the loop keeps polling every second without
						// changing the text.
						if (match != null && match.getPlayTime() != null
								&& match.getPlayTime().getTime() > new Date().getTime()
								&& (match.getPlayTime().getTime() - new Date().getTime()) <= Constant.HIGHLIGHT_SHOW_COUNT_DOWN_THRESHOLD) {
							tvTime.setText("còn " + Utils.getMatchRemainingTime(match.getPlayTime()));
						}
						handler.postDelayed(this, 1000);
					}
				});
			}
		}

		@Override
		public void onStop() {
			// Stops the countdown loop. onStart posts it again.
			handler.removeCallbacksAndMessages(null);
			super.onStop();
		}
	}
}
