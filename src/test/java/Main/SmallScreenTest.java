/*
 * Runs the path from the title menu through the game menu into play on a 128 by 128 screen, and
 * checks that the board still counts matches.
 */
package Main;

import static Main.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.DotzGameCanvas;

/** The screens on the smallest of the screen sizes that the fonts are chosen for. */
public class SmallScreenTest {

	@BeforeClass
	public static void startEmulator() {
		// A resizable device, set to 128 by 128, in place of the large default device.
		start(5, new String[] { "--resizableDevice", "128", "128", "--appclassloader", "system", "Main.GameMID" });
	}

	@Test
	public void theTitleMenuTheGameMenuAndAStageOpenOnA128x128Screen() {
		clearProgress();
		restart();
		waitState(1);
		assertEquals(128, screen().getWidth());
		DotzGameCanvas game = toGameMenu();
		press(SELECT);
		assertEquals(2, game.getState());
		press(SELECT);
		assertEquals(10, game.getState());
		play(game);
		// Three presses on the first stage must give matchCount 3.
		type("123");
		assertEquals(3, intOf(game, "matchCount"));
	}
}
