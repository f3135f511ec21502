/*
 * Runs the game's screen and main loop on a MIDP canvas. Start launches a thread that ticks every
 * 80 ms; each tick calls updateState to load the background image and music for the current state,
 * then forces a repaint. The repaint dispatches on GameState to draw the logos, title menu, help,
 * about, zone and play screens. Key handlers change the same static flags (GameState, QuitFlag,
 * PauseFlag, JoyStick) that the tick and paint code read, and many of those flags live on pMain,
 * which also owns the Background image that this class keeps replacing. Music goes through one
 * Player: InitSound creates it, then PlaySound, StopSound, SetVolume and DestroyMp act on it.
 */
package project;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The canvas is its own Runnable, so run is the body of the tick thread, and the thread field
 * decides whether that loop keeps going.
 */
public class pCanvas extends Canvas implements Runnable
{
	/**
	 * Tick length in milliseconds. 80 ms caps state updates at 12.5 per second, and run waits out
	 * whatever part of each tick the update and paint did not use.
	 */
	public static final int MILLIS_PER_TICK = 80;
	private final pMIDlet midlet;
	/**
	 * Volatile because Stop and Start write it from another thread while run compares against it
	 * on every loop. Once it no longer matches the running thread, that loop ends after its
	 * current tick.
	 */
	private volatile Thread thread = null;
	/**
	 * Static and set by the constructor; keyPressed and keyReleased ignore every key until it is
	 * true.
	 */
	private static boolean initialised = false;
	public static boolean SkipOnlyOnce = true;
	/**
	 * Toggled by the pound key during play and cleared by New Game; drawFps only counts and draws
	 * frames while it is set.
	 */
	public static boolean FPSToggleFlag = false;
	/**
	 * Title menu cursor, kept in 0..menuItems-1. keyPressed maps 0 to New Game, 1 to Help, 2 to
	 * About and 3 to Quit.
	 */
	private int menuSelection = 0;
	private int menuItems = 4;
	/**
	 * Counts ticks on each logo screen. After 30 ticks, about 2.4 s at 80 ms per tick, the next
	 * screen takes over.
	 */
	private int logoTimer = 0;
    /**
     * Recomputed on every title paint from the build type; nothing else reads it.
     */
    private static int menuX;
	private static int menuY;
	//-2 publisher logo, -1 engine logo, 0 title, 1 help, 2 about, 3 zone screen, 4 play
	public static int GameState = -2;
	/**
	 * Level that New Game starts from; it also picks which zone image is loaded first.
	 */
	public static int StartLevel = 1;
	/**
	 * Raised by one each time a stage is cleared. Going past 3 ends the game as completed.
	 */
	public static int Level = StartLevel;
	private static int spare = 1;
	public static long Score = 0;
	public static long HiScore = 0;
	/**
	 * Grey level of the Best score text. drawScores adds 16 per frame and wraps above 255, so it
	 * cycles 160, 176, ... 240 and back to 160.
	 */
	public static int ScoreColour = 160;
	/**
	 * Reset value for MessageDelay whenever play starts. DrawTimedMessage counts MessageDelay down
	 * once per unpaused call, and the GO message only shows while it is above zero.
	 */
	public static int MessageTime = 20;
	public static int MessageDelay = MessageTime; //ticks to display time messages e.g. "Game Completed"
	/**
	 * While set, run skips updateState but still repaints, so the frozen scene and the pause text
	 * stay on screen. keyPressed also forces the volume to 0.
	 */
	public static boolean PauseFlag = false;
	/**
	 * Has two jobs. In the logo and title states, true means that state's image is not loaded yet:
	 * updateState loads it and clears the flag. In play, true shows the Continue/Menu prompt. It
	 * starts true so the first tick loads the publisher logo.
	 */
	public static boolean QuitFlag = true;
	/**
	 * Second step of quitting from play: once set, SOFTKEY2 returns to the title.
	 */
	public static boolean QuitAgainFlag = false;
	/**
	 * Built in Start and cleared by Stop; doPaint calls its draw in the help, about, zone and play
	 * states.
	 */
	public pMain Game = null;
	/**
	 * LastTime, FramesPerSecond and FrameCount are only used by drawFps to turn paint calls into a
	 * once-per-second frame rate.
	 */
	public static long LastTime = 0;
	public static long FramesPerSecond = 0;
	public static long FrameCount = 0;
	/**
	 * Input code set by keyPressed during play: 0 none, 1 up, 2 down, 3 left, 4 right, 5 fire. It
	 * is cleared on key release and on every menu transition, so a menu key press is not read as
	 * movement.
	 */
	public static int JoyStick = 0;
	public int MapArrayPos;
	/**
	 * Last font fetched; it is reassigned before nearly every block of text, and Stop clears it.
	 */
	public static Font CurrentFont;
	/**
	 * FadeRed, FadeBlue and ColourFlipFlop carry the About-screen gradient over from one frame to
	 * the next, which makes it drift. They are reset when About is chosen.
	 */
	public static boolean ColourFlipFlop = false;
	public static int FadeRed = 0;
	public static int FadeBlue = 0;
	/**
	 * updateState recomputes this from pDevice.SoundEngine on every tick; InitSound also clears it
	 * when the player cannot be built.
	 */
	public static boolean UseSoundEngine = true;
	/**
	 * User mute toggled by the star key. Muting sets the volume to 0 and leaves the player
	 * running.
	 */
	public static boolean ToggleSound = true;
	/**
	 * Read together with NewLevelFlag in the play state; updateState starts the music once and
	 * then clears it.
	 */
	public static boolean StartMusic = false;
	/**
	 * The only Player; InitSound destroys any existing one before creating a new one.
	 */
	private Player musicPlayer;
	/**
	 * Volume control of the current player. It can be null when the player offers none, so every
	 * use checks for null first.
	 */
	public static VolumeControl Control;
	/**
	 * Level used on unmute and unpause; updateState sets it to 30 for the title and 25 for play
	 * before starting music.
	 */
	private static int musicVolume = 50; //0-100
	/**
	 * MID and WAV pick the content type in InitSound. LOOP and ONCE are loop counts for PlaySound,
	 * where -1 makes Player.setLoopCount loop indefinitely.
	 */
	public static final byte MID = 0;
	public static final byte WAV = 1;
	public static final byte LOOP = -1;
	public static final byte ONCE = 1;

	/**
	 * Keeps the MIDlet so the Quit menu item can ask it to exit, and marks the canvas ready for
	 * key input.
	 */
	public pCanvas(pMIDlet parent)
	{
		this.midlet = parent;
		initialised = true;
	}

    /**
     * The thread starts before Game is built. The first states (-2, -1 and 0) never touch Game, so
     * the early ticks do not need it.
     */
    synchronized void Start()
    {
		//full screen except on build types 8 and 10
		if(pDevice.BuildType != 8 && pDevice.BuildType != 10)  this.setFullScreenMode(true);
		
		// A new Thread on each Start; replacing the field makes any earlier run loop stop at its
		// next check.
		thread = new Thread(this);
    	        thread.start();

		Game = new pMain(); //construct only once
    }

    /**
     * Clearing thread ends the run loop after its current tick. Clearing the pMain images and the
     * font drops the references to them, so Start must run before the game can draw again.
     */
    synchronized void Stop()
    {
		//free images
		Game  = null;
		thread = null;
		pMain.Background = null;
		pMain.Tilelib = null;
		pMain.SpritesComS = null;
		pMain.SpritesComL = null;
		pMain.SpritesLevelL = null;
		pMain.StatusPanel = null;
		CurrentFont = null;
    }

    public void run()
    {
        // Captures the running thread so the loop can tell when Stop or a later Start has replaced
        // it.
        Thread currentThread = Thread.currentThread();
            try
			{
				while (currentThread == thread)
				{
					//handles the game speed ie. speed the sprites are updated etc.
					long startTime = System.currentTimeMillis();

					// Pause freezes game state only; the repaint below still runs, so the pause
					// text stays visible.
					if (!PauseFlag) updateState();
					// No paint while the canvas is hidden, but state still advances.
					if(isShown())
					{
						repaint(0, 0, pDevice.ScreenWidth, pDevice.ScreenHeight);
						// serviceRepaints blocks until the paint has finished, so the tick time
						// measured below includes drawing.
						serviceRepaints();
					}
					long timeTaken = System.currentTimeMillis() - startTime;
					// Example: if update plus paint took 30 ms, the loop waits 50 ms, keeping a
					// steady 80 ms tick.
					if (timeTaken < MILLIS_PER_TICK)
					{
						synchronized (this)
						{
    						// wait releases the canvas lock while idle, so the synchronized Start,
    						// Stop and doPaint are not held up during the gap.
    						this.wait(MILLIS_PER_TICK - timeTaken);
						}
					}
					else
					{
						// Over budget, for example 95 ms: there is no wait and the next tick
						// starts at once after yielding.
						Thread.yield();
					}
				}
			}
			catch (InterruptedException ie)
			{
			}
	}

    /**
     * Runs once per unpaused tick under the canvas lock. Each logo and title state has two phases
     * keyed on QuitFlag: a load phase when it is true, then a counting or idle phase once it is
     * false.
     */
    private synchronized void updateState()
	{
		// Keeps the sound flag in step with the device setting on every tick.
		if (pDevice.SoundEngine == pMain.ON) pCanvas.UseSoundEngine = true;
		else pCanvas.UseSoundEngine = false;

		// First tick of the publisher logo. A failed image load leaves Background null, so paint
		// simply draws no image.
		if(GameState == -2 && QuitFlag)
		{
			pMain.Background = null;
 			try
 			{
 				pMain.Background = Image.createImage("/PublisherLogo.png");
 			}
 			catch (IOException e)  {}
			QuitFlag = false;
		}
		else if(GameState == -2 && !QuitFlag)
		{
			// After 30 ticks, moves to the engine logo with QuitFlag set and the timer reset, so
			// the next block loads that image.
			logoTimer++;
			if(logoTimer >= 30)
			{
				QuitFlag = true;
				logoTimer = 0;
				GameState = -1;
			}
		}

		// A separate if rather than else-if, so the same tick that leaves state -2 also loads the
		// engine logo.
		if(GameState == -1 && QuitFlag)
		{
			pMain.Background = null;
 			try
 			{
 				pMain.Background = Image.createImage("/RainbowEngineLogo.png");
 			}
 			catch (IOException e)  {}
			QuitFlag = false;
		}
		else if(GameState == -1 && !QuitFlag)
		{
			// Same 30-tick count for the engine logo. It continues from the 0 the publisher branch
			// left.
			logoTimer++;
			if(logoTimer >= 30)
			{
				QuitFlag = true;
				// QuitFlag is set so the next tick's title branch loads the title image and starts
				// the music.
				GameState = 0;
			}
		}
		else if(GameState == 0 && QuitFlag)
		{
			pMain.Background = null;
 			try
 			{
 				pMain.Background = Image.createImage("/TitleScreen.png");
 			}
 			catch (IOException e)  {}
			// Title music plays at 30, looped.
			musicVolume = 30;
			InitSound("/Music.mid", pCanvas.MID);
			PlaySound(pCanvas.LOOP);
			QuitFlag = false;
		}
		else if(GameState == 4 &&  pMain.NewLevelFlag && StartMusic)
		{
			musicVolume = 25;
			InitSound("/Music.mid", pCanvas.MID);
			PlaySound(pCanvas.LOOP);
			StartMusic = false;
		}
		else if(GameState == 4 && (pMain.BossDead || pMain.GameCompletedFlag || pMain.PlayerDeadFlag))
		{
			// Runs on every tick after the end condition. StopSound only acts while the player is
			// STARTED, so the later calls do nothing further.
			StopSound();
		}
    }

	public void paint(Graphics g) {
		// Goes through the synchronized doPaint so a paint never overlaps updateState on the tick
		// thread.
		doPaint(g);
	}

	private synchronized void doPaint(Graphics g)
	{
		// Build type 9 gets a black strip at fixed coordinates, drawn before any clip is set.
		if(pDevice.BuildType == 9)
		{
			g.setColor(0x000000);
			g.fillRect(0, 204, 176, 16);
		}

		// In play the clip is half the screen width plus one tile tall. With a width of 176 and
		// tiles 16 high, for example, drawing is limited to the top 104 rows.
		if(GameState == 4) g.setClip(0, 0, pDevice.ScreenWidth, (pDevice.ScreenWidth >> 1) + pDevice.TileHeight);
		else g.setClip(0, 0, pDevice.ScreenWidth, pDevice.ScreenHeight);

		if(pMain.Background != null)	g.drawImage(pMain.Background, 0, 0, Graphics.TOP|Graphics.LEFT);

		// The sound hint appears only on the publisher logo and only when the device's sound
		// engine is on.
		if(GameState == -2 && !QuitFlag && pDevice.SoundEngine == pMain.ON)
		{
			CurrentFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			g.setFont(CurrentFont);
			DrawStringCenter(g, GetString(pData.BootToggleSound), pDevice.ScreenWidth >> 1, 2, 0x888888);
		}

		// The menu is drawn only once updateState has loaded the title image (QuitFlag false).
		if(GameState == 0 && !QuitFlag)
		{
			drawScores(g);
			CurrentFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			g.setFont(CurrentFont);

			// Each build type has its own menu origin, row spacing and highlight size. Every label
			// is drawn twice: a black copy one pixel left and down, then a white copy on top as a
			// shadow.
			switch(pDevice.BuildType)
			{
				case 1:
					menuX = 1;
					menuY = pDevice.ScreenHeight - 59;
					// The highlight moves one row spacing per selection. Here the spacing is 13,
					// so selection 2 puts the box at menuY+26, the About row.
					drawMenuBox(g, menuX - 1, menuY + (menuSelection * 13), 108, 15);
					g.setColor(0x000000);
					g.drawString(GetString(pData.MenuNewGame), menuX + 2, menuY + 1, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuHelp), menuX + 2, menuY + 14, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuAbout), menuX + 2, menuY + 27, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuQuit), menuX + 2, menuY + 40, Graphics.TOP|Graphics.LEFT);
					g.setColor(0xFFFFFF);
					g.drawString(GetString(pData.MenuNewGame), menuX + 3, menuY + 0, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuHelp), menuX + 3, menuY + 13, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuAbout), menuX + 3, menuY + 26, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuQuit), menuX + 3, menuY + 39, Graphics.TOP|Graphics.LEFT);
				break;
				case 2:
					menuX = 1;
					menuY = pDevice.ScreenHeight - 62;
					drawMenuBox(g, menuX - 1, menuY - 1 + (menuSelection * 14), 98, 14);
					g.setColor(0x000000);
					g.drawString(GetString(pData.MenuNewGame), menuX + 9, menuY + 1, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuHelp), menuX + 9, menuY + 15, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuAbout), menuX + 9, menuY + 29, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuQuit), menuX + 9, menuY + 43, Graphics.TOP|Graphics.LEFT);
					g.setColor(0xFFFFFF);
					g.drawString(GetString(pData.MenuNewGame), menuX + 10, menuY + 0, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuHelp), menuX + 10, menuY + 14, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuAbout), menuX + 10, menuY + 28, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuQuit), menuX + 10, menuY + 42, Graphics.TOP|Graphics.LEFT);
				break;
				case 3:
					menuX = 1;
					menuY = 152;
					drawMenuBox(g, menuX - 1, menuY + (menuSelection * 14) + 2, 98, 14);
					g.setColor(0x000000);
					g.drawString(GetString(pData.MenuNewGame), menuX + 9, menuY + 1, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuHelp), menuX + 9, menuY + 15, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuAbout), menuX + 9, menuY + 29, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuQuit), menuX + 9, menuY + 43, Graphics.TOP|Graphics.LEFT);
					g.setColor(0xFFFFFF);
					g.drawString(GetString(pData.MenuNewGame), menuX + 10, menuY + 0, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuHelp), menuX + 10, menuY + 14, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuAbout), menuX + 10, menuY + 28, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuQuit), menuX + 10, menuY + 42, Graphics.TOP|Graphics.LEFT);
				break;
				case 4:
					menuX = 1;
					menuY = 242;
					drawMenuBox(g, menuX - 1, menuY + 3 + (menuSelection * 16), 124, 15);
					g.setColor(0x000000);
					g.drawString(GetString(pData.MenuNewGame), menuX + 9, menuY + 1, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuHelp), menuX + 9, menuY + 17, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuAbout), menuX + 9, menuY + 33, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuQuit), menuX + 9, menuY + 49, Graphics.TOP|Graphics.LEFT);
					g.setColor(0xFFFFFF);
					g.drawString(GetString(pData.MenuNewGame), menuX + 10, menuY + 0, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuHelp), menuX + 10, menuY + 16, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuAbout), menuX + 10, menuY + 32, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuQuit), menuX + 10, menuY + 48, Graphics.TOP|Graphics.LEFT);
				break;
				case 5:
					menuX = 1;
					menuY = 144;
					drawMenuBox(g, menuX - 1, (menuY - 1) + (menuSelection * 14), 98, 14);
					g.setColor(0x000000);
					g.drawString(GetString(pData.MenuNewGame), menuX + 9, menuY + 1, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuHelp), menuX + 9, menuY + 15, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuAbout), menuX + 9, menuY + 29, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuQuit), menuX + 9, menuY + 43, Graphics.TOP|Graphics.LEFT);
					g.setColor(0xFFFFFF);
					g.drawString(GetString(pData.MenuNewGame), menuX + 10, menuY + 0, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuHelp), menuX + 10, menuY + 14, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuAbout), menuX + 10, menuY + 28, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuQuit), menuX + 10, menuY + 42, Graphics.TOP|Graphics.LEFT);
				break;
				case 6:
					menuX = 1;
					menuY = 310;
					drawMenuBox(g, menuX - 1, (menuY - 1) + (menuSelection * 23), 212, 24);
					g.setColor(0x000000);
					g.drawString(GetString(pData.MenuNewGame), menuX + 9, menuY + 1, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuHelp), menuX + 9, menuY + 23, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuAbout), menuX + 9, menuY + 45, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuQuit), menuX + 9, menuY + 67, Graphics.TOP|Graphics.LEFT);
					g.setColor(0xFFFFFF);
					g.drawString(GetString(pData.MenuNewGame), menuX + 10, menuY + 0, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuHelp), menuX + 10, menuY + 22, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuAbout), menuX + 10, menuY + 44, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuQuit), menuX + 10, menuY + 66, Graphics.TOP|Graphics.LEFT);
				break;
				case 7:
					menuX = 1;
					menuY = 128;
					drawMenuBox(g, menuX - 1, (menuY - 1) + (menuSelection * 16) + 2, 98, 17);
					g.setColor(0x000000);
					g.drawString(GetString(pData.MenuNewGame), menuX + 9, menuY + 1, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuHelp), menuX + 9, menuY + 17, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuAbout), menuX + 9, menuY + 33, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuQuit), menuX + 9, menuY + 49, Graphics.TOP|Graphics.LEFT);
					g.setColor(0xFFFFFF);
					g.drawString(GetString(pData.MenuNewGame), menuX + 10, menuY + 0, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuHelp), menuX + 10, menuY + 16, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuAbout), menuX + 10, menuY + 32, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuQuit), menuX + 10, menuY + 48, Graphics.TOP|Graphics.LEFT);
				break;
				case 8:
					CurrentFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
					menuX = 1;
					menuY = 168;
					drawMenuBox(g, menuX - 1, (menuY - 1) + (menuSelection * 21) + 2, 150, 22);
					g.setColor(0x000000);
					g.drawString(GetString(pData.MenuNewGame), menuX + 9, menuY + 1, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuHelp), menuX + 9, menuY + 22, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuAbout), menuX + 9, menuY + 43, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuQuit), menuX + 9, menuY + 64, Graphics.TOP|Graphics.LEFT);
					g.setColor(0xFFFFFF);
					g.drawString(GetString(pData.MenuNewGame), menuX + 10, menuY + 0, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuHelp), menuX + 10, menuY + 21, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuAbout), menuX + 10, menuY + 42, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuQuit), menuX + 10, menuY + 63, Graphics.TOP|Graphics.LEFT);
				break;
				case 9:
					menuX = 1;
					menuY = 128;
					drawMenuBox(g, menuX - 1, menuY + (menuSelection * 15) + 2, 98, 15);
					g.setColor(0x000000);
					g.drawString(GetString(pData.MenuNewGame), menuX + 9, menuY + 1, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuHelp), menuX + 9, menuY + 16, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuAbout), menuX + 9, menuY + 31, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuQuit), menuX + 9, menuY + 46, Graphics.TOP|Graphics.LEFT);
					g.setColor(0xFFFFFF);
					g.drawString(GetString(pData.MenuNewGame), menuX + 10, menuY + 0, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuHelp), menuX + 10, menuY + 15, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuAbout), menuX + 10, menuY + 30, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuQuit), menuX + 10, menuY + 45, Graphics.TOP|Graphics.LEFT);
				break;
				case 10:
					menuX = 1;
					menuY = pDevice.ScreenHeight - 59;
					drawMenuBox(g, menuX - 1, menuY + (menuSelection * 13), 108, 15);
					g.setColor(0x000000);
					g.drawString(GetString(pData.MenuNewGame), menuX + 2, menuY + 1, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuHelp), menuX + 2, menuY + 14, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuAbout), menuX + 2, menuY + 27, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuQuit), menuX + 2, menuY + 40, Graphics.TOP|Graphics.LEFT);
					g.setColor(0xFFFFFF);
					g.drawString(GetString(pData.MenuNewGame), menuX + 3, menuY + 0, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuHelp), menuX + 3, menuY + 13, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuAbout), menuX + 3, menuY + 26, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuQuit), menuX + 3, menuY + 39, Graphics.TOP|Graphics.LEFT);
				break;
				case 11:
					menuX = 1;
					menuY = 152;
					drawMenuBox(g, menuX - 1, menuY + (menuSelection * 14) + 2, 98, 14);
					g.setColor(0x000000);
					g.drawString(GetString(pData.MenuNewGame), menuX + 9, menuY + 1, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuHelp), menuX + 9, menuY + 15, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuAbout), menuX + 9, menuY + 29, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuQuit), menuX + 9, menuY + 43, Graphics.TOP|Graphics.LEFT);
					g.setColor(0xFFFFFF);
					g.drawString(GetString(pData.MenuNewGame), menuX + 10, menuY + 0, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuHelp), menuX + 10, menuY + 14, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuAbout), menuX + 10, menuY + 28, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuQuit), menuX + 10, menuY + 42, Graphics.TOP|Graphics.LEFT);
				break;
				case 12:
					menuX = 1;
					menuY = 220;
					drawMenuBox(g, menuX - 1, menuY + 3 + (menuSelection * 16), 124, 15);
					g.setColor(0x000000);
					g.drawString(GetString(pData.MenuNewGame), menuX + 9, menuY + 1, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuHelp), menuX + 9, menuY + 17, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuAbout), menuX + 9, menuY + 33, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuQuit), menuX + 9, menuY + 49, Graphics.TOP|Graphics.LEFT);
					g.setColor(0xFFFFFF);
					g.drawString(GetString(pData.MenuNewGame), menuX + 10, menuY + 0, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuHelp), menuX + 10, menuY + 16, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuAbout), menuX + 10, menuY + 32, Graphics.TOP|Graphics.LEFT);
					g.drawString(GetString(pData.MenuQuit), menuX + 10, menuY + 48, Graphics.TOP|Graphics.LEFT);
				break;
			}
		}
		else if(GameState == 1)
		{
			CurrentFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			g.setFont(CurrentFont);
			// The help image is already drawn as Background; Game.draw adds whatever pMain draws
			// for this state.
			Game.draw(g);
		}
		else if(GameState == 2)
		{
			CurrentFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			g.setFont(CurrentFont);

			// One-pixel rows: green follows the row index, capped at 255. Red rises by 15 per row
			// and wraps to 0 once it reaches 255, so it repeats 0, 15 ... 240 every 17 rows.
			for(int y = 0; y < pDevice.ScreenHeight; y++)
			{
				int Green = y;
				if(Green > 255) Green = 255;
				g.setColor(FadeRed, Green, FadeBlue);
				g.fillRect(0, y, pDevice.ScreenWidth, 1);

				FadeRed+=15;
				// Each red wrap moves blue by one, up to 255 and then back down to 0, with
				// ColourFlipFlop holding the direction.
				if(FadeRed >= 255)
				{
					FadeRed = 0;
					if(!ColourFlipFlop)
					{
						FadeBlue++;
						if(FadeBlue >= 255)
						{
							FadeBlue = 255;
							ColourFlipFlop = true;
						}
					}
					else
					{
						FadeBlue--;
						if(FadeBlue <= 0)
						{
							FadeBlue = 0;
							ColourFlipFlop = false;
						}
					}
				}
			}

			Game.draw(g);

		 	// Eight lines of text start a quarter of a small sprite height down and are spaced one
		 	// small sprite height apart. With a height of 16, for example, they sit at y 4, 20, 36
		 	// and so on.
		 	int YOrg = pDevice.SpriteSmallHeight >> 2;
			DrawAboutMessage(g, GetAboutString(pData.About0), YOrg + (0 * pDevice.SpriteSmallHeight));
			DrawAboutMessage(g, GetAboutString(pData.About1), YOrg + (1 * pDevice.SpriteSmallHeight));
			DrawAboutMessage(g, GetAboutString(pData.About2), YOrg + (2 * pDevice.SpriteSmallHeight));
			DrawAboutMessage(g, GetAboutString(pData.About3), YOrg + (3 * pDevice.SpriteSmallHeight));
			DrawAboutMessage(g, GetAboutString(pData.About4), YOrg + (4 * pDevice.SpriteSmallHeight));
			DrawAboutMessage(g, GetAboutString(pData.About5), YOrg + (5 * pDevice.SpriteSmallHeight));
			DrawAboutMessage(g, GetAboutString(pData.About6), YOrg + (6 * pDevice.SpriteSmallHeight));
			DrawAboutMessage(g, GetAboutString(pData.About7), YOrg + (7 * pDevice.SpriteSmallHeight));
		}
		else if(GameState == 3)
		{
			// Zone screen: the zone image as Background plus Game.draw; keyPressed moves on to
			// play.
			Game.draw(g);
		}
		else if(GameState == 4)
		{
			CurrentFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			g.setFont(CurrentFont);
			Game.draw(g);
			// The HUD is drawn after the playfield so it sits on top.
			drawHud(g);

			if(pMain.GameCompletedFlag) //completed game goes straight to the quit options
			{
				// Runs on every frame after completion, keeping the Menu prompt up and the game
				// unpaused.
				QuitFlag = true;
				PauseFlag = false;
			}

			// Per-build positions and fonts for the pause and quit prompts. Continue is hidden
			// once the game is completed, leaving only Menu.
			switch(pDevice.BuildType)
			{
				case 1:
					CurrentFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
					g.setFont(CurrentFont);
					if(!QuitFlag && PauseFlag)  DrawString(g, GetString(pData.GamePause),4, pDevice.ScreenHeight - 8 - 3);
					if(QuitFlag)
					{
						if(!pMain.GameCompletedFlag)  DrawString(g, GetString(pData.GameContinue),4, pDevice.ScreenHeight - 8 - 3);
						DrawString(g, GetString(pData.GameMenu),(pDevice.ScreenWidth - 30) - 3, pDevice.ScreenHeight - 8 - 3);
					}
				break;
				case 2:
					CurrentFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
					g.setFont(CurrentFont);
					if(!QuitFlag && PauseFlag)  DrawString(g, GetString(pData.GamePause), 6, 137);
					if(QuitFlag)
					{
						if(!pMain.GameCompletedFlag)  DrawString(g, GetString(pData.GameContinue), 6, 137);
						DrawString(g, GetString(pData.GameMenu),(pDevice.ScreenWidth - 36) + 1, 137);
					}
				break;
				case 3:
					CurrentFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
					g.setFont(CurrentFont);
					if(!QuitFlag && PauseFlag)  DrawString(g, GetString(pData.GamePause), 8, 189);
					if(QuitFlag)
					{
						if(!pMain.GameCompletedFlag)  DrawString(g, GetString(pData.GameContinue), 8, 189);
						DrawString(g, GetString(pData.GameMenu),(pDevice.ScreenWidth - 50) + 1, 189);
					}
				break;
				case 4:
					CurrentFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
					g.setFont(CurrentFont);
					if(!QuitFlag && PauseFlag)  DrawString(g, GetString(pData.GamePause), 8, 267);
					if(QuitFlag)
					{
						if(!pMain.GameCompletedFlag)  DrawString(g, GetString(pData.GameContinue), 8, 267);
						DrawString(g, GetString(pData.GameMenu),(pDevice.ScreenWidth - 50) - 8, 267);
					}
				break;
				case 5:
					CurrentFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
					g.setFont(CurrentFont);
					if(!QuitFlag && PauseFlag)  DrawString(g, GetString(pData.GamePause), 8, 185);
					if(QuitFlag)
					{
						if(!pMain.GameCompletedFlag)  DrawString(g, GetString(pData.GameContinue), 8, 185);
						DrawString(g, GetString(pData.GameMenu),(pDevice.ScreenWidth - 50) + 1, 185);
					}
				break;
				case 6:
					CurrentFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
					g.setFont(CurrentFont);
					if(!QuitFlag && PauseFlag)  DrawString(g, GetString(pData.GamePause), 8, 370);
					if(QuitFlag)
					{
						if(!pMain.GameCompletedFlag)  DrawString(g, GetString(pData.GameContinue), 8, 370);
						DrawString(g, GetString(pData.GameMenu),(pDevice.ScreenWidth - 84) + 1, 370);
					}
				break;
				case 7:
					CurrentFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
					g.setFont(CurrentFont);
					if(!QuitFlag && PauseFlag)  DrawString(g, GetString(pData.GamePause), 8, 181);
					if(QuitFlag)
					{
						if(!pMain.GameCompletedFlag)  DrawString(g, GetString(pData.GameContinue), 8, 181);
						DrawString(g, GetString(pData.GameMenu),(pDevice.ScreenWidth - 40) + 1, 181);
					}
				break;
				case 8:
					CurrentFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
					g.setFont(CurrentFont);
					if(!QuitFlag && PauseFlag)  DrawString(g, GetString(pData.GamePause), 8, 239);
					if(QuitFlag)
					{
						if(!pMain.GameCompletedFlag)  DrawString(g, GetString(pData.GameContinue), 8, 239);
						DrawString(g, GetString(pData.GameMenu),(pDevice.ScreenWidth - 54) + 1, 239);
					}
				break;
				case 9:
					CurrentFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
					g.setFont(CurrentFont);
					if(!QuitFlag && PauseFlag)  DrawString(g, GetString(pData.GamePause), 8, 183);
					if(QuitFlag)
					{
						if(!pMain.GameCompletedFlag)  DrawString(g, GetString(pData.GameContinue), 8, 183);
						DrawString(g, GetString(pData.GameMenu),(pDevice.ScreenWidth - 50) + 1, 183);
					}
				break;
				case 10:
					CurrentFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
					g.setFont(CurrentFont);
					if(!QuitFlag && PauseFlag)  DrawString(g, GetString(pData.GamePause),4, pDevice.ScreenHeight - 8 - 3);
					if(QuitFlag)
					{
						if(!pMain.GameCompletedFlag)  DrawString(g, GetString(pData.GameContinue),4, pDevice.ScreenHeight - 8 - 3);
						DrawString(g, GetString(pData.GameMenu),(pDevice.ScreenWidth - 30) - 3, pDevice.ScreenHeight - 8 - 3);
					}

				break;
				case 11:
					CurrentFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
					g.setFont(CurrentFont);
					if(!QuitFlag && PauseFlag)  DrawString(g, GetString(pData.GamePause), 8, 189);
					if(QuitFlag)
					{
						if(!pMain.GameCompletedFlag)  DrawString(g, GetString(pData.GameContinue), 8, 189);
						DrawString(g, GetString(pData.GameMenu),(pDevice.ScreenWidth - 50) + 1, 189);
					}
				break;
				case 12:
					CurrentFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
					g.setFont(CurrentFont);
					if(!QuitFlag && PauseFlag)  DrawString(g, GetString(pData.GamePause), 8, 261);
					if(QuitFlag)
					{
						if(!pMain.GameCompletedFlag)  DrawString(g, GetString(pData.GameContinue), 8, 261);
						DrawString(g, GetString(pData.GameMenu),(pDevice.ScreenWidth - 50) - 8, 261);
					}
				break;
			}
			// Large font for the centred timed messages below.
			CurrentFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
			g.setFont(CurrentFont);

			//timed messages e.g. "Game Completed" etc.
			if(pMain.NewLevelFlag && MessageDelay > 0)  DrawTimedMessage(g, GetString(pData.GameGo));
			else pMain.NewLevelFlag = false;

			if(!pMain.PlayerLostLife && !pMain.PlayerDeadFlag && pMain.GameCompletedFlag)
			{
				// Completion: the message is redrawn on every frame, and QuitAgainFlag lets a
				// single SOFTKEY2 return to the title.
				DrawTimedMessage(g, GetString(pData.GameCompleted));
				QuitAgainFlag = true;
			}
			else if(pMain.PlayerLostLife && pMain.PlayerDeadFlag)
			{
				DrawTimedMessage(g, GetString(pData.GameOver));
				QuitAgainFlag = true;
				// Game over also sets GameCompletedFlag, so it follows the same end-of-game paths:
				// no pause, Menu prompt only, music stopped.
				pMain.GameCompletedFlag = true;
			}
			// Stage clear shows from the fifth count of pMain.TimeToNextLevel until the level
			// changes at 40.
			if(pMain.TimeToNextLevel >= 5 && !pMain.GameCompletedFlag)  DrawTimedMessage(g, GetString(pData.GameStageClear)); 	//display gamestageclear message for awhile whilst to next level

			if(pMain.TimeToNextLevel >= 40 && !pMain.GameCompletedFlag)		//allow some time for the user to read stageclear message
			{
				// Passing level 3 marks the game completed. Otherwise play moves to the zone
				// screen with the matching image, and QuitFlag is cleared so no quit prompt
				// carries over.
				Level++;
				if(Level > 3)
				{
					pMain.BossDead = false;
					pMain.GameCompletedFlag = true;
				}
				else
				{
					GameState = 3;
					pMain.Background = null;
					switch(Level)
					{
						case 1:
 							try
 							{
 								pMain.Background = Image.createImage("/Zone1Screen.png");
 							}
 							catch (IOException e)  {}
						break;
						case 2:
 							try
 							{
 								pMain.Background = Image.createImage("/Zone2Screen.png");
 							}
 							catch (IOException e)  {}
						break;
						case 3:
							try
 							{
 								pMain.Background = Image.createImage("/Zone3Screen.png");
 							}
 							catch (IOException e)  {}
						break;
					}
					QuitFlag = false;
				}
			}
			CurrentFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			g.setFont(CurrentFont);
			// Frame-rate overlay, drawn last in the small font.
			drawFps(g);
		}//end state loops
	}

    /**
     * Two fills give a one-pixel grey border: a 108x15 box, for example, leaves a 106x13 black
     * inside.
     */
    private static void drawMenuBox(Graphics g, int x, int y, int width, int height)
    {
		g.setColor(0x444444);
		g.fillRect(x, y, width, height);
		g.setColor(0x000000);
		g.fillRect(x + 1, y + 1, width - 2, height - 2);
    }

	public static String GetString(int Index)
	{
		// Plain array lookup, so an index outside pData.LocaleStrings throws
		// ArrayIndexOutOfBoundsException.
		return pData.LocaleStrings[Index];
	}

	public static String GetAboutString(int Index)
	{
		// Same lookup against pData.AboutStrings.
		return pData.AboutStrings[Index];
	}

	/**
	 * Title score line: Score from the last game on the left and HiScore from mid-screen, each
	 * with a one-pixel black shadow. Moving ScoreColour on each frame makes Best pulse.
	 */
	private static void drawScores(Graphics g)
	{
		//draw hiscores
		CurrentFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		g.setFont(CurrentFont);
		g.setClip(0, 0, pDevice.ScreenWidth, pDevice.ScreenHeight);
		g.setColor(0x000000);
		g.drawString("Last: " + Score, 1, 2, Graphics.TOP|Graphics.LEFT);
		g.setColor(0xFFFFFF);
		g.drawString("Last: " + Score, 2, 1, Graphics.TOP|Graphics.LEFT);
		g.setColor(0x000000);

		g.drawString("Best: " + HiScore, (pDevice.ScreenWidth >> 1) + 2 - 1, 2, Graphics.TOP|Graphics.LEFT);
		g.setColor(ScoreColour, ScoreColour, ScoreColour);
		g.drawString("Best: " + HiScore, (pDevice.ScreenWidth >> 1) + 2, 1, Graphics.TOP|Graphics.LEFT);
		ScoreColour+=16;
		if(ScoreColour > 255) ScoreColour = 160;
	}

	/**
	 * Clamps both scores to five digits and raises HiScore to Score when passed; during play this
	 * is where the best score is kept current.
	 */
	private static void drawHud(Graphics g)
	{
		if(Score > 99999) Score = 99999;
		if(HiScore > 99999) HiScore = 99999;
		if(Score > HiScore) HiScore = Score;//also update
		CurrentFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		g.setFont(CurrentFont);
		// doPaint narrowed the clip to the playfield, so it is widened again before drawing the
		// score.
		g.setClip(0, 0, pDevice.ScreenWidth, pDevice.ScreenHeight);
		g.setColor(0x000000);
		g.drawString("SC: " + Score, 1, 2, Graphics.TOP|Graphics.LEFT);
		g.setColor(0xFFFFFF);
		g.drawString("SC: " + Score, 2, 1, Graphics.TOP|Graphics.LEFT);
	}

	/**
	 * Counts paint calls. When more than 1000 ms has passed since LastTime, the count becomes
	 * FramesPerSecond and starts again. LastTime begins at 0, so the first call rolls over at once
	 * and shows 0.
	 */
	private static void drawFps(Graphics g)
	{
		if(FPSToggleFlag)
		{
			if(System.currentTimeMillis() - LastTime > 1000)
			{
				LastTime = System.currentTimeMillis();
				FramesPerSecond = FrameCount;
				FrameCount = 0;
			}
			else
			{
				FrameCount++;
			}
			g.setClip(0, 0, pDevice.ScreenWidth, pDevice.ScreenHeight);
			// Rates below 10 are drawn in red, otherwise green, each over a black shadow.
			if(FramesPerSecond < 10)
			{
				g.setColor(0x000000);
				g.drawString(FramesPerSecond + " FPS", 1, pDevice.TileHeight + 1, Graphics.TOP|Graphics.LEFT);
				g.setColor(0xFF0000);
				g.drawString(FramesPerSecond + " FPS", 2, pDevice.TileHeight, Graphics.TOP|Graphics.LEFT);
			}
			else
			{
				g.setColor(0x000000);
                	        g.drawString(FramesPerSecond + " FPS", 1, pDevice.TileHeight + 1, Graphics.TOP|Graphics.LEFT);
				g.setColor(0x00FF00);
				g.drawString(FramesPerSecond + " FPS", 2, pDevice.TileHeight, Graphics.TOP|Graphics.LEFT);
			}
		}
	}


	//messages etc.
	public static void DrawTimedMessage(Graphics g, String Text)
	{
		// Eight black copies around the centre and a white copy in the middle give a one-pixel
		// outline. The top edge is half of (ScreenHeight - UnusedAreaHeight - FontSize); for
		// example, (208 - 0 - 16) >> 1 = 96.
		DrawStringCenter(g, Text, (pDevice.ScreenWidth >> 1) - 1, ((((pDevice.ScreenHeight - pDevice.UnusedAreaHeight) - pDevice.FontSize) >> 1)) - 1, 0x000000);
		DrawStringCenter(g, Text, (pDevice.ScreenWidth >> 1), ((((pDevice.ScreenHeight - pDevice.UnusedAreaHeight) - pDevice.FontSize) >> 1)) - 1, 0x000000);
		DrawStringCenter(g, Text, (pDevice.ScreenWidth >> 1) + 1, ((((pDevice.ScreenHeight - pDevice.UnusedAreaHeight) - pDevice.FontSize) >> 1)) - 1, 0x000000);
		DrawStringCenter(g, Text, (pDevice.ScreenWidth >> 1) - 1, (((pDevice.ScreenHeight - pDevice.UnusedAreaHeight) - pDevice.FontSize) >> 1), 0x000000);
		DrawStringCenter(g, Text, (pDevice.ScreenWidth >> 1) + 1, (((pDevice.ScreenHeight - pDevice.UnusedAreaHeight) - pDevice.FontSize) >> 1), 0x000000);
		DrawStringCenter(g, Text, (pDevice.ScreenWidth >> 1) - 1, ((((pDevice.ScreenHeight - pDevice.UnusedAreaHeight) - pDevice.FontSize) >> 1)) + 1, 0x000000);
		DrawStringCenter(g, Text, (pDevice.ScreenWidth >> 1), ((((pDevice.ScreenHeight - pDevice.UnusedAreaHeight) - pDevice.FontSize) >> 1)) + 1, 0x000000);
		DrawStringCenter(g, Text, (pDevice.ScreenWidth >> 1) + 1, ((((pDevice.ScreenHeight - pDevice.UnusedAreaHeight) - pDevice.FontSize) >> 1)) + 1, 0x000000);
		DrawStringCenter(g, Text, (pDevice.ScreenWidth >> 1), (((pDevice.ScreenHeight - pDevice.UnusedAreaHeight) - pDevice.FontSize) >> 1), 0xFFFFFF);

		if(!PauseFlag)  MessageDelay--;//only decrement timer if in play
	}

	public static void DrawAboutMessage(Graphics g, String Text, int TextYPos)
	{
		// Same outline as the timed messages, but at a given row.
		DrawStringCenter(g, Text, ((pDevice.ScreenWidth >> 1) - 1), TextYPos - 1, 0x000000);
		DrawStringCenter(g, Text, (pDevice.ScreenWidth >> 1), TextYPos - 1, 0x000000);
		DrawStringCenter(g, Text, ((pDevice.ScreenWidth >> 1) + 1), TextYPos - 1, 0x000000);

		DrawStringCenter(g, Text, ((pDevice.ScreenWidth >> 1) - 1), TextYPos, 0x000000);
		DrawStringCenter(g, Text, ((pDevice.ScreenWidth >> 1) + 1), TextYPos, 0x000000);

		DrawStringCenter(g, Text, ((pDevice.ScreenWidth >> 1) - 1), TextYPos + 1, 0x000000);
		DrawStringCenter(g, Text, (pDevice.ScreenWidth >> 1), TextYPos + 1, 0x000000);
		DrawStringCenter(g, Text, ((pDevice.ScreenWidth >> 1) + 1), TextYPos + 1, 0x000000);

		DrawStringCenter(g, Text, (pDevice.ScreenWidth >> 1), TextYPos, 0xFFFFFF);

		// Counts down MessageDelay on every call, eight times per About frame; entering play
		// resets it to MessageTime.
		MessageDelay--;
	}

	//outputs outlined text
	public static void DrawString(Graphics g, String Text, int x, int y)
	{
		// (x, y) is the top-left of the text. The clip is widened first so the outline is not cut
		// off by the playfield clip.
		g.setClip(0, 0, pDevice.ScreenWidth, pDevice.ScreenHeight);

		g.setColor(0x000000);
		g.drawString(Text, x - 1, y - 1, Graphics.TOP|Graphics.LEFT);
		g.drawString(Text, x, y - 1, Graphics.TOP|Graphics.LEFT);
		g.drawString(Text, x + 1, y - 1, Graphics.TOP|Graphics.LEFT);

		g.drawString(Text, x - 1, y, Graphics.TOP|Graphics.LEFT);
		g.drawString(Text, x + 1, y, Graphics.TOP|Graphics.LEFT);

		g.drawString(Text, x - 1, y + 1, Graphics.TOP|Graphics.LEFT);
		g.drawString(Text, x, y + 1, Graphics.TOP|Graphics.LEFT);
		g.drawString(Text, x + 1, y + 1, Graphics.TOP|Graphics.LEFT);
		g.setColor(0xFFFFFF);
		g.drawString(Text, x, y, Graphics.TOP|Graphics.LEFT);
	}

	//outputs centered titles etc.
	public static void DrawStringCenter(Graphics g, String Text,int x, int y, int Colour)
	{
		// HCENTER makes x the horizontal centre of the text and y its top.
		g.setClip(0, 0, pDevice.ScreenWidth, pDevice.ScreenHeight);

		g.setColor(Colour);
		g.drawString(Text, x, y, Graphics.HCENTER|Graphics.TOP);
	}

	/**
	 * Runs on the UI event thread without the canvas lock, changing the same static flags that
	 * updateState and doPaint read.
	 */
	public void keyPressed(int keyCode)
	{
		if(initialised)
		{
			// The star key mute only works while unpaused with a volume control present; the music
			// keeps running at level 0.
			if(!PauseFlag && pDevice.SoundEngine == pMain.ON)
			{
				if(Control != null)
				{
					switch(keyCode)
					{
						case Canvas.KEY_STAR:
							ToggleSound = !ToggleSound;
							if(ToggleSound) Control.setLevel(musicVolume);
							else Control.setLevel(0);
						break;
					}
				}
			}
			switch(GameState)
			{
				case 0:
					if(keyCode == Canvas.KEY_NUM2 || keyCode == pDevice.KEY_UP_ARROW)
					{
						menuSelection--;
						// Clamped to 0..3 with no wrap-around.
						if(menuSelection <= 0)  menuSelection = 0;
					}
					else if(keyCode == Canvas.KEY_NUM8 || keyCode == pDevice.KEY_DOWN_ARROW)
					{
						menuSelection++;
						if(menuSelection >= (menuItems - 1))   menuSelection = menuItems - 1;
					}

					//proceed to sub states
					if(keyCode == Canvas.KEY_NUM5 || keyCode == pDevice.SOFTKEY3)
					{
						switch(menuSelection)
						{
							case 0:
								// New Game stops the title music, shows the zone screen for
								// StartLevel and resets the score and the pMain player stock
								// before play starts.
								StopSound();
								GameState = 3;
								pMain.Background = null;

								Level = StartLevel;
								switch(Level)
									{
										case 1:
											try
											{
												pMain.Background = Image.createImage("/Zone1Screen.png");
											}
											catch (IOException e)  {}
										break;
										case 2:
											try
											{
												pMain.Background = Image.createImage("/Zone2Screen.png");
											}
											catch (IOException e)  {}
										break;
										case 3:
											try
											{
												pMain.Background = Image.createImage("/Zone3Screen.png");
											}
											catch (IOException e)  {}
										break;
									}
								QuitFlag = false;
								FPSToggleFlag = false;
								Score = 0;
								pMain.Lives = 3;
								pMain.Energy = pMain.FullEnergy;
								pMain.Ammo = 1;
								pMain.Grenades = 1;
								pMain.Shields = 1;

								pMain.AmmoX2Timer = 0;
								pMain.WeaponPower = 1;
								pMain.GrenadeExplodeFlag = false;
								pMain.GrenadeDamageFlag = false;
								pMain.ShieldTimer = 0;
								pCanvas.JoyStick = 0;//avoid reaction on menu keystrokes
							break;
							case 1:
								// Help shows HelpScreen.png; the title music keeps playing.
								GameState = 1;
								pMain.Background = null;//free
 								try
 								{
 									pMain.Background = Image.createImage("/HelpScreen.png");
 								}
 								catch (IOException e)  {}
								QuitFlag = false;
								pCanvas.JoyStick = 0;//avoid reaction on menu keystrokes
							break;
							case 2:
								// Background is cleared so the gradient shows. The pMain sprites
								// and map scroll are reset before Game.draw runs in the About
								// state.
								pMain.Background = null;
								FadeRed = 0; FadeBlue = 0; ColourFlipFlop = false; //reset fade colours
								pMain.GameCompletedFlag = false;//also reset games completed flag
								PauseFlag = false;

								pMain.DeleteAllSprites();
								pMain.BossTime = 0;
								pMain.MapX = 0; pMain.MapY = 0;
								pMain.ShiftX = 0; pMain.ShiftY = 0;

								pCanvas.JoyStick = 0;//avoid reaction on menu keystrokes
								GameState = 2;
							break;
							case 3:
								// The player is closed before the MIDlet is asked to exit.
								DestroyMp();
								midlet.ExitRequested();
							break;
						}
					}
				break;
				case 1:
					// Any confirm or soft key returns to the title. The image is loaded here and
					// QuitFlag cleared, so updateState does not restart the music that is already
					// playing.
					if(keyCode == Canvas.KEY_NUM5 || keyCode == pDevice.SOFTKEY1 || keyCode == pDevice.SOFTKEY2 || keyCode == pDevice.SOFTKEY3)
					{
						GameState = 0;
						pMain.Background = null;//free
 						try
 						{
 							pMain.Background = Image.createImage("/TitleScreen.png");
 						}
 						catch (IOException e)  {}
						QuitFlag = false;
	     				pMain.SelectBoxPos = 0;//reset cursor
						pCanvas.JoyStick = 0;//avoid reaction on menu keystrokes
					}
				break;
				case 2:
					if(keyCode == Canvas.KEY_NUM5 || keyCode == pDevice.SOFTKEY1 || keyCode == pDevice.SOFTKEY2 || keyCode == pDevice.SOFTKEY3)
					{
						GameState = 0;
						pMain.Background = null;//free
 						try
 						{
 							pMain.Background = Image.createImage("/TitleScreen.png");
 						}
 						catch (IOException e)  {}
						QuitFlag = false;
	     				pMain.SelectBoxPos = 0;//reset cursor
						pCanvas.JoyStick = 0;//avoid reaction on menu keystrokes
					}
				break;
				case 3:
					if(keyCode == Canvas.KEY_NUM5 || keyCode == pDevice.SOFTKEY1 || keyCode == pDevice.SOFTKEY2 || keyCode == pDevice.SOFTKEY3)
					{
						// Zone to play: pMain builds the level, NewLevelFlag and a fresh
						// MessageDelay bring up GO, and the per-level power-ups are reset.
						GameState = 4;
						pMain.InitLevel();

						pMain.NewLevelFlag = true; //flag for the GO message
						pMain.GameCompletedFlag = false;//also reset games completed flag
						PauseFlag = false;
						QuitFlag = false;
						MessageDelay = MessageTime; //number of ticks to display time message e.g. "GAME COMPLETED"

						pMain.AmmoX2Timer = 0;//reset all persistent
						pMain.WeaponPower = 1;
						pMain.GrenadeExplodeFlag = false;
						pMain.GrenadeDamageFlag = false;
						pMain.ShieldTimer = 0;
						pCanvas.JoyStick = 0;//avoid reaction on menu keystrokes
					}
				break;
				case 4:
					switch(keyCode)
					{
						case Canvas.KEY_POUND:
							// The pound key toggles the FPS overlay at any time during play.
							if(FPSToggleFlag)  FPSToggleFlag = false;
							else FPSToggleFlag = true;
						break;
					}

					if(!pMain.PlayerDeadFlag && !PauseFlag && !QuitFlag && !pMain.GameCompletedFlag)//player active?
					{
						// Cleared first so only one direction or fire code is held; when several
						// branches could match, the earlier one wins.
						pCanvas.JoyStick = 0; //reset
						if(keyCode == Canvas.KEY_NUM2 || keyCode == pDevice.KEY_UP_ARROW)
						{
							pCanvas.JoyStick = 1; //up
						}
						else if(keyCode == Canvas.KEY_NUM8 || keyCode == pDevice.KEY_DOWN_ARROW)
						{
							pCanvas.JoyStick = 2; //down
						}
						else if(keyCode == Canvas.KEY_NUM4 || keyCode == pDevice.KEY_LEFT_ARROW)
						{
							pCanvas.JoyStick = 3; //left
						}
						else if(keyCode == Canvas.KEY_NUM6 || keyCode == pDevice.KEY_RIGHT_ARROW)
						{
							pCanvas.JoyStick = 4; //right
						}
						else if(keyCode == Canvas.KEY_NUM5 || keyCode == pDevice.SOFTKEY3)
						{
							pCanvas.JoyStick = 5; //fire
						}

						// The grenade spawns one small-sprite width to the right and one and a
						// half small-sprite heights below the player's position. Its vertical
						// speed is -(MoveSpeed << 8), for example -512 when MoveSpeed is 2.
						if(keyCode == Canvas.KEY_NUM1 && pMain.Grenades > 0) //keys 1 for grenade
						{
							pMain.Grenades--; //decrease right away
							int x = pMain.Sprite[pMain.PlayerSprite][pMain.SprXPos];
							int y = pMain.Sprite[pMain.PlayerSprite][pMain.SprYPos] + (pDevice.SpriteSmallHeight >> 1);
							int GrenadeUpVel = -(pDevice.MoveSpeed << 8);
							pMain.CreateSprite(pMain.COMMON, pMain.TYPE_GRENADE, pMain.SMALL, x + pDevice.SpriteSmallWidth, y + pDevice.SpriteSmallHeight, 0, GrenadeUpVel, 0, 0, 0);
						}
						// The shield starts only when none is running; the shield sprite's type is
						// set so it shows.
						if(keyCode == Canvas.KEY_NUM3 && pMain.Shields > 0 && pMain.ShieldTimer == 0) //keys 3 for shield, not while one is running
						{
							pMain.Shields--; //decrease right away
							pMain.ShieldTimer = pMain.ShieldTime; //switches the shield on
      						pMain.Sprite[pMain.ShieldSprite][pMain.SprType] = pMain.TYPE_SHIELD;
						}
					}

					if(keyCode == pDevice.SOFTKEY1 && !pMain.GameCompletedFlag)//cannot pause at this juncture.. Instead use main menu.
					{
						// Unpausing also drops any quit prompt and restores the music volume;
						// pausing mutes it.
						if(PauseFlag)
						{
							PauseFlag = false;
							QuitFlag = false;
							QuitAgainFlag = false;
							if(ToggleSound && Control != null) Control.setLevel(musicVolume);
						}
						else {
							if(ToggleSound && Control != null) Control.setLevel(0);
							 PauseFlag = true;
							}
					}
					// Quitting takes two steps. The first SOFTKEY2 sets QuitFlag, QuitAgainFlag
					// and PauseFlag; the second returns to the title with QuitFlag true, so
					// updateState reloads the title image and restarts the music.
					if(keyCode == pDevice.SOFTKEY2 && QuitAgainFlag) //first QuitFlag then QuitAgainFlag
					{
						GameState = 0;
						QuitFlag = true;
					 	QuitAgainFlag = false;
						PauseFlag = false; 		//reset to avoid dupl pause
					}
					else if(GameState == 4 && keyCode == pDevice.SOFTKEY2)//this assurance is not really needed!!
					{
						QuitFlag = true;
						QuitAgainFlag = true;
						PauseFlag = true;
					}
					// While paused, every key press keeps the volume at 0.
					if(PauseFlag == true && Control != null)  Control.setLevel(0);
				break;
			}
		}
	}

	/**
	 * Releasing any direction or fire key clears JoyStick while the player is active, even if
	 * another such key is still held.
	 */
	public void keyReleased(int keyCode)
	{
		if(initialised)
		{
			switch(GameState)
			{
				case 4 :
					if(!PauseFlag && !QuitFlag && !pMain.GameCompletedFlag)//player active?
					{
						if(keyCode == Canvas.KEY_NUM2 || keyCode == pDevice.KEY_UP_ARROW
							|| keyCode == Canvas.KEY_NUM8 || keyCode == pDevice.KEY_DOWN_ARROW
							|| keyCode == Canvas.KEY_NUM4 || keyCode == pDevice.KEY_LEFT_ARROW
							|| keyCode == Canvas.KEY_NUM6 || keyCode == pDevice.KEY_RIGHT_ARROW
							|| keyCode == Canvas.KEY_NUM5 || keyCode == pDevice.SOFTKEY3)
						{
							pCanvas.JoyStick = 0; //reset
						}
					}
				break;
			}
		}
	}

	//audio engine
	public void InitSound(String fName,byte Type)	//e.g. InitSound("/Music.mid",pCanvas.MID);
	{
		// Does nothing when sound is off.
		if(!pCanvas.UseSoundEngine) return;	//is sound disabled?

      		// Any earlier player is stopped and closed first, so only one exists at a time.
      		if(musicPlayer != null) DestroyMp();

		try
		{
			switch(Type)
			{
        			case MID:
        				// The file is read from the application's resources with the standard MIDI
        				// content type.
        				musicPlayer = Manager.createPlayer(getClass().getResourceAsStream(fName), "audio/midi");
        			break;
        			case WAV:
       	 				musicPlayer = Manager.createPlayer(getClass().getResourceAsStream(fName), "audio/x-wav");
        			break;
			}
        		// realize then prefetch moves the player to PREFETCHED, the state PlaySound waits
        		// for.
        		musicPlayer.realize();
        		musicPlayer.prefetch();
        		Control = (VolumeControl)musicPlayer.getControl("VolumeControl");
		}
        	catch (Exception e){System.out.println(e); pCanvas.UseSoundEngine = false;}//engine error/not present/unplayable format
	}

	public void PlaySound(int LoopCount) //e.g. PlaySound(pCanvas.ONCE);
	{
    		if(pCanvas.UseSoundEngine && musicPlayer != null)
    		{
        		// Spins until the player reports PREFETCHED, which InitSound's prefetch normally
        		// has already reached.
        		while(!ReadyForPlay()){}//delay loop

			try
			{
				// Applies the current mute state before starting, so a muted game starts the music
				// silently.
				if(Control != null && ToggleSound)
				{
					Control.setLevel(musicVolume);
				}
				else if(Control != null && !ToggleSound)
				{
					Control.setLevel(0);
				}
        			musicPlayer.setLoopCount(LoopCount);
        			musicPlayer.start();
			}
        		catch (Exception e){System.out.println(e);}//engine error/not present/unplayable format
    		}
	}

	public boolean ReadyForPlay()
	{
		// Needs a non-null musicPlayer; callers check it first.
		return musicPlayer.getState() == Player.PREFETCHED; //sound object is ready to be played
	}

	public void StopSound()
	{
		if(pCanvas.UseSoundEngine && musicPlayer != null)
    		{
        		// Stopping is attempted only while the player is playing.
        		if(musicPlayer.getState() == Player.STARTED)
        		{
        			try
				{
        				// stop returns a started player to PREFETCHED, so PlaySound can start it
        				// again without calling InitSound.
        				musicPlayer.stop();
				}
        			catch (Exception e){System.out.println(e);}//engine error/not present/unplayable format
        		}
    		}
	}

	public void SetVolume(int NewVolume)
	{
		if(pCanvas.UseSoundEngine && musicPlayer != null)
    		{
			// The new level is stored and applied only while a player exists; otherwise the call
			// is ignored.
			musicVolume = NewVolume;
        		if(Control != null)
			{
				Control.setLevel(NewVolume);
        		}
    		}
	}

	public void DestroyMp()
	{
		if(pCanvas.UseSoundEngine && musicPlayer != null)
    		{
        		if(musicPlayer != null)
			{
				// Stops the player, spins until it has left STARTED, then closes it. The field is
				// cleared so InitSound builds a fresh one.
				StopSound();
				while(musicPlayer.getState() == Player.STARTED)
				{
					//wait
				}
        			musicPlayer.close();
        			musicPlayer = null;
        		}
		}
	}




}
