package listener;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Hears a long press on a row of a list of the other version's screens.
 */
public interface ItemLongClickListener {
	void onItemLongClick(RecyclerView.Adapter adapter, int position);
}
