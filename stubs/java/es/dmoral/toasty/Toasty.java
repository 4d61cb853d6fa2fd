/*
 * Stand-in for Toasty (a JitPack-only library): the one call the app makes, a plain toast with the
 * given text, icon and colours.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {

	public static Toast custom(Context context, CharSequence message, Drawable icon, int tintColor, int textColor, int duration,
			boolean withIcon, boolean shouldTint) {
		TextView text = new TextView(context);
		text.setText(message);
		text.setTextColor(textColor);
		text.setBackgroundColor(tintColor);
		text.setPadding(24, 16, 24, 16);
		text.setGravity(Gravity.CENTER_VERTICAL);
		if (withIcon && icon != null) {
			text.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		}
		Toast toast = new Toast(context);
		toast.setView(text);
		toast.setDuration(duration);
		return toast;
	}
}
