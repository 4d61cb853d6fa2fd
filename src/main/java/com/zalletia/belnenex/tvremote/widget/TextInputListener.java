package com.zalletia.belnenex.tvremote.widget;

import android.view.KeyEvent;

/**
 * Sees the keys and the committed text of a FadingTextView first; true consumes them.
 */
public interface TextInputListener {
	boolean onKeyEvent(int keyCode, KeyEvent event);

	boolean onTextInput(CharSequence text);
}
