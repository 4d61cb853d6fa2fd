package com.zalletia.belnenex;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A title that keeps scrolling: it always reports focus, so its marquee runs.
 */
public class AlwaysMarqueeTextView extends TextView {

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
