package com.zalletia.belnenex.tvremote;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zalletia.belnenex.R;

class LoadStatusHandler extends Handler
{
  final AppsHelperActivity activity;
  
  LoadStatusHandler(AppsHelperActivity paramAppsHelperActivity)
  {
    activity = paramAppsHelperActivity;
  }
  
  public void handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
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
        Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.network_unavailable), 1).show();
        activity.finish();
      } else {
          activity.requestApps();
      }
    }
  }
}
