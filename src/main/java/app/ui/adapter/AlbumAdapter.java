/*
 * Feeds a RecyclerView with album rows, each a square cover thumbnail loaded by Glide from a file
 * path plus a text line from the album's info. The list is held by reference, not copied. Click
 * and long-click listeners are stored on the adapter but are wired into a row only while its
 * holder is being built, so they must be set before the list first lays out.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.zalletia.belnenex.R;
import com.zalletia.belnenex.bean.AlbumItem;

import java.io.File;
import java.util.List;

import listener.ItemClickListener;
import listener.ItemLongClickListener;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumHolder> {
    private Context context;
    private List<AlbumItem> albums;
    private ItemClickListener clickListener;
    private ItemLongClickListener longClickListener;
    /**
     * Cover width and height in pixels, read once from a dimension resource so every thumbnail is
     * decoded at the same square size.
     */
    private int thumbSize;

    public AlbumAdapter(Context context, List<AlbumItem> albums) {
        this.context = context;
        this.albums = albums;
        thumbSize = context.getResources()
                .getDimensionPixelSize(R.dimen.size_50dp);
    }

    @Override
    public AlbumHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = View.inflate(context, R.layout.item_photo_list, null);
        return new AlbumHolder(view);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public void onBindViewHolder(final AlbumHolder albumHolder, int position) {
        final AlbumItem album = albums.get(position);
        // The cover URI is treated as a plain file path; a missing or unreadable file falls back
        // to the same drawable used as placeholder, so a failure looks like a load in progress.
        Glide.with(context)
                .load(new File(album.getCoverUri()))
                .override(thumbSize, thumbSize)
                .placeholder(R.drawable.image_loading)
                .error(R.drawable.image_loading)
                .into(albumHolder.thumbView);
        albumHolder.nameView.setText(album.getInfo());
    }

    class AlbumHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        TextView nameView;
        RelativeLayout container;

        public AlbumHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.rl_item_photo_list);
            // Clicks are taken on the inner container, while long presses below go to the whole
            // row view.
            if (clickListener != null) {
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the tap happens, not at bind time, so it
                        // follows moves; it is passed on unchecked and may be
                        // RecyclerView.NO_POSITION (-1) while a removal is pending.
                        clickListener.onItemClick(AlbumHolder.this.getAdapter(), AlbumHolder.this.getAdapterPosition());
                    }
                });
            }
            if (longClickListener != null) {
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        longClickListener.onItemLongClick(AlbumHolder.this.getAdapter(), AlbumHolder.this.getAdapterPosition());
                        // Returning true consumes the long press so no ordinary click fires after
                        // it.
                        return true;
                    }
                });
            }

            thumbView = itemView.findViewById(R.id.iv_bg_album);
            nameView = itemView.findViewById(R.id.tv_item_album_name);
        }

        /**
         * Returns the AlbumAdapter this view is attached to.
         */
        final AlbumAdapter getAdapter() {
            return AlbumAdapter.this;
        }
    }
}
