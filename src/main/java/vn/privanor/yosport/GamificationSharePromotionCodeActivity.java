/*
 * Lets a logged-in user share their promotion code as plain text. onCreate first checks the stored
 * login and share code, and on failure shows an error dialog whose OK button closes the screen.
 * Otherwise it shows the code and builds the share text from a configured template or a
 * string-resource fallback, filling in the code and an app link. The share button then opens a
 * system chooser with that text and closes the screen.
 */
package vn.privanor.yosport;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import vn.privanor.yosport.app.MyBaseActionBarActivity;
import vn.privanor.yosport.model.dto.CustomerTO;
import vn.privanor.yosport.util.DialogUtils;

public class GamificationSharePromotionCodeActivity extends MyBaseActionBarActivity {
	private TextView tvCode;
	private Button btShare;
	private Toolbar toolbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.gamification_share_promotion_code_activity);

		tvCode = (TextView) findViewById(R.id.gamification_share_promotion_code_activity_tv_share_code);
		btShare = (Button) findViewById(R.id.gamification_share_promotion_code_activity_bt_share);
		
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Chia sẻ mã khuyến mại");
        toolbar.setLogo(R.drawable.iclogo);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        
		// Fails if there is no stored user, if the user is not flagged as logged in, or if the
		// share code is null or empty. After the early return, tvCode stays blank and btShare has
		// no listener, so nothing can be shared while the dialog is shown.
		if (dataPersistentHelper.getLoginUser() == null
				|| ! dataPersistentHelper.isUserLogin()
				|| TextUtils.isEmpty(dataPersistentHelper.getLoginUser().getShareCode())) {
			DialogUtils.alertDialogFragment(
					this, getSupportFragmentManager(), "Lỗi",
					"Người dùng chưa đăng nhập hoặc mã khuyến mại không hợp lệ!",
					false, "OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
			return;
		}
		
		final CustomerTO customer = dataPersistentHelper.getLoginUser();
		
		tvCode.setText(customer.getShareCode());
		
		String msg;
		
		// The configured message is used only when a config exists and its message is non-empty;
		// otherwise the bundled string resource is used.
		if (dataPersistentHelper.getAppConfig() != null
			&& !TextUtils.isEmpty(dataPersistentHelper.getAppConfig().getGamificationSharePromotionCodeMessage())) {
			msg = dataPersistentHelper.getAppConfig().getGamificationSharePromotionCodeMessage();
		}
		else {
			msg = getString(R.string.gamification_share_text);
		}
		
		String appLink;
		
		// The same rule applies to the link: use the configured link if present, otherwise a store
		// page URL built from this app's package name.
		if (dataPersistentHelper.getAppConfig() != null
			&& !TextUtils.isEmpty(dataPersistentHelper.getAppConfig().getGamificationSharePromotionCodeAppLink())) {
			appLink = dataPersistentHelper.getAppConfig().getGamificationSharePromotionCodeAppLink();
		}
		else {
			appLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
		}
		
		// String.replace swaps every occurrence, and a template without the placeholders passes
		// through unchanged. For example, "Use <code> at <link>" with code ABC becomes "Use ABC at
		// " followed by the link.
		msg = msg.replace("<code>", customer.getShareCode());
		msg = msg.replace("<link>", appLink);
		
		// A final copy is needed so the anonymous click listener below can capture the text.
		final String shareText = msg;
		
		btShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent,
						getResources().getText(
								R.string.main_drawer_menu_share_title)));

				// The chooser runs as a separate activity, so this screen closes as soon as the
				// chooser opens, whether or not the user completes the share.
				finish();
			}
		});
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
