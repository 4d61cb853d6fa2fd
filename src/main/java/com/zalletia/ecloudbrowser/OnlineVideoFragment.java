/*
 * A two-level list for choosing streams to play on a remote device. Mode 1 shows categories,
 * parsed once per fragment instance. Tapping a category that has an id switches to mode 2, which
 * lists that category's items. Tapping an item in mode 2 asks the RemoteControlClient to open its
 * URL, then launches the RemotePlayer screen. goBack returns from mode 2 to the categories.
 * onCreateView sets the adapter, list, player and application, and must run before any click or
 * goBack.
 */
package com.zalletia.ecloudbrowser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zalletia.belnenex.ContextApp;
import com.zalletia.belnenex.FindDeviceActivity;
import com.zalletia.belnenex.R;
import com.zalletia.belnenex.RemotePlayer;
import com.zalletia.common.RadioItem;
import com.zalletia.common.RemoteControlClient;
import com.zalletia.util.RadioXmlParser;

import java.util.ArrayList;

public class OnlineVideoFragment extends Fragment implements AdapterView.OnItemClickListener {

    private OnlineVideoAdapter adapter;

    private ListView listView;

    /**
     * Static, so one list is shared by all instances. It only seeds the adapter, whose items are
     * replaced by setItems right after the adapter is built.
     */
    static final ArrayList onlineItems = new ArrayList();

    private ArrayList videoList;

    private ContextApp app;

    /**
     * The URL most recently sent to the player. It lets a tap on the same stream skip reopening it
     * while the connection is still live.
     */
    private String lastUrl;

    private RemoteControlClient player;

    /**
     * 1 means the category list is showing; 2 means the items of one category are showing.
     * onItemClick and goBack both branch on this value.
     */
    private int mode = 1;

    /**
     * Uses the playback position as a connection check, treating -6 as a failure. failCount++ > 3
     * compares the old value: the first four failures in a row go by quietly, and the fifth (old
     * count 4) opens the device finder, shows a disconnect toast and finishes the activity. Any
     * other result resets the count to 0.
     */
    private int checkConnection() {
        int result = player.getCurrentPosition();
        if (result == -6) {
            if (failCount++ > 3) {
                Intent intent = new Intent(getActivity(), FindDeviceActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                Toast.makeText(getActivity(), R.string.disconnect_server, Toast.LENGTH_LONG).show();
                getActivity().finish();
            }
        } else {
            failCount = 0;
        }
        return result;
    }

    private int failCount = 0;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_online, container, false);

        listView = (ListView) v.findViewById(R.id.list);
        listView.setOnItemClickListener(this);

        adapter = new OnlineVideoAdapter(this, getActivity());

        // The category list is parsed only once per fragment instance, so a recreated view reuses
        // the list already loaded.
        if (videoList == null) {
            videoList = RadioXmlParser.loadCategories(getActivity());
        }
        mode = 1;
        adapter.setItems(videoList);

        listView.setAdapter(adapter);
        app = (ContextApp) getActivity().getApplication();
        player = new RemoteControlClient(app);

        return v;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RadioItem radioItem = (RadioItem) adapter.getItem(position);
        switch (mode) {
            case 1:// get categories
                if (radioItem.categoryId != null) {
                    mode = 2;
                    adapter.setItems(RadioXmlParser.loadItems(getActivity(), radioItem.categoryId));
                    // Setting the adapter again after replacing its items redraws the list from
                    // the top.
                    listView.setAdapter(adapter);
                }
                break;
            case 2:// play video
            {
                app.getSocket();
                if (radioItem.url != null) {
                    // Skips reopening only when the check reports a live session (0 or more) and
                    // this item is the one last sent. The check runs first, so it adds to
                    // failCount even when the URL differs.
                    if (checkConnection() >= 0 && radioItem.url.equals(lastUrl)) {

                    } else {
                        try {
                            int rc = player.openRemoteFile(radioItem.url, "radio/*", radioItem.title);
                            // -6 is the same failure value that checkConnection counts, and here
                            // it stops the player screen from opening. Any other exception is only
                            // logged, and the player screen still opens.
                            if (-6 == rc) {
                                return;
                            }
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                    }
                    Intent intent = new Intent(getActivity(), RemotePlayer.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("needFinishPlay", false);
                    intent.putExtra("isvideo", true);
                    intent.putExtra("Title", radioItem.title);
                    lastUrl = radioItem.url;
                    startActivityForResult(intent, 20);

                }
            }
            break;
            default:
                break;
        }

    }

    /**
     * Returns true when there is nothing left to step back from (mode 1 or any other mode).
     * Returns false when it has handled the step itself by restoring the category list and setting
     * mode back to 1.
     */
    public boolean goBack() {
        switch (mode) {
            case 1:
                return true;

            case 2:
                adapter.setItems(videoList);
                listView.setAdapter(adapter);
                mode = 1;
                return false;
            default:
                break;
        }
        return true;
    }

}
