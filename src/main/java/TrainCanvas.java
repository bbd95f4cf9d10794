/*
 * Runs a three-lane train game on a full-screen canvas: the player's train stays near the bottom
 * while two track sprites leapfrog downward, and engines, freight trains, turn arrows and signals
 * are placed above the top and scrolled into view. startGame builds the sprites and a
 * LayerManager, then starts a Timer whose tick, onIdle, runs checkCollisions; drawGame advances
 * and paints one frame. onKeyPressed animates each lane change itself by calling drawGame and
 * checkCollisions in a loop. A crash or finishing level 5 stops the timer, nulls every sprite
 * through clearSprites and switches to the menu state, so the sprite fields hold values only
 * between startGame and clearSprites. The reached level is saved to and restored from the "chnexp"
 * record store.
 */
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/**
 * The methods here read and write inherited state such as level, levelLength, trackWraps,
 * suspended, gameState and the audio helpers, so those fields carry the game's progress between
 * calls.
 */
public class TrainCanvas extends GameScreen {

	EMidlet midlet;
	private Thread gameThread = null;
	protected Font labelFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_BOLD, Font.SIZE_LARGE);
	protected Font proportionalFont = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public final int tileSize = 16;
	public boolean initialized = false;
    /**
     * Set while onKeyPressed animates a lane change; drawGame then moves the arrows a fixed 10 px
     * per frame instead of scrollSpeed+3.
     */
    public boolean turning=false;
    public int mode=1;
    public long lastTime = 0;
    public int elapsedFrames = 0;


    private Image trackImage, engineImage, loadTrainImage, playerTrainImage, platformImage,
    turnRightImage,turnLeftImage,rainImage,signalImage,redOverlayImage,flyoverImage,fogImage,volumeZeroImage,
                  volumeOneImage,fireImage,strainImage,strackImage,arrowImage;
    private Sprite scrollTrackA, scrollTrackB,playerSprite,engineSprite,loadTrainSprite,leftArrowSprite,rightArrowSprite,
                  platformSprite,signalSprite,signalSpriteAlt,rainSpriteA, rainSpriteB,flyoverSprite,fogSprite;


    private boolean ready, active, inGame;

    private Timer timer;

    // Milliseconds before the first tick.
    private int timerDelay = 100;
 
    /**
     * Multiplied by 20 to get the volume restored after a stage banner, so 5 gives 100.
     */
    private int fullVolumeLevel = 5;
  
    private int pendingCount = 0;
   
    /**
     * Pixels per frame the track moves. drawGame raises it by one each frame up to 12+4*level, and
     * it is reset to 0 at the start of a game and after each stage.
     */
    private int scrollSpeed;
 
    private int turnCounter;

    /**
     * Drawn from 0 to 2 on each spawn. A value of 0 (one chance in three) moves the engine into
     * the lane the arrow points to; any other value only moves the signal.
     */
    private int randomChoice;
  
    /**
     * X of each lane, indexed 0 (left) to 2 (right); the gaps are 67 and 69 px.
     */
    private int[] laneX = {38,105,174};
  
    /**
     * Player's current lane index, kept within 0..2 by onKeyPressed; drawGame also uses it as the
     * engine's lane for most spawns.
     */
    private int lane;
  
    /**
     * X of the signal for each lane, indexed the same way as laneX.
     */
    int[] signalPositions = {22,90,159};
    
    public Vector items;
    Random random;
    public LayerManager layers;
 

	public TrainCanvas(EMidlet midlet) {
		super(false);
		this.midlet = midlet;
    
	
		// Reads any saved level record into savedGames; loadSavedGame later parses the first
		// element.
		this.highScoreStore.openStore("chnexp");
		this.savedGames = this.highScoreStore.readRecords();
		this.highScoreStore.closeStore();

	
		// Menu anchor at a fifth of the height and a third of the width, each plus 10; on a
		// 240x320 screen that gives x=90 and y=74.
		menuBaseY = getHeight() / 5 + 10;
		menuBaseX = getWidth() / 3 + 10;
		items = new Vector();
	
		
		random = new Random();
		
		setFullScreenMode(true);

		this.ready = true;
		this.turning = false;
		this.active = true;   
		
		this.pendingCount = 0;
		
	}



    /**
     * Hands three audio resources, two MIDI and one AMR, to the inherited playback helpers.
     */
    public void createPlayers() {
    	playMusic("Menubgsound.mid");
    	playSound("train.amr");
    	playMenuMusic("collision.mid");
    }

   
    /**
     * Advances and paints one frame. It respawns the engine with its arrows and signals once the
     * engine leaves the bottom, shows the platform when the level's wraps are done, adjusts
     * scrollSpeed, moves sprites unless suspended, recycles the track, rain and fog, then paints.
     * The crash and lane-change loops also call it, so it has to run with suspended set.
     */
    public void drawGame(Graphics g) {
 
             	// Arrows that have scrolled past the bottom are hidden, so onKeyPressed no longer
             	// accepts them.
             	if(leftArrowSprite.getY()> getHeight())
        		{
        			leftArrowSprite.setVisible(false);
        		}
        		if(rightArrowSprite.getY()>getHeight())
        		{
        			rightArrowSprite.setVisible(false);
        		}
        		if(engineSprite.getY()>getHeight()){
        			// Reseeded from the clock on each spawn, so two spawns in the same millisecond
        			// draw the same sequence.
        			random.setSeed(System.currentTimeMillis());
        			// No engine spawns on wrap 0 or in the last two wraps before the platform;
        			// with levelLength 10, spawns happen for trackWraps 1 to 8.
        			if(trackWraps>=1 && trackWraps <levelLength-1)
        			
        			{
        			// nextInt()%12 ranges over -11..11, so abs gives 0..11. Values 0, 1 and 2 pick
        			// that lane directly, and 3..11 (nine in twelve) put the engine in the
        			// player's own lane.
        			int engineLane = Math.abs(random.nextInt() % 12);
        			if(engineLane>2) {
        				
        				engineLane = lane;  
        			 
        			}
           			
        			// Starts two engine heights plus 5*level pixels above the top; level 3 adds 15
        			// px.
        			engineSprite.setPosition(laneX[engineLane], -engineImage.getHeight()-engineImage.getHeight()-(5*level));
        			
        			// Arrows and signals are only set up when the engine shares the player's lane,
        			// offering an arrow toward a neighbouring lane.
        			if (playerSprite.getX()== engineSprite.getX())
					
					{
						
        				
						randomChoice = Math.abs(random.nextInt() % 3);
						
					 // engineLane decides which neighbours exist: lane 1 can turn either way, lane
					 // 2 only left, lane 0 only right.
					 switch (engineLane) {
        			
        			case 1:
    						
						
						// A value of 0 offers a right turn, 1 a left turn. From level 3 the
						// opposite arrow is shown too, and a freight train is placed in that other
						// lane.
						int signalLaneRight = Math.abs( random.nextInt() % 2);
						if(signalLaneRight==0){
						
							// The player's x equals laneX[engineLane] here, since the check above
							// matched the engine's x.
							rightArrowSprite.setPosition(playerSprite.getX(), -engineImage.getHeight());
							rightArrowSprite.setVisible(true);
							
							if(level>2){
								leftArrowSprite.setPosition(laneX[engineLane-1], -engineImage.getHeight());
							leftArrowSprite.setVisible(true);
							}
							
							
							if(randomChoice>0){
							
								
							signalSprite.setPosition(signalPositions[engineLane+1], 0);
							if (level>2)
								{
							// The freight train starts above the top by an engine height plus the
							// player's y, so it arrives well after the arrows.
							loadTrainSprite.setPosition(laneX[engineLane-1], -engineImage.getHeight()-playerSprite.getY());
							loadTrainSprite.setVisible(true);
							loadTrainSprite.setFrame(Math.abs(random.nextInt()%2));
								}
							}
							else {
							// With randomChoice 0 the engine moves into the lane the right arrow
							// leads to, leaving the player's current lane clear.
							engineSprite.setPosition(laneX[engineLane+1], -engineImage.getHeight()-playerSprite.getY());
					
							signalSprite.setFrame(1);
							if(level>2){
							loadTrainSprite.setPosition(laneX[engineLane-1], -engineImage.getHeight()-playerSprite.getY());
							loadTrainSprite.setVisible(true);
							loadTrainSprite.setFrame(Math.abs(random.nextInt()%2));
							}
							if(level>1)
							{
								
								// From level 2 the second signal, shown with frame 2, stands at
								// the arrow's lane; further down, drawGame hides it once the
								// engine starts entering the screen.
								signalSpriteAlt.setPosition(signalPositions[engineLane+1], 0);
								signalSpriteAlt.setVisible(true);
							}
							}
								
						
						}
						if(signalLaneRight==1)
						{
							
							leftArrowSprite.setPosition(laneX[engineLane-1], -engineImage.getHeight());
							leftArrowSprite.setVisible(true);
							
							if(level>2){
								rightArrowSprite.setPosition(playerSprite.getX(), -engineImage.getHeight());
								rightArrowSprite.setVisible(true);
							}
							if(randomChoice>0){
							signalSprite.setPosition(signalPositions[engineLane-1], 0);
							if (level>2)
								{
							loadTrainSprite.setPosition(laneX[engineLane+1], -engineImage.getHeight()-playerSprite.getY());
							loadTrainSprite.setVisible(true);
							loadTrainSprite.setFrame(Math.abs(random.nextInt()%3));
								}
							}
							else {
							engineSprite.setPosition(laneX[engineLane-1], -engineImage.getHeight()-playerSprite.getY());
							signalSprite.setFrame(1);
							if(level>2){
							loadTrainSprite.setPosition(laneX[engineLane+1], -engineImage.getHeight()-playerSprite.getY());
							loadTrainSprite.setVisible(true);
							loadTrainSprite.setFrame(Math.abs(random.nextInt()%2));
							}
							if(level>1)
							{
								
								signalSpriteAlt.setPosition(signalPositions[engineLane-1], 0);
								signalSpriteAlt.setVisible(true);
							}
							}
								
						}
						
						turnCounter =0;
						
						break;
                     
        			case 2:
     					
        				
        			    // From the right lane the only neighbour is lane 1, so only a left arrow
        			    // is placed.
        			    leftArrowSprite.setPosition(laneX[engineLane-1], -engineImage.getHeight());
        				leftArrowSprite.setVisible(true);
      		
        				if(randomChoice>0){
        				signalSprite.setPosition(signalPositions[engineLane-1], 0);
        				}
        				else {
        				engineSprite.setPosition(laneX[engineLane-1], -engineImage.getHeight()-playerSprite.getY());
        				signalSprite.setFrame(1);
        				if(level>1)
						{
							
							signalSpriteAlt.setPosition(signalPositions[engineLane-1], 0);
							signalSpriteAlt.setVisible(true);
						}
        				}
        				turnCounter =0;
        				
        				break;
        				  
        			
        			case 0:
        			
        				
        				// From the left lane only a right arrow is offered.
        				rightArrowSprite.setPosition(playerSprite.getX(), -engineImage.getHeight());
        				rightArrowSprite.setVisible(true);
        		
        		      
        					if(randomChoice>0){
        				signalSprite.setPosition(signalPositions[engineLane+1], 0);
        				
        					}
        					else {
        				engineSprite.setPosition(laneX[engineLane+1], -engineImage.getHeight()-playerSprite.getY());
        				signalSprite.setFrame(1);
        				if(level>1)
						{
							
							signalSpriteAlt.setPosition(signalPositions[engineLane+1], 0);
							signalSpriteAlt.setVisible(true);
						}
        					}
        						
        			
        				turnCounter =0;
        				
        				break;
        			
        			}

					}
        		}
        	}
        		if (platformSprite != null) {
      				// Triggered on the wrap equal to levelLength; the isVisible check keeps the
      				// platform from being repositioned on later frames while it is still
      				// scrolling.
      				if (trackWraps == levelLength) {
      					
  					if (!platformSprite.isVisible() ) {
 
  							// Speed drops to 8 when the platform appears.
  							scrollSpeed = 8;
  						platformSprite.setVisible(true);
  						platformSprite.setPosition(0, -platformImage.getHeight());
  						flyoverSprite.setPosition(0, -flyoverImage.getHeight());
  						flyoverSprite.setVisible(true);
  					}
      		   }
                	// Once the track has wrapped levelLength times the platform is shown.
                	// scrollSpeed then drops one per frame while the platform is on screen, but
                	// the step below adds it back, so the net speed stays the same.
                	if(trackWraps>levelLength-1 && scrollSpeed>0 && platformSprite.getY() >0)
                   	{
        			
                		scrollSpeed--;
                	}
                	
      		}
                		
        	
        		// Acceleration is one pixel per frame up to 12+4*level, which is 16 on level 1 and
        		// 32 on level 5; from 0, level 1 reaches its cap after 16 frames.
        		if(scrollSpeed<12+(4*level))
        	{
        	scrollSpeed++;
        	}
 
        	// While suspended, during the crash animation, trains, arrows, track and platform stay
        	// still, but the rain and fog below keep moving.
        	if (!suspended) {			
 
        		
        		// Engines move at scrollSpeed+3, three pixels per frame faster than the track, so
        		// they close on the player; freight trains move with the track.
        		engineSprite.move(0,scrollSpeed+3);
        		loadTrainSprite.move(0, scrollSpeed);
        		if(!turning)
        		{
        		leftArrowSprite.move(0, scrollSpeed+3);
        		rightArrowSprite.move(0, scrollSpeed+3);
        		}
        		else
        		{
        		// During a turn the arrows move a fixed 10 px instead of scrollSpeed+3.
        		leftArrowSprite.move(0,10);
         		rightArrowSprite.move(0,10);
        		}
        		scrollTrackA.move(0, scrollSpeed);
    			scrollTrackB.move(0, scrollSpeed);
    			if (platformSprite != null && platformSprite.isVisible())
    			{
    				
        		platformSprite.move(0, scrollSpeed);
        		flyoverSprite.move(0, scrollSpeed);
    			}
    		}

         	// Rain streaks sideways by scrollSpeed+150 px per frame, which is 166 px at speed 16,
         	// and the two rain sprites wrap at the screen width.
         	rainSpriteA.move(-scrollSpeed-150, 0);
        	rainSpriteB.move(-scrollSpeed-150, 0);
    		fogSprite.move(-5, 0);


        	// The two track sprites leapfrog: whichever passes the bottom is placed one screen
        	// height above the other, so the pair keeps tiling the screen vertically.
        	if (scrollTrackA.getY() > getHeight()) {
      			scrollTrackA.setPosition(scrollTrackA.getX(), scrollTrackB.getY()
      					- getHeight());
      		}

      		// Each sprite wraps once per two screen heights of scrolling, and only B's wrap
      		// counts, so one trackWraps equals 2*getHeight() pixels travelled.
      		if (scrollTrackB.getY() > getHeight()) {
      			scrollTrackB.setPosition(scrollTrackB.getX(), scrollTrackA.getY()
      					- getHeight());
      			// trackWraps is the level progress that drives the platform trigger and the
      			// side progress bar.
      			trackWraps++;
      		}

      		
            if(rainSpriteA !=null && rainSpriteA.getX() < -getWidth()) {
      			rainSpriteA.setPosition(rainSpriteB.getX() + (getWidth()),
      					rainSpriteA.getY());
      		}
      		
      		if(fogSprite !=null && fogSprite.getX() < -getWidth()) {
      			
      			// nextInt()%getWidth() ranges over ±(width-1), so the fog re-enters between x=1
      			// and 2*width-1; at width 240 that is 1 to 479.
      			fogSprite.setPosition(getWidth() + (random.nextInt()
      					% getWidth()), -fogSprite.getHeight()/4);
      		}
      		
    		if(rainSpriteA !=null && rainSpriteB.getX() < -getWidth()) {
      			rainSpriteB.setPosition(rainSpriteA.getX() + (getWidth()),
      					rainSpriteB.getY());
      		}	

    		// Hides the second signal once the engine's bottom edge is below the top of the
    		// screen.
    		if(signalSpriteAlt.isVisible() && engineSprite.getY()>-engineSprite.getHeight())
    		{
    			signalSpriteAlt.setVisible(false);
    		}
    		
       	   // Layers are painted first; the overlay, signals, flyover, rain and fog are not in the
       	   // LayerManager and are drawn over it in this order.
       	   layers.paint(g, 0, 0);
       	// The side progress strip is only drawn until the platform appears. The marker rises
       	// getHeight()/levelLength pixels per wrap; with 240 and 10 it climbs 24 pixels each wrap.
       	if(!platformSprite.isVisible())
       	{
     		g.drawImage(strackImage, getWidth()-strackImage.getWidth(), 0, 0);
     		g.drawImage(strainImage, getWidth()-strainImage.getWidth(), (getHeight()-strainImage.getHeight())-(trackWraps*(getHeight()/levelLength)), 0);
       	}
     		// The red overlay is drawn at the origin every frame, over the layers and under the
     		// signals.
     		g.drawImage(redOverlayImage, 0, 0, 0);
     		signalSprite.paint(g);
     		signalSpriteAlt.paint(g);
     		flyoverSprite.paint(g);
     		rainSpriteA.paint(g);
     		rainSpriteB.paint(g);
     		fogSprite.paint(g);
     	
     	
    }
   

    /**
     * Runs on each tick and during each lane-change step. It handles a crash first, then the stage
     * end. A crash leaves platformSprite null, and the null checks in the later blocks rely on
     * that to skip.
     */
    private void checkCollisions() {
     	
    
    	try
    	{
   		 
   	    	// Crash: show the explosion and the game over image, then reset to the first level
   	    	if (playerSprite.collidesWith(engineSprite, true) || playerSprite.collidesWith(loadTrainSprite, true) ) {
   	    		 	

   	    	    	 
   	    		// suspended is set first, so the drawGame calls in the explosion loop leave the
   	    		// trains and track in place.
   	    		suspended=true;
   	    		Graphics g = getGraphics();
   	    		stopMusic();
   	    		stopSound();
   	    		startMenuMusic();
   	  
   	    		
   	    		// The explosion is centred horizontally on whichever train was hit and vertically
   	    		// on the player's top edge.
   	    		if(playerSprite.collidesWith(engineSprite, true))
   	    		fireSprite.setPosition(engineSprite.getX()-fireSprite.getWidth()/2, playerSprite.getY()-fireImage.getHeight()/2);
   	    		else
   	    		fireSprite.setPosition(loadTrainSprite.getX()-fireSprite.getWidth()/2, playerSprite.getY()-fireImage.getHeight()/2);
   	    		fireSprite.setVisible(true);
   	    		
   	    		
   	    		// Three explosion frames, 100 ms apart, each drawn over a fresh frame.
   	    		for (int i = 0; i < 3; i++) {					
			                drawGame(g);
			                fireSprite.paint(g);
			                fireSprite.nextFrame();
			                flushGraphics();
			                Thread.sleep(100);
				  }
   	    				
   	    		
   	    		// After a 1 s pause the game over image stays for 3 s. Both waits block whichever
   	    		// thread called, the timer or the key handler.
   	    		Thread.sleep(1000);
    			g.setColor( 255,255,255);
   	    		g.setFont(labelFont);
     			g.drawImage(Image.createImage("/gameover.png"), getWidth()/2, getHeight()/2, Graphics.HCENTER | Graphics.VCENTER);
	    			this.flushGraphics();
	    			Thread.sleep(3000);
	    	
   	    		stopMenuMusic();
	    		// Reset to 0 so the next onIdle or updateMenu starts audio again.
	    		this.audioStarted=0;
   	    		
	    			// Cancels the timer before the sprites are cleared, so ticks cannot reach null
	    			// sprites. clearSprites also calls stopTimer.
	    			stopTimer();
	    			clearSprites();
    			        suspended = false;
    			        level = 1;
    			        menuIndex = 2;
    			        // The menu is shown with the level reset to 1.
    			        gameState = stateMenu;
    			        repaint();
    	}
    	}
    	 catch (Exception e) 
	 {
	        e.printStackTrace();
	 }
    	 
    	
 // Platform reached: show the next stage banner and advance the level
 if (platformSprite != null &&  platformSprite.getY() > 0 && trackWraps >2)
 {
 		 
 		// Runs once the platform has scrolled onto the screen and more than two wraps have passed.
 		// trackWraps is set to 0 below, so this runs once per station even though the platform
 		// stays on screen for more ticks.
 		try
 		{
	 		Graphics g = getGraphics();
   		 // Audio is muted while the banner shows, then restored to fullVolumeLevel*20.
   		 soundVolume.setLevel(0);
   		 
	 	// Each level lengthens the next one by 7 wraps. levelLength never drops back here, so it
	 	// keeps growing across levels.
	 	level++;
	 	levelLength += 7;
	 	  
	   	// A frame is painted by hand without moving anything. The stage banner st<level>.png sits
	   	// a quarter of the way down the flyover and is held for 2 s.
	   	layers.paint(g, 0, 0);
	   	g.drawImage(redOverlayImage, 0, 0, 0);
 		signalSprite.paint(g);
 		signalSpriteAlt.paint(g);
 		flyoverSprite.paint(g);
		rainSpriteA.paint(g);
 		rainSpriteB.paint(g);
	 	g.drawImage(Image.createImage("/st"+level+".png"), getWidth() / 2,
				flyoverSprite.getY() + flyoverSprite.getHeight() / 4,
					Graphics.HCENTER | Graphics.TOP);
	 	
				fogSprite.paint(g);
				
	 	flushGraphics();
	 	Thread.sleep(2000);
	 
	 	// Even levels use track1.png, odd ones track.png; loadGameImages and startGame pick the same
	 	// way.
	 	if (level % 2 == 0) {
			
			Image track = Image.createImage("/track1.png");
			scrollTrackA.setImage(track, track.getWidth(), track.getHeight());
			scrollTrackB.setImage(track, track.getWidth(), track.getHeight());
			}
	 	else
	 	{
	 		Image track = Image.createImage("/track.png");
			scrollTrackA.setImage(track, track.getWidth(), track.getHeight());
			scrollTrackB.setImage(track, track.getWidth(), track.getHeight());
	 	}
	 	
	 	
	 	// Rain only on level 5, fog from level 4 on; startGame applies the same rule.
	 	if (level == 5) {
			rainSpriteA.setVisible(true);
			rainSpriteB.setVisible(true);
		} else {
			rainSpriteA.setVisible(false);
			rainSpriteB.setVisible(false);
		}
	 	if (level > 3) {
			fogSprite.setVisible(true);
		} 
	 	else
	 	{
	 		
			fogSprite.setVisible(false);
		}
	 	
	 	 // Restores volume to fullVolumeLevel*20, which is 100 with the default of 5.
	 	 soundVolume.setLevel(fullVolumeLevel*20);
 		}
	 	 catch (Exception e) 
		 {
		        e.printStackTrace();
		 }
	 	// Progress and speed start over for the new level; the platform keeps scrolling and the
	 	// block at the end hides it once it is below the screen.
	 	trackWraps = 0;
	 	scrollSpeed =0;
	 	turnCounter=0;
	 	
		// Finishing level 5 ends the run and returns to the menu at level 1.
		if(level>5)
		{
			// Level is 6 here after finishing level 5. Everything stops, the sprites are dropped,
			// and the menu returns after 2 s with music started; audioStarted is set to 1 so
			// updateMenu does not restart it.
			stopSound();
			stopMenuMusic();
			stopMusic();
			
			stopTimer();
			clearSprites();
   		    suspended = false;
   		    level = 1;
		        menuIndex = 2;
			try {
				Thread.sleep(2000);
      	      } catch (Exception e) {
                e.printStackTrace();
      	     }
			gameState = stateMenu;		   
			repaint();
			startMusic();
		     this.audioStarted=1;
  
		}

 
 }
 // Once the platform is past the bottom, it and the flyover are hidden and parked above the top,
 // ready for the next trigger at trackWraps == levelLength.
 if (platformSprite != null &&  platformSprite.getY() > getHeight() ) {
   		 platformSprite.setVisible(false);
 		 platformSprite.setPosition(0, -platformImage.getHeight());
 		 flyoverSprite.setPosition(0, -flyoverImage.getHeight());
 		 flyoverSprite.setVisible(false);
   	 }
 } 

    /**
     * Builds a fresh set of sprites for the current level and starts the tick timer. Images
     * load only on the first call.
     */
    public void startGame()
    {
         
    	// trackImage doubles as the loaded flag; clearSprites leaves the images in place.
    	if(trackImage==null){
    	loadGameImages();
		System.out.println("Images created");
    	}
    	// A value of 0 makes the first tick switch from menu music to the game sound.
    	this.audioStarted=0;
    	
		suspended = false;
		paused = false;
		interrupted = false;
        
		try {
    
			
		
			lane =1;
			scrollSpeed=0;
			trackWraps = 0;
		   elapsedFrames = 0;
			
			turnCounter=0;
			randomChoice=0;
		    System.out.println("The level is "+this.level);
			inGame = false;
         	layers = new LayerManager();
			
			
         	scrollTrackA = new Sprite(trackImage);
         	scrollTrackB = new Sprite(trackImage);
         	scrollTrackA.setPosition(0, 0);
			scrollTrackB.setPosition(0, -getHeight());
         	
			// The player image holds three frames side by side, and frame 1 is the upright one.
			// Only the top tenth of a frame can collide, so a 60 px tall train collides on its
			// first 6 px.
			playerSprite = new Sprite(playerTrainImage,playerTrainImage.getWidth()/3, playerTrainImage.getHeight());
			playerSprite.defineCollisionRectangle(0, 0, playerTrainImage.getWidth()/3, playerTrainImage.getHeight()/10);
			playerSprite.setFrame(1);
			playerSprite.setPosition(laneX[1], getHeight()-playerTrainImage.getHeight());


			engineSprite = new Sprite(engineImage);
			// TRANS_MIRROR_ROT180 flips the engine image vertically.
			engineSprite.setTransform(Sprite.TRANS_MIRROR_ROT180);
			engineSprite.setPosition(laneX[0], -engineImage.getHeight());

			
			// The freight train has three frames; drawGame picks one at random on each spawn.
			loadTrainSprite = new Sprite(loadTrainImage,loadTrainImage.getWidth()/3, loadTrainImage.getHeight());
			loadTrainSprite.setPosition(laneX[0], -engineImage.getHeight());
			loadTrainSprite.setVisible(false);

			leftArrowSprite = new Sprite(arrowImage);
			// The left arrow is the arrow image mirrored; the right arrow uses it unchanged.
			leftArrowSprite.setTransform(Sprite.TRANS_MIRROR);
			rightArrowSprite = new Sprite(arrowImage);
			leftArrowSprite.setVisible(false);
			rightArrowSprite.setVisible(false);
			

			platformSprite = new Sprite(platformImage);
			platformSprite.setVisible(false);
			
			flyoverSprite = new Sprite(flyoverImage);
			flyoverSprite.setVisible(false);
			
         	fogSprite = new Sprite(fogImage);
         	fogSprite.setPosition(fogSprite.getX() + getWidth(), - fogSprite.getHeight()/4);
         	fogSprite.setVisible(false);

			// Both signals use the three-frame signal image, the main one on frame 1 and the
			// second on frame 2, and both start at the middle lane.
			signalSprite = new Sprite(signalImage,signalImage.getWidth()/3, signalImage.getHeight());
			signalSprite.setPosition(signalPositions[1], 0);
			signalSprite.setFrame(1);
			signalSpriteAlt = new Sprite(signalImage,signalImage.getWidth()/3, signalImage.getHeight());
			signalSpriteAlt.setPosition(signalPositions[1], 0);
			signalSpriteAlt.setFrame(2);
			signalSpriteAlt.setVisible(false);
			
			fireSprite = new Sprite(fireImage, fireImage.getWidth()/3, fireImage.getHeight());
			fireSprite.setVisible(false);
			
         	rainSpriteA = new Sprite(rainImage);
         	rainSpriteB = new Sprite(rainImage);
		    
         	rainSpriteA.setPosition(0, 0);
         	rainSpriteB.setPosition(getWidth(), 0);
			rainSpriteA.setVisible(false);
			rainSpriteB.setVisible(false);
		
         	// LayerManager paints index 0 on top, so the player is drawn over trains, arrows and
         	// platform, and the two tracks sit at the bottom. Sprites not appended here are
         	// painted by drawGame itself.
         	layers.append(playerSprite);
           	layers.append(engineSprite);
           	layers.append(loadTrainSprite);
           	layers.append(leftArrowSprite);
           	layers.append(rightArrowSprite);
           	layers.append(platformSprite);
         	layers.append(scrollTrackA);
         	layers.append(scrollTrackB);
         	
        
			if(level==5)
			{
				rainSpriteA.setVisible(true); 
			    rainSpriteB.setVisible(true);
			}
			else
			{
				rainSpriteA.setVisible(false); 
			    rainSpriteB.setVisible(false);
			}
			
         	
			if (level>3) {
				
				fogSprite.setVisible(true);
			}
			else
			{
			
				fogSprite.setVisible(false);
			}
			System.out.println("the level is track "+level);

			// The track is chosen by parity, even levels track1.png and odd ones track.png,
			// replacing the image loaded on the first start.
			if (level % 2 == 0) {
				
				Image track = Image.createImage("/track1.png");
				scrollTrackA.setImage(track, track.getWidth(), track.getHeight());
				scrollTrackB.setImage(track, track.getWidth(), track.getHeight());
			}
			else
			{
				Image track = Image.createImage("/track.png");
				scrollTrackA.setImage(track, track.getWidth(), track.getHeight());
				scrollTrackB.setImage(track, track.getWidth(), track.getHeight());
			}
			
			// The timer starts last, after every sprite exists, because its ticks run
			// checkCollisions on them.
			startTimer();


		}
		catch (Exception e) 
		 {
		        e.printStackTrace();
		 }
    }
    
    /**
     * Loads every image the game uses from the application resources. On a failure the stack trace
     * is printed and the images after it are not loaded.
     */
    public void loadGameImages() 
    {
  
    	
    	try {
			
			// This parity choice only sets the image the first startGame builds its track sprites
			// from; startGame then applies its own parity check.
			if (level % 2 == 0) {
				
				trackImage = Image.createImage("/track1.png");
				
			}
			else{
				
				trackImage = Image.createImage("/track.png");
				
			}


			engineImage = Image.createImage("/engine.png");
			playerTrainImage = Image.createImage("/engine1.png");
			 loadTrainImage = Image.createImage("/loadtrain.png");
			 arrowImage = Image.createImage("/arrow.png");
			 platformImage = Image.createImage("/platform.png");

			 turnRightImage = Image.createImage("/turn3.png");
			 fireImage = Image.createImage("/fire.png");
			 System.out.println("Load imag");

			 turnLeftImage = Image.createImage("/turn2.png");
			 
			 signalImage = Image.createImage("/signal.png");
		
			 redOverlayImage = Image.createImage("/red.png");
			 
			 volumeZeroImage = Image.createImage("/vol0.png");
			 
			 volumeOneImage = Image.createImage("/vol1.png");
			
			 rainImage = Image.createImage("/rain.png");
			 
			 flyoverImage = Image.createImage("/flyover.png");
			 fogImage = Image.createImage("/fog.png");
			 strackImage = Image.createImage("/strack.png");
			 strainImage = Image.createImage("/strain.png");

		}
		catch (Exception e) 
		 {
		        e.printStackTrace();
		 }
       
    }
    
	
	
	/**
	 * Stops the timer, then drops every sprite. drawGame and checkCollisions must not run
	 * afterwards until startGame rebuilds them.
	 */
	public void clearSprites()
	{
		stopTimer();
		
		scrollTrackA=null;
     	scrollTrackB=null;
     	playerSprite=null;
     	engineSprite=null;
     	loadTrainSprite=null;
     	leftArrowSprite=null;
     	rightArrowSprite=null;
     	platformSprite=null;
     	rainSpriteA=null;
     	rainSpriteB=null;
     	signalSpriteAlt=null;
     	signalSprite=null;
     	fogSprite=null;
     	flyoverSprite=null;
	  	fireSprite = null;
	  	
	      if(layers != null)
	      {
	      	layers=null;
	      }
	      // items is set to null only when it held elements; an empty Vector is left as it is.
	      if(items.size()>0)
	      {
	      	items.removeAllElements();
	      	items = null;
	      	System.out.println("Screen cleared ");
	      }
	      
		
	}
	
	
	
	/**
	 * Timer tick. The first tick after audioStarted is reset switches from menu music to the game
	 * sound.
	 */
	public void onIdle() 
	{ 

			
		if(this.audioStarted==0)
				{
					stopMenuMusic();
					startSound();
					this.audioStarted=1;
				    
				}
	    
	        checkCollisions();
           
	}
	
	public void startTimer() 
	 {
		System.out.println("timer start");
		  // The field is overwritten without cancelling an existing timer, so stopTimer must run
		  // first for only one task to tick.
		  timer = new Timer();
		  idleTimer = new IdleTask(this);
		  // First tick after timerDelay, 100 ms, then one every 100 ms, so up to ten ticks per
		  // second.
		  timer.schedule(idleTimer, timerDelay, 100);
		 
	}
	
	public void stopTimer() {
		System.out.println("timer stop");
		  // Cancelling and clearing the field means a repeated call does nothing.
		  if(timer != null) {
		   timer.cancel();
		   timer = null;
		  }
	}
	
	
	public void updateMenu() {
		// Starts the menu music once for each reset of audioStarted; startGame, a crash and the
		// Fire key set it back to 0.
		if(this.audioStarted==0)
		{
			   
			startMusic();
			this.audioStarted=1;
		   
		}
	
		
	}

	public void onKeyPressed(int keyCode) {
	
		
		// Get the game action associated with the key code
		int action = getGameAction(keyCode);

		
		// A left turn needs all of these: not suspended, LEFT or key code 4, a visible left arrow
		// touching the player pixel for pixel, and the player's top below the arrow's midpoint, so
		// the player has to be about halfway past the arrow.
		if (!suspended && (action == Canvas.LEFT || keyCode==4) && leftArrowSprite.isVisible() && playerSprite.collidesWith(leftArrowSprite,true) && 
			playerSprite.getY() > leftArrowSprite.getY() + (leftArrowSprite.getHeight() / 2)) {
			System.out.println("Left key pressed");
			turning=true;
		
			// lane stays within 0..2.
			if(lane >0){
				lane--;
			}
		
			 // Swaps to the single-frame turn image, moved left by a fifth of its width, with its
			 // top at the arrow's midpoint.
			 playerSprite.setImage(turnLeftImage, turnLeftImage.getWidth() , turnLeftImage.getHeight());
			 playerSprite.defineCollisionRectangle(0, 0, turnLeftImage.getWidth() , turnLeftImage.getHeight()/10);
 			 playerSprite.setPosition(playerSprite.getX()-(turnLeftImage.getWidth() /5), leftArrowSprite.getY() + (leftArrowSprite.getHeight() / 2));
			
			// The slide runs inside the key handler: ten steps of 5 px (50 px in all), each with a
			// redraw, a 20 ms pause and a collision check, so a turn takes at least 200 ms. A
			// crash during the slide sets suspended and nulls playerSprite, which skips the
			// remaining steps.
			for(int i = 0; i < 10; i++)   {
			        if (!suspended && playerSprite!=null) 
			        {

			        	playerSprite.move(-5, 0);
			        	drawGame(canvasGraphics);
			        	flushGraphics();
			        	delay(20);
			        	checkCollisions();
			        }
			}
			
			
			if (!suspended && playerSprite!=null) {

				 // Back to the upright three-frame image, snapped to the new lane's x; moving from
				 // lane 1 to lane 0 sets x to 38, wherever the slide ended.
				 playerSprite.setImage(playerTrainImage,playerTrainImage.getWidth()/3, playerTrainImage.getHeight());
				    playerSprite.defineCollisionRectangle(0, 0, playerTrainImage.getWidth()/3, playerTrainImage.getHeight()/10);
				    playerSprite.setFrame(1);
				    playerSprite.setPosition(laneX[lane], getHeight()-playerSprite.getHeight());

			}

			
			// Checked for null because a crash during the slide clears all sprites.
			if(leftArrowSprite!=null){
				leftArrowSprite.setVisible(false);
			}
			turning=false;
		}
		// Mirrors the left turn with RIGHT or key code 32; the turn image is moved left by half
		// its width, then slides 50 px right.
		if (!suspended && (action == Canvas.RIGHT || keyCode==32) && rightArrowSprite.isVisible() && playerSprite.collidesWith(rightArrowSprite, true) && 
			playerSprite.getY() > rightArrowSprite.getY() + (rightArrowSprite.getHeight() / 2)) {
			turning=true;
			
			if(lane < (laneX.length-1)){
				lane++;
			}
			 playerSprite.setImage(turnRightImage, turnRightImage.getWidth(), turnRightImage.getHeight());
			 playerSprite.defineCollisionRectangle(0, 0, turnRightImage.getWidth(), turnRightImage.getHeight()/10);	 
			 playerSprite.setPosition(playerSprite.getX()-(turnRightImage.getWidth()/2), rightArrowSprite.getY() + (rightArrowSprite.getHeight() / 2));
			
			 for(int i = 0; i < 10; i++)   {
			        if (!suspended  && playerSprite!=null) {
			        	playerSprite.move(5, 0);
			        	drawGame(canvasGraphics);
                        flushGraphics();
                        delay(20);
			        	checkCollisions();
			        }
			 }
			 if (!suspended  && playerSprite!=null) {
				 playerSprite.setImage(playerTrainImage,playerTrainImage.getWidth()/3, playerTrainImage.getHeight());
				    playerSprite.defineCollisionRectangle(0, 0, playerTrainImage.getWidth()/3, playerTrainImage.getHeight()/10);
				    playerSprite.setFrame(1);
				    playerSprite.setPosition(laneX[lane], getHeight()-playerSprite.getHeight());

			 }

			 if(rightArrowSprite!=null){
				 rightArrowSprite.setVisible(false);
				 }
			 turning=false;
		}
		
		// Fire resets audioStarted so the next tick or menu update restarts the audio.
		if (action == Canvas.FIRE) {
		      audioStarted=0;
		  }

		
	}
	
	
	/**
	 * Sleeps on the calling thread; an interrupt prints its trace and ends the wait early.
	 */
	private void delay(int milliseconds) {
		try {
        Thread.sleep(milliseconds);
    } catch (InterruptedException e) {
        e.printStackTrace();
    }
	}
	
	/** Called when a key is released
	 * @param keyCode The code of the key that was released */
	public void onKeyReleased(int keyCode) 
	{
	}

	/** Called when a key is repeated (held down)
	 * @param keyCode The code of the key that is repeated */
	public void onKeyRepeated(int keyCode) {
	}

	
	/**
	 * Keeps at most one record. The store is read and deleted if it held anything, then rewritten
	 * with the level as a string only when the level is above 1, so level 1 leaves no saved game.
	 */
	public void saveProgress() {
		
		this.highScoreStore.openStore("chnexp");
		this.savedGames = this.highScoreStore.readRecords();
		this.highScoreStore.closeStore();
		if(this.savedGames.size()>0)
		{
		  this.highScoreStore.deleteStore("chnexp");
		  this.savedGames.removeAllElements();
		}
		if(level>1)
		{
			this.highScoreStore.openStore("chnexp");
			this.highScoreStore.writeRecord("" + level);
			this.highScoreStore.closeStore();
		}
		
	}
	
	public void loadSavedGame() {
		// Expects savedGames to hold at least one record, as read by the constructor or
		// saveProgress. The first record is parsed as the level, then the store is deleted, so a
		// saved game can be resumed once.
		this.level = Integer.parseInt(this.savedGames.elementAt(0).toString());
		this.highScoreStore.deleteStore("chnexp");
		this.savedGames.removeAllElements();
		System.out.println("size is----------"+this.savedGames.size());
	}
	
	public void releaseResources()
    {
        System.out.println(" drawExit ");
        try {
			// destroyApp(false) is tried first; notifyDestroyed runs even if it throws.
			midlet.destroyApp(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
        midlet.notifyDestroyed();
      

    }


	
 

}
