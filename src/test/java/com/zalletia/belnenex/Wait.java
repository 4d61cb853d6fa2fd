package com.zalletia.belnenex;

import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** Runs the main looper until a condition holds, for at most 20 s: the jobs' threads and the box answer in real time. */
public class Wait {

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}
}
