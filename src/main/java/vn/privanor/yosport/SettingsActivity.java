/*
 * Shows the settings screen: a toolbar with up navigation above a PreferenceFragment built from
 * the settings XML. Two preferences open HelpActivity with a local asset page and a title passed
 * as extras. A third opens a cash-help screen, but only when the preference exists and
 * Utils.isMobiProduct reports false.
 */
package vn.privanor.yosport;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import vn.privanor.yosport.app.MyBaseActionBarActivity;
import vn.privanor.yosport.util.NavigationUtils;
import vn.privanor.yosport.util.Utils;

public class SettingsActivity extends MyBaseActionBarActivity {

    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addResourceApi11AndGreater();
    }

    /*
        PreferenceFragment needs API level 11.
     */
    @TargetApi(11)
    protected void addResourceApi11AndGreater() {
        // Layout, toolbar and fragment are set up here, called from onCreate right after the
        // superclass.
        setContentView(vn.privanor.yosport.R.layout.settings_activity);

        toolbar = (Toolbar) findViewById(vn.privanor.yosport.R.id.toolbar);
        toolbar.setTitle("Cài đặt");
        toolbar.setLogo(R.drawable.iclogo);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        getFragmentManager().beginTransaction().replace(vn.privanor.yosport.R.id.content, new SettingsFragment()).commit();
        // Runs the replace at once, so the fragment is attached before onCreate returns rather
        // than on a later pass.
        getFragmentManager().executePendingTransactions();
    }

    public static class SettingsFragment extends PreferenceFragment {

        /**
         * Looked up by key in onCreate; only prefGuideCash is null-checked before use.
         */
        private Preference prefGuideHelp, prefGuideEula, prefGuideCash;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(vn.privanor.yosport.R.xml.settings);
            prefGuideHelp = findPreference("pref_guide_register");
            prefGuideEula = findPreference("pref_guide_eula");
            prefGuideCash = findPreference("pref_guide_cash");
            prefGuideHelp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), HelpActivity.class);
                    // HelpActivity receives the page location in "URL" and its toolbar text in
                    // "TOOLBAR_TITLE".
                    intent.putExtra("URL", "file:///android_asset/help.html");
                    intent.putExtra("TOOLBAR_TITLE", "Hướng dẫn đăng ký");
                    getActivity().startActivity(intent);
                    return true;
                }
            });
            prefGuideEula.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), HelpActivity.class);
                    intent.putExtra("URL", "file:///android_asset/eula.html");
                    intent.putExtra("TOOLBAR_TITLE", "Điều khoản sử dụng");
                    getActivity().startActivity(intent);
                    return true;
                }
            });
            // When isMobiProduct is true the cash preference gets no click listener.
            if (Utils.isMobiProduct(getActivity()) == false) {
                if (prefGuideCash != null) {
                    prefGuideCash.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            NavigationUtils.navHelpCashActivity(getActivity());
                            return true;
                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the account menu, not the main menu used by RegisterActivity.
        getMenuInflater().inflate(R.menu.account, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        boolean b;
        switch (item.getItemId()) {
            // The up button finishes this activity; other items go to the superclass.
            case android.R.id.home:
                finish();
                b = true;
                break;
            default:
                b = super.onOptionsItemSelected(item);
                break;
        }
        return b;
    }



}
