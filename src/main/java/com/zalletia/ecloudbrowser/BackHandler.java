/*
 * Declares a single back-press hook; the meaning of its boolean result is left to implementers.
 */
package com.zalletia.ecloudbrowser;

public interface BackHandler {

	boolean handleBack();

}
