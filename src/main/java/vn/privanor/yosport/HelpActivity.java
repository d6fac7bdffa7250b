/*
 * Shows a web page in a WebView with a transparent background, taking the page URL from the "URL"
 * intent extra and the toolbar title from "TOOLBAR_TITLE". Both the Up button and the home menu
 * item close the screen.
 */
package vn.privanor.yosport;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import vn.privanor.yosport.app.MyBaseActionBarActivity;

public class HelpActivity extends MyBaseActionBarActivity {
	private WebView wv;
	private Toolbar toolbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.help_activity);
		
		wv = (WebView) findViewById(R.id.webview);
		
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("TOOLBAR_TITLE"));
        toolbar.setLogo(R.drawable.iclogo);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

		// With both set to false, the page is laid out at the WebView's own width and is not
		// zoomed out to fit a wider viewport.
		wv.getSettings().setLoadWithOverviewMode(false);
		wv.getSettings().setUseWideViewPort(false);
		// A transparent background lets the layout's background show through wherever the page has
		// none.
		wv.setBackgroundColor(Color.TRANSPARENT);		
		
		if (getIntent() != null) {
			wv.loadUrl(getIntent().getStringExtra("URL"));
		}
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
}
