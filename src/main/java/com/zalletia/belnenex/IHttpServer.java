/*
 * Binder interface to the HTTP server service; each method may throw RemoteException when the
 * remote call fails.
 */
package com.zalletia.belnenex;

import android.os.IInterface;
import android.os.RemoteException;

public interface IHttpServer extends IInterface{

	public void reset() throws RemoteException;

	public void setShareFile(String app_path) throws RemoteException;

	boolean isRunning() throws RemoteException;

	int getPort() throws RemoteException;

}
