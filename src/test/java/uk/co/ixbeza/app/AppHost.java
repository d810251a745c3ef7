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
 * started (the address settings point at it), the libraries' init providers of the manifest (and Picasso's) are created, the
 * external storage is mounted and the battery has a state.
 */
public final class AppHost {
    private AppHost() {
    }

    public static Context start() throws Exception {
        // The previous test's app is gone: its background work ends first, and what that work left for the main
        // thread of a screen that no longer exists runs now, before this test's app starts.
        java.util.concurrent.ThreadPoolExecutor pool = uk.co.ixbeza.app.utils.ThreadManager.getThreadPoolInstance();
        uk.co.ixbeza.app.utils.ThreadManager.closeOffThreadPool();
        pool.awaitTermination(30, java.util.concurrent.TimeUnit.SECONDS);
        try {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        } catch (RuntimeException leftOverFromAGoneScreen) {
            // e.g. a dialog of the previous test's activity dismissed after its window was torn down
        }
        // ... and its realtime connection closes.
        Field realtime = Class.forName("uk.co.ixbeza.app.managers.RealtimeSessionManager").getDeclaredField("instance");
        realtime.setAccessible(true);
        if (realtime.get(null) != null) {
            ((uk.co.ixbeza.app.managers.RealtimeSessionManager) realtime.get(null)).stop();
        }
        StandIn.startForApp().reset();
        // Retrofit picks its platform once, by the VM's name: as on a device, enqueued calls answer on the main thread.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        Class.forName("retrofit2.Platform");
        System.setProperty("java.vm.name", vm);
        // Robolectric gives each test a new application but keeps static fields: the app's singletons start again.
        for (String[] field : new String[][] {{"uk.co.ixbeza.app.managers.GameManager", "instance"},
                {"uk.co.ixbeza.app.managers.RealtimeSessionManager", "instance"},
                {"uk.co.ixbeza.app.utils.StringTranslator", "instance"},
                {"com.j256.ormlite.android.apptools.OpenHelperManager", "helper"}}) {
            clearStatic(Class.forName(field[0]), field[1]);
        }
        // The local broadcast bus starts again too, without the receivers of earlier tests' screens (late broadcasts
        // from their background work then reach nobody).
        Field bus = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        bus.setAccessible(true);
        if (bus.get(null) != null) {
            for (String kept : new String[] {"mReceivers", "mActions", "mPendingBroadcasts"}) {
                Field f = bus.getType().getDeclaredField(kept);
                f.setAccessible(true);
                Object o = f.get(bus.get(null));
                if (o instanceof java.util.Map) {
                    ((java.util.Map<?, ?>) o).clear();
                } else {
                    ((java.util.Collection<?>) o).clear();
                }
            }
            bus.set(null, null);
        }
        // On a device the public Pictures folder (camera output) lies inside external storage; Robolectric keeps
        // them apart. FileProvider keeps its roots in a static cache: it reads them again for this test's folders.
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(
                android.os.Environment.getExternalStorageDirectory().toPath());
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        uk.co.ixbeza.app.utils.InGameEvents.reset();
        Context context = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            if (provider.name.endsWith("InitProvider") || provider.name.endsWith("PicassoProvider")) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class),
                        provider.authority);
            }
        }
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Every media file plays (as a one-second clip).
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
        setBattery(context, 80);
        return context;
    }

    /** Empties a static field (an app singleton then starts again). */
    public static void clearStatic(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The battery's state, as Android broadcasts it. */
    public static void setBattery(Context context, int percent) {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }
}
