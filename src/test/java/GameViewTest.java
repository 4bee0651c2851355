/*
 * Drives GameView's screens with the loop stopped. Each test starts from a fresh MIDlet on the
 * main menu in English, with no record and fixed settings, then calls update directly with 50 ms
 * ticks, choosing entries by scrolling to them and pressing fire. The key and pointer tests
 * restart the loop with Emulator.start so their presses go through run, and the music tests call
 * playerUpdate with a proxy Player.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.Before;
import org.junit.Test;

/** The screens of GameView, as the MIDlet starts it in MicroEmulator, stepped one tick at a time. */
public class GameViewTest {
	static final int UP = 1, DOWN = 2, RIGHT = 8, FIRE = 0x10, OK = 0x20, BACK = 0x40;

	@Before
	public void start() throws Exception {
		// A locale that matches a language keeps the restart off the language chooser even with no
		// record.
		System.setProperty("microedition.locale", "en-GB");
		ThePenguinMenace.languageFallback = false;
		restart();
		ThePenguinMenace.deleteSave();
		ThePenguinMenace.resetSettings();
		ThePenguinMenace.languageIndex = 0;
		ThePenguinMenace.soundLevel = 0;
		ThePenguinMenace.soundEnabled = true;
		ThePenguinMenace.vibrationOn = false;
		GameView.openScreen(GameView.MAIN);
	}

	/** Starts the MIDlet anew and lets its start end, then stops its loop: the tests step GameView.update. */
	static void restart() throws Exception {
		Emulator.start();
		// Stopped so that only the test's steps call update.
		GameView.instance.stopThread();
	}

	static void step(int keys) {
		GameView.update(keys, 50);
	}

	static void choose(int entry) {
		// scrollListTo selects the entry; one fire tick then chooses it.
		ThePenguinMenace.scrollListTo(entry);
		step(FIRE);
	}

	@Test
	public void firstStartAsksTheLanguageThenKeepsTheChoice() throws Exception {
		ThePenguinMenace.deleteSave();
		// pt-BR matches none of the languages, so with no record the start opens the language
		// chooser.
		System.setProperty("microedition.locale", "pt-BR");
		restart();
		// At a first start, Back from the chooser goes to the main menu.
		step(BACK);
		assertEquals(GameView.MAIN, GameView.screen);
		GameView.openScreen(GameView.OPTIONS);
		// Opened from Options, the chooser returns there, and leaving without a choice saves
		// nothing, so the next start asks again.
		choose(2);
		step(BACK);
		assertEquals(GameView.OPTIONS, GameView.screen);
		restart();
		assertEquals(GameView.LANGUAGE, GameView.screen);
		assertTrue(ThePenguinMenace.languageFallback);
		assertEquals(36, GameView.musicTrack);
		assertTrue(GameView.musicLoop);
		// Right moves the one-entry chooser to French, index 1, and Ok chooses it, which saves the
		// record.
		step(RIGHT);
		step(OK);
		assertEquals(GameView.MAIN, GameView.screen);
		assertFalse(ThePenguinMenace.languageFallback);
		assertEquals("Quitter", ThePenguinMenace.listItems[3]);
		// Now a record exists, so the start goes straight to the main menu.
		restart();
		assertEquals(GameView.MAIN, GameView.screen);
		assertEquals(1, ThePenguinMenace.languageIndex);
	}

	@Test
	public void mainMenuOpensEachEntryAndBackReturns() {
		int[] screens = { GameView.SCORES, GameView.OPTIONS, GameView.HELP, GameView.QUIT };
		// Each round opens entry i, comes back with i still selected, then moves down one.
		for (int i = 0; i < 4; i++) {
			step(FIRE);
			assertEquals(screens[i], GameView.screen);
			step(BACK);
			assertEquals(GameView.MAIN, GameView.screen);
			assertEquals(i, ThePenguinMenace.listSelected);
			step(DOWN);
		}
		// Back on the main menu leads to the quit prompt.
		step(BACK);
		assertEquals(GameView.QUIT, GameView.screen);
	}

	@Test
	public void quitPromptNoReturnsAndYesEndsTheMidlet() {
		step(BACK);
		// The prompt's first wrapped line sits in the text panel above the Yes and No list.
		assertEquals("Do you want to quit?", ThePenguinMenace.menuItems[0]);
		choose(1);
		assertEquals(GameView.MAIN, GameView.screen);
		step(BACK);
		// Yes ends the MIDlet, which sets quitting.
		choose(0);
		assertTrue(ThePenguinMenace.quitting);
	}

	@Test
	public void highScoresShowTheThreeScoresAndTheTotal() {
		ThePenguinMenace.highScores = new int[] { 30, 20, 10 };
		GameView.totalScore = 60;
		choose(0);
		assertArrayEquals(new String[] { "1. 30 pts", "2. 20 pts", "3. 10 pts", "", "COMBINED TOTAL", "60 pts" }, ThePenguinMenace.menuItems);
		// Up only scrolls the scores panel.
		step(UP);
		assertEquals(GameView.SCORES, GameView.screen);
	}

	@Test
	public void soundGoesLowNormalOffAndOffIsKeptAcrossAStart() throws Exception {
		GameView.openScreen(GameView.OPTIONS);
		assertEquals("Sound: Low", ThePenguinMenace.listItems[0]);
		// Each fire on the Sound entry advances Low, Normal, Off.
		step(FIRE);
		assertEquals("Sound: Normal", ThePenguinMenace.listItems[0]);
		assertEquals(36, GameView.musicTrack);
		step(FIRE);
		assertEquals("Sound: Off", ThePenguinMenace.listItems[0]);
		assertFalse(ThePenguinMenace.soundEnabled);
		assertEquals(-1, GameView.musicTrack);
		// The Off level comes back from the record; run still calls playMusic, and the test
		// expects no track to start.
		restart();
		assertEquals(2, ThePenguinMenace.soundLevel);
		assertFalse(ThePenguinMenace.soundEnabled);
		assertEquals(-1, GameView.musicTrack);
		GameView.openScreen(GameView.OPTIONS);
		step(FIRE);
		assertEquals("Sound: Low", ThePenguinMenace.listItems[0]);
		assertTrue(ThePenguinMenace.soundEnabled);
	}

	@Test
	public void vibratorSwitchedOnGivesASampleAndIsSaved() {
		GameView.openScreen(GameView.OPTIONS);
		// Switched on, the entry keeps its selection after Options is rebuilt, and a 200 ms sample
		// starts.
		choose(1);
		assertEquals("Vibrator: On", ThePenguinMenace.listItems[1]);
		assertEquals(1, ThePenguinMenace.listSelected);
		assertTrue(GameView.vibrating);
		// One 250 ms tick counts the 200 ms past zero.
		GameView.update(0, 250);
		assertFalse(GameView.vibrating);
		ThePenguinMenace.vibrationOn = false;
		// The record holds On.
		ThePenguinMenace.loadGame();
		assertTrue(ThePenguinMenace.vibrationOn);
		// Switching off gives no sample.
		step(FIRE);
		assertFalse(GameView.vibrating);
	}

	@Test
	public void languageChooserOpensAtTheLanguageAndRetranslates() {
		GameView.openScreen(GameView.OPTIONS);
		// Set first so the chooser opens on index 2.
		ThePenguinMenace.languageIndex = 2;
		choose(2);
		assertEquals(GameView.LANGUAGE, GameView.screen);
		assertEquals(2, ThePenguinMenace.listSelected);
		// Right moves to index 3, fire saves it, and Options is rebuilt in Italian.
		step(RIGHT);
		step(FIRE);
		assertEquals(GameView.OPTIONS, GameView.screen);
		assertEquals("Lingua: Italiano", ThePenguinMenace.listItems[2]);
		ThePenguinMenace.languageIndex = 0;
		ThePenguinMenace.loadGame();
		assertEquals(3, ThePenguinMenace.languageIndex);
	}

	@Test
	public void resetGameEmptiesTheScoresOnlyOnYes() {
		ThePenguinMenace.highScores = new int[] { 30, 20, 10 };
		GameView.totalScore = 60;
		GameView.openScreen(GameView.OPTIONS);
		choose(3);
		// The first wrapped line of the delete prompt.
		assertEquals("Do you really want to delete all", ThePenguinMenace.menuItems[0]);
		// No leaves the scores; Yes then zeroes them and the total and leaves no record to load.
		choose(1);
		assertEquals(GameView.OPTIONS, GameView.screen);
		assertEquals(30, ThePenguinMenace.highScores[0]);
		choose(3);
		choose(0);
		assertArrayEquals(new int[3], ThePenguinMenace.highScores);
		assertEquals(0, GameView.totalScore);
		assertFalse(ThePenguinMenace.loadGame());
	}

	@Test
	public void helpOpensTheControlsAndInstructionsPanels() {
		// Help, then its first entry, opens the controls panel with flags 4.
		choose(2);
		step(FIRE);
		assertEquals(GameView.CONTROLS, GameView.screen);
		assertEquals("Use directional pad (or 2, 8, 4,", ThePenguinMenace.menuItems[0]);
		assertEquals(4, ThePenguinMenace.menuFlags);
		step(BACK);
		choose(1);
		assertEquals("Your mission's brief:", ThePenguinMenace.menuItems[0]);
		// Ok leaves a text panel as Back does.
		step(OK);
		assertEquals(GameView.HELP, GameView.screen);
	}

	@Test
	public void storageMessageStaysUntilAKey() {
		GameView.storageFull = true;
		// The dismissing key is used up, so the selection stays at 0.
		step(DOWN);
		assertFalse(GameView.storageFull);
		assertEquals(0, ThePenguinMenace.listSelected);
	}

	@Test
	public void keysBecomeBitsAndTheLoopTakesAPressOnce() throws Exception {
		GameView view = GameView.instance;
		// -6 and -7 are the soft keys; number keys without an action in numberActions, such as 1,
		// give 0.
		int[] codes = { -6, -7, view.getKeyCode(Canvas.UP), Canvas.KEY_NUM8, Canvas.KEY_NUM4, Canvas.KEY_NUM6, Canvas.KEY_NUM5, Canvas.KEY_NUM1 };
		int[] bits = { OK, BACK, UP, DOWN, 4, RIGHT, FIRE, 0 };
		for (int i = 0; i < codes.length; i++)
			assertEquals(bits[i], view.keyBit(codes[i]));
		Emulator.start();
		view = GameView.instance;
		// With the loop running, a Down pressed and released before a tick still counts, then Ok
		// chooses Options.
		view.keyPressed(Canvas.KEY_NUM8);
		view.keyReleased(Canvas.KEY_NUM8);
		view.keyPressed(-6);
		waitFor(GameView.OPTIONS);
		// Ok stays held for about three ticks after Options opens; counted again, it would choose
		// Sound and raise soundLevel.
		view.keyReleased(-6);
		Thread.sleep(150);
		assertEquals(0, ThePenguinMenace.soundLevel);
	}

	@Test
	public void pointerMarksAnEntryAndChoosesItOnRelease() throws Exception {
		GameView view = GameView.instance;
		// A y inside the third entry of the main menu list.
		int y = ThePenguinMenace.listY + ThePenguinMenace.listScroll + ThePenguinMenace.listItemHeight() * 2 + 1;
		// Pressing on the title line marks nothing, dragging onto entry 2 marks it, and releasing
		// elsewhere chooses nothing and clears the mark.
		view.pointerPressed(10, 1);
		view.pointerDragged(10, y);
		assertEquals(2, ThePenguinMenace.listHover);
		view.pointerReleased(10, 1);
		assertEquals(-1, ThePenguinMenace.listHover);
		Emulator.start();
		view = GameView.instance;
		// With the loop running, a tap on entry 2 opens Help.
		view.pointerPressed(10, y);
		view.pointerReleased(10, y);
		waitFor(GameView.HELP);
	}

	static void waitFor(int screen) throws Exception {
		// Polls for up to 100 × 20 ms.
		for (int i = 0; i < 100 && GameView.screen != screen; i++)
			Thread.sleep(20);
		assertEquals(screen, GameView.screen);
	}

	@Test
	public void pauseStopsTheThemeAndTheReturnPlaysItAgain() {
		GameView.openScreen(GameView.HELP);
		ThePenguinMenace.playMusic(36, true);
		// Pausing stops the theme; starting again plays it and keeps the screen.
		GameView.midlet.pauseApp();
		assertEquals(-1, GameView.musicTrack);
		GameView.midlet.startApp();
		assertEquals(36, GameView.musicTrack);
		assertEquals(GameView.HELP, GameView.screen);
	}

	@Test
	public void themeStartsAgainAtItsEndWhileLooping() {
		// as MicroEmulator's player: already closed when it tells END_OF_MEDIA
		Player closed = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] { Player.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				// Only getState answers, with CLOSED; every other call returns null.
				return method.getName().equals("getState") ? Integer.valueOf(Player.CLOSED) : null;
			}
		});
		GameView.player = closed;
		GameView.musicTrack = 36;
		GameView.musicLoop = GameView.loopMusic = true;
		// A STOPPED event is ignored.
		GameView.instance.playerUpdate(closed, PlayerListener.STOPPED, null);
		assertTrue(GameView.player == closed);
		// END_OF_MEDIA while looping replaces the closed player with a new one on the same track.
		GameView.instance.playerUpdate(closed, PlayerListener.END_OF_MEDIA, null);
		assertTrue(GameView.player != closed);
		assertEquals(36, GameView.musicTrack);
		assertTrue(GameView.loopMusic);
		ThePenguinMenace.stopMusic();
		// After stopMusic, the end of media starts nothing.
		GameView.instance.playerUpdate(closed, PlayerListener.END_OF_MEDIA, null);
		assertEquals(null, GameView.player);
		assertEquals(-1, GameView.musicTrack);
	}
}
