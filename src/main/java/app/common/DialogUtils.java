/*
 * Builds the app's dialogs: progress dialogs, a confirm dialog whose button calls a listener held
 * in static state, and custom-layout text and attention dialogs sized to a fraction of the screen
 * width. createLoadingDialog and createProgressDialog both end in buildProgressDialog. The confirm
 * dialog reads confirmListener only when its button is clicked, so setConfirmListener must run
 * before that click. The show methods display their dialog themselves, while the create and build
 * methods return it unshown.
 */
package app.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalletia.belnenex.R;

public final class DialogUtils {

  /**
   * Holds the dialog from the latest createConfirmDialog call; each call replaces it.
   */
  private static AlertDialog currentDialog;


  /**
   * Static and shared by every confirm dialog, so the latest setConfirmListener call applies to
   * all of them.
   */
  private static ConfirmListener confirmListener;

  /**
   * Uses the fixed loading title and message string resources.
   */
  public static ProgressDialog createLoadingDialog(Context context) {
    return createProgressDialog(context, R.string.loading_title, R.string.loading_msg);
  }

  public static ProgressDialog createProgressDialog(Context context, int titleRes, int messageRes) {
    // A messageRes of -1 means no message, leaving the empty string.
    String msg = "";
    if (messageRes != -1) {
      msg = context.getString(messageRes);
    }
    return buildProgressDialog(context, context.getString(titleRes), msg);
  }

  public static ProgressDialog buildProgressDialog(Context context, String title, String msg) {
    ProgressDialog dialog = new ProgressDialog(context);
    dialog.setTitle(title);
    dialog.setMessage(msg);
    // Taps outside do not close it, but the back key still cancels because cancelable stays true.
    dialog.setCanceledOnTouchOutside(false);
    dialog.setCancelable(true);
    return dialog;
  }

  /**
   * msg and button are string resource ids; the dialog is returned without being shown.
   */
  public static Dialog createConfirmDialog(Context context, int msg, int button) {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setMessage(msg);
      builder.setPositiveButton(button, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int which) {
            // The listener is read at click time, not when the dialog is built.
            confirmListener.onConfirm();
          }
      });
      return currentDialog = builder.create();
  }

  /**
   * Has one button, which closes the dialog and then runs cancelListener. setCancelable(false)
   * below turns off back-key and outside-tap closing.
   */
  public static AlertDialog showTextDialog(Context context, String msg, String clickBtn, View.OnClickListener cancelListener) {
    View view = View.inflate(context, R.layout.dialog_text_notitle, null);
    final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
    TextView msgContent = view.findViewById(R.id.dialog_content);
    msgContent.setText(msg);
    TextView cancel = view.findViewById(R.id.tv_cancel);
    cancel.setText(clickBtn);
    cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Dismissing first means the listener runs with the dialog already closed.
        dialog.dismiss();
        cancelListener.onClick(v);
      }
    });
    dialog.setCancelable(false);
    dialog.show();
    DisplayMetrics d = context.getResources().getDisplayMetrics();
    int width = d.widthPixels;
    Window dialogWindow = dialog.getWindow();
    if (dialogWindow != null) {
      // Width is three quarters of the screen, so 1080 px gives 810 px; height wraps the content.
      dialogWindow.setLayout(width * 3 / 4, WindowManager.LayoutParams.WRAP_CONTENT);
      dialogWindow.setBackgroundDrawableResource(R.drawable.bg_dialog);
    }
    return dialog;
  }

  public static AlertDialog showAttentionDialog(Context context, String title, String msg, String okBtn, View.OnClickListener okListener,
                                                String cancelBtn, View.OnClickListener cancelListener) {
    View view = View.inflate(context, R.layout.dialog_text_attention, null);
    // Uses the R.style.Dialog theme, unlike showTextDialog.
    final AlertDialog dialog = new AlertDialog.Builder(context, R.style.Dialog).setView(view).create();
    TextView titleView = view.findViewById(R.id.dialog_title);
    titleView.setText(title);
    TextView msgContent = view.findViewById(R.id.dialog_content);
    msgContent.setText(msg);
    TextView cancel = view.findViewById(R.id.tv_cancel);
    cancel.setText(cancelBtn);
    // Each button dismisses the dialog before calling its own listener.
    cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        cancelListener.onClick(v);
      }
    });
    TextView ok = view.findViewById(R.id.tv_ok);
    ok.setText(okBtn);
    ok.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        okListener.onClick(v);
      }
    });
    // Only the two buttons can close it.
    dialog.setCancelable(false);
    dialog.show();
    Window dialogWindow = dialog.getWindow();
    if (dialogWindow != null) {
      // Four fifths of the screen width, so 1080 px gives 864 px.
      dialogWindow.setLayout(context.getResources().getDisplayMetrics().widthPixels * 4 / 5, WindowManager.LayoutParams.WRAP_CONTENT);
      dialogWindow.setBackgroundDrawableResource(R.drawable.bg_dialog);
    }
    return dialog;
  }

  /**
   * Shown at once; the positive button has no listener and only closes the dialog, and nothing is
   * returned.
   */
  public static void showMessageDialog(Context context, int msg, int button) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setMessage(msg);
    builder.setPositiveButton(button, null);
    builder.show();
  }

  /**
   * Writes the static field but is an instance method, so a DialogUtils instance is needed to call
   * it.
   */
  public void setConfirmListener(ConfirmListener listener) {
    confirmListener = listener;
  }

  public interface ConfirmListener {
    void onConfirm();
  }
}
