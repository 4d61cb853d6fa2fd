package listener;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Hears a tap on a row of a list of the other version's screens.
 */
public interface ItemClickListener {
	void onItemClick(RecyclerView.Adapter adapter, int position);
}
