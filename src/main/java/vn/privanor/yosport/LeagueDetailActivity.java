/*
 * Shows one league, passed in through the launching intent, as a toolbar with the league's name
 * and logo above a swipeable strip of tabs. onCreate reads the league and sets up the toolbar. It
 * then calls setupTabHost to fill the parallel tab-info and title lists, and setupViewPager to
 * hand both lists to the inner pager adapter. That adapter builds each tab's fragment lazily from
 * its tag and caches it. A shared map from tag to a reload flag gets an entry when a fragment is
 * created or restored, is set to true for every entry on resume, and is read or cleared through
 * isForceReload and finishTagForceReload.
 */
package vn.privanor.yosport;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.astuetz.PagerSlidingTabStrip;
import com.jalsavan.library.app.DummyWhiteFragment;
import com.jalsavan.library.listener.OnPageSelectedListener;
import com.jalsavan.library.view.TabInfo;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.util.TextUtils;

import vn.privanor.yosport.app.MyBaseActionBarActivity;
import vn.privanor.yosport.listener.RequestReloadListener;
import vn.privanor.yosport.model.League;
import vn.privanor.yosport.util.InvalidTokenHelper;
import vn.privanor.yosport.util.Utils;

/**
 * Registered in setupViewPager as the page-change listener of both the pager and the tab strip;
 * only onPageSelected does any work.
 */
@SuppressWarnings("ResourceType")
public class LeagueDetailActivity extends MyBaseActionBarActivity implements ViewPager.OnPageChangeListener{
    /**
     * The Constant TAG_INFO.
     */
    public static final String TAG_INFO = "TAG_INFO";

    /**
     * The Constant TAG_FIXTURE.
     */
    public static final String TAG_FIXTURE = "TAG_FIXTURE";

    /**
     * The Constant TAG_STANDING.
     */
    public static final String TAG_STANDING = "TAG_STANDING";

    /**
     * The Constant TAG_LIVE.
     */
    public static final String TAG_LIVE = "TAG_LIVE";

    /**
     * The Constant TAG_VIDEO.
     */
    public static final String TAG_VIDEO = "TAG_VIDEO";

    /**
     * The Constant TAG_NEWS.
     */
    public static final String TAG_NEWS = "TAG_NEWS";

    /**
     * The Sliding tab layout.
     */
    private PagerSlidingTabStrip slidingTabLayout;

    /**
     * The Sliding tab indicator.
     */
    private ImageView slidingTabIndicator;

    /**
     * The View pager.
     */
    protected ViewPager viewPager;

    /**
     * The Pager adapter.
     */
    protected LeagueTabPagerAdapter viewPagerAdapter;

    /**
     * The List tab info.
     */
    @NonNull
    protected ArrayList<TabInfo> listTabInfo = new ArrayList<>();

    /**
     * The Titles.
     */
    @NonNull
    private final ArrayList<String> titles = new ArrayList<>();

    /**
     * The League.
     */
    private League league;

    protected int mCurrTabPos;

    /**
     * The Invalid token helper.
     */
    private InvalidTokenHelper invalidTokenHelper;

    /**
     * The Map reloads.
     */
    private ConcurrentHashMap<String, Boolean> mapReloads = new ConcurrentHashMap<>();

    /**
     * The Toolbar.
     */
    private Toolbar toolbar;

    /**
     * The toolbar logo target, kept here so it stays reachable until the load completes.
     */
    private Target logoTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the tabs are set up, so getInvalidTokenHelper already returns it when the
        // pager starts building fragments.
        invalidTokenHelper = new InvalidTokenHelper(this, dataPersistentHelper);

        // Get league from intent
        if (getIntent() != null) {
            // The league stays null if the extra is missing or there is no intent. Later code
            // handles that case: the title is empty, the default logo is shown, the info tab gets
            // null and the id-based tabs get 0.
            this.league = (League) getIntent().getSerializableExtra("league");
        }

        // The layout must be inflated before the findViewById calls below, or they return null.
        setContentView(R.layout.league_detail_activity);

        viewPager = findViewById(R.id.viewpager);
        slidingTabIndicator = findViewById(R.id.sliding_tabs_indicator);
        slidingTabLayout = findViewById(R.id.sliding_tabs);
        // Stretches the tabs across the full strip width when together they are narrower than it.
        slidingTabLayout.setFillViewport(true);

        //set up toolbar title
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(league == null ? "" : league.getName());
        if (league == null) {
            // Without a league there is no logo address, so the bundled app logo is used directly.
            toolbar.setLogo(R.drawable.iclogo);
        } else {
            // Get logo via Picasso
            if (dataPersistentHelper.isDevelopingAppVersion()) {
                // In a development build the bundled gray league icon is loaded instead of the
                // remote logo, at the same size and with the same fallback.
                Picasso
                        .with(this)
                        .load(R.drawable.ic_league_gray)
                        .resizeDimen(R.dimen.fixture_header_logo_width, R.dimen.fixture_header_logo_width)
                        .into(logoTarget = new Target() {
                                  // Nothing is done while loading, so the toolbar has no logo
                                  // until one of the two callbacks below runs.
                                  @Override
                                  public void onPrepareLoad(Drawable placeHolderDrawable) {

                                  }

                                  @Override
                                  public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                      // Wrapping the bitmap with the activity's resources gives
                                      // the drawable the screen density.
                                      toolbar.setLogo(new BitmapDrawable(getResources(), bitmap));
                                  }

                                  @Override
                                  public void onBitmapFailed(Drawable errorDrawable) {
                                      // On a failed load the app logo is used, as in the no-league
                                      // case.
                                      toolbar.setLogo(R.drawable.iclogo);
                                  }
                              }
                        );
            } else {
                // An empty logo address makes no request at all, and the toolbar is left without a
                // logo.
                if (!TextUtils.isEmpty(league.getLogo())) {
                    // The stored logo address is passed through Utils.replaceRepoUrl before
                    // Picasso loads it.
                    Picasso
                            .with(this)
                            .load(Utils.replaceRepoUrl(league.getLogo()))
                            .resizeDimen(R.dimen.fixture_header_logo_width, R.dimen.fixture_header_logo_width)
                            .into(logoTarget = new Target() {
                                      @Override
                                      public void onPrepareLoad(Drawable placeHolderDrawable) {

                                      }

                                      @Override
                                      public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                          toolbar.setLogo(new BitmapDrawable(getResources(), bitmap));
                                      }

                                      @Override
                                      public void onBitmapFailed(Drawable errorDrawable) {
                                          toolbar.setLogo(R.drawable.iclogo);
                                      }
                                  }
                            );
                }
            }
        }

        // getSupportActionBar returns this toolbar only after it is set here, which the two calls
        // below depend on.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The tab lists must be filled before setupViewPager, which sizes the offscreen limit and
        // builds the adapter from them.
        setupTabHost();
        setupViewPager();
    }

    /**
     * Setup Tabhost.
     */
    protected void setupTabHost() {
        // Five tabs are registered, and this order is their position in the pager. The fragment
        // class stored in each TabInfo is not used by the adapter, which picks the fragment from
        // the tag.
        listTabInfo = new ArrayList<>();
        // League Info tab
        addTab(TAG_INFO, DummyWhiteFragment.class, null, R.string.league_tab_info, 0);
        // League Match tab
        addTab(TAG_LIVE, DummyWhiteFragment.class, null, R.string.main_tab_live, 0);
        // League Video tab
        addTab(TAG_VIDEO, DummyWhiteFragment.class, null, R.string.main_tab_video, 0);
        // League News tab
        addTab(TAG_NEWS, DummyWhiteFragment.class, null, R.string.main_tab_news, 0);
        // League Fixture tab
        addTab(TAG_FIXTURE, DummyWhiteFragment.class, null, R.string.league_tab_fixture, 0);
    }

    /**
     * Setup Viewpager.
     */
    protected void setupViewPager() {
        // With a limit equal to the tab count (5), every page stays alive once created, so swiping
        // does not destroy the fragments.
        viewPager.setOffscreenPageLimit(listTabInfo.size());
        viewPagerAdapter = new LeagueTabPagerAdapter(getSupportFragmentManager(), listTabInfo, titles, mapReloads);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // The strip installs its own listener on the pager in setViewPager and forwards events to
        // the delegate set on the next line. The activity therefore still receives page changes
        // after the pager's listener is replaced.
        slidingTabLayout.setViewPager(viewPager);
        slidingTabLayout.setOnPageChangeListener(this);
    }

    /**
     * Add a new tab.
     *
     * @param tag   The tag
     * @param clss  The fragment class
     * @param args  The arguments
     * @param title The tab title
     * @param icon  The tab icon
     */
    public void addTab(String tag, Class<?> clss, Bundle args, int title, int icon) {
        /// Add to list tab info
        TabInfo tabInfo = new TabInfo(tag, clss, args);
        // The tab info and its title are appended together, so index i of listTabInfo and titles
        // describe the same tab, as getPageTitle expects.
        this.listTabInfo.add(tabInfo);
        /// Add to list titles
        this.titles.add(getResources().getString(title));
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // getItem returns the cached fragment for the current page, or creates one if that tag has
        // none yet.
        Fragment currFrag = viewPagerAdapter.getItem(viewPager.getCurrentItem());
        if (currFrag != null) {
            // Force UI be resync with pagers switching
            if (currFrag instanceof OnPageSelectedListener) {
                ((OnPageSelectedListener)currFrag).onPageSelected(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Request reload all tags
        if (resumeRunning) {
            // Only tags that already have an entry are flagged. The visible tab is also asked to
            // reload directly below, since its fragment is already on screen.
            forceAllTagsReload();

            // Request current tab reload
            if (viewPager != null && viewPagerAdapter != null) {
                Fragment fragment = viewPagerAdapter.getItem(viewPager.getCurrentItem());
                if (fragment != null && fragment instanceof RequestReloadListener) {
                    ((RequestReloadListener) fragment).onRequestReload();
                }
            }
        }
    }

    /**
     * Force reload all tags.
     */
    public void forceAllTagsReload() {
        // Changing values while iterating is allowed on a ConcurrentHashMap. A tag whose fragment
        // has never been created has no entry and gets false when it is created.
        for (Map.Entry<String, Boolean> entry : mapReloads.entrySet()) {
            entry.setValue(true);
        }
    }

    /**
     * Check if tag is force reload.
     *
     * @param tag The tag
     * @return True if tag is force reload
     */
    public boolean isForceReload(String tag) {
        // The tag must already have an entry, which is added when its fragment is created or
        // restored. Otherwise get returns null, and unboxing it to boolean throws a
        // NullPointerException.
        return mapReloads.get(tag);
    }

    /**
     * Toggle finish tag force reload.
     *
     * @param tag The tag
     */
    public void finishTagForceReload(String tag) {
        // put also adds the entry if the tag has none yet.
        mapReloads.put(tag, false);
    }

    /**
     * Get the invalid token helper.
     *
     * @return The invalid token helper
     */
    public InvalidTokenHelper getInvalidTokenHelper() {
        return invalidTokenHelper;
    }

    /**
     * Set the invalid token helper.
     *
     * @param invalidTokenHelper the invalid token helper
     */
    public void setInvalidTokenHelper(InvalidTokenHelper invalidTokenHelper) {
        this.invalidTokenHelper = invalidTokenHelper;
    }

    /**
     * Get the viewpager.
     *
     * @return The viewpager
     */
    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Set the viewpager.
     *
     * @param viewPager the ViewPager
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the inflated account menu be shown.
        getMenuInflater().inflate(R.menu.account, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow enabled in onCreate closes this screen and returns to whatever is
                // beneath it on the back stack.
                finish();
                result = true;
                break;

            default:
                // Any other item is handled by the base activity.
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Pager adapter for league tabs.
     */
    private class LeagueTabPagerAdapter extends FragmentPagerAdapter {

        /**
         * The List tab info.
         */
        protected final ArrayList<TabInfo> listTabInfo;

        /**
         * The Titles.
         */
        private final ArrayList<String> titles;

        /**
         * The Map reloads.
         */
        private final ConcurrentHashMap<String, Boolean> mapReloads;

        /**
         * Cache of the fragment for each tag. getItem fills it when it creates a fragment, and
         * instantiateItem overwrites it with the fragment the FragmentManager actually attached.
         */
        @NonNull
        protected final HashMap<String, Fragment> mapTagFragment = new HashMap<>();

        /**
         * Instantiates a new Pager adapter.
         *
         * @param fm           the fragment manager
         * @param listTabInfo  the list tabs info
         * @param titles       the titles
         * @param mapReloads   the tab reloads map
         */
        public LeagueTabPagerAdapter(FragmentManager fm, ArrayList<TabInfo> listTabInfo,
                                     ArrayList<String> titles, ConcurrentHashMap<String, Boolean> mapReloads) {
            super(fm);

            // These hold the activity's own list, titles and map, not copies, so flags written
            // here are the ones the activity reads and resets.
            this.listTabInfo = listTabInfo;
            this.titles = titles;
            this.mapReloads = mapReloads;
        }

        @Nullable
        @Override
        public Fragment getItem(int position) {
            // The tag decides which fragment is built. A tag matching no branch leaves the result
            // null.
            String tag = listTabInfo.get(position).tag;
            Fragment result = null;

            if (tag.equals(TAG_INFO)) {
                // League info fragment
                result = mapTagFragment.get(tag);
                // Each tag's fragment is created only once. A new fragment starts with its reload
                // flag cleared.
                if (result == null) {
                    result = LeagueInfoFragment.instance(tag, league);

                    mapTagFragment.put(tag, result);

                    // Toggle force reload flag
                    mapReloads.put(tag, false);
                }
            } else if (tag.equals(TAG_FIXTURE)) {
                // League fixture fragment
                result = mapTagFragment.get(tag);
                if (result == null) {
                    // Without a league the fixture tab gets id 0; the next three tabs do the same.
                    result = LeagueFixtureFragment.instance(tag, league == null ? 0 : league.getId());

                    mapTagFragment.put(tag, result);

                    // Toggle force reload flag
                    mapReloads.put(tag, false);
                }
            } else if (tag.equals(TAG_STANDING)) {
                // League standing fragment
                result = mapTagFragment.get(tag);
                if (result == null) {
                    result = LeagueStandingFragment.instance(tag, league);

                    mapTagFragment.put(tag, result);

                    // Toggle force reload flag
                    mapReloads.put(tag, false);
                }
            } else if (tag.equals(TAG_LIVE)) {
                result = mapTagFragment.get(tag);
                if (result == null) {
                    result = LeagueMatchFragment.instance(tag, league != null ? league.getId() : 0);

                    mapTagFragment.put(tag, result);

                    // Toggle force reload flag
                    mapReloads.put(tag, false);
                }
            } else if (tag.equals(TAG_VIDEO)) {
                // Video fragment
                result = mapTagFragment.get(tag);
                if (result == null) {
                    result = LeagueVideoFragment.instance(tag, league != null ? league.getId() : 0);

                    mapTagFragment.put(tag, result);

                    // Toggle force reload flag
                    mapReloads.put(tag, false);
                }
            } else if (tag.equals(TAG_NEWS)) {
                // News fragment
                result = mapTagFragment.get(tag);
                if (result == null) {
                    result = LeagueNewsFragment.instance(tag, league != null ? league.getId() : 0);

                    mapTagFragment.put(tag, result);

                    // Toggle force reload flag
                    mapReloads.put(tag, false);
                }
            }

            // The result is the cached or newly made fragment, or null for an unknown tag.
            return result;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class reuses a fragment the FragmentManager already holds for this
            // position, for example after the activity is recreated. It only calls getItem when
            // there is none.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            String tag = listTabInfo.get(position).tag;
            // Storing the attached fragment makes later getItem calls from onPageSelected and
            // onResume return the instance that is actually on screen.
            mapTagFragment.put(tag, fragment);
            // putIfAbsent keeps a true flag set earlier by forceAllTagsReload instead of resetting
            // it.
            mapReloads.putIfAbsent(tag, false);
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count follows the tab list, which is five after setupTabHost.
            return listTabInfo.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Valid because titles and listTabInfo are appended together in addTab.
            return titles.get(position);
        }
    }
}
