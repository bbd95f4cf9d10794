/*
 * Listener that playMusic attaches to the music player; it keeps the screen and takes no action on
 * player events.
 */
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

class SoundEventListener implements PlayerListener {
	private final GameScreen screen;

	SoundEventListener(GameScreen screen) {
		this.screen = screen;
	}

	public void playerUpdate(Player player, String event, Object eventData) {

	}
}
