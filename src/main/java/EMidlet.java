import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: the program's start. It makes the game canvas once and shows it on every start.
 */
public class EMidlet extends MIDlet {
	TrainCanvas canvas;

	public void startApp() {
		// startApp runs again after a pause; the canvas and its game state survive.
		if (canvas == null) {
			canvas = new TrainCanvas(this);
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}
}
