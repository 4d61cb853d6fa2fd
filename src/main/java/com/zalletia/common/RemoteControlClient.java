/*
 * Sends text commands to a remote player over the socket held by ContextApp. The commands open a
 * network file by its AES-encrypted url, forward key codes and ask for the playback position. Each
 * message is a command word followed by CRLF-separated lines. When the app has no socket, each
 * call sends nothing: openRemoteFile and getCurrentPosition return 0.
 */
package com.zalletia.common;

import android.util.Log;

import com.zalletia.belnenex.ContextApp;
import com.zalletia.util.AesUtil;

import java.io.IOException;
import java.net.Socket;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RemoteControlClient {

	public RemoteControlClient(ContextApp app)
	{
		// The socket is read once here, so a socket the app opens later is not seen by this
		// client.
		socket=app.getSocket();
	}
	
	public int openRemoteFile(String url, String mimeType, String webtitle)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		if (socket != null) {
			try {
				// Exceptions from encryption propagate to the caller; only IO failures are turned
				// into -6.
				String aesStr = AesUtil.encrypt(url);
				String playMsg = "OpenNetWorkFile\r\n" + "Open " + aesStr + " "
						+ mimeType + "\r\nTitle " + webtitle + "\r\n";

				socket.getOutputStream().write(playMsg.getBytes());
				socket.getOutputStream().flush();
			} catch (IOException ie) {
				Log.e("remotectl", "send msg failed.........");
				return -6;
			}
		}
		return 0;
	}
	
	public void sendKeyEvent(int nKeyCode)
	{
		try
		{
		if (socket != null) {
			String msg= "KEYEVENT\r\n"+nKeyCode+"\r\n\r\n";
			socket.getOutputStream().write(msg.getBytes());
			socket.getOutputStream().flush();
        }
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	
	public  int getCurrentPosition() {
		int nRet = 0;
		if (socket != null) {
			try {
				nRet = -6;
				String playMsg = "MediaControl\r\n" + "getCurrentPos \r\n\r\n";
					socket.getOutputStream().write(playMsg.getBytes());
					socket.getOutputStream().flush();
					byte[] bPos = new byte[10];
					int nLen = socket.getInputStream().read(bPos);
					
					// Reads at most 10 bytes in one call and parses them as a decimal int, e.g.
					// "1500" gives 1500; end of stream (length -1) or a non-numeric reply is
					// caught and -6 is returned.
					nRet = Integer.valueOf(new String(bPos,0,nLen));
				
			} catch (Exception e) {
			}
		}
		return nRet;
	}
	
	
	Socket socket;
}
