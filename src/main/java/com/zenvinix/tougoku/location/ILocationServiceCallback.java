/*
 * Defines the Binder contract the location service uses to send positions back to a client, as a
 * raw Map of coordinates. getLocation carries each new fix and getLastLocation answers an
 * ILocationService.getLastLocations request. Proxy writes the map with writeMap and sends it
 * one-way, and Stub reads it with readHashMap and calls the client's implementation. The codes are
 * numbered separately from ILocationService because each interface runs on its own binder.
 */
package com.zenvinix.tougoku.location;

import android.os.IBinder;

public interface ILocationServiceCallback extends android.os.IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements
			com.zenvinix.tougoku.location.ILocationServiceCallback
	{
		/**
		 * Token checked by enforceInterface in each Stub case; it differs from the service's
		 * token, so a parcel meant for one interface is rejected by the other.
		 */
		private static final java.lang.String DESCRIPTOR = "com.zenvinix.tougoku.location.ILocationServiceCallback";

		/** Construct the stub at attach it to the interface. */
		public Stub()
		{
			// Lets a callback living in the service's own process be returned by asInterface
			// without a Proxy.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an
		 * com.zenvinix.tougoku.location.ILocationServiceCallback interface,
		 * generating a proxy if needed.
		 */
		public static com.zenvinix.tougoku.location.ILocationServiceCallback asInterface(
				android.os.IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			// Same process gives the callback Stub itself; otherwise a Proxy forwards calls over
			// the binder.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.zenvinix.tougoku.location.ILocationServiceCallback)))
			{
				return ((com.zenvinix.tougoku.location.ILocationServiceCallback) iin);
			}
			return new com.zenvinix.tougoku.location.ILocationServiceCallback.Stub.Proxy(
					obj);
		}

		@SuppressWarnings(
		{ "rawtypes", "unchecked" })
		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags)
				throws android.os.RemoteException
		{
			switch (code)
			{
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_getLocation:
			{
				data.enforceInterface(DESCRIPTOR);
				java.util.Map _arg0;
				// The class loader is used to rebuild map values whose types Parcel does not
				// handle itself; the Double values sent by the service need none.
				java.lang.ClassLoader cl = (java.lang.ClassLoader) this
						.getClass().getClassLoader();
				// A map sent by writeMap(null) comes back as null here, which getLastLocation
				// relies on when the service has no fix yet.
				_arg0 = data.readHashMap(cl);
				this.getLocation(_arg0);
				return true;
			}
			case TRANSACTION_getLastLocation:
			{
				data.enforceInterface(DESCRIPTOR);
				java.util.Map _arg0;
				java.lang.ClassLoader cl = (java.lang.ClassLoader) this
						.getClass().getClassLoader();
				_arg0 = data.readHashMap(cl);
				this.getLastLocation(_arg0);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * On the receiving side the Stub is its own binder, so this is what the client passes into
		 * registerCallback.
		 */
		public IBinder asBinder()
		{
			return this;
		}

		private static class Proxy implements
				com.zenvinix.tougoku.location.ILocationServiceCallback
		{
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote)
			{
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder()
			{
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			/**
			 * 現在地情報を取得　取得と同時にCallback要求
			 */
			@SuppressWarnings("rawtypes")
			@Override
			public void getLocation(java.util.Map loc)
					throws android.os.RemoteException
			{
				android.os.Parcel data = android.os.Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					// Keys and values are written with Parcel's generic value encoding, so the map
					// keeps the same keys on the other side.
					data.writeMap(loc);
					// One-way send: the service does not wait for the client's handler, so a slow
					// client does not hold up the broadcast loop.
					mRemote.transact(
							com.zenvinix.tougoku.location.ILocationServiceCallback.Stub.TRANSACTION_getLocation,
							data, null, android.os.IBinder.FLAG_ONEWAY);
				} finally
				{
					data.recycle();
				}
			}

			/**
			 * 最新の現在地情報を取得
			 */
			@SuppressWarnings("rawtypes")
			@Override
			public void getLastLocation(java.util.Map loc)
					throws android.os.RemoteException
			{
				android.os.Parcel data = android.os.Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeMap(loc);
					mRemote.transact(
							com.zenvinix.tougoku.location.ILocationServiceCallback.Stub.TRANSACTION_getLastLocation,
							data, null, android.os.IBinder.FLAG_ONEWAY);
				} finally
				{
					data.recycle();
				}
			}
		}

		/**
		 * Both codes start at FIRST_CALL_TRANSACTION like the service's codes; that is safe
		 * because the codes are only read by this interface's Stub.
		 */
		static final int TRANSACTION_getLocation = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_getLastLocation = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
	}

	/**
	 * 現在地情報を取得　 取得と同時にコールバック要求
	 */
	public void getLocation(java.util.Map loc) throws android.os.RemoteException;

	/**
	 * 最新の現在地情報を取得
	 */
	public void getLastLocation(java.util.Map loc)
			throws android.os.RemoteException;
}
