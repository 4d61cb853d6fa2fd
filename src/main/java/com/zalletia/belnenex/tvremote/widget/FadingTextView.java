package com.zalletia.belnenex.tvremote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * An input field whose keys and committed text go to an interceptor before the field.
 */
public class FadingTextView extends EditText {
	private TextInputListener interceptor;

	/** The other version's name for the interceptor. */
	public interface TextInterceptor extends TextInputListener {
	}

	public FadingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterceptor(TextInputListener interceptor) {
		this.interceptor = interceptor;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection target = super.onCreateInputConnection(outAttrs);
		return target == null ? null : new InterceptedInputConnection(target, interceptor);
	}
}
