/*
 * Writes an NDEF message to a tapped NFC tag: a URI record that carries the connected device's
 * network details, plus two Android application records. onStart builds a PendingIntent back to
 * this activity, onResume enables foreground dispatch so tag taps arrive in onNewIntent, and
 * onPause turns dispatch off. initData builds the tip text on the UI thread, then builds
 * nfcContent on a single background thread from the device's network info JSON. onNewIntent
 * refuses to write until nfcContent is set and a device is connected, and afterward shows success
 * or failure. Any result button returns to the idle image.
 */
package com.zalletia.belnenex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.common.PrefsUtils;
import app.common.StatusBarUtils;

import manager.AppSettings;
import manager.ServiceLocator;

import com.zalletia.belnenex.MainActivity;
import com.zalletia.belnenex.R;

import device.DeviceModel;

import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.zalletia.escreen.util.Logger;

import org.json.JSONObject;

public class WriteNFCTextActivity extends Activity implements
        View.OnClickListener {
    private ImageView ivBack;
    private TextView titleView;
    private TextView tipView, rewriteButton, cancelButton, successButton;
    private String tipMessage;
    protected NfcAdapter nfcAdapter;
    private RelativeLayout bgLayout, failedLayout;
    private PendingIntent pendingIntent;
    private String deviceId, nfcContent;
    private AppSettings deviceInfo;
    /**
     * Wraps a device name in a bold, colored font tag, and the result is passed to Html.fromHtml.
     */
    private String nameTemplate = "<font color='#DC4B29'><b>%s</b></font>",
            nameHtml;
    private String deviceName;
    private TextView titleText;
    private ImageView defaultImage;
    private ImageView stateImage;
    private ExecutorService executor;

    /**
     * The payload is one prefix byte followed by the UTF-8 bytes of data, so "ab" gives a 3-byte
     * payload. The record has an empty id.
     */
    private NdefRecord buildUriRecord(String data) {
        byte[] uriField = data.getBytes(Charset.forName("UTF-8"));
        byte[] payload = new byte[uriField.length + 1];
        // URI identifier code 0x04 stands for the "https://" prefix
        payload[0] = 0x04;
        System.arraycopy(uriField, 0, payload, 1, uriField.length);
        return new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
                NdefRecord.RTD_URI, new byte[0], payload);
    }

    /**
     * The tip names the connected device's reported name first, then the saved "deviceName" pref.
     * It falls back to the default tip when neither exists or no device is connected.
     */
    private void initData() {
        titleView.setText(getString(R.string.tv_write_nfc_tag));
        executor = Executors.newSingleThreadExecutor();
        deviceInfo = ServiceLocator.getComponent(this).getAppSettings();
        deviceId = ServiceLocator.getComponent(this).getDeviceId();
        deviceName = PrefsUtils.readString(this,
                "deviceName", "");
        if (deviceInfo.isConnected() && MainActivity.deviceConnected) {
            if (!TextUtils.isEmpty(deviceInfo.getDevice().getName())) {
                deviceName = deviceInfo.getDevice().getName();
                nameHtml = String.format(nameTemplate, deviceName);
                tipMessage = getString(R.string.tv_nfc_write_tip, nameHtml);
            } else if (!TextUtils.isEmpty(deviceName)) {
                nameHtml = String.format(nameTemplate, deviceName);
                tipMessage = getString(R.string.tv_nfc_write_tip, nameHtml);
            } else {
                tipMessage = getString(R.string.tv_nfc_write_tip_default);
            }
        } else {
            tipMessage = getString(R.string.tv_nfc_write_tip_default);
        }
        tipView.setText(Html.fromHtml(tipMessage));
        // Network info is parsed off the UI thread. Until this job finishes, nfcContent stays null
        // and onNewIntent refuses to write.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String networkInfo = deviceInfo.getNetworkInfo();
                if (!TextUtils.isEmpty(networkInfo)) {
                    if (!networkInfo.contains("ssid"))
                        networkInfo = deviceInfo.getNetworkInfo();
                }
                Logger.d("SHY", "networkInfo length:" + (networkInfo == null ? 0 : networkInfo.length()));
                // With no network info, ssid and password are written as a single space and i
                // carries the device id.
                if (TextUtils.isEmpty(networkInfo)) {
                    nfcContent = String.format("mirrorcast.example/#/ssid=%s&i=%s&password=%s",
                            " ", deviceId, " ", " ");
                } else {
                    String ssid = null, password = null;
                    String ipAddress = null;
                    boolean isAp = false;
                    // A parse failure is logged, and any field not yet read stays null, which
                    // String.format prints as "null". The network info needs password, ssid, and
                    // either "iplist" or "ipAddress"; "isAp" is optional.
                    try {
                        JSONObject networkJson = new JSONObject(networkInfo);
                        password = networkJson.getString("password");
                        ipAddress = networkJson.getString(
                                networkInfo.contains("iplist") ? "iplist"
                                        : "ipAddress");
                        ssid = networkJson.getString("ssid");
                        // contentLength counts only the IP and ssid characters. onNewIntent adds a
                        // fixed 148 to it when deciding whether the full URI fits the tag.
                        contentLength = ipAddress.length() + ssid.length();
                        if (networkInfo.contains("isAp"))
                            isAp = networkJson.getBoolean("isAp");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // isAp goes into the URI only when the raw JSON text mentions it.
                    if (networkInfo.contains("isAp"))
                        nfcContent = String.format(
                                "mirrorcast.example/#/ssid=%s&i=%s&password=%s&isAp=%s", ssid,
                                ipAddress, password, isAp);
                    else
                        nfcContent = String.format(
                                "mirrorcast.example/#/ssid=%s&i=%s&password=%s", ssid, ipAddress, password);
                }
            }
        });
    }

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.ivLeft);
        ivBack.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tvTitle);
        tipView = (TextView) findViewById(R.id.tv_nfc_write_tip);
        rewriteButton = (TextView) findViewById(R.id.tv_nfc_rewrite);
        rewriteButton.setOnClickListener(this);
        cancelButton = (TextView) findViewById(R.id.tv_nfc_cancel);
        cancelButton.setOnClickListener(this);
        successButton = (TextView) findViewById(R.id.tv_nfc_write_success);
        successButton.setOnClickListener(this);
        defaultImage = (ImageView) findViewById(R.id.iv_nfc_write_default);
        bgLayout = (RelativeLayout) findViewById(R.id.rl_nfc_write_bg);
        titleText = (TextView) findViewById(R.id.tv_nfc_wirte_title);
        failedLayout = findViewById(R.id.rl_bottom_write_faild);
        stateImage = (ImageView) findViewById(R.id.iv_nfc_show_state);

    }

    /**
     * An already formatted tag gets the message written directly. An unformatted but formattable
     * tag is formatted with the message in one step. Tags with neither, or any I/O error, give
     * false.
     */
    public static boolean writeTag(NdefMessage data, Tag detectedTag) {
        boolean result = false;
        Ndef ndef = Ndef.get(detectedTag);
        NdefFormatable format = NdefFormatable.get(detectedTag);
        try {
            if (ndef != null) {
                ndef.connect();
                ndef.writeNdefMessage(data);
                return true;
            } else if (format != null) {
                format.connect();
                format.format(data);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Rewrite, cancel and success all go back to the idle screen: the result overlay is hidden and
     * the default image is shown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeft:
                finish();
                break;
            case R.id.tv_nfc_rewrite:
            case R.id.tv_nfc_cancel:
            case R.id.tv_nfc_write_success:
                bgLayout.setVisibility(View.GONE);
                defaultImage.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_nfc_text);
        initViews();
        initData();
        // Context.getColor(int) exists only from API 23, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils.setStatusBarColor(this, getColor(R.color.colorPrimary));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown() accepts no new work but lets a parse job that is still running finish.
        executor.shutdown();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onNewIntent(Intent intent) {
        // Foreground dispatch delivers each tapped tag here, with the Tag in EXTRA_TAG.
        NdefMessage msg;
        Logger.d("SHY", "nfcData:" + (nfcContent != null) + "===" + MainActivity.deviceConnected);
        if (nfcContent == null || !MainActivity.deviceConnected) {
            Toast.makeText(this, getString(R.string.tv_connect_device_rewrite), Toast.LENGTH_SHORT).show();
        } else {
            failedLayout.setVisibility(View.GONE);
            successButton.setVisibility(View.GONE);
            defaultImage.setVisibility(View.GONE);
            bgLayout.setVisibility(View.VISIBLE);
            titleText.setText(R.string.tv_nfc_write_progress);
            stateImage.setBackgroundResource(R.drawable.nfc_pairing_1);
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            // The two application records name packages for the system to prefer when the tag is
            // read; their order depends on the branch below.
            NdefRecord appRecord = NdefRecord.createExternal("android.com", "pkg",
                    "com.zalletia.belnenex".getBytes());
            NdefRecord clientRecord = NdefRecord.createExternal("android.com", "pkg",
                    "com.belnenex.clientv2".getBytes());
            Ndef ndef = Ndef.get(tag);
            if (ndef != null) {
                int size = ndef.getMaxSize();
                Log.d("SHY", "size:" + size);
                // The full URI is used only when the tag's capacity is more than contentLength +
                // 148. For example, a 10-character ssid and a 13-character IP need more than 171
                // bytes, so a tag reporting 137 gets the short form instead.
                if (size > contentLength + 148) {
                    msg = new NdefMessage(
                            new NdefRecord[]{buildUriRecord(nfcContent), clientRecord, appRecord});
                } else {
                    // The short form carries only the device id and replaces nfcContent, so later
                    // taps in this activity also write the short form.
                    nfcContent = String.format("mirrorcast.example/#/i=%s", deviceId);
                    msg = new NdefMessage(
                            new NdefRecord[]{buildUriRecord(nfcContent), appRecord, clientRecord});
                }
            } else {
                msg = new NdefMessage(
                        new NdefRecord[]{buildUriRecord(nfcContent), clientRecord, appRecord});
            }
            if (writeTag(msg, tag)) {
                titleText.setText(R.string.tv_write_tag_success);
                successButton.setVisibility(View.VISIBLE);
                stateImage.setBackgroundResource(R.drawable.nfc_pair_succeed);
            } else {
                titleText.setText(R.string.tv_write_tag_faild);
                failedLayout.setVisibility(View.VISIBLE);
                stateImage.setBackgroundResource(R.drawable.nfc_pair_failed);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Foreground dispatch must be turned off before the activity leaves the foreground, so it
        // is paired with the enable call in onResume.
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null filters and tech lists route every discovered tag to this activity while it is in
        // front. pendingIntent is ready because onStart runs before onResume.
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, null,
                    null);
        }
    }

    /**
     * Written by the background parse job and read in onNewIntent. It stays zero until the JSON
     * gives both an IP and an ssid.
     */
    private int contentLength;

    @SuppressLint("WrongConstant")
    @Override
    protected void onStart() {
        super.onStart();
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // The flags start at 0. On devices that need the mutable flag, it is set so the system can
        // add the tag extras to the intent it delivers to onNewIntent.
        int result = 0x00;
        if (DeviceModel.needsMutableFlag())
            result = 0x02000000;// FLAG_MUTABLE
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                getClass()), result);
    }

}
