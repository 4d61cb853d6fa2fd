package com.zalletia.belnenex.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zalletia.escreen.AndroidMirrorPaintView;

/**
 * The notes screen's drawing layer: the app's paint view, with the pen's colour and width.
 */
public class NoteView extends AndroidMirrorPaintView {

	public NoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPenColor(int color) {
		setColor(color);
	}

	public void setPenSize(int width) {
		setStrokeWidth(width);
	}

	public void clear() {
		clearCanvas();
	}

	/** Brings the notes over the mirrored screen. */
	public void show() {
		bringToFront();
		invalidate();
	}
}
