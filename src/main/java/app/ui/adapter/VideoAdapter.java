/*
 * Lists videos as cards with a thumbnail and a duration label. Each bind checks the item's file on
 * disk. If the file exists it is handed to Glide; otherwise any pending load on the view is
 * cancelled and a fixed video icon is set. Listeners are captured when each holder is built, so
 * they must be set before cards are created.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.zalletia.belnenex.R;
import com.zalletia.belnenex.bean.VideoItem;

import java.io.File;
import java.util.List;

import listener.ItemClickListener;
import listener.ItemLongClickListener;
import preview.PreviewListener;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoHolder> {
    private Context context;
    private List<VideoItem> videos;
    private ItemClickListener clickListener;
    private ItemLongClickListener longClickListener;
    private PreviewListener previewListener;

    public VideoAdapter(Context context, List<VideoItem> videos) {
        this.context = context;
        this.videos = videos;
    }

    public List<VideoItem> getVideos() {
        // Returns the adapter's own list rather than a copy, so edits made through it change what
        // the adapter shows and need a notify call.
        return videos;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = View.inflate(context, R.layout.item_video_grid, null);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        VideoItem video = videos.get(position);
        File file = video.getFile();
        // For a missing file no load is started and the placeholder is shown.
        if (file.exists()) {
            Glide.with(context)
                    .load(file)
                    .placeholder(R.drawable.ic_thumb_video)
                    .error(R.drawable.ic_thumb_video)
                    .into(holder.thumbView);
        } else {
            // Clearing first matters with recycled holders: without it, a load started for an
            // earlier item could finish later and overwrite the fallback icon.
            Glide.with(context).clear(holder.thumbView);
            holder.thumbView.setImageResource(R.drawable.ic_thumb_video);
        }
        holder.durationView.setText(video.getDuration());
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setPreviewListener(PreviewListener listener) {
        previewListener = listener;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public VideoItem getVideo(int position) {
        // Null only past the end: with 4 videos, getVideo(4) returns null, but getVideo(-1) throws
        // from List.get.
        if (position >= videos.size()) {
            return null;
        }
        return videos.get(position);
    }

    class VideoHolder extends RecyclerView.ViewHolder {
        CardView card;
        ImageView thumbView;
        TextView durationView;

        public VideoHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.rl_item_video_grid);
            // Click is wired to the card view, while the long press below is caught on the item
            // root, which may be larger than the card.
            if (clickListener != null) {
                card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is resolved when the card is tapped and forwarded
                        // unchecked, so it can be NO_POSITION while an item is animating out.
                        clickListener.onItemClick(VideoHolder.this.getAdapter(), VideoHolder.this.getAdapterPosition());
                    }
                });
            }
            if (longClickListener != null) {
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        longClickListener.onItemLongClick(VideoHolder.this.getAdapter(), VideoHolder.this.getAdapterPosition());
                        return true;
                    }
                });
            }

            thumbView = itemView.findViewById(R.id.iv_item_video_grid_icon);
            durationView = itemView.findViewById(R.id.tv_item_video_grid_duration);
        }

        /**
         * Returns the VideoAdapter this view is attached to.
         */
        final VideoAdapter getAdapter() {
            return VideoAdapter.this;
        }
    }
}
