/*
 * A single no-argument callback, onAuthSuccess, run after authorization succeeds.
 */
package com.zalletia.belnenex;

interface AuthCallback {
	void onAuthSuccess();
}
