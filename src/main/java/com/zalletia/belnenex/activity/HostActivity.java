/*
 * Shows a bottom-anchored, full-width list of moderator clients and lets the host act on each one.
 * The list comes from ClientListProvider when the screen opens. It is replaced by the
 * ModeratorClientEvent list whenever EventBus delivers an update, after which a main-thread
 * message redraws the adapter. Each row button sends a request through AppSettings or
 * ControlManager, covering the moderator request, casting, mirror control and disconnecting, and
 * most branches then adjust the row's state locally and refresh that row. The screen registers on
 * EventBus in onCreate and unregisters in onDestroy.
 */
package com.zalletia.belnenex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppConstants;
import app.common.DialogUtils;

import manager.AppSettings;
import manager.ControlManager;
import manager.ServiceLocator;

import com.zalletia.belnenex.MainActivity;
import com.zalletia.belnenex.R;
import com.zalletia.belnenex.bean.ButtonClickListener;
import com.zalletia.belnenex.bean.EventCollections;
import com.zalletia.belnenex.bean.ModeratorClientInfo;

import java.util.ArrayList;

import com.zalletia.escreen.util.Logger;

import app.ui.adapter.ClientListAdapter;

import manager.ClientListProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HostActivity extends Activity implements View.OnClickListener , ButtonClickListener {


    private ImageView closeButton;
    private RecyclerView deviceList;

    private AppSettings connection;
    private ClientListAdapter clientAdapter;
    /**
     * Set in onCreate and cleared in onDestroy.
     */
    private static HostActivity instance;
    /**
     * The what value of the redraw message posted by the EventBus subscriber.
     */
    private final int REFRESH_MESSAGE = 1001;

    /**
     * Static and shared; rows index into it by adapter position, and it is replaced as a whole on
     * each client event.
     */
    public static ArrayList<ModeratorClientInfo>moderatorClients ;
    private ControlManager moderatorController;


    /**
     * Redraws on the main looper, because by default EventBus calls the subscriber below on the
     * posting thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case REFRESH_MESSAGE:
                    clientAdapter.setClientList(moderatorClients);
                    clientAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);
        instance =this;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
        // Touches outside the window do not close it.
        setFinishOnTouchOutside(false);
        // initViews must come first, because initData hands the adapter to deviceList.
        initViews();
        initData();

        // Registered after initData, so an incoming event finds clientAdapter already set.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        Logger.d("cast!!","initData ---- HostActivity onResume");
        super.onResume();
    }

    private void initData() {
        // The event's list is only logged; a few lines down it is overwritten by
        // ClientListProvider's list, which is the one used.
        moderatorClients = EventCollections.ModeratorClientEvent.getClientList();
        Logger.d("cast!!","initData ModeratorClientEvent mModeratorClientInfoList:" + moderatorClients +"  moderatorMode:" + BaseActivity.moderator);
        connection = ServiceLocator.getComponent(this).getAppSettings();
        moderatorController = ServiceLocator.getComponent(this).getControlManager();
        moderatorClients = ClientListProvider.getInstance().getClientList();
        Logger.d("cast!!","initData HostHeartBeatThread mModeratorClientInfoList:" + moderatorClients +"  moderatorMode:" + BaseActivity.moderator);
        // With no clients, BaseActivity's moderator mode is reset to 0.
        if (moderatorClients.size()==0){
            BaseActivity.moderator = 0;
        }
        clientAdapter = new ClientListAdapter(this);
        clientAdapter.setButtonClickListener(this);
        deviceList.setLayoutManager(new LinearLayoutManager(this));
        clientAdapter.setClientList(moderatorClients);
        deviceList.setAdapter(clientAdapter);
    }

    private void initViews() {
        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        deviceList = findViewById(R.id.rl_device_list);
    }
    @Subscribe
    public void ModeratorClientUpdate(EventCollections.ModeratorClientEvent moderatorClientEvent) {
        // Only swaps the list reference; the redraw is posted to the handler.
        moderatorClients = EventCollections.ModeratorClientEvent.getClientList();
        handler.sendEmptyMessage(REFRESH_MESSAGE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            finish();
        }
    }

    /**
     * Position of a type-0 client whose cast was just requested.
     */
    private int pendingPosition;
    @Override
    public void onButtonClick(View v, int position) {
        Logger.d("onButtonClick!!!","onButtonClick" + position );

        // An event can replace the list after the row was drawn, so out-of-range positions are
        // logged and ignored.
        if (position >= moderatorClients.size()){
            Logger.logArgs("cast!!!","onButtonClick",position,moderatorClients);
            return;
        }
        final ModeratorClientInfo client = moderatorClients.get(position);
        switch (v.getId()) {
            case R.id.ib_client_moderator:
                // Asks for confirmation: accepting sends the acceptance for this client's IP,
                // refusing does nothing, and neither choice refreshes the row.
                DialogUtils.showAttentionDialog(this, getResources().getString(R.string.mirror_control_dialog_title), getString(R.string.admin_list_request)+" " +client.getClientName(),
                        getResources().getString(R.string.mirror_control_dialog_accept), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Agree to receiving
                                connection.acceptModeratorRequest(client.getIpAddress());
                            }
                        }, getResources().getString(R.string.mirror_control_dialog_refuse), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                return;
            case R.id.ib_client_casting:
                // The local IP decides whether the row is this device. In that case stopping goes
                // through ControlManager.stopMirroring and starting goes through
                // MainActivity.requestCast, which also closes this screen, and no request is sent
                // through AppSettings.
                String clientIP = AppConstants.getIpAddress(this);
                Logger.d("cast!!!","request client cast" );
                Logger.d("cast!!!","isCasting：" + client.isCasting() );
                if (client.isCasting()) {
                    if (clientIP.equals(client.getIpAddress())){
                        moderatorController.stopMirroring(this);
                        return;
                    }
                    connection.stopClientCast(client.getIpAddress());
                    // A remote cast is marked stopped locally right after the stop request,
                    // without waiting for an answer.
                    moderatorClients.get(position).setCastState(0);
                } else {
                    Logger.d("cast!!!","device.hostInvokeCast:" + client.getIpAddress() );
                    if (clientIP.equals(client.getIpAddress())){
                        MainActivity.getContext().requestCast(false, MainActivity.getContext(),true);
                        finish();
                        return;
                    }
                    connection.invokeClientCast(client.getIpAddress());
                    // Only type-0 clients are marked as casting and redrawn; other types return
                    // without a row refresh.
                    if (moderatorClients.get(position).getClientType()==0){
                        pendingPosition = position;
                        moderatorClients.get(position).setCastState(1);
                    }else {
                        return;
                    }
                }
                break;
            case R.id.ib_client_controllable:
                // The request goes out first, then the local mirror state is flipped: a current
                // controller becomes 0, and any other client becomes 1.
                connection.requestMirrorControllable(client.getIpAddress());
                Logger.d("updateModeratorList!!!","request mirror controllable" );
                Logger.d("updateModeratorList!!!","is controllable：" + client.isController() );
                if (client.isController()) {
                    moderatorClients.get(position).setMirrorState(0);
                } else {
                    moderatorClients.get(position).setMirrorState(1);
                }
                break;
            case R.id.ib_client_disconnect:
                // The row is removed before the disconnect is sent, and the method returns, so no
                // notifyItemChanged follows for a position that no longer names this client.
                clientAdapter.removeClient(position);
                connection.disconnectClient(client.getIpAddress());
                return;
        }
        // Reached by the casting and controllable cases that did not return early, and by any
        // button id not listed above.
        clientAdapter.notifyItemChanged(position);
    }
}
