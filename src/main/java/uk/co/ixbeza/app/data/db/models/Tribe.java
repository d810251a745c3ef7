/*
 * Maps a tribe both to the ORMLite "tribes" table and to JSON, with each @Expose field sharing one
 * value between a JSON key and a column. The locally generated id and the owning game are not
 * exposed, so they never travel as JSON, while the JSON "id" is stored in server_id.
 */
package uk.co.ixbeza.app.data.db.models;

import android.graphics.Color;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tribes")
public class Tribe {

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * As a foreign field only the game's id is stored in game_id, so a Tribe loaded from the
     * database holds a Game with just that id filled unless it is refreshed.
     */
    @DatabaseField(columnName = "game_id", foreign = true)
    private Game game;

    @Expose
    @SerializedName("id")
    @DatabaseField(columnName = "server_id")
    int serverId;

    @Expose
    @SerializedName("name")
    @DatabaseField(columnName = "name")
    String name;

    @Expose
    @SerializedName("hex_colour")
    @DatabaseField(columnName = "hex_colour")
    String hexColour;

    @Expose
    @SerializedName("code")
    @DatabaseField(columnName = "code")
    String code;

    public int getId()
    {
        return id;
    }

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Falls back to white when no colour was sent, so the result is never null or empty and
     * hexToColor always has a string to parse.
     */
    public String getHexColour() {
        if(hexColour == null || hexColour.isEmpty()) return "#FFFFFF";
        else return hexColour;
    }

    public void setHexColour(String hexColour) {
        this.hexColour = hexColour;
    }

    public String getCode() {
        return code;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a non-empty value it cannot parse, such
     * as "FFFFFF" without the leading hash.
     */
    public int hexToColor() {
        return Color.parseColor(getHexColour());
    }

}
