/*
 * Abstract full-screen canvas that runs a small state machine over gameState: a background thread
 * shows the logo and then the splash for two seconds each before the menu, and during play it
 * turns idle ticks into onIdle calls. paint draws whichever screen gameState names, and keyPressed
 * moves between states, with a menu selection copying menuIndex straight into gameState. The
 * suspended, paused and interrupted flags are shared by keyPressed, hideNotify, paint and the run
 * loop, and decide whether the game is drawn, ticked and given keys. Three lazily built media
 * players carry game music, sound and menu music at one shared volume, while subclasses supply
 * game drawing, timers, saving and player creation.
 */
import java.io.InputStream;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public abstract class GameScreen extends GameCanvas implements Runnable {
	/**
	 * State codes for gameState; codes 1 to 6 equal menu positions, because pressing fire in the
	 * menu stores menuIndex directly into gameState (2 starts a game, 6 quits).
	 */
	public final int stateContinue = 1;
	public final int stateGame = 2;
	public final int stateSound = 4;
	public final int stateHighScores = 7;
	public final int stateHelp = 3;
	public final int stateAbout = 5;
	public final int stateQuit = 6;
	public final int stateLogo = 8;
	public final int stateMenu = 9;
	public final int stateSplash = 10;
	/**
	 * Written by the key handler and the loop thread and read by paint, so it is volatile.
	 */
	public volatile int gameState;
	/**
	 * Each player stays null until its play method builds it; the stop methods free and null it
	 * again, so the next play call builds a fresh one.
	 */
	Player musicPlayer = null;
	Player soundPlayer = null;
	Player menuPlayer = null;
	HighScoreStore highScoreStore;
	Vector savedGames;
	Vector scores;
	PlayerListener playerListener;
	TimerTask idleTimer;
	int audioStarted;
	/**
	 * Only the length (6) is used, as the number of entry images img0 to img5 drawn in the menu;
	 * entry order lines up with state codes 1 to 6 through menuIndex minus one.
	 */
	String[] menuItems = { "continue", "newgame", "help", "sound", "about",
			"exit" };
	Image yesImage, noImage, volumeOffImage, volumeOnImage;
	int menuBaseY;
	int menuBaseX;
	int level = 1;
	/**
	 * Selected menu entry, kept from 1 to 6 by the wrapping in keyPressed; entry k is drawn on row
	 * k-1.
	 */
	int menuIndex;
	int menuSpacing = 35;
	/**
	 * Ticks added by IdleTask; however many build up between loop passes, run() makes a single
	 * onIdle call and then clears the count.
	 */
	volatile int idleCounter;
	int trackWraps = 0;
	int levelLength = 12;
	/**
	 * Ranges from 0 to 5; multiplied by 20 it gives player levels 0 to 100, and multiplied by 10
	 * the pixel width of the lit volume bar.
	 */
	int volumeLevel = 5;
	Graphics canvasGraphics;
	boolean soundOn;
	/**
	 * suspended stops game drawing, ticking and key forwarding; paused marks a pause by the star
	 * key; interrupted marks a game that was hidden mid-play and now waits for star (resume) or
	 * pound (quit).
	 */
	volatile boolean paused, suspended, interrupted;
	volatile boolean running;
	public Font largeFont, smallFont;
	/**
	 * Its visibility is read as the game-over signal: visible while suspended draws the game-over
	 * image, and hideNotify saves and sets interrupted only when it is hidden.
	 */
	Sprite fireSprite;
	VolumeControl musicVolume, soundVolume, menuVolume;

	/**
	 * Starts in the logo state with sound on at full volume, loads the shared images, then starts
	 * the loop thread that advances logo to splash to menu.
	 */
	public GameScreen(boolean supressKeyEvents) {

		// Passing false leaves key events delivered to keyPressed, keyReleased and keyRepeated.
		super(false);

		canvasGraphics = this.getGraphics();
		soundOn = true;
		running = true;
		largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM);
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_SMALL);
		this.setFullScreenMode(true);
		gameState = stateLogo;
		highScoreStore = new HighScoreStore();
		savedGames = new Vector();
		loadImages();
		// Index 2 highlights new game, the first entry shown when there is no game to continue.
		menuIndex = 2;
		// createPlayers is called before the loop thread starts, so subclass setup runs before the
		// first logo tick.
		createPlayers();
		startThread();
	}

	/**
	 * A failing createImage leaves that image and any later ones null; the exception is only
	 * printed.
	 */
	public void loadImages() {

		try {
			yesImage = Image.createImage("/yes.png");
			noImage = Image.createImage("/no.png");
			volumeOffImage = Image.createImage("/vol0.png");
			volumeOnImage = Image.createImage("/vol1.png");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the looping MIDI music player once and leaves it realized but not started; startMusic
	 * starts it. While musicPlayer is non-null further calls do nothing, so a different track
	 * needs stopMusic first.
	 */
	public void playMusic(String background) {
		if (musicPlayer == null) {
			InputStream in = this.getClass().getResourceAsStream(
					"/sound/" + background);
			try {
				// If the stream is missing or the player cannot be made, musicPlayer stays null
				// and the steps below print the failure and leave it null.
				this.musicPlayer = Manager.createPlayer(in, "audio/midi");
			} catch (Exception e) {
				e.printStackTrace();
			}
			playerListener = new SoundEventListener(this);

			try {
				musicPlayer.addPlayerListener(playerListener);
				musicPlayer.realize();
				// A loop count of -1 makes the track repeat until stopped.
				musicPlayer.setLoopCount(-1);
				musicVolume = (VolumeControl) musicPlayer
						.getControl("VolumeControl");
				// Maps volume 0 to 5 onto 0 to 100; level 3 gives 60.
				musicVolume.setLevel(volumeLevel * 20);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the looping sound player once, first reading the named clip as AMR; if any step of
	 * that fails, it builds the same setup from bgsound.mid as MIDI instead.
	 */
	public void playSound(String sound) {
		System.out.println(sound);

		if (soundPlayer == null) {

			InputStream in = this.getClass().getResourceAsStream(
					"/sound/" + sound);

			try {
				soundPlayer = Manager.createPlayer(in, "audio/amr");
				soundPlayer.realize();
				soundPlayer.setLoopCount(-1);
				soundVolume = (VolumeControl) soundPlayer
						.getControl("VolumeControl");
				soundVolume.setLevel(volumeLevel * 20);
			} catch (Exception e) {

				try {
					soundPlayer = Manager.createPlayer(this.getClass()
							.getResourceAsStream("/sound/bgsound.mid"),
							"audio/midi");
					soundPlayer.realize();
					soundPlayer.setLoopCount(-1);
					soundVolume = (VolumeControl) soundPlayer
							.getControl("VolumeControl");
					soundVolume.setLevel(volumeLevel * 20);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// The first failure is printed only after the fallback has been tried.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike the other two players, no loop count is set and no listener added, so the menu track
	 * plays once per start.
	 */
	public void playMenuMusic(String menuSound) {
		System.out.println(menuSound);
		if (menuPlayer == null) {
			InputStream in = this.getClass().getResourceAsStream(
					"/sound/" + menuSound);
			try {
				this.menuPlayer = Manager.createPlayer(in, "audio/midi");
				this.menuPlayer.realize();
				menuVolume = (VolumeControl) menuPlayer
						.getControl("VolumeControl");
				menuVolume.setLevel(volumeLevel * 20);
			} catch (MediaException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Runs the subclass createPlayers hook, then starts the music player when sound is on or stops
	 * it when off; a null player is skipped.
	 */
	public void startMusic() {
		this.createPlayers();

		try {
			if (soundOn == true) {
				if (musicPlayer != null) {

					musicPlayer.start();
				}

			} else {
				if (musicPlayer != null) {

					musicPlayer.stop();
				}
			}
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern as startMusic, for the sound player.
	 */
	public void startSound() {
		this.createPlayers();

		try {
			if (soundOn == true) {
				if (soundPlayer != null) {

					soundPlayer.start();
				}

			} else {
				if (soundPlayer != null) {

					soundPlayer.stop();
				}
			}
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern as startMusic, for the menu player.
	 */
	public void startMenuMusic() {
		this.createPlayers();

		try {

			if (soundOn == true) {
				if (menuPlayer != null) {
					menuPlayer.start();
				}
			} else {

				if (menuPlayer != null) {

					menuPlayer.stop();
				}
			}
		} catch (MediaException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops, frees and clears the player so a later playMusic builds a new one; if stop or
	 * deallocate throws, the field keeps its old player.
	 */
	public void stopMusic() {
		try {

			if (musicPlayer != null) {
				musicPlayer.stop();
				musicPlayer.deallocate();
				musicPlayer = null;
			}

		} catch (MediaException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopSound() {
		try {
			if (soundPlayer != null) {
				soundPlayer.stop();
				soundPlayer.deallocate();
				soundPlayer = null;
			}

		} catch (MediaException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopMenuMusic() {
		try {

			if (menuPlayer != null) {
				menuPlayer.stop();
				menuPlayer.deallocate();
				menuPlayer = null;
			}

		} catch (MediaException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public abstract void startGame();

	/**
	 * Dispatches on gameState, and some branches change state too: continue resumes play and
	 * switches to stateGame, and quit shuts everything down.
	 */
	public void paint(Graphics g) {
		switch (gameState) {
		// Reached by choosing menu entry 1; it clears the pause, stops music, restarts the timer
		// if suspended and switches to stateGame, so the game itself is drawn on a later paint.
		case stateContinue:
			this.paused = false;
			this.audioStarted = 0;
			stopMusic();

			// Restarts the tick timer of a game that was suspended or paused when the menu was
			// opened.
			if (suspended) {
				this.startTimer();
				this.suspended = false;
			}
			// The saved game is reloaded and startGame called only when saved progress exists;
			// otherwise the suspended game just carries on.
			if (savedGames.size() > 0) {
				loadSavedGame();
				System.out.println("contin  " + savedGames.size());
				startGame();

			}

			gameState = stateGame;

			break;
		case stateGame:
			// A suspended game is not drawn here; drawPaused and drawExitPrompt redraw it
			// themselves under their overlay.
			if (!suspended) {
				drawGame(g);
			}

			// Both flags are set together only by the star pause, while going to the menu or
			// hiding the canvas sets suspended alone.
			if (paused && suspended) {

				drawPaused(g);

			}
			// The exit prompt takes priority; the game-over image appears only when suspended, not
			// interrupted, and fireSprite is visible.
			if (interrupted) {
				drawExitPrompt(g);
			} else if (suspended) {
				if (fireSprite.isVisible()) {

					drawGameOver(g);

				}
			}

			break;
		case stateMenu:

			drawMenu(g);

			break;
		case stateSplash:
			drawSplash(g);
			break;
		case stateLogo:
			drawLogo(g);

			break;
		case stateAbout:

			drawAbout(g);

			break;
		case stateHighScores:

			drawHighScores(g);
			break;
		case stateHelp:
			drawHelp(g);
			break;
		case stateSound:
			drawSoundOptions(g);
			break;
		case stateQuit:
			quitGame(g);
			break;

		}

	}

	abstract void startTimer();

	abstract void loadSavedGame();

	/**
	 * Redraws the game, centres the exit question and puts yes at bottom right and no at bottom
	 * left, while keyPressed quits on pound and resumes on star.
	 */
	public void drawExitPrompt(Graphics g) {
		try {

			this.drawGame(g);
			Image exitImg = Image.createImage("/exit.png");
			g.drawImage(exitImg, this.getWidth() / 2, this.getHeight() / 2,
					Graphics.HCENTER | Graphics.VCENTER);
			g.drawImage(yesImage, this.getWidth() - yesImage.getWidth(), this
					.getHeight()
					- yesImage.getHeight(), Graphics.TOP | Graphics.LEFT);
			g.drawImage(noImage, 0, this.getHeight() - noImage.getHeight(),
					Graphics.TOP | Graphics.LEFT);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void drawPaused(Graphics g) {
		this.drawGame(g);
		try {
			Image pausedImg = Image.createImage("/gamepaused.png");
			g.drawImage(pausedImg, this.getWidth() / 2, this.getHeight() / 2,
					Graphics.HCENTER | Graphics.VCENTER);
		} catch (Exception e) {
		}
	}

	/**
	 * Shown for two seconds by the run loop before the splash.
	 */
	public void drawLogo(Graphics g) {

		g.setColor(255, 255, 255);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		try {

			Image logo = Image.createImage("/logo.png");
			g.drawImage(logo, this.getWidth() / 2, this.getHeight() / 2,
					Graphics.HCENTER | Graphics.VCENTER);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void drawSplash(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		try {

			Image logo = Image.createImage("/splash.png");
			g.drawImage(logo, 0, 0, Graphics.TOP | Graphics.LEFT);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Draws the background, the entry images and a highlight image over the selected entry, then
	 * calls the subclass updateMenu hook.
	 */
	public void drawMenu(Graphics g) {

		try {
			Image bcg = null;
			bcg = Image.createImage("/menubg.png");

			g.drawImage(bcg, 0, 0, Graphics.TOP | Graphics.LEFT);
			Image menuItem = null;
			// Without a game to continue, the "continue" entry is skipped
			if (suspended == false && savedGames.size() <= 0) {

				// Row 0 stays empty, so the other entries keep their positions and their menu
				// indexes.
				for (int i = 1; i < menuItems.length; i++) {
					menuItem = Image.createImage("/menu/img" + i + ".png");
					g.drawImage(menuItem, menuBaseX, menuBaseY + (menuSpacing
							* i), Graphics.TOP | Graphics.LEFT);
				}
			} else {
				for (int i = 0; i < menuItems.length; i++) {
					menuItem = Image.createImage("/menu/img" + i + ".png");
					g.drawImage(menuItem, menuBaseX, menuBaseY + (menuSpacing
							* i), Graphics.TOP | Graphics.LEFT);
				}
			}

			// Highlight images are numbered five above menuIndex and drawn one row up, since entry
			// k sits on row k-1: menuIndex 2 loads img7 at menuBaseY + 35.
			menuItem = Image.createImage("/menu/img" + (menuIndex + 5)
					+ ".png");
			g.drawImage(menuItem, menuBaseX, menuBaseY - menuSpacing
					+ (menuSpacing * menuIndex), Graphics.TOP
					| Graphics.LEFT);
			updateMenu();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	abstract void updateMenu();

	abstract void createPlayers();

	public void drawGameOver(Graphics g) {
		try {

			Image gameOverImg = Image.createImage("/gameover.png");
			g.drawImage(gameOverImg, this.getWidth() / 2, this.getHeight() / 2,
					Graphics.HCENTER | Graphics.VCENTER);
		} catch (Exception e) {

		}

	}

	abstract void stopTimer();

	/**
	 * Opens the HighScore store on every paint, reads at most five records in descending string
	 * order, and lists them in red under the title.
	 */
	public void drawHighScores(Graphics g) {

		g.setColor(255, 255, 255);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		try {
			Image helpImage = null;
			helpImage = Image.createImage("/helpscreen.png");
			g.drawImage(helpImage, 0, 0, Graphics.TOP | Graphics.LEFT);

			Image highScoreImage = null;
			highScoreImage = Image.createImage("/highscore.png");
			g.drawImage(highScoreImage, (this.getWidth() - highScoreImage
					.getWidth()) / 2, 0, Graphics.TOP | Graphics.LEFT);

			highScoreStore.openStore("HighScore");
			scores = highScoreStore.readTopScores();
			highScoreStore.closeStore();

		
			
			System.out.println(scores.size());
			for (int i = 0; i < scores.size(); i++) {
				// Row i is placed at (i+1)*35, so the first score sits at y 35 and the fifth at
				// 175.
				int distance = (i + 1) * 35;
				g.setColor(255, 0, 0);
				g.drawString(String.valueOf(i + 1) + ")"
						+ (scores.elementAt(i)).toString(), this.getWidth() / 2 - 10,
						distance, Graphics.TOP | Graphics.HCENTER);
			}
			// Emptied after drawing; the next paint reads the store again.
			scores.removeAllElements();

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	public void drawSoundOptions(Graphics g) {

		g.setColor(255, 255, 255);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());

		try {
			Image helpImage = null;

			helpImage = Image.createImage("/helpscreen.png");
			g.drawImage(helpImage, 0, 0, Graphics.TOP | Graphics.LEFT);

			Image soundTitle = null;

			soundTitle = Image.createImage("/sound.png");

			g.drawImage(soundTitle,
					(this.getWidth() - soundTitle.getWidth()) / 2, 0,
					Graphics.TOP | Graphics.LEFT);

			// The dimmed bar is drawn in full first, and the clip below then limits the lit bar
			// drawn over it.
			g.drawImage(volumeOffImage, this.getWidth() / 2,
					this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

			// The clip width reveals as much of the "on" bar as the volume level
			g.setClip(this.getWidth() / 2 - 25, this.getHeight() / 2 - 15,
					10 * volumeLevel, 40);
			// At level 5 the clip runs from centre-25 to centre+25, 50 pixels; at level 0 its
			// width is zero and only the dimmed bar shows.
			g.drawImage(volumeOnImage, this.getWidth() / 2,
					this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Draws the shared background, then the help image over it from the top-left corner.
	 */
	public void drawHelp(Graphics g) {
		System.out.println(" draw help ");
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());

		try {
			Image helpscreenimg = null;
			helpscreenimg = Image.createImage("/helpscreen.png");
			g.drawImage(helpscreenimg, 0, 0, Graphics.TOP | Graphics.LEFT);

			Image helpImage = null;
			helpImage = Image.createImage("/help.png");
			g.drawImage(helpImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		} catch (Exception e) {
		}
	}

	/**
	 * Same layering as drawHelp, with the about image.
	 */
	public void drawAbout(Graphics g) {
		System.out.println("drawAbout ");

		g.setColor(255, 255, 255);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());

		try {

			Image aboutscreenimg = null;
			aboutscreenimg = Image.createImage("/helpscreen.png");
			g.drawImage(aboutscreenimg, 0, 0, Graphics.TOP | Graphics.LEFT);

			Image helpImage = null;
			helpImage = Image.createImage("/about.png");

			g.drawImage(helpImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	abstract void drawGame(Graphics g);

	/**
	 * Stops all sound and the tick timer, then clears running so the run() loop ends after its
	 * current pass.
	 */
	public void quitGame(Graphics g) {

		stopMusic();
		stopSound();
		stopMenuMusic();
		try {

			this.stopTimer();

			running = false;
		} catch (Exception e) {
			e.printStackTrace();

		}
		// Runs after the loop flag is cleared, even if stopTimer threw.
		releaseResources();
	}

	abstract void releaseResources();

	abstract void saveProgress();

	/**
	 * Called by the platform when the canvas is hidden. During play it suspends and stops the
	 * timer, and when fireSprite is hidden it also saves progress and sets interrupted so the exit
	 * prompt shows on return. In every state all three players are stopped and freed.
	 */
	public void hideNotify() {

		try {
			if (gameState == stateGame) {
				suspended = true;
				if (fireSprite.isVisible() == false) {

					saveProgress();
					interrupted = true;
				}

				stopTimer();
			}
			this.audioStarted = 0;
			if (musicPlayer != null) {
				stopMusic();
				musicPlayer = null;
			}
			if (soundPlayer != null) {
				stopSound();
				soundPlayer = null;
			}

			if (this.menuPlayer != null) {
				stopMenuMusic();
				menuPlayer = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Works in two stages: star and pound first handle pause, resume, quit and leaving to the
	 * menu, then a switch on gameState, read after the first stage may have changed it, routes the
	 * key.
	 */
	public void keyPressed(int keyCode) {
		int state = getGameAction(keyCode);
		// Only used as the argument to quitGame.
		Graphics g = this.getGraphics();
		try {
			// While interrupted, star in play resumes and pound quits; other keys change no flags
			// here.
			if (interrupted) {
				if (gameState == stateGame && keyCode == KEY_STAR) { // star key
					// resumes the game
					if (suspended) {
						this.audioStarted = 0;
						this.startTimer();
						this.suspended = false;
						this.paused = false;
						this.interrupted = false;
						this.repaint();
					}
				} else if (keyCode == KEY_POUND) { // pound key quits
					quitGame(g);
					this.repaint();

				}
			} else if (suspended == false && paused == false
					&& gameState == stateGame && keyCode == KEY_STAR) { // pause
				// the game
				this.audioStarted = 0;
				paused = true;
				suspended = true;
				this.stopMusic();
				this.stopSound();
				this.stopMenuMusic();
				stopTimer();

				this.repaint();

			} else if (paused && keyCode == KEY_STAR && gameState == stateGame) {

				this.startTimer();
				this.paused = false;
				this.suspended = false;
				this.repaint();

			} else if (keyCode == KEY_POUND && gameState == stateGame
					&& suspended == false) { // go to the menu

				try {
					if (gameState == stateGame) {
						suspended = true;

						stopTimer();
						saveProgress();
						stopSound();
						stopMenuMusic();
						stopMusic();

					}
					this.audioStarted = 0;

					gameState = stateMenu;
					this.repaint();

				} catch (Exception e) {

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Because this switch runs after the first stage, a star that has just resumed or unpaused
		// a game is also passed to onKeyPressed.
		switch (gameState) {
		case stateGame:
			if (suspended == false) {
				this.onKeyPressed(keyCode);
			}
			break;
		case stateMenu:
			// With no continue entry the index cycles from 2 to 6, otherwise from 1 to 6; down on
			// 6 goes back to 2 or 1.
			if (state == DOWN || keyCode == KEY_NUM8) {
				if (suspended == false && savedGames.size() <= 0) {
					if (menuIndex > 5) {
						menuIndex = 2;

					} else {
						menuIndex++;
					}
				} else {
					if (menuIndex > 5) {
						menuIndex = 1;

					} else {
						menuIndex++;
					}

				}

			}
			// Decrements first, then wraps to 6 once it falls below the lowest entry shown.
			if (state == UP || keyCode == KEY_NUM2) {

				menuIndex--;

				if (suspended == false && savedGames.size() <= 0) {
					if (menuIndex < 2) {
						menuIndex = 6;

					}
				} else {
					if (menuIndex < 1) {
						menuIndex = 6;

					}
				}

			}

			if (state == FIRE || keyCode == KEY_NUM5) {
				 System.out.println("Fire pressed");
				
				// The selected index becomes the state: 1 continue, 2 new game, 3 help, 4 sound, 5
				// about, 6 quit; the repaint below lets paint act on it.
				gameState = menuIndex;
				// A new game resets level and idle ticks and clears suspended before the subclass
				// startGame, so ticking and key forwarding apply to it.
				if (gameState == stateGame) {
					this.idleCounter = 0;
					this.level = 1;
					stopMusic();

					if (suspended) {
						this.suspended = false;

					}

					this.startGame();

				}

			}
			this.repaint();

			break;

		case stateSound:
			// Fire or pound returns to the menu; left and right below still adjust the volume in
			// the same call.
			if (state == FIRE || keyCode == KEY_POUND) {
				gameState = stateMenu;
				this.repaint();
			}

			// Left lowers the level by one and applies level*20 to each player that exists; at 0
			// soundOn turns off, so the start methods stop players instead of starting them.
			if (state == LEFT) {
				if (volumeLevel > 0) {
					volumeLevel = volumeLevel - 1;
					if (this.musicPlayer != null) {
						musicVolume.setLevel(20 * volumeLevel);

					}
					if (this.soundPlayer != null) {
						soundVolume.setLevel(20 * volumeLevel);

					}
					if (this.menuPlayer != null) {
						menuVolume.setLevel(20 * volumeLevel);

					}
				}
				if (volumeLevel == 0) {
					soundOn = false;

				}
				gameState = stateSound;
				this.repaint();

			} else if (state == RIGHT) {
				// Right raises the level up to 5 and turns sound back on.
				if (volumeLevel < 5) {
					soundOn = true;
					volumeLevel = volumeLevel + 1;
					if (this.musicPlayer != null) {
						musicVolume.setLevel(20 * volumeLevel);

					}
					if (this.soundPlayer != null) {
						soundVolume.setLevel(20 * volumeLevel);

					}
					if (this.menuPlayer != null) {
						menuVolume.setLevel(20 * volumeLevel);

					}
				}

				gameState = stateSound;
				this.repaint();
			}
			break;
		case stateHelp:
			if (state == FIRE || keyCode == KEY_NUM5 || keyCode == KEY_POUND) {
				gameState = stateMenu;
				this.repaint();
			}
			break;
		case stateAbout:
			if (state == FIRE || keyCode == KEY_NUM5 || keyCode == KEY_POUND) {
				gameState = stateMenu;
				this.repaint();
			}
			break;
		case stateHighScores:
			if (state == FIRE || keyCode == KEY_NUM5 || keyCode == KEY_POUND) {
				gameState = stateMenu;
				this.repaint();
			}
			break;

		}

	}

	abstract void onKeyPressed(int keyCode);

	public void startThread() {

		new Thread(this).start();

	}

	/**
	 * An interrupted sleep is printed and cut short.
	 */
	public void sleepMillis(int millis) {
		try {

			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Loops until quitGame clears running. Only the logo and splash states sleep; during play each
	 * pass polls idleCounter.
	 */
	public void run() {
		while (running) {

			if (suspended == false) {

				if (gameState == stateLogo) {
					this.sleepMillis(2000);

					gameState = stateSplash;
					this.repaint();

				}
				// Checked in the same pass right after the logo step, so logo and splash together
				// take four seconds before the menu.
				if (gameState == stateSplash) {

					this.sleepMillis(2000);
					gameState = stateMenu;
					this.repaint();

				}
				if (gameState == stateGame) {
					if (suspended == false) {
						// However many ticks are pending, onIdle runs once, then the count is
						// cleared and the screen repainted.
						if (idleCounter > 0) {
							onIdle();
							this.idleCounter = 0;
							this.repaint();
						}

					}

				}
			}

		}
	}

	abstract void onIdle();

	/**
	 * Release and repeat keys reach the subclass only during play that is not suspended.
	 */
	protected void keyReleased(int keyCode) {

		if (gameState == stateGame && suspended == false) {
			onKeyReleased(keyCode);

		}

	}

	abstract void onKeyReleased(int keyCode);

	protected void keyRepeated(int keyCode) {

		if (gameState == stateGame && suspended == false) {
			onKeyRepeated(keyCode);
		}
	}

	abstract void onKeyRepeated(int keyCode);
}
