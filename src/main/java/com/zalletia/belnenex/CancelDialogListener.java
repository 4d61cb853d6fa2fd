/*
 * Dialog button listener whose only action is to cancel the dialog that was clicked, whichever
 * button fired it.
 */
package com.zalletia.belnenex;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    
    final ImageControl imageControl;

    CancelDialogListener(ImageControl imageControl) {

        this.imageControl = imageControl;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        dialogInterface.cancel();

    }
}
