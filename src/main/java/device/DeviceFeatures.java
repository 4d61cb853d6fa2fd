package device;

import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.nfc.NfcAdapter;

import com.zalletia.belnenex.CustomApplication;

/**
 * What the phone the app runs on can do: its volume, whether it is a TV, how the box controls it
 * (through the accessibility service) and whether it can write NFC tags.
 */
public class DeviceFeatures {

	private static Context context() {
		return CustomApplication.getContext();
	}

	public static boolean isVolumeAdjustable() {
		return !((AudioManager) context().getSystemService(Context.AUDIO_SERVICE)).isVolumeFixed();
	}

	/** Volume keys of its own: a phone has them, a TV uses its remote. */
	public static boolean hasHardwareVolume() {
		return !isTvMode();
	}

	public static boolean isTvMode() {
		return ((UiModeManager) context().getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
	}

	/**
	 * The box controls the phone through the accessibility service alone: a low-RAM phone may not
	 * draw over other apps, which the other ways (and pen share) need.
	 */
	public static boolean usesAccessibilityControl() {
		return ((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();
	}

	public static boolean isControlUnsupported() {
		return isTvMode();
	}

	public static boolean isNfcWriteDisabled() {
		return NfcAdapter.getDefaultAdapter(context()) == null;
	}

	public static boolean isNfcWriteBlocked() {
		return !isNfcWriteDisabled() && !NfcAdapter.getDefaultAdapter(context()).isEnabled();
	}

	public static boolean isNfcWriteRestricted() {
		return CustomApplication.isInkDevice();
	}
}
