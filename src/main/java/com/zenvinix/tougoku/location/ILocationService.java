/*
 * Defines the Binder contract a client uses to reach the location service: register or unregister
 * a callback, and ask for the last known position. Stub runs on the service side and turns
 * incoming transactions back into calls on its abstract methods. Proxy runs on the client side and
 * packs the callback's binder into a parcel. All three calls are sent with FLAG_ONEWAY and no
 * reply parcel, so they return at once and any answer comes back through ILocationServiceCallback.
 * The transaction codes and the descriptor must agree on both sides for a call to be dispatched.
 */
package com.zenvinix.tougoku.location;

public interface ILocationService extends android.os.IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements
			com.zenvinix.tougoku.location.ILocationService
	{
		/**
		 * Interface token that each Proxy call writes first and that each Stub case checks with
		 * enforceInterface, so the two strings must match exactly.
		 */
		private static final java.lang.String DESCRIPTOR = "com.zenvinix.tougoku.location.ILocationService";

		/** Construct the stub at attach it to the interface. */
		public Stub()
		{
			// Attaching the interface lets queryLocalInterface return this object inside the same
			// process, so asInterface hands it back directly and no Proxy is built.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an
		 * com.zenvinix.tougoku.location.ILocationService interface,
		 * generating a proxy if needed.
		 */
		public static com.zenvinix.tougoku.location.ILocationService asInterface(
				android.os.IBinder obj)
		{
			// A null binder gives a null interface rather than a Proxy around nothing.
			if ((obj == null))
			{
				return null;
			}
			// In the service's own process this finds the Stub itself; across processes it is null
			// and the binder is wrapped in a Proxy that marshals each call.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.zenvinix.tougoku.location.ILocationService)))
			{
				return ((com.zenvinix.tougoku.location.ILocationService) iin);
			}
			return new com.zenvinix.tougoku.location.ILocationService.Stub.Proxy(
					obj);
		}

		@Override
		public android.os.IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags)
				throws android.os.RemoteException
		{
			switch (code)
			{
			// Answers the framework's descriptor query by writing the token into the reply.
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_registerCallback:
			{
				// enforceInterface throws SecurityException when the parcel's token is not this
				// descriptor, so a mismatched caller never reaches registerCallback.
				data.enforceInterface(DESCRIPTOR);
				com.zenvinix.tougoku.location.ILocationServiceCallback _arg0;
				// Turns the callback binder back into a callback object; a null binder gives a
				// null callback.
				_arg0 = com.zenvinix.tougoku.location.ILocationServiceCallback.Stub
						.asInterface(data.readStrongBinder());
				// Nothing is written to reply, which fits the one-way send, where the caller
				// passes no reply parcel.
				this.registerCallback(_arg0);
				return true;
			}
			case TRANSACTION_unregisterCallback:
			{
				data.enforceInterface(DESCRIPTOR);
				com.zenvinix.tougoku.location.ILocationServiceCallback _arg0;
				_arg0 = com.zenvinix.tougoku.location.ILocationServiceCallback.Stub
						.asInterface(data.readStrongBinder());
				this.unregisterCallback(_arg0);
				return true;
			}
			case TRANSACTION_getLastLocations:
			{
				data.enforceInterface(DESCRIPTOR);
				com.zenvinix.tougoku.location.ILocationServiceCallback _arg0;
				_arg0 = com.zenvinix.tougoku.location.ILocationServiceCallback.Stub
						.asInterface(data.readStrongBinder());
				this.getLastLocations(_arg0);
				return true;
			}
			}
			// Codes not handled here, such as ones from a different interface, go to Binder's
			// default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements
				com.zenvinix.tougoku.location.ILocationService
		{
			/**
			 * Binder of the service, which is usually in another process; every call is forwarded
			 * through it.
			 */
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
			 * コールバック登録
			 */
			@Override
			public void registerCallback(
					com.zenvinix.tougoku.location.ILocationServiceCallback callback)
					throws android.os.RemoteException
			{
				android.os.Parcel data = android.os.Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder, which the Stub reads back as null.
					data.writeStrongBinder((((callback != null)) ? (callback
							.asBinder()) : (null)));
					// FLAG_ONEWAY with a null reply parcel means transact does not wait for the
					// service to run the method, and exceptions thrown there are not passed back
					// to this caller.
					mRemote.transact(Stub.TRANSACTION_registerCallback, data,
							null, android.os.IBinder.FLAG_ONEWAY);
				} finally
				{
					// Recycling in finally returns the parcel to the pool even when transact
					// throws RemoteException.
					data.recycle();
				}
			}

			/**
			 * コールバック解除
			 */
			@Override
			public void unregisterCallback(
					com.zenvinix.tougoku.location.ILocationServiceCallback callback)
					throws android.os.RemoteException
			{
				android.os.Parcel data = android.os.Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder((((callback != null)) ? (callback
							.asBinder()) : (null)));
					mRemote.transact(Stub.TRANSACTION_unregisterCallback, data,
							null, android.os.IBinder.FLAG_ONEWAY);
				} finally
				{
					data.recycle();
				}
			}

			/**
			 * 最新の現在地情報を取得
			 */
			@Override
			public void getLastLocations(
					com.zenvinix.tougoku.location.ILocationServiceCallback callback)
					throws android.os.RemoteException
			{
				android.os.Parcel data = android.os.Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder((((callback != null)) ? (callback
							.asBinder()) : (null)));
					mRemote.transact(Stub.TRANSACTION_getLastLocations, data,
							null, android.os.IBinder.FLAG_ONEWAY);
				} finally
				{
					data.recycle();
				}
			}
		}

		/**
		 * Codes are FIRST_CALL_TRANSACTION plus 0, 1 and 2; Proxy and Stub use the same constants,
		 * so changing one value changes which method a call reaches.
		 */
		static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getLastLocations = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
	}

	/**
	 * コールバック登録
	 */
	public void registerCallback(
			com.zenvinix.tougoku.location.ILocationServiceCallback callback)
			throws android.os.RemoteException;

	/**
	 * コールバック解除
	 */
	public void unregisterCallback(
			com.zenvinix.tougoku.location.ILocationServiceCallback callback)
			throws android.os.RemoteException;

	/**
	 * 最新の現在地情報を取得
	 */
	public void getLastLocations(
			com.zenvinix.tougoku.location.ILocationServiceCallback callback)
			throws android.os.RemoteException;
}
