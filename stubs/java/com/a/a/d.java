// Stand-in for a vendor analytics SDK's page tracker (obfuscated name com.a.a.d), which no
// registry serves: a(Context) on resume, b(Context) on pause. It records nothing.
package com.a.a;

import android.content.Context;

public class d {
	public static void a(Context context) {
	}

	public static void b(Context context) {
	}
}
