/*
 * Runs slideshow steps on the UI thread for ImageControl. Code 2, posted by SlideshowTimer,
 * advances with wrap-around and updates the neighbour paths, title and gallery. Code 3 reopens the
 * current image, 1 swaps the stop button for play, and 4, posted by StatusPollRunnable, shows
 * play.
 */
package com.zalletia.belnenex;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.File;

class SlideshowHandler extends Handler {

    final ImageControl imageControl;

    SlideshowHandler(ImageControl imageControl) {
        
        this.imageControl = imageControl;
    }

    public void handleMessage(Message message) {
        
        if (message.what == 2) {
            
            // Advance to the next image, wrapping around at the end
            if (this.imageControl.position == this.imageControl.adapter.files.size() - 1) {
                // With 5 files, position 4 wraps to 0 and position 2 becomes 3; a negative
                // position is left unchanged.
                this.imageControl.position = 0;
            } else {
                
                if (this.imageControl.position < this.imageControl.adapter.files.size() - 1 
                        && this.imageControl.position >= 0) {
                    
                    this.imageControl.position += 1;
                }
            }
            
            File file;
            
            // prevPath and nextPath name the neighbouring files, or are empty at the first or last
            // index; with 5 files at position 0, prevPath is empty and nextPath is item 1.
            if (this.imageControl.position > 0) {
                
                file = (File) this.imageControl.adapter.getItem(this.imageControl.position - 1);
                this.imageControl.prevPath = file.getAbsolutePath();
                
            } else {
                this.imageControl.prevPath = "";
            }
            
            if (this.imageControl.position < this.imageControl.adapter.files.size() - 1) {
                
                file = (File) this.imageControl.adapter.getItem(this.imageControl.position + 1);
                this.imageControl.nextPath = file.getAbsolutePath();
                
            } else {
                this.imageControl.nextPath = "";
            }

            File file2 = (File) this.imageControl.adapter.getItem(this.imageControl.position);
            this.imageControl.titleView.setText(file2.getName());
            this.imageControl.openFile(file2);
            // Refreshing the adapter makes getView show the new position.
            this.imageControl.adapter.notifyDataSetChanged();
            
        } else {
            
            // Code 3 shows the current image again without moving.
            if (message.what == 3) {
                
                File file = (File) this.imageControl.adapter.getItem(this.imageControl.position);
                this.imageControl.titleView.setText(file.getName());
                this.imageControl.openFile(file);
                
            } else {
                
                if (message.what == 1) {
                    
                    this.imageControl.stopButton.setVisibility(View.GONE);
                    this.imageControl.playButton.setVisibility(View.VISIBLE);
                    
                } else {
                    
                    // Code 4 only reveals the play button and leaves the stop button as it is.
                    if (message.what == 4) {
                        this.imageControl.playButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
