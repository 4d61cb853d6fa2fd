/*
 * Shows a rounded white dialog pinned to the top of the screen, explaining why a permission is
 * needed. A numeric type picks its heading and description: 1 for camera, 2 for location, 3 for
 * media files. The constructor only creates the Dialog; showPermissionTip fills in and shows it,
 * and dismiss closes it. PermissionUtils builds one before it requests each of these permissions.
 */
package app.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalletia.belnenex.R;

public class PermissionDialog {
  private Context context;
  private Dialog dialog;
  /**
   * Selects the explanation text; values other than 1 to 3 leave whatever text the layout holds.
   */
  private int type;
  public PermissionDialog(Context context, int type) {
    this.dialog = new Dialog(context);
    this.context = context;
    this.type = type;
  }
  public void dismiss() {
    dialog.dismiss();
  }
  public void showPermissionTip() {
    // The content view is set on each call, so the text views are looked up again every time.
    dialog.setContentView(R.layout.permission_dialog);
    TextView permissionType = dialog.findViewById(R.id.permission_type);
    TextView permissionInstr = dialog.findViewById(R.id.permission_instr);
    // The heading is a hard-coded string, while the description comes from string resources.
    switch (type) {
      case 1:
        permissionType.setText("相机权限使用说明");
        permissionInstr.setText(context.getResources().getString(R.string.camera_permission_desc));
        break;
      case 2:
        permissionType.setText("位置权限使用说明");
        permissionInstr.setText(context.getResources().getString(R.string.location_permission_desc));
        break;
      case 3:
        permissionType.setText("媒体文件权限使用说明");
        permissionInstr.setText(context.getResources().getString(R.string.media_permission_desc));
        break;
      default:
        break;
    }
    Window window = dialog.getWindow();
    if (window != null) {
      WindowManager.LayoutParams layoutParams = window.getAttributes();
      // Pins the dialog to the top edge of the screen.
      layoutParams.gravity = Gravity.TOP;
      window.setAttributes(layoutParams);
    }
    GradientDrawable gradientDrawable = new GradientDrawable();
    float dpValue = 15;
    // Converts 15 dp to pixels for the current density; at a density of 3.0 that is 45 px.
    float roundPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    gradientDrawable.setCornerRadius(roundPx);
    gradientDrawable.setColor(Color.parseColor("#ffffff"));
    if (window != null) {
      window.setBackgroundDrawable(gradientDrawable);
    }
    // Sets the window animation from an animation resource before the dialog is shown.
    window.getAttributes().windowAnimations = R.anim.permission_slide_down;
    dialog.show();
  }
}
