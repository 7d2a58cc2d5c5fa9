/*
 * Stand-in for the store app (another program, which can't run here): its installer service
 * answers the SDK's PackageInstaller interface and installs what it is asked for into
 * Robolectric's package manager, at the newest version of the gateway stand-in's update table.
 * install(context) puts the store on the device, as if the user had installed it.
 */
package stubs.apps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import com.huawei.anyoffice.sdk.app.PackageInstaller;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import stubs.natives.Gateway;

public final class StoreApp {
    public static final String PACKAGE = "com.example.appstore";

    private StoreApp() {
    }

    /** Installs the store: its service answers the installer action and can be bound. */
    public static void install(Context context) {
        ComponentName name = new ComponentName(PACKAGE, InstallerService.class.getName());
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        pm.addServiceIfNotPresent(name);
        pm.addIntentFilterForService(name, new IntentFilter(PackageInstaller.class.getName()));
        InstallerService service = Robolectric.setupService(InstallerService.class);
        shadowOf((Application) context.getApplicationContext())
                .setComponentNameAndServiceForBindService(name, service.onBind(null));
    }

    /** The store's installer service. */
    public static class InstallerService extends Service {
        private final PackageInstaller.Stub binder = new PackageInstaller.Stub() {
            @Override
            public void installPackage(String packageName) {
                String version = Gateway.update(packageName + ".versionCode");
                if (null == version) {
                    return; // not in the store
                }
                PackageInfo info = new PackageInfo();
                info.packageName = packageName;
                info.setLongVersionCode(Long.parseLong(version));
                shadowOf(getPackageManager()).installPackage(info);
            }
        };

        @Override
        public IBinder onBind(Intent intent) {
            return binder;
        }
    }
}
