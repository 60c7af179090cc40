/*
 * Drives the game screen through MicroEmulator with Phone's key presses and checks its fields by
 * reflection: loading saved progress, the game menu and its second menu, the stage list, the stage
 * intro, the pause menu and the saving of wins. Each test begins on the title screen in state 1,
 * with no saved progress, sound on and the mixer's log cleared. Tests that need progress write it
 * with saveProgress, then restart so that loading reads it. The loop ticks every 5 ms, and a test
 * that changes tickTime sets it back to 5.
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

public class GameScreenTest {

	/**
	 * The twelve keypad keys, each pressed once by Phone.type; the last-stage test types them
	 * until the stage is won.
	 */
	private static final String BURST_ALL = "123456789*0#";

	@BeforeClass
	public static void startEmulator() {
		// The emulator starts once for the whole class, and every test restarts the MIDlet inside
		// it.
		start(5);
	}

	@Before
	public void startMIDlet() {
		GameUtil.soundOn = true;
		// The store is cleared before the restart, so loading finds no progress.
		clearProgress();
		restart();
		waitState(1);
		// Cleared only once the title screen is up, so a test's sound checks see only the sounds
		// it causes.
		TestMixer.started.clear();
	}

	@Test
	public void loadingReadsTheProgressThenOpensTheMenuPanel() {
		saveProgress(4, 6);
		restart();
		waitState(1);
		// The finally puts back the 5 ms ticks whatever the asserts do.
		GameUtil.tickTime = 20;
		try {
			DotzGameCanvas game = toGameMenu();
			waitTicks(2);
			// The records hold gameLevel first, then passLevel, so saveProgress(4, 6) gives
			// passLevel 6 and the static gameLevel 4.
			assertEquals(6, intOf(game, "passLevel"));
			assertEquals(4, intOf(DotzGameCanvas.class, "gameLevel"));
			assertNotNull(get(game, "roleImage"));
			int slideX = intOf(game, "slideX");
			assertTrue("the panel starts closed", slideX > 0);
			// slideX must fall or hold each tick, never rise, until it reaches 0.
			while (slideX > 0) {
				waitTicks(1);
				assertTrue("the panel opens", intOf(game, "slideX") <= slideX);
				slideX = intOf(game, "slideX");
			}
		} finally {
			GameUtil.tickTime = 5;
		}
	}

	@Test
	public void theMenuMovesBetweenItsItemsAndWithoutProgressOpensTheStageList() {
		DotzGameCanvas game = toGameMenu();
		// UP on the first item leaves the cursor at 0, and two DOWNs from 0 stop at 1, so the menu
		// does not wrap.
		press(UP);
		assertEquals(0, intOf(game, "cursor"));
		press(DOWN);
		press(DOWN);
		assertEquals(1, intOf(game, "cursor"));
		press(SELECT);
		assertEquals("the second item starts free play", 70, game.getState());
		waitTicks(2);
		// The wrapped lines are joined to compare them with entry 26, the free-play text.
		assertEquals("with its own text", ((String[]) get(game, "targetTexts"))[26], joined((String[]) get(game, "textLines")));

		// With no progress, the first item opens the stage list, state 2, straight away.
		restart();
		waitState(1);
		game = toGameMenu();
		press(SELECT);
		assertEquals(2, game.getState());
		press(RIGHT_SOFT);
		assertEquals("back to the menu it was opened from", 1, game.getState());
		press(DOWN);
		assertEquals(1, intOf(game, "cursor"));
	}

	@Test
	public void withProgressTheFirstItemOffersToResumeOrChooseAStage() {
		// With progress, the first item opens a second menu, menuState 1, instead of the list.
		saveProgress(3, 3);
		restart();
		waitState(1);
		DotzGameCanvas game = toGameMenu();
		press(SELECT);
		assertEquals(1, intOf(game, "menuState"));
		press(RIGHT_SOFT);
		assertEquals("the right soft key closes the second menu", 0, intOf(game, "menuState"));
		assertSame(game, screen());
		// Select, DOWN, select picks the second menu's second item, which is the stage list.
		press(SELECT);
		press(DOWN);
		press(SELECT);
		assertEquals(2, game.getState());
		press(RIGHT_SOFT);
		assertEquals(1, game.getState());
		press(UP);
		press(SELECT);
		// The first item of the second menu resumes at the saved stage 3, state 40, with the intro
		// title up.
		assertEquals("resumes at stage 3, the pairs", 40, game.getState());
		assertTrue(flag(game, "inTitle"));
	}

	@Test
	public void theRightSoftKeyOfTheMenuPlaysSoundFourAndHandsBack() {
		toGameMenu();
		TestMixer.started.clear();
		press(RIGHT_SOFT);
		assertTrue(screen() instanceof MenuScreen);
		assertEquals(1, TestMixer.started.size());
		// The mixer logs exactly one start, of 400.
		assertEquals(new Long(400), TestMixer.started.elementAt(0));
		// The title screen must reach state 1 before the next test restarts the MIDlet.
		waitState(1);
	}

	@Test
	public void theStageListScrollsOverTheStagesReachedAndStartsTheChosenOne() {
		saveProgress(6, 6);
		restart();
		waitState(1);
		DotzGameCanvas game = toGameMenu();
		press(SELECT);
		press(DOWN);
		press(SELECT);
		assertEquals(2, game.getState());
		// Seven DOWNs move the cursor from 1 to 6, where it stays. With four rows the list keeps
		// the cursor on its third row: cursors 0 to 2 give scrollOffset 0, cursor 5 gives 3 and
		// cursor 6 gives 4.
		for (int i = 1; i <= 7; i++) {
			press(DOWN);
			int cursor = i < 6 ? i : 6;
			assertEquals("the stages past 6 are locked", cursor, intOf(game, "cursor"));
			assertEquals("four rows, the cursor kept on the third", cursor < 3 ? 0 : cursor - 2,
					intOf(game, "scrollOffset"));
		}
		// Two UPs from 6 land on stage 4, which starts in state 50 and sets the static gameLevel
		// to 4.
		press(UP);
		press(UP);
		press(SELECT);
		assertEquals("stage 4 is a colour scheme", 50, game.getState());
		assertEquals(4, intOf(DotzGameCanvas.class, "gameLevel"));
	}

	@Test
	public void theIntroShowsTheTargetTextPagedAndTheLeftSoftKeyStartsPlay() {
		saveProgress(3, 3);
		restart();
		waitState(1);
		final DotzGameCanvas game = toGameMenu();
		press(SELECT);
		press(SELECT);
		waitTicks(2);
		String[] lines = (String[]) get(game, "textLines");
		for (int i = 0; i < lines.length; i++) {
			// Each line fits the 200-pixel panel less 18 pixels of padding on each side.
			assertTrue(lines[i], ((Font) get(game, "font")).stringWidth(lines[i]) <= 200 - 2 * 18);
		}
		assertEquals(((String[]) get(game, "targetTexts"))[3], joined(lines));
		// Lines sit a font height plus 5 apart, and a page is what fits below the 15-pixel top
		// padding. With a 14-pixel font the pitch is 19 and the page is (160 - 15) / 19 = 7 lines,
		// so stage 3's text must wrap to 8 lines.
		final int pitch = ((Font) get(game, "font")).getHeight() + 5;
		final int page = (160 - 15) / pitch;
		assertEquals("the longest text runs a line past the lines below the top padding", page + 1, lines.length);
		// Every pixel of the band under the page's last line must be the panel's colour, so the
		// extra line is not drawn yet.
		waitUntil("the panel shown with nothing below its page", new Condition() {
			public boolean met() {
				int[] band = new int[200 * (160 - 15 - page * pitch)];
				((Image) get(game, "offscreenBuffer")).getRGB(band, 0, 200, 20, 80 + 15 + page * pitch, 200,
						160 - 15 - page * pitch);
				for (int i = 0; i < band.length; i++) {
					if (band[i] != 0xfffeffc5) {
						return false;
					}
				}
				return true;
			}
		});
		// The pixel at x 120, the panel's centre, 4 pixels under its bottom edge, turns the
		// arrow's colour.
		waitUntil("the down arrow", new Condition() {
			public boolean met() {
				int[] shown = new int[1];
				((Image) get(game, "offscreenBuffer")).getRGB(shown, 0, 1, 120, 80 + 160 + 4, 1, 1);
				return shown[0] == 0xffef6177;
			}
		});
		press(DOWN);
		// One DOWN moves a whole page, so the cursor lands on the last line, at index page.
		assertEquals("so it pages on to the last line", page, intOf(game, "cursor"));
		assertEquals("the colours show during the intro", 0, countFaceDown(game));
		play(game);
		waitTicks(2);
		assertFalse(flag(game, "inTitle"));
		// All twelve balls show their colours during the intro and are kind 6 once play starts.
		assertEquals("then they turn face down", 12, countFaceDown(game));
	}

	private static String joined(String[] lines) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			text.append(lines[i]);
		}
		return text.toString();
	}

	/**
	 * Counts the balls of kind 6, reading each Ball's kind field through Phone.get.
	 */
	private static int countFaceDown(DotzGameCanvas game) {
		Object[] balls = (Object[]) get(game, "balls");
		int count = 0;
		for (int i = 0; i < balls.length; i++) {
			if (intOf(balls[i], "kind") == 6) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void thePauseMenuResumesSetsSoundListsStagesAndQuits() {
		DotzGameCanvas game = toGameMenu();
		press(SELECT);
		press(SELECT);
		play(game);
		// In play, the left soft key opens the pause menu, state 3. Its right soft key and its
		// first item both go back to play, state 10.
		press(LEFT_SOFT);
		assertEquals(3, game.getState());
		press(RIGHT_SOFT);
		assertEquals(10, game.getState());
		press(LEFT_SOFT);
		press(SELECT);
		assertEquals("Resume", 10, game.getState());

		press(LEFT_SOFT);
		press(DOWN);
		press(SELECT);
		assertEquals(4, game.getState());
		// While sound is on, the cursor starts on 1. UP to 0 and select turns sound off and
		// returns to state 3; opened again, DOWN to 1 and select turns it back on.
		assertEquals("the cursor starts on the setting", 1, intOf(game, "cursor"));
		press(UP);
		press(SELECT);
		assertFalse(GameUtil.soundOn);
		assertEquals(3, game.getState());
		press(DOWN);
		press(SELECT);
		press(DOWN);
		press(SELECT);
		assertTrue(GameUtil.soundOn);

		press(DOWN);
		press(DOWN);
		press(SELECT);
		// The stage list opened from the pause menu goes back there with the right soft key, the
		// second time as well.
		assertEquals(2, game.getState());
		press(RIGHT_SOFT);
		assertEquals("back to the pause menu", 3, game.getState());
		press(DOWN);
		press(DOWN);
		press(SELECT);
		press(RIGHT_SOFT);
		assertEquals("back again from the list opened a second time", 3, game.getState());
		press(SELECT);
		assertEquals("Resume", 10, game.getState());

		TestMixer.started.clear();
		press(LEFT_SOFT);
		press(DOWN);
		press(DOWN);
		press(DOWN);
		// The fourth item quits to the title screen, and the mixer logs 400 first.
		press(SELECT);
		assertTrue(screen() instanceof MenuScreen);
		assertEquals(new Long(400), TestMixer.started.elementAt(0));
		waitState(1);

		// The game screen object is reused, and a stage left through the pause menu can still be
		// resumed.
		assertSame("the same game screen comes back", game, toGameMenu());
		press(SELECT);
		assertEquals("a stage left through the pause menu can be resumed", 1, intOf(game, "menuState"));
		press(SELECT);
		assertEquals(10, game.getState());
	}

	@Test
	public void aWinIsSavedAndTheNextStartReadsItBack() {
		DotzGameCanvas game = toGameMenu();
		press(SELECT);
		press(SELECT);
		assertEquals(10, game.getState());
		play(game);
		type("123456789");
		assertTrue(flag(game, "won"));
		// Typing 1 to 9 wins the first stage, and the store then holds 1 and 1.
		assertArrayEquals(new int[] { 1, 1 }, savedProgress());

		restart();
		waitState(1);
		game = toGameMenu();
		assertEquals(1, intOf(game, "passLevel"));
		press(SELECT);
		assertEquals("progress offers to resume", 1, intOf(game, "menuState"));
		press(SELECT);
		assertEquals("stage 1 is a target stage", 20, game.getState());
		play(game);
		// Each press is the key for the next target, sequence[matchCount % length], until the
		// stage is won.
		while (!flag(game, "won")) {
			int[] sequence = (int[]) get(game, "sequence");
			int target = sequence[intOf(game, "matchCount") % sequence.length];
			press('1' + target);
		}
		// The second win overwrites records 1 and 2 instead of adding records, so they read 2 and
		// 2.
		assertArrayEquals("a store that holds progress is written over", new int[] { 2, 2 }, savedProgress());
		restart();
		waitState(1);
		game = toGameMenu();
		press(SELECT);
		press(DOWN);
		press(SELECT);
		// Three DOWNs stop at 2, the highest stage reached.
		press(DOWN);
		press(DOWN);
		press(DOWN);
		assertEquals("the stages reached are open", 2, intOf(game, "cursor"));
	}

	@Test
	public void afterTheLastStageTheCongratulationsLeadToEveryStageOpen() {
		saveProgress(25, 25);
		restart();
		waitState(1);
		// Progress at 25 resumes the last stage, in free play, state 70; it must end with 26 and
		// 26 saved.
		GameUtil.tickTime = 10;
		DotzGameCanvas game = toGameMenu();
		press(SELECT);
		press(SELECT);
		assertEquals(70, game.getState());
		play(game);
		while (!flag(game, "won")) {
			type(BURST_ALL);
		}
		GameUtil.tickTime = 5;
		assertArrayEquals(new int[] { 26, 26 }, savedProgress());
		// After the win, the right soft key shows the last entry of targetTexts, and DOWN there
		// leaves inTitle set.
		press(RIGHT_SOFT);
		waitTicks(2);
		String[] texts = (String[]) get(game, "targetTexts");
		assertEquals("the congratulations page", texts[texts.length - 1], joined((String[]) get(game, "textLines")));
		press(DOWN);
		assertTrue("only the jump keys act", flag(game, "inTitle"));

		press(LEFT_SOFT);
		// Twenty ticks after the left soft key, the second menu is back, with slideX 0 and
		// unlockedAll false.
		waitTicks(20);
		assertEquals(1, game.getState());
		assertFalse(flag(game, "inTitle"));
		assertFalse(GameUtil.unlockedAll);
		assertEquals("the panel is drawn anew", 0, intOf(game, "slideX"));
		assertEquals("the menu it was left on", 1, intOf(game, "menuState"));
		press(DOWN);
		press(SELECT);
		assertEquals(2, game.getState());
		// The list now holds every stage, 0 to 25, and stage 25 starts in state 70 with 15
		// targets.
		for (int i = 0; i < 25; i++) {
			press(DOWN);
		}
		assertEquals("every stage is open", 25, intOf(game, "cursor"));
		press(SELECT);
		assertEquals(70, game.getState());
		assertEquals(15, intOf(game, "remainingTargets"));

		restart();
		waitState(1);
		game = toGameMenu();
		press(SELECT);
		press(DOWN);
		press(SELECT);
		// After a restart, 26 DOWNs still stop at stage 25.
		for (int i = 0; i < 26; i++) {
			press(DOWN);
		}
		assertEquals("after a new start too the list ends at the last stage", 25, intOf(game, "cursor"));
	}
}
