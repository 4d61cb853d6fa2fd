package com.zalletia.belnenex.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zalletia.belnenex.bean.EventCollections;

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

	@Subscribe
	public void finishSelf(EventCollections.FinishActivityEvent event) {
		finish();
	}
}
