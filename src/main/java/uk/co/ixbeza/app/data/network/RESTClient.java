/*
 * Builds the Retrofit instance for the server at the build's API_URL, converting bodies with a
 * Gson that reads and writes only @Expose fields, over OkHttp with 30-second connect and read
 * timeouts.
 */
package uk.co.ixbeza.app.data.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import uk.co.ixbeza.app.BuildConfig;

public class RESTClient {

    private static String TAG = "RESTClient";

    /**
     * Creates a new Gson, OkHttpClient and Retrofit on every call; nothing is cached between
     * calls.
     */
    public static Retrofit getClient() {

        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        httpClient.connectTimeout(30L, TimeUnit.SECONDS);
        httpClient.readTimeout(30L, TimeUnit.SECONDS);

        OkHttpClient client = httpClient.build();

        // Retrofit rejects a base URL whose path does not end in '/', so API_URL must keep its
        // trailing slash.
        Retrofit retrofit =
                new Retrofit.Builder()
                        .baseUrl(BuildConfig.API_URL)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .client(client)
                        .build();

        return retrofit;
    }

}
