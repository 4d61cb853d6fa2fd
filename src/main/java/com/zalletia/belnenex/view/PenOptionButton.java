package com.zalletia.belnenex.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zalletia.belnenex.activity.MirrorNoteActivityV2;

/**
 * One of the pen dialog's options on the notes screen: its tag is a colour ("#rrggbb") or a width
 * in pixels. A click picks it for the notes screen's pen.
 */
public class PenOptionButton extends ImageView implements View.OnClickListener {

	public PenOptionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		MirrorNoteActivityV2 screen = MirrorNoteActivityV2.getInstance();
		String value = String.valueOf(getTag());
		boolean isColor = value.startsWith("#");
		screen.selectPenOption(getId(), isColor);
		if (isColor) {
			screen.setPenColor(Color.parseColor(value));
		} else {
			screen.setPenSize(Integer.parseInt(value));
		}
	}
}
