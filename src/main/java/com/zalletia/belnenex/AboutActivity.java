/*
 * Shows the about screen: on creation it inflates the layout, puts the installed package's version
 * name into a text view, and gives both the back button and its surrounding layout a close
 * listener built with this activity.
 */
package com.zalletia.belnenex;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AboutActivity extends Activity{
	private ImageButton backButton;
	private LinearLayout backLayout;
	private Context context;
	private TextView versionText;

	/**
	 * Looks up this app's own package info; if the package manager reports the package as not
	 * found, the trace is printed and an empty string is returned instead.
	 */
	private String getVersionName(Context context) {
		String versionName = "";
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		context = getApplicationContext();
		
		versionText = (TextView)findViewById(R.id.tv_version);
		versionText.setText(getVersionName(context));
		
		backButton = (ImageButton) findViewById(R.id.about_back);
		backButton.setOnClickListener(new AboutCloseListener(this));
		backLayout = (LinearLayout) findViewById(R.id.ll_aboutback);
		backLayout.setOnClickListener(new AboutCloseListener(this));
	}
}
