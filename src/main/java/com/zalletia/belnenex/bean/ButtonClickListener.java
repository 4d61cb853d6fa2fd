/*
 * Callback that receives the clicked view plus an integer position from the caller.
 */
package com.zalletia.belnenex.bean;

import android.view.View;

public interface ButtonClickListener {
    void onButtonClick(View view, int position);
}
