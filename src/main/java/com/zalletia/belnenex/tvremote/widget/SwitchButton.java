package com.zalletia.belnenex.tvremote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The on/off switch of the sensor monitor's rows.
 */
public class SwitchButton extends Switch {

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
