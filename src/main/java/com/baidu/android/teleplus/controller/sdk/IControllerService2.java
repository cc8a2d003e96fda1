/*
 * Defines the binder interface to the controller service and implements both ends of it. On the
 * service side, Stub unpacks incoming transactions and calls the abstract methods. Proxy2 packs
 * each call into a Parcel and sends it through the remote binder. The two sides share DESCRIPTOR
 * and the transaction codes. For each call, the proxy writes the token, then writes the arguments
 * in the order the matching onTransact case reads them, then reads the exception status before the
 * result. asInterface chooses between returning a same-process object directly and wrapping a
 * remote binder in Proxy2.
 */
package com.baidu.android.teleplus.controller.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IControllerService2 extends IInterface {
	public void registerListener(IControllerListener listener)
			throws RemoteException;

	public void unregisterListener(IControllerListener listener)
			throws RemoteException;

	public String getStringProp(int prop, String defValue)
			throws RemoteException;

	public String getStringOption(int op, String defValue)
			throws RemoteException;

	public int getIntProp(int prop, int defValue) throws RemoteException;

	public float getFloatProp(int prop, int defValue) throws RemoteException;

	public int getIntOption(int op, int defValue) throws RemoteException;

	public static abstract class Stub extends Binder implements
			IControllerService2 {

		/**
		 * Every proxy call writes this token first, and each onTransact case checks it, so both
		 * ends must use the same string.
		 */
		private static final String DESCRIPTOR = "com.baidu.android.teleplus.controller.sdk.IControllerService2";

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION, and each proxy method must send the
		 * number its onTransact case expects. Inserting a code in the middle renumbers every code
		 * after it.
		 */
		static final int CODE_REGISTER_LISTENER = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int CODE_UNREGISTER_LISTENER = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int CODE_GET_STRING_PROP = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int CODE_GET_STRING_OPTION = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int CODE_GET_INT_PROP = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int CODE_GET_FLOAT_PROP = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int CODE_GET_INT_OPTION = IBinder.FIRST_CALL_TRANSACTION + 6;

		public Stub() {
			// attachInterface lets queryLocalInterface hand this object back to callers in the
			// same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IControllerService2 asInterface(IBinder obj) {
			if (obj == null)
				return null;

			// In the same process this yields the Stub itself, and calls skip parceling. Across
			// processes it is null, and a Proxy2 is created.
			IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
			if (iface != null && iface instanceof IControllerService2) {
				return (IControllerService2) iface;
			} else {
				return new Proxy2(obj);
			}
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {

			switch (code) {
			// Answers the framework's descriptor query without any token check.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case CODE_REGISTER_LISTENER: {
				// Throws if the parcel's token is not DESCRIPTOR, before any argument is read.
				data.enforceInterface(DESCRIPTOR);
				// A null listener sent by the proxy arrives as a null binder, and asInterface then
				// returns null.
				IControllerListener listener = IControllerListener.Stub
						.asInterface(data.readStrongBinder());
				this.registerListener(listener);
				reply.writeNoException();
				return true;
			}
			
			case CODE_UNREGISTER_LISTENER: {
				data.enforceInterface(DESCRIPTOR);
				IControllerListener listener = IControllerListener.Stub
						.asInterface(data.readStrongBinder());
				this.unregisterListener(listener);
				reply.writeNoException();
				return true;
			}
			case CODE_GET_STRING_PROP: {
				data.enforceInterface(DESCRIPTOR);
				int prop_id = data.readInt();
				// The reads match the proxy's writes: the int id first, then the string default.
				String defValue = data.readString();
				String value = getStringProp(prop_id, defValue);
				// The status must be written before the value, because the proxy calls
				// readException before it reads the result.
				reply.writeNoException();
				reply.writeString(value);
				return true;
			}
			case CODE_GET_STRING_OPTION: {
				data.enforceInterface(DESCRIPTOR);
				int option_id = data.readInt();
				String defValue = data.readString();
				String value = getStringOption(option_id, defValue);
				reply.writeNoException();
				reply.writeString(value);
				return true;
			}
			case CODE_GET_INT_PROP: {
				data.enforceInterface(DESCRIPTOR);
				int prop_id = data.readInt();
				int defValue = data.readInt();
				int value = getIntProp(prop_id, defValue);
				reply.writeNoException();
				reply.writeInt(value);
				return true;
			}
			case CODE_GET_FLOAT_PROP: {
				data.enforceInterface(DESCRIPTOR);
				int prop_id = data.readInt();
				// defValue travels as an int even though the reply carries a float.
				int defValue = data.readInt();
				float value = getFloatProp(prop_id, defValue);
				reply.writeNoException();
				reply.writeFloat(value);
				return true;
			}
			case CODE_GET_INT_OPTION: {
				data.enforceInterface(DESCRIPTOR);
				int option_id = data.readInt();
				int defValue = data.readInt();
				int value = getIntOption(option_id, defValue);
				reply.writeNoException();
				reply.writeInt(value);
				return true;
			}

			}

			// Codes not handled above fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		
		/**
		 * Holds only the remote binder. Every method transacts with flags 0, so the caller waits
		 * for the service's reply.
		 */
		private static class Proxy2 implements IControllerService2 {
			private IBinder remote;

			Proxy2(IBinder obj) {
				remote = obj;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void registerListener(IControllerListener listener)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// A null listener is sent as a null binder.
					data.writeStrongBinder(listener != null ? listener.asBinder(): null);
					remote.transact(CODE_REGISTER_LISTENER, data, reply, 0);
					reply.readException();
				} finally {
					// Both parcels are recycled in finally, so they are returned even when
					// transact or readException throws.
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public void unregisterListener(IControllerListener listener)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder(listener != null ? listener
							.asBinder() : null);
					remote.transact(CODE_UNREGISTER_LISTENER, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public String getStringProp(int prop_id, String defValue)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				String result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(prop_id);
					data.writeString(defValue);
					remote.transact(CODE_GET_STRING_PROP, data, reply, 0);
					// Rethrows an exception written by the service side. The string is read only
					// after a clean status.
					reply.readException();
					result = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public String getStringOption(int option_id, String defValue)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				String result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(option_id);
					data.writeString(defValue);
					remote.transact(CODE_GET_STRING_OPTION, data, reply, 0);
					reply.readException();
					result = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public int getIntProp(int prop_id, int defValue)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int result;

				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(prop_id);
					data.writeInt(defValue);
					remote.transact(CODE_GET_INT_PROP, data, reply, 0);
					reply.readException();
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return result;
			}

			@Override
			public float getFloatProp(int prop_id, int defValue)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				float result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(prop_id);
					data.writeInt(defValue);
					remote.transact(CODE_GET_FLOAT_PROP, data, reply, 0);
					reply.readException();
					result = reply.readFloat();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public int getIntOption(int prop_id, int defValue)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(prop_id);
					data.writeInt(defValue);
					// The value is sent under the int-option code even though the parameter is
					// named prop_id.
					remote.transact(CODE_GET_INT_OPTION, data, reply, 0);
					reply.readException();
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}
		}
	}
}
