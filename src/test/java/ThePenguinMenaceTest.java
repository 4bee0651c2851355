/*
 * Checks ThePenguinMenace's static helpers directly. The emulator is started once for the class
 * and its loop stopped, so the list, text panel and record tests share one MIDlet and one
 * in-memory record store. list builds a 100 × 100 list at the origin with the given entries and
 * flags, and move steps one 50 ms tick and checks the selection.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the screens rest on: the record, high scores, the locale, the list, the text panel, wrapping and drawing. */
public class ThePenguinMenaceTest {
	static final int UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8, FIRE = 0x10;
	static Font font;

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start();
		GameView.instance.stopThread();
		font = ThePenguinMenace.smallFont;
	}

	@Test
	public void recordKeepsAll19Bytes() throws Exception {
		// 70000 and 123456789 need more than 16 bits, so they check that wide values survive a
		// save into record 1 of GameTest and a load.
		ThePenguinMenace.languageIndex = 2;
		ThePenguinMenace.soundLevel = 1;
		ThePenguinMenace.vibrationOn = true;
		ThePenguinMenace.highScores = new int[] { 70000, 300, 1 };
		GameView.totalScore = 123456789;
		assertTrue(ThePenguinMenace.saveGame());
		RecordStore store = RecordStore.openRecordStore("GameTest", false);
		assertEquals(19, store.getRecordSize(1));
		store.closeRecordStore();
		ThePenguinMenace.languageIndex = 0;
		ThePenguinMenace.soundLevel = 0;
		ThePenguinMenace.vibrationOn = false;
		ThePenguinMenace.highScores = new int[3];
		GameView.totalScore = 0;
		assertTrue(ThePenguinMenace.loadGame());
		assertEquals(2, ThePenguinMenace.languageIndex);
		assertEquals(1, ThePenguinMenace.soundLevel);
		assertTrue(ThePenguinMenace.vibrationOn);
		assertArrayEquals(new int[] { 70000, 300, 1 }, ThePenguinMenace.highScores);
		assertEquals(123456789, GameView.totalScore);
	}

	@Test
	public void shortOrMissingRecordResetsTheScores() throws Exception {
		ThePenguinMenace.deleteSave();
		RecordStore store = RecordStore.openRecordStore("GameTest", true);
		// One byte short of a full record.
		store.addRecord(new byte[18], 0, 18);
		store.closeRecordStore();
		ThePenguinMenace.highScores = new int[] { 3, 2, 1 };
		GameView.totalScore = 6;
		// A short record fails to load and empties the scores and total, as does no record at all.
		assertFalse(ThePenguinMenace.loadGame());
		assertArrayEquals(new int[3], ThePenguinMenace.highScores);
		assertEquals(0, GameView.totalScore);
		ThePenguinMenace.highScores[0] = 3;
		ThePenguinMenace.deleteSave();
		assertFalse(ThePenguinMenace.loadGame());
		assertEquals(0, ThePenguinMenace.highScores[0]);
	}

	@Test
	public void unknownLanguageInTheRecordFallsBackToTheLocale() {
		byte[] data = new byte[19];
		// The first byte is set to 9; loadSettings then takes the language from the locale: de-AT
		// gives index 2, while pt-BR matches none and sets languageFallback.
		data[0] = 9;
		ThePenguinMenace.languageFallback = false;
		System.setProperty("microedition.locale", "de-AT");
		ThePenguinMenace.loadSettings(data);
		assertEquals(2, ThePenguinMenace.languageIndex);
		assertFalse(ThePenguinMenace.languageFallback);
		System.setProperty("microedition.locale", "pt-BR");
		ThePenguinMenace.loadSettings(data);
		assertTrue(ThePenguinMenace.languageFallback);
		// Restored so later tests start in the first language without the fallback.
		ThePenguinMenace.languageIndex = 0;
		ThePenguinMenace.languageFallback = false;
	}

	@Test
	public void detectLocaleTakesOnlyTheFiveLanguages() {
		ThePenguinMenace.languageIndex = 0;
		System.setProperty("microedition.locale", "it-IT");
		assertTrue(GameView.detectLocale());
		assertEquals(3, ThePenguinMenace.languageIndex);
		// An unmatched or missing locale returns false and leaves the index at 3.
		System.setProperty("microedition.locale", "nl");
		assertFalse(GameView.detectLocale());
		System.clearProperty("microedition.locale");
		assertFalse(GameView.detectLocale());
		assertEquals(3, ThePenguinMenace.languageIndex);
	}

	@Test
	public void highScoresStayInOrderAndRefuseZeroRepeatsAndLowScores() {
		ThePenguinMenace.highScores = new int[3];
		int[] scores = { 50, 80, 60, 90 };
		// Each score takes its place in descending order, dropping the lowest: 50, 80, 60, 90
		// leave 90, 80, 60.
		for (int i = 0; i < scores.length; i++)
			assertTrue(ThePenguinMenace.addHighScore(scores[i]));
		assertArrayEquals(new int[] { 90, 80, 60 }, ThePenguinMenace.highScores);
		// Zero, a score already in the table and one below the lowest are refused.
		assertFalse(ThePenguinMenace.addHighScore(0));
		assertFalse(ThePenguinMenace.addHighScore(80));
		assertFalse(ThePenguinMenace.addHighScore(10));
		ThePenguinMenace.highScores = new int[3];
		// Loading into an empty table gives the same scores, so adding saved them.
		ThePenguinMenace.loadGame();
		assertArrayEquals(new int[] { 90, 80, 60 }, ThePenguinMenace.highScores);
	}

	static void list(String[] items, boolean[] disabled, boolean skip, int flags) {
		ThePenguinMenace.setList(items, null, null, disabled, (short) -1, skip, 0, 0, 100, 100, flags, font, 0, 0, 0, 0, false);
	}

	static void move(int keys, int expected) {
		ThePenguinMenace.moveSelection(keys, 50);
		assertEquals(expected, ThePenguinMenace.listSelected);
	}

	@Test
	public void verticalListSkipsEmptyAndDisabledEntries() {
		String[] items = { "A", null, "B", "C" };
		boolean[] disabled = { false, false, true, false };
		list(items, disabled, true, 0);
		// Down from A skips the empty and the disabled entry to reach C, and stops there without
		// wrap flag 4.
		move(DOWN, 3);
		move(DOWN, 3);
		move(UP, 0);
		move(UP, 0);
		// With no key nothing is chosen; fire returns the selected index.
		assertEquals(-1, ThePenguinMenace.moveSelection(0, 50));
		assertEquals(0, ThePenguinMenace.moveSelection(FIRE, 50));
		// Flag 4 wraps: Up from the first usable entry goes to the last.
		list(items, disabled, true, 4);
		move(UP, 3);
		move(DOWN, 0);
		// Without skip, the disabled B can be selected; empty entries are still passed over.
		list(items, disabled, false, 0);
		move(DOWN, 2);
		// With the only later entry disabled, the selection stays.
		list(new String[] { "A", "B" }, new boolean[] { false, true }, true, 0);
		move(DOWN, 0);
	}

	@Test
	public void oneEntryListMovesLeftAndRightOverEmptyEntries() {
		String[] items = { null, "A", null, "B" };
		// A one-entry list starts on its first non-empty entry, and Left and Right step over empty
		// ones; flags 6 adds wrapping.
		list(items, null, false, 2);
		assertEquals(1, ThePenguinMenace.listSelected);
		move(RIGHT, 3);
		move(RIGHT, 3);
		move(LEFT, 1);
		move(LEFT, 1);
		list(items, null, false, 6);
		move(LEFT, 3);
		move(RIGHT, 1);
	}

	@Test
	public void longListScrollsTheChosenEntryIntoView() {
		String[] items = new String[10];
		for (int i = 0; i < items.length; i++)
			items[i] = "Entry " + i;
		ThePenguinMenace.setList(items, null, null, null, (short) -1, false, 0, 20, 100, 50, 0, font, 0, 0, 0, 0, false);
		int itemHeight = ThePenguinMenace.listItemHeight();
		assertEquals(0, ThePenguinMenace.listScroll);
		// Ten entries overflow 50 pixels, so the lowest scroll is negative.
		assertEquals(50 - 10 * itemHeight, ThePenguinMenace.listScrollMin);
		ThePenguinMenace.scrollListTo(9);
		// The last entry is brought to one pixel above the bottom: with itemHeight 12, 50 − 12 −
		// 108 − 1 = −71.
		assertEquals(50 - itemHeight - 9 * itemHeight - 1, ThePenguinMenace.listScroll);
		ThePenguinMenace.scrollListTo(0);
		assertEquals(0, ThePenguinMenace.listScroll);
		items = new String[] { "A", "B" };
		ThePenguinMenace.setList(items, null, null, null, (short) -1, false, 0, 20, 100, 50, 0, font, 0, 0, 0, 0, false);
		// Entries that fit are centred: two 12-pixel entries in 50 start 13 pixels down.
		assertEquals((50 - 2 * itemHeight) >> 1, ThePenguinMenace.listScroll);
	}

	@Test
	public void textPanelScrollsWithinItsLines() {
		String[] lines = new String[10];
		for (int i = 0; i < lines.length; i++)
			lines[i] = "Line " + i;
		ThePenguinMenace.setMenu(lines, 0, 0, 100, 50, 4, font, 0, 0, 0, 0, false);
		for (int i = 0; i < 20; i++)
			ThePenguinMenace.updateMenu(DOWN, 50);
		assertEquals(50 - 10 * ThePenguinMenace.menuItemHeight(), ThePenguinMenace.menuScroll);
		ThePenguinMenace.updateMenu(UP, 50);
		assertEquals(50 - 9 * ThePenguinMenace.menuItemHeight(), ThePenguinMenace.menuScroll);
		for (int i = 0; i < 20; i++)
			ThePenguinMenace.updateMenu(UP, 50);
		assertEquals(0, ThePenguinMenace.menuScroll);
		ThePenguinMenace.setMenu(new String[] { "Line" }, 0, 0, 100, 50, 4, font, 0, 0, 0, 0, false);
		// A text that fits does not scroll.
		ThePenguinMenace.updateMenu(DOWN, 50);
		assertEquals(0, ThePenguinMenace.menuScroll);
		// centred: lines that just fill the panel start at its top
		ThePenguinMenace.setMenu(lines, 0, 0, 100, 10 * ThePenguinMenace.menuItemHeight(), 2, font, 0, 0, 0, 0, false);
		assertEquals(0, ThePenguinMenace.menuScroll);
	}

	@Test
	public void drawingTakesRgbColoursTheListFontAndClipsOnlyWhereTheRectsMeet() {
		Graphics g = Image.createImage(100, 100).getGraphics();
		// Colours are 0xRRGGBB ints and stay set on the Graphics.
		ThePenguinMenace.drawText(g, "A", 0, 0, 0xff0000, 0);
		assertEquals(0xff0000, g.getColor());
		ThePenguinMenace.drawCenteredText(g, "A", 50, 0, 0x0000ff, 0);
		assertEquals(0x0000ff, g.getColor());
		Font large = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		list(new String[] { "A" }, null, false, 2);
		ThePenguinMenace.listFont = large;
		// drawList sets the list's own font.
		ThePenguinMenace.drawList(g);
		assertTrue(g.getFont() == large);
		// A rectangle outside the clip gives false; an overlapping one is clipped to the overlap,
		// 90, 0, 10 × 10.
		assertFalse(ThePenguinMenace.clipToRect(g, 150, 10, 20, 20));
		g.setClip(0, 0, 100, 100);
		assertTrue(ThePenguinMenace.clipToRect(g, 90, -10, 20, 20));
		assertArrayEquals(new int[] { 90, 0, 10, 10 }, new int[] { g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() });
	}

	@Test
	public void wrapTextBreaksAtEqualsAndAtTheWidth() {
		// An equals sign forces a break.
		assertArrayEquals(new String[] { "ab cd", "ef" }, ThePenguinMenace.wrapText("ab cd=ef", 1000, font));
		// At exactly the width of "ab cd", the test expects those words to break apart too.
		assertArrayEquals(new String[] { "ab", "cd", "ef" }, ThePenguinMenace.wrapText("ab cd=ef", font.stringWidth("ab cd"), font));
	}
}
