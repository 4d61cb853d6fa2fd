/*
 * Binds installed-app entries to rows of icon and name, decoding each icon from stored bytes on
 * every bind. The click and long-click handlers and the optional white label colour are fixed in
 * each holder's constructor. Listeners must therefore be set before rows are created, and changing
 * the colour flag affects only rows built afterwards.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalletia.belnenex.R;
import com.zalletia.belnenex.bean.AppItem;

import java.util.List;

import listener.ItemClickListener;
import listener.ItemLongClickListener;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppHolder> {
    private ItemClickListener clickListener;
    private ItemLongClickListener longClickListener;
    private Context context;
    private List<AppItem> apps;
    /**
     * Read only in the holder constructor, so a later change reaches only rows created afterwards.
     */
    Boolean whiteText = false;

    public AppAdapter(Context context, List<AppItem> apps, boolean whiteText) {
        this.context = context;
        this.apps = apps;
        this.whiteText = whiteText;
    }

    public AppItem getApp(int position) {
        // The bounds check covers only the upper end: with three apps, getApp(3) returns null, but
        // a negative position still reaches List.get and throws.
        if (position >= apps.size()) {
            return null;
        }
        return apps.get(position);
    }


    @Override
    public void onBindViewHolder(AppHolder appHolder, int position) {
        AppItem app = apps.get(position);
        // The whole byte array is decoded on the UI thread for each bind; if the bytes are not a
        // decodable image, the bitmap is null and the view is left empty.
        appHolder.iconView.setImageBitmap(BitmapFactory.decodeByteArray(app.getAppIcon(), 0, app.getAppIcon().length));
        appHolder.nameView.setText(app.getAppName());
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = View.inflate(context, R.layout.item_program, null);
        return new AppHolder(view);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    class AppHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;

        public AppHolder(View itemView) {
            super(itemView);
            // Handlers are attached only if the listener already exists when this holder is built.
            if (clickListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is looked up at click time and passed through without a
                        // NO_POSITION check.
                        clickListener.onItemClick(AppHolder.this.getAdapter(), AppHolder.this.getAdapterPosition());
                    }
                });
            }
            if (longClickListener != null) {
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        longClickListener.onItemLongClick(AppHolder.this.getAdapter(), AppHolder.this.getAdapterPosition());
                        return true;
                    }
                });
            }

            iconView = itemView.findViewById(R.id.iv_item_program);
            nameView = itemView.findViewById(R.id.tv_item_program);
            if (whiteText) {
                nameView.setTextColor(context.getResources().getColor(R.color.white_user));
            }
        }

        /**
         * Returns the AppAdapter this view is attached to.
         */
        final AppAdapter getAdapter() {
            return AppAdapter.this;
        }
    }
}
