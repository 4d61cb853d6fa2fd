package device;

import android.os.Build;

/**
 * What the phone's Android version asks of the app.
 */
public class DeviceModel {

	/** A PendingIntent must state its mutability from API 31 on. */
	public static boolean needsMutableFlag() {
		return Build.VERSION.SDK_INT >= 31;
	}
}
