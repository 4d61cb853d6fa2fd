/*
 * Shows a dialog-sized window with a button that switches the shared FileServer on or off and,
 * while it is on, the http address to reach it. initData fetches the server, initView sizes the
 * window and wires the close and toggle clicks, and initListener paints the current state.
 * Painting needs both the server and the views, so initData and initView must run before
 * initListener.
 */
package com.zalletia.belnenex.activity;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalletia.belnenex.R;

import app.common.AppConstants;

import manager.FileServer;
import manager.ServiceLocator;

public class WirelessStorageSettingActivity extends BaseActivity {
    private ImageButton closeButton;
    private TextView contentText;
    private TextView ipText;
    private TextView enableText;
    private FileServer storageService;

    /**
     * The enable text doubles as the toggle button: while disabled it offers "enable", and the
     * address is hidden but keeps its space.
     */
    private void showDisabledState() {
        enableText.setText(R.string.document_storage_enable);
        ipText.setVisibility(View.INVISIBLE);
        contentText.setText(R.string.document_storage_disable_content);
    }

    private void showEnabledState() {
        ipText.setVisibility(View.VISIBLE);
        String ipAddress = AppConstants.getIpAddress(this);
        String ipText1 = "http://" + ipAddress + ":" + storageService.getPort();
        ipText.setText(ipText1);
        contentText.setText(R.string.document_storage_enable_content);
        enableText.setText(R.string.document_storage_disable);
    }

    private void refreshStorageState() {
        if (storageService.isEnabled()) {
            showEnabledState();
        } else {
            showDisabledState();
        }
    }

    @Override
    protected void initView() {
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The window takes 85 percent of the display width, so a 1080-pixel-wide display gives 918
        // pixels, and its height wraps the content.
        lp.width = (int) (d.getWidth() * 0.85);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        contentText = (TextView) findViewById(R.id.tv_wireless_storage_content);
        ipText = (TextView) findViewById(R.id.tv_wireless_storage_ip);
        enableText = (TextView) findViewById(R.id.tv_wireless_storage_enable);
        closeButton = (ImageButton) findViewById(R.id.ibtn_wireless_storage_close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        enableText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The requested value is used to repaint instead of reading isEnabled again, so
                // the screen shows what was asked for.
                boolean enable = !storageService.isEnabled();
                storageService.setEnabled(enable);
                if (enable) {
                    showEnabledState();
                } else {
                    showDisabledState();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wireless_storage_setting;
    }

    @Override
    protected void initData() {
        storageService = ServiceLocator.getComponent(this).getFileServer();
    }

    @Override
    protected void initListener() {
        refreshStorageState();
    }
}
