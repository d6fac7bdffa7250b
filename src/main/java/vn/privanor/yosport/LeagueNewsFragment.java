/*
 * Shows a paged, filterable news list for one league inside a view-pager page, with
 * pull-to-refresh and loading of further pages at the bottom. The spinner sets newsType; firstLoad
 * then fetches page 0 and replaces the list, and scrolling to the last row calls doGetNews, which
 * fetches the next page and appends it. load, loading, page and last are shared by both requests.
 * requestGeneration lets next-page responses from before a reload be dropped. A scroll callback
 * slides the filter bar out of view or back in as the user drags.
 */
package vn.privanor.yosport;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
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
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

import vn.privanor.yosport.app.MyViewPagerChildFragment;
import vn.privanor.yosport.listener.RequestReloadListener;
import vn.privanor.yosport.model.News;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.util.Utils;
import vn.privanor.yosport.volley.ApiRequestHelper;
import vn.privanor.yosport.volley.InvalidTokenResponseErrorListener;

public class LeagueNewsFragment extends MyViewPagerChildFragment
    implements ViewTreeObserver.OnScrollChangedListener, OnScrollViewReachBottom,
    OnPageSelectedListener, RequestReloadListener {
  private static final String TAG = LeagueNewsFragment.class.getSimpleName();
  
  private LeagueDetailActivity leagueDetailActivity;
  /**
   * Stays 0 when the fragment has no arguments; it is sent unchanged as the leagueId query
   * parameter.
   */
  private long leagueId;
  private Spinner spFilter;
  private NewsFragment.SpinnerArrayAdapter spAdapter;
  private String[] newsFilters;
  private NewsAdapter rvAdapter;
  /**
   * Stays -1 until the spinner reports a selection, and firstLoad does nothing while it is
   * negative.
   */
  private long newsType = -1;
  /**
   * True once page 0 has loaded for the current filter; reloads and filter changes clear it so
   * firstLoad passes its guard.
   */
  private boolean load = false;
  private boolean isSelected = false;
  /**
   * Index of the last page requested; doGetNews raises it before sending and lowers it again if
   * the request fails.
   */
  private int page = 0;
  private final int size = 12;
  private long totalElements = 0;
  private int totalPages = 0;
  /**
   * Copied from the server's page info; while true, doGetNews sends no more requests.
   */
  private boolean last = false;
  private boolean hideFilterWhenScroll;
  
  
  /**
   * True while a next-page request is pending, so repeated bottom-reached events send only one
   * request.
   */
  public boolean loading = false;
  /**
   * Bumped by firstLoad() so next-page responses for an earlier list are ignored.
   */
  private int requestGeneration = 0;
  /**
   * Pixels the last row's bottom may extend past the list's bottom edge for onReachBottom() to
   * fire.
   */
  final int heightThreshold = 20;
  
  private ObservableListView listView;
  
  public LeagueNewsFragment() {
    super();
  }
  
  public static LeagueNewsFragment instance(String tag, long leagueId) {
    LeagueNewsFragment instance = new LeagueNewsFragment();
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
    if (data != null) {
      leagueId = data.getLong("leagueId");
    } else {
      leagueId = 0;
    }
  }
  
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    leagueDetailActivity = (LeagueDetailActivity) getActivity();
    hideFilterWhenScroll = false;
  }
  
  @Override
  public void onDetach() {
    super.onDetach();
    leagueDetailActivity = null;
  }
  
  private LinearLayout layoutFilter;
  
  @Override
  @SuppressLint("ClickableViewAccessibility")
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.news_fragment, container, false);
    listView = (ObservableListView) v.findViewById(R.id.news_fragment_rv);
    spFilter = (Spinner) v.findViewById(R.id.news_fragment_sp_filter);
    layoutFilter = (LinearLayout) v.findViewById(R.id.news_fragment_layout_filter);
    // Only the list may start a pull-to-refresh gesture inside this layout.
    setSwipeRefreshLayout((MultiSwipeRefreshLayout) v.findViewById(R.id.swipe));
    ((MultiSwipeRefreshLayout) swipeRefreshLayout).setSwipeableChildren(R.id.news_fragment_rv);
    
    listView.getViewTreeObserver().addOnScrollChangedListener(this);
    
    View emptyListView = getActivity().getLayoutInflater().inflate(R.layout.empty_listview, null, false);
    emptyListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    ((TextView) emptyListView.findViewById(R.id.text_view)).setText(R.string.empty_listview_no_news);
    ((ViewGroup) listView.getParent()).addView(emptyListView);
    listView.setEmptyView(emptyListView);
    
    newsFilters = getResources().getStringArray(R.array.news_sp_filter);
    Log.e(TAG, "newsFilters=" + newsFilters);
    listView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
      @Override
      public void onScrollChanged(int i, boolean b, boolean b1) {
        
      }
      
      @Override
      public void onDownMotionEvent() {
      
      }
      
      @Override
      public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // A drag that ends with state DOWN slides the filter bar back in; UP or STOP slides it
        // out.
        if (scrollState == ScrollState.DOWN) {
          showLayoutFilter();
        } else {
          hideLayoutFilter();
        }
      }
    });
    return v;
  }
  
  @Override
  public void onDestroyView() {
    // Removing a listener from a ViewTreeObserver that is no longer alive throws
    // IllegalStateException, so removal is skipped in that case.
    if (listView != null && listView.getViewTreeObserver().isAlive()) {
      listView.getViewTreeObserver().removeOnScrollChangedListener(this);
    }
    super.onDestroyView();
  }
  
  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    rvAdapter = new NewsAdapter(this, new ArrayList<News>());
    listView.setAdapter(rvAdapter);
    
    spAdapter = new NewsFragment.SpinnerArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, newsFilters);
    spAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
    spFilter.setAdapter(spAdapter);
    spFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(@NonNull AdapterView<?> parent, View view, int position, long id) {
        Log.e(TAG, "onItemSelected: " + parent.getItemAtPosition(position) + ",id=" + parent.getItemIdAtPosition(position));
        // Reselecting the current item does nothing. A new item resets load, but the list is
        // fetched only while this page is selected; otherwise onPageSelected fetches it later.
        if (parent.getItemIdAtPosition(position) != newsType) {
          newsType = parent.getItemIdAtPosition(position);
          if (isSelected) {
            load = false;
            firstLoad();
          }
        }
      }
      
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      
      }
    });
    // A pull-to-refresh runs the same reload path as onRequestReload.
    swipeRefreshLayout.setOnRefreshListener(new ReloadRefreshListener(new ReloadListener() {
      @Override
      public void onRequestReload() {
        LeagueNewsFragment.this.onRequestReload();
      }
      
      @Override
      public void onFinishReload() {
      
      }
    }));
    // If the spinner has not reported a selection yet, newsType is still -1 and this does nothing;
    // loading then starts from onItemSelected or onPageSelected.
    if (!load) firstLoad();
  }
  
  @Override
  public void onPageSelected(boolean isSelected) {
    this.isSelected = isSelected;
    if (isSelected) {
      if (!load) firstLoad();
    } else {
      // When the page is left and the activity asks for a forced reload of this fragment's tag,
      // the list is fetched again from page 0.
      if (leagueDetailActivity != null && leagueDetailActivity.isForceReload(fragmentTag)) {
        onRequestReload();
      }
    }
  }
  
  private void firstLoad() {
    if (!load && newsType >= 0) {
      page = 0;
      loading = false;
      // Moving to a new generation makes doGetNews callbacks from before this reload return
      // without touching page, loading or the list.
      requestGeneration++;
      ApiRequestHelper.doGetJson(getActivity(),
          getClass().getName(),
          getUrl(),
          new TypeToken<ResponseData<ArrayList<News>>>() {}.getType(),
          new SwipeRefreshLayoutResponseListener<ResponseData<ArrayList<News>>>(this) {
            @Override
            public void onResponse(ResponseData<ArrayList<News>> entity) {
              super.onResponse(entity);
              if (entity != null && entity.getStatus() == 200) {
                load = true;
                totalElements = entity.getPageInfo().getTotalElements();
                totalPages = entity.getPageInfo().getTotalPages();
                last = entity.getPageInfo().isLast();
                ArrayList<News> list = entity.getContent() == null ? new ArrayList<News>() : entity.getContent();
                // Page 0 replaces the adapter's list rather than appending to it, so a filter
                // change or refresh starts from a clean list.
                rvAdapter.newses = list;
                rvAdapter.notifyDataSetChanged();
              } else {
                DialogUtils.toast(getActivity(), "Có lỗi xảy ra: " + (entity == null ? "" : entity.getMessage()));
              }
            }
          },
          new InvalidTokenResponseErrorListener(leagueDetailActivity,
              LeagueNewsFragment.this,
              leagueDetailActivity.getDataPersistentHelper(),
              leagueDetailActivity.getInvalidTokenHelper()) {
            @Override
            public void onErrorResponse(VolleyError error) {
              super.onErrorResponse(error);
            }
          }, this);
    }
  }
  
  /**
   * Adds a type parameter only when newsType is not 0, and sends newsType minus one. For example,
   * leagueId 5, page 1 and newsType 2 give "/news?leagueId=5&page=1&size=12&type=1".
   */
  private String getUrl() {
    return leagueDetailActivity.getBaseApplication().getBaseHostV1() + "/news?" +
        "leagueId=" + leagueId +
        "&" +
        "page=" + page +
        "&size=" + size + (this.newsType == 0 ? "" : ("&type=" + (this.newsType - 1)));
  }
  
  private void doGetNews() {
    // Sends nothing while the page is not selected, while a next-page request is pending, or after
    // the server has reported the last page.
    if (isSelected && !loading && !last) {
      loading = true;
      // page is raised before getUrl is built, so the request asks for the next page.
      page++;
      // The generation is captured now so the callbacks can detect a firstLoad that started while
      // this request was pending.
      final int generation = requestGeneration;
      ApiRequestHelper.doGetJson(getActivity(),
          getClass().getName(),
          getUrl(),
          new TypeToken<ResponseData<ArrayList<News>>>() {}.getType(),
          new SwipeRefreshLayoutResponseListener<ResponseData<ArrayList<News>>>(this) {
            @Override
            public void onResponse(ResponseData<ArrayList<News>> entity) {
              super.onResponse(entity);
              if (generation != requestGeneration) return;
              if (entity != null && entity.getStatus() == 200) {
                totalElements = entity.getPageInfo().getTotalElements();
                totalPages = entity.getPageInfo().getTotalPages();
                last = entity.getPageInfo().isLast();
                if (page == 0) {
                  ArrayList<News> list = entity.getContent() == null ? new ArrayList<News>() : entity.getContent();
                  rvAdapter.newses.addAll(list);
                  rvAdapter.notifyDataSetChanged();
                } else {
                  // Appends only when the server's page number is below its page count and the
                  // list is not already larger than the total element count. For example, page 3
                  // of 3 pages is not appended.
                  if (entity.getPageInfo().getNumber() < entity.getPageInfo().getTotalPages() &&
                      rvAdapter.newses.size() <= entity.getPageInfo().getTotalElements()) {
                    ArrayList<News> list = entity.getContent() == null ? new ArrayList<News>() : entity.getContent();
                    rvAdapter.newses.addAll(list);
                    rvAdapter.notifyDataSetChanged();
                  }
                }
                load = true;
                loading = false;
              } else {
                DialogUtils.toast(getActivity(), "Có lỗi xảy ra: " + (entity == null ? "" : entity.getMessage()));
                // Lowering page again makes the next bottom-reached event request the same page.
                page--;
                loading = false;
              }
            }
          },
          new InvalidTokenResponseErrorListener(leagueDetailActivity,
              LeagueNewsFragment.this,
              leagueDetailActivity.getDataPersistentHelper(),
              leagueDetailActivity.getInvalidTokenHelper()) {
            @Override
            public void onErrorResponse(VolleyError error) {
              super.onErrorResponse(error);
              // Errors from an earlier generation are ignored, so they cannot lower the page
              // counter that firstLoad has reset.
              if (generation == requestGeneration) {
                page--;
                loading = false;
              }
            }
          }, this);
    }
  }
  
  @Override
  public void onReachBottom() {
    doGetNews();
  }
  
  @Override
  public void onScrollChanged() {
    // Fires when the last adapter item is visible and its row ends no more than heightThreshold
    // pixels below the list's bottom edge. With a height of 800, a bottom of 820 fires
    // (820 - 20 <= 800); a bottom of 821 does not.
    if (listView != null &&
        listView.getAdapter() != null &&
        listView.getChildAt(listView.getChildCount() - 1) != null &&
        listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1 &&
        listView.getChildAt(listView.getChildCount() - 1).getBottom() - heightThreshold <= listView.getHeight()) {
      // This runs on every qualifying scroll change; the loading flag in doGetNews keeps these
      // calls from sending more than one request at a time.
      onReachBottom();
    }
  }
  
  @Override
  public void onRequestReload() {
    Log.e(TAG, "onRequestReload");
    // load is cleared so that firstLoad passes its guard.
    load = false;
    firstLoad();
  }
  
  protected void navNewsDetail(News news, String type) {
    Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
    intent.putExtra("news", news);
    intent.putExtra("type", type);
    startActivity(intent);
  }
  
  /*List News*/
  private static class NewsAdapter extends BaseAdapter {
    private final LeagueNewsFragment owner;
    private ArrayList<News> newses;
    
    public NewsAdapter(LeagueNewsFragment owner, ArrayList<News> items) {
      this.owner = owner;
      this.newses = items;
    }
    
    @Override
    public int getCount() {
      return newses.size();
    }
    
    @Nullable
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
      final News news = (News) getItem(position);
      NewsViewHolder viewHolder;
      if (convertView == null) {
        convertView = LayoutInflater.
            from(parent.getContext())
            .inflate(R.layout.news_fragment_recyclerview_item, parent, false);
        viewHolder = new NewsViewHolder(convertView);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (NewsViewHolder) convertView.getTag();
      }
      if (news != null) {
        viewHolder.tvTitle.setText(news.getTitle());
        viewHolder.tvContent.setText(news.getDescription());
        viewHolder.tvDatetime.setText(Utils.formatFullDateNotSeconds(news.getCreatedTime()));
        if (!TextUtils.isEmpty(news.getThumbnail())) {
          Picasso.with(owner.getActivity()).load(Utils.replaceRepoUrl(news.getThumbnail())).into(viewHolder.ivImage);
        } else {
          // The pending Picasso request is cancelled so a recycled row does not later receive the
          // image of the item it showed before.
          Picasso.with(owner.getActivity()).cancelRequest(viewHolder.ivImage);
          viewHolder.ivImage.setImageDrawable(null);
        }
        int headerId = getNewsTypeIndex(news.getType());
        // Falls back to an empty label when newsFilters has no entry at that index.
        final String strType = owner.newsFilters.length > headerId ? owner.newsFilters[headerId] : "";
        viewHolder.tvNewsType.setText(strType);
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Clicks are ignored while the fragment is detached from its activity.
            if (owner.leagueDetailActivity != null) {
              owner.navNewsDetail(news, strType);
            }
          }
        });
      }
      return convertView;
    }
    
    @Override
    public long getItemId(int position) {
      final News news = (News) getItem(position);
      // The news id is used as the row id, which is why hasStableIds returns true.
      return news == null ? 0 : news.getId();
    }
    
    @Override
    public boolean hasStableIds() {
      return true;
    }
    
    @Override
    public Object getItem(int position) {
      return newses.get(position);
    }
    
    /**
     * Maps a news type to its spinner label index: 1 gives 2, 2 gives 3, and any other type gives
     * 1. This mirrors getUrl, where spinner id 2 sends type 1.
     */
    public int getNewsTypeIndex(final int newsType) {
      int pos;
      switch (newsType) {
        case 1:
          pos = 2;
          break;
        case 2:
          pos = 3;
          break;
        default:
          pos = 1;
          break;
      }
      return pos;
    }
    
    public class HeaderViewHolder {
      private final TextView tvTitle;
      
      public HeaderViewHolder(@NonNull View v) {
        tvTitle = (TextView) v.findViewById(R.id.text_view);
      }
    }
    
    public static class NewsViewHolder {
      private final LinearLayout layout;
      private final TextView tvTitle, tvContent, tvDatetime, tvNewsType;
      private final ImageView ivImage;
      
      public NewsViewHolder(@NonNull View v) {
        layout = (LinearLayout) v.findViewById(R.id.layout);
        tvTitle = (TextView) v.findViewById(R.id.news_fragment_recyclerview_item_tv_title);
        tvContent = (TextView) v.findViewById(R.id.news_fragment_recyclerview_item_tv_content);
        tvDatetime = (TextView) v.findViewById(R.id.news_fragment_recyclerview_item_tv_datetime);
        ivImage = (ImageView) v.findViewById(R.id.news_fragment_recyclerview_item_iv_image);
        tvNewsType = (TextView) v.findViewById(R.id.news_fragment_recyclerview_item_tv_news_type);
      }
    }
  }// END NewsAdapter
  
  /*Filter*/
  private ScrollState mScrollState;
  /**
   * Set while a slide animation runs, so show and hide never start a second animation on top of
   * it.
   */
  private boolean animatingLayoutFilter = false;

  private boolean isSpinnerShown() {
    return layoutFilter != null && layoutFilter.getVisibility() == View.VISIBLE;
  }

  private boolean isSpinnerHidden() {
    // Only GONE counts as hidden; an INVISIBLE bar is treated as neither shown nor hidden, so
    // neither method animates it.
    return layoutFilter != null && layoutFilter.getVisibility() == View.GONE;
  }

  public void showLayoutFilter() {
    if (isSpinnerHidden() && !animatingLayoutFilter && layoutFilter != null) {
      layoutFilter.clearAnimation();
      // The bar is made visible when the animation starts, so it can be seen sliding down from its
      // translated position to 0.
      ViewPropertyAnimator.animate(layoutFilter)
          .translationY(0)
          .setDuration(300)
          .setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
              animatingLayoutFilter = true;
              layoutFilter.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onAnimationEnd(Animator animation) {
              animatingLayoutFilter = false;
            }
          })
          .start();
    }
  }

  public void hideLayoutFilter() {
    if (isSpinnerShown() && !animatingLayoutFilter && layoutFilter != null) {
      layoutFilter.clearAnimation();
      // The bar slides up by its own height, for example -48 pixels for a 48-pixel bar, and is set
      // to GONE only after the animation ends.
      ViewPropertyAnimator.animate(layoutFilter)
          .translationY(-layoutFilter.getHeight())
          .setDuration(300)
          .setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
              animatingLayoutFilter = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
              animatingLayoutFilter = false;
              layoutFilter.setVisibility(View.GONE);
            }
          })
          .start();
    }
  }
  
  private int mPrevFirstVisiblePosition;
  private int mPrevScrolledChildrenHeight;
  /**
   * Starts at -1 and is clamped to 0, so the first scroll-down step adds nothing for a row whose
   * height was never measured.
   */
  private int mPrevFirstVisibleChildHeight = -1;
  private int mScrollY;
  private int mPrevScrollY;

  /**
   * Tracks the list's scroll offset and scroll direction from its first visible child.
   */
  protected void onCustomScrollChanged() {
    if (listView != null && listView.getChildCount() > 0) {
      int firstVisiblePosition = listView.getFirstVisiblePosition();
      
      View firstVisibleChild = listView.getChildAt(0);
      if (firstVisibleChild != null) {
        // Moving down one row adds the height of the row that has just scrolled out of view.
        // Moving up subtracts the height of the row that has come back into view.
        if (mPrevFirstVisiblePosition < firstVisiblePosition) {
          // scroll down
          int skippedChildrenHeight = 0;
          if (firstVisiblePosition - mPrevFirstVisiblePosition != 1) {
          }
          mPrevScrolledChildrenHeight += mPrevFirstVisibleChildHeight + skippedChildrenHeight;
          mPrevFirstVisibleChildHeight = firstVisibleChild.getHeight();
        } else if (firstVisiblePosition < mPrevFirstVisiblePosition) {
          // scroll up
          int skippedChildrenHeight = 0;
          if (mPrevFirstVisiblePosition - firstVisiblePosition != 1) {
          }
          mPrevScrolledChildrenHeight -= firstVisibleChild.getHeight() + skippedChildrenHeight;
          mPrevFirstVisibleChildHeight = firstVisibleChild.getHeight();
        } else if (firstVisiblePosition == 0) {
          mPrevFirstVisibleChildHeight = firstVisibleChild.getHeight();
        }
        if (mPrevFirstVisibleChildHeight < 0) {
          mPrevFirstVisibleChildHeight = 0;
        }
        // Scroll offset equals the heights of the rows above the first visible row minus that
        // row's top. For example, 300 pixels of rows above it and a top of -40 give 340.
        mScrollY = mPrevScrolledChildrenHeight - firstVisibleChild.getTop();
        mPrevFirstVisiblePosition = firstVisiblePosition;
        
        // A growing offset is recorded as UP and a shrinking one as DOWN. For example, 340
        // followed by 360 gives UP.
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
  
  
}// END
