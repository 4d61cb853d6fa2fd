package manager;

import android.content.Context;
import android.content.Intent;

import com.zalletia.belnenex.ContextApp;
import com.zalletia.belnenex.tvremote.RemoteController;

import app.common.PrefsUtils;

/**
 * Casting the phone to the box and the box's control of the phone: stops mirroring, starts reverse
 * control, and tells the box whether the phone's pen notes are shared.
 */
public class ControlManager extends RemoteController {
	private final ContextApp app;

	ControlManager(ContextApp app) {
		super(app);
		this.app = app;
	}

	public void stopMirroring(Context context) {
		context.sendBroadcast(new Intent("com.belnenex.mirror.stopmirror").setPackage(context.getPackageName()));
	}

	/** The settings screen keeps "hide" true while the pen notes are not shared. */
	public void refreshPenShare() {
		send("PenShare", PrefsUtils.readBoolean(app, "hide", false) ? "0" : "1");
	}

	public void startControl(Context context) {
		send("ReverseControl", "start");
	}
}
