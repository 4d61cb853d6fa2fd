package com.zalletia.belnenex;

import android.app.Activity;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class UploadActivity extends Activity {
	private TextView ipView;
	private Button backButton;

	private static String intToIp(int i) {

		return new StringBuilder(String.valueOf(i & 0xFF)).append(".").append(i >> 8 & 0xFF).append(".").append(i >> 16 & 0xFF).append(".").append(i >> 24 & 0xFF).toString();

	}

	public String getLocalIpAddress() {
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		try {
			String ip = intToIp(wifiManager.getConnectionInfo().getIpAddress());
			return ip;
		} catch (Exception e) {
			e.printStackTrace();
			return "0.0.0.0";
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onCreate(Bundle icicle) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload);
		ipView = (TextView) findViewById(R.id.textip);
		backButton = (Button) findViewById(R.id.re_back);
		backButton.setOnClickListener(new UploadCloseListener(this));
		String ip = getLocalIpAddress();
		String port = getIntent().getStringExtra("port");
		if (ip.equals("0.0.0.0") || port == null) {
			Toast.makeText(this, R.string.snapstop, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			ipView.setText(getString(R.string.wifi_tip) + "\n\n" + "http://" + ip + ":" + port);
		}
		super.onCreate(icicle);
	}

}
