/*
 * Background loop that drives a slideshow while imageControl.playing is set. Each round sends a
 * play status, asks SlideshowHandler to advance with code 2, and waits five seconds.
 */
package com.zalletia.belnenex;

import java.io.File;

class SlideshowTimer implements Runnable {

    final ImageControl imageControl;

    SlideshowTimer(ImageControl imageControl) {

        this.imageControl = imageControl;
    }

    @Override
    public void run() {

        while (this.imageControl.playing) {

            if (!this.imageControl.gallery.scaling && !this.imageControl.selectionChanged) {
                
                try {
                    
                    this.imageControl.sendStatus("play");
                    this.imageControl.uiHandler.sendEmptyMessage(2);

                    Thread.sleep(5000);

                    if (!this.imageControl.finishing) {

                        // Playback goes on only if the path last polled by StatusPollRunnable
                        // contains the current file name and ends with $; otherwise code 1
                        // restores the play button and playing is cleared.
                        String fileName = ((File) this.imageControl.adapter.getItem(this.imageControl.position)).getName();
                        
                        if ((this.imageControl.lastPath != null) && (this.imageControl.lastPath.contains(fileName)) &&
                        		(this.imageControl.lastPath.endsWith("$"))) {
                        	
                        	continue;
                        	
                        }
                        this.imageControl.uiHandler.sendEmptyMessage(1);
                        this.imageControl.playing = false;
                        
                        continue;
                        
                    } else {
                        // While finishing, the loop keeps running as long as playing stays set.
                        continue;
                    }
                    
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                    continue;
                }
            }

            // Scaling or a changed selection stops the slideshow at once.
            this.imageControl.uiHandler.sendEmptyMessage(1);
            this.imageControl.playing = false;

            break;
        }
    }
}
