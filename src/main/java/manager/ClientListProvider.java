package manager;

import com.zalletia.belnenex.bean.ModeratorClientInfo;

import java.util.ArrayList;

/**
 * The phones that cast to the box, as the box last reported them (BoxStatusListener).
 */
public class ClientListProvider {
	private static final ClientListProvider instance = new ClientListProvider();
	private ArrayList<ModeratorClientInfo> clients = new ArrayList<>();

	public static ClientListProvider getInstance() {
		return instance;
	}

	public synchronized ArrayList<ModeratorClientInfo> getClientList() {
		return new ArrayList<>(clients);
	}

	synchronized void setClientList(ArrayList<ModeratorClientInfo> clients) {
		this.clients = new ArrayList<>(clients);
	}
}
