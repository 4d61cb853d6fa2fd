package com.zalletia.belnenex;

/**
 * A condition checked once a Wi-Fi connection is up; true ends the polling.
 */
public interface PollCondition {
	boolean check();
}
