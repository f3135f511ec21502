/*
 * Boots the game once and runs every test against that one live MIDlet, so pMain's and pCanvas's
 * static state carries over from test to test. NAME_ASCENDING runs the a tests, then the b tests,
 * then z15Quit. Each test reaches its own screen through toTitle, menu and newGame, and none
 * relies on where the previous one left the game. Inside synchronized blocks, tick drives
 * pMain.draw directly, and put, find and count read and write pMain.Sprite.
 */
package project;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * A test for each of the game's jobs, then the rules they rest on. The real pMIDlet runs in
 * MicroEmulator's headless launcher on the 240x320 device; the tests press keys through
 * pCanvas.keyPressed and read the state the game keeps. Where a test needs exact ticks it holds
 * the canvas's lock, which stops the game loop, and calls Game.draw itself.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class pGameTest
{
	private static pMIDlet midlet;
	private static pCanvas canvas;
	private static Graphics screen;

	@BeforeClass
	public static void startPhone()
	{
		// The system class loader option loads the game's classes through this test's own loader,
		// so the pMain and pCanvas statics read here are the running game's.
		Headless.main(new String[] {"--usesystemclassloader", "--device", "org/microemu/device/large/device.xml", "project.pMIDlet"});
		midlet = (pMIDlet)MIDletBridge.getCurrentMIDlet();
		canvas = (pCanvas)Display.getDisplay(midlet).getCurrent();
		screen = Image.createImage(pDevice.ScreenWidth, pDevice.ScreenHeight).getGraphics();
	}

	private static void waitFor(String what, BooleanSupplier done) throws InterruptedException
	{
		// Polls every 20 ms, at most 500 times (about ten seconds), then checks once more so a
		// condition met on the last poll still passes.
		for(int i = 0; i < 500 && !done.getAsBoolean(); i++)  Thread.sleep(20);
		assertTrue(what, done.getAsBoolean());
	}

	private static void press(int key)
	{
		// Releasing at once suits single presses; a held direction is sent with keyPressed alone
		// and released later, as a06Play does.
		canvas.keyPressed(key);
		canvas.keyReleased(key);
	}

	//pCanvas's private state
	private static Object field(String name)
	{
		try
		{
			Field f = pCanvas.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(canvas);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	private static int music()
	{
		Player p = (Player)field("musicPlayer");
		// Gives 0 with no player. Player.CLOSED is also 0, so a closed player and a missing one
		// read alike, and both differ from STARTED.
		return p == null ? 0 : p.getState();
	}

	private static void toTitle() throws InterruptedException
	{
		// Key 5 is pressed on Help, About and the zone screen. On the zone screen it starts play
		// (newGame sees 3 turn into 4), which the steps below then quit.
		if(pCanvas.GameState == 1 || pCanvas.GameState == 2 || pCanvas.GameState == 3)  press(Canvas.KEY_NUM5);
		waitFor("out of the zone screen", () -> pCanvas.GameState != 3);
		// In play the first SOFTKEY2 only asks to quit and sets QuitAgainFlag, as a12PauseAndQuit
		// shows. At game over or game completed that flag is already set, so a single press
		// leaves.
		if(pCanvas.GameState == 4 && !pCanvas.QuitAgainFlag)  press(pDevice.SOFTKEY2);
		if(pCanvas.GameState == 4)  press(pDevice.SOFTKEY2);
		waitFor("title", () -> pCanvas.GameState == 0 && !pCanvas.QuitFlag);
	}

	private static void menu(int item) throws InterruptedException
	{
		toTitle();
		// The selection stops at 0 and at 3, as a02TitleMenu shows, so four presses of 2 put it on
		// the top item. The item number then counts down the list: 0 New Game, 1 Help, 2 About, 3
		// Quit.
		for(int i = 0; i < 4; i++)  press(Canvas.KEY_NUM2);
		for(int i = 0; i < item; i++)  press(Canvas.KEY_NUM8);
		press(Canvas.KEY_NUM5);
	}

	private static void newGame() throws InterruptedException
	{
		menu(0);
		assertEquals(3, pCanvas.GameState);
		press(Canvas.KEY_NUM5);
		assertEquals(4, pCanvas.GameState);
	}

	//exact ticks: call only while holding the canvas's lock
	private static void tick(int n)
	{
		for(int i = 0; i < n; i++)  canvas.Game.draw(screen);
	}

	private static int find(int type)
	{
		for(int i = 0; i < pMain.MaxSprites; i++)  if(pMain.Sprite[i][pMain.SprType] == type) return i;
		return -1;
	}

	private static int count(int type)
	{
		int n = 0;
		for(int i = 0; i < pMain.MaxSprites; i++)  if(pMain.Sprite[i][pMain.SprType] == type) n++;
		return n;
	}

	private static int[] put(int bank, int type, int size, int x, int y, int hits, int kind)
	{
		// Zero velocity keeps the sprite where it is put. CreateSprite returns no slot, so the
		// loop below searches from the top slot down for the given type and position. If the table
		// is full the sprite is dropped, and the search yields null or an older sprite that
		// matches.
		pMain.CreateSprite(bank, type, size, x, y, 0, 0, hits, 0, kind);
		for(int i = pMain.MaxSprites - 1; i >= 0; i--)
		{
			int[] s = pMain.Sprite[i];
			if(s[pMain.SprType] == type && s[pMain.SprXPos] == x && s[pMain.SprYPos] == y) return s;
		}
		return null;
	}

	private static int[] player()
	{
		return pMain.Sprite[pMain.PlayerSprite];
	}

	//an enemy right in front of the player, where its shots go
	private static int[] enemyAhead(int hits)
	{
		// Four pixels clear of the player's right edge and level with it. It does not touch the
		// player but sits in the path of each volley, which starts at that edge within the
		// player's height.
		return put(pMain.LEVEL, pMain.TYPE_ENEMY, pMain.LARGE, player()[pMain.SprXPos] + pDevice.SpriteLargeWidth + 4, player()[pMain.SprYPos], hits, 0);
	}

	@Test
	public void a01Start() throws Exception
	{
		waitFor("publisher logo", () -> pCanvas.GameState == -2 && pMain.Background != null);
		waitFor("engine logo", () -> pCanvas.GameState == -1);
		waitFor("title", () -> pCanvas.GameState == 0 && !pCanvas.QuitFlag);
		assertNotNull(pMain.Background);
		waitFor("title music", () -> pCanvas.Control != null);
		assertEquals(Player.STARTED, music());
	}

	@Test
	public void a02TitleMenu() throws Exception
	{
		toTitle();
		for(int i = 0; i < 6; i++)  press(Canvas.KEY_NUM8);
		assertEquals(3, field("menuSelection"));
		press(pDevice.KEY_UP_ARROW);
		assertEquals(2, field("menuSelection"));
		for(int i = 0; i < 6; i++)  press(Canvas.KEY_NUM2);
		assertEquals(0, field("menuSelection"));
	}

	@Test
	public void a03Help() throws Exception
	{
		menu(1);
		assertEquals(1, pCanvas.GameState);
		assertNotNull(pMain.Background);
		press(pDevice.SOFTKEY1);
		assertEquals(0, pCanvas.GameState);
	}

	@Test
	public void a04About() throws Exception
	{
		menu(2);
		assertEquals(2, pCanvas.GameState);
		waitFor("colour bands shift", () -> pCanvas.FadeBlue > 2);
		press(Canvas.KEY_NUM5);
		assertEquals(0, pCanvas.GameState);
	}

	@Test
	public void a05NewGame() throws Exception
	{
		pCanvas.Score = 500;
		menu(0);
		assertEquals(3, pCanvas.GameState);
		assertTrue("title music stopped", music() != Player.STARTED);
		press(Canvas.KEY_NUM5);
		assertEquals(4, pCanvas.GameState);
		assertTrue(pMain.NewLevelFlag);
		assertEquals(0, pCanvas.Score);
		assertEquals(3, pMain.Lives);
		assertEquals(4, pMain.Energy);
		assertEquals(1, pMain.Grenades);
		assertEquals(1, pMain.Shields);
		waitFor("in-game music", () -> !pCanvas.StartMusic);
		assertEquals(Player.STARTED, music());
	}

	@Test
	public void a06Play() throws Exception
	{
		newGame();
		int[] p = player();
		int y = p[pMain.SprYPos];
		canvas.keyPressed(Canvas.KEY_NUM8);
		waitFor("moves down", () -> p[pMain.SprYPos] > y);
		canvas.keyPressed(Canvas.KEY_NUM2);
		waitFor("moves up", () -> p[pMain.SprYPos] < y);
		canvas.keyPressed(pDevice.KEY_RIGHT_ARROW);
		// Once the player's centre reaches mid-screen, right scrolls the map instead. So MapX
		// above 2 means three or more tile widths have scrolled while x stays near the middle.
		waitFor("map scrolls", () -> pMain.MapX > 2);
		assertTrue("scrolls from the middle", p[pMain.SprXPos] <= pDevice.ScreenWidth >> 1);
		waitFor("enemies come in", () -> find(pMain.TYPE_ENEMY) >= 0);
		int x = p[pMain.SprXPos];
		canvas.keyPressed(Canvas.KEY_NUM4);
		waitFor("moves left", () -> p[pMain.SprXPos] < x);
		canvas.keyReleased(Canvas.KEY_NUM4);
		synchronized(canvas)
		{
			for(int i = 0; i < pMain.MaxSprites; i++)  if(pMain.Sprite[i][pMain.SprType] == pMain.TYPE_ENEMY) pMain.Sprite[i][pMain.SprType] = pMain.TYPE_NONE;
			int[] enemy = enemyAhead(1);
			long score = pCanvas.Score;
			canvas.keyPressed(Canvas.KEY_NUM5);
			// The shot moves in the tick it is fired and the hit test follows, so the
			// one-hit-point enemy falls well within two ticks.
			tick(2);
			canvas.keyReleased(Canvas.KEY_NUM5);
			assertEquals(pMain.TYPE_EXPLOSION, enemy[pMain.SprType]);
			assertEquals(score + pMain.EnemyScore, pCanvas.Score);
		}
	}

	@Test
	public void a07Grenade() throws Exception
	{
		newGame();
		synchronized(canvas)
		{
			int[] enemy = put(pMain.LEVEL, pMain.TYPE_ENEMY, pMain.LARGE, 150, 0, 99, 0);
			press(Canvas.KEY_NUM1);
			assertEquals(0, pMain.Grenades);
			int[] grenade = pMain.Sprite[find(pMain.TYPE_GRENADE)];
			int y = grenade[pMain.SprYPos];
			tick(1);
			assertTrue("rises", grenade[pMain.SprYPos] < y);
			// The loop stops on the landing tick, when both flags are set. The blast's damage is
			// dealt at the start of the next Tick, so one more tick is needed before the hit
			// points drop by GrenadeHits and GrenadeDamageFlag clears.
			for(int i = 0; i < 60 && !pMain.GrenadeExplodeFlag; i++)  tick(1);
			assertTrue("explodes", pMain.GrenadeExplodeFlag && pMain.GrenadeDamageFlag);
			assertTrue("landed low", grenade[pMain.SprYPos] > y);
			tick(1);
			assertEquals(99 - pMain.GrenadeHits, enemy[pMain.SprHits]);
			assertFalse(pMain.GrenadeDamageFlag);
			press(Canvas.KEY_NUM1);
			assertEquals(0, pMain.Grenades);
			assertEquals("none thrown at 0", -1, find(pMain.TYPE_GRENADE));
		}
	}

	@Test
	public void a08Shield() throws Exception
	{
		newGame();
		synchronized(canvas)
		{
			press(Canvas.KEY_NUM3);
			assertEquals(0, pMain.Shields);
			assertEquals(pMain.ShieldTime, pMain.ShieldTimer);
			pMain.Shields = 1;
			tick(1);
			press(Canvas.KEY_NUM3);
			assertEquals("refused while one runs", 1, pMain.Shields);
			// Hits are tested before the timer counts down. The timer reads 99 after the first
			// tick and 1 after 98 more. The next tick brings it to 0 and clears the shield sprite,
			// and the enemy on the player costs one Energy on the tick after that.
			put(pMain.LEVEL, pMain.TYPE_ENEMY, pMain.LARGE, player()[pMain.SprXPos], player()[pMain.SprYPos], 9, 0);
			tick(pMain.ShieldTime - 2);
			assertEquals("no harm", 4, pMain.Energy);
			assertEquals(pMain.TYPE_SHIELD, pMain.Sprite[pMain.ShieldSprite][pMain.SprType]);
			tick(1);
			assertEquals(0, pMain.ShieldTimer);
			assertEquals(pMain.TYPE_NONE, pMain.Sprite[pMain.ShieldSprite][pMain.SprType]);
			tick(1);
			assertEquals("hurt without a shield", 3, pMain.Energy);
		}
	}

	@Test
	public void a09Pickups() throws Exception
	{
		newGame();
		synchronized(canvas)
		{
			// Kills at 0 makes the kinds start at grenade. The kind is (Kills / 3 - 1) % 5, giving
			// 0 at 3 kills, 1 at 6, and so on up to 4 at 15.
			pMain.Kills = 0;
			int[] p = player();
			//kinds in turn: grenade, shield, ammo, weapon power, double ammo
			int[] before = {pMain.Grenades, pMain.Shields, pMain.Ammo, pMain.WeaponPower};
			for(int kind = 0; kind < 5; kind++)
			{
				for(int i = 0; i < pMain.PickupEvery; i++)
				{
					pCanvas.JoyStick = 5;
					enemyAhead(1);
					tick(4);
				}
				pCanvas.JoyStick = 0;
				int[] pickup = pMain.Sprite[find(pMain.TYPE_PICKUP)];
				pickup[pMain.SprXPos] = p[pMain.SprXPos];
				pickup[pMain.SprYPos] = p[pMain.SprYPos];
				tick(1);
				assertEquals("picked up", -1, find(pMain.TYPE_PICKUP));
			}
			assertEquals(before[0] + 1, pMain.Grenades);
			assertEquals(before[1] + 1, pMain.Shields);
			assertEquals(before[2] + 1, pMain.Ammo);
			assertEquals(before[3] + 1, pMain.WeaponPower);
			// Collect sets 150, and the same Tick then counts down once, leaving 149.
			assertEquals(pMain.AmmoX2Time - 1, pMain.AmmoX2Timer);
		}
	}

	//walks to the map's end and shoots the boss down
	private static void beatBoss() throws Exception
	{
		synchronized(canvas)
		{
			pMain.ShieldTimer = 1000; //no harm on the way
			pCanvas.JoyStick = 4;
			// Holding right scrolls to the map's end, where the boss comes in and BossTime becomes
			// 1; 400 ticks bound the walk.
			for(int i = 0; i < 400 && pMain.BossTime == 0; i++)  tick(1);
			pCanvas.JoyStick = 0;
			int[] boss = pMain.Sprite[find(pMain.TYPE_BOSS)];
			assertTrue("boss at the map's end", pMain.BossTime > 0);
			pMain.ShieldTimer = 1000;
			// With WeaponPower equal to BossHits, the first shot that lands destroys the boss.
			pMain.WeaponPower = pMain.BossHits;
			boss[pMain.SprXPos] = player()[pMain.SprXPos] + pDevice.SpriteLargeWidth + 4;
			boss[pMain.SprYPos] = player()[pMain.SprYPos];
			pCanvas.JoyStick = 5;
			tick(1);
			pCanvas.JoyStick = 0;
			assertTrue(pMain.BossDead);
			// The lock is released next and the loop runs on its own, so the shield must outlast
			// the ticks up to the level's end.
			pMain.ShieldTimer = 60; //and through STAGE CLEAR
		}
		waitFor("music stops", () -> music() != Player.STARTED);
	}

	@Test
	public void a10BossAndStageClear() throws Exception
	{
		newGame();
		for(int level = 1; level <= 3; level++)
		{
			long score = pCanvas.Score;
			beatBoss();
			assertEquals(score + pMain.BossBonus, pCanvas.Score);
			if(level < 3)
			{
				waitFor("next zone screen", () -> pCanvas.GameState == 3);
				assertEquals(level + 1, pCanvas.Level);
				// TimeToNextLevel counts one a tick from BossDead on; the zone screen is expected
				// only after 40 or more.
				assertTrue(pMain.TimeToNextLevel >= 40);
				press(Canvas.KEY_NUM5);
				assertEquals(0, pMain.TimeToNextLevel);
				assertFalse(pMain.BossDead);
			}
		}
		waitFor("game completed", () -> pMain.GameCompletedFlag && pCanvas.QuitAgainFlag);
		assertEquals(4, pCanvas.GameState);
		press(pDevice.SOFTKEY2);
		assertEquals(0, pCanvas.GameState);
	}

	@Test
	public void a11Losing() throws Exception
	{
		newGame();
		synchronized(canvas)
		{
			pCanvas.Score = 1234;
			// With Energy 1 the shot costs a life and Lives goes from 3 to 2. RespawnTimer first
			// counts down in the same tick, so RespawnTime more ticks bring the player back with
			// full Energy.
			pMain.Energy = 1;
			put(pMain.COMMON, pMain.TYPE_ENEMYSHOT, pMain.SMALL, player()[pMain.SprXPos], player()[pMain.SprYPos], 0, 0);
			tick(1);
			assertTrue(pMain.PlayerLostLife);
			assertEquals(2, pMain.Lives);
			tick(pMain.RespawnTime);
			assertFalse("comes back", pMain.PlayerLostLife);
			assertEquals(4, pMain.Energy);
			pMain.Lives = 1;
			pMain.Energy = 1;
			// On the last life the hit on the first tick sets PlayerDeadFlag, and no respawn
			// follows, however many ticks come after.
			put(pMain.LEVEL, pMain.TYPE_ENEMY, pMain.LARGE, player()[pMain.SprXPos], player()[pMain.SprYPos], 9, 0);
			tick(pMain.RespawnTime + 1);
			assertTrue(pMain.PlayerLostLife && pMain.PlayerDeadFlag);
			assertEquals(0, pMain.Lives);
		}
		waitFor("game over", () -> pCanvas.QuitAgainFlag);
		waitFor("music stops", () -> music() != Player.STARTED);
		press(pDevice.SOFTKEY2);
		waitFor("title", () -> pCanvas.GameState == 0 && !pCanvas.QuitFlag);
		assertEquals("Last", 1234, pCanvas.Score);
	}

	@Test
	public void a12PauseAndQuit() throws Exception
	{
		newGame();
		press(Canvas.KEY_NUM1);
		int[] grenade = pMain.Sprite[find(pMain.TYPE_GRENADE)];
		press(pDevice.SOFTKEY1);
		assertTrue(pCanvas.PauseFlag);
		int y = grenade[pMain.SprYPos];
		Thread.sleep(300);
		// While paused, draw skips Tick, so 300 ms of frames leave the grenade where it was.
		assertEquals("frozen", y, grenade[pMain.SprYPos]);
		press(pDevice.SOFTKEY1);
		assertFalse(pCanvas.PauseFlag);
		waitFor("goes on", () -> grenade[pMain.SprYPos] != y);
		press(pDevice.SOFTKEY2);
		assertTrue(pCanvas.PauseFlag && pCanvas.QuitAgainFlag);
		assertEquals(4, pCanvas.GameState);
		press(pDevice.SOFTKEY2);
		assertEquals(0, pCanvas.GameState);
	}

	@Test
	public void a13Sound() throws Exception
	{
		newGame();
		waitFor("in-game music", () -> !pCanvas.StartMusic && pCanvas.Control != null);
		assertEquals(Player.STARTED, music());
		//MicroEmulator's MIDI VolumeControl keeps no level: the mute state is read from pCanvas
		press(Canvas.KEY_STAR);
		// Sound starts on, so the first star press turns ToggleSound false and the second turns it
		// back to true.
		assertFalse(pCanvas.ToggleSound);
		press(Canvas.KEY_STAR);
		assertTrue(pCanvas.ToggleSound);
	}

	@Test
	public void a14Fps() throws Exception
	{
		newGame();
		press(Canvas.KEY_POUND);
		assertTrue(pCanvas.FPSToggleFlag);
		waitFor("frames counted", () -> pCanvas.FramesPerSecond > 0);
		press(Canvas.KEY_POUND);
		assertFalse(pCanvas.FPSToggleFlag);
	}

	@Test
	public void a16HostPause() throws Exception
	{
		newGame();
		canvas.keyPressed(pDevice.KEY_RIGHT_ARROW);
		waitFor("walking", () -> pMain.MapX > 0);
		canvas.keyReleased(pDevice.KEY_RIGHT_ARROW);
		midlet.pauseApp();
		assertNull(canvas.Game);
		assertNull(pMain.Tilelib);
		Thread.sleep(200);
		int mapX = pMain.MapX;
		canvas.keyPressed(pDevice.KEY_RIGHT_ARROW);
		Thread.sleep(300);
		assertEquals("loop stopped", mapX, pMain.MapX);
		// startApp builds a new pMain, which reloads the images, this level's sheet too. MapX and
		// the rest of the static play state carry on from where they were.
		midlet.startApp();
		assertNotNull(canvas.Game);
		assertNotNull(pMain.Tilelib);
		assertNotNull(pMain.SpritesLevelL);
		assertEquals(4, pCanvas.GameState);
		waitFor("play goes on", () -> pMain.MapX > mapX);
		canvas.keyReleased(pDevice.KEY_RIGHT_ARROW);
	}

	@Test
	public void b1HitPointsAndWeaponPower() throws Exception
	{
		newGame();
		synchronized(canvas)
		{
			int[] enemy = enemyAhead(2);
			pCanvas.JoyStick = 5;
			tick(1);
			assertEquals(1, enemy[pMain.SprHits]);
			assertEquals(pMain.TYPE_ENEMY, enemy[pMain.SprType]);
			// FireTimer is 3 after that volley, and fire waits for it to reach 0. So the next
			// volley comes on the fourth tick, the last of these three.
			tick(3);
			assertEquals(pMain.TYPE_EXPLOSION, enemy[pMain.SprType]);
			pMain.WeaponPower = 2;
			enemy = enemyAhead(2);
			// The third volley likewise comes three ticks later, and at WeaponPower 2 a single
			// shot takes both hit points.
			tick(3);
			assertEquals(pMain.TYPE_EXPLOSION, enemy[pMain.SprType]);
			pCanvas.JoyStick = 0;
		}
	}

	@Test
	public void b2AmmoAndAmmoX2Timer() throws Exception
	{
		newGame();
		synchronized(canvas)
		{
			pMain.Ammo = 2;
			pMain.AmmoX2Timer = 2;
			pCanvas.JoyStick = 5;
			tick(1);
			pCanvas.JoyStick = 0;
			assertEquals("twice Ammo", 4, count(pMain.TYPE_SHOT));
			assertEquals(1, pMain.AmmoX2Timer);
			// At 24 pixels a tick the shots leave the 240-pixel screen within these ticks,
			// AmmoX2Timer reaches 0, and FireTimer is back at 0.
			tick(10); //the volley flies off
			assertEquals(0, pMain.AmmoX2Timer);
			pCanvas.JoyStick = 5;
			tick(1);
			pCanvas.JoyStick = 0;
			assertEquals("Ammo", 2, count(pMain.TYPE_SHOT));
		}
	}

	@Test
	public void z15Quit() throws Exception
	{
		// Runs last by name under NAME_ASCENDING, since it closes the music player, drops the game
		// and destroys the MIDlet, so no test can run after it.
		menu(3);
		assertNull("player closed", field("musicPlayer"));
		assertNull(canvas.Game);
		assertNotSame("destroyed", midlet, MIDletBridge.getCurrentMIDlet());
	}
}
