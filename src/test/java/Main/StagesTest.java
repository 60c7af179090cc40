/*
 * Plays each kind of stage of the dot game through the emulator. stage(n) saves progress at n,
 * restarts the MIDlet and walks the menus into that stage, then keeps the canvas in game, which
 * every helper below reads, so stage must run first. Tests press keypad keys and check the
 * canvas's named fields, and check its offscreen pixels against pixels of the game's own art.
 * GameUtil.tickTime sets the pace: 5 by default, 20 while a brief flash must be caught on screen,
 * and 1 to run a clock out.
 */
package Main;

import static Main.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.DotzGameCanvas;

public class StagesTest {

	/**
	 * All twelve keypad keys in order. Typing them once bursts one full set on the burst-set stage
	 * and in free play.
	 */
	private static final String BURST_ALL = "123456789*0#";

	private DotzGameCanvas game;

	@BeforeClass
	public static void startEmulator() {
		start(5);
	}

	@Before
	public void fastTicks() {
		// Tests that change the tick length set it back themselves, but this also restores it
		// after a test failed midway.
		GameUtil.tickTime = 5;
	}

	/** Starts stage n as a player reaches it: the saved stage resumed, or stage 0 from the list. */
	private DotzGameCanvas stage(int n) {
		// Saving n as both values and restarting makes the menu's first entry resume stage n. Two
		// SELECTs then leave the stage on its title card, which is checked before play is called.
		saveProgress(n, n);
		restart();
		waitState(1);
		game = toGameMenu();
		press(SELECT);
		press(SELECT);
		assertTrue(flag(game, "inTitle"));
		play(game);
		return game;
	}

	private int state(String field) {
		return intOf(game, field);
	}

	private boolean is(String field) {
		return flag(game, field);
	}

	private Object[] balls() {
		return (Object[]) get(game, "balls");
	}

	private void waitFor(final String field) {
		waitUntil(field, new Condition() {
			public boolean met() {
				return flag(game, field);
			}
		});
	}

	/** Waits until the screen shows at x, y the colour of the art at path, ax, ay. */
	private void waitShown(final String what, int x, int y, String path, int ax, int ay) {
		// Holds the expected pixel, read once from the art image, in a one-element array. The
		// Condition reads it, and px and py are final copies of x and y because the anonymous
		// class can only use final locals.
		final int[] art = new int[1];
		GameUtil.loadImage(null, path).getRGB(art, 0, 1, ax, ay, 1, 1);
		final int px = x, py = y;
		waitUntil(what, new Condition() {
			public boolean met() {
				int[] shown = new int[1];
				((Image) get(game, "offscreenBuffer")).getRGB(shown, 0, 1, px, py, 1, 1);
				return shown[0] == art[0];
			}
		});
	}

	@Test
	public void theTutorialBurstsTheNineCellsInOrder() {
		stage(0);
		assertEquals(10, game.getState());
		// Slows the ticks so the wrong flash stays drawn long enough for the pixel check to see
		// it.
		GameUtil.tickTime = 20;
		press('2');
		// The nine cells must burst in key order 1 to 9, so pressing 2 first is a mistake. The
		// count stays at 9 and cell 1 stays unburst.
		assertTrue("out of order", is("wrongFlash"));
		waitShown("the wrong flash in the frame", 25, 240, "/GameRes/RoleFrame.png", 125, 50);
		GameUtil.tickTime = 5;
		assertEquals(9, state("remainingTargets"));
		// Column 1 of row i holds cell i's state: 0 while whole and -1 once burst.
		byte[][] cells = (byte[][]) get(game, "ballCells");
		assertEquals(0, cells[1][1]);
		type("123456789");
		for (int i = 0; i < 9; i++) {
			assertEquals("burst", -1, cells[i][1]);
		}
		assertTrue(is("won"));
	}

	@Test
	public void theTargetStageCountsHitsOfTheIndicatedCellUntilTheClockRunsOut() {
		stage(13);
		assertEquals(20, game.getState());
		int[] sequence = (int[]) get(game, "sequence");
		// sequence[matchCount] is the indicated cell, 0 to 8, and it is pressed with key '1' +
		// cell. (target + 1) % 9 is always another cell; for example, target 8 gives key '1'. A
		// wrong press leaves the count at 28, and a hit lowers it to 27.
		int target = sequence[state("matchCount")];
		press('1' + (target + 1) % 9);
		assertTrue(is("wrongFlash"));
		assertEquals(28, state("remainingTargets"));
		press('1' + target);
		assertEquals(27, state("remainingTargets"));
		assertTrue(is("rightFlash"));
		GameUtil.tickTime = 1;
		waitFor("lost");
		assertEquals(0, state("timeLeft"));
		assertFalse(is("won"));
	}

	@Test
	public void theFlashesAreReplayedInOrderSixTimes() {
		stage(2);
		assertEquals(30, game.getState());
		waitFor("inputReady");
		int[] sequence = (int[]) get(game, "sequence");
		// Pressing the key after the first flashed cell is a mistake. It rewinds sequenceStep to 0
		// and replays the flashes, and the round count stays at 6.
		press('1' + (sequence[0] + 1) % 9);
		assertTrue("a mistake", is("wrongFlash"));
		assertFalse("replays the flashes", is("inputReady"));
		assertEquals(0, state("sequenceStep"));
		for (int round = 6; round > 0; round--) {
			assertEquals(round, state("remainingTargets"));
			waitFor("inputReady");
			// Read again each round before keying its three flashes. Once both sequenceDone and
			// inputReady are clear, the next round has begun.
			sequence = (int[]) get(game, "sequence");
			for (int i = 0; i < 3; i++) {
				press('1' + sequence[i]);
			}
			waitUntil("the next round", new Condition() {
				public boolean met() {
					return !flag(game, "sequenceDone") && !flag(game, "inputReady");
				}
			});
			waitTicks(1);
		}
		assertTrue(is("won"));
	}

	@Test
	public void pairsOfOneColourGoAndOthersTurnBack() {
		stage(3);
		assertEquals(40, game.getState());
		waitTicks(2);
		// Moves trace a 3-wide grid: 6 goes right from 0 to 1, 8 goes down to 4, 4 goes left to 3,
		// and 2 goes up to 0. A second 2 wraps to 9 on the bottom row of the twelve balls.
		press('6');
		assertEquals(1, state("selected"));
		press('8');
		assertEquals(4, state("selected"));
		press('4');
		assertEquals(3, state("selected"));
		press('2');
		press('2');
		assertEquals("up from the top row wraps to the bottom", 9, state("selected"));

		// sequence holds the twelve ball colours, each of the six colours used twice.
		int[] colours = (int[]) get(game, "sequence");
		int[] count = new int[6];
		for (int i = 0; i < 12; i++) {
			count[colours[i]]++;
		}
		for (int c = 0; c < 6; c++) {
			assertEquals("each colour twice", 2, count[c]);
		}
		// other is the first ball whose colour differs from ball 0. Turning that mismatched pair
		// shows the wrong flash, turns ball 0 back to kind 6 and returns the other ball to state
		// 0.
		int other = 1;
		while (colours[other] == colours[0]) {
			other++;
		}
		flip(0);
		flip(other);
		waitFor("wrongFlash");
		assertEquals("turned back", 6, intOf(balls()[0], "kind"));
		assertEquals(0, intOf(balls()[other], "state"));

		for (int c = 0; c < 6; c++) {
			for (int i = 0; i < 12; i++) {
				if (colours[i] == c) {
					flip(i);
				}
			}
			// Pairs are turned colour by colour, so after colour c the count is 5 - c: 5 after
			// colour 0 and 0 after colour 5.
			final int left = 5 - c;
			waitUntil("the pair to go", new Condition() {
				public boolean met() {
					return intOf(game, "remainingTargets") == left;
				}
			});
		}
		waitTicks(1);
		assertTrue(is("won"));
	}

	/** Moves the cursor to ball i, reading order, and turns it. */
	private void flip(int i) {
		// Steps right until the cursor reaches ball i, so i must be one of the twelve balls.
		while (state("selected") != i) {
			press('6');
		}
		press('5');
	}

	@Test
	public void aLostPairsStageStartsAgainOnTheRightSoftKey() {
		stage(15);
		GameUtil.tickTime = 1;
		waitFor("lost");
		GameUtil.tickTime = 5;
		press(RIGHT_SOFT);
		assertFalse(is("lost"));
		assertEquals(40, game.getState());
		// A restart resets the clock to 30 and returns to the pairs state 40.
		assertEquals(30, state("timeLeft"));
	}

	@Test
	public void theColourSchemeIsShownThenReplayedSixTimes() {
		stage(4);
		assertEquals(50, game.getState());
		GameUtil.tickTime = 1;
		int[] scheme = (int[]) get(game, "sequence");
		// The scheme is shown one colour at a time. At each step, once the rewind is over, the
		// lead ball's kind equals that step's colour.
		for (int step = 0; step < scheme.length; step++) {
			final int at = step;
			waitUntil("colour " + step, new Condition() {
				public boolean met() {
					return intOf(game, "sequenceStep") == at && !flag(game, "sequenceRewinding");
				}
			});
			assertEquals("the lead ball shows the scheme", scheme[step], intOf(balls()[0], "kind"));
		}
		waitFor("inputReady");
		// Colours 0 to 5 are keyed with 4 to 9, so (scheme[0] + 1) % 6 is always a different
		// colour.
		press('4' + (scheme[0] + 1) % 6);
		assertTrue("a mistake", is("wrongFlash"));
		assertFalse("replays the scheme", is("inputReady"));
		for (int round = 6; round > 0; round--) {
			assertEquals(round, state("remainingTargets"));
			waitFor("inputReady");
			scheme = (int[]) get(game, "sequence");
			for (int i = 0; i < scheme.length; i++) {
				press('4' + scheme[i]);
			}
			waitUntil("the next scheme", new Condition() {
				public boolean met() {
					return !flag(game, "sequenceDone");
				}
			});
			waitTicks(1);
		}
		assertTrue(is("won"));
	}

	@Test
	public void theOddColourIsTheOneOfTheFirstThreeMissingFromTheRest() {
		stage(5);
		assertEquals(60, game.getState());
		int odd = oddColour();
		// odd is 0 to 2, keyed with 1 to 3, and (odd + 1) % 3 is one of the other two.
		press('1' + (odd + 1) % 3);
		assertTrue(is("wrongFlash"));
		assertEquals(6, state("remainingTargets"));
		for (int left = 5; left >= 0; left--) {
			// A clone, so the old board can still be compared after the game rolls a new one.
			int[] before = (int[]) ((int[]) get(game, "sequence")).clone();
			press('1' + oddColour());
			assertEquals(left, state("remainingTargets"));
			if (left > 0) {
				waitTicks(3);
				assertFalse("the board is rolled again", java.util.Arrays.equals(before, (int[]) get(game, "sequence")));
			}
		}
		assertTrue(is("won"));
	}

	/** The one of the first three colours that the other six lack, checked to be the only one. */
	private int oddColour() {
		// Colours 0 to 2 are the candidates and 3 to 8 the rest. For example, if the rest hold the
		// first and third colours but not the second, odd is 1. The game's lastMatch must name the
		// same cell.
		int[] colours = (int[]) get(game, "sequence");
		int odd = -1;
		for (int i = 0; i < 3; i++) {
			boolean found = false;
			for (int j = 3; j < 9; j++) {
				found |= colours[j] == colours[i];
			}
			if (!found) {
				assertEquals("only one is missing", -1, odd);
				odd = i;
			}
		}
		assertEquals(odd, state("lastMatch"));
		return odd;
	}

	@Test
	public void burstSetsCountDownToAWinOrTheClockToALoss() {
		stage(6);
		assertEquals(70, game.getState());
		// Digit d is drawn from Number.png at column d * 10 + 5 (see the clock check), so column
		// 55 means the count shows 5.
		waitShown("the count in the top bar", 210 + 5, 10, "/GameRes/Number.png", 55, 7);
		waitUntil("the clock in the top bar", new Condition() {
			public boolean met() {
				int[] shown = new int[2];
				((Image) get(game, "offscreenBuffer")).getRGB(shown, 0, 1, 85 + 5, 10, 1, 1);
				// Slot 0 takes the screen pixel and slot 1 the art pixel of timeLeft's first
				// digit. For example, 30 gives digit 3 and art column 35.
				int digit = String.valueOf(intOf(game, "timeLeft")).charAt(0) - '0';
				GameUtil.loadImage(null, "/GameRes/Number.png").getRGB(shown, 1, 1, digit * 10 + 5, 7, 1, 1);
				return shown[0] == shown[1];
			}
		});
		GameUtil.tickTime = 20;
		press('1');
		waitShown("the right flash in the frame", 25, 240, "/GameRes/RoleFrame.png", 75, 50);
		GameUtil.tickTime = 5;
		// Key 1 followed by the other eleven keys completes one set, lowering the count from 5 to
		// 4.
		type(BURST_ALL.substring(1));
		assertEquals("a cleared set", 4, state("remainingTargets"));
		GameUtil.tickTime = 1;
		waitFor("lost");
		GameUtil.tickTime = 5;
		assertEquals(0, state("timeLeft"));
		// After the loss, winSlide keeps rising, which the test reads as the loss text spinning.
		int spin = state("winSlide");
		waitShown("the loss text", 120, 160, "/GameRes/endStr.png", 80, 45);
		waitTicks(2);
		assertTrue("spinning", state("winSlide") > spin);

		press(RIGHT_SOFT);
		assertEquals("the same stage again", 70, game.getState());
		assertEquals(5, state("remainingTargets"));
		assertEquals(30, state("timeLeft"));
		play(game);
		// Five full sets clear the stage. Winning stage 6 saves progress as 7, 7, and RIGHT_SOFT
		// then opens the next stage in state 20.
		for (int i = 0; i < 5; i++) {
			type(BURST_ALL);
		}
		assertTrue(is("won"));
		waitShown("the win text at rest", 120, 160, "/GameRes/endStr.png", 80, 15);
		waitShown("the win text centred", 41, 160, "/GameRes/endStr.png", 1, 15);
		assertArrayEquals(new int[] { 7, 7 }, savedProgress());
		press(RIGHT_SOFT);
		assertEquals("the next stage", 20, game.getState());
	}

	@Test
	public void freePlayCountsSetsAndTimeUpWithoutEnd() {
		saveProgress(0, 0);
		restart();
		waitState(1);
		game = toGameMenu();
		// DOWN selects the game menu's second entry, free play. There remainingTargets counts
		// finished sets up, and timeLeft counts up past 60 with neither a win nor a loss.
		press(DOWN);
		press(SELECT);
		play(game);
		type(BURST_ALL);
		type(BURST_ALL);
		assertEquals(2, state("remainingTargets"));
		GameUtil.tickTime = 1;
		waitUntil("a minute", new Condition() {
			public boolean met() {
				return intOf(game, "timeLeft") >= 60;
			}
		});
		assertFalse(is("won"));
		assertFalse(is("lost"));
	}
}
