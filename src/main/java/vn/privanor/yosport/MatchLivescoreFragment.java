/*
 * Shows a livescore website inside an embedded WebView on one page of the match detail screen. The
 * match passed to instance travels in the fragment arguments and is read back in onAttach. The
 * WebView is bound in onCreateView and configured and loaded once in onActivityCreated, which runs
 * after the view exists. Links followed inside the page stay in the same view.
 */
package vn.privanor.yosport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalsavan.library.listener.OnPageSelectedListener;

import vn.privanor.yosport.model.Match;

public class MatchLivescoreFragment extends MatchDetailActivity.MatchDetailChildFragment implements OnPageSelectedListener {

    private static final String TAG = MatchLivescoreFragment.class.getSimpleName();
    private WebView wv;
    private final boolean load = false;

    @Nullable
    private Match match;

    /**
     * The match is stored as a Serializable argument, so it is rebuilt from the arguments on each
     * attach.
     */
    public static Fragment instance(String tag, Match match) {
        MatchLivescoreFragment fragment = new MatchLivescoreFragment();
        Bundle args = new Bundle();
        args.putString("tag", tag);
        args.putSerializable("match", match);
        fragment.setArguments(args);
        return fragment;
    }

    public boolean loading;

    public MatchLivescoreFragment() {
        loading = false;
    }

    @Nullable
    public Match getMatch() {
        return match;
    }

    public void setMatch(Match match) {
        this.match = match;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle data = getArguments();
        // With no arguments the match is null, and getMatch returns null.
        if (data != null) {
            this.match = (Match) data.getSerializable("match");
        } else {
            this.match = null;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.match_livescore_fragment, container, false);

        wv = (WebView) v.findViewById(R.id.webview);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView has bound wv, and firstLoad depends on that.
        firstLoad();
    }

    @Override
    public void onPageSelected(boolean isSelected) {
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void firstLoad() {
        // JavaScript is enabled because the loaded site is rendered as a normal web page.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // Returning true after loadUrl keeps clicked links inside this WebView instead of handing
        // them to an external browser.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(
                    @NonNull WebView view, String url) {
                Log.i(TAG, "Processing webview url click...");
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(TAG, "Finished loading URL: " + url);
            }

            // Load errors are only logged. The page is not retried and no message is shown to the
            // user.
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                Log.e(TAG, "Error: " + description);

            }

        });

        wv.loadUrl("http://android.livescore.com/");
    }
}
