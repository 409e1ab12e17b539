import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet and the game's central static state: screens (title and main menu, the exploration
 * view with its cursor, the action board, the mini-games), the modal UI, texts and fonts, settings
 * and the saved progress. The state and its members are static; the constructor and the ErrorLog
 * hooks belong to the running instance, ErrorLog.instance.
 *
 * Screens (setScreen): 1 = action board, 3 = mini-game pendingMiniGame, any other value (0, 2, 6) =
 * the exploration view. Modal UI action codes (getAction): 1 left soft key, 2 fire, 3 left,
 * 4 right, 5 right soft key.
 */
public class GameMidlet extends ErrorLog {
	public static int screenWidth;
	public static int screenHeight;
	public static int centerX;
	public static int centerY;
	public static int fontHeight;
	/** The trial build: always on, read from no property or setting. */
	public static final boolean trialMode = true;
	/**
	 * The trial build again (it follows trialMode): the exit screens -5/-6 show a text message
	 * instead of the panel art, help and about name the trial texts (616/612, 606).
	 */
	public static final boolean textExitScreen = trialMode;
	public static int deviceLanguage;
	public static int soundOption = 1;
	public static int vibrationOption = 1;
	public static boolean musicEnabled = true;
	public static boolean musicPending;
	public static boolean bonusRequested;
	public static int pendingMiniGame;
	/** Aiming drift of the cursor; on while the action board is active. */
	public static boolean autoScroll;
	/** True while a fade (a move, turn or scene change) runs. */
	public static boolean inputBlocked;
	/** True while the action board is active. */
	public static boolean boardActive;
	/**
	 * The rest point of the mini-game pointer, the screen centre: while a pipe piece is held, it
	 * moves by the cursor's offset from this point and the cursor is put back here each frame;
	 * the dial's letters are drawn around it, and mini-game 5 starts with the cursor here.
	 */
	public static int pointerRestX;
	public static int pointerRestY;
	public static Random random = new Random();

	private static final int FADE_MILLIS = 300;
	private static final int MAX_HEALTH = 100;
	private static final int TEXT_COUNT = 620;
	/**
	 * Resource number of each language's text file, indexed by language 0..5; the numbers are not
	 * in ascending order.
	 */
	private static final int[] LANGUAGE_FILES = {5, 6, 8, 7, 9, 10};
	/**
	 * First cell of each stage, indexed by stage - 1, so stage must stay 1..3.
	 */
	private static final int[] START_CELLS = {27, 47, 53};
	/**
	 * Clip size per weapon; the -1 of weapon 0 keeps it unlimited through refreshWeapon.
	 */
	private static final int[] CLIP_SIZES = {-1, 6, 3};
	private static final int YES_TEXT = 450;
	private static final int NO_TEXT = 451;
	private static final int[] PAUSE_TEXTS = {442, 444};
	/** Menus close on the left soft key, fire and the right soft key (action codes 1, 2, 5). */
	private static final int CLOSE_ON_CHOICE = (1 << 1) | (1 << 2) | (1 << 5);

	private static String[] texts;
	private static int language;
	private static Font[] fonts;
	private static Font font;
	private static int fontId;
	private static String moreGamesUrl;
	private static String moreGamesLabel;
	private static String upsellUrl;

	private static boolean inMenu = true;
	private static int menuState;
	private static int shownMenuState;
	private static int screen;
	private static int previousScreen;
	private static int modeBeforeMiniGame = 1;
	private static boolean paused;
	private static int state;

	private static boolean dialogOpen;
	private static boolean dialogIsMenu;
	private static String dialogTitle;
	private static String[] dialogLines;
	private static String[] menuItems;
	private static int dialogWidth;
	private static int dialogHeight;
	private static int closeMask;
	private static int scrollLine;
	private static int selectedIndex;
	private static int action;
	/** "You got" notices waiting for the message before them to close. */
	private static Vector notices = new Vector();

	private static long frameNow;
	private static long fadeStart;
	private static int effectColor;
	private static long effectStart;

	/**
	 * One flag per rule id 0..77; the save writes all of them in this order.
	 */
	private static boolean[] rulesFired = new boolean[78];
	/**
	 * Saved as single bytes, so only values -128..127 survive a save; setValue and setSlotValue
	 * only accept bytes.
	 */
	private static int[] vars = new int[256];
	private static int[] slotValues = new int[256];
	private static int lastSlotValue;
	private static boolean[] collected = new boolean[256];
	/**
	 * Indexed by board id; getNextLevel reads only 1..4.
	 */
	private static boolean[] completedLevels = new boolean[5];
	/**
	 * Per weapon 0..2; -1 in clips or reserves means unlimited.
	 */
	private static int[] clips = new int[3];
	private static int[] reserves = new int[3];
	private static int weapon;
	private static int stage;
	/** The story value (1..3) that rule condition 2 tests; opcode 10 steps it. */
	private static int chapter;
	private static int mode;
	private static int level;
	private static int levelIndex = 1;
	private static int location;
	private static int tileBase;
	private static int scene;
	private static int direction;
	private static int phase;
	private static int hudVariant;
	private static int speed;
	private static int turn;
	private static int selectedItem;
	private static int selectedAmount;
	private static int health;
	private static int score;
	private static int tries;
	/** Triggers {type, value} raised by a rule's actions, fired once that rule has finished. */
	private static Vector raised = new Vector();
	/** True while Board.runActions runs a rule's actions. */
	public static boolean ruleRunning;

	private static Player player;
	private static int soundPlaying = -1;

	public static GameMidlet midlet;

	public GameMidlet() {
		// The static state reaches the running MIDlet through this field.
		midlet = this;
	}

	protected void onInit() {
		readScreenSize();
		fonts = new Font[] {Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
				Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
				Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
				Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL)};
		setFont(1);
		moreGamesUrl = instance.getAppProperty("MoreGames-URL");
		moreGamesLabel = instance.getAppProperty("MoreGames-Label");
		upsellUrl = instance.getAppProperty("Upsell-URL");
		deviceLanguage = 0;
		String locale = System.getProperty("microedition.locale");
		for (int i = 0; locale != null && i < Board.localeCodes.length; ++i) {
			// Only the first two letters count: a locale "de-DE" matches the first code starting
			// with "de"; with no locale or no match the device language stays 0.
			if (locale.length() >= 2 && Board.localeCodes[i].startsWith(locale.substring(0, 2))) {
				deviceLanguage = i;
				break;
			}
		}

		// Settings record {sound option, vibration option, language}. When it exists, the game has
		// been started before, so state -2 is used instead of the first-start state -4.
		byte[] data = readRecord("settings");
		if (data != null) {
			soundOption = data[0];
			vibrationOption = data[1];
			setLanguage(data[2]);
			menuState = -2;
		} else {
			setLanguage(deviceLanguage);
			menuState = -4;
		}

		Board.measureLayout();
		Board.initMenu();
		if (menuState == -2) {
			// State -2 shows no list, only two empty soft keys (20).
			Board.setSoftkeys(20, 20);
		} else {
			Board.showState(menuState);
		}

		// Marks the start state as already shown, so the first menu frame sees no change.
		shownMenuState = menuState;
	}

	/** An open dialog already holds the game; the pause menu would replace it and lose it. */
	protected void onPause() {
		stopSounds();
		if (!inMenu && !paused && !dialogOpen) {
			openPauseMenu();
		}
	}

	/** The pause menu keeps the sounds off until it is left (resumeGame). */
	protected void onResume() {
		if (!paused) {
			resumeSounds();
		}
	}

	protected void onRender() {
		readScreenSize();
	}

	protected void onUpdate() {
		// One time stamp per frame: the fade test here and the fade band in onDraw use the same
		// value.
		frameNow = System.currentTimeMillis();
		inputBlocked = !isFadeDone();
		if (musicPending) {
			musicPending = false;
			if (musicEnabled) {
				// Music starts on the update pass; resumeSounds and setSound only set the flag.
				playSound(0, -1);
			}
		}

		if (inMenu) {
			updateMenuScreen();
			return;
		}

		if (paused) {
			handleDialogInput();
			// && binds first: the right soft key always resumes; accept resumes on entry 0 and
			// leads to the main menu on entry 1.
			if (action == 5 || (action == 1 || action == 2) && selectedIndex == 0) {
				resumeGame();
			} else if (action == 1 || action == 2) {
				showMainMenu();
			}
			return;
		}

		if (screen == 1) {
			Board.updateReloadTimer();
			Board.updateGame();
			if (DeviceInfo.isVisible()) {
				DeviceInfo.handleInput();
			} else {
				Board.handleActionBoardInput();
			}

			Board.updateScene();
		} else if (screen == 3) {
			if (DeviceInfo.isVisible()) {
				DeviceInfo.handleInput();
			} else {
				Board.processKeys();
				Board.handleMiniGameInput();
			}

			Board.update();
		} else {
			if (DeviceInfo.isVisible()) {
				DeviceInfo.handleInput();
			} else {
				// Only the exploration view follows the pointer.
				if (ImageLoader.pointerDown || ImageLoader.pointerClicked) {
					Board.pointTo(ImageLoader.pointerX, ImageLoader.pointerY);
				}

				Board.processKeys();
			}

			Board.processPending();
			Board.updateScene();
		}

		// One waiting notice per frame, oldest first, and only once no dialog is open.
		if (!dialogOpen && notices.size() > 0) {
			showMessage((String) notices.elementAt(0));
			notices.removeElementAt(0);
		}

		// Progress is saved at most once per frame, however many changes set the flag; not in the
		// menu, where no game is loaded.
		if (DeviceInfo.progressChanged && !inMenu) {
			DeviceInfo.progressChanged = false;
			saveProgress();
		}
	}

	protected void onDraw() {
		Graphics g = ImageLoader.graphics;
		if (inMenu) {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			Board.paintMenu();
			return;
		}

		if (screen == 1) {
			Board.drawActionBoard();
			if (!Board.gameOverShown) {
				Board.renderInterface();
			}
		} else if (screen == 3) {
			Board.paint();
			Board.renderInterface();
		} else {
			Board.drawView();
			Board.renderInterface();
		}

		if (DeviceInfo.isVisible()) {
			DeviceInfo.draw();
		}

		if (paused) {
			// The pause menu is drawn over the scene and below the fade.
			drawDialog();
		}

		// The fade closes the view from the top and bottom edges, so that a change of cell,
		// stage or level happens while the screen is hidden.
		if (!isFadeDone()) {
			// Each band grows to centerY in FADE_MILLIS: on a 320 px screen both are 80 px after
			// 150 ms and meet at 300 ms. The product is long, so it cannot overflow before the
			// cast.
			int band = (int) ((frameNow - fadeStart) * centerY / FADE_MILLIS);
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, band);
			g.fillRect(0, screenHeight - band, screenWidth, band);
		}

		// A 4 px border for 150 ms after showEffect.
		if (frameNow - effectStart < 150L) {
			g.setColor(effectColor);
			g.fillRect(0, 0, screenWidth, 4);
			g.fillRect(0, screenHeight - 4, screenWidth, 4);
			g.fillRect(0, 0, 4, screenHeight);
			g.fillRect(screenWidth - 4, 0, 4, screenHeight);
		}
	}

	private static final void readScreenSize() {
		screenWidth = ImageLoader.canvas.getWidth();
		screenHeight = ImageLoader.canvas.getHeight();
		centerX = screenWidth / 2;
		centerY = screenHeight / 2;
		// The rest point follows the screen centre, so a size change moves it too.
		pointerRestX = centerX;
		pointerRestY = centerY;
	}

	// ---------------------------------------------------------------- title and main menu

	/**
	 * One frame of the title and main menu. States 9 and 10, which Board only sets, start the
	 * game; a dialog state whose dialog has been closed goes back to the main menu, and the
	 * first-start states -4 and -3 reopen their list.
	 */
	private static final void updateMenuScreen() {
		// State -2 waits for Board's skip or timeout, then moves to -1, the main menu.
		if (menuState == -2) {
			Board.checkSkipFlag();
			if (Board.hasTimedOut()) {
				menuState = -1;
			}
		} else {
			Board.handleNavigation();
			Board.handleKeyInput();
		}

		// Each change of state is acted on once, in the frame it is first seen.
		if (menuState != shownMenuState) {
			switch (menuState) {
				case -2:
					closeDialog();
					Board.initMenu();
					break;
				case -1:
					closeDialog();
					// Only the step from -2 rebuilds the menu.
					if (shownMenuState == -2) {
						Board.initMenu();
					}
					break;
				case 9:
					startGame(false);
					// startGame has left the menu; the rest of this frame's menu work no longer
					// applies.
					return;
				case 10:
					// State 10 continues only when a saved record exists; otherwise it starts a
					// new game.
					startGame(hasSavedGame());
					return;
				default:
					break;
			}
		}

		if (!dialogOpen) {
			if (menuState == -4 || menuState == -3) {
				Board.showState(menuState);
			} else if (menuState >= 0 && menuState <= 8) {
				// States 0..8 are shown as dialogs; once the dialog closes, the main menu comes
				// back.
				menuState = -1;
				Board.initMenu();
			}
		}

		shownMenuState = menuState;
	}

	public static final int getMenuState() {
		return menuState;
	}

	public static final void setMenuState(int newState) {
		menuState = newState;
	}


	public static final String getMoreGamesUrl() {
		return moreGamesUrl;
	}

	public static final String getMoreGamesLabel() {
		return moreGamesLabel;
	}

	/** true: the more-games menu entry (MoreGames-URL); false: the upsell exit screen (Upsell-URL). */
	public static final boolean hasMoreGames(boolean menuEntry) {
		if (menuEntry) {
			return moreGamesUrl != null;
		}

		return upsellUrl != null;
	}

	/** The link of the current menu state: the upsell exit screen or the more-games entry. */
	public static final String getLinkUrl() {
		// -5 is the upsell exit screen.
		if (menuState == -5) {
			return upsellUrl;
		}

		return moreGamesUrl;
	}

	/** 0 for the generic handset; 3 is the family with a single soft key. */
	public static final int getDeviceType() {
		return 0;
	}

	/** 1 for keypad handsets: item texts come from the description table. */
	public static final int getControlType() {
		return 1;
	}

	public static final void prepareExit() {
		// Progress exists only in game; settings are always written.
		if (!inMenu) {
			saveProgress();
		}

		saveSettings();
		stopSounds();
	}

	// ---------------------------------------------------------------- game start, screens, pause

	private static final void startGame(boolean continueSaved) {
		closeDialog();
		Board.releaseMenuImages();
		inMenu = false;
		paused = false;
		state = 0;
		DeviceInfo.init();
		// New-game values first, so whatever a load cannot read stays at its start value.
		newGameState();
		Board.resetCounts();
		if (continueSaved) {
			loadProgress();
		}

		// After the load, so the saved level, scene and direction are the ones entered.
		Board.loadSpriteSet(level);
		Board.loadStageGrid();
		Board.enterCell(scene, direction, false);
		Board.initScene();
		screen = 0;
		previousScreen = 0;
		musicPending = true;
		// Writes the record at once: from here on hasSavedGame is true.
		saveProgress();
	}

	private static final void newGameState() {
		for (int i = 0; i < vars.length; ++i) {
			vars[i] = 0;
			slotValues[i] = 0;
			collected[i] = false;
		}

		for (int i = 0; i < rulesFired.length; ++i) {
			rulesFired[i] = false;
		}

		for (int i = 0; i < completedLevels.length; ++i) {
			completedLevels[i] = false;
		}

		// Weapon 0 starts unlimited, the others empty.
		clips[0] = -1;
		reserves[0] = -1;
		clips[1] = 0;
		reserves[1] = 0;
		clips[2] = 0;
		reserves[2] = 0;
		weapon = 0;
		stage = 1;
		chapter = 1;
		mode = 1;
		level = 1;
		levelIndex = 1;
		location = 0;
		tileBase = 0;
		scene = START_CELLS[0];
		direction = 0;
		phase = 0;
		hudVariant = 0;
		speed = 0;
		turn = 0;
		lastSlotValue = 0;
		health = MAX_HEALTH;
		score = 0;
		tries = 3;
		pendingMiniGame = 0;
		fadeStart = 0L;
		musicEnabled = true;
		notices.removeAllElements();
		raised.removeAllElements();
	}

	/**
	 * Screen 1 (re)starts the action board getLevelIndex(), screen 3 starts mini-game pendingMiniGame
	 * in mode 3, any other value shows the exploration view. Leaving the board unloads it; leaving
	 * a mini-game releases its images and restores the mode it was entered from.
	 */
	public static final void setScreen(int newScreen) {
		if (screen == 1 && newScreen != 1) {
			Board.unloadLevel();
			setBoardActive(false);
		}

		if (screen == 3 && newScreen != 3) {
			Board.releaseImages();
			mode = modeBeforeMiniGame;
		}

		previousScreen = screen;
		screen = newScreen;
		if (newScreen == 1) {
			if (DeviceInfo.isVisible()) {
				DeviceInfo.refresh(false);
			}

			// Every board starts at full health.
			health = MAX_HEALTH;
			Board.loadLevel(levelIndex);
		} else if (newScreen == 3) {
			// A mini-game started from another mini-game keeps the first saved mode; otherwise
			// mode 3 would be restored on leaving.
			if (previousScreen != 3) {
				modeBeforeMiniGame = mode;
			}

			mode = 3;
			Board.enterMiniGame(pendingMiniGame);
		}
	}

	public static final int getPreviousScreen() {
		return previousScreen;
	}

	/** Starts action board levelId (1..4). */
	public static final void loadLevel(int levelId) {
		levelIndex = levelId;
		setScreen(1);
	}

	/** Items 72 and 73 open action boards 1 and 2. */
	public static final void openScreen(int board) {
		loadLevel(board);
	}

	/** The lowest board not beaten yet, or the boss board when all are. */
	public static final int getNextLevel() {
		// Starts at 1, as entry 0 is no board: returns the first of 1..3 not beaten, else 4.
		for (int i = 1; i < completedLevels.length; ++i) {
			if (!completedLevels[i]) {
				return i;
			}
		}

		return 4;
	}

	/** The action board fought last (1..4), which trigger 13 reports. */
	public static final int getLevelIndex() {
		return levelIndex;
	}

	public static final void completeLevel(int levelId) {
		// levelId must be 0..4.
		completedLevels[levelId] = true;
		DeviceInfo.progressChanged = true;
	}

	public static final void setBoardActive(boolean active) {
		boardActive = active;
		autoScroll = active;
	}

	/**
	 * Item 114: back to the first cell of the current stage. The inventory is rebuilt from
	 * DeviceInfo.savedSlots, the copy kept while the stage is 1.
	 */
	public static final void restartLevel() {
		DeviceInfo.restoreSlots();
		Board.loadStageGrid();
		// The stage must be 1..3 to index START_CELLS.
		Board.enterCell(START_CELLS[stage - 1], 0, true);
	}

	public static final void openPauseMenu() {
		paused = true;
		stopSounds();
		String[] items = new String[PAUSE_TEXTS.length];
		for (int i = 0; i < items.length; ++i) {
			items[i] = getText(PAUSE_TEXTS[i]);
		}

		// Entry 0 (text 442) resumes. The right soft key is 9, not 20, so it closes the menu too.
		showMenu(items, 0, 9);
	}

	/**
	 * Back to play after a pause (a mini-game paused in goes on), or back to the view after a
	 * dialog, a battle or a mini-game.
	 */
	public static final void resumeGame() {
		if (paused) {
			closeDialog();
			// Puts back the soft keys Board kept from before the pause.
			Board.setSoftkeys(Board.previousLeftSoftkey, Board.previousRightSoftkey);
		} else if (screen == 3) {
			setScreen(0);
		}

		paused = false;
		resumeSounds();
	}

	public static final void showMainMenu() {
		// Saved before the screens and images are released.
		saveProgress();
		stopSounds();
		setScreen(0);
		closeDialog();
		if (DeviceInfo.isVisible()) {
			DeviceInfo.refresh(false);
		}

		DeviceInfo.release();
		Board.clearImages();
		Board.releaseSprites();
		paused = false;
		inMenu = true;
		menuState = -1;
		// Shown state equals menuState, so the next menu frame sees no change and initMenu runs
		// only here.
		shownMenuState = -1;
		Board.initMenu();
	}

	public static final boolean isPaused() {
		return paused;
	}

	public static final void setPaused(boolean p) {
		paused = p;
	}

	public static final int getState() {
		return state;
	}

	public static final void setState(int newState) {
		state = newState;
	}

	public static final void clearState() {
		state = 0;
		pendingMiniGame = 0;
		fadeStart = 0L;
	}

	public static final void setTurn(int t) {
		turn = t;
	}

	/** Ends a stage change of the rules: the turn is over and the progress is saved. */
	public static final void endTurn() {
		turn = 0;
		DeviceInfo.progressChanged = true;
	}

	/** Starts the transition to the place behind the exit just used. */
	public static final void changeScene() {
		startFade();
	}

	public static final void toggleInventory() {
		DeviceInfo.refresh(!DeviceInfo.isVisible());
	}

	/** The mini-game in mode m needs the memory: sounds are stopped before its images load. */
	public static final void acquireResources(int m) {
		stopSounds();
		System.gc();
	}

	public static final void releaseResources() {
		System.gc();
	}


	/** A fresh screen for a mini-game: no fade and no key press carried over. */
	public static final void resetScreen() {
		fadeStart = 0L;
		inputBlocked = false;
		// Zeroes keyState, so a key still marked from the last screen is not read by the new one.
		clearKeys();
	}

	// ---------------------------------------------------------------- time and fades


	public static final void startFade() {
		fadeStart = System.currentTimeMillis();
		inputBlocked = true;
	}

	public static final boolean isFadeDone() {
		// A fadeStart of 0 always counts as done, which is how clearState and resetScreen end a
		// fade.
		return frameNow - fadeStart >= FADE_MILLIS;
	}

	public static final boolean isFadeHalfway() {
		return frameNow - fadeStart >= FADE_MILLIS / 2;
	}


	// ---------------------------------------------------------------- input

	public static final boolean isActionPressed() {
		// Fire: the same two bits that give action 2 in handleDialogInput.
		return (ImageLoader.keyState & 131072) != 0 || (ImageLoader.keyState & 64) != 0;
	}

	public static final void clearKeys() {
		ImageLoader.keyState = 0;
	}

	// ---------------------------------------------------------------- modal UI

	private static final void openDialog(String title, String text, String[] items, int width, int mask) {
		int oldFont = fontId;
		// wrapText measures with the current font, so the text is wrapped in font 1 before the
		// caller's font returns.
		setFont(1);
		dialogWidth = width + 16;
		// 16 px of padding around the wanted width. Width 0, or a box too wide for the screen,
		// takes the screen less 4 px on each side.
		if (width <= 0 || dialogWidth > screenWidth - 8) {
			dialogWidth = screenWidth - 8;
		}

		dialogTitle = title;
		dialogLines = text == null ? new String[0] : wrapText(text, dialogWidth - 8);
		menuItems = items;
		dialogIsMenu = items != null;
		// 0 lets visibleLines fit the box to the screen.
		dialogHeight = 0;
		closeMask = mask;
		scrollLine = 0;
		// Clears the last choice, so the new element does not see it.
		action = 0;
		dialogOpen = true;
		setFont(oldFont);
	}

	/** In game, a message switches the cursor screen to its dialog state until fire closes it. */
	private static final void showGameMessage(String text, int mask) {
		openDialog(null, text, null, 0, mask);
		// Board state 2 is the dialog state; it is set only if not already set.
		if (!inMenu && Board.getState() != 2) {
			Board.setState(2);
		}
	}

	public static final void showMessage(String text) {
		// Only fire (action 2) closes it.
		showGameMessage(text, 1 << 2);
		Board.setSoftkeys(20, 20);
	}

	/**
	 * Its caller reads the choice itself (the board's game over), so the cursor screen keeps its
	 * state and is not left in the dialog state once the message is closed.
	 */
	public static final void showMessage(String text, int leftSoftkey, int rightSoftkey) {
		// Mask 0: no key closes it; the caller reads getAction and closes it.
		openDialog(null, text, null, 0, 0);
		Board.setSoftkeys(leftSoftkey, rightSoftkey);
	}

	/**
	 * The "you got" notice of a pickup or reward. A rule may give several things at once; each
	 * notice waits until the message before it is closed.
	 */
	public static final void logEvent(String text, int itemId) {
		// Queued in order; onUpdate shows it once the open dialog closes.
		if (dialogOpen) {
			notices.addElement(text);
			return;
		}

		showMessage(text);
	}

	public static final void showMenu(String[] items, int leftSoftkey, int rightSoftkey) {
		showMenu(items, 0, leftSoftkey, rightSoftkey, true, true);
	}

	/**
	 * width is the box width wanted; closeOnSelect closes the menu on accept or back (otherwise
	 * the caller keeps it open, as the options menus do); resetSelection starts on entry 0. A right
	 * soft key with no label (20) has no job, so it leaves the menu open as it is.
	 */
	public static final void showMenu(String[] items, int width, int leftSoftkey, int rightSoftkey, boolean closeOnSelect, boolean resetSelection) {
		// Right soft key 20 gives mask 38 & ~32 = 6, so only the left soft key and fire close the
		// menu; closeOnSelect false gives 0.
		openDialog(null, null, items, width, !closeOnSelect ? 0 : rightSoftkey == 20 ? CLOSE_ON_CHOICE & ~(1 << 5) : CLOSE_ON_CHOICE);
		// A kept selection must still exist when the list has become shorter.
		if (resetSelection || selectedIndex >= items.length) {
			selectedIndex = 0;
		}

		Board.setSoftkeys(leftSoftkey, rightSoftkey);
	}

	public static final void updateMenu(String[] items) {
		menuItems = items;
	}

	public static final void showConfirm(String question) {
		// Yes is entry 0 and preselected.
		openDialog(null, question, new String[] {getText(YES_TEXT), getText(NO_TEXT)}, 0, CLOSE_ON_CHOICE);
		selectedIndex = 0;
		Board.setSoftkeys(0, 9);
	}

	public static final void showTextBox(String text, int width, int height) {
		// Only the right soft key closes a text box.
		openDialog(null, text, null, width, 1 << 5);
		dialogHeight = height;
		Board.setSoftkeys(20, 9);
	}

	public static final void showDialog(String title, String body, int rightSoftkey) {
		openDialog(title, body, null, 0, (1 << 2) | (1 << 5));
		Board.setSoftkeys(20, rightSoftkey);
	}

	/** Feeds this frame's keys to the open modal element. */
	public static final void handleDialogInput() {
		// In game only an open element takes keys. The menu screens call this once a frame, and
		// the exit screens -5 and -6 without a message take the soft keys through it too.
		if (!dialogOpen && !inMenu) {
			return;
		}

		int keys = ImageLoader.keyState;
		action = 0;
		if (!dialogOpen) {
			// Without a dialog only the two soft key bits pass.
			keys &= 262144 | 524288;
		}

		// Moving up wraps from the first entry to the last; text stops at its first line.
		if ((keys & 32768) != 0 || (keys & 8) != 0) {
			if (dialogIsMenu) {
				if (--selectedIndex < 0) {
					selectedIndex = menuItems.length - 1;
				}
			} else if (scrollLine > 0) {
				--scrollLine;
			}
		}

		if ((keys & 65536) != 0 || (keys & 512) != 0) {
			if (dialogIsMenu) {
				if (++selectedIndex >= menuItems.length) {
					selectedIndex = 0;
				}
			} else if (scrollLine < dialogLines.length - visibleLines()) {
				++scrollLine;
			}
		}

		// Later tests overwrite earlier ones. With several keys at once, the right soft key wins,
		// then the left soft key, fire, right and left.
		if ((keys & 8192) != 0 || (keys & 32) != 0) {
			action = 3;
		}

		if ((keys & 16384) != 0 || (keys & 128) != 0) {
			action = 4;
		}

		if ((keys & 131072) != 0 || (keys & 64) != 0) {
			action = 2;
		}

		if ((keys & 262144) != 0) {
			action = 1;
		}

		if ((keys & 524288) != 0) {
			action = 5;
		}

		// action stays set after closing, so the caller reads the choice in the same frame.
		if (action != 0 && (closeMask & (1 << action)) != 0) {
			dialogOpen = false;
		}
	}

	private static final int visibleLines() {
		// A fixed height keeps 8 px of margin; otherwise 60 px of the screen are kept free. A 320
		// px screen with 16 px rows, no title and no menu shows 16 lines.
		int space = dialogHeight > 0 ? dialogHeight - 8 : screenHeight - 60;
		if (dialogTitle != null) {
			space -= fonts[1].getHeight();
		}

		if (dialogIsMenu) {
			space -= menuItems.length * fonts[1].getHeight();
		}

		int lines = space / fonts[1].getHeight();
		if (lines < 1) {
			lines = 1;
		}

		// Never more lines than the text has, so empty text gives 0 despite the minimum of 1.
		return lines > dialogLines.length ? dialogLines.length : lines;
	}

	public static final void drawDialog() {
		if (!dialogOpen) {
			return;
		}

		int oldFont = fontId;
		setFont(1);
		Graphics g = ImageLoader.graphics;
		int lines = visibleLines();
		// Rows plus 8 px; a larger fixed height wins.
		int h = (lines + (dialogTitle != null ? 1 : 0) + (dialogIsMenu ? menuItems.length : 0)) * fontHeight + 8;
		if (dialogHeight > h) {
			h = dialogHeight;
		}

		int x = (screenWidth - dialogWidth) / 2;
		int y = (screenHeight - h) / 2;
		g.setColor(0x202040);
		g.fillRect(x, y, dialogWidth, h);
		g.setColor(0xFFFFFF);
		g.drawRect(x, y, dialogWidth - 1, h - 1);
		int ty = y + 4;
		if (dialogTitle != null) {
			drawText(dialogTitle, centerX, ty, 17);
			ty += fontHeight;
		}

		for (int i = 0; i < lines; ++i) {
			// scrollLine never passes the line count less the visible lines, so the index stays in
			// range.
			drawText(dialogLines[scrollLine + i], centerX, ty, 17);
			ty += fontHeight;
		}

		if (dialogIsMenu) {
			for (int i = 0; i < menuItems.length; ++i) {
				if (i == selectedIndex) {
					g.setColor(0x606090);
					g.fillRect(x + 2, ty, dialogWidth - 4, fontHeight);
				}

				drawText(menuItems[i], centerX, ty, 17);
				ty += fontHeight;
			}
		}

		setFont(oldFont);
	}

	public static final boolean isDialogOpen() {
		return dialogOpen;
	}

	public static final void closeDialog() {
		dialogOpen = false;
		action = 0;
	}

	public static final int getAction() {
		return action;
	}

	public static final int getSelectedIndex() {
		return selectedIndex;
	}

	public static final void setMenuChoice(int index) {
		selectedIndex = index;
	}

	// ---------------------------------------------------------------- texts and drawing

	public static final String getText(int id) {
		// ids 0..619; a line missing from the file reads as "".
		return texts[id];
	}

	/** Index 0..5 in Board.languageNames order; loads that language's text table. */
	public static final void setLanguage(int index) {
		language = index;
		Vector lines = new Vector();
		try {
			// One text per line in UTF-8; carriage returns are dropped, and a last line without a
			// newline still counts.
			InputStreamReader in = new InputStreamReader(ImageLoader.openStream(LANGUAGE_FILES[index]), "UTF-8");
			StringBuffer line = new StringBuffer();
			int c;
			while ((c = in.read()) != -1) {
				if (c == '\n') {
					lines.addElement(line.toString());
					line.setLength(0);
				} else if (c != '\r') {
					line.append((char) c);
				}
			}

			if (line.length() > 0) {
				lines.addElement(line.toString());
			}

			in.close();
		} catch (Exception e) {
			// A failed read keeps the lines read so far; the table is filled up to 620 entries
			// either way.
			ErrorLog.log(e.getMessage());
		}

		texts = new String[TEXT_COUNT];
		for (int i = 0; i < TEXT_COUNT; ++i) {
			texts[i] = i < lines.size() ? (String) lines.elementAt(i) : "";
		}
	}

	public static final int getLanguage() {
		return language;
	}

	/** Fonts: 0 small (in game), 1 menus and soft keys, 2 panel and puzzle text, 3 digits. */
	public static final void setFont(int id) {
		fontId = id;
		// id must be 0..3.
		font = fonts[id];
		fontHeight = font.getHeight();
		ImageLoader.graphics.setFont(font);
	}

	public static final int stringWidth(String s) {
		return font.stringWidth(s);
	}

	/** Draws s in white in the current font; anchor 0 is TOP|LEFT, 1 is TOP|HCENTER. */
	public static final void drawText(String s, int x, int y, int anchor) {
		Graphics g = ImageLoader.graphics;
		// Missing flags get TOP and LEFT: 0 becomes TOP|LEFT, while 17 (TOP|HCENTER) stays as it
		// is.
		if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
			anchor |= Graphics.TOP;
		}

		if ((anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0) {
			anchor |= Graphics.LEFT;
		}

		// The caller's colour is restored after the white text.
		int color = g.getColor();
		g.setFont(font);
		g.setColor(0xFFFFFF);
		g.drawString(s, x, y, anchor);
		g.setColor(color);
	}

	/** Draws count lines from first (0 = all), one font height apart. */
	public static final void drawTextLines(String[] lines, int first, int count, int x, int y, int anchor) {
		// count 0 draws from first to the end, not the whole array from 0.
		int last = count == 0 ? lines.length : first + count;
		for (int i = first; i < last; ++i) {
			drawText(lines[i], x, y, anchor);
			y += fontHeight;
		}
	}

	/** Splits text at spaces and newlines into lines no wider than maxWidth in the current font. */
	public static final String[] wrapText(String text, int maxWidth) {
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		int start = 0;
		int length = text.length();
		while (start <= length) {
			int end = start;
			// Each space or newline ends a word; two spaces in a row give an empty word.
			while (end < length && text.charAt(end) != ' ' && text.charAt(end) != '\n') {
				++end;
			}

			String word = text.substring(start, end);
			// A word wider than maxWidth is not split; it gets a line of its own.
			if (line.length() > 0 && font.stringWidth(line.toString() + " " + word) > maxWidth) {
				lines.addElement(line.toString());
				line.setLength(0);
			}

			if (line.length() > 0) {
				line.append(' ');
			}

			line.append(word);
			// A newline forces a break. Empty text gives one empty line; "ab\ncd" gives "ab" and
			// "cd".
			if (end >= length || text.charAt(end) == '\n') {
				lines.addElement(line.toString());
				line.setLength(0);
			}

			start = end + 1;
		}

		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public static final void setColor(int rgb) {
		ImageLoader.graphics.setColor(rgb);
	}

	/** Draws the panel the frame (x, y, w, h) sits in, 16 px wider on every side. */
	public static final void drawPanel(int x, int y, int w, int h) {
		Graphics g = ImageLoader.graphics;
		int color = g.getColor();
		g.setColor(0x202040);
		// A frame at (20, 20, 100, 50) gets a panel at (4, 4, 132, 82).
		g.fillRect(x - 16, y - 16, w + 32, h + 32);
		g.setColor(0xFFFFFF);
		g.drawRect(x - 16, y - 16, w + 31, h + 31);
		g.setColor(color);
	}

	/** An arrow glyph at (x, y): 1 points left, 0 points right. */
	public static final void drawArrow(int which, int x, int y) {
		Graphics g = ImageLoader.graphics;
		int color = g.getColor();
		g.setColor(0xFFFFFF);
		if (which == 1) {
			g.fillTriangle(x, y + 4, x + 6, y, x + 6, y + 8);
		} else {
			g.fillTriangle(x + 6, y + 4, x, y, x, y + 8);
		}

		g.setColor(color);
	}

	/** The boss board has no wall view behind it: a dark red backdrop. */
	public static final void drawBossBackground() {
		ImageLoader.graphics.setColor(0x220000);
		ImageLoader.graphics.fillRect(0, 0, screenWidth, screenHeight);
	}

	/** A short flash of the screen border: 0 attack starts, 2 player hit. */
	public static final void showEffect(int kind) {
		// Any kind but 2 flashes white.
		effectColor = kind == 2 ? 0xAA0000 : 0xFFFFFF;
		effectStart = System.currentTimeMillis();
	}

	// ---------------------------------------------------------------- sound, vibration, settings

	/** Plays sound id (all ids share the placeholder sound) loops times, -1 for ever. */
	public static final void playSound(int id, int loops) {
		// Only option 1 plays sounds.
		if (soundOption != 1) {
			return;
		}

		try {
			// A player that has stopped may be closed by the host, so each sound gets a new one.
			if (player != null) {
				player.close();
			}

			player = Manager.createPlayer(GameMidlet.class.getResourceAsStream("/silence.wav"), "audio/x-wav");
			// -1 loops endlessly; a count of 0 is refused by the player and ends in the catch.
			player.setLoopCount(loops);
			player.start();
			// Records the id, so stopSound stops only the sound it names.
			soundPlaying = id;
		} catch (Exception e) {
			ErrorLog.log(e.getMessage());
		}
	}

	public static final void stopSound(int id) {
		if (soundPlaying == id) {
			stopSounds();
		}
	}

	private static final void stopSounds() {
		try {
			if (player != null) {
				// stop keeps the player; playSound closes it before the next sound.
				player.stop();
			}
		} catch (Exception e) {
			ErrorLog.log(e.getMessage());
		}

		soundPlaying = -1;
	}

	/** The music starts again on the next update if it is on. */
	public static final void resumeSounds() {
		// Only in game; the menu plays no music.
		if (musicEnabled && !inMenu) {
			musicPending = true;
		}
	}

	/** Music on or off (rule script). */
	public static final void setSound(boolean on) {
		musicEnabled = on;
		if (on) {
			musicPending = true;
		} else if (soundPlaying == 0) {
			stopSounds();
		}
	}

	public static final int getSoundOption() {
		return soundOption;
	}

	public static final void setSoundOption(int value) {
		soundOption = value;
		if (value == 0) {
			stopSounds();
		} else {
			resumeSounds();
		}
	}

	public static final int getVibrationOption() {
		return vibrationOption;
	}

	public static final void setVibrationOption(int value) {
		vibrationOption = value;
	}

	public static final boolean isVibrationOn() {
		return vibrationOption == 1;
	}

	/** Vibrates for ms when the option is on; 0 stops a running vibration. */
	public static final void vibrate(int ms) {
		// A stop (0) passes even with vibration off.
		if (vibrationOption == 1 || ms == 0) {
			display.vibrate(ms);
		}
	}

	public static final void saveSettings() {
		writeRecord("settings", new byte[] {(byte) soundOption, (byte) vibrationOption, (byte) language});
	}

	private static final byte[] readRecord(String name) {
		try {
			// Only record 1 is used. A missing store or record reads as null, as if nothing was
			// saved.
			RecordStore rs = RecordStore.openRecordStore(name, false);
			byte[] data = rs.getRecord(1);
			rs.closeRecordStore();
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	private static final void writeRecord(String name, byte[] data) {
		try {
			RecordStore rs = RecordStore.openRecordStore(name, true);
			// The first write creates record 1; later writes replace it.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}

			rs.closeRecordStore();
		} catch (Exception e) {
			ErrorLog.log(e.getMessage());
		}
	}

	// ---------------------------------------------------------------- saved progress

	/** A saved game exists, so "play" first asks whether to continue it or start a new one. */
	public static final boolean hasSavedGame() {
		return readRecord("progress") != null;
	}

	private static final void saveProgress() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// Field order is the record format: loadProgress reads in this same order, so a change
			// goes into both.
			out.writeInt(stage);
			out.writeInt(chapter);
			// In a mini-game, mode is 3. The mode it returns to is stored instead, so a load never
			// starts in mode 3.
			out.writeInt(screen == 3 ? modeBeforeMiniGame : mode);
			out.writeInt(level);
			out.writeInt(scene);
			out.writeInt(direction);
			out.writeInt(location);
			out.writeInt(weapon);
			out.writeInt(hudVariant);
			out.writeInt(levelIndex);
			out.writeBoolean(musicEnabled);
			for (int i = 0; i < rulesFired.length; ++i) {
				out.writeBoolean(rulesFired[i]);
			}

			// loadProgress reads these into an array of 40, so slotItems must hold no more than
			// 40.
			for (int i = 0; i < DeviceInfo.slotItems.length; ++i) {
				out.writeInt(DeviceInfo.slotItems[i]);
				out.writeInt(DeviceInfo.savedSlots[i]);
			}

			for (int i = 0; i < clips.length; ++i) {
				out.writeInt(clips[i]);
				out.writeInt(reserves[i]);
			}

			for (int i = 0; i < vars.length; ++i) {
				// writeByte keeps the low 8 bits and readByte restores the sign, so byte values
				// round-trip.
				out.writeByte(vars[i]);
				out.writeByte(slotValues[i]);
				out.writeBoolean(collected[i]);
			}

			for (int i = 0; i < completedLevels.length; ++i) {
				out.writeBoolean(completedLevels[i]);
			}

			// Mini-game progress: rule condition 7 reads miniGame2Solved.
			for (int i = 0; i < Board.miniGameStates.length; ++i) {
				out.writeInt(Board.miniGameStates[i]);
			}

			out.writeBoolean(Board.miniGame1Solved);
			out.writeBoolean(Board.miniGame2Solved);
			out.writeBoolean(Board.miniGame6Solved);

			out.close();
			writeRecord("progress", bytes.toByteArray());
		} catch (Exception e) {
			ErrorLog.log(e.getMessage());
		}
	}

	private static final void loadProgress() {
		try {
			// Without a record this throws, and the catch leaves the new-game values; startGame
			// asks for a load only when hasSavedGame is true.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(readRecord("progress")));
			stage = in.readInt();
			chapter = in.readInt();
			mode = in.readInt();
			level = in.readInt();
			scene = in.readInt();
			direction = in.readInt();
			location = in.readInt();
			weapon = in.readInt();
			hudVariant = in.readInt();
			levelIndex = in.readInt();
			musicEnabled = in.readBoolean();
			for (int i = 0; i < rulesFired.length; ++i) {
				rulesFired[i] = in.readBoolean();
			}

			int[] saved = new int[40];
			for (int i = 0; i < DeviceInfo.slotItems.length; ++i) {
				int item = in.readInt();
				// Empty slots (-1) are skipped; the other items are added again through
				// DeviceInfo.addItem.
				if (item != -1) {
					DeviceInfo.addItem(item);
				}

				saved[i] = in.readInt();
			}

			// restartLevel's copy of the inventory; at stage 1 addItem has just rebuilt it in step
			// with the slots.
			if (stage != 1) {
				System.arraycopy(saved, 0, DeviceInfo.savedSlots, 0, 40);
			}

			for (int i = 0; i < clips.length; ++i) {
				clips[i] = in.readInt();
				reserves[i] = in.readInt();
			}

			for (int i = 0; i < vars.length; ++i) {
				vars[i] = in.readByte();
				slotValues[i] = in.readByte();
				collected[i] = in.readBoolean();
			}

			for (int i = 0; i < completedLevels.length; ++i) {
				completedLevels[i] = in.readBoolean();
			}

			for (int i = 0; i < Board.miniGameStates.length; ++i) {
				Board.miniGameStates[i] = in.readInt();
			}

			Board.miniGame1Solved = in.readBoolean();
			Board.miniGame2Solved = in.readBoolean();
			Board.miniGame6Solved = in.readBoolean();

			in.close();
		} catch (Exception e) {
			ErrorLog.log(e.getMessage());
		}
	}

	// ---------------------------------------------------------------- state of the rules

	public static final boolean isRuleFired(int ruleId) {
		// ruleId must be 0..77.
		return rulesFired[ruleId];
	}

	public static final void markRuleFired(int ruleId) {
		rulesFired[ruleId] = true;
		DeviceInfo.progressChanged = true;
	}

	public static final int getVar(int id) {
		return vars[id];
	}

	public static final void setValue(int id, byte value) {
		vars[id] = value;
		lastSlotValue = value;
	}

	public static final void setSlotValue(int id, byte value) {
		slotValues[id] = value;
		lastSlotValue = value;
	}

	/** The value the last setValue or setSlotValue wrote. */
	public static final int getSlotState() {
		return lastSlotValue;
	}

	/** Counters are the slot values setSlotValue writes. */
	public static final int getCounter(int id) {
		return slotValues[id];
	}

	/**
	 * Fires trigger type with value, or, while a rule's actions run (they keep the script state
	 * in static fields), once that rule has finished.
	 */
	private static final void raise(int type, int value) {
		// Triggers wait in order; those raised while fireRaised runs are fired by the same loop.
		raised.addElement(new int[] {type, value});
		if (!ruleRunning) {
			fireRaised();
		}
	}

	/** Fires the raised triggers in order; Board calls it when a rule has finished. */
	public static final void fireRaised() {
		while (raised.size() > 0) {
			int[] trigger = (int[]) raised.elementAt(0);
			// Removed before firing, so a nested fireRaised cannot fire it twice.
			raised.removeElementAt(0);
			Board.tryFire(trigger[0], trigger[1]);
		}
	}

	/** Opcode 1 hands over a story id (5..26): trigger 9. */
	public static final void addItem(int id) {
		raise(9, id);
	}

	/** The view mode that walking and the cursor read: 0 room, 1 corridor, 3 mini-game. */
	public static final int getMode() {
		return mode;
	}

	public static final void setMode(int m) {
		mode = m;
	}

	/**
	 * The rule script's two-argument form sets the level (opcodes 10 and 11), which condition 5
	 * tests and loadSpriteSet loads; save marks the milestone to be saved.
	 */
	public static final void setLevel(int m, boolean save) {
		level = m;
		if (save) {
			DeviceInfo.progressChanged = true;
		}
	}

	/** The stage (floor) 1..3. */
	public static final int getStage() {
		return stage;
	}

	public static final void setStage(int s) {
		stage = s;
	}

	/**
	 * The rule script's two-argument form (opcode 10) sets the story value, not the floor: a
	 * change fires trigger 0 with the new value.
	 */
	public static final void setChapter(int s, boolean save) {
		if (chapter != s) {
			chapter = s;
			// Only a change raises trigger 0.
			raise(0, s);
		}

		if (save) {
			DeviceInfo.progressChanged = true;
		}
	}

	/** The story value that condition 2 and opcode 10 read. */
	public static final int getChapter() {
		return chapter;
	}

	public static final int getLevel() {
		return level;
	}

	public static final void setLevel(int l) {
		level = l;
	}

	/** The place the rule script shows (tile group, tile id / 7): trigger 10. */
	public static final void setPlace(int place) {
		location = place;
		raise(10, place);
	}

	/**
	 * The place setPlace set last: the room (a non-cell tile 0..25 of the grid) that rule
	 * condition 4 tests, not the floor getStage() returns.
	 */
	public static final int getPlace() {
		return location;
	}

	/** The tile id (a multiple of 7) of the place setPlace shows next. */
	public static final void setTileBase(int tileId) {
		tileBase = tileId;
	}

	public static final void setScene(int s) {
		scene = s;
	}

	public static final void setDirection(int dir) {
		direction = dir;
	}



	public static final void setPhase(int p) {
		phase = p;
	}

	/** Opcode 13 hands over a story id: trigger 9. */
	public static final void setHint(int h) {
		raise(9, h);
	}

	/** The HUD bar the rule script shows: 0, 1 or 2, 3 for none. */
	public static final void setHudVariant(int variant) {
		hudVariant = variant;
	}

	public static final int getHudVariant() {
		return hudVariant;
	}

	public static final void setSpeed(int s) {
		speed = s;
	}

	public static final void selectItem(int id) {
		selectedItem = id;
		selectedAmount = 1;
	}

	public static final void selectItem(int id, int amount) {
		selectedItem = id;
		selectedAmount = amount;
	}

	/** Objects (item and scene object ids) collected or removed from the scene. */
	public static final void markCleared(int id) {
		collected[id] = true;
		DeviceInfo.progressChanged = true;
	}

	public static final boolean isCleared(int id) {
		return collected[id];
	}

	/**
	 * Object 166: its rule fired, so the object leaves the scene. Board.drawBuilding reads one id per
	 * distance, the seven ids from objectId on (buildingSlotLayout groups them by seven), so all are marked.
	 */
	public static final void markBuildingCleared(int objectId) {
		for (int i = 0; i < 7; ++i) {
			// objectId + 6 must stay below 256, the size of the cleared table.
			markCleared(objectId + i);
		}
	}

	/** Grid tiles 1 and 2 lead to the two levels; other non-cell tiles are locked; cells are 0. */
	public static final int tileClass(byte tile) {
		// Tiles 1 and 2 give 1; 0 and 3..25 give 3; negative tiles and 26 and up give 0.
		if (tile == 1 || tile == 2) {
			return 1;
		}

		if (tile >= 0 && tile < 26) {
			return 3;
		}

		return 0;
	}

	// ---------------------------------------------------------------- weapons, health, score

	public static final int getSelectedTool() {
		return weapon;
	}

	public static final void selectWeapon(int w) {
		weapon = w;
	}

	/** Item 6: first aid, health back to full. */
	public static final void restoreHealth() {
		health = MAX_HEALTH;
	}

	/** Rounds loaded in weapon w; -1 is unlimited (weapon 0). */
	public static final int getClipRounds(int w) {
		return clips[w];
	}

	public static final void setClipRounds(int w, int count) {
		// An unlimited weapon (-1) stays unlimited.
		if (clips[w] >= 0) {
			clips[w] = count;
		}
	}

	/** Rounds left in all for weapon w; -1 is unlimited (weapon 0). */
	public static final int getReserveRounds(int w) {
		return reserves[w];
	}

	public static final void setReserveRounds(int w, int count) {
		if (reserves[w] >= 0) {
			reserves[w] = count;
		}
	}

	/** Reloads weapon w from the rounds it has left. */
	public static final void refreshWeapon(int w) {
		// Fills the clip without taking from the reserve. With clip size 6, 10 left gives 6 and 4
		// left gives 4; weapon 0 (-1) gets -1.
		if (reserves[w] < 0 || reserves[w] > CLIP_SIZES[w]) {
			clips[w] = CLIP_SIZES[w];
		} else {
			clips[w] = reserves[w];
		}
	}



	public static final int getHealth() {
		return health;
	}

	public static final void setHealth(int h) {
		health = h;
	}

	public static final int getHealthPercent() {
		// With MAX_HEALTH at 100 this equals health.
		return health * 100 / MAX_HEALTH;
	}

	public static final int getScore() {
		return score;
	}

	public static final void setScore(int s) {
		score = s;
	}

	public static final int getRemainingTries() {
		return tries;
	}

	/** A wrong code in the code mini-game costs a try. */
	public static final void onFailure() {
		--tries;
	}

	public static final void onPlayerHit() {
		playSound(3, 1);
	}

	public static final void onPatternChanged() {
		playSound(7, 1);
	}

	public static final void onTargetDestroyed() {
		playSound(5, 1);
	}

	/** min..max inclusive. */
	public static final int randomInt(int min, int max) {
		// >>> 1 clears the sign, so the remainder is 0..span-1 and randomInt(1, 6) gives 1..6. max
		// must not be below min.
		return min + (random.nextInt() >>> 1) % (max - min + 1);
	}

	// The spellings below are the ones some callers use for the members above; each reads or
	// drives the same state.


	public static final int getSelectedWeapon() {
		return getSelectedTool();
	}

	public static final int getAmmo(int w) {
		return getClipRounds(w);
	}

	public static final int getStock(int w) {
		return getReserveRounds(w);
	}



	public static final int randomRange(int min, int max) {
		return randomInt(min, max);
	}

	public static final void setView(int newScreen) {
		setScreen(newScreen);
	}

	public static final void switchTo(int newScreen) {
		setScreen(newScreen);
	}

	public static final int getChoice() {
		return action;
	}

	public static final int getDialogChoice() {
		return action;
	}

	public static final void leaveMenu() {
		closeDialog();
	}

	public static final boolean isMenuOpen() {
		// An open element is either a list (isMenuOpen) or text only (isOverlayShown).
		return dialogOpen && dialogIsMenu;
	}

	public static final boolean isOverlayShown() {
		return dialogOpen && !dialogIsMenu;
	}
}
