package com.zalletia.belnenex.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zalletia.belnenex.R;
import com.zalletia.belnenex.SaveConfirmListener;
import com.zalletia.belnenex.bean.EventCollections;

import java.io.File;

import callback.FileActionCallback;
import es.dmoral.toasty.Toasty;
import manager.ServiceLocator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Base of the other version's screens: sets the layout, then calls initView, initData and
 * initListener in that order; receives the app's events while it lives and finishes on a
 * FinishActivityEvent.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
	/** The box's mirroring mode, 0 to 3, as its heartbeat reports it. */
	protected int mirrorMode;
	/** What the screen is doing: 0 showing photos, 2 taking notes. */
	protected int activeMode;
	/** 1 while the phone moderates other phones' casting. */
	public static int moderator;

	protected abstract int getLayoutId();

	protected abstract void initView();

	protected abstract void initData();

	protected abstract void initListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		initView();
		initData();
		initListener();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Runs the function unless the box lets only its moderator use functions and this phone is not
	 * it; then a toast says so and the callback fails.
	 */
	protected void checkAndRun(int functionId, FileActionCallback callback) {
		if (ServiceLocator.getComponent(this).getAppSettings().isHostOnly() && moderator == 0) {
			Toasty.custom(getApplicationContext(), getString(R.string.host_function_disabled), null,
					getResources().getColor(R.color.c_666666), getResources().getColor(R.color.white), 0, false, true).show();
			callback.onFailed();
		} else {
			callback.onSuccess();
		}
	}

	/** Asks whether to save the file to the box, which then copies it (CopyFileActivity shows how far). */
	protected void showSaveFileDialog(File file) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.tips)
				.setMessage(getString(R.string.save_file) + " " + file.getName() + "?")
				.setPositiveButton(R.string.yes, new SaveConfirmListener(this, file))
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	@Subscribe
	public void finishSelf(EventCollections.FinishActivityEvent event) {
		finish();
	}
}
