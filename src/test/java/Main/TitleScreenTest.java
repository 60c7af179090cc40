/*
 * Drives the title menu through the emulator. Before each test the MIDlet restarts with sound on,
 * waits for the main menu in state 1, and clears the mixer's record of started clips. Tests press
 * keys and check the menu's state number, its named fields and its offscreen pixels. The states
 * seen are 101 for loading, 2 for about, 3 for help, 4 for options, 5 for quit, 6 for sound and 7
 * for volume.
 */
package Main;

import static Main.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.DotzGameCanvas;
import unnamed.MenuScreen;

public class TitleScreenTest {

	private MenuScreen menu;

	@BeforeClass
	public static void startEmulator() {
		start(2);
	}

	@Before
	public void startMIDlet() {
		GameUtil.soundOn = true;
		restart();
		menu = (MenuScreen) screen();
		waitState(1);
		// Cleared after the menu is up, so only clips started by the test's own presses are
		// counted.
		TestMixer.started.clear();
	}

	@Test
	public void startShowsTheLoadingScreenThenTheTitleMenu() {
		int ticks = GameUtil.ticks;
		restart();
		menu = (MenuScreen) screen();
		assertEquals(101, menu.getState());
		waitState(1);
		assertTrue("the loading screen lasts 51 ticks", GameUtil.ticks - ticks >= 50);
		assertNull(get(menu, "loadingImage"));
		final int[] art = new int[1];
		GameUtil.loadImage(null, "/MenuRes/MainMenu.png").getRGB(art, 0, 1, 10, 10, 1, 1);
		waitUntil("the whole title picture", new Condition() {
			public boolean met() {
				int[] shown = new int[1];
				((Image) get(menu, "offscreenBuffer")).getRGB(shown, 0, 1, 10, 10, 1, 1);
				return shown[0] == art[0];
			}
		});
	}

	@Test
	public void leftAndRightStepThroughTheFiveEntriesAndWrap() {
		// Five RIGHT presses give 1, 2, 3, 4 and then wrap to 0. LEFT from 0 wraps to 4.
		for (int i = 1; i <= 5; i++) {
			press(RIGHT);
			assertEquals(i % 5, intOf(menu, "mainMenuItem"));
		}
		press(LEFT);
		assertEquals(4, intOf(menu, "mainMenuItem"));
		press(LEFT);
		assertEquals(3, intOf(menu, "mainMenuItem"));
	}

	@Test
	public void aboutAndHelpWrapTheirTextAndPageThroughIt() {
		press(RIGHT);
		press(RIGHT);
		press(SELECT);
		waitState(2);
		waitTicks(2);
		String[] lines = (String[]) get(menu, "lines");
		assertWrapped((String) get(menu, "strAbout"), lines);
		// page is the number of lines that fit in the 160 px window at font height plus 5. last is
		// lines.length - page rounded up to a multiple of page. For example, with 20 lines and
		// page 8, last is (12 + 7) / 8 * 8 = 16.
		int page = 160 / (((Font) get(menu, "font")).getHeight() + 5);
		int last = (lines.length - page + page - 1) / page * page;
		for (int top = page; top <= last; top += page) {
			press(DOWN);
			assertEquals(top, intOf(menu, "cursor"));
		}
		press(DOWN);
		assertEquals("the last page stays", last, intOf(menu, "cursor"));
		press(UP);
		assertEquals(last - page, intOf(menu, "cursor"));
		press(RIGHT_SOFT);
		assertEquals(1, menu.getState());

		// The menu is still on entry 2, so one RIGHT reaches help.
		press(RIGHT);
		press(SELECT);
		waitState(3);
		waitTicks(2);
		assertWrapped((String) get(menu, "helpTxt"), (String[]) get(menu, "lines"));
		press(UP);
		assertEquals(0, intOf(menu, "cursor"));
		press(DOWN);
		assertEquals(page, intOf(menu, "cursor"));
		press(RIGHT_SOFT);
		assertEquals(1, menu.getState());
	}

	/** The lines give back the text, each fits the window and breaks at a space or a newline. */
	private static void assertWrapped(String text, String[] lines) {
		// Each line must fit 200 - 2 * 18 = 164 px. at advances past each line and past a
		// following newline; otherwise the line must end with a space.
		int at = 0;
		for (int i = 0; i < lines.length; i++) {
			assertTrue(lines[i], GameUtil.fontMedium.stringWidth(lines[i]) <= 200 - 2 * 18);
			assertTrue(lines[i], text.startsWith(lines[i], at));
			at += lines[i].length();
			if (text.charAt(at) == '\n') {
				at++;
			} else {
				assertTrue("broken after a space: " + lines[i], lines[i].endsWith(" "));
			}
		}
		assertEquals(text.length(), at);
	}

	@Test
	public void soundOffOrOnSetsTheSettingAndReturnsToOptions() {
		press(RIGHT);
		press(SELECT);
		waitState(4);
		// Options entry 0 opens the sound choice with the cursor on 1. Choosing 0 turns sound off
		// and choosing 1 turns it on.
		press(SELECT);
		assertEquals(6, menu.getState());
		assertEquals("the cursor starts on the setting", 1, intOf(menu, "cursor"));
		press(UP);
		press(SELECT);
		assertFalse(GameUtil.soundOn);
		assertEquals(4, menu.getState());
		press(SELECT);
		assertEquals(0, intOf(menu, "cursor"));
		press(DOWN);
		press(SELECT);
		assertTrue(GameUtil.soundOn);
		assertEquals(4, menu.getState());
	}

	@Test
	public void volumeMovesByTenWithinItsRangeAndLightsABarPerTwenty() {
		// Volume moves in steps of 10 from 0 to 120, with one bar per 20: 60 lights 3 and 50
		// lights 2. Eight RIGHTs from 50 stop at 120, and thirteen LEFTs stop at 0.
		GameUtil.volume = 60;
		press(RIGHT);
		press(SELECT);
		waitState(4);
		press(DOWN);
		press(SELECT);
		assertEquals(7, menu.getState());
		assertEquals(3, litBars());
		press(LEFT);
		assertEquals(50, GameUtil.volume);
		assertEquals(2, litBars());
		for (int i = 0; i < 8; i++) {
			press(RIGHT);
		}
		assertEquals(120, GameUtil.volume);
		assertEquals(6, litBars());
		for (int i = 0; i < 13; i++) {
			press(LEFT);
		}
		assertEquals(0, GameUtil.volume);
		assertEquals(0, litBars());
		press(SELECT);
		assertEquals(4, menu.getState());
	}

	/** The lit bars on screen: the window is at 20, 80 and its bars 16 px apart from 52, 68. */
	private int litBars() {
		// Waits for a redraw, then samples each bar at x = 80 + 16i and y = 158. Each sample is
		// read again until it matches the lit or the unlit art pixel.
		waitTicks(12);
		Image bars = GameUtil.loadImage(null, "/MenuRes/VolumeIm.png");
		int[] lit = new int[1];
		int[] unlit = new int[1];
		bars.getRGB(lit, 0, 1, 8, 30, 1, 1);
		bars.getRGB(unlit, 0, 1, 8, 10, 1, 1);
		Image shown = (Image) get(menu, "offscreenBuffer");
		int[] pixel = new int[1];
		int count = 0;
		for (int i = 0; i < 6; i++) {
			do {
				shown.getRGB(pixel, 0, 1, 20 + 52 + 16 * i + 8, 80 + 68 + 10, 1, 1);
			} while (pixel[0] != lit[0] && pixel[0] != unlit[0]);
			if (pixel[0] == lit[0]) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void quitEndsTheMIDletOnTheLeftSoftKeyOnly() {
		// LEFT from entry 0 wraps to quit.
		press(LEFT);
		press(SELECT);
		waitState(5);
		press(RIGHT_SOFT);
		assertEquals(1, menu.getState());
		press(SELECT);
		waitState(5);
		// Taken before the MIDlet ends, so its thread field can be checked afterwards.
		Object controller = get(GameMID.midlet, "gameUtil");
		display().keyPressed(LEFT_SOFT);
		waitUntil("the MIDlet ended", new Condition() {
			public boolean met() {
				return !running();
			}
		});
		assertNull("the loop stops", get(controller, "thread"));
	}

	@Test
	public void playPlaysSoundNineAndHandsOverToTheGameScreen() {
		int ticks = GameUtil.ticks;
		press(SELECT);
		waitUntil("the game screen", new Condition() {
			public boolean met() {
				return screen() instanceof DotzGameCanvas;
			}
		});
		assertEquals(1, TestMixer.started.size());
		// Sound 9's placeholder clip is 900 frames long, and exactly one clip starts.
		assertEquals(new Long(900), TestMixer.started.elementAt(0));
		assertEquals(101, screen().getState());
		waitState(1);
		assertTrue("the game screen loads first", GameUtil.ticks - ticks >= 51);
		assertNotNull(get(screen(), "strImage1"));
	}

	@Test
	public void playIsSilentWhileSoundIsOff() {
		// With sound off, selecting Play starts no clip at all.
		GameUtil.soundOn = false;
		press(SELECT);
		waitUntil("the game screen", new Condition() {
			public boolean met() {
				return screen() instanceof DotzGameCanvas;
			}
		});
		assertEquals(0, TestMixer.started.size());
	}
}
