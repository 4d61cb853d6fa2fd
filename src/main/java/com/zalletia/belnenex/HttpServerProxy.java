/*
 * Client-side binder proxy for IHttpServer, used when the service object is not in the caller's
 * process. Each call obtains request and reply parcels, writes the interface token and any
 * argument, and transacts with HttpServerStub's code. It then rethrows a remote exception through
 * readException, reads any result, and recycles both parcels in finally.
 */
package com.zalletia.belnenex;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class HttpServerProxy implements IHttpServer {

	private IBinder remote;

	HttpServerProxy(IBinder remote) {
		this.remote = remote;
	}

	public void reset() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.zalletia.belnenex.IHttpServer");
			// Flags 0 makes a two-way call, so transact waits for the reply before readException
			// runs.
			remote.transact(HttpServerStub.TRANSACTION_reset, _data, _reply, 0);
			_reply.readException();
		}

		finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	public void setShareFile(String app_path) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.zalletia.belnenex.IHttpServer");
			// Arguments must be written in the same order the stub reads them.
			_data.writeString(app_path);
			remote.transact(HttpServerStub.TRANSACTION_setShareFile, _data, _reply, 0);
			_reply.readException();
		}
		finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	public boolean isRunning() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		boolean _result = false;
		try {
			_data.writeInterfaceToken("com.zalletia.belnenex.IHttpServer");
			remote.transact(HttpServerStub.TRANSACTION_isRunning, _data, _reply, 0);
			_reply.readException();
			// The stub writes 1 for true and 0 for false; any nonzero value reads as true.
			_result = (0 != _reply.readInt());
		}
		finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

	@Override
	public int getPort() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		int _result;
		try {
			_data.writeInterfaceToken("com.zalletia.belnenex.IHttpServer");
			remote.transact(HttpServerStub.TRANSACTION_getPort, _data, _reply, 0);
			_reply.readException();
			_result = _reply.readInt();
		}
		finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

}
