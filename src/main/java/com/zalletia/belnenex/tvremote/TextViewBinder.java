/*
 * Stores a context and a text view given through setTextView; no other behavior is defined here.
 */
package com.zalletia.belnenex.tvremote;

import android.content.Context;
import android.widget.TextView;

public final class TextViewBinder {
	
	final private Context context;
	private TextView textView;
	
	public TextViewBinder(final Context context) {
		
		this.context = context;
		
	}
	
	public void setTextView(TextView tv) {

		this.textView = tv;

	}
	
	
}
