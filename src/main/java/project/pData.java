/*
 * Keeps the game's fixed text and its level maps as static constants. Each int constant is the
 * position of one string in the array that follows it, so a constant and its string must move
 * together. pMain picks a map as LevelMaps[min(Level, 3) - 1] and places each 'E' at its row times
 * TileHeight. It takes the first row's length, 48, as the map's width, and reads every row at
 * every column in view, so all rows of a map need that same length.
 */
package project;

/**
 * Strings and level data. LocaleStrings and AboutStrings are read through pCanvas.GetString and
 * GetAboutString with the indices below.
 */
public class pData
{
	/**
	 * GameStageClear, 11, is the last index, one below the 12 entries of LocaleStrings. A new
	 * string goes at the end with the next number, since inserting one shifts every later index.
	 */
	public static final int BootToggleSound = 0;
	public static final int MenuNewGame = 1;
	public static final int MenuHelp = 2;
	public static final int MenuAbout = 3;
	public static final int MenuQuit = 4;
	public static final int GamePause = 5;
	public static final int GameContinue = 6;
	public static final int GameMenu = 7;
	public static final int GameGo = 8;
	public static final int GameCompleted = 9;
	public static final int GameOver = 10;
	public static final int GameStageClear = 11;

	/**
	 * The array reference is final but its elements are not, so any code can overwrite an entry.
	 * The order must match the constants above, entry for entry.
	 */
	public static final String[] LocaleStrings =
	{
		"Press * to toggle sound",
		"New Game",
		"Help",
		"About",
		"Quit",
		"PAUSED",
		"Continue",
		"Menu",
		"GO!",
		"GAME COMPLETED",
		"GAME OVER",
		"STAGE CLEAR"
	};

	/**
	 * About0 to About7 are positions 0 to 7 of AboutStrings, one for each of its eight lines.
	 */
	public static final int About0 = 0;
	public static final int About1 = 1;
	public static final int About2 = 2;
	public static final int About3 = 3;
	public static final int About4 = 4;
	public static final int About5 = 5;
	public static final int About6 = 6;
	public static final int About7 = 7;

	/**
	 * Two lines describe the game and six list the controls. They are display text only; nothing
	 * here binds a key.
	 */
	public static final String[] AboutStrings =
	{
		"A side-scrolling action game",
		"Fight through three zones",
		"2 4 6 8 or arrows: move",
		"5 or select: fire",
		"1: grenade   3: shield",
		"*: sound on/off   #: FPS",
		"Left soft key: pause",
		"Right soft key twice: quit"
	};

	/**
	 * One map a level, a string a tile row, a character a tile column. '.' is no tile, a digit n
	 * the n-th tile of Tilelib, 'E' an enemy that comes in when its column scrolls into view.
	 */
	public static final String[][] LevelMaps =
	{
		{ //zone 1
			".......1........1........1........1........1....",
			"........................E.......................",
			"............E..........................E........",
			"...............................E................",
			"....................E...........................",
			"...................................E............",
			"................E..........E..............E.....",
			"................................................",
			"................................................",
			"...1.....1.....1.....1.....1.....1.....1.....1..",
			"000000000000000000000000000000000000000000000000"
		},
		{ //zone 2
			".......1........1........1........1........1....",
			"..............E..................E..............",
			"........................E...................E...",
			"..................E....................E........",
			"...........................E....................",
			"............E.......................E...........",
			".....................E....................E.....",
			"..............................E.................",
			"................................................",
			"...1......1......1......1......1......1......1..",
			"000000000000000000000000000000000000000000000000"
		},
		{ //zone 3
			".......1........1........1........1........1....",
			"............E................E...............E..",
			".....................E.................E........",
			"................E.................E.............",
			"..........................E................E....",
			"...................E................E...........",
			".............E.................E................",
			"........................E................E......",
			"................................................",
			"...1.......1.......1.......1.......1.......1....",
			"000000000000000000000000000000000000000000000000"
		}
	};
}
