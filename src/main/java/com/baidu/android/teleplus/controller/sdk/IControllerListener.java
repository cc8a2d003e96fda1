package com.baidu.android.teleplus.controller.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * What the controller service calls on each registered client. Calls are one-way, so a slow
 * client does not hold up the service.
 */
public interface IControllerListener extends IInterface {
	public void onPropertyChanged(int prop, String value) throws RemoteException;

	public void onKeyEvent(ControllerKeyEvent event) throws RemoteException;

	public void onMotionEvent(ControllerMotionEvent event) throws RemoteException;

	public void onStateEvent(StateEvent event) throws RemoteException;

	public static abstract class Stub extends Binder implements IControllerListener {
		private static final String DESCRIPTOR = "com.baidu.android.teleplus.controller.sdk.IControllerListener";

		static final int CODE_PROPERTY_CHANGED = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int CODE_KEY_EVENT = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int CODE_MOTION_EVENT = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int CODE_STATE_EVENT = IBinder.FIRST_CALL_TRANSACTION + 3;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IControllerListener asInterface(IBinder obj) {
			if (obj == null)
				return null;

			IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
			if (iface instanceof IControllerListener) {
				return (IControllerListener) iface;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case CODE_PROPERTY_CHANGED:
				data.enforceInterface(DESCRIPTOR);
				onPropertyChanged(data.readInt(), data.readString());
				return true;
			case CODE_KEY_EVENT:
				data.enforceInterface(DESCRIPTOR);
				onKeyEvent(ControllerKeyEvent.CREATOR.createFromParcel(data));
				return true;
			case CODE_MOTION_EVENT:
				data.enforceInterface(DESCRIPTOR);
				onMotionEvent(ControllerMotionEvent.CREATOR.createFromParcel(data));
				return true;
			case CODE_STATE_EVENT:
				data.enforceInterface(DESCRIPTOR);
				onStateEvent(StateEvent.CREATOR.createFromParcel(data));
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IControllerListener {
			private IBinder remote;

			Proxy(IBinder obj) {
				remote = obj;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			private void send(int code, Parcel data) throws RemoteException {
				try {
					remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}

			private Parcel obtain() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			private void sendEvent(int code, Parcelable event) throws RemoteException {
				Parcel data = obtain();
				event.writeToParcel(data, 0);
				send(code, data);
			}

			@Override
			public void onPropertyChanged(int prop, String value) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(prop);
				data.writeString(value);
				send(CODE_PROPERTY_CHANGED, data);
			}

			@Override
			public void onKeyEvent(ControllerKeyEvent event) throws RemoteException {
				sendEvent(CODE_KEY_EVENT, event);
			}

			@Override
			public void onMotionEvent(ControllerMotionEvent event) throws RemoteException {
				sendEvent(CODE_MOTION_EVENT, event);
			}

			@Override
			public void onStateEvent(StateEvent event) throws RemoteException {
				sendEvent(CODE_STATE_EVENT, event);
			}
		}
	}
}
