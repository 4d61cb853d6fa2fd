/*
 * Shows the settings screen: it toggles pen share and reverse control, and opens the name, about
 * and NFC-writing screens. onCreate calls initViews first, which hides rows by device features,
 * low RAM, ink display and connection state. It then calls initPenShareState, which paints both
 * toggle icons from preferences and registers the accessibility-settings launcher. On devices that
 * use accessibility control, reverse control turns on only after a tips dialog and a check that
 * MirrorAccessibilityService is in the system's list of enabled accessibility services. When the
 * user comes back from system settings, the pref is rewritten from that list, and onResume forces
 * pen share off whenever the overlay permission is missing.
 */
package com.zalletia.belnenex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import app.common.PermissionUtils;
import app.common.PrefsUtils;

import manager.AppSettings;
import manager.ControlManager;
import manager.ServiceLocator;

import com.zalletia.belnenex.CustomApplication;
import com.zalletia.belnenex.AboutActivity;
import com.zalletia.belnenex.MainActivity;
import com.zalletia.belnenex.R;
import com.belnenex.mirror.MirrorAccessibilityService;

import device.DeviceFeatures;

/**
 * Settings screen with two persisted toggles. The "hide" pref drives pen share, and true means
 * off. "key_belnenex_rx_control_tx" drives reverse control, and true means on.
 */
public class SettingActivity extends AppCompatActivity implements
        View.OnClickListener {
    private TextView tvSettingIcon, tvSettingAbout, tvSettingPen;
    private ImageView ivAboutGo, ivNameGo;
    private ImageView ivBack;
    private RelativeLayout nfcLayout, penLayout;
    private ImageView penShareIcon, controlIcon;
    /**
     * Holds the tips dialog while it is open, or null. showControlTipsDialog dismisses any earlier
     * one before building a new one, and both dialog buttons set it back to null after closing it.
     */
    private AlertDialog controlDialog;

    private AppSettings deviceInfo;
    private ControlManager controlManager;

    private TextView tvSettingControl;
    /**
     * Registered in initPenShareState during onCreate, because registerForActivityResult must be
     * called before the activity reaches STARTED. applyControlSetting and the permission dialog
     * use it to open system Accessibility settings, and onAccessibilityResult handles the return.
     */
    ActivityResultLauncher<Intent> accessibilityLauncher;

    /**
     * OK button of the tips dialog. The dialog closes after applyControlSetting runs. cancel()
     * fires onControlDialogCancel, so the icon is repainted from whatever applyControlSetting
     * stored.
     */
    private void confirmControlDialog(View v) {
        applyControlSetting();
        if (controlDialog != null && controlDialog.isShowing()) {
            controlDialog.cancel();
            controlDialog.dismiss();
            controlDialog = null;
        }
    }

    /**
     * Runs on the Cancel button, the OK button and the back key, since cancel() triggers the
     * cancel listener. Touching outside does not cancel this dialog. Repainting from the stored
     * pref keeps the icon matching what was actually saved.
     */
    private void onControlDialogCancel(DialogInterface dialog) {
        refreshControlIcon();
    }

    /**
     * If the service is already enabled, control is switched on at once. Otherwise the pref is
     * left untouched and system settings open; onAccessibilityResult writes the pref after the
     * user returns.
     */
    private void applyControlSetting() {
        if (isAccessibilityServiceEnabled()) {
            PrefsUtils.writeBoolean(this, "key_belnenex_rx_control_tx", true);
            refreshControlIcon();
        } else {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            accessibilityLauncher.launch(intent);
        }
    }

    private void showControlTipsDialog() {
        if (controlDialog != null && controlDialog.isShowing()) {
            controlDialog.dismiss();
            controlDialog = null;
        }
        // The layout is inflated with a null parent because AlertDialog.setView attaches it.
        View dialogContent = LayoutInflater.from(SettingActivity.this).inflate(R.layout.dialog_control_tips, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this, R.style.CustomAppTheme_Dialog);
        builder.setView(dialogContent);
        controlDialog = builder.create();
        controlDialog.setCanceledOnTouchOutside(false);
        // The description string takes the app name as its single format argument.
        String tips = String.format(getString(R.string.accessibility_main_description_use), getString(R.string.app_name));
        TextView tvMessage = dialogContent.findViewById(R.id.tv_control_message);
        tvMessage.setText(tips);
        dialogContent.findViewById(R.id.tv_control_cancel).setOnClickListener(SettingActivity.this::cancelControlDialog);
        dialogContent.findViewById(R.id.tv_control_ok).setOnClickListener(SettingActivity.this::confirmControlDialog);
        if (!controlDialog.isShowing()) if (controlDialog != null) controlDialog.show();
        // The cancel listener is attached after show(), but before any button can be tapped, so
        // every cancel path still reaches onControlDialogCancel.
        controlDialog.setOnCancelListener(SettingActivity.this::onControlDialogCancel);
    }

    private void openAboutPage() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), AboutActivity.class);
        startActivity(intent);
    }


    /**
     * The pref defaults to false, so a missing value shows the off icon. On ink screens, the ink
     * drawable replaces the one set just before it; for example, pref true on an ink screen ends
     * on pen_share_on_ink.
     */
    private void refreshControlIcon() {
        boolean enableContorl = PrefsUtils.readBoolean(this, "key_belnenex_rx_control_tx", false);
        Log.d("SHY", "enableContorl:" + enableContorl);
        controlIcon.setImageResource(enableContorl ? R.drawable.pen_share_on : R.drawable.pen_share_off);
        if (CustomApplication.isInkScreen()) {
            controlIcon.setImageResource(enableContorl ? R.drawable.pen_share_on_ink : R.drawable.pen_share_off_ink);
        }
    }

    /**
     * ENABLED_ACCESSIBILITY_SERVICES holds the flattened component names of the enabled services
     * as one string. The check is a substring match on this service's flattened name. A null
     * setting, which means none are enabled, gives false.
     */
    private boolean isAccessibilityServiceEnabled() {
        Context context = getApplicationContext();
        String service = new ComponentName(context, MirrorAccessibilityService.class).flattenToString();
        String enabledServices = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
        );
        return enabledServices != null && enabledServices.contains(service);
    }

    /**
     * The result code is ignored. The pref is set from the service's real state, so leaving
     * settings without enabling the service leaves reverse control off.
     */
    private void onAccessibilityResult(ActivityResult result) {
        PrefsUtils.writeBoolean(this, "key_belnenex_rx_control_tx", isAccessibilityServiceEnabled());
        refreshControlIcon();
    }

    /**
     * Cancel button of the tips dialog. The pref is not touched, and the cancel() call repaints
     * the icon through onControlDialogCancel, so it stays off.
     */
    private void cancelControlDialog(View v) {
        if (controlDialog != null && controlDialog.isShowing()) {
            controlDialog.cancel();
            controlDialog.dismiss();
            controlDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_setting_back:
                finish();
                break;
            case R.id.vg_setting_name:
                Intent intent = new Intent(this, ModifyNameActivity.class);
                startActivity(intent);
                break;
            case R.id.vg_setting_about:
                openAboutPage();
                break;
            case R.id.rl_wirte_nfc:
                Intent nfcIntent = new Intent(this, WriteNFCTextActivity.class);
                startActivity(nfcIntent);
                break;
            // Pen share changes only when checkOverlayPermission passes. A missing "hide" pref
            // counts as hidden, so the first tap turns sharing on. The icon and pref flip
            // together, and a connected MainActivity is told through refreshPenShare so the peer
            // gets the new state.
            case R.id.iv_pen_share:
                if (PermissionUtils.checkOverlayPermission(this)) {
                    Boolean isHide = PrefsUtils.readBoolean(this, "hide", true);
                    Log.d("belnenex", "hide setting: " + isHide);
                    if (isHide) {
                        penShareIcon.setImageResource(R.drawable.pen_share_on);
                        PrefsUtils.writeBoolean(this, "hide", false);
                        if (CustomApplication.isInkScreen()) {
                            this.penShareIcon.setImageResource(R.drawable.pen_share_on_ink);
                        }
                    } else {
                        penShareIcon.setImageResource(R.drawable.pen_share_off);
                        PrefsUtils.writeBoolean(this, "hide", true);
                        if (CustomApplication.isInkScreen()) {
                            this.penShareIcon.setImageResource(R.drawable.pen_share_off_ink);
                        }
                    }
                    if (MainActivity.getInstance() != null) {
                        if (MainActivity.getInstance().isConnected) {
                            controlManager.refreshPenShare();
                        }
                    }
                }
                break;
            // Reverse control has two paths. Accessibility-control devices turn off at once but
            // turn on only through the tips dialog. Other devices flip the pref directly, and on
            // enable they start control when isControlAvailable allows it.
            case R.id.iv_android_control:
                boolean enableControl = PrefsUtils.readBoolean(this, "key_belnenex_rx_control_tx", false);
                if (DeviceFeatures.usesAccessibilityControl()) {
                    if (enableControl) {
                        PrefsUtils.writeBoolean(this, "key_belnenex_rx_control_tx", false);
                        refreshControlIcon();
                    } else {
                        showControlTipsDialog();
                    }
                } else {
                    if (enableControl) {
                        PrefsUtils.writeBoolean(this, "key_belnenex_rx_control_tx", false);
                    } else {
                        PrefsUtils.writeBoolean(this, "key_belnenex_rx_control_tx", true);
                        if (CustomApplication.isControlAvailable(this)) controlManager.startControl(this);
                    }
                    refreshControlIcon();
                    // The pref was just written, so the default passed here never applies. If
                    // control is now on but MirrorAccessibilityService has no running instance,
                    // the user is prompted. "Go" opens settings, and the result rewrites the pref
                    // from the real service state; the negative button or back key turns control
                    // off again.
                    if (PrefsUtils.readBoolean(this, "key_belnenex_rx_control_tx", true) && MirrorAccessibilityService.getInstance() == null) {
                        new AlertDialog.Builder(this).setMessage(R.string.belnenex_permission)
                                .setPositiveButton(R.string.go_permission, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                                        accessibilityLauncher.launch(intent);
                                    }
                                }).setNegativeButton(getString(R.string.main_connect_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PrefsUtils.writeBoolean(SettingActivity.this, "key_belnenex_rx_control_tx", false);
                                refreshControlIcon();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                PrefsUtils.writeBoolean(SettingActivity.this, "key_belnenex_rx_control_tx", false);
                                refreshControlIcon();
                            }
                        }).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first, because initPenShareState uses the icons, nfcLayout and
        // controlManager that it sets up.
        setContentView(R.layout.activity_setting);
        initViews();
        initPenShareState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = true;
        for (int i = 0; i < grantResults.length; ++i) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                granted = false;
            }
        }
        if (requestCode == 1000 && granted) {
            openAboutPage();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and after returning from other screens, such as system overlay
        // settings. Losing the overlay permission forces pen share off and saves that. When the
        // permission is present, the icon is left as onCreate or the last click set it.
        if (!PermissionUtils.checkOverlayPermissionQuiet(SettingActivity.this)) {
            this.penShareIcon.setImageResource(R.drawable.pen_share_off);
            PrefsUtils.writeBoolean(this, "hide", true);
            if (CustomApplication.isInkScreen()) {
                this.penShareIcon.setImageResource(R.drawable.pen_share_off_ink);
            }
        }
    }

    public void initViews() {
        // controlManager is fetched here because the pen share and control click paths call it.
        controlManager = ServiceLocator.getComponent(this).getControlManager();
        ivNameGo = findViewById(R.id.iv_name_go);
        ivBack = findViewById(R.id.iv_setting_back);
        tvSettingAbout = findViewById(R.id.tv_setting_about);
        ivAboutGo = findViewById(R.id.iv_about_go);

        ivBack.setOnClickListener(this);
        tvSettingIcon = findViewById(R.id.tv_setting_icon);
        findViewById(R.id.vg_setting_name).setOnClickListener(this);
        findViewById(R.id.vg_setting_about).setOnClickListener(this);
        penLayout = findViewById(R.id.vg_setting_pen);
        nfcLayout = findViewById(R.id.rl_wirte_nfc);
        nfcLayout.setOnClickListener(this);
        penShareIcon = findViewById(R.id.iv_pen_share);
        penShareIcon.setOnClickListener(this);
        controlIcon = findViewById(R.id.iv_android_control);
        controlIcon.setOnClickListener(this);
        tvSettingPen = findViewById(R.id.tv_setting_pen);
        tvSettingControl = findViewById(R.id.tv_setting_control);
        // Row visibility is decided in order. Only the control row check can make a row visible;
        // every later step only hides, so nothing undoes an earlier GONE.
        if (PermissionUtils.isLowRamDevice(this) && !CustomApplication.isInkScreen()) {
            penLayout.setVisibility(View.GONE);
        }
        deviceInfo = ServiceLocator.getComponent(this).getAppSettings();
        // The control row needs both reverse-control support and an active connection. It is read
        // once here, so a connection made while this screen is open does not show it.
        if (deviceInfo.isReverseControlSupported() && deviceInfo.isConnected()) {
            findViewById(R.id.vg_setting_control).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.vg_setting_control).setVisibility(View.GONE);
        }
        if (DeviceFeatures.isControlUnsupported()) {
            findViewById(R.id.vg_setting_control).setVisibility(View.GONE);
            findViewById(R.id.rl_wirte_nfc).setVisibility(View.GONE);
        }
        if (DeviceFeatures.usesAccessibilityControl()) {
            findViewById(R.id.rl_wirte_nfc).setVisibility(View.GONE);
        }
        if (DeviceFeatures.usesAccessibilityControl()) {
            penLayout.setVisibility(View.GONE);
        }
        // Ink screens get ink icons and black text for each row and the back arrow, and the NFC
        // row is always hidden there.
        if (CustomApplication.isInkScreen()) {
            Drawable mirrorDrawable = getResources().getDrawable(
                    R.drawable.tv_setting_normal_ink);
            tvSettingIcon.setCompoundDrawablesWithIntrinsicBounds(mirrorDrawable, null, null, null);
            tvSettingIcon.setCompoundDrawablePadding(4);

            Drawable aboutDrawable = getResources().getDrawable(
                    R.drawable.ic_setting_about_ink);
            tvSettingAbout.setCompoundDrawablesWithIntrinsicBounds(aboutDrawable, null,
                    null, null);
            tvSettingAbout.setCompoundDrawablePadding(4);

            Drawable penDrawable = getResources().getDrawable(R.drawable.ic_pen_ink);
            tvSettingPen.setCompoundDrawablesWithIntrinsicBounds(penDrawable, null,
                    null, null);
            tvSettingPen.setCompoundDrawablePadding(4);

            Drawable ctrlDrawable = getResources().getDrawable(R.drawable.ic_control_ink);
            tvSettingControl.setCompoundDrawablesWithIntrinsicBounds(ctrlDrawable, null,
                    null, null);
            tvSettingControl.setCompoundDrawablePadding(4);
            findViewById(R.id.rl_wirte_nfc).setVisibility(View.GONE);
            tvSettingPen.setTextColor(getResources().getColor(R.color.black));
            tvSettingControl.setTextColor(getResources().getColor(R.color.black));
            ivBack.setImageResource(R.drawable.ic_back_normal_ink);
            tvSettingIcon.setTextColor(getResources().getColor(R.color.black));
            tvSettingAbout.setTextColor(getResources().getColor(R.color.black));
            ivAboutGo.setImageResource(R.drawable.ic_item_click_normal_ink);
            ivNameGo.setImageResource(R.drawable.ic_item_click_normal_ink);
        }
    }

    /**
     * "hide" defaults to true, so pen share shows as off until it is first enabled. The ink
     * variant replaces the normal icon on ink screens, as in refreshControlIcon.
     */
    public void initPenShareState() {
        Boolean isHide = PrefsUtils.readBoolean(this,
                "hide", true);
        if (isHide) {
            penShareIcon.setImageResource(R.drawable.pen_share_off);
            if (CustomApplication.isInkScreen()) {
                this.penShareIcon.setImageResource(R.drawable.pen_share_off_ink);
            }
        } else {
            penShareIcon.setImageResource(R.drawable.pen_share_on);
            if (CustomApplication.isInkScreen()) {
                this.penShareIcon.setImageResource(R.drawable.pen_share_on_ink);
            }
        }
        refreshControlIcon();
        // Registering during onCreate meets the rule that activity-result launchers must exist
        // before the activity starts.
        accessibilityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onAccessibilityResult);
        // Any one of the three NFC-write flags hides the row, on top of the hiding already done in
        // initViews.
        if (DeviceFeatures.isNfcWriteDisabled() || DeviceFeatures.isNfcWriteBlocked() || DeviceFeatures.isNfcWriteRestricted()) {
            nfcLayout.setVisibility(View.GONE);
        }
    }

}
