/*
 * Reads the app settings from the service locator and shows the stored device name; saving trims
 * the text and, if it is non-empty while connected, writes it to the settings, to default shared
 * preferences under device_name and to the label.
 */
package com.zalletia.belnenex.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import manager.AppSettings;
import manager.ServiceLocator;

import com.zalletia.belnenex.R;

/**
 * Renames the connected box: shows its name, and a new one is written to the box and kept as the
 * name the main screen shows.
 */
public class ModifyNameActivity extends AppCompatActivity implements View.OnClickListener {
	private AppSettings deviceInfo;
	private TextView nameView;
	private EditText nameEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_name);
		deviceInfo = ServiceLocator.getComponent(this).getAppSettings();
		nameView = findViewById(R.id.tv_device_name);
		nameEdit = findViewById(R.id.et_device_name);
		nameView.setText(deviceInfo.getDevice().getName());
		findViewById(R.id.ivLeft).setOnClickListener(this);
		findViewById(R.id.tv_modify_name_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Read for every click, including the back arrow, which ignores it.
		String name = nameEdit.getText().toString().trim();
		if (v.getId() == R.id.ivLeft) {
			finish();
		} else if (!TextUtils.isEmpty(name) && deviceInfo.isConnected()) {
			deviceInfo.setDeviceName(name);
			PreferenceManager.getDefaultSharedPreferences(this).edit().putString("device_name", name).apply();
			nameView.setText(name);
			// Cleared so the next save needs new text.
			nameEdit.setText("");
		}
	}
}
