/*
 * Loads a match's comments from the API in pages of six and shows them in a list. It appends
 * further pages when the user drags to the bottom of the list, and posts a new comment that is
 * then inserted at the top. onCreate reads the match from the arguments. onCreateView binds the
 * views, and onActivityCreated builds the adapter, wires the input and send button, and starts the
 * first load. The paging state (page, loading, last) is shared between onScrollChanged,
 * onReachBottom and the request callbacks, and getMatchComments resets the page to 0.
 */
package vn.privanor.yosport;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.gson.reflect.TypeToken;
import com.jalsavan.library.util.DialogUtils;
import com.jalsavan.library.view.MultiSwipeRefreshLayout;
import com.jalsavan.library.volley.SwipeRefreshLayoutResponseListener;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

import vn.privanor.yosport.model.CommentMatch;
import vn.privanor.yosport.model.Match;
import vn.privanor.yosport.model.respone.ResponseData;
import vn.privanor.yosport.util.ApiFunctionHelper;
import vn.privanor.yosport.util.Utils;
import vn.privanor.yosport.volley.ApiRequestHelper;
import vn.privanor.yosport.volley.InvalidTokenResponseErrorListener;

/**
 * Shows the comments of a match and lets a logged-in user post a new one.
 */
public class MatchCommentFragment extends MatchDetailActivity.MatchDetailChildFragment implements ObservableScrollViewCallbacks {
    /**
     * List whose scroll callbacks, delivered to onScrollChanged, decide when the next page is
     * requested.
     */
    private ObservableListView listView;
    private CommentAdapter rvAdapter;
    /**
     * Screen width and height in pixels, filled once in onCreate.
     */
    private Point screenPoint;
    /**
     * Taken from the "match" argument; it stays null when the fragment was created without
     * arguments, and getMatchComments then only shows a toast.
     */
    @Nullable
    private Match match;
    private EditText etContent;
    private Button btComment;
    /**
     * Zero-based index of the page last requested. It is raised before a further page is fetched,
     * lowered again when that fetch fails, and set back to 0 by getMatchComments.
     */
    private int page = 0;
    /**
     * Sent as the size query parameter, so each request asks for six comments.
     */
    private final int size = 6;
    /**
     * Set from the pageInfo of each successful paged response in onReachBottom.
     */
    private long totalElements = 0;
    private int totalPages = 0;
    /**
     * Once true, onReachBottom sends no more requests.
     */
    private boolean last = false;
    /**
     * Blocks a second page request while one is in flight; both the success and error callbacks of
     * onReachBottom clear it.
     */
    public boolean loading = false;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MatchCommentFragment() {
    }

    @SuppressWarnings("unused")
    public static MatchCommentFragment instance(String tag, Match match) {
        MatchCommentFragment fragment = new MatchCommentFragment();
        Bundle data = new Bundle();
        data.putString("tag", tag);
        data.putSerializable("match", match);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built through the empty constructor without
        // setArguments.
        Bundle data = getArguments();
        if (data != null) {
            match = (Match) data.getSerializable("match");
        } else {
            match = null;
        }
        screenPoint = new Point();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // On HONEYCOMB_MR2 and later the size comes from getSize; older versions fall back to the
        // deprecated getWidth and getHeight.
        if (Utils.isAndroidVersionAvailable(Build.VERSION_CODES.HONEYCOMB_MR2)) {
            display.getSize(screenPoint);
        } else {
            //noinspection deprecation
            screenPoint.set(display.getWidth(), display.getHeight());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.match_comment_fragment, container, false);
        listView = (ObservableListView) v.findViewById(R.id.match_comment_fragment_rv_comments);
        etContent = (EditText) v.findViewById(R.id.match_comment_fragment_et_comment);
        btComment = (Button) v.findViewById(R.id.match_comment_fragment_bt_comment);
        // Hands the refresh layout to the base class, then names the comment list as its swipeable
        // child.
        setSwipeRefreshLayout((MultiSwipeRefreshLayout) v.findViewById(R.id.swipe));
        ((MultiSwipeRefreshLayout) swipeRefreshLayout).setSwipeableChildren(R.id.match_comment_fragment_rv_comments);
        etContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(btComment.getText().toString().trim())) {
                    btComment.setEnabled(false);
                } else {
                    btComment.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The send button starts disabled until text is typed.
        btComment.setEnabled(false);
        // Registers this fragment so that scroll events reach onScrollChanged.
        listView.setScrollViewCallbacks(this);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty view shows a fixed message. It has to be added to the list's parent, because
        // setEmptyView only toggles visibility between the list and this view based on the adapter
        // count.
        View emptyListView = getActivity().getLayoutInflater().inflate(R.layout.empty_listview, null, false);
        emptyListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((TextView) emptyListView.findViewById(R.id.text_view)).setText("M\u1ee5c n\u00e0y hi\u1ec7n t\u1ea1i kh\u00f4ng c\u00f3 b\u00ecnh lu\u1eadn n\u00e0o");
        ((ViewGroup) listView.getParent()).addView(emptyListView);
        listView.setEmptyView(emptyListView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts with an empty list so the empty view shows until the first response arrives;
        // getMatchComments later swaps in the server list.
        rvAdapter = new CommentAdapter(this, new ArrayList<CommentMatch>());
        listView.setAdapter(rvAdapter);
        // Enables the send button only when the trimmed input is non-empty, so typing "   " keeps
        // it disabled.
        etContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
                    btComment.setEnabled(false);
                } else {
                    btComment.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        btComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: empty text gives a toast, a user who is not logged in
                // gets the login dialog, and only then is the comment sent.
                hideKeyboard();

                if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
                    DialogUtils.toast(getActivity(), R.string.comment_empty);
                } else if (!matchDetailActivity.getDataPersistentHelper().isUserLogin()) {
                    matchDetailActivity.showViettelPaymentMethodDialog(getString(R.string.title_login_register), getString(R.string.comment_need_log_in));
                } else {
                    // The text is read and trimmed before the field is cleared, since clearing
                    // first would send an empty string.
                    String content = etContent.getText().toString().trim();
                    etContent.setText("");
                    ApiFunctionHelper.doCommentMatch(getActivity(), getClass().getName(), match, content,
                            new SwipeRefreshLayoutResponseListener<ResponseData<CommentMatch>>(MatchCommentFragment.this) {
                                @Override
                                public void onResponse(@Nullable ResponseData<CommentMatch> responseData) {
                                    super.onResponse(responseData);
                                    // With status 200 the created comment is inserted at index 0,
                                    // so it appears at the top without reloading; any other status
                                    // or a null body shows the failure toast.
                                    if (responseData != null && responseData.getStatus() == 200) {
                                        rvAdapter.comments.add(0, responseData.getContent());
                                        rvAdapter.notifyDataSetChanged();
                                    } else {
                                        DialogUtils.toast(MatchCommentFragment.this.getActivity(), matchDetailActivity.getString(R.string.comment_failed));
                                    }
                                }
                            }, new InvalidTokenResponseErrorListener(matchDetailActivity, matchDetailActivity.getDataPersistentHelper(), matchDetailActivity.getInvalidTokenHelper()) {
                        @Override
                        public void onErrorResponse(@NonNull VolleyError error) {
                            super.onErrorResponse(error);
                            error.printStackTrace();
                            // The toast is posted through runOnUiThread so it is shown on the main
                            // thread.
                            MatchCommentFragment.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtils.toast(MatchCommentFragment.this.getActivity(), matchDetailActivity.getString(R.string.comment_failed));
                                }
                            });
                        }
                    }, MatchCommentFragment.this);
                }
            }
        });

        // Clears focus and hides the keyboard, then loads. Loading must come after setAdapter,
        // because its callback writes into rvAdapter.
        etContent.clearFocus();
        hideKeyboard();
        getMatchComments();
    }

    /**
     * Requests page 0 and replaces the whole adapter list with the result. For a match with id 42
     * the URL is the v1 base host plus "/matchs/42/comments?page=0&size=6".
     */
    private void getMatchComments() {
        if (match == null) {
            DialogUtils.toast(getActivity(), R.string.comment_match_empty);
        } else {
            page = 0;
            ApiRequestHelper.doGetJson(getActivity(), getClass().getName(), matchDetailActivity.getBaseApplication().getBaseHostV1() +
                            String.format("/matchs/%s/comments", match.getId()) + "?page=" + page + "&size=" + size,
                    new TypeToken<ResponseData<ArrayList<CommentMatch>>>() {
                    }.getType(),
                    new SwipeRefreshLayoutResponseListener<ResponseData<ArrayList<CommentMatch>>>(this) {
                        @Override
                        public void onResponse(@Nullable ResponseData<ArrayList<CommentMatch>> responseData) {
                            super.onResponse(responseData);
                            if (responseData != null && responseData.getStatus() == 200) {
                                rvAdapter.comments = responseData.getContent();
                                rvAdapter.notifyDataSetChanged();
                                // Returns the list to the top so the freshly loaded first page is
                                // visible.
                                listView.scrollTo(0, 0);
                            } else {
                                // A non-200 status shows a toast with a fixed prefix plus the
                                // server message; a null body shows the prefix alone.
                                DialogUtils.toast(MatchCommentFragment.this.getActivity(), "C\u00f3 l\u1ed7i x\u1ea3y ra: " + (responseData == null ? "" : responseData.getMessage()));
                            }
                        }
                    }, new InvalidTokenResponseErrorListener(matchDetailActivity, matchDetailActivity.getDataPersistentHelper(),
                    matchDetailActivity.getInvalidTokenHelper()) {
                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    super.onErrorResponse(error);
                }
            }, this);
        }
    }

    /**
     * Does nothing while a request is running or after the last page. It raises page before
     * building the URL, so after the first load (page 0) the first bottom reach asks for page=1.
     */
    private void onReachBottom() {
        if (!loading && !last) {
            loading = true;
            page++;

            ApiRequestHelper.doGetJson(getActivity(), getClass().getName(), matchDetailActivity.getBaseApplication().getBaseHostV1() +
                            String.format("/matchs/%s/comments", match.getId()) + "?page=" + page + "&size=" + size,
                    new TypeToken<ResponseData<ArrayList<CommentMatch>>>() {
                    }.getType(),
                    new SwipeRefreshLayoutResponseListener<ResponseData<ArrayList<CommentMatch>>>(this) {
                        @Override
                        public void onResponse(@Nullable ResponseData<ArrayList<CommentMatch>> responseData) {
                            super.onResponse(responseData);
                            if (responseData != null && responseData.getStatus() == 200) {
                                // Stores the server's totals and last flag; last then stops
                                // further calls.
                                totalElements = responseData.getPageInfo().getTotalElements();
                                totalPages = responseData.getPageInfo().getTotalPages();
                                last = responseData.getPageInfo().isLast();
                                // Appends only when the response's page number is below totalPages
                                // and the list holds no more than totalElements. For example, with
                                // number 1, totalPages 3, 6 items held and totalElements 15, the
                                // page is appended.
                                if (responseData.getPageInfo().getNumber() < responseData.getPageInfo().getTotalPages()) {
                                    if (rvAdapter.comments.size() <= responseData.getPageInfo().getTotalElements()) {
                                        rvAdapter.comments.addAll(responseData.getContent());
                                        rvAdapter.notifyDataSetChanged();
                                    }
                                }
                            } else {
                                DialogUtils.toast(MatchCommentFragment.this.getActivity(), "C\u00f3 l\u1ed7i x\u1ea3y ra: " + (responseData == null ? "" : responseData.getMessage()));
                                // Lowers the page again, so the next bottom reach retries the same
                                // page.
                                page--;
                            }
                            // Cleared on both branches, so a failed page does not block later
                            // attempts.
                            loading = false;
                        }
                    }, new InvalidTokenResponseErrorListener(matchDetailActivity, matchDetailActivity.getDataPersistentHelper(),
                    matchDetailActivity.getInvalidTokenHelper()) {
                @Override
                public void onErrorResponse(@NonNull VolleyError error) {
                    super.onErrorResponse(error);
                    // A network or token error also rolls back page and clears loading, which
                    // keeps a retry possible.
                    page--;
                    loading = false;
                }
            }, this);
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Checks only while the user is dragging and the list has at least one child. The next
        // page loads when the last adapter item is the last visible one and its bottom edge lies
        // within the list height. For example, with 10 items, last visible position 9 and child
        // bottom 800 against a height of 800, the next page loads.
        if (dragging && listView != null && listView.getAdapter() != null && listView.getChildAt(listView.getChildCount() - 1) != null) {
            if (listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1 && listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView.getHeight()) {
                onReachBottom();
            }
        }
    }

    /**
     * No-op; the scroll callback interface requires it.
     */
    @Override
    public void onDownMotionEvent() {
    }

    /**
     * No-op; the scroll callback interface requires it.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState arg0) {
    }

    /**
     * Backs the list with a list of comments. getMatchComments replaces the list reference, while
     * posting and paging change it in place; each path calls notifyDataSetChanged afterward.
     */
    private static class CommentAdapter extends BaseAdapter {

        private ArrayList<CommentMatch> comments;
        private final MatchCommentFragment owner;

        public CommentAdapter(MatchCommentFragment owner, ArrayList<CommentMatch> items) {
            this.owner = owner;
            comments = items;
        }

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Nullable
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Reuses a recycled row when one is passed in and takes its ViewHolder from the tag;
            // otherwise it inflates a new row and stores a new holder as the tag.
            View returnView = convertView;
            final CommentMatch comment = (CommentMatch) getItem(position);
            final ViewHolder viewHolder;
            if (convertView == null) {
                returnView = LayoutInflater.from(parent.getContext()).inflate(R.layout.match_comment_fragment_recyclerview_item, parent, false);
                viewHolder = new ViewHolder(returnView);
                returnView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) returnView.getTag();
            }

            // Fields are filled only for a non-null item; the date text comes from
            // Utils.formatDateMatchTime applied to the creation time.
            if (comment != null) {
                viewHolder.tvUsername.setText(comment.getAuthorDisplay());
                viewHolder.tvComment.setText(comment.getContent());
                viewHolder.tvDate.setText(Utils.formatDateMatchTime(comment.getCreatedTime()));
            }

            return returnView;
        }

        /**
         * Uses the comment's own id, or 0 for a null entry; because hasStableIds returns true, the
         * ListView treats these ids as naming the same item across data changes.
         */
        @Override
        public long getItemId(int position) {
            CommentMatch comment = (CommentMatch) getItem(position);
            return comment == null ? 0 : comment.getId();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Caches the row's child views, so each bind in getView avoids repeating findViewById.
         */
        public static class ViewHolder {

            private final TextView tvUsername;
            private final TextView tvComment;
            private final TextView tvDate;
            private final LinearLayout layout;

            public ViewHolder(@NonNull View v) {
                tvComment = (TextView) v.findViewById(R.id.match_comment_fragment_recyclerview_item_tv_comment);
                tvUsername = (TextView) v.findViewById(R.id.match_comment_fragment_recyclerview_item_tv_username);
                tvDate = (TextView) v.findViewById(R.id.match_comment_fragment_recyclerview_item_tv_comment_date);
                layout = (LinearLayout) v.findViewById(R.id.layout);
            }
        }
    }


}
