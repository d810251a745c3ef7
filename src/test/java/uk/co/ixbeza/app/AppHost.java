package uk.co.ixbeza.app;

import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.BatteryManager;
import java.lang.reflect.Field;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import uk.co.ixbeza.stubserver.StandIn;

/**
 * What a device does before the app's first screen, which Robolectric leaves out: the game server's stand-in is
 * started (the address settings point at it), the libraries' init providers of the manifest are created, and the
 * battery has a state.
 */
public final class AppHost {
    private AppHost() {
    }

    public static Context start() throws Exception {
        StandIn.startForApp().reset();
        // Robolectric gives each test a new application but keeps static fields: the app's singletons start again.
        for (String[] field : new String[][] {{"uk.co.ixbeza.app.managers.GameManager", "instance"},
                {"uk.co.ixbeza.app.managers.RealtimeSessionManager", "instance"},
                {"uk.co.ixbeza.app.utils.StringTranslator", "instance"},
                {"com.j256.ormlite.android.apptools.OpenHelperManager", "helper"}}) {
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        Context context = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            if (provider.name.endsWith("InitProvider")) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class),
                        provider.authority);
            }
        }
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        return context;
    }
}
