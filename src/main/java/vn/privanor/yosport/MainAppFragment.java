package vn.privanor.yosport;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.jalsavan.library.app.BackPressedFragment;
import com.jalsavan.library.listener.OnPageSelectedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import vn.privanor.yosport.listener.RequestReloadListener;
import vn.privanor.yosport.util.Utils;

/**
 * Content of the main screen: a pager with the home, news, video and TV tabs. The tabs reach it
 * through getParentFragment() for the shared refresh bar, their reload flags and the welcome
 * layout.
 */
public class MainAppFragment extends BackPressedFragment implements ViewPager.OnPageChangeListener, RequestReloadListener {
    public static final String TAG_HOME = "TAG_HOME";
    public static final String TAG_NEWS = "TAG_NEWS";
    public static final String TAG_VIDEO = "TAG_VIDEO";
    public static final String TAG_TIVI = "TAG_TIVI";

    /**
     * Read by MainDrawerMenuFragment, whose "Home" button selects page 0.
     */
    protected ViewPager viewPager;
    private PagerSlidingTabStrip slidingTabLayout;
    private MainTabPagerAdapter viewPagerAdapter;
    private ProgressBar progressBar;

    private LinearLayout layoutWelcome;
    /**
     * True while the welcome layout may be shown; hideWelcomeMobileLayout clears it for good.
     */
    private boolean welcomeMobileShown;

    private final ArrayList<String> tags = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();
    private final ConcurrentHashMap<String, Boolean> mapReloads = new ConcurrentHashMap<>();

    private MainDrawerActivity mainDrawerActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainDrawerActivity = (MainDrawerActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainDrawerActivity = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.main_app_fragment, container, false);
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        slidingTabLayout = (PagerSlidingTabStrip) v.findViewById(R.id.sliding_tabs);
        slidingTabLayout.setFillViewport(true);
        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        layoutWelcome = (LinearLayout) v.findViewById(R.id.main_app_fragment_layout_welcome);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tags.clear();
        titles.clear();
        addTab(TAG_HOME, R.string.main_tab_home);
        addTab(TAG_NEWS, R.string.main_tab_news);
        addTab(TAG_VIDEO, R.string.main_tab_video);
        addTab(TAG_TIVI, R.string.main_tab_tivi);

        // Keeps every tab alive, so each one keeps its data and its reload flag while hidden.
        viewPager.setOffscreenPageLimit(tags.size());
        // Child fragment manager: the tabs find this fragment through getParentFragment().
        viewPagerAdapter = new MainTabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);
        slidingTabLayout.setViewPager(viewPager);
        slidingTabLayout.setOnPageChangeListener(this);

        // The welcome layout greets a number detected over 3G and offers login and register.
        welcomeMobileShown = mainDrawerActivity != null && mainDrawerActivity.isAutoDetectNumber();
        if (welcomeMobileShown) {
            ((TextView) layoutWelcome.findViewById(R.id.main_app_fragment_tv_welcome)).setText(getString(R.string.main_app_welcome_mobile,
                    Utils.normalizeMsisdnWithZero(mainDrawerActivity.getDataPersistentHelper().getAutoMsisdn())));
            ((Button) layoutWelcome.findViewById(R.id.main_app_fragment_bt_welcome_login)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mainDrawerActivity != null) {
                        mainDrawerActivity.doAutoLogin3G();
                    }
                }
            });
            ((Button) layoutWelcome.findViewById(R.id.main_app_fragment_bt_welcome_register)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mainDrawerActivity != null) {
                        mainDrawerActivity.showAutoSuggestWapSubs();
                    }
                }
            });
        }
        layoutWelcome.setVisibility(welcomeMobileShown ? View.VISIBLE : View.GONE);
    }

    private void addTab(String tag, int title) {
        tags.add(tag);
        titles.add(getString(title));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Every created tab learns whether it is now the shown one: News, Video and TV load on
        // their first selection and check their reload flag when left.
        for (int i = 0; i < viewPagerAdapter.getCount(); i++) {
            Fragment fragment = viewPagerAdapter.mapTagFragment.get(tags.get(i));
            if (fragment instanceof OnPageSelectedListener && fragment.isAdded()) {
                ((OnPageSelectedListener) fragment).onPageSelected(i == position);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Marks every tab for reload and reloads the shown one at once.
     */
    @Override
    public void onRequestReload() {
        for (Map.Entry<String, Boolean> entry : mapReloads.entrySet()) {
            entry.setValue(true);
        }
        if (viewPager != null && viewPagerAdapter != null) {
            Fragment fragment = viewPagerAdapter.mapTagFragment.get(tags.get(viewPager.getCurrentItem()));
            if (fragment instanceof RequestReloadListener && fragment.isAdded()) {
                ((RequestReloadListener) fragment).onRequestReload();
            }
        }
    }

    /**
     * Shows or hides the thin progress bar above the tabs' content.
     */
    public void setRefreshing(boolean refreshing) {
        if (progressBar != null) {
            progressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Check if tag is force reload.
     *
     * @param tag The tag
     * @return True if tag is force reload
     */
    public boolean isForceReload(String tag) {
        Boolean reload = mapReloads.get(tag);
        return reload != null && reload;
    }

    /**
     * Toggle finish tag force reload.
     *
     * @param tag The tag
     */
    public void finishTagForceReload(String tag) {
        mapReloads.put(tag, false);
    }

    /**
     * Shows the welcome layout again (scrolling up), unless it was closed for good.
     */
    public void showWelcomeLayout() {
        if (layoutWelcome != null && welcomeMobileShown) {
            layoutWelcome.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the welcome layout while scrolling down.
     */
    public void hideWelcomeLayout() {
        if (layoutWelcome != null) {
            layoutWelcome.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the welcome layout for good (after logout).
     */
    public void hideWelcomeMobileLayout() {
        welcomeMobileShown = false;
        hideWelcomeLayout();
    }

    /**
     * Pager adapter for the main tabs; fragments are kept per tag.
     */
    private class MainTabPagerAdapter extends FragmentPagerAdapter {
        @NonNull
        protected final HashMap<String, Fragment> mapTagFragment = new HashMap<>();

        public MainTabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Nullable
        @Override
        public Fragment getItem(int position) {
            String tag = tags.get(position);
            Fragment result = mapTagFragment.get(tag);
            if (result == null) {
                if (tag.equals(TAG_HOME)) {
                    result = HighLightFragment.instance(tag);
                } else if (tag.equals(TAG_NEWS)) {
                    result = NewsFragment.instance(tag);
                } else if (tag.equals(TAG_VIDEO)) {
                    result = VideoFragment.instance(tag);
                } else {
                    result = TiviFragment.instance(tag);
                }
                mapTagFragment.put(tag, result);
                // Toggle force reload flag
                mapReloads.put(tag, false);
            }
            return result;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fragment restored by the fragment manager is not built by getItem, so it is
            // recorded here as well.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mapTagFragment.put(tags.get(position), fragment);
            if (!mapReloads.containsKey(tags.get(position))) {
                mapReloads.put(tags.get(position), false);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tags.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
