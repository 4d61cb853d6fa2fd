/*
 * Binds client entries to rows, each with an icon, a name, three toggle buttons and a disconnect
 * button. Each toggle's selected state mirrors the entry's moderator, casting or controller flag.
 * Every button tap goes to one ButtonClickListener with the tapped view and the row's position, so
 * the listener tells the buttons apart by view id. The owner supplies the list and removes rows by
 * position.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalletia.belnenex.R;
import com.zalletia.belnenex.bean.ButtonClickListener;
import com.zalletia.belnenex.bean.ModeratorClientInfo;

import java.util.ArrayList;

/**
 * The phones that cast to the box, for the moderator: each with its icon, name and the buttons to
 * make it moderator, let it cast, let it be controlled, and disconnect it. A button's state shows
 * the phone's.
 */
public class ClientListAdapter extends RecyclerView.Adapter<ClientListAdapter.ClientHolder> {
	private final Context context;
	/**
	 * Starts empty, so getItemCount works before any list is set.
	 */
	private ArrayList<ModeratorClientInfo> clients = new ArrayList<>();
	private ButtonClickListener listener;

	public ClientListAdapter(Context context) {
		this.context = context;
	}

	public void setButtonClickListener(ButtonClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Keeps the caller's list itself rather than a copy and does not notify the view, so the
	 * caller must refresh it; later removeClient calls change that same list.
	 */
	public void setClientList(ArrayList<ModeratorClientInfo> clients) {
		this.clients = clients;
	}

	/**
	 * Removes the entry and animates only that row; an out-of-range position makes ArrayList
	 * throw.
	 */
	public void removeClient(int position) {
		clients.remove(position);
		notifyItemRemoved(position);
	}

	@Override
	public int getItemCount() {
		return clients.size();
	}

	@Override
	public ClientHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated without a parent, so layout parameters on the XML root are not applied.
		return new ClientHolder(View.inflate(context, R.layout.item_client, null));
	}

	@Override
	public void onBindViewHolder(ClientHolder holder, int position) {
		ModeratorClientInfo client = clients.get(position);
		holder.iconView.setImageResource(client.getClientIcon());
		holder.nameView.setText(client.getClientName());
		holder.moderatorButton.setSelected(client.isModerator());
		holder.castingButton.setSelected(client.isCasting());
		holder.controllableButton.setSelected(client.isController());
	}

	class ClientHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		final ImageView iconView;
		final TextView nameView;
		final ImageButton moderatorButton, castingButton, controllableButton;

		ClientHolder(View itemView) {
			super(itemView);
			iconView = itemView.findViewById(R.id.iv_client_icon);
			nameView = itemView.findViewById(R.id.tv_client_name);
			moderatorButton = itemView.findViewById(R.id.ib_client_moderator);
			castingButton = itemView.findViewById(R.id.ib_client_casting);
			controllableButton = itemView.findViewById(R.id.ib_client_controllable);
			moderatorButton.setOnClickListener(this);
			castingButton.setOnClickListener(this);
			controllableButton.setOnClickListener(this);
			// The disconnect button has no selected state, so it is looked up only to attach the
			// shared listener.
			itemView.findViewById(R.id.ib_client_disconnect).setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (listener != null) {
				// While a row is being removed, getAdapterPosition can be RecyclerView.NO_POSITION
				// (-1), and the listener receives that value unchanged.
				listener.onButtonClick(v, getAdapterPosition());
			}
		}
	}
}
