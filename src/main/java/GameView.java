/*
 * Runs the game's menu screens on a Canvas driven by its own thread. run() paints a splash, loads
 * the record and language, opens the first screen and starts the theme. It then ticks about every
 * 50 ms, turning the key bits that keyPressed, keyReleased and the pointer callbacks leave in
 * shared static fields into once-per-press bits, passing them to update and repainting. update
 * acts by the current screen and moves between screens through openScreen and back, which rebuild
 * the list or text panel kept in ThePenguinMenace's static fields. paint draws from that same
 * state, and playerUpdate replays the theme when it ends while looping.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class GameView extends Canvas implements Runnable, PlayerListener {
	public static GameView instance;
	public static ThePenguinMenace midlet;
	/**
	 * Read once in the constructor after full-screen mode is set; every layout in openScreen and
	 * paint is computed from them.
	 */
	public static int viewWidth, viewHeight;
	public static Thread thread;
	/**
	 * Set false by stopThread; run finishes the tick in progress and leaves its loop.
	 */
	public static boolean running;
	// key bits: 1 up, 2 down, 4 left, 8 right, 0x10 fire, 0x20 left soft key (Ok), 0x40 right soft key (Back)
	public static int keyState, keyReleases, heldKeys;
	// the game actions of the keypad's 0 to 9
	public static final int numberActions[] = { 0, 0, UP, 0, LEFT, FIRE, RIGHT, 0, DOWN, 0 };
	/**
	 * Shown as the last line of the scores screen; ThePenguinMenaceTest saves and loads it with
	 * the record.
	 */
	public static int totalScore;

	// --- Music and vibration state ---
	public static Player player;
	/**
	 * -1 means no track. pausedTrack keeps the track across pause and resume, since stopMusic
	 * leaves musicTrack at -1.
	 */
	public static int musicTrack = -1, pausedTrack = -1;
	/**
	 * playerUpdate replays the track only while loopMusic is set, passing musicLoop on to
	 * playMusic.
	 */
	public static boolean musicLoop, loopMusic;
	public static boolean vibrating;
	/**
	 * Milliseconds left of the vibration; update subtracts each tick's deltaTime and stops the
	 * vibration at zero or below.
	 */
	public static int vibrationLeft;
	/**
	 * While set, update ignores all other input and paint covers the screen with storageMessage;
	 * the next key press clears it and is used up.
	 */
	public static boolean storageFull;
	public static String storageMessage;

	// --- List icons ---
	public static int iconAnchor;
	public static boolean iconMirror;

	// --- Screens ---
	public static final int MAIN = 0, QUIT = 1, SCORES = 2, OPTIONS = 3, LANGUAGE = 4, DELETE = 5, HELP = 6, CONTROLS = 7, INSTRUCTIONS = 8;
	/**
	 * Indexed by the screen constants; MAIN has no entry because paint draws the game's name for
	 * it.
	 */
	public static final String screenTitles[][] = { null, ThePenguinMenace.quitTexts, ThePenguinMenace.highScoresTexts, ThePenguinMenace.optionsTexts, ThePenguinMenace.languageTexts, ThePenguinMenace.resetTexts, ThePenguinMenace.helpTexts, ThePenguinMenace.controlsTexts, ThePenguinMenace.instructionsTexts };
	// the screen that Back returns to
	public static final int parentScreens[] = { QUIT, MAIN, MAIN, MAIN, OPTIONS, OPTIONS, MAIN, HELP, HELP };
	// the entry each screen's list had when it was left
	public static int selections[] = new int[9];
	/**
	 * Any negative value is the splash: paint draws the splash for it and openScreen stores no
	 * selection for it.
	 */
	public static int screen = -1;

	public GameView(ThePenguinMenace _midlet) {
		midlet = _midlet;
		// Set before getWidth and getHeight so the sizes are those of the full display.
		setFullScreenMode(true);
		viewWidth = getWidth();
		viewHeight = getHeight();
		// the splash, shown until run() has loaded the settings
		screen = -1;
		// The splash sprite that paint draws while screen is negative; run releases it once the
		// first screen is open, which Emulator.start waits for.
		ThePenguinMenace.acquireImage(30);
	}

	public void startThread() {
		running = true;
		thread = new Thread(this);
		thread.start();
	}

	public void stopThread() {
		running = false;
		// Not joined when called from the loop thread itself, which would wait on its own end.
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join();
			} catch (InterruptedException e) {}
		}
	}

	public void pause() {
		// Taken before stopMusic, which leaves musicTrack at -1.
		pausedTrack = musicTrack;
		ThePenguinMenace.stopMusic();
	}

	public void resume() {
		if (pausedTrack >= 0)
			ThePenguinMenace.playMusic(pausedTrack, musicLoop);
		// Cleared so a second resume without a pause starts nothing.
		pausedTrack = -1;
	}

	public void run() {
		// Paints the splash at once, before the slower loading below.
		repaint();
		serviceRepaints();
		ThePenguinMenace.setShadowColor(0, 0, 0);
		ThePenguinMenace.setHighlightColor(255, 210, 0);
		ThePenguinMenace.setTextColor(255, 255, 255);
		ThePenguinMenace.setMenuMetrics(2, 4);
		ThePenguinMenace.setSelectedColor(255, 210, 0);
		ThePenguinMenace.setHoverColor(255, 130, 0);
		ThePenguinMenace.setLineSpacing(2);
		// The language chooser comes first only when there is no usable record and the phone's
		// locale names none of the languages.
		if (!ThePenguinMenace.loadGame() && !detectLocale())
			ThePenguinMenace.languageFallback = true;
		if (ThePenguinMenace.languageFallback)
			ThePenguinMenace.languageIndex = 0;
		// the record keeps Off as soundLevel 2
		ThePenguinMenace.soundEnabled = ThePenguinMenace.soundLevel < 2;
		ThePenguinMenace.ensureSoundLoaded(36);
		openScreen(ThePenguinMenace.languageFallback ? LANGUAGE : MAIN);
		// Released after openScreen has set screen, from which point paint no longer draws the
		// splash.
		ThePenguinMenace.releaseImage(30);
		ThePenguinMenace.playMusic(36, true);
		long last = System.currentTimeMillis();
		while (running) {
			long now = System.currentTimeMillis();
			// a key counts once when pressed; one pressed and released within a tick still counts
			int keys = keyState & ~heldKeys;
			// Releases take effect only after keys is computed, so a press released inside one
			// tick is still seen: keyState 0x10 and keyReleases 0x10 give keys 0x10 and leave
			// keyState 0. A key held across ticks is in heldKeys and gives 0 on the second tick.
			keyState &= ~keyReleases;
			keyReleases = 0;
			heldKeys = keyState;
			// deltaTime is the measured time since the last tick, so a slow tick passes a larger
			// step.
			update(keys, (int) (now - last));
			last = now;
			repaint();
			serviceRepaints();
			try {
				// Sleeps what is left of 50 ms, at least 1: 30 ms of work gives 20, 70 ms gives 1.
				Thread.sleep(Math.max(1, 50 - (System.currentTimeMillis() - now)));
			} catch (InterruptedException e) {}
		}
	}

	public static void update(int keys, int deltaTime) {
		// Counted before the storage check so a vibration still ends while the message is shown.
		if (vibrating && (vibrationLeft -= deltaTime) <= 0)
			stopVibration();
		// The key that dismisses the message does nothing else, so a Down here leaves the
		// selection as it was.
		if (storageFull) {
			if (keys != 0)
				storageFull = false;
			return;
		}
		// Back is taken before any screen-specific handling, on lists and text panels alike.
		if ((keys & 0x40) != 0) {
			back();
			return;
		}
		// listItems is null on the scores, controls and instructions screens.
		if (ThePenguinMenace.listItems == null) {
			// the text panels: Up and Down scroll, Ok and fire return too
			ThePenguinMenace.updateMenu(keys, deltaTime);
			// 0x30 is the fire and Ok bits.
			if ((keys & 0x30) != 0)
				back();
			return;
		}
		// A negative result means nothing was chosen this tick; otherwise it is the chosen entry's
		// index.
		int choice = ThePenguinMenace.moveSelection(keys, deltaTime);
		if (choice < 0)
			return;
		switch (screen) {
		case MAIN:
			// Entry order matches the labels built in openScreen: scores, options, help, quit.
			openScreen(new int[] { SCORES, OPTIONS, HELP, QUIT }[choice]);
			break;
		case QUIT:
			// Entry 0 is Yes.
			if (choice == 0)
				midlet.quit();
			else
				back();
			break;
		case OPTIONS:
			if (choice == 0) {
				// Off, Low, Normal: soundLevel 2, 0, 1
				ThePenguinMenace.soundLevel = (byte) ((ThePenguinMenace.soundLevel + 1) % 3);
				// So the cycle runs Low, Normal, Off, Low: level 1 becomes 2, and the music stops.
				ThePenguinMenace.soundEnabled = ThePenguinMenace.soundLevel < 2;
				if (ThePenguinMenace.soundEnabled)
					ThePenguinMenace.playMusic(36, true);
				else
					ThePenguinMenace.stopMusic();
			} else if (choice == 1) {
				ThePenguinMenace.vibrationOn = !ThePenguinMenace.vibrationOn;
				if (ThePenguinMenace.vibrationOn) {
					// Switching on gives a 200 ms sample, which update ends by counting
					// vibrationLeft down.
					ThePenguinMenace.vibrate(200);
					vibrating = true;
					vibrationLeft = 200;
				}
			} else {
				// The break skips the save and the reopening of Options below.
				openScreen(choice == 2 ? LANGUAGE : DELETE);
				break;
			}
			// Saved, then Options is reopened so its labels show the new value; openScreen stores
			// and restores listSelected, so the same entry stays chosen.
			ThePenguinMenace.saveGame();
			openScreen(OPTIONS);
			break;
		case LANGUAGE:
			// The list entries are languageNames, so the chosen index is the language index.
			ThePenguinMenace.languageIndex = (byte) choice;
			ThePenguinMenace.saveGame();
			back();
			break;
		case DELETE:
			if (choice == 0) {
				// Yes deletes the record and resets the settings; both answers go back to Options.
				ThePenguinMenace.deleteSave();
				ThePenguinMenace.resetSettings();
			}
			back();
			break;
		case HELP:
			// Help's entries 0 and 1 give CONTROLS and INSTRUCTIONS, the consecutive constants 7
			// and 8.
			openScreen(CONTROLS + choice);
			break;
		}
	}

	/**
	 * Goes up one level by parentScreens; the main menu's parent is QUIT, so Back there asks
	 * whether to quit.
	 */
	public static void back() {
		// at a first start the language chooser leads to the main menu, once
		int parent = screen == LANGUAGE && ThePenguinMenace.languageFallback ? MAIN : parentScreens[screen];
		// Cleared on every Back, so the fallback route is taken once.
		ThePenguinMenace.languageFallback = false;
		openScreen(parent);
	}

	public static void openScreen(int next) {
		if (ThePenguinMenace.listItems != null) {
			// The screen being left keeps its selection, restored by scrollListTo when it is
			// reopened; the splash has no slot.
			if (screen >= 0)
				selections[screen] = ThePenguinMenace.listSelected;
			ThePenguinMenace.clearList();
		}
		ThePenguinMenace.clearMenu();
		screen = next;
		Font font = ThePenguinMenace.smallFont;
		// Lists start below the title line and fill the rest. Flags 5 holds bit 4, with which
		// moveSelection wraps past either end, as ThePenguinMenaceTest shows.
		int top = getLineHeight(), height = viewHeight - top, flags = 5;
		String[] items = null;
		switch (next) {
		case MAIN:
			items = new String[] { ThePenguinMenace.pickLocalized(ThePenguinMenace.highScoresTexts), ThePenguinMenace.pickLocalized(ThePenguinMenace.optionsTexts), ThePenguinMenace.pickLocalized(ThePenguinMenace.helpTexts), ThePenguinMenace.pickLocalized(ThePenguinMenace.quitTexts) };
			break;
		case QUIT:
		case DELETE:
			String[] prompt = ThePenguinMenace.wrapText(ThePenguinMenace.pickLocalized(next == QUIT ? ThePenguinMenace.quitPromptTexts : ThePenguinMenace.deletePromptTexts), viewWidth - 2 * ThePenguinMenace.menuPadding, font);
			// The prompt takes one font line plus line spacing per wrapped line; the list is moved
			// down and shortened by that much.
			int promptHeight = prompt.length * (font.getHeight() + ThePenguinMenace.lineSpacing);
			ThePenguinMenace.setMenu(prompt, 0, top, viewWidth, promptHeight, 1, font, 255, 255, 255, 1, false);
			top += promptHeight;
			height -= promptHeight;
			items = new String[] { ThePenguinMenace.pickLocalized(ThePenguinMenace.yesTexts), ThePenguinMenace.pickLocalized(ThePenguinMenace.noTexts) };
			break;
		case SCORES:
			String points = " " + ThePenguinMenace.pickLocalized(ThePenguinMenace.pointsTexts);
			int[] scores = ThePenguinMenace.highScores;
			// Six lines: the three high scores, a blank line, the total's label and the total;
			// highScores needs at least three entries.
			ThePenguinMenace.setMenu(new String[] { "1. " + scores[0] + points, "2. " + scores[1] + points, "3. " + scores[2] + points, "", ThePenguinMenace.pickLocalized(ThePenguinMenace.totalTexts), totalScore + points }, 0, top, viewWidth, height, 3, font, 255, 255, 255, 1, true);
			break;
		case OPTIONS:
			// Indexed by soundLevel: 0 Low, 1 Normal, 2 Off.
			String[][] levels = { ThePenguinMenace.lowTexts, ThePenguinMenace.normalTexts, ThePenguinMenace.offTexts };
			items = new String[] { ThePenguinMenace.pickLocalized(ThePenguinMenace.soundTexts) + ": " + ThePenguinMenace.pickLocalized(levels[ThePenguinMenace.soundLevel]),
					ThePenguinMenace.pickLocalized(ThePenguinMenace.vibratorTexts) + ": " + ThePenguinMenace.pickLocalized(ThePenguinMenace.vibrationOn ? ThePenguinMenace.onTexts : ThePenguinMenace.offTexts),
					ThePenguinMenace.pickLocalized(ThePenguinMenace.languageTexts) + ": " + ThePenguinMenace.pickLocalized(ThePenguinMenace.languageNames), ThePenguinMenace.pickLocalized(ThePenguinMenace.resetTexts) };
			break;
		case LANGUAGE:
			// The chooser fills the lower half; flags 3 holds bit 2, a one-entry list moved with
			// Left and Right.
			top = height = viewHeight >> 1;
			items = ThePenguinMenace.languageNames;
			// Opens on the current language, overriding the selection kept from the last visit.
			selections[LANGUAGE] = ThePenguinMenace.languageIndex;
			flags = 3;
			break;
		case HELP:
			items = new String[] { ThePenguinMenace.pickLocalized(ThePenguinMenace.controlsTexts), ThePenguinMenace.pickLocalized(ThePenguinMenace.instructionsTexts) };
			break;
		default:
			// Controls or instructions: the text is wrapped to four paddings less than the view
			// and shown in a panel inset by one padding on each side.
			int padding = ThePenguinMenace.menuPadding;
			ThePenguinMenace.setMenu(ThePenguinMenace.wrapText(ThePenguinMenace.pickLocalized(next == CONTROLS ? ThePenguinMenace.controlsHelp : ThePenguinMenace.missionBrief), viewWidth - 4 * padding, font), padding, top, viewWidth - 2 * padding, height, 4, font, 255, 255, 255, 1, true);
		}
		if (items != null) {
			ThePenguinMenace.setList(items, null, null, null, (short) -1, false, 0, top, viewWidth, height, flags, font, 255, 255, 255, 1, true);
			// selections starts at 0, so a first visit opens on the first entry.
			ThePenguinMenace.scrollListTo(selections[next]);
		}
	}

	public void paint(Graphics g) {
		Font font = ThePenguinMenace.smallFont;
		g.setFont(font);
		if (screen < 0) {
			ThePenguinMenace.fillBackground(g, 0, 0, 0);
			ThePenguinMenace.drawSprite(g, 30, (viewWidth - ThePenguinMenace.spriteWidth(30)) >> 1, (viewHeight - ThePenguinMenace.spriteHeight(30)) >> 1);
			ThePenguinMenace.drawCenteredText(g, ThePenguinMenace.pickLocalized(ThePenguinMenace.waitTexts), viewWidth >> 1, viewHeight - getLineHeight(), 255, 255, 255, 1);
			return;
		}
		ThePenguinMenace.fillBackground(g, 20, 40, 90);
		// Title on the top line; the main menu shows the game's name in every language.
		ThePenguinMenace.drawCenteredText(g, screen == MAIN ? "The Penguin Menace" : ThePenguinMenace.pickLocalized(screenTitles[screen]), viewWidth >> 1, 1, 255, 210, 0, 1);
		if (ThePenguinMenace.menuItems != null)
			ThePenguinMenace.drawMenu(g);
		if (ThePenguinMenace.listItems != null)
			ThePenguinMenace.drawList(g);
		// Soft key labels on the bottom line: Ok at the left edge and Back right-aligned, matching
		// bits 0x20 and 0x40 for the left and right soft keys.
		int y = viewHeight - getLineHeight() + 1;
		String back = ThePenguinMenace.pickLocalized(ThePenguinMenace.backTexts);
		ThePenguinMenace.drawText(g, ThePenguinMenace.pickLocalized(ThePenguinMenace.okTexts), 2, y, 255, 255, 255, 1);
		ThePenguinMenace.drawText(g, back, viewWidth - 2 - ThePenguinMenace.textWidth(font, back), y, 255, 255, 255, 1);
		// Drawn last, as a black band one line high across the middle, over everything else.
		if (storageFull) {
			y = (viewHeight - getLineHeight()) >> 1;
			g.setColor(0);
			g.fillRect(0, y, viewWidth, getLineHeight());
			ThePenguinMenace.drawCenteredText(g, storageMessage, viewWidth >> 1, y + 1, 255, 255, 255, 0);
		}
	}

	protected void keyPressed(int keyCode) {
		// The key callbacks only set bits; the loop in run decides when a press counts.
		keyState |= keyBit(keyCode);
	}

	protected void keyReleased(int keyCode) {
		keyReleases |= keyBit(keyCode);
	}

	public int keyBit(int keyCode) {
		// The soft keys are matched before getGameAction, so they never map to a game action.
		if (keyCode == -6)
			return 0x20;
		if (keyCode == -7)
			return 0x40;
		int action = getGameAction(keyCode);
		// the keypad's 2, 4, 5, 6 and 8 where the phone gives them no game action (MicroEmulator does not)
		if (action == 0 && keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
			action = numberActions[keyCode - KEY_NUM0];
		// After the lookup, KEY_NUM8 has become DOWN and gives bit 2; keys with no action give 0.
		switch (action) {
		case UP:
			return 1;
		case DOWN:
			return 2;
		case LEFT:
			return 4;
		case RIGHT:
			return 8;
		case FIRE:
			return 0x10;
		default:
			return 0;
		}
	}

	protected void pointerPressed(int x, int y) {
		// Press and drag only mark the entry under the pointer; nothing is chosen before release.
		ThePenguinMenace.setListHover(listEntryAt(y));
	}

	protected void pointerDragged(int x, int y) {
		ThePenguinMenace.setListHover(listEntryAt(y));
	}

	protected void pointerReleased(int x, int y) {
		int entry = listEntryAt(y);
		// Chosen only when released on the marked entry, so dragging away cancels.
		if (entry >= 0 && entry == ThePenguinMenace.listHover) {
			ThePenguinMenace.listSelected = entry;
			// chosen as by the fire key
			keyState |= 0x10;
			// Set as both pressed and released so the next tick sees one fire press, like a tap of
			// the key.
			keyReleases |= 0x10;
		}
		ThePenguinMenace.setListHover(-1);
	}

	// the list entry on the line at y, or -1
	public static int listEntryAt(int y) {
		String[] items = ThePenguinMenace.listItems;
		// Outside the list's band, or with no list, there is no entry.
		if (items == null || y < ThePenguinMenace.listY || y >= ThePenguinMenace.listY + ThePenguinMenace.listHeight)
			return -1;
		int itemHeight = ThePenguinMenace.listItemHeight();
		// A one-entry list shows only the selected entry, on its first line.
		if ((ThePenguinMenace.listFlags & 2) != 0)
			return y < ThePenguinMenace.listY + itemHeight ? ThePenguinMenace.listSelected : -1;
		// A negative listScroll shifts the entries up; null entries take no line. With listY 20,
		// no scroll, itemHeight 10 and items A, null, B, a y of 35 falls in 30..39, which is B, so
		// 2 is returned.
		int top = ThePenguinMenace.listY + ThePenguinMenace.listScroll;
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null) {
				if (y >= top && y < top + itemHeight)
					return i;
				top += itemHeight;
			}
		}
		return -1;
	}

	public void playerUpdate(Player _player, String event, Object data) {
		// MicroEmulator's player is closed by then: a new one plays the track again
		if (END_OF_MEDIA.equals(event) && loopMusic)
			ThePenguinMenace.playMusic(musicTrack, musicLoop);
	}

	public static void stopVibration() {
		ThePenguinMenace.stopVibration();
		vibrating = false;
	}

	public static int getLineHeight() {
		// One small-font line plus 2 pixels; the title, soft key row, splash text and storage band
		// all use it.
		return ThePenguinMenace.smallFont.getHeight() + 2;
	}

	public static void preload(int icon) {
		ThePenguinMenace.acquireImage(icon);
	}

	public static void unload(int icon) {
		ThePenguinMenace.releaseImage(icon);
	}

	public static void drawIcon(Graphics g, int anchor, int icon, int x, int y, boolean mirror, boolean onTextLine) {
		int w = ThePenguinMenace.spriteWidth(icon);
		int h = ThePenguinMenace.spriteHeight(icon);
		// HCENTER and RIGHT move x left by half or all of the width; otherwise x is the left edge.
		if ((anchor & Graphics.HCENTER) != 0)
			x -= w >> 1;
		else if ((anchor & Graphics.RIGHT) != 0)
			x -= w;
		// On a text line the icon is centred on the list font's height, ignoring the vertical
		// anchor: an 8-pixel icon on a 14-pixel line moves down 3.
		if (onTextLine)
			y += (ThePenguinMenace.fontHeight(ThePenguinMenace.listFont) - h) >> 1;
		else if ((anchor & Graphics.VCENTER) != 0)
			y -= h >> 1;
		else if ((anchor & Graphics.BOTTOM) != 0)
			y -= h;
		int sx = 0, sy = 0;
		// Icons from 40 up are drawn from the offset in spriteTable row icon − 40, columns 1 and
		// 2; lower icons are drawn from 0, 0.
		if (icon >= 40) {
			sx = ThePenguinMenace.spriteTable[icon - 40][1];
			sy = ThePenguinMenace.spriteTable[icon - 40][2];
		}
		ThePenguinMenace.drawSpriteRegion(g, icon, x, y, sx, sy, w, h, mirror ? 1 : 0);
	}

	public static boolean detectLocale() {
		// A null property matches nothing and leaves languageIndex as it was.
		String locale = System.getProperty("microedition.locale");
		for (int i = 0; locale != null && i < ThePenguinMenace.langCodes.length; i++) {
			// The first langCodes entry that the locale starts with wins.
			if (locale.startsWith(ThePenguinMenace.langCodes[i])) {
				ThePenguinMenace.languageIndex = (byte) i;
				return true;
			}
		}
		return false;
	}
}
