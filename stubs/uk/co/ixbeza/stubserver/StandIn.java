// Part of the game server's stand-in (the real server can't be had here): starts one stand-in per
// JVM with the sample game and points the app's address settings (read by BuildConfig from system
// properties) at it. Tests and the start command call startForApp() before the app starts.
package uk.co.ixbeza.stubserver;

import java.io.File;
import java.io.IOException;

public final class StandIn {

    private static GameServer server;

    private StandIn() {
    }

    public static synchronized GameServer startForApp() throws IOException {
        if (server == null) {
            server = GameServer.start(0, gameFile());
            String base = "http://127.0.0.1:" + server.port();
            System.setProperty("ixbeza.api", base);
            System.setProperty("ixbeza.cdn", base + "/media/");
            System.setProperty("ixbeza.media", base + "/media/");
            System.setProperty("ixbeza.photos", base + "/media/");
            System.setProperty("ixbeza.bucket", base + "/bucket/");
            System.setProperty("ixbeza.realtime.host", "127.0.0.1");
            System.setProperty("ixbeza.realtime.port", String.valueOf(server.realtimePort()));
        }
        return server;
    }

    /** The game file: -Dixbeza.game=..., else stubs/server/sample-game.json in or above the working directory. */
    static File gameFile() {
        if (System.getProperty("ixbeza.game") != null) {
            return new File(System.getProperty("ixbeza.game"));
        }
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/server/sample-game.json");
            if (f.exists()) {
                return f;
            }
        }
        return new File("stubs/server/sample-game.json");
    }
}
