/*
 * Shows the customer-care screen: a toolbar with title and logo whose up arrow closes the screen,
 * and a label showing the installed app's version name read from the package manager.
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

public class CustomerCareActivity extends MyBaseActionBarActivity {
    private Toolbar toolbar;
    private TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.customer_care_activity);

        // ToolBar init
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.setting_customer_care);
        toolbar.setLogo(R.drawable.iclogo);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        tvVersion = (TextView) findViewById(R.id.about_activity_tv_version);
        // The app looks up its own package; on NameNotFoundException the stack trace is printed
        // and the label keeps its layout text. A null packageInfo leaves only the prefix with an
        // empty version.
        try {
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

    /**
     * The up arrow closes the screen; any other item falls through to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
