package item;

/** The role of one output channel in a channel layout (app.led.layout). */
public enum ItemKey {
    Empty, Relay, Brightness, Warmth, R, G, B, W, Play, Track, Mode, Volume, Bass, Treble, Balance
}
