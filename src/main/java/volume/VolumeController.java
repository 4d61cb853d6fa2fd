/*
 * Registers itself for the system's volume-changed broadcast and, on each broadcast, reads the
 * current music-stream level from AudioManager and hands it to the listener. The level is never
 * taken from the broadcast's extras. start must come before release, since release unregisters
 * what start registered.
 */
package volume;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Watches the phone's music volume and tells the listener each new level, so that the box can
 * follow it.
 */
public class VolumeController extends BroadcastReceiver {
	private final Context context;
	private final AudioManager audioManager;
	private VolumeListener listener;

	public interface VolumeListener {
		void onVolumeChanged(int newVolume);
	}

	public VolumeController(Context context) {
		this.context = context;
		this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public void setListener(VolumeListener listener) {
		this.listener = listener;
	}

	public void start() {
		context.registerReceiver(this, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
	}

	public void release() {
		context.unregisterReceiver(this);
	}

	public int getMaxVolume() {
		return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// With no listener set, the broadcast is dropped and nothing is read.
		if (listener != null) {
			listener.onVolumeChanged(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
	}
}
