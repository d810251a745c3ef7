package uk.co.ixbeza.app;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "uk.co.ixbeza.app";
    public static final String BUILD_TYPE = "mini";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "mini-3.9.6-15-g367bd932";

    public static final String API_URL = System.getProperty("ixbeza.api", "https://www.api-server.example");
    public static final String CDN_URL = System.getProperty("ixbeza.cdn", "https://cdn.example/");
    public static final String MEDIA_URL = System.getProperty("ixbeza.media", "https://media-cdn.example/");
    public static final String PHOTOS_URL = System.getProperty("ixbeza.photos", "https://photos.cdn.example/");
    public static final String BUCKET_URL = System.getProperty("ixbeza.bucket");
    public static final String REALTIME_HOST = System.getProperty("ixbeza.realtime.host");
    public static final int REALTIME_PORT = Integer.getInteger("ixbeza.realtime.port", 0);
}
