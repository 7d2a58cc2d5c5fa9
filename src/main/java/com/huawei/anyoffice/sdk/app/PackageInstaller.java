/*
 * A hand-written Binder interface with one call, installPackage. A service subclasses Stub and
 * implements installPackage. A client turns the IBinder it binds to into a PackageInstaller
 * through Stub.asInterface. The Proxy and onTransact must agree on the descriptor token and the
 * transaction code.
 */
package com.huawei.anyoffice.sdk.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 移动支撑（应用商店）安装服务的接口，按AIDL生成代码的形式手写。
 * 接口名同时是服务的intent action。
 */
public interface PackageInstaller extends IInterface
{
	/**
	 * 请求安装服务安装应用
	 *
	 * @param packageName 包名
	 * @throws RemoteException 服务调用失败
	 */
	void installPackage(String packageName) throws RemoteException;

	/**
	 * 服务端基类，及客户端取得接口的入口
	 */
	abstract class Stub extends Binder implements PackageInstaller
	{
		/**
		 * The proxy writes this string as the interface token, and onTransact checks it with
		 * enforceInterface.
		 */
		private static final String DESCRIPTOR = "com.huawei.anyoffice.sdk.app.PackageInstaller";
		static final int TRANSACTION_installPackage = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * 同进程时返回服务对象本身，跨进程时返回代理
		 */
		public static PackageInstaller asInterface(IBinder obj) {
			if (null == obj) {
				return null;
			}
			// Inside the same process, this finds the object attached in the constructor, so calls
			// skip parceling.
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof PackageInstaller) {
				return (PackageInstaller) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (TRANSACTION_installPackage == code) {
				// A parcel whose token does not match is rejected. Then the one string the proxy
				// wrote is read.
				data.enforceInterface(DESCRIPTOR);
				installPackage(data.readString());
				reply.writeNoException();
				return true;
			}
			// Any other code goes to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements PackageInstaller
		{
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void installPackage(String packageName) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(packageName);
					mRemote.transact(TRANSACTION_installPackage, data, reply, 0);
					// Rethrows an exception the service wrote into the reply. The finally block
					// recycles both parcels even when transact throws.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
