/*
 * Drives the game through MicroEmulator's headless host and checks its states, menu rows, sound
 * players and saved levels from a test thread. Keys go through the host's display access, and
 * onHost queues an empty or given task behind them, so each check after press sees the key already
 * handled. Other progress, such as scrolling, crashes and level ends, is polled with waitFor,
 * which fails the test after its time limit. The static fields are shared by all tests, so each
 * test starts from the state the one before it left. Job08, job13 and job14 pass saved levels
 * between them through the record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.CommonInterface;

/**
 * The game as MicroEmulator's headless host runs it, one emulator for the whole suite. The tests
 * run in name order: the first sees the start, and the last ones quit and start the game again.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrainGameTest {
	/**
	 * Rebound by findGame, which job14 calls again after the host restarts the MIDlet.
	 */
	static EMidlet midlet;
	static DisplayAccess host;
	static TrainCanvas game;

	@BeforeClass
	public static void startEmulator() {
		// The last argument names the MIDlet class to start on a resizable 240 by 320 device.
		Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320",
				"EMidlet" });
		findGame();
	}

	/** The MIDlet that the host started, and the canvas that it shows. */
	static void findGame() {
		midlet = (EMidlet) MIDletBridge.getCurrentMIDlet();
		host = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		// The canvas may be set only after startApp runs on the host's side, so the lookup polls
		// rather than reading it once.
		waitFor("the game canvas", 5000, () -> host.getCurrent() != null);
		game = (TrainCanvas) host.getCurrent();
	}

	static void waitFor(String what, long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			// fail throws, which ends the loop; until then the condition is polled every 2 ms.
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			sleep(2);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Sends a key as the host does, and waits until the host's event thread has handled it. */
	static void press(int keyCode) {
		host.keyPressed(keyCode);
		onHost(() -> {
		});
	}

	/** Runs on the host's event thread, after the keys and paints queued before it. */
	static void onHost(Runnable runnable) {
		CountDownLatch done = new CountDownLatch(1);
		// callSerially runs the task after the events already queued, so a finished latch means
		// earlier keys were handled.
		host.getDisplay().callSerially(() -> {
			runnable.run();
			done.countDown();
		});
		try {
			// A task that does not run within 5 seconds fails the test instead of blocking the
			// suite.
			assertTrue(done.await(5, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static void pressAction(int gameAction) {
		press(game.getKeyCode(gameAction));
	}

	static Sprite layer(int index) {
		LayerManager layers = game.layers;
		// Once a run ends, layers is null, so this returns null rather than throwing; the cast
		// assumes the layer at that index is a Sprite.
		return layers == null ? null : (Sprite) layers.getLayerAt(index);
	}

	/** From play, or from a run that is ending by itself, to the menu. */
	static void toMenu() {
		// Pound is sent only during unsuspended play; otherwise the game is left to reach the menu
		// by itself, for example after a crash.
		if (game.gameState == game.stateGame && !game.suspended) {
			press(Canvas.KEY_POUND);
		}
		waitFor("the menu", 10000, () -> game.gameState == game.stateMenu);
	}

	static void selectRow(int row) {
		// The menu wraps over at most six rows, so six presses reach any row that exists, and the
		// assertion catches a row that does not.
		for (int i = 0; i < 6 && game.menuIndex != row; i++) {
			pressAction(Canvas.DOWN);
		}
		assertEquals(row, game.menuIndex);
	}

	static void newGame() {
		toMenu();
		selectRow(2);
		pressAction(Canvas.FIRE);
		assertEquals(game.stateGame, game.gameState);
	}

	static Vector savedLevels() {
		HighScoreStore store = new HighScoreStore();
		store.openStore("chnexp");
		Vector records = store.readRecords();
		store.closeStore();
		return records;
	}

	static boolean started(Player player) {
		// A null player counts as not started.
		return player != null && player.getState() == Player.STARTED;
	}

	static void assertTrackMoves() {
		// Layer 6's y must change within 3 seconds; the test uses it as the scrolling track.
		int y = layer(6).getY();
		waitFor("the track to move", 3000, () -> layer(6).getY() != y);
	}

	@Test
	public void job01StartShowsLogoSplashThenMenu() {
		StringBuffer states = new StringBuffer();
		int last = 0;
		long end = System.currentTimeMillis() + 10000;
		// Only changes of gameState are recorded, so the string lists the states in the order
		// seen, and last starting at 0 means a first state of 0 would not show.
		while (last != game.stateMenu && System.currentTimeMillis() < end) {
			int state = game.gameState;
			if (state != last) {
				states.append(" ").append(state);
				last = state;
			}
			sleep(5);
		}
		assertEquals(" 8 10 9", states.toString());
		assertEquals(2, game.menuIndex);
	}

	@Test
	public void job02MenuWrapsOverRowsTwoToSixWithNothingToContinue() {
		// With no run to continue, UP from row 2 wraps to row 6 and DOWN from 6 back to 2;
		// KEY_NUM8 and KEY_NUM2 move like DOWN and UP.
		pressAction(Canvas.UP);
		assertEquals(6, game.menuIndex);
		pressAction(Canvas.DOWN);
		assertEquals(2, game.menuIndex);
		press(Canvas.KEY_NUM8);
		assertEquals(3, game.menuIndex);
		press(Canvas.KEY_NUM2);
		assertEquals(2, game.menuIndex);
	}

	@Test
	public void job03NewGameStartsLevelOneAndScrolls() {
		newGame();
		assertEquals(1, game.level);
		waitFor("a track wrap", 10000, () -> game.trackWraps > 0);
	}

	@Test
	public void job04ArrowAtTheNoseTurnsTheTrainOneLane() {
		long end = System.currentTimeMillis() + 90000;
		// If a crash ends the run within the 90-second budget, a new game starts and the search
		// goes on.
		while (System.currentTimeMillis() < end) {
			if (game.gameState != game.stateGame) {
				newGame();
			}
			Sprite player = layer(0);
			for (int i = 3; i <= 4 && player != null; i++) {
				Sprite arrow = layer(i);
				if (arrow != null && arrow.isVisible() && player.collidesWith(arrow, true)
						&& player.getY() > arrow.getY() + arrow.getHeight() / 2) {
					int lane = lane(player.getX());
					// Layer 3 is answered with LEFT and layer 4 with RIGHT, so a turn must move
					// one lane down or up in index.
					pressAction(i == 3 ? Canvas.LEFT : Canvas.RIGHT);
					if (lane(player.getX()) != lane) {
						assertEquals(i == 3 ? lane - 1 : lane + 1, lane(player.getX()));
						return;
					}
				}
			}
			sleep(2);
		}
		fail("no turn at an arrow");
	}

	static int lane(int x) {
		// Maps an exact x to its index, so 105 gives 1, and any x between entries gives -1.
		int[] laneX = { 38, 105, 174 };
		for (int i = 0; i < laneX.length; i++) {
			if (laneX[i] == x) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void job05CrashEndsTheRunAtLevelOne() {
		newGame();
		boolean[] fire = new boolean[1];
		waitFor("a crash", 90000, () -> {
			// The flag is ORed over every poll, so a fire sprite seen for one poll while suspended
			// is enough.
			fire[0] |= game.suspended && game.fireSprite != null && game.fireSprite.isVisible();
			return game.gameState == game.stateMenu;
		});
		assertTrue(fire[0]);
		assertEquals(1, game.level);
		assertEquals(2, game.menuIndex);
		assertNull(game.layers);
		assertNull(game.fireSprite);
	}

	@Test
	public void job06PlatformEndsTheLevelAndLevelFiveEndsTheRun() {
		newGame();
		int length = game.levelLength;
		// One wrap short of levelLength, so the next wrap ends level 1.
		game.trackWraps = length - 1;
		waitFor("level 2", 15000, () -> game.level == 2 && game.trackWraps == 0);
		// Level 2 is 7 wraps longer than level 1.
		assertEquals(length + 7, game.levelLength);

		newGame();
		// Setting level 5 on a fresh run makes its end the last one, which goes to level 6 and
		// then back to the menu with level reset to 1.
		game.level = 5;
		game.trackWraps = game.levelLength - 1;
		waitFor("the end of level 5", 15000, () -> game.level == 6);
		waitFor("the menu", 5000, () -> game.gameState == game.stateMenu);
		assertEquals(1, game.level);
		assertNull(game.layers);
	}

	@Test
	public void job07StarPausesAndResumes() {
		newGame();
		assertTrackMoves();
		press(Canvas.KEY_STAR);
		assertTrue(game.paused && game.suspended);
		int y = layer(6).getY();
		// Over 500 ms the track must not move while paused.
		sleep(500);
		assertEquals(y, layer(6).getY());
		press(Canvas.KEY_STAR);
		assertFalse(game.paused || game.suspended);
		assertTrackMoves();
	}

	@Test
	public void job08PoundOpensTheMenuWithContinueAndSavesALevelAboveOne() {
		newGame();
		LayerManager layers = game.layers;
		press(Canvas.KEY_POUND);
		assertEquals(game.stateMenu, game.gameState);
		// A pound at level 1 saves nothing.
		assertEquals(0, savedLevels().size());
		selectRow(1);
		// With a run to continue, row 1 exists, so UP from 1 wraps to 6 and DOWN from 6 wraps to
		// 1.
		pressAction(Canvas.UP);
		assertEquals(6, game.menuIndex);
		pressAction(Canvas.DOWN);
		assertEquals(1, game.menuIndex);
		pressAction(Canvas.FIRE);
		waitFor("the game", 2000, () -> game.gameState == game.stateGame);
		// Continuing resumes the same LayerManager rather than building a new run.
		assertSame(layers, game.layers);
		assertFalse(game.suspended);
		assertTrackMoves();

		game.level = 2;
		press(Canvas.KEY_POUND);
		// The level 2 record stays in the store until job13's quit replaces it.
		assertEquals("[2]", savedLevels().toString());
	}

	@Test
	public void job09HelpAndAboutReturnToTheMenu() {
		toMenu();
		selectRow(3);
		pressAction(Canvas.FIRE);
		assertEquals(game.stateHelp, game.gameState);
		pressAction(Canvas.FIRE);
		assertEquals(game.stateMenu, game.gameState);
		selectRow(5);
		pressAction(Canvas.FIRE);
		assertEquals(game.stateAbout, game.gameState);
		// About also returns on KEY_NUM5; the FIRE that follows opens About again, still on row 5,
		// and pound returns from it.
		press(Canvas.KEY_NUM5);
		assertEquals(game.stateMenu, game.gameState);
		pressAction(Canvas.FIRE);
		press(Canvas.KEY_POUND);
		assertEquals(game.stateMenu, game.gameState);
	}

	@Test
	public void job10SoundScreenSetsTheVolume() {
		toMenu();
		selectRow(4);
		pressAction(Canvas.FIRE);
		assertEquals(game.stateSound, game.gameState);
		// Six LEFT presses drive the volume to 0 from any level up to 5, and 0 turns sound off.
		for (int i = 0; i < 6; i++) {
			pressAction(Canvas.LEFT);
		}
		assertEquals(0, game.volumeLevel);
		assertFalse(game.soundOn);
		pressAction(Canvas.RIGHT);
		assertEquals(1, game.volumeLevel);
		assertTrue(game.soundOn);
		// From 1, five RIGHT presses would reach 6, so the check of 5 shows the top is clamped.
		for (int i = 0; i < 5; i++) {
			pressAction(Canvas.RIGHT);
		}
		assertEquals(5, game.volumeLevel);
		pressAction(Canvas.FIRE);
		assertEquals(game.stateMenu, game.gameState);
	}

	@Test
	public void job11MusicOnTheMenuTrainSoundInPlayCollisionSoundOnACrash() {
		toMenu();
		waitFor("the menu music", 2000, () -> started(game.musicPlayer));
		selectRow(2);
		Player menuPlayer = game.menuPlayer;
		pressAction(Canvas.FIRE);
		waitFor("the train sound", 2000, () -> started(game.soundPlayer));
		assertFalse(started(menuPlayer));
		// Starting play replaces menuPlayer with a new player, which later plays the collision
		// sound during the crash.
		assertNotSame(menuPlayer, game.menuPlayer);
		waitFor("the collision sound", 90000,
				() -> game.suspended && game.gameState == game.stateGame && started(game.menuPlayer));
	}

	@Test
	public void job12TopScoresAreTheFiveGreatestByStringOrder() {
		HighScoreStore store = new HighScoreStore();
		store.openStore("HighScore");
		String[] scores = { "3", "10", "9", "1", "7", "5", "8" };
		for (int i = 0; i < scores.length; i++) {
			store.writeRecord(scores[i]);
		}
		// Scores compare as strings, so "10" ranks below "3": of 9, 8, 7, 5, 3, 10 and 1 the first
		// five are kept.
		assertEquals("[9, 8, 7, 5, 3]", store.readTopScores().toString());
		store.closeStore();
		// Deleting the store keeps later runs of the suite from starting with these scores.
		store.deleteStore("HighScore");
	}

	@Test
	public void job13ExitRowStopsTheGameAndDestroysTheMidlet() {
		newGame();
		// Level 3 is saved by the pound and read back at the next start in job14.
		game.level = 3;
		press(Canvas.KEY_POUND);
		selectRow(6);
		pressAction(Canvas.FIRE);
		waitFor("the game to end", 5000, () -> !game.running);
		assertNull(game.musicPlayer);
		assertNull(game.soundPlayer);
		assertNull(game.menuPlayer);
		waitFor("the launcher", 5000, () -> MIDletBridge.getCurrentMIDlet() != midlet);
	}

	@Test
	public void job14SavedLevelIsContinuedAtTheNextStartAndDeleted() {
		// What the host's launcher does when its MIDlet is chosen again.
		((CommonInterface) MIDletBridge.getMicroEmulator()).initMIDlet(false);
		findGame();
		assertEquals("[3]", game.savedGames.toString());
		waitFor("the menu", 10000, () -> game.gameState == game.stateMenu);
		// The saved level adds row 1, so one UP from row 2 reaches Continue.
		pressAction(Canvas.UP);
		assertEquals(1, game.menuIndex);
		pressAction(Canvas.FIRE);
		waitFor("the game", 2000, () -> game.gameState == game.stateGame);
		assertEquals(3, game.level);
		// Continuing removes the saved level from the canvas list and from the store.
		assertEquals(0, game.savedGames.size());
		assertEquals(0, savedLevels().size());
	}

	@Test
	public void job15InterruptionShowsTheExitPromptStarResumesPoundQuits() {
		// hideNotify runs on the host's thread, as the host would call it, and saves level 3
		// again.
		onHost(() -> game.hideNotify());
		assertTrue(game.suspended && game.interrupted);
		assertEquals("[3]", savedLevels().toString());
		press(Canvas.KEY_STAR);
		assertFalse(game.suspended || game.interrupted);
		assertTrackMoves();
		onHost(() -> game.hideNotify());
		// The key quits, and a MIDlet that is destroyed has no more events to wait for.
		host.keyPressed(Canvas.KEY_POUND);
		waitFor("the game to end", 5000, () -> !game.running);
		waitFor("the launcher", 5000, () -> MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
