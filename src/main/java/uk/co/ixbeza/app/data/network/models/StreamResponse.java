/*
 * Read-only shape of a stream poll reply, filled by Gson. The nested Data holds the players and
 * events lists, and stream_time is kept as the raw string rather than parsed into a date.
 */
package uk.co.ixbeza.app.data.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import uk.co.ixbeza.app.data.db.models.Player;

/**
 * {"data": {"players": [...], "events": [...]}, "stream_time": "..."}; stream_time is sent back as
 * "since" on the next poll.
 */
public class StreamResponse {

    @Expose
    @SerializedName("data")
    Data data;

    @Expose
    @SerializedName("stream_time")
    String streamTimeRaw;

    public Data getData() {
        return data;
    }

    public String getStreamTimeRaw() {
        return streamTimeRaw;
    }

    /**
     * Static, so Gson can create it without an enclosing StreamResponse. Either list is null when
     * its key is absent, and getData is null when "data" is absent.
     */
    public static class Data {
        @Expose
        @SerializedName("players")
        List<Player> players;

        @Expose
        @SerializedName("events")
        List<Event> events;

        public List<Player> getPlayers() {
            return players;
        }

        public List<Event> getEvents() {
            return events;
        }
    }
}
