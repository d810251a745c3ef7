/*
 * A Tape FileObjectQueue uses this to turn each element into bytes and back. toStream writes the
 * JSON through a UTF-8 writer, and from decodes those bytes as the class given to the constructor.
 * The constructor builds a new Gson from the one passed in, keeping its settings and adding the
 * File adapter, so the caller's own Gson is left unchanged.
 */
package uk.co.ixbeza.app.services.queues;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.squareup.tape.FileObjectQueue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Stores each queued task as its Gson JSON text (UTF-8). A File field is stored as its path, so
 * Gson never has to look inside java.io.File.
 */
public class GsonConverter<T> implements FileObjectQueue.Converter<T> {
    private final Gson gson;
    private final Class<T> type;

    public GsonConverter(Gson gson, Class<T> type) {
        this.gson = gson.newBuilder().registerTypeAdapter(File.class, new TypeAdapter<File>() {
            @Override
            public void write(JsonWriter out, File file) throws IOException {
                out.value(file == null ? null : file.getPath());
            }

            @Override
            public File read(JsonReader in) throws IOException {
                // A null File was written as JSON null, so the adapter must consume that token and
                // return null; calling nextString on it would throw.
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                return new File(in.nextString());
            }
        }).create();
        this.type = type;
    }

    @Override
    public T from(byte[] bytes) {
        return gson.fromJson(new String(bytes, StandardCharsets.UTF_8), type);
    }

    @Override
    public void toStream(T object, OutputStream bytes) throws IOException {
        Writer writer = new OutputStreamWriter(bytes, StandardCharsets.UTF_8);
        gson.toJson(object, writer);
        // Closing flushes the writer's buffered characters into the stream; without it the stored
        // element could be cut short. It also closes the underlying stream.
        writer.close();
    }
}
