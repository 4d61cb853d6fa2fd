/*
 * Handles AppsInfoRequestThread results on the handler's thread: message 1 resets the retry count,
 * closes the progress dialog and refreshes the list; message 2 retries through requestApps until
 * the sixth failure in a row, which shows a network toast and closes the activity.
 */
package com.zalletia.belnenex.tvremote;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zalletia.belnenex.R;

class LoadStatusHandler extends Handler
{
  final AppsHelperActivity activity;
  
  LoadStatusHandler(AppsHelperActivity activity)
  {
    this.activity = activity;
  }
  
  public void handleMessage(Message msg)
  {
    switch (msg.what)
    {

    	case 1:  
      activity.retryCount = 0;
      activity.progressDialog.dismiss();
      activity.adapter.notifyDataSetChanged();
      return;
      
      case 2:
      
      activity.retryCount = (1 + activity.retryCount);
      if (activity.retryCount > 5)
      {
        Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.network_unavailable), Toast.LENGTH_LONG).show();
        activity.finish();
      } else {
          activity.requestApps();
      }
    }
  }
}
