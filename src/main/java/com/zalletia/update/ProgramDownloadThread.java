/*
 * Fetches the three online list files in order, signals completion, then stores the server version
 * so the next check compares against it.
 */
package com.zalletia.update;

class ProgramDownloadThread extends Thread{
	final ProgramUpdater owner;
	
	ProgramDownloadThread(ProgramUpdater owner){
		this.owner = owner;
	}
	
	@Override
	public void run(){
		owner.downloadFile("online_radio.xml");
		owner.downloadFile("online_tv.xml");
		owner.downloadFile("online_video.xml");
		owner.handler.sendEmptyMessage(2);
		owner.saveSetting("version", owner.updateInfo.get("version"));
	}
}
