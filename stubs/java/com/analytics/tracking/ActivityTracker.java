// Stand-in for a vendor analytics SDK's ActivityTracker, which no registry serves.
// It records nothing.
package com.analytics.tracking;

import android.content.Context;

public class ActivityTracker {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
