package project;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The world of play (GameState 4): the map, the sprites, the player, enemies, the boss, grenades,
 * shields, pickups and the status panel. Nothing else calls an update, so draw advances play by
 * one tick before drawing it. Play state is static: a new pMain after the host resumes reloads
 * the images and play goes on where it was.
 */
public class pMain
{
	//pDevice.SoundEngine settings
	public static final int OFF = 0;
	public static final int ON = 1;

	public static Image Background = null;
	public static Image Tilelib = null;
	public static Image SpritesComS = null;
	public static Image SpritesComL = null;
	public static Image SpritesLevelL = null;
	public static Image StatusPanel = null;

	//sprite table: a row a slot, positions are the top-left corner in pixels
	public static final int SprType = 0;
	public static final int SprXPos = 1;
	public static final int SprYPos = 2;
	static final int SprBank = 3;
	static final int SprSize = 4;
	static final int SprXVel = 5; //1/256 pixel a tick
	static final int SprYVel = 6;
	static final int SprHits = 7; //hit points
	static final int SprTimer = 8; //ticks left of an explosion
	static final int SprKind = 9; //what a pickup gives; TYPE_GRENADE on a grenade's blast
	static final int MaxSprites = 64;
	public static int[][] Sprite = new int[MaxSprites][10];
	public static final int PlayerSprite = 0;
	public static final int ShieldSprite = 1;

	//types, each also the cell of its picture in its bank's sheet
	static final int TYPE_NONE = 0;
	static final int TYPE_PLAYER = 1;
	public static final int TYPE_SHIELD = 2;
	static final int TYPE_SHOT = 3;
	static final int TYPE_ENEMY = 4;
	static final int TYPE_ENEMYSHOT = 5;
	static final int TYPE_BOSS = 6;
	static final int TYPE_EXPLOSION = 7;
	static final int TYPE_PICKUP = 8;
	public static final int TYPE_GRENADE = 9;

	//banks: COMMON is SpritesComS and SpritesComL, LEVEL is SpritesLevelL
	public static final int COMMON = 0;
	static final int LEVEL = 1;
	public static final int SMALL = 0;
	static final int LARGE = 1;

	//play state, set and read by pCanvas too
	public static int Lives = 3;
	public static int Energy = 4;
	public static int Ammo = 1;
	public static int Grenades = 1;
	public static int Shields = 1;
	public static int AmmoX2Timer = 0;
	public static int WeaponPower = 1;
	public static int ShieldTimer = 0;
	public static final int ShieldTime = 100;
	public static boolean GrenadeExplodeFlag = false;
	public static boolean GrenadeDamageFlag = false;
	public static boolean NewLevelFlag = false;
	public static boolean BossDead = false;
	public static int BossTime = 0;
	public static boolean GameCompletedFlag = false;
	public static boolean PlayerDeadFlag = false;
	public static boolean PlayerLostLife = false;
	public static int TimeToNextLevel = 0;
	public static int MapX = 0;
	public static int MapY = 0;
	public static int ShiftX = 0;
	public static int ShiftY = 0;
	public static int SelectBoxPos = 0;

	static final int FullEnergy = 4;
	static final int EnemyHits = 2;
	static final int EnemyScore = 100;
	static final int BossHits = 30;
	static final int BossBonus = 5000;
	static final int GrenadeHits = 5;
	static final int PickupEvery = 3; //destroyed enemies a pickup
	static final int AmmoX2Time = 150;
	private static final int FireDelay = 3; //ticks between volleys
	private static final int ShotSpeed = 24; //pixels a tick
	private static final int EnemySpeed = 3;
	private static final int EnemyShotSpeed = 8;
	private static final int BossSpeed = 3;
	private static final int BossTurnTime = 30;
	private static final int BossFireDelay = 20;
	private static final int ExplosionTime = 6;
	static final int RespawnTime = 20;

	private static int NextColumn = 0; //next map column to bring enemies in from
	private static int FireTimer = 0;
	static int Kills = 0;
	private static int RespawnTimer = 0;

	/**
	 * Built on every pCanvas.Start: loads the images, the current level's too, and leaves the
	 * play state as it is.
	 */
	public pMain()
	{
		Tilelib = LoadImage("/Tilelib.png");
		SpritesComS = LoadImage("/SpritesComS.png");
		SpritesComL = LoadImage("/SpritesComL.png");
		StatusPanel = LoadImage("/StatusPanel.png");
		SpritesLevelL = LoadImage("/SpritesLevelL" + MapLevel() + ".png");
	}

	//a missing image stays null and is skipped when drawing
	private static Image LoadImage(String Name)
	{
		try
		{
			return Image.createImage(Name);
		}
		catch (IOException e)
		{
			return null;
		}
	}

	//past level 3 (game completed) the last map stays
	private static int MapLevel()
	{
		// pCanvas.Level must be at least 1; at 0, LevelMap would index -1.
		return Math.min(pCanvas.Level, pData.LevelMaps.length);
	}

	private static int PlayHeight()
	{
		return pDevice.ScreenHeight - pDevice.UnusedAreaHeight;
	}

	private static String[] LevelMap()
	{
		return pData.LevelMaps[MapLevel() - 1];
	}

	//scroll position at the map's end
	private static int MapEnd()
	{
		// 48 columns of 16 pixels on a 240-pixel screen end at 768 - 240 = 528.
		return LevelMap()[0].length() * pDevice.TileWidth - pDevice.ScreenWidth;
	}

	/**
	 * Starts level pCanvas.Level at the map's start with the player at the left. StartMusic has
	 * updateState start the in-game music.
	 */
	public static void InitLevel()
	{
		MapX = 0; MapY = 0;
		ShiftX = 0; ShiftY = 0;
		NextColumn = 0;
		FireTimer = 0;
		DeleteAllSprites();
		PlacePlayer();
		BossDead = false;
		BossTime = 0;
		TimeToNextLevel = 0;
		PlayerLostLife = false;
		PlayerDeadFlag = false;
		SpritesLevelL = null; //free the last level's
		SpritesLevelL = LoadImage("/SpritesLevelL" + MapLevel() + ".png");
		pCanvas.StartMusic = true;
	}

	private static void PlacePlayer()
	{
		SetSprite(PlayerSprite, COMMON, TYPE_PLAYER, LARGE, 0, (PlayHeight() - pDevice.SpriteLargeHeight) >> 1, 0, 0, 0, 0, 0);
	}

	public static void DeleteAllSprites()
	{
		for(int i = 0; i < MaxSprites; i++)  Sprite[i][SprType] = TYPE_NONE;
	}

	/**
	 * Fills the first free slot after the fixed ones; a full table drops the sprite. a is its hit
	 * points, b its timer, c its kind.
	 */
	public static void CreateSprite(int Bank, int Type, int Size, int x, int y, int xVel, int yVel, int a, int b, int c)
	{
		// The search starts past the player's and shield's slots, which only SetSprite fills.
		for(int i = ShieldSprite + 1; i < MaxSprites; i++)
		{
			if(Sprite[i][SprType] == TYPE_NONE)
			{
				SetSprite(i, Bank, Type, Size, x, y, xVel, yVel, a, b, c);
				return;
			}
		}
	}

	private static void SetSprite(int i, int Bank, int Type, int Size, int x, int y, int xVel, int yVel, int a, int b, int c)
	{
		int[] s = Sprite[i];
		s[SprType] = Type; s[SprBank] = Bank; s[SprSize] = Size;
		s[SprXPos] = x; s[SprYPos] = y;
		s[SprXVel] = xVel; s[SprYVel] = yVel;
		s[SprHits] = a; s[SprTimer] = b; s[SprKind] = c;
	}

	private static int Width(int[] s)
	{
		return s[SprSize] == LARGE ? pDevice.SpriteLargeWidth : pDevice.SpriteSmallWidth;
	}

	private static int Height(int[] s)
	{
		return s[SprSize] == LARGE ? pDevice.SpriteLargeHeight : pDevice.SpriteSmallHeight;
	}

	private static boolean Overlap(int[] a, int[] b)
	{
		// Edges that only touch do not overlap.
		return a[SprXPos] < b[SprXPos] + Width(b) && b[SprXPos] < a[SprXPos] + Width(a)
			&& a[SprYPos] < b[SprYPos] + Height(b) && b[SprYPos] < a[SprYPos] + Height(a);
	}

	private static void Explode(int[] s)
	{
		s[SprType] = TYPE_EXPLOSION;
		s[SprXVel] = 0; s[SprYVel] = 0;
		s[SprTimer] = ExplosionTime;
		s[SprKind] = 0;
	}

	/**
	 * Takes hit points off an enemy or the boss. At none it explodes and scores; every few
	 * enemies leave a pickup, and the boss sets BossDead.
	 */
	private static void Damage(int[] s, int Points)
	{
		s[SprHits] -= Points;
		// Hit points may go below 0. Only the call that crosses 0 scores, since the type changes
		// after it.
		if(s[SprHits] > 0) return;
		if(s[SprType] == TYPE_BOSS)
		{
			pCanvas.Score += BossBonus;
			BossDead = true;
		}
		else
		{
			pCanvas.Score += EnemyScore;
			Kills++;
			//kinds in turn: grenade, shield, ammo, weapon power, double ammo
			if(Kills % PickupEvery == 0)  CreateSprite(COMMON, TYPE_PICKUP, SMALL, s[SprXPos], s[SprYPos], -(1 << 8), 0, 0, 0, (Kills / PickupEvery - 1) % 5);
		}
		// Changing the type is what keeps later shots and the grenade pass from scoring this
		// sprite again.
		Explode(s);
	}

	private static void Collect(int Kind)
	{
		// A kind outside 0 to 4 gives nothing.
		switch(Kind)
		{
			case 0: Grenades++; break;
			case 1: Shields++; break;
			case 2: Ammo++; break;
			case 3: WeaponPower++; break;
			case 4: AmmoX2Timer = AmmoX2Time; break;
		}
	}

	//moves the view right; the world's sprites stay where they are on the map
	private static void ScrollMap(int Pixels)
	{
		ShiftX += Pixels;
		// With 16-pixel tiles, ShiftX 14 plus 4 becomes MapX + 1 and ShiftX 2. Pixels must not be
		// negative, or % leaves ShiftX below 0.
		MapX += ShiftX / pDevice.TileWidth;
		ShiftX %= pDevice.TileWidth;
		// Slots 0 and 1 hold screen positions and do not move with the map.
		for(int i = ShieldSprite + 1; i < MaxSprites; i++)  Sprite[i][SprXPos] -= Pixels;
	}

	/**
	 * One tick of play: the player, scrolling, enemies, the boss, grenades, hits, pickups and
	 * the shield.
	 */
	private static void Tick()
	{
		int PlayHeight = PlayHeight();
		int[] Player = Sprite[PlayerSprite];
		String[] Map = LevelMap();

		//a grenade's blast hurts every enemy and the boss in view, for one tick
		if(GrenadeDamageFlag)
		{
			for(int i = ShieldSprite + 1; i < MaxSprites; i++)
			{
				int[] s = Sprite[i];
				// Only sprites overlapping the screen's width are hit.
				if((s[SprType] == TYPE_ENEMY || s[SprType] == TYPE_BOSS) && s[SprXPos] < pDevice.ScreenWidth && s[SprXPos] + Width(s) > 0)  Damage(s, GrenadeHits);
			}
			GrenadeDamageFlag = false;
		}

		//player: 1 up, 2 down, 3 left, 4 right, 5 fire
		if(!PlayerLostLife)
		{
			switch(pCanvas.JoyStick)
			{
				case 1: Player[SprYPos] -= pDevice.MoveSpeed; break;
				case 2: Player[SprYPos] += pDevice.MoveSpeed; break;
				case 3: Player[SprXPos] -= pDevice.MoveSpeed; break;
				case 4:
					//past the middle the map scrolls instead, up to its end
					int Scroll = Math.min(pDevice.MoveSpeed, MapEnd() - (MapX * pDevice.TileWidth + ShiftX));
					if(Player[SprXPos] + (pDevice.SpriteLargeWidth >> 1) >= (pDevice.ScreenWidth >> 1) && Scroll > 0)  ScrollMap(Scroll);
					else Player[SprXPos] += pDevice.MoveSpeed;
				break;
			}
			Player[SprXPos] = Math.max(0, Math.min(Player[SprXPos], pDevice.ScreenWidth - pDevice.SpriteLargeWidth));
			Player[SprYPos] = Math.max(0, Math.min(Player[SprYPos], PlayHeight - pDevice.SpriteLargeHeight));

			// A volley sets FireTimer to 3, so while 5 is held one volley goes out every third
			// tick.
			if(FireTimer > 0) FireTimer--;
			if(pCanvas.JoyStick == 5 && FireTimer == 0)
			{
				//Ammo shots a volley, twice as many while AmmoX2Timer runs, spread over the player's height
				int Shots = AmmoX2Timer > 0 ? Ammo * 2 : Ammo;
				for(int n = 0; n < Shots; n++)
				{
					// Shots sit at the centres of equal bands. With a height difference of 24 and
					// 2 shots, the offsets are 24 * 1 / 4 = 6 and 24 * 3 / 4 = 18. With Ammo 0 the
					// division never runs.
					int y = Player[SprYPos] + ((pDevice.SpriteLargeHeight - pDevice.SpriteSmallHeight) * (2 * n + 1)) / (2 * Shots);
					CreateSprite(COMMON, TYPE_SHOT, SMALL, Player[SprXPos] + pDevice.SpriteLargeWidth, y, ShotSpeed << 8, 0, 0, 0, 0);
				}
				FireTimer = FireDelay;
			}
		}

		//enemies come in at the right edge as their column scrolls into view
		int ScrollX = MapX * pDevice.TileWidth + ShiftX;
		// On a level's first tick this brings in every column whose left edge is already on
		// screen. Enemies are placed in screen coordinates.
		while(NextColumn < Map[0].length() && NextColumn * pDevice.TileWidth < ScrollX + pDevice.ScreenWidth)
		{
			for(int Row = 0; Row < Map.length; Row++)
			{
				if(Map[Row].charAt(NextColumn) == 'E')  CreateSprite(LEVEL, TYPE_ENEMY, LARGE, NextColumn * pDevice.TileWidth - ScrollX, Row * pDevice.TileHeight, -(EnemySpeed << 8), 0, EnemyHits, 0, 0);
			}
			NextColumn++;
		}
		//at the map's end the boss comes in from the right
		if(ScrollX >= MapEnd() && BossTime == 0 && !BossDead)
		{
			CreateSprite(LEVEL, TYPE_BOSS, LARGE, pDevice.ScreenWidth, (PlayHeight - pDevice.SpriteLargeHeight) >> 1, -(BossSpeed << 8), 0, BossHits, 0, 0);
			BossTime = 1;
		}

		for(int i = ShieldSprite + 1; i < MaxSprites; i++)
		{
			int[] s = Sprite[i];
			if(s[SprType] == TYPE_NONE) continue;
			// A velocity below a pixel rounds toward minus infinity: 100 >> 8 is 0, but -100 >> 8
			// is -1. The dropped fraction is not carried to the next tick.
			s[SprXPos] += s[SprXVel] >> 8;
			s[SprYPos] += s[SprYVel] >> 8;
			switch(s[SprType])
			{
				case TYPE_GRENADE:
					s[SprYVel] += 1 << 8; //gravity
					//lands on the floor of the play area and explodes
					if(s[SprYVel] > 0 && s[SprYPos] >= PlayHeight - Height(s))
					{
						s[SprYPos] = PlayHeight - Height(s);
						Explode(s);
						// This must come after Explode, which sets SprKind to 0. The mark is how
						// this explosion later clears GrenadeExplodeFlag.
						s[SprKind] = TYPE_GRENADE;
						GrenadeExplodeFlag = true;
						GrenadeDamageFlag = true;
					}
				break;
				case TYPE_EXPLOSION:
					if(--s[SprTimer] <= 0)
					{
						// Only a grenade's explosion clears the flag.
						if(s[SprKind] == TYPE_GRENADE) GrenadeExplodeFlag = false;
						s[SprType] = TYPE_NONE;
					}
				break;
				case TYPE_BOSS:
					//BossTime steers it: in from the right, then down and up in turn
					BossTime++;
					if(s[SprXPos] <= pDevice.ScreenWidth - pDevice.SpriteLargeWidth - pDevice.TileWidth)  s[SprXVel] = 0;
					// BossTime below 30 moves the boss down, 30 to 59 up, and so on in turn.
					s[SprYVel] = ((BossTime / BossTurnTime) % 2 == 0 ? BossSpeed : -BossSpeed) << 8;
					// Only the position is clamped. The velocity keeps pushing until the turn.
					s[SprYPos] = Math.max(0, Math.min(s[SprYPos], PlayHeight - pDevice.SpriteLargeHeight));
					//fires at the player
					int dx = s[SprXPos] - Player[SprXPos];
					// dx > 0 keeps the aim's division off zero, and the boss fires only at a
					// player to its left.
					if(BossTime % BossFireDelay == 0 && !PlayerLostLife && dx > 0)
					{
						int dy = Player[SprYPos] - s[SprYPos];
						// The slope is cut to whole pixels: dx 100 and dy 40 give 40 * 8 / 100 = 3
						// pixels a tick downward.
						CreateSprite(COMMON, TYPE_ENEMYSHOT, SMALL, s[SprXPos] - pDevice.SpriteSmallWidth, s[SprYPos] + ((pDevice.SpriteLargeHeight - pDevice.SpriteSmallHeight) >> 1), -(EnemyShotSpeed << 8), ((dy * EnemyShotSpeed) / dx) << 8, 0, 0, 0);
					}
				break;
			}
			//gone past the left edge, a shot past the right, an enemy shot past the top or bottom
			if(s[SprXPos] + Width(s) < 0 || (s[SprType] == TYPE_SHOT && s[SprXPos] > pDevice.ScreenWidth)
				|| (s[SprType] == TYPE_ENEMYSHOT && (s[SprYPos] + Height(s) < 0 || s[SprYPos] > PlayHeight)))  s[SprType] = TYPE_NONE;
		}

		//shots cost what they hit WeaponPower points
		for(int i = ShieldSprite + 1; i < MaxSprites; i++)
		{
			if(Sprite[i][SprType] != TYPE_SHOT) continue;
			for(int j = ShieldSprite + 1; j < MaxSprites; j++)
			{
				int[] s = Sprite[j];
				if((s[SprType] == TYPE_ENEMY || s[SprType] == TYPE_BOSS) && Overlap(Sprite[i], s))
				{
					Damage(s, WeaponPower);
					Sprite[i][SprType] = TYPE_NONE;
					break;
				}
			}
		}

		//what touches the player
		for(int j = ShieldSprite + 1; j < MaxSprites && !PlayerLostLife; j++)
		{
			int[] s = Sprite[j];
			// Free slots keep their old positions, so the type checks below decide.
			if(!Overlap(Player, s)) continue;
			if(s[SprType] == TYPE_PICKUP)
			{
				Collect(s[SprKind]);
				s[SprType] = TYPE_NONE;
			}
			else if((s[SprType] == TYPE_ENEMY || s[SprType] == TYPE_ENEMYSHOT || s[SprType] == TYPE_BOSS) && ShieldTimer == 0)
			{
				//a hit costs one Energy; an enemy or a shot is destroyed by it
				Energy--;
				if(s[SprType] == TYPE_ENEMY) Explode(s);
				else if(s[SprType] == TYPE_ENEMYSHOT) s[SprType] = TYPE_NONE;
				if(Energy <= 0)
				{
					CreateSprite(COMMON, TYPE_EXPLOSION, LARGE, Player[SprXPos], Player[SprYPos], 0, 0, 0, ExplosionTime, 0);
					Player[SprType] = TYPE_NONE;
					PlayerLostLife = true;
					Lives--;
					if(Lives <= 0) PlayerDeadFlag = true;
					RespawnTimer = RespawnTime;
				}
			}
		}

		//with lives left the player comes back at the left
		if(PlayerLostLife && !PlayerDeadFlag && --RespawnTimer <= 0)
		{
			PlacePlayer();
			Energy = FullEnergy;
			PlayerLostLife = false;
		}

		//the shield covers the player till its time is up
		if(ShieldTimer > 0)
		{
			ShieldTimer--;
			// The shield follows this tick's player position. The decrement to 0 removes it, so
			// ShieldTime 100 shows it for 99 ticks.
			SetSprite(ShieldSprite, COMMON, ShieldTimer > 0 ? TYPE_SHIELD : TYPE_NONE, LARGE, Player[SprXPos], Player[SprYPos], 0, 0, 0, 0, 0);
		}
		if(AmmoX2Timer > 0) AmmoX2Timer--;
		if(BossDead) TimeToNextLevel++;
	}

	/**
	 * Called by pCanvas once a frame in states 1 to 4. In play it advances a tick unless paused,
	 * then draws the map, the sprites and the status panel; pCanvas draws the other screens.
	 */
	public void draw(Graphics g)
	{
		if(pCanvas.GameState != 4) return;
		// While paused, the same frame is drawn again without a tick.
		if(!pCanvas.PauseFlag) Tick();

		int PlayHeight = PlayHeight();
		String[] Map = LevelMap();
		// This keeps the map and sprites off the status panel below PlayHeight.
		g.setClip(0, 0, pDevice.ScreenWidth, PlayHeight);
		g.setColor(0x000000);
		g.fillRect(0, 0, pDevice.ScreenWidth, PlayHeight);

		//the columns in view, from MapX on, ShiftX pixels to the left
		for(int Column = MapX; Column <= MapX + pDevice.ScreenWidth / pDevice.TileWidth && Column < Map[0].length(); Column++)
		{
			for(int Row = 0; Row < Map.length; Row++)
			{
				// '.' gives -2 and 'E' gives 21, so both fail the range check and draw nothing.
				int Tile = Map[Row].charAt(Column) - '0';
				if(Tile >= 0 && Tile <= 9)  DrawCell(g, Tilelib, Tile, pDevice.TileWidth, pDevice.TileHeight, (Column - MapX) * pDevice.TileWidth - ShiftX, Row * pDevice.TileHeight);
			}
		}

		for(int i = 0; i < MaxSprites; i++)
		{
			int[] s = Sprite[i];
			if(s[SprType] == TYPE_NONE) continue;
			// A LEVEL sprite always uses SpritesLevelL, whatever its size.
			Image Sheet = s[SprBank] == LEVEL ? SpritesLevelL : (s[SprSize] == LARGE ? SpritesComL : SpritesComS);
			// The type picks the cell: an explosion is cell 7, at x 7 * Width in the sheet.
			DrawCell(g, Sheet, s[SprType], Width(s), Height(s), s[SprXPos], s[SprYPos]);
		}

		g.setClip(0, 0, pDevice.ScreenWidth, pDevice.ScreenHeight);
		if(StatusPanel != null)  g.drawImage(StatusPanel, 0, PlayHeight, Graphics.TOP|Graphics.LEFT);
		pCanvas.DrawString(g, "Lives " + Lives, 8, PlayHeight + 6);
		pCanvas.DrawString(g, "Energy " + Energy, 88, PlayHeight + 6);
		pCanvas.DrawString(g, "Ammo " + Ammo, 168, PlayHeight + 6);
		pCanvas.DrawString(g, "Grenades " + Grenades, 8, PlayHeight + 58);
		pCanvas.DrawString(g, "Shields " + Shields, 120, PlayHeight + 58);
	}

	//the Cell-th Width x Height cell of a sheet laid out in one row
	private static void DrawCell(Graphics g, Image Sheet, int Cell, int Width, int Height, int x, int y)
	{
		// drawRegion throws IllegalArgumentException for a region outside the sheet, so a sheet
		// needs (Type + 1) * Width pixels across.
		if(Sheet != null)  g.drawRegion(Sheet, Cell * Width, 0, Width, Height, javax.microedition.lcdui.game.Sprite.TRANS_NONE, x, y, Graphics.TOP|Graphics.LEFT);
	}
}
