package common;

import android.content.Context;
import android.util.TypedValue;

/**
 * Sizes on the phone's screen.
 */
public class ScreenUtils {

	/** Density-independent pixels in the screen's pixels, rounded. */
	public static int dimenToPx(Context context, float dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
	}
}
