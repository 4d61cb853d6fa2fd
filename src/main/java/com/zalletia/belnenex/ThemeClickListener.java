/*
 * Dialog button listener that sends the theme status through ImageControl when clicked, whichever
 * button fired it.
 */
package com.zalletia.belnenex;

import android.content.DialogInterface;

class ThemeClickListener implements DialogInterface.OnClickListener {

    final ImageControl imageControl;

    ThemeClickListener(ImageControl imageControl) {

        this.imageControl = imageControl;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        this.imageControl.sendStatus("theme");

    }
    
}
