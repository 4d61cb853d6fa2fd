package manager;

import android.view.MotionEvent;

import com.zalletia.belnenex.ContextApp;
import com.zalletia.belnenex.tvremote.RemoteController;

/**
 * The other version's keyboard and touch link to the box: the remote's keys, text and touches,
 * and the pen of the notes screen.
 */
public class MouseService extends RemoteController {

	MouseService(ContextApp app) {
		super(app);
	}

	/** type 0 after an edit, with the text's length before it; type 1 for committed text. */
	public void sendText(int type, int previousLength, String text) {
		sendText(previousLength + " " + text, type);
	}

	/** A touch on a view of the given size that shows the box's screen. */
	public void handleTouch(MotionEvent event, int width, int height) {
		setLayout(1);
		setScale(1, 1, width, height);
		handleTouch(event);
	}

	/** Asks the box for a screenshot, of its screen alone or with the notes drawn over it. */
	public boolean capture(boolean background) {
		send("Capture", background ? "1" : "0");
		return true;
	}

	public void resetCanvas() {
		send("PenCanvas", "reset");
	}

	public void setPenMode(boolean on) {
		send("PenMode", on ? "1" : "0");
	}
}
