package uk.co.ixbeza.app.data.network;

/**
 * The game code names no game on the server.
 */
public class GameNotFoundException extends RuntimeException {

    public GameNotFoundException() {
        super("Game not found");
    }
}
