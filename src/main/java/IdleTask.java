/*
 * Timer task adding one idle tick to the screen's counter per run, only during unsuspended play.
 */
import java.util.TimerTask;

class IdleTask extends TimerTask {
	private final GameScreen canvas;

	IdleTask(GameScreen canvas) {
		this.canvas = canvas;
	}

	public void run() {

		if ((canvas.suspended == false) && (canvas.gameState == canvas.stateGame))

		{
			canvas.idleCounter++;

		}

	}
}
