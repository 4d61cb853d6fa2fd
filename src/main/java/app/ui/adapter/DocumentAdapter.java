/*
 * Shows document entries, each row with an icon, the file name, and a date or a date and a size.
 * The adapter keeps its own copy of the items. clearItems and addItems change that copy and then
 * redraw the whole list. Taps and long presses go through DocumentClickListener to the registered
 * listener with this adapter and the row's current position. Long presses reach it only when that
 * same listener also implements ItemLongClickListener.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalletia.belnenex.R;
import com.zalletia.belnenex.bean.DocumentItem;

import java.util.ArrayList;
import java.util.List;

import listener.ItemClickListener;
import listener.ItemLongClickListener;

/**
 * The documents screen's list: each document's icon, name, and date or size. A listener that also
 * hears long presses gets them too.
 */
public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.DocumentHolder> {
	private final Context context;
	private final List<DocumentItem> items;
	private ItemClickListener clickListener;
	private ItemLongClickListener longClickListener;

	public DocumentAdapter(Context context, List<DocumentItem> items) {
		this.context = context;
		// Copies the list, so clearItems and addItems never touch the caller's list and later
		// changes to it are not seen.
		this.items = new ArrayList<>(items);
	}

	public void setOnItemClickListener(ItemClickListener listener) {
		clickListener = listener;
		// One object serves both roles; registering a listener without the long-press interface
		// clears any earlier long-press listener.
		longClickListener = listener instanceof ItemLongClickListener ? (ItemLongClickListener) listener : null;
	}

	public DocumentItem getItem(int position) {
		return items.get(position);
	}

	public void clearItems() {
		items.clear();
		// Redraws the whole list, with no per-row animation.
		notifyDataSetChanged();
	}

	public void addItems(List<DocumentItem> more) {
		items.addAll(more);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public DocumentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new DocumentHolder(View.inflate(context, R.layout.item_document, null));
	}

	@Override
	public void onBindViewHolder(DocumentHolder holder, int position) {
		DocumentItem item = items.get(position);
		// The date is parsed again on every bind, before getDate is read below.
		item.parseDate(context);
		holder.iconView.setImageResource(item.getResId());
		holder.nameView.setText(item.getFile().getName());
		// A folder row shows only its date; a file row shows the date, two spaces, then its size.
		holder.infoView.setText(item.isDir() ? item.getDate() : item.getDate() + "  " + item.getSize(context));
	}

	class DocumentHolder extends RecyclerView.ViewHolder {
		final ImageView iconView;
		final TextView nameView;
		final TextView infoView;

		DocumentHolder(View itemView) {
			super(itemView);
			iconView = itemView.findViewById(R.id.iv_item_document_icon);
			nameView = itemView.findViewById(R.id.tv_item_document_name);
			infoView = itemView.findViewById(R.id.tv_item_document_info);
			itemView.setOnClickListener(new DocumentClickListener(this));
			// Two separate listener objects, both tied to this holder, so each delivers the
			// holder's position at the moment of the press.
			itemView.setOnLongClickListener(new DocumentClickListener(this));
		}
	}

	/** Hands a tap or a long press on a row to the adapter's listeners. */
	class DocumentClickListener implements View.OnClickListener, View.OnLongClickListener {
		final DocumentHolder holder;

		DocumentClickListener(DocumentHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			if (clickListener != null) {
				clickListener.onItemClick(DocumentAdapter.this, holder.getAdapterPosition());
			}
		}

		@Override
		public boolean onLongClick(View v) {
			if (longClickListener != null) {
				longClickListener.onItemLongClick(DocumentAdapter.this, holder.getAdapterPosition());
			}
			// Returning true consumes the long press even with no listener, so no tap follows it.
			return true;
		}
	}
}
