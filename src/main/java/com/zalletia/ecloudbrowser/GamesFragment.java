/*
 * Shows two buttons. One writes a download-APK request for a fixed game package to the
 * application's shared socket. The other opens the remote-control activity with mirroring
 * requested. The application object is set in onCreateView, so clicks depend on that having run.
 * When no socket is connected, the download request is skipped without any message to the user.
 */
package com.zalletia.ecloudbrowser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalletia.belnenex.ContextApp;
import com.zalletia.belnenex.R;
import com.zalletia.belnenex.tvremote.RemoteMainActivity;

import java.io.IOException;
import java.net.Socket;

public class GamesFragment extends Fragment implements View.OnClickListener {
    private ContextApp app; // the global context

    private View rootView;

    private Button installButton;

    private Button openMirrorButton;

    private void downloadApk(String url) {
        Socket socket = app.getSocket();
        if (socket != null) {
            // Builds a text request. For url u the bytes are "downloadapk\r\nu mime=apk\r\n\r\n":
            // a command line, then the URL with a mime tag, then a blank line.
            String content = "downloadapk" + "\r\n" + url + " mime=apk\r\n\r\n";
            try {
                // getBytes uses the platform's default charset. Write and flush failures are only
                // logged, so the button shows nothing on error.
                socket.getOutputStream().write(content.getBytes());
                app.getSocket().getOutputStream().flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void openMirror() {
        Intent intent = new Intent(getActivity(), RemoteMainActivity.class);
        intent.putExtra("startMirror", true);
        startActivity(intent);
        // Swaps the default transition for the zoom enter/exit animations. The call must follow
        // startActivity to apply to that transition.
        getActivity().overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        app = (ContextApp) getActivity().getApplication();
        rootView = inflater.inflate(R.layout.games, container, false);
        installButton = (Button) rootView.findViewById(R.id.install_button);
        openMirrorButton = (Button) rootView.findViewById(R.id.open_mirro_button);
        installButton.setOnClickListener(this);
        openMirrorButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.install_button:
                downloadApk("http://cdn.vendor.example/app/game/game_demo_0.apk");
                break;
            case R.id.open_mirro_button:
                openMirror();
                break;
            default:
                break;
        }
    }

}
