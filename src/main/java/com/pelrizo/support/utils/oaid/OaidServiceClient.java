package com.pelrizo.support.utils.oaid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Parcel;

import androidx.annotation.Nullable;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Client of a vendor's identifier service: binds the service that the intent names and reads the
 * OAID through its binder interface. Unsupported where the vendor's package is not installed. It
 * waits up to 3 s for the binding, so it is called off the main thread.
 */
public class OaidServiceClient {

    /** Writes a call's arguments after the interface token. */
    protected interface Arguments {
        void writeTo(Parcel data);
    }

    protected final Context context;
    private final String packageName;
    private final Intent intent;
    private final String descriptor;
    private final int oaidCode;

    protected OaidServiceClient(Context context, String packageName, Intent intent,
                                String descriptor, int oaidCode) {
        this.context = context;
        this.packageName = packageName;
        this.intent = intent;
        this.descriptor = descriptor;
        this.oaidCode = oaidCode;
    }

    public boolean isSupported() {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Nullable
    public String getOaid() throws Exception {
        return query(oaidCode, null);
    }

    /** The string the service returns for the call, or null when it cannot be bound. */
    @Nullable
    protected String query(int code, @Nullable Arguments arguments) throws Exception {
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return null;
        }
        try {
            IBinder binder = binders.poll(3, TimeUnit.SECONDS);
            if (binder == null) {
                return null;
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(descriptor);
                if (arguments != null) {
                    arguments.writeTo(data);
                }
                binder.transact(code, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                data.recycle();
                reply.recycle();
            }
        } finally {
            context.unbindService(connection);
        }
    }

    /** The ids a vendor's service gives; those it does not give are null. */
    public static class IdInfo {
        private final String oaid;
        private final String vaid;
        private final String aaid;

        public IdInfo(String oaid, String vaid, String aaid) {
            this.oaid = oaid;
            this.vaid = vaid;
            this.aaid = aaid;
        }

        public String getOaid() {
            return oaid;
        }

        public String getVaid() {
            return vaid;
        }

        public String getAaid() {
            return aaid;
        }
    }
}
