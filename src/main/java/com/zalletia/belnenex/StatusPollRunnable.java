/*
 * Polls the current position once a second into lastPath, which SlideshowTimer reads, until
 * finishing is set.
 */
package com.zalletia.belnenex;

class StatusPollRunnable implements Runnable {
	
	final ImageControl imageControl;
	
	StatusPollRunnable(ImageControl imageControl) {

		this.imageControl = imageControl;
	}

	@Override
	public void run() {
		
		int failures = 0;
		while (!this.imageControl.finishing) {
			try {
				
				this.imageControl.lastPath = this.imageControl.getCurrentPos();
				
				// An idle state with @ in the path sets autoRefresh, posts code 4, and ends
				// polling unless a slideshow is playing.
				if (this.imageControl.idle && this.imageControl.lastPath != null && this.imageControl.lastPath.contains("@")) {
					this.imageControl.autoRefresh = true;
					this.imageControl.uiHandler.sendEmptyMessage(4);
					
					if(!this.imageControl.playing) {
						break;
					}
				}
				Thread.sleep(1000L);
			} catch (Exception ex) {
				// Failures add up without reset and skip the sleep; the sixth one ends polling.
				failures++;
				if (failures > 5)
					break;  
			}
		}
	
	}

}
