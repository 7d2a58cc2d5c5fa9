package com.huawei.anyoffice.sdk.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the app store's install service (an AIDL interface whose service lives in the
 * store app, found by the intent action that is this interface's name). Written by hand, as aidl
 * would generate it.
 */
public interface PackageInstaller extends IInterface
{
    void installPackage(String packageName) throws RemoteException;

    abstract class Stub extends Binder implements PackageInstaller
    {
        private static final String DESCRIPTOR = "com.huawei.anyoffice.sdk.app.PackageInstaller";
        static final int TRANSACTION_installPackage = IBinder.FIRST_CALL_TRANSACTION;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        public static PackageInstaller asInterface(IBinder obj)
        {
            if (null == obj)
            {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof PackageInstaller)
            {
                return (PackageInstaller) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            if (TRANSACTION_installPackage == code)
            {
                data.enforceInterface(DESCRIPTOR);
                installPackage(data.readString());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements PackageInstaller
        {
            private final IBinder remote;

            Proxy(IBinder remote)
            {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return remote;
            }

            @Override
            public void installPackage(String packageName) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    remote.transact(TRANSACTION_installPackage, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
