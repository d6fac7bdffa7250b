/*
 * Shows one news article passed in the launching Intent, renders its HTML body in a WebView, and
 * loads related articles into a list below it. onCreate reads the article and toolbar title from
 * the Intent, binds the views, and starts the related-news request only when an article is
 * present; the response builds a NewsAdapter and sizes the list. The share button builds a share
 * id kept in fbShareId, which survives recreation through onSaveInstanceState and onCreate and is
 * read again by the share callback to post for points. Facebook lifecycle events are forwarded to
 * FacebookHelper from onCreate, onActivityResult, onSaveInstanceState and onDestroy.
 */
package vn.privanor.yosport;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.google.gson.reflect.TypeToken;
import com.jalsavan.library.view.MultiSwipeRefreshLayout;
import com.jalsavan.library.volley.SwipeRefreshLayoutResponseListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

import vn.privanor.yosport.app.MySwipeRefreshActionBarActivity;
import vn.privanor.yosport.model.News;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.util.DialogUtils;
import vn.privanor.yosport.util.FacebookHelper;
import vn.privanor.yosport.util.InvalidTokenHelper;
import vn.privanor.yosport.util.NavigationUtils;
import vn.privanor.yosport.util.Utils;
import vn.privanor.yosport.volley.ApiRequestHelper;
import vn.privanor.yosport.volley.InvalidTokenResponseErrorListener;

public class NewsDetailActivity extends MySwipeRefreshActionBarActivity {
    private static final String TAG = NewsDetailActivity.class.getSimpleName();

    /**
     * Article read from the "news" Intent extra; null when the extra is missing, in which case no
     * content is bound and the related section is hidden.
     */
    private News news;
    /**
     * Value of the "type" extra, shown as the toolbar title; NewsAdapter passes a newsFilters
     * entry here when it opens a related article.
     */
    private String type;

    private TextView tvTitle;
    private TextView tvDatetime;
    private TextView tvDesc;
    private TextView tvContent;
    private ImageView ivImage;
    private WebView wv;
    private ListView lvRelated;
    private Toolbar toolbar;
    private ImageButton toolbarBtShare;
    private LinearLayout layoutRelated;

    /**
     * Labels from R.array.news_filter, indexed by NewsAdapter.getNewsTypeIndex to pick the title
     * passed to the next detail screen.
     */
    private String[] newsFilters;
    private NewsAdapter relatedAdapter;

    private FacebookHelper facebookHelper;
    private InvalidTokenHelper invalidTokenHelper;
    /**
     * Share id made on the last share click and read by facebookShareCallback on success; it is
     * saved and restored so a share that finishes after recreation still uses the same id.
     */
    private String fbShareId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The callback handed to FacebookHelper is a field initializer, so it already exists here
        // because field initializers run at construction, before onCreate.
        invalidTokenHelper = new InvalidTokenHelper(this, dataPersistentHelper);
        facebookHelper = new FacebookHelper(this, facebookShareCallback);
        facebookHelper.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            fbShareId = savedInstanceState.getString("fbShareId");

        if (getIntent() != null) {
            news = (News) getIntent().getSerializableExtra("news");
            type = getIntent().getStringExtra("type");
        }

        setContentView(R.layout.news_detail_activity);
        // The view with id swipe must be a MultiSwipeRefreshLayout, otherwise the cast on the next
        // line throws ClassCastException.
        setSwipeRefreshLayout((SwipeRefreshLayout) findViewById(R.id.swipe));
        ((MultiSwipeRefreshLayout) swipeRefreshLayout)
                .setSwipeableChildren(R.id.scroll_view);
        tvContent = (TextView) findViewById(R.id.news_details_activity_tv_content);
        tvTitle = (TextView) findViewById(R.id.news_details_activity_tv_title);
        tvDatetime = (TextView) findViewById(R.id.news_details_activity_tv_datetime);
        tvDesc = (TextView) findViewById(R.id.news_details_activity_tv_desc);
        ivImage = (ImageView) findViewById(R.id.news_details_activity_iv_image);
        wv = (WebView) findViewById(R.id.webview);
        lvRelated = (ListView) findViewById(R.id.news_details_activity_lv_related);
        layoutRelated = (LinearLayout) findViewById(R.id.news_details_activity_layout_related);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(type);
        toolbar.setLogo(R.drawable.iclogo);
        toolbarBtShare = (ImageButton) toolbar.findViewById(R.id.toolbar_bt_share);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Overview mode and wide viewport are turned off so the page keeps the meta viewport width
        // built below, and the transparent background lets the activity background show through
        // the transparent CSS.
        wv.getSettings().setLoadWithOverviewMode(false);
        wv.getSettings().setUseWideViewPort(false);
        wv.setBackgroundColor(Color.TRANSPARENT);

        newsFilters = getResources().getStringArray(R.array.news_filter);

        if (news != null) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int height = displaymetrics.heightPixels;
            int width = displaymetrics.widthPixels;

            // Wrap the article HTML so it fits the screen width on a transparent, white-text page
            String head = "<html><head><meta name='viewport' content='width="
                    + width
                    + ", initial-scale=1'/><style>"
                    + "body {background:transparent !important}\n"
                    + "div,img {max-width: 100% !important; height: auto !important}\n"
                    + "div, span, body, strong {color: #ffffff !important; background-color: transparent !important; font-size: 14 !important;}"
                    + "</style></head><body style='background-color:transparent;'>";
            String bottom = "</body></html>";
            // The viewport width is the screen width in pixels, for example 1080 on a 1080x1920
            // screen. The stylesheet caps div and img at that width. The data is passed as UTF-8
            // text with no base URL, so it is not treated as base64.
            wv.loadDataWithBaseURL(null, head + news.getContent() + bottom, "text/html", "UTF-8", null);

            tvTitle.setText(news.getTitle());
            tvDesc.setText(news.getDescription());
            tvDatetime.setText(Utils.formatFullDateNotSeconds(news
                    .getCreatedTime()));
            toolbarBtShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stays empty when no user is logged in, so the share id is built with an
                    // empty user part.
                    String userId = "";
                    if (dataPersistentHelper.getLoginUser() != null)
                        userId = "" + dataPersistentHelper.getLoginUser().getId();

                    // A new id is built on every click, replacing the previous one; the same "
                    // news" literal, leading space included, is passed again when posting for
                    // points in onSuccess.
                    fbShareId = Utils.getGamificationFacebookShareId(userId, baseApplication.getDeviceId_2(), " news", "" + news.getId());

                    facebookHelper.shareNews(news, userId, fbShareId);
                }
            });

            // Only called here because the request URL needs news.getId().
            doGetRelatedNews();
        } else {
            layoutRelated.setVisibility(View.GONE);
        }
    }

    private void doGetRelatedNews() {
        ApiRequestHelper.doGetJson(this, getClass().getName(),
                baseApplication.getBaseHostV1() + "/news/" + news.getId() + "/related/",
                new TypeToken<ResponseData<ArrayList<News>>>() {
                }.getType(),
                new SwipeRefreshLayoutResponseListener<ResponseData<ArrayList<News>>>(this) {
                    @Override
                    public void onResponse(ResponseData<ArrayList<News>> entity) {
                        super.onResponse(entity);

                        // Status is the value inside the response body, not the HTTP code; any
                        // other value, or a null entity, shows a toast instead.
                        if (entity != null && entity.getStatus() == 200) {
                            // The adapter is created even for an empty or null list, since
                            // getCount returns 0 for null, and requestLayout then works out a
                            // height of 0.
                            relatedAdapter = new NewsAdapter(NewsDetailActivity.this, entity.getContent());
                            lvRelated.setAdapter(relatedAdapter);

                            if (entity.getContent() == null
                                    || entity.getContent().size() == 0)
                                layoutRelated.setVisibility(View.GONE);
                            else
                                layoutRelated.setVisibility(View.VISIBLE);
                            requestLayout();
                        } else
                            com.jalsavan.library.util.DialogUtils.toast(NewsDetailActivity.this, "Có lỗi xảy ra: " + (entity == null ? "" : entity.getMessage()));
                    }
                }, new InvalidTokenResponseErrorListener(this, getDataPersistentHelper(), getInvalidTokenHelper()) {
                    @Override
                    public void onErrorResponse(@NonNull VolleyError error) {
                        super.onErrorResponse(error);
                    }
                }, this);
    }

    /**
     * Sets the list height to every row's height plus one divider stroke between rows, e.g. 3
     * items at 100px with a 2px stroke give 300 + 2 * 2 = 304px; with no adapter yet nothing
     * changes.
     */
    protected void requestLayout() {
        if (relatedAdapter != null) {
            ViewGroup.LayoutParams params = lvRelated.getLayoutParams();
            int count = relatedAdapter.getCount();
            int difHeight = getResources().getDimensionPixelSize(R.dimen.news_related_item_height);
            int height = count * difHeight;
            params.height = height + ((relatedAdapter.getCount() == 0 ? 0 : relatedAdapter.getCount() - 1) * getResources().getDimensionPixelSize(R.dimen.common_small_stroke_width));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on so FacebookHelper can finish a share dialog started from the share
        // button.
        facebookHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        facebookHelper.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate so fbShareId is still known if the activity is
        // recreated before the share result arrives.
        outState.putString("fbShareId", fbShareId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        facebookHelper.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.account, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Up navigation simply finishes this activity, returning to whatever screen launched it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Used when building the error listener for the related-news request.
     */
    public InvalidTokenHelper getInvalidTokenHelper() {
        return invalidTokenHelper;
    }

    public void setInvalidTokenHelper(InvalidTokenHelper invalidTokenHelper) {
        this.invalidTokenHelper = invalidTokenHelper;
    }

    /**
     * Called by FacebookHelper after a share; cancel and error only delegate to the base callback.
     */
    private FacebookHelper.MyFacebookShareCallback facebookShareCallback = new FacebookHelper.MyFacebookShareCallback(this) {
        @Override
        public void onCancel() {
            super.onCancel();
        }

        @Override
        public void onError(FacebookException error) {
            super.onError(error);
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            Log.e(TAG, "do fuck, result=" + result + ",post id=" + result.getPostId());
            super.onSuccess(result);

            // Reads the object FacebookHelper holds for the pending share and casts it to News,
            // then posts it with the fbShareId set at click time or restored from saved state.
            if (facebookHelper != null) {
                News mNews = (News) facebookHelper.getPendingObject();
                facebookHelper.postFacebookShareForPoints(fbShareId, mNews.getId() + "", " news", result);
            }
        }
    };

    /**
     * Static, so it keeps an explicit owner reference used for Picasso's context, newsFilters and
     * finishing the activity when a row is tapped.
     */
    private static class NewsAdapter extends BaseAdapter {
        private final ArrayList<News> newses;
        private final NewsDetailActivity owner;

        public NewsAdapter(NewsDetailActivity owner, ArrayList<News> newses) {
            this.owner = owner;
            this.newses = newses;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so getItem is never called on it.
            return newses == null ? 0 : newses.size();
        }

        @Override
        public Object getItem(int position) {
            return newses.get(position);
        }

        @Override
        public long getItemId(int position) {
            News news = (News) getItem(position);
            // Ids come from the article id, which is what makes the true from hasStableIds hold
            // for rows with distinct articles.
            return news == null ? 0 : news.getId();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public
        @Nullable
        View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            final News news = (News) getItem(position);
            final NewsViewHolder viewHolder;

            // A new row is inflated only when no recycled view is given; recycled rows reuse the
            // holder stored in the tag.
            if (null == convertView) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_detail_activity_listview_item, parent, false);
                viewHolder = new NewsViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (NewsViewHolder) convertView.getTag();
            }

            if (news != null) {
                // The text goes through Html.fromHtml so the entity prefix renders as a »
                // character before the title.
                viewHolder.tvTitle.setText(Html.fromHtml(
                        "&#187; " + news.getTitle()));

                viewHolder.tvContent.setText(news.getDescription());
                viewHolder.tvDatetime.setText(Utils.formatFullDateNotSeconds(news
                        .getCreatedTime()));

                // An empty thumbnail skips loading and clears the ImageView.
                if (!TextUtils.isEmpty(news.getThumbnail())) {
                    Picasso.with(owner)
                            .load(Utils.replaceRepoUrl(news.getThumbnail()))
                            .into(viewHolder.ivImage);
                } else {
                    // A recycled row may still have a load pending from its earlier article;
                    // cancelling it stops that image from landing in this row.
                    Picasso.with(owner).cancelRequest(viewHolder.ivImage);
                    viewHolder.ivImage.setImageDrawable(null);
                }

                int headerId = getNewsTypeIndex(news.getType());
                // Falls back to an empty label when the index is past the array, e.g. type 2 gives
                // index 3, which needs at least four entries in news_filter.
                String strType = owner.newsFilters.length > headerId ? owner.newsFilters[headerId] : "";
                final String filter = strType;

                viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens a new detail screen for the tapped article and finishes this one,
                        // so moving between related articles does not pile up detail screens.
                        NavigationUtils.navNewsDetail(owner, news, filter);
                        owner.finish();
                    }
                });
            }

            return convertView;
        }

        /**
         * Holds one row's views, looked up once at inflate time and reused through the view tag.
         */
        public static class NewsViewHolder {
            private final LinearLayout layout;
            private final TextView tvTitle;
            private final TextView tvContent;
            private final TextView tvDatetime;
            private final ImageView ivImage;

            public NewsViewHolder(@NonNull View v) {
                this.layout = (LinearLayout) v.findViewById(R.id.layout);
                this.tvTitle = (TextView) v.findViewById(R.id.news_detail_activity_listview_item_tv_title);
                this.tvContent = (TextView) v.findViewById(R.id.news_detail_activity_listview_item_tv_content);
                this.tvDatetime = (TextView) v.findViewById(R.id.news_detail_activity_listview_item_tv_datetime);
                this.ivImage = (ImageView) v.findViewById(R.id.news_detail_activity_listview_item_iv_image);
            }
        }

        // Maps a news type to its index in the news_filter array
        public int getNewsTypeIndex(int type) {
            // Types other than 1 and 2 keep the default index 1; type 1 maps to 2 and type 2 to 3.
            int index = 1;
            switch (type) {
                case 1:
                    index = 2;
                    break;
                case 2:
                    index = 3;
                    break;
            }

            return index;
        }

    }
}
