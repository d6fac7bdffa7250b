/*
 * Shows the user's score screen as a tabbed pager with a leaderboard page and a history page under
 * a toolbar with an Up button. onCreate reads the launch "type" extra, builds the tab list in
 * setupTabHost, and then setupViewPager hands that list and the matching titles list to the
 * adapter, so the tabs must exist before the pager is set up. The adapter creates one fragment per
 * tag the first time it is needed and caches it. Page changes are passed on to every page fragment
 * that implements OnPageSelectedListener. Child fragments call onChildFragmentRun so a
 * notification launch can jump to the history page.
 */
package vn.privanor.yosport;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.jalsavan.library.app.DummyWhiteFragment;
import com.jalsavan.library.listener.OnPageSelectedListener;
import com.jalsavan.library.view.TabInfo;

import java.util.ArrayList;
import java.util.HashMap;

import vn.privanor.yosport.app.MyBaseActionBarActivity;
import vn.privanor.yosport.app.MySwipeRefreshFragment;
import vn.privanor.yosport.util.InvalidTokenHelper;

public class GamificationScoreActivity extends MyBaseActionBarActivity
		implements ViewPager.OnPageChangeListener {
	private static final String TAG = GamificationScoreActivity.class.getSimpleName();
	public static final String TAG_LEADERBOARD = "TAG_LEADERBOARD";
	public static final String TAG_HISTORY = "TAG_HISTORY";
	public static final String TAG_LEGEND = "TAG_LEGEND";
	
    private InvalidTokenHelper invalidTokenHelper;
	
	protected ViewPager viewPager;
	private PagerSlidingTabStrip slidingTab;
	
	/**
	 * listTabInfo and titles run in parallel: entry i of each describes page i, so they must
	 * always be appended together, as addTab does.
	 */
	@NonNull protected ArrayList<TabInfo> listTabInfo = new ArrayList<>();
	/**
	 * The adapter keeps references to this list and to listTabInfo, so getPageTitle and getCount
	 * read whatever these lists hold at call time.
	 */
	@NonNull private final ArrayList<String> titles = new ArrayList<>();
	protected ViewPagerAdapter viewPagerAdapter;
	
	private Toolbar toolbar;
	/**
	 * Launch type from the "type" intent extra; it stays null when the extra is absent, and
	 * onChildFragmentRun then does nothing.
	 */
	private String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getIntent() != null) {
			type = getIntent().getStringExtra("type");
		}
		
        invalidTokenHelper = new InvalidTokenHelper(this, dataPersistentHelper);
		
		setContentView(R.layout.gamification_score_activity);

		viewPager = (ViewPager) findViewById(R.id.viewpager);

		slidingTab = (PagerSlidingTabStrip) findViewById(R.id.sliding_tabs);
		slidingTab.setFillViewport(true);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Điểm tích lũy");
        toolbar.setLogo(R.drawable.iclogo);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
	        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	        getSupportActionBar().setHomeButtonEnabled(true);
        }
		
		// Order matters: setupViewPager sizes the offscreen limit and the adapter count from
		// listTabInfo, so the tabs must be added first.
		setupTabHost();
		
		setupViewPager();
	}

	protected void setupTabHost() {
		// The fragment class passed here is not what gets shown, because the adapter's getItem
		// picks the concrete fragment by tag alone.
		listTabInfo = new ArrayList<> ();

		addTab(TAG_LEADERBOARD, DummyWhiteFragment.class, null, R.string.gamification_score_tab_leaderboard, 0);
		addTab(TAG_HISTORY, DummyWhiteFragment.class, null, R.string.gamification_score_tab_history, 0);
	}

	protected void setupViewPager() {
		// With two tabs the limit is 2, which is at least the number of other pages, so every
		// page's fragment stays alive while the user switches tabs.
		viewPager.setOffscreenPageLimit(listTabInfo.size());
		viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), listTabInfo, titles);
		viewPager.setAdapter(viewPagerAdapter);
		
		slidingTab.setViewPager(viewPager);
		// The strip is bound to the pager above, and this listener makes onPageSelected below run
		// when the visible page changes.
		slidingTab.setOnPageChangeListener(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(vn.privanor.yosport.R.menu.account, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Resolves the title resource immediately and appends one TabInfo and one title, so tab i and
	 * title i keep the same index.
	 */
	public void addTab(String tag, Class<?> clss, Bundle args, int title, int icon) 
	{
		final TabInfo info = new TabInfo(tag, clss, args);

		listTabInfo.add(info);
		
		titles.add(this.getResources().getString(title));
	}
	
	/**
	 * Maps a page position to its tag and then to a fragment, keeping one instance per tag in
	 * mapTagFragment so repeated getItem calls return the same fragment.
	 */
	private static class ViewPagerAdapter extends FragmentPagerAdapter {
		@NonNull protected final HashMap<String, Fragment> mapTagFragment = new HashMap<>();
		
		protected final ArrayList<TabInfo> listTabInfo;
		private final ArrayList<String> titles;

		public ViewPagerAdapter(FragmentManager fm, ArrayList<TabInfo> listTabInfo, ArrayList<String> titles) {
			super(fm);
			
			this.listTabInfo = listTabInfo;
			this.titles = titles;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			// position must be below listTabInfo.size(), or the list lookup throws.
			final String tag = listTabInfo.get(position).tag;

			fragment = mapTagFragment.get(tag);
			
			// On a cache miss the tag selects the fragment to create; an unmatched tag leaves
			// fragment null.
			if (fragment == null) {
				boolean added = false;
				
				if (tag.equals(TAG_LEADERBOARD)) {
                    fragment = GamificationLeaderboardFragment.instance();
                    added = true;
				}
				else if (tag.equals(TAG_HISTORY)) {
                    fragment = GamificationHistoryFragment.instance();
                    added = true;
				} 
				else if (tag.equals(TAG_LEGEND)) {
					fragment = new DummyWhiteFragment();
					added = true;
				}
				
				
				// Only a matched tag is cached, so null is never stored and an unknown tag returns
				// null on every call.
				if (added) {
					mapTagFragment.put(tag, fragment);                        
				}
			}
			
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Restored fragments are also cached, so getItem returns the attached instance.
			Object item = super.instantiateItem(container, position);
			if (item instanceof Fragment) {
				mapTagFragment.put(listTabInfo.get(position).tag, (Fragment) item);
			}
			return item;
		}

		@Override
		public int getCount() {
			return listTabInfo.size();
		}
		
		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE makes the pager treat every page as removed when notifyDataSetChanged
			// is called, so each page is instantiated again.
			return POSITION_NONE;
		}
		
    	@Override
    	public CharSequence getPageTitle(int position) {
    		return titles.get(position);
   		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Tells each listening fragment whether it is now current, using getCurrentItem rather
		// than the position argument. For example, selecting page 1 sends false to page 0 and true
		// to page 1. getItem goes through the cache, so this reaches the live instances.
		for (int i = 0; i < viewPagerAdapter.getCount(); i++) {
			Fragment fragment = viewPagerAdapter.getItem(i);
			
			// getItem returns null for a tag it does not recognise, which is skipped here.
			if (fragment != null) {
				if (fragment instanceof OnPageSelectedListener) {
					((OnPageSelectedListener) fragment).onPageSelected(i == viewPager.getCurrentItem());
				}
			}
		}
	}
	
	public InvalidTokenHelper getInvalidTokenHelper() {
		return invalidTokenHelper;
	}

	public void setInvalidTokenHelper(InvalidTokenHelper invalidTokenHelper) {
		this.invalidTokenHelper = invalidTokenHelper;
	}
	
	// Opens the history tab when started from a score change notification
	public void onChildFragmentRun(MySwipeRefreshFragment fragment) {
		if (type != null) {
			if (type.equalsIgnoreCase("SCORE_CHANGE_NOTIFY")) {
				if (fragment instanceof GamificationHistoryFragment) {
					// Index 1 is the history tab only because setupTabHost adds it second, so
					// reordering the tabs requires changing this index.
					viewPager.setCurrentItem(1);
				}
			}
		}
	}
}
