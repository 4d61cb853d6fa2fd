/*
 * Checks for newer program lists off the main thread and posts message 3 when one exists.
 */
package com.zalletia.update;

class ProgramCheckTask implements Runnable{
	final ProgramUpdater owner;
	
	ProgramCheckTask(ProgramUpdater owner){
		this.owner = owner;
	}
	
	@Override
	public void run() {
		if (owner.checkUpdate()) {
			owner.handler.sendEmptyMessage(3);
		}
	}
}
