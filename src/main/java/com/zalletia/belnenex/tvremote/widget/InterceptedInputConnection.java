package com.zalletia.belnenex.tvremote.widget;

import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/**
 * Gives a FadingTextView's keys and committed text to its interceptor first; what the
 * interceptor does not consume goes on to the field.
 */
class InterceptedInputConnection extends InputConnectionWrapper {
	private final TextInputListener interceptor;

	InterceptedInputConnection(InputConnection target, TextInputListener interceptor) {
		super(target, true);
		this.interceptor = interceptor;
	}

	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) {
		if (interceptor != null && interceptor.onTextInput(text)) {
			return true;
		}
		return super.commitText(text, newCursorPosition);
	}

	@Override
	public boolean sendKeyEvent(KeyEvent event) {
		if (interceptor != null && interceptor.onKeyEvent(event.getKeyCode(), event)) {
			return true;
		}
		return super.sendKeyEvent(event);
	}
}
