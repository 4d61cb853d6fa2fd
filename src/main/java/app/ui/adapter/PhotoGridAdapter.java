/*
 * Shows photos as a grid of thumbnails that Glide loads from each item's file at a fixed 320 by
 * 320 pixel size. The photo list is held by reference, and getPhoto gives callers the item behind
 * a clicked position. Listeners are captured when each holder is constructed, so they must be set
 * before the grid creates its first rows.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.zalletia.belnenex.R;
import com.zalletia.belnenex.bean.PhotoItem;

import java.util.List;

import listener.ItemClickListener;
import listener.ItemLongClickListener;

public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.PhotoGridHolder> {
    private ItemClickListener clickListener;
    private ItemLongClickListener longClickListener;
    private List<PhotoItem> photos;
    private Context context;

    public PhotoGridAdapter(Context context, List<PhotoItem> photos) {
        this.context = context;
        this.photos = photos;
    }

    @Override
    public PhotoGridHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with a null parent drops the item root's layout parameters from XML.
        View view = View.inflate(context, R.layout.item_photo_grid, null);
        return new PhotoGridHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoGridHolder holder, int position) {
        PhotoItem photo = photos.get(position);
        Glide.with(context)
                .load(photo.getFile())
                .override(320, 320)
                .placeholder(R.drawable.image_loading)
                .error(R.drawable.image_loading)
                .into(holder.imageView);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public PhotoItem getPhoto(int position) {
        // Only indexes at or past the end return null: with 10 photos, getPhoto(10) is null, while
        // getPhoto(-1) throws.
        if (position >= photos.size()) {
            return null;
        }
        return photos.get(position);
    }

    class PhotoGridHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public PhotoGridHolder(View itemView) {
            super(itemView);
            if (clickListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener receives the adapter instance and the position at click
                        // time, so it can call getPhoto on that adapter.
                        clickListener.onItemClick(PhotoGridHolder.this.getAdapter(), PhotoGridHolder.this.getAdapterPosition());
                    }
                });
            }
            if (longClickListener != null) {
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        longClickListener.onItemLongClick(PhotoGridHolder.this.getAdapter(), PhotoGridHolder.this.getAdapterPosition());
                        // True marks the long press as handled, so the row's click handler does
                        // not also run.
                        return true;
                    }
                });
            }

            imageView = itemView.findViewById(R.id.iv_item_photo_grid);
        }

        /**
         * Returns the PhotoGridAdapter this view is attached to.
         */
        final PhotoGridAdapter getAdapter() {
            return PhotoGridAdapter.this;
        }
    }
}
