/*
 * A settings menu with two back controls, a Wi-Fi entry and an About entry, which open child
 * screens under request code 11. The Wi-Fi entry is hidden as soon as the layout loads. Any child
 * result other than RESULT_CANCELED is passed up as this screen's own result, and this screen then
 * closes.
 */
package com.zalletia.belnenex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class SettingsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// MainActivity reads the Wi-Fi screen's device (RESULT_OK) or its "pick a device" (1).
		if (resultCode != RESULT_CANCELED) {
			// The result code and data are passed on unchanged; a cancelled child (for example,
			// after the back key) leaves settings open.
			setResult(resultCode, data);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		Intent it = null;
		switch (v.getId()) {
			// Both the back row and the back button close the screen.
			case R.id.ll_settingsback:
				finish();
				break;
			case R.id.settings_back:
				finish();
				break;
			case R.id.settings_wifi:
				it = new Intent(this, AutoConnectWifiActivity.class);
				// Both child screens share request code 11. onActivityResult hands the Wi-Fi screen's
				// result on to MainActivity.
				startActivityForResult(it, 11);
				break;
			case R.id.settings_about:
				it = new Intent(this, AboutActivity.class);
				startActivityForResult(it, 11);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.settings);
		wifiLayout = (LinearLayout) findViewById(R.id.settings_wifi);
		wifiLayout.setOnClickListener(this);
		// Hidden from the start, so its click case in onClick fires only if something makes it
		// visible again.
		wifiLayout.setVisibility(View.GONE);
		aboutLayout = (LinearLayout) findViewById(R.id.settings_about);
		aboutLayout.setOnClickListener(this);
		backLayout = (LinearLayout) findViewById(R.id.ll_settingsback);
		backLayout.setOnClickListener(this);
		settingsBackButton = (ImageButton) findViewById(R.id.settings_back);
		settingsBackButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private LinearLayout wifiLayout;
	private LinearLayout aboutLayout;
	private LinearLayout backLayout;
	private ImageButton settingsBackButton;
}
