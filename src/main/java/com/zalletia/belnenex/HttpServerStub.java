/*
 * Service-side base for IHttpServer: a subclass supplies the four methods, and onTransact decodes
 * incoming binder calls into them. asInterface gives callers the local object when
 * queryLocalInterface finds it in the same process, and otherwise an HttpServerProxy over the
 * binder.
 */
package com.zalletia.belnenex;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class HttpServerStub extends Binder implements IHttpServer {


	public HttpServerStub() {
		// Registering the descriptor is what lets queryLocalInterface return this object to local
		// callers.
		this.attachInterface(this, "com.zalletia.belnenex.IHttpServer");

	}

	public static IHttpServer asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface("com.zalletia.belnenex.IHttpServer");
		if (((iin != null) && (iin instanceof IHttpServer))) {
			return ((IHttpServer) iin);
		}
		return new HttpServerProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION: {
			reply.writeString("com.zalletia.belnenex.IHttpServer");
			return true;
		}

		case TRANSACTION_setShareFile: {
			// enforceInterface throws unless the caller wrote the same descriptor token, so a call
			// for a different interface is rejected.
			data.enforceInterface("com.zalletia.belnenex.IHttpServer");
			String _arg0;
			_arg0 = data.readString();
			this.setShareFile(_arg0);
			reply.writeNoException();
			return true;
		}

		case TRANSACTION_reset: {
			data.enforceInterface("com.zalletia.belnenex.IHttpServer");
			this.reset();
			reply.writeNoException();
			return true;
		}

		case TRANSACTION_isRunning: {
			data.enforceInterface("com.zalletia.belnenex.IHttpServer");
			boolean result = this.isRunning();
			reply.writeNoException();
			// writeNoException comes before the result, matching the proxy's readException
			// followed by readInt.
			reply.writeInt(((result) ? (1) : (0)));
			return true;
		}
		case TRANSACTION_getPort: {
			data.enforceInterface("com.zalletia.belnenex.IHttpServer");
			int result = this.getPort();
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		}
		return super.onTransact(code, data, reply, flags);
	}

	static final int TRANSACTION_reset = (IBinder.FIRST_CALL_TRANSACTION + 1);

	/**
	 * Codes are offsets from FIRST_CALL_TRANSACTION. Proxy and stub share these constants, and
	 * each method needs a distinct value.
	 */
	static final int TRANSACTION_setShareFile = (IBinder.FIRST_CALL_TRANSACTION + 0);

	static final int TRANSACTION_isRunning = IBinder.FIRST_CALL_TRANSACTION + 2;

	static final int TRANSACTION_getPort = IBinder.FIRST_CALL_TRANSACTION + 3;

}
