/*
 * Shows the app version, read from the package manager, under a toolbar with an up button.
 * Choosing up closes the screen, and other menu items fall through to the base activity.
 */
package vn.privanor.yosport;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import vn.privanor.yosport.app.MyBaseActionBarActivity;

public class AboutActivity extends MyBaseActionBarActivity {
	private Toolbar toolbar;
    private TextView tvVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.setting_about);
        toolbar.setLogo(R.drawable.iclogo);
        setSupportActionBar(toolbar);
        // setSupportActionBar must run first, because before it getSupportActionBar has no toolbar
        // to return.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        tvVersion = findViewById(R.id.about_activity_tv_version);
        try {
            // Looking up the app's own package normally succeeds; if it does not, the exception is
            // printed and the version label keeps its layout text.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            tvVersion.setText("Phiên bản: " + (packageInfo == null ? "" : packageInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
	}


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.account, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Up is handled here and reported as consumed; every other id returns the superclass
        // result.
        boolean result = true;
        int id = item.getItemId();
        // Handle action bar item clicks here.
        if (id == android.R.id.home) {
            finish();
        } else result = super.onOptionsItemSelected(item);
        return result;
    }
}
