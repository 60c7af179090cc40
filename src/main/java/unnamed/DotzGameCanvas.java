/*
 * Runs every screen of the Dotz game as one state machine on a canvas: loading, main menu, stage
 * list, pause and sound menus, the intro text page and seven kinds of stage. Each tick, handleKey
 * first turns a fresh key code into flags such as selected and actionPending, then applies the
 * current state's rules, moves the sliding panel and the feedback flash, saves progress after a
 * win, and loads or drops images for the state. drawScreen then draws from those same fields. It
 * also advances the ready banner and hands off from loading to the main menu, so those steps move
 * only as often as it is called. startStage resets the per-stage fields and builds the balls and
 * sequence for a stage number. Progress is kept as two integer records: the stage to play and the
 * highest stage unlocked.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen for all Dotz stages and their menus. States: 1 main menu, 2 stage list, 3 pause
 * menu, 4 sound toggle, 101 loading. One state per stage kind: 10 tutorial, 20 indicated
 * target, 30 flash replay, 40 pairs, 50 colour scheme, 60 odd colour, 70 burst sets and free play.
 * handleKey runs the logic each tick, and drawScreen draws the current state.
 */
public final class DotzGameCanvas extends Main.BaseCanvas {

	/**
	 * Highest stage the player may pick in the stage list; rows above it are drawn with a lock. It
	 * is raised to gameLevel after a win and kept in record 2 of the store.
	 */
	private int passLevel = 0;

	/**
	 * Stage started by the main menu's play item and restarted by -7 at a stage's end. It goes up
	 * by one on the tick a stage is won, so restarting after a win starts the next stage. It is
	 * kept in record 1 and is static, so every instance shares it.
	 */
	private static int gameLevel;

	/**
	 * Highest playable stage. After it is won, gameLevel becomes maxLevel + 1, which startStage
	 * and drawScreen treat as the congratulations case.
	 */
	private int maxLevel = 25;

	/**
	 * Counter shown at the left of the HUD. advanceTimer moves it up when timerCountsUp is set and
	 * down otherwise; a counting-down stage is lost when it reaches 0.
	 */
	private int timeLeft;

	/**
	 * Set by the stage logic when remainingTargets reaches 0. It triggers the progress save and
	 * the win banner, and it stops the timer.
	 */
	private boolean won;

	/**
	 * Set when a countdown reaches 0 before the targets are met. After that the digit keys are
	 * ignored and -7 restarts the stage.
	 */
	private boolean lost;

	/**
	 * Row of menuItemIds that the main menu shows. It is 0 at first and 1 once a stage has been
	 * played or passLevel is above 0. -7 in row 1 goes back to row 0, and leaving the sound menu
	 * also resets it to 0.
	 */
	private byte menuState;

	/**
	 * Pairs stage: set after the first ball of a pair is flipped, and cleared when the pair is
	 * judged.
	 */
	private boolean firstPicked;

	/**
	 * Pairs stage: set when a second, different ball is flipped. The logic compares the two
	 * colours once frameCount passes 6, then clears it.
	 */
	private boolean mismatchPending;

	/**
	 * True while the ready banner of a new stage shows; the timer waits for it. drawScreen clears
	 * it once introTicks passes 60.
	 */
	private boolean introShowing;

	/**
	 * Switches the ready banner to its second frame once introTicks passes 30.
	 */
	private boolean introFlash;

	/**
	 * Number shown at the right of the HUD. Most stages count it down to a win at 0; free play
	 * counts finished sets upward and has no win check.
	 */
	private int remainingTargets;

	/**
	 * Intro text wrapped to the panel width. drawScreen builds it on first use, and startStage
	 * clears it so each stage wraps its own text.
	 */
	private String[] textLines;

	/**
	 * Marks free play. It selects the free-play intro text, and it makes -7 after a loss restart
	 * free play instead of gameLevel.
	 */
	private boolean isDefaultStart;

	/**
	 * Three-frame animation for the loading state; dropped once the main menu is reached.
	 */
	private Image loadingImage;

	/**
	 * Tile drawn across the whole screen behind every state; loaded by the loading state.
	 */
	private Image backgroundImage;

	/**
	 * Drawn as two halves on the panel's left and right edges that move with slideX. Its width
	 * also sets slideTargetX.
	 */
	private Image mastImage;

	/**
	 * Two frames side by side. The left half is drawn to the left of the chosen menu item and the
	 * right half to its right.
	 */
	private Image arrowImage;

	/**
	 * Main-menu item strip, two columns by four rows, cut by drawStripItem.
	 */
	private Image strImage1;

	private Image roleImage;

	private Image headImage;

	private Image stageStrImage;

	/**
	 * Ten digit frames side by side, so one digit is a tenth of the width. Used for the HUD
	 * counters and the stage numbers.
	 */
	private Image numberImage;

	/**
	 * Cursor marker in the stage list; only its right half is shown.
	 */
	private Image browImage;

	private Image ballSettingImage;

	/**
	 * Three frames side by side, picked through frameOffsets by frameState: normal, after a right
	 * press, after a wrong press.
	 */
	private Image roleFrameImage;

	private Image ballsImage;

	private Image leftSoftImage;

	private Image rightSoftImage;

	/**
	 * Drawn beside stage numbers above passLevel.
	 */
	private Image lockImage;

	private Image npcImage;

	/**
	 * Ready banner with two frames stacked vertically; introFlash switches it to the lower frame.
	 */
	private Image readyImage;

	private Image upCoteImage;

	/**
	 * Pause and sound menu strip, two columns by seven rows.
	 */
	private Image imageStr2;

	/**
	 * End banner. Its height is halved before it goes to drawSlide on a win or to drawSpin on a
	 * loss.
	 */
	private Image endStrImage;

	/**
	 * Frame drawn over the selected ball in the pairs stage.
	 */
	private Image chooseBallImage;

	/**
	 * Ten frames side by side; the tutorial draws frame i + 1 over the next cell to press.
	 */
	private Image bigNumberImage;

	/**
	 * Two frames side by side that swap every ten ticks beside the ball box.
	 */
	private Image decorateImage;

	private Image downCoteImage;

	/**
	 * Rows are indexed by menuState, and each entry is an item id passed to drawStripItem for
	 * strImage1.
	 */
	private byte[][] menuItemIds = new byte[][] { { 2, 1 }, { 3, 0 },
			{ 1, 2, 3 } };

	/**
	 * Indexed by stage number. Entry maxLevel + 1 is the free-play text, and entry maxLevel + 2 the
	 * congratulations page shown after the last stage.
	 */
	private String[] targetTexts = new String[] {
			"Target0: This is the tutorial stage.  Each of the 12-keys on the keypad corresponds to a Dotz on the screen.  Use the keys to burst all the Dotz.",
			"Target1: Burst 15 of the indicated Dotz before the time runs down!",
			"Target2: Replay the sequence of the flashing Dotz.  Get it right 6 times in a row!",
			"Target3: Remember the color of the Dotz.  Flip them in pairs of the same color to clear the stage!  Press key 2,8,4,6 to move cursor up, down, left, right; 5 to flip the Dotz!",
			"Target4: Replay the color scheme to clear the stage!",
			"Target5: Color of one of the first 3 Dotz does not appear in the next 6.  Burst this odd color, and get it right 6 times in a row!",
			"Target6: Get wild! Burst all 6 sets of the Dotz before the time runs out!",
			"Target7: Hit 25 of the indicated Dotz in limited time",
			"Target8: Replay the sequence of the flashing Dotz!",
			"Target9: Remember the color of the Dotz.  Flip them in pairs of the same color to clear the stage!  Press key 2,8,4,6 to move cursor up, down, left, right; 5 to flip the Dotz!",
			"Target10: Replay the color scheme to clear the stage!",
			"Target11: Color of one of the first 3 Dotz does not appear in the next 6.  Burst this odd color, and get it right 10 times in a row!",
			"Target12: Get wild! Burst all 8 sets of the Dotz before the time runs out!",
			"Target13: Hit 28 of the indicated Dotz in limited time!",
			"Target14: Replay the sequence of the flashing Dotz.  Get it right 6 times in a row!",
			"Target15: Remember the color of the Dotz.  Flip them in pairs of the same color to clear the stage!  Press key 2,8,4,6 to move cursor up, down, left, right; 5 to flip the Dotz!",
			"Target16: Replay the color scheme to clear the stage!",
			"Target17: Color of one of the first 3 Dotz does not appear in the next 6.  Burst this odd color, and get it right 15 times in a row!",
			"Target18: Getting craze! Finish all the paks in 50 sec to clear the stage!",
			"Target19: Hit 32 of the indicated Dotz in limited time!",
			"Target20: Replay the sequence of the flashing Dotz.  Get it right 6 times in a row!",
			"Target21: Remember the color of the Dotz.  Flip them in pairs of the same color to clear the stage!  Press key 2,8,4,6 to move cursor up, down, left, right; 5 to flip the Dotz!",
			"Target22: Replay the color scheme to clear the stage!",
			"Target23: Color of one of the first 3 Dotz does not appear in the next 6.  Burst this odd color, and get it right 14 times before the clock runs down!",
			"Target24: Get wild! Burst all 13 sets of the Dotz before the time runs out!",
			"Target25: Get wild! Burst all 15 sets of the Dotz before the time runs out!",
			"No limit in Dotz and Time!  Just burst as many Dotz as you want in as much time as you need!  Remember, each Target set contains 12 Dotz.  So keep squuz..ing, Dude!",
			"Congratulations! You've won the game. You could choose any of the stage to challenge!" };

	/**
	 * Shared position for whichever list is on screen: main-menu item, stage-list row, pause or
	 * sound item, or the first visible line of the intro text. Most state changes set it back to
	 * 0.
	 */
	private byte cursor;

	/**
	 * First stage-list row drawn. It keeps the cursor within the four rows shown.
	 */
	private byte scrollOffset = 0;

	/**
	 * Latch that lets a held key act only once. It is set when a key is acted on and cleared only
	 * when handleKey sees key code 0.
	 */
	private boolean keyHandled;

	/**
	 * Value 0, 1 or 2, choosing a roleFrameImage frame. It is set from the feedback flags and
	 * returns to 0 when the flash ends.
	 */
	private byte frameState;

	/**
	 * Index into balls or ballCells chosen by the last press. In the pairs stage it is the moving
	 * cursor.
	 */
	private byte selected = -1;

	/**
	 * Set by the input half of handleKey and consumed by the stage logic later in the same call,
	 * so each press is judged once.
	 */
	private boolean actionPending;

	/**
	 * Set when the pause menu opens the stage list or quits. Together with passLevel, it decides
	 * whether the main menu's first item opens menuState 1.
	 */
	private boolean stagePlayed = false;

	/**
	 * Column of roleFrameImage for each frameState. Frame 2 is shown by shifting the image left by
	 * two frame widths.
	 */
	private byte[][] frameOffsets = new byte[][] { { 0 }, { 1 }, { 2 } };

	/**
	 * Packs two states: the stage state to resume in the tens and the menu to go back to in the
	 * units; the pause menu explains the packing.
	 */
	private int returnState;

	/**
	 * Indices of the two balls flipped in the pairs stage, first pick then second.
	 */
	private byte[] pickedPair;

	/**
	 * Set on a wrong press. It shows frame 2 unless rightFlash is also set, and it is cleared with
	 * rightFlash when flashTimer runs out.
	 */
	private boolean wrongFlash;

	/**
	 * Set on a right press or a matched pair. It takes precedence over wrongFlash when frameState
	 * is chosen.
	 */
	private boolean rightFlash;

	/**
	 * Animation counter for the end banner, reset to 0 by startStage. It grows by slideSpeed on
	 * each draw after a win and by 1 on each draw after a loss.
	 */
	private int winSlide = 1;

	/**
	 * Growing step shared by the win banner, which adds 8 per draw, and the colour-scheme slide,
	 * which adds 4 per tick. Each resets it to 0 when it starts.
	 */
	private int slideSpeed;

	/**
	 * Nine [kind, state] pairs for the tutorial and indicated-target grids, all drawn through
	 * cellBall. Only index 1 is written here, so every kind stays 0. State 2 marks a hit cell, and
	 * presses on a cell whose state is -1 are ignored.
	 */
	private byte[][] ballCells = new byte[][] { new byte[2], new byte[2],
			new byte[2], new byte[2], new byte[2], new byte[2], new byte[2],
			new byte[2], new byte[2] };

	/**
	 * Balls of the current stage, built by startStage: 9, 12 or 7 depending on the stage kind. The
	 * logic treats state -1 as used up and 1 as lit or face up, and it sets 2 on a burst.
	 */
	private Ball[] balls;

	/**
	 * Flash replay: index into sequence of the ball now flashing, or -1 once the demo is over.
	 * Colour scheme: index of the colour the lead ball shows.
	 */
	private byte sequenceStep;

	/**
	 * Index in sequence of the player's latest press. It is -1 before the first press of a round,
	 * so each press increments it before it is checked.
	 */
	private byte sequenceIndex;

	/**
	 * Off-screen panel of screenWidth by screenHeight. Menus and the intro text are drawn into it,
	 * then clipped onto the screen through the sliding opening.
	 */
	private Image bufferImage;

	/**
	 * Panel size for the current screen, not the device size; both dimensions are set in the
	 * constructor.
	 */
	private int screenWidth;

	private int screenHeight;

	/**
	 * The panel is opening or open, with slideX moving toward 0 or already there.
	 */
	private boolean slideIn;

	/**
	 * The panel is closing, with slideX moving toward slideTargetX. With both flags set, the panel
	 * is reopening after a close.
	 */
	private boolean slideOut;

	/**
	 * Asks for the panel to close and reopen, or simply to open if it was shut, on the next tick;
	 * consumed in handleKey.
	 */
	private boolean layoutDirty;

	private Graphics bufferGraphics;

	/**
	 * Background scroll, advanced by one pixel each tick and wrapped to the tile size in
	 * drawTiledBackground.
	 */
	private int bgOffsetX;

	private int bgOffsetY;

	/**
	 * Per stage, one of: the order of cells to hit (indicated target and flash replay), the hidden
	 * colours (pairs), the colour scheme, or the nine colours of the odd-colour stage.
	 */
	private int[] sequence;

	/**
	 * Counter with several uses: the next cell in the tutorial, progress through sequence in the
	 * indicated-target stage, and ticks since the last slide in the colour-scheme stage.
	 */
	private int matchCount;

	private Random rng;

	/**
	 * Odd-colour stage: index, 0 to 2, of the ball whose colour is missing from the other six.
	 */
	private int lastMatch;

	/**
	 * Timer direction. True counts timeLeft up with no limit; false counts down to a loss at 0.
	 */
	private boolean timerCountsUp;

	/**
	 * Flash replay: ticks each demo ball flashes before the next one.
	 */
	private int flashPeriod;

	/**
	 * Colour scheme: ticks, divided by difficulty, that each colour stays on the lead ball before
	 * it slides. It also bounds the lead ball's blink.
	 */
	private int timeLimit;

	/**
	 * Ticks left in the current feedback flash. It counts 20 down to -1 and is then reset.
	 */
	private int flashTimer = 20;

	/**
	 * Ticks since timeLeft last changed, passed to advanceTimer.
	 */
	private int timerTick;

	/**
	 * Round finished. The next round starts after 20 ticks in flash replay and after 30 in the
	 * colour scheme.
	 */
	private boolean sequenceDone;

	/**
	 * Per-stage parameter. It is the ticks before the target moves (indicated target) or the
	 * colours reroll (odd colour), the number of demo flashes (flash replay), or the scheme length
	 * (colour scheme). For burst sets it is what each cleared set adds to remainingTargets: -1
	 * when timed, 1 in free play.
	 */
	private int stageParam;

	/**
	 * Colour scheme: the whole scheme has been shown. The lead ball blinks, and input opens after
	 * 60 more ticks.
	 */
	private boolean bonusRound;

	/**
	 * Progress for this win has already been written; startStage resets it.
	 */
	private boolean saved;

	/**
	 * This and the metric fields below hold layout offsets and gaps for the panel, HUD, grids and
	 * menus, all set per screen size in the constructor.
	 */
	private int menuTop;

	private int padX;

	private int padY;

	private int textBottom;

	private int itemGap;

	private int bottomOffset;

	private int headGap;

	private int rowGap;

	private int statLeftX;

	private int statRightOffset;

	private int panelBottomGap;

	private int ballPanelGap;

	private int bigNumberX;

	private int hudGap;

	private int gridOffsetX;

	private int gridOffsetY;

	private int cellGapX;

	private int cellGapY;

	private int menuItemGapA;

	private int menuItemGapB;

	private int menuItemGapC;

	/**
	 * Per-tick step of the panel slide. It grows by 2 each tick, so the motion speeds up.
	 */
	private int slideStep;

	/**
	 * One Ball drawn nine times per frame, once per ballCells entry, with its state copied back
	 * after each draw.
	 */
	private Ball cellBall;

	/**
	 * Draws since the ready banner appeared. The banner switches to its second frame after 30 and
	 * is gone after 60.
	 */
	private int introTicks;

	/**
	 * True while the stage intro page shows. startStage sets it and -6 clears it. While it holds,
	 * drawScreen draws only the text page and handleKey only pages the text.
	 */
	private boolean inTitle;

	/**
	 * Stage list: the cursor is on the highest unlocked stage.
	 */
	private boolean highlightCurrent;

	/**
	 * Colour scheme: horizontal offset of the lead ball. It grows while the ball slides out and
	 * comes back from -deviceWidth / 2.
	 */
	private int scrollPos;

	/**
	 * The lead ball is sliding back in from the left; when it arrives, the demo may end.
	 */
	private boolean sequenceRewinding;

	/**
	 * The lead ball is sliding out to the right. Once past half the screen width it changes
	 * colour, and sequenceRewinding takes over.
	 */
	private boolean sequenceRewind;

	/**
	 * The scheme demo is still running; while set, timeLimit starts each new slide.
	 */
	private boolean sequenceActive;

	/**
	 * Panel inset in pixels. At 0 the full panel shows; at slideTargetX only a strip between the
	 * masts shows.
	 */
	private int slideX = -1;

	/**
	 * Inset at which the panel counts as shut: half the panel width minus a quarter of the mast
	 * width.
	 */
	private int slideTargetX;

	/**
	 * Picks the layout metrics for the device size read by the base canvas. A size that matches no
	 * branch leaves every metric and the panel size at 0.
	 */
	public DotzGameCanvas(Main.GameUtil controller) {
		super(controller);
		int w = deviceWidth;
		int h = deviceHeight;
		// Layout metrics for each supported screen size
		if (w == 480 && h == 742) {
			screenWidth = 380;
			screenHeight = 320;
			padX = 30;
			padY = 25;
			textBottom = 100;
			menuTop = 60;
			itemGap = 40;
			bottomOffset = 45;
			headGap = 50;
			rowGap = 35;
			statLeftX = 160;
			statRightOffset = 50;
			panelBottomGap = 80;
			ballPanelGap = 40;
			bigNumberX = 25;
			hudGap = 80;
			gridOffsetX = 25;
			gridOffsetY = 42;
			cellGapX = 15;
			cellGapY = 55;
			menuItemGapA = 60;
			menuItemGapB = 22;
			menuItemGapC = 40;
		} else if (w == 240 && h == 320) {
			screenWidth = 200;
			screenHeight = 160;
			padX = 18;
			padY = 15;
			textBottom = 40;
			menuTop = 25;
			itemGap = 15;
			bottomOffset = 25;
			headGap = 40;
			rowGap = 14;
			statLeftX = 85;
			statRightOffset = 30;
			panelBottomGap = 30;
			ballPanelGap = 20;
			bigNumberX = 5;
			hudGap = 20;
			gridOffsetX = 15;
			gridOffsetY = 20;
			cellGapX = 5;
			cellGapY = 10;
			menuItemGapA = 25;
			menuItemGapB = 12;
			menuItemGapC = 20;
		} else if (w == 240 && h == 299) {
			screenWidth = 200;
			screenHeight = 160;
			padX = 18;
			padY = 15;
			textBottom = 40;
			menuTop = 25;
			itemGap = 15;
			bottomOffset = 25;
			headGap = 40;
			rowGap = 14;
			statLeftX = 85;
			statRightOffset = 30;
			panelBottomGap = 30;
			ballPanelGap = 20;
			bigNumberX = 5;
			hudGap = 20;
			gridOffsetX = 15;
			gridOffsetY = 20;
			cellGapX = 5;
			cellGapY = 10;
			menuItemGapA = 25;
			menuItemGapB = 12;
			menuItemGapC = 20;
		} else if (w == 176 && h == 208) {
			screenWidth = 150;
			screenHeight = 110;
			padX = 10;
			padY = 8;
			textBottom = 40;
			menuTop = 20;
			itemGap = 15;
			bottomOffset = 25;
			headGap = 30;
			rowGap = 14;
			statLeftX = 85;
			statRightOffset = 30;
			panelBottomGap = 30;
			ballPanelGap = 20;
			bigNumberX = 5;
			hudGap = 10;
			gridOffsetX = 10;
			gridOffsetY = 13;
			cellGapX = 5;
			cellGapY = 10;
			menuItemGapA = 18;
			menuItemGapB = 12;
			menuItemGapC = 20;
		} else if (w == 176 && h == 220) {
			screenWidth = 150;
			screenHeight = 110;
			padX = 10;
			padY = 8;
			textBottom = 40;
			menuTop = 20;
			itemGap = 15;
			bottomOffset = 25;
			headGap = 30;
			rowGap = 14;
			statLeftX = 55;
			statRightOffset = 22;
			panelBottomGap = 30;
			ballPanelGap = 20;
			bigNumberX = 5;
			hudGap = 10;
			gridOffsetX = 10;
			gridOffsetY = 13;
			cellGapX = 5;
			cellGapY = 8;
			menuItemGapA = 18;
			menuItemGapB = 12;
			menuItemGapC = 20;
		} else if (w == 320 && h == 240) {
			screenWidth = 200;
			screenHeight = 160;
			padX = 18;
			padY = 15;
			textBottom = 40;
			menuTop = 25;
			itemGap = 15;
			bottomOffset = 25;
			headGap = 40;
			rowGap = 14;
			statLeftX = 130;
			statRightOffset = 65;
			panelBottomGap = 30;
			ballPanelGap = 10;
			bigNumberX = 17;
			hudGap = -15;
			gridOffsetX = 15;
			gridOffsetY = 20;
			cellGapX = 5;
			cellGapY = 10;
			menuItemGapA = 25;
			menuItemGapB = 12;
			menuItemGapC = 20;
		} else if (w == 120 && h == 160 || w == 128 && h == 128) {
			screenWidth = 100;
			screenHeight = 100;
			padX = 6;
			padY = 5;
			textBottom = 10;
			menuTop = 10;
			itemGap = 10;
			bottomOffset = 5;
			headGap = 50;
			rowGap = 4;
			statLeftX = 20;
			statRightOffset = 30;
			panelBottomGap = 30;
			ballPanelGap = 10;
			bigNumberX = 5;
			hudGap = 0;
			gridOffsetX = 10;
			gridOffsetY = 13;
			cellGapX = 5;
			cellGapY = 8;
			menuItemGapA = 4;
			menuItemGapB = 4;
			menuItemGapC = 10;
		}
	}

	/**
	 * Reads gameLevel from record 1 and passLevel from record 2 when the store exists, the order
	 * the win save writes them. Otherwise both keep their current values. The store is closed in
	 * either case.
	 */
	private void loadProgress() {
		Main.RecordStoreHelper store = new Main.RecordStoreHelper("myRMS1");
		if (store.exists()) {
			gameLevel = store.readInt(1);
			passLevel = store.readInt(2);
			System.out.println((new StringBuffer("GameLevel  ")).append(
					gameLevel).toString());
			System.out.println((new StringBuffer("PassLevel  ")).append(
					passLevel).toString());
		}
		store.close();
	}

	/**
	 * Tiles the image across width by height, shifted by the scroll offsets. Two extra tiles per
	 * axis cover the edges and the shift: a 240-pixel width with 50-pixel tiles gives 240 / 50 + 2
	 * = 6 columns. Columns move left by bgOffsetX and rows move down by bgOffsetY, so rows start
	 * at -2 to fill the gap the downward shift leaves at the top.
	 */
	private void drawTiledBackground(Graphics graphics, Image image, int width, int height) {
		int tilesX = width / image.getWidth() + 2;
		int tilesY = height / image.getHeight() + 2;
		// Wrapping each offset back to 0 when it reaches the tile size keeps the shift within one
		// tile, so the pattern stays continuous.
		if (bgOffsetX >= image.getWidth())
			bgOffsetX = 0;
		if (bgOffsetY >= image.getHeight())
			bgOffsetY = 0;
		for (int i = 0; i < tilesX; i++) {
			for (int j = -2; j < tilesY; j++)
				graphics.drawImage(image, i * image.getWidth() - bgOffsetX, j
						* image.getHeight() + bgOffsetY, 0);

		}
	}

	/**
	 * Resets the per-stage fields and builds the balls, sequence, timer and target count for a
	 * stage. -1 is free play, 0 the tutorial, and 1 to maxLevel cycle through six stage kinds; any
	 * other number goes to the main menu. Every call sets inTitle, so the intro page comes first
	 * and the ready banner follows it.
	 */
	private void startStage(int stage) {
		cursor = 0;
		slideStep = 0;
		saved = false;
		isDefaultStart = false;
		introShowing = true;
		sceneReady = false;
		won = false;
		lost = false;
		frameCount = 0;
		selected = 0;
		introTicks = 0;
		wrongFlash = false;
		rightFlash = false;
		winSlide = 0;
		matchCount = 0;
		slideSpeed = 0;
		inputReady = false;
		inTitle = true;
		mismatchPending = false;
		firstPicked = false;
		timerTick = 0;
		scrollPos = 0;
		sequenceRewinding = false;
		sequenceRewind = false;
		sequenceDone = false;
		// Makes the panel slide open for the intro page on the next tick.
		layoutDirty = true;
		timerCountsUp = false;
		bonusRound = false;
		// Dropping the previous stage's objects lets the switch below build new ones sized for
		// this stage.
		if (cellBall != null)
			cellBall = null;
		if (rng == null)
			rng = new Random();
		if (balls != null)
			balls = null;
		if (textLines != null)
			textLines = null;
		if (sequence != null)
			sequence = null;
		// Starting a stage past maxLevel shows the congratulations page and sets unlockedAll, so
		// the two keys checked at the top of handleKey jump to the main menu with every stage open.
		if (stage > maxLevel)
			Main.GameUtil.unlockedAll = true;
		switch (stage) {
		default:
			setState(1);
			break;

		// Free play: twelve balls of kind 0 and a timer counting up. stageParam 1 makes each
		// cleared set add one to remainingTargets.
		case -1:
			stageParam = 1;
			timeLeft = 0;
			timerCountsUp = true;
			isDefaultStart = true;
			remainingTargets = 0;
			balls = new Ball[12];
			for (int i = 0; i < balls.length; i++)
				balls[i] = new Ball(ballsImage, 0, 0, 7, 3, 0);

			setState(70);
			break;

		// Tutorial: clears all nine cells, which must then be pressed in order, one target per
		// cell.
		case 0:
			for (int i = 0; i < ballCells.length; i++)
				ballCells[i][1] = 0;

			remainingTargets = 9;
			timeLeft = 0;
			timerCountsUp = true;
			setState(10);
			break;

		case 1:
		case 7:
		case 13:
		case 19:
			// Indicated target: stageParam, divided by difficulty, is how many ticks a target
			// stays put. With difficulty 2, stage 1 moves its target after 3000 / 2 = 1500 ticks.
			if (stage == 1) {
				stageParam = 3000 / Main.GameUtil.difficulty;
				timeLeft = 120;
				remainingTargets = 15;
			}
			if (stage == 7) {
				stageParam = 2000 / Main.GameUtil.difficulty;
				timeLeft = 120;
				remainingTargets = 25;
			}
			if (stage == 13) {
				stageParam = 2000 / Main.GameUtil.difficulty;
				timeLeft = 50;
				remainingTargets = 28;
			}
			if (stage == 19) {
				stageParam = 1000 / Main.GameUtil.difficulty;
				timeLeft = 40;
				remainingTargets = 32;
			}
			for (int i = 0; i < ballCells.length; i++)
				ballCells[i][1] = 0;

			// Each batch of targets comes from makeSequence(3, 3); remainingTargets counts hits
			// across batches.
			sequence = Main.GameUtil.makeSequence(3, 3);
			setState(20);
			break;

		case 2:
		case 8:
		case 14:
		case 20:
			// Flash replay: stageParam balls flash per round, each for flashPeriod ticks. Stages
			// 14 and 20 also count down.
			if (stage == 2) {
				stageParam = 3;
				timeLeft = 0;
				timerCountsUp = true;
				flashPeriod = 30;
			}
			if (stage == 8) {
				stageParam = 5;
				timeLeft = 0;
				timerCountsUp = true;
				flashPeriod = 30;
			}
			if (stage == 14) {
				stageParam = 6;
				timeLeft = 60;
				flashPeriod = 30;
			}
			if (stage == 20) {
				stageParam = 6;
				timeLeft = 50;
				flashPeriod = 16;
			}
			// Only the first stageParam entries are flashed and checked, and remainingTargets
			// counts six rounds.
			sequence = Main.GameUtil.makeSequence(3, 3);
			balls = new Ball[9];
			for (int i = 0; i < balls.length; i++)
				balls[i] = new Ball(ballsImage, 0, 0, 7, 3, 1);

			remainingTargets = 6;
			setState(30);
			sequenceStep = 0;
			// -1 makes the first press index 0, and sequenceStep 0 starts the demo at the first
			// entry.
			sequenceIndex = -1;
			inputReady = false;
			break;

		case 3:
		case 9:
		case 15:
		case 21:
			if (stage == 3) {
				stageParam = 5000 / Main.GameUtil.difficulty;
				timeLeft = 0;
				timerCountsUp = true;
			}
			if (stage == 9) {
				stageParam = 4000 / Main.GameUtil.difficulty;
				timeLeft = 0;
				timerCountsUp = true;
			}
			if (stage == 15) {
				stageParam = 4000 / Main.GameUtil.difficulty;
				timeLeft = 30;
			}
			if (stage == 21) {
				stageParam = 4000 / Main.GameUtil.difficulty;
				timeLeft = 30;
			}
			// Pairs: the balls start showing their real colours from makePairSequence, so they can
			// be memorised during the ready banner. The logic hides them once the banner ends.
			pickedPair = new byte[2];
			sequence = Main.GameUtil.makePairSequence(2, 2, 3);
			balls = new Ball[12];
			for (int i = 0; i < balls.length; i++)
				balls[i] = new Ball(ballsImage, 0, 0, 7, 3,
						sequence[i]);

			// Six matched pairs win the stage.
			remainingTargets = 6;
			setState(40);
			break;

		case 4:
		case 10:
		case 16:
		case 22: {
			// Colour scheme: stageParam colours are shown one at a time on balls[0], each for
			// timeLimit / difficulty ticks. Balls 1 to 6 show kinds 0 to 5 and are the keys to
			// press.
			sequenceActive = true;
			if (stage == 4) {
				stageParam = 4;
				timeLeft = 0;
				timerCountsUp = true;
				timeLimit = 1200;
			}
			if (stage == 10) {
				stageParam = 5;
				timeLeft = 0;
				timerCountsUp = true;
				timeLimit = 1200;
			}
			if (stage == 16) {
				stageParam = 5;
				timeLeft = 60;
				timeLimit = 700;
			}
			if (stage == 22) {
				stageParam = 5;
				timeLeft = 40;
				timeLimit = 400;
			}
			sequenceIndex = -1;
			sequenceStep = 0;
			sequence = new int[stageParam];
			// The scheme is the first stageParam entries of shuffledSequence(6).
			int shuffled[] = Main.GameUtil.shuffledSequence(6);
			for (int i = 0; i < sequence.length; i++)
				sequence[i] = shuffled[i];

			balls = new Ball[7];
			// The lead ball starts on the first colour, so sequenceStep starts at 0 here rather
			// than -1.
			balls[0] = new Ball(ballsImage, 0, 0, 7, 3, sequence[0]);
			for (int i = 1; i < balls.length; i++)
				balls[i] = new Ball(ballsImage, 0, 0, 7, 3, i - 1);

			setState(50);
			remainingTargets = 6;
			break;
		}

		case 5:
		case 11:
		case 17:
		case 23: {
			// Odd colour: stageParam, divided by difficulty, is the number of ticks before the
			// colours reroll without a hit.
			if (stage == 5) {
				timeLeft = 120;
				stageParam = 4000 / Main.GameUtil.difficulty;
				remainingTargets = 6;
			}
			if (stage == 11) {
				timeLeft = 0;
				stageParam = 3000 / Main.GameUtil.difficulty;
				remainingTargets = 10;
				timerCountsUp = true;
			}
			if (stage == 17) {
				timeLeft = 30;
				stageParam = 3000 / Main.GameUtil.difficulty;
				remainingTargets = 15;
			}
			if (stage == 23) {
				stageParam = 2500 / Main.GameUtil.difficulty;
				timeLeft = 40;
				remainingTargets = 15;
			}
			sequence = new int[9];
			// Roll nine colours until exactly one of the first three is missing from the other six
			boolean rolling = true;
			// Rolls again until the check below clears rolling; the break at the top of the next
			// pass then ends the loop.
			do {
				if (!rolling)
					break;
				int j = 0;
				for (int i = 0; i < sequence.length; i++)
					sequence[i] = Main.GameUtil.randomIndex(rng, 0, 6);
				// j counts how many of the first three colours appear among the last six. A match
				// jumps to the next colour, and a colour with no match reaches other == 8 and
				// records its index in lastMatch. j == 2 means exactly one is missing. Example:
				// with 1,4,2 then 4,2,0,0,5,3, colour 1 has no match (lastMatch 0), while 4 and 2
				// do, so j is 2 and the roll is kept.
				nextColour: for (int i = 0; i < 3; i++) {
					for (int other = 3; other < 9; other++)
						if (sequence[i] != sequence[other]) {
							if (other == 8)
								lastMatch = i;
						} else {
							j++;
							continue nextColour;
						}

				}

				if (j == 2)
					rolling = false;
			} while (true);
			balls = new Ball[9];
			for (int i = 0; i < balls.length; i++)
				balls[i] = new Ball(ballsImage, 0, 0, 7, 3, sequence[i]);

			setState(60);
			break;
		}

		case 6:
		case 12:
		case 18:
		case 24:
		case 25: {
			// Burst sets: every ball shares one random colour, and stageParam -1 takes one from
			// remainingTargets per cleared set, so stage 6 is won after 5 clears.
			stageParam = -1;
			if (stage == 6) {
				timeLeft = 30;
				remainingTargets = 5;
			}
			if (stage == 12) {
				timeLeft = 40;
				remainingTargets = 8;
			}
			if (stage == 18) {
				timeLeft = 50;
				remainingTargets = 10;
			}
			if (stage == 24) {
				timeLeft = 60;
				remainingTargets = 13;
			}
			if (stage == 25) {
				timeLeft = 60;
				remainingTargets = 15;
			}
			int k = Main.GameUtil.randomIndex(rng, 0, 6);
			balls = new Ball[12];
			for (int i = 0; i < balls.length; i++)
				balls[i] = new Ball(ballsImage, 0, 0, 7, 3, k);

			setState(70);
			break;
		}
		}
		System.out.println("  init");
	}

	/**
	 * Called once per tick with the current key code, 0 when no key is pressed. The first half
	 * turns a fresh key into menu moves or stage flags; the second runs the current state's rules.
	 * The panel slide, feedback flash, win save and image loading follow, in that order.
	 */
	public final void handleKey(int key) {
		frameCount++;
		if (frameCount > 0x7fffffff)
			frameCount = 0;
		// The background scroll advances every tick in every state.
		bgOffsetX++;
		bgOffsetY++;
		keyCode = key;
		// A key acts only once: input is re-armed only by key code 0 after a key has been handled.
		if (keyCode == 0)
			keyHandled = false;
		if (!keyHandled) {
			// While the congratulations page shows, only these two keys are acted on. The jump to
			// the main menu opens every stage and clears unlockedAll.
			if (Main.GameUtil.unlockedAll) {
				if (keyCode == -6 || keyCode == -5) {
					setState(1);
					inTitle = false;
					cursor = 0;
					gameLevel = maxLevel;
					passLevel = maxLevel;
					keyHandled = true;
					slideOut = slideIn = false;
					layoutDirty = true;
					Main.GameUtil.unlockedAll = false;
				}
			} else if (inTitle) {
				// The intro page takes all input while it shows: -6 closes it and reveals the
				// stage, and -1 and -2 page the text.
				if (keyCode == -6) {
					inTitle = false;
					keyHandled = true;
					slideOut = slideIn = false;
				} else if (keyCode == -1) {
					// Pages up by the number of lines that fit the panel below its top padding. For
					// example, a 160-pixel panel, 15 pixels of padding and a 15-pixel font give
					// (160 - 15) / 20 = 7 lines.
					cursor -= (screenHeight - padY) / (font.getHeight() + 5);
					if (cursor < 0)
						cursor = 0;
					keyHandled = true;
				} else if (keyCode == -2) {
					// Paging down stops once less than a page remains. With 12 lines and 7 per
					// page, the cursor can only step from 0 to 7.
					if (cursor < textLines.length
							- (screenHeight - padY) / (font.getHeight() + 5))
						cursor += (screenHeight - padY) / (font.getHeight() + 5);
					keyHandled = true;
				}
			} else {
				switch (getState()) {
				default:
					break;

				// Main menu with two items; the cursor is kept at 0 or 1.
				case 1:
					if (keyCode == -2 || keyCode == 56 || keyCode == 66
							|| keyCode == 98) {
						if (cursor < 1)
							cursor++;
						keyHandled = true;
					} else if (keyCode == -1 || keyCode == 50 || keyCode == 84
							|| keyCode == 116) {
						if (cursor > 0)
							cursor--;
						keyHandled = true;
					} else if (keyCode == -5 || keyCode == 53 || keyCode == -6
							|| keyCode == 71 || keyCode == 103) {
						keyHandled = true;
						// In row 0, item 0 opens row 1 for a returning player or goes straight to
						// the stage list for a new one, and item 1 starts free play. In row 1,
						// item 0 plays gameLevel and item 1 opens the stage list.
						if (menuState == 0) {
							if (cursor == 0) {
								if (stagePlayed || passLevel > 0) {
									menuState = 1;
									layoutDirty = true;
								} else {
									returnState = getState();
									setState(2);
								}
							} else if (cursor == 1) {
								startStage(-1);
							}
						} else if (cursor == 0)
							startStage(gameLevel);
						else {
							returnState = getState();
							cursor = 0;
							setState(2);
						}
					} else if (keyCode == -7) {
						// -7 steps back from row 1 to row 0; from row 0 it plays sound 4 and sets
						// state 103.
						if (menuState == 1) {
							menuState = 0;
							layoutDirty = true;
						} else {
							Main.BaseCanvas.soundManager.playSound(4);
							setState(103);
						}
						keyHandled = true;
					}
					break;

				case 2:
					if (keyCode == -2 || keyCode == 56 || keyCode == 66
							|| keyCode == 98) {
						// Stages above passLevel stay locked and cannot be selected. The list ends
						// at maxLevel, though a finished game saves maxLevel + 1.
						if (cursor < passLevel && cursor < maxLevel)
							cursor++;
						keyHandled = true;
					} else if (keyCode == -1 || keyCode == 50 || keyCode == 84
							|| keyCode == 116) {
						if (cursor > 0)
							cursor--;
						keyHandled = true;
					} else if (keyCode == -6 || keyCode == -5 || keyCode == 53
							|| keyCode == 71 || keyCode == 103) {
						// Confirming stores the row as gameLevel, so the main menu's play item
						// repeats this stage later.
						gameLevel = cursor;
						startStage(cursor);
						keyHandled = true;
					} else if (keyCode == -7) {
						cursor = 0;
						// returnState's units digit picks the menu to return to: 1 when the list
						// was opened from the main menu, 3 when it was opened from the pause menu.
						setState(returnState % 10);
						keyHandled = true;
					}
					// Once past row 2, this keeps the cursor on the third of the four rows shown:
					// cursor 5 gives offset 3, showing rows 3 to 6.
					if (cursor >= 3)
						scrollOffset = (byte) ((cursor - 3) + 1);
					else
						scrollOffset = 0;
					break;

				case 3:
					// Pause menu with four items, cursor 0 to 3.
					switch (keyCode) {
					default:
						break;

					case -6:
					case -5:
					case 53:
					case 71:
					case 103:
						// Item 0 resumes. Only the state changes, so the stage carries on with its
						// fields as they were.
						if (cursor == 0) {
							cursor = 0;
							// The tens part of returnState is the stage state that was paused.
							setState((returnState / 10) * 10);
							keyHandled = true;
						} else if (cursor == 1) {
							// The sound menu opens with its cursor on the current setting.
							if (Main.GameUtil.soundOn)
								cursor = 1;
							else
								cursor = 0;
							layoutDirty = true;
							setState(4);
							layoutDirty = true;
							keyHandled = true;
						} else if (cursor == 2) {
							stagePlayed = true;
							layoutDirty = true;
							keyHandled = true;
							lost = false;
							won = false;
							cursor = 0;
							scrollOffset = 0;
							// returnState packs two states: the tens part is the stage state to
							// resume and the units digit is the menu to go back to. Pausing stage
							// 30 stores 30, and opening the stage list here sets the units digit to
							// 3, giving 33 however often the list is opened. Back from the list
							// then returns to 33 % 10 = 3, and Resume from the pause menu returns
							// to (33 / 10) * 10 = 30. This works because stage states are
							// multiples of 10 and menu states are below 10.
							returnState = (returnState / 10) * 10 + getState();
							setState(2);
						} else if (cursor == 3) {
							// Item 3 marks the game as played, plays sound 4 and leaves through
							// state 103.
							stagePlayed = true;
							layoutDirty = true;
							keyHandled = true;
							cursor = 0;
							Main.BaseCanvas.soundManager.playSound(4);
							setState(103);
						}
						break;

					case -7:
						// -7 also resumes the paused stage.
						cursor = 0;
						slideOut = slideIn = false;
						keyHandled = true;
						setState((returnState / 10) * 10);
						break;

					case -2:
					case 56:
					case 66:
					case 98:
						if (cursor < 3)
							cursor++;
						keyHandled = true;
						break;

					case -1:
					case 50:
					case 84:
					case 116:
						if (cursor > 0)
							cursor--;
						keyHandled = true;
						break;

					}
					break;

				// Sound menu with two items; either choice or -7 returns to the pause menu with
				// menuState 0.
				case 4:
					if (keyCode == -1 || keyCode == 50 || keyCode == 84
							|| keyCode == 116) {
						if (cursor > 0)
							cursor--;
						keyHandled = true;
					} else if (keyCode == -2 || keyCode == 56 || keyCode == 66
							|| keyCode == 98) {
						if (cursor < 1)
							cursor++;
						keyHandled = true;
					} else if (keyCode == -5 || keyCode == -6 || keyCode == 53
							|| keyCode == 71 || keyCode == 103) {
						// Item 0 clears soundOn and item 1 sets it; both return to the pause
						// menu.
						if (cursor == 0)
							Main.GameUtil.soundOn = false;
						else {
							Main.GameUtil.soundOn = true;
							cursor = 0;
						}
						menuState = 0;
						cursor = 0;
						layoutDirty = true;
						setState(3);
						keyHandled = true;
					} else if (keyCode == -7) {
						cursor = 0;
						menuState = 0;
						layoutDirty = true;
						setState(3);
						keyHandled = true;
					}
					break;

				case 10:
					// -7 after the end restarts gameLevel. The win save has already raised
					// gameLevel by then, so after a win this starts the next stage, and after a
					// loss the same one.
					if (won || lost) {
						if (won) {
							if (keyCode == -7) {
								startStage(gameLevel);
								keyHandled = true;
							}
						} else if (lost && keyCode == -7) {
							startStage(gameLevel);
							keyHandled = true;
						}
					} else if (inputReady
							&& (keyCode - 49 >= 0 && keyCode - 49 <= 9)) {
						// Subtracting 49 maps key '1' to cell 0. Input waits for the ready banner,
						// and cells whose state is -1 ignore the press.
						selected = (byte) (keyCode - 49);
						keyHandled = true;
						if (ballCells[selected][1] != -1)
							actionPending = true;
					}
					// -6 pauses at any point in the stage; returnState keeps this state so it can
					// be resumed.
					if (keyCode == -6) {
						layoutDirty = true;
						slideIn = false;
						cursor = 0;
						returnState = getState();
						setState(3);
						keyHandled = true;
					}
					break;

				case 20:
					if (won || lost) {
						if (won) {
							if (keyCode == -7) {
								startStage(gameLevel);
								keyHandled = true;
							}
						} else if (lost && keyCode == -7) {
							startStage(gameLevel);
							keyHandled = true;
						}
					} else if (keyCode - 49 >= 0 && keyCode - 49 <= 9) {
						// The indicated-target stage takes presses even while the ready banner
						// shows.
						selected = (byte) (keyCode - 49);
						keyHandled = true;
						if (ballCells[selected][1] != -1)
							actionPending = true;
					}
					if (keyCode == -6) {
						cursor = 0;
						returnState = getState();
						layoutDirty = true;
						slideIn = false;
						setState(3);
						keyHandled = true;
					}
					break;

				case 30:
					if (won || lost) {
						if (won) {
							if (keyCode == -7) {
								startStage(gameLevel);
								keyHandled = true;
							}
						} else if (lost && keyCode == -7) {
							startStage(gameLevel);
							keyHandled = true;
						}
					} else if (inputReady
							&& (keyCode - 49 >= 0 && keyCode - 49 <= 9)) {
						// Each press moves sequenceIndex on before the logic checks it, so the
						// n-th press of a round is compared with sequence[n - 1]. A press on a
						// ball that is already lit still moves the index but sets no action.
						selected = (byte) (keyCode - 49);
						keyHandled = true;
						sequenceIndex++;
						if (balls[selected].getState() != 1)
							actionPending = true;
					}
					if (keyCode == -6) {
						cursor = 0;
						returnState = getState();
						setState(3);
						layoutDirty = true;
						slideIn = false;
						keyHandled = true;
					}
					break;

				case 40:
					switch (keyCode) {
					case -7:
						// -7 restarts only after the end; during play it is swallowed.
						if (won || lost)
							startStage(gameLevel);
						keyHandled = true;
						break;

					case -6:
						cursor = 0;
						returnState = getState();
						setState(3);
						layoutDirty = true;
						slideIn = false;
						keyHandled = true;
						break;

					case -5:
					case 53:
					case 71:
					case 103:
						// Flipping shows sequence[selected] on the ball and restarts frameCount,
						// which the reveal delay counts. Picking a different second ball completes
						// the pair; picking the first ball again leaves it waiting. Balls with
						// state -1 cannot be picked.
						if (inputReady
								&& balls[selected].getState() != -1) {
							if (firstPicked) {
								if (pickedPair[0] != selected) {
									mismatchPending = true;
									pickedPair[1] = selected;
								}
							} else {
								pickedPair[0] = selected;
								firstPicked = true;
							}
							balls[selected].setKind(sequence[selected]);
							balls[selected].setState((byte) 1);
							keyHandled = true;
							frameCount = 0;
						}
						break;

					case -4:
					case 54:
					case 72:
					case 104:
						// Moves wrap around the twelve balls: right from 11 goes to 0, and left
						// from 0 goes to 11.
						if (inputReady) {
							selected++;
							if (selected > balls.length - 1)
								selected = 0;
							keyHandled = true;
						}
						break;

					case -3:
					case 52:
					case 70:
					case 102:
						if (inputReady) {
							selected--;
							if (selected < 0)
								selected = (byte) (balls.length - 1);
							keyHandled = true;
						}
						break;

					case -2:
					case 56:
					case 66:
					case 98:
						if (inputReady) {
							// Down from the bottom row returns to the same column in the top row:
							// 10 + 3 = 13 becomes 13 % 3 = 1.
							selected += 3;
							if (selected > balls.length - 1)
								selected %= 3;
							keyHandled = true;
						}
						break;

					case -1:
					case 50:
					case 84:
					case 116:
						if (inputReady) {
							// Up from the top row wraps to the bottom row: 1 - 3 = -2 becomes 12 -
							// 2 = 10.
							selected -= 3;
							if (selected < 0)
								selected = (byte) (balls.length + selected);
							keyHandled = true;
						}
						break;

					default:
						break;
					}
					break;

				case 50:
					if (won || lost) {
						if (won) {
							if (keyCode == -7) {
								startStage(gameLevel);
								keyHandled = true;
							}
						} else if (lost && keyCode == -7) {
							startStage(gameLevel);
							keyHandled = true;
						}
					} else if (inputReady
							&& (keyCode - 49 >= 3 && keyCode - 49 <= 9)) {
						// Keys '4' to '9' pick palette balls 1 to 6 after subtracting 2; key '4'
						// gives 52 - 49 - 2 = 1. Balls already pressed this round (state 1) or
						// used up (state -1) are ignored.
						selected = (byte) (keyCode - 49);
						selected = (byte) (selected - 2);
						keyHandled = true;
						if (balls[selected].getState() != -1
								&& balls[selected].getState() != 1) {
							actionPending = true;
							sequenceIndex++;
						}
					}
					if (keyCode == -6) {
						cursor = 0;
						returnState = getState();
						layoutDirty = true;
						slideIn = false;
						setState(3);
						keyHandled = true;
					}
					break;

				case 60:
					if (won || lost) {
						if (won) {
							if (keyCode == -7) {
								startStage(gameLevel);
								keyHandled = true;
							}
						} else if (lost && keyCode == -7) {
							startStage(gameLevel);
							keyHandled = true;
						}
					} else if (keyCode - 49 >= 0 && keyCode - 49 <= 2) {
						// Only the top three balls can be picked, with keys '1' to '3'.
						selected = (byte) (keyCode - 49);
						keyHandled = true;
						if (balls[selected].getState() != -1)
							actionPending = true;
					}
					if (keyCode == -6) {
						cursor = 0;
						returnState = getState();
						setState(3);
						layoutDirty = true;
						slideIn = false;
						keyHandled = true;
					}
					break;

				case 70:
					if (won || lost) {
						if (won) {
							if (keyCode == -7) {
								startStage(gameLevel);
								keyHandled = true;
							}
						} else if (lost && keyCode == -7) {
							if (isDefaultStart)
								startStage(-1);
							else
								startStage(gameLevel);
							keyHandled = true;
						}
					} else if (keyCode - 49 >= 0 && keyCode - 49 <= 9) {
						selected = (byte) (keyCode - 49);
						keyHandled = true;
						if (balls[selected].getState() != -1)
							actionPending = true;
					} else if (balls.length > 9) {
						// The twelve-ball grid adds keys for balls 9, 10 and 11: codes 42, 48 and
						// 35, each with two other codes.
						if (keyCode == 42 || keyCode == 85 || keyCode == 117) {
							selected = 9;
							keyHandled = true;
							if (balls[selected].getState() != -1)
								actionPending = true;
						} else if (keyCode == 48 || keyCode == 77
								|| keyCode == 109) {
							selected = 10;
							keyHandled = true;
							if (balls[selected].getState() != -1)
								actionPending = true;
						} else if (keyCode == 35 || keyCode == 74
								|| keyCode == 106) {
							selected = 11;
							keyHandled = true;
							if (balls[selected].getState() != -1)
								actionPending = true;
						}
					}
					if (keyCode == -6) {
						cursor = 0;
						returnState = getState();
						layoutDirty = true;
						slideIn = false;
						setState(3);
						keyHandled = true;
					}
					break;
				}
			}
		}
		// Stage rules run every tick, after any key has been turned into flags.
		switch (getState()) {
		default:
			break;

		case 2:
			highlightCurrent = cursor == passLevel;
			break;

		case 10:
			if (actionPending) {
				// The tutorial wants cells in order, and matchCount is the next cell. After cells
				// 0, 1 and 2, only key '4' (cell 3) counts. Each right cell is marked with state 2
				// and takes one of the nine targets.
				if (matchCount == selected) {
					rightFlash = true;
					remainingTargets--;
					matchCount++;
					ballCells[selected][1] = 2;
				} else {
					wrongFlash = true;
				}
				actionPending = false;
			}
			// A win is checked before a loss, so reaching the last target on the tick time runs
			// out still wins.
			if (remainingTargets <= 0)
				won = true;
			else if (!timerCountsUp && timeLeft <= 0)
				lost = true;
			if (!introShowing && !won && !lost) {
				// advanceTimer gets the ticks since the last change. When it returns a new value
				// the count restarts, so timerTick measures time since timeLeft last stepped.
				timerTick++;
				int prev = timeLeft;
				int dir = timerCountsUp ? 1 : -1;
				timeLeft = Main.GameUtil.advanceTimer(timeLeft,
						Main.GameUtil.difficulty, timerTick, dir);
				if (prev != timeLeft)
					timerTick = 0;
			}
			break;

		case 20:
			if (!won && !lost) {
				if (actionPending) {
					// matchCount walks through sequence, and the indicated cell is
					// sequence[matchCount], drawn with the NPC marker.
					if (matchCount < sequence.length) {
						if (sequence[matchCount] == selected) {
							matchCount++;
							ballCells[selected][1] = 2;
							rightFlash = true;
							remainingTargets--;
						} else {
							wrongFlash = true;
						}
					}
					actionPending = false;
				}
				// Once stageParam ticks pass, the current target swaps with a random entry from
				// matchCount onward. The indicated cell moves, and cells already hit stay behind
				// it.
				if (frameCount > stageParam) {
					int i = Main.GameUtil.randomIndex(rng, matchCount,
							sequence.length);
					int tmp = sequence[matchCount];
					sequence[matchCount] = sequence[i];
					sequence[i] = tmp;
					frameCount = 0;
				}
				// After 300 ticks or a finished batch, the grid clears and a new batch begins.
				// remainingTargets keeps counting across batches.
				if (frameCount > 300 || matchCount >= sequence.length) {
					for (int i = 0; i < ballCells.length; i++)
						ballCells[i][1] = 0;

					sequence = Main.GameUtil.makeSequence(3, 3);
					matchCount = 0;
					frameCount = 0;
				}
				if (!introShowing && !won && !lost) {
					timerTick++;
					int prev = timeLeft;
					int dir = timerCountsUp ? 1 : -1;
					timeLeft = Main.GameUtil.advanceTimer(timeLeft,
							Main.GameUtil.difficulty, timerTick, dir);
					if (prev != timeLeft)
						timerTick = 0;
				}
			}
			if (remainingTargets <= 0)
				won = true;
			else if (!timerCountsUp && timeLeft <= 0)
				lost = true;
			break;

		case 30:
			if (actionPending) {
				boolean hit = false;
				// A press is right when its ball matches sequence at the press's index. allLit is
				// worked out over the first stageParam balls after a right press has lit its ball.
				if (sequenceIndex < sequence.length) {
					boolean allLit = true;
					if (sequence[sequenceIndex] == selected) {
						balls[selected].setState((byte) 1);
						rightFlash = true;
						hit = true;
					}
					for (int i = 0; i < stageParam; i++)
						if (balls[sequence[i]].getState() != 1) {
							allLit = false;
							break;
						}

					// A wrong press unlights the round and replays the demo from the first flash,
					// with input closed.
					if (!hit) {
						wrongFlash = true;
						sequenceIndex = -1;
						sequenceStep = 0;
						frameCount = 0;
						inputReady = false;
						for (int i = 0; i < stageParam; i++)
							balls[sequence[i]].setState((byte) 0);

					}
					// When all are lit the round ends: the balls are set to -1, and the next round
					// waits 20 ticks.
					if (allLit) {
						for (int i = 0; i < stageParam; i++)
							balls[sequence[i]].setState((byte) -1);

						frameCount = 0;
						sequenceDone = true;
						inputReady = false;
					}
				}
				actionPending = false;
			}
			// The new round draws a fresh sequence, clears every ball and takes one from
			// remainingTargets.
			if (frameCount > 20 && sequenceDone) {
				sequenceDone = false;
				remainingTargets--;
				sequenceIndex = -1;
				sequenceStep = 0;
				frameCount = 0;
				sequence = Main.GameUtil.makeSequence(3, 3);
				for (int i = 0; i < balls.length; i++)
					balls[i].setState((byte) 0);
			}
			if (remainingTargets <= 0)
				won = true;
			else if (!timerCountsUp && timeLeft <= 0)
				lost = true;
			// The demo advances one flash per flashPeriod ticks and, after stageParam flashes,
			// stops at -1 and opens input. With stageParam 3 and flashPeriod 30 the steps run 0,
			// 1, 2 and then -1, about 90 ticks after the banner.
			if (!introShowing && frameCount > flashPeriod && sequenceStep != -1
					&& !sequenceDone) {
				sequenceStep++;
				inputReady = false;
				if (sequenceStep >= stageParam) {
					sequenceStep = -1;
					inputReady = true;
				}
				frameCount = 0;
			}
			if (!introShowing && !won && !lost) {
				timerTick++;
				int prev = timeLeft;
				int dir = timerCountsUp ? 1 : -1;
				timeLeft = Main.GameUtil.advanceTimer(timeLeft,
						Main.GameUtil.difficulty, timerTick, dir);
				if (prev != timeLeft)
					timerTick = 0;
			}
			break;

		case 40:
			// The pair is judged six ticks after the second flip, so both colours stay visible
			// briefly. Equal colours remove both balls (state -1) and count a pair; different ones
			// flip back face down as kind 6.
			if (mismatchPending && frameCount > 6) {
				if (sequence[pickedPair[0]] == sequence[pickedPair[1]]) {
					for (int i = 0; i < pickedPair.length; i++)
						balls[pickedPair[i]].setState((byte) -1);

					mismatchPending = false;
					firstPicked = false;
					rightFlash = true;
					remainingTargets--;
				} else {
					for (int i = 0; i < pickedPair.length; i++) {
						balls[pickedPair[i]].setState((byte) 0);
						balls[pickedPair[i]].setKind(6);
					}

					mismatchPending = false;
					firstPicked = false;
					wrongFlash = true;
				}
			}
			if (!introShowing) {
				if (remainingTargets <= 0)
					won = true;
				else if (!timerCountsUp && timeLeft <= 0)
					lost = true;
				// On the first tick after the ready banner, every colour is hidden as kind 6 and
				// input opens. The banner is when the real colours can be memorised.
				if (!inputReady) {
					for (int i = 0; i < balls.length; i++)
						balls[i].setKind(6);

					inputReady = true;
					sceneReady = false;
				}
			}
			if (!introShowing && !won && !lost) {
				timerTick++;
				int prev = timeLeft;
				int dir = timerCountsUp ? 1 : -1;
				timeLeft = Main.GameUtil.advanceTimer(timeLeft,
						Main.GameUtil.difficulty, timerTick, dir);
				if (prev != timeLeft)
					timerTick = 0;
			}
			break;

		case 50:
			if (!introShowing) {
				// matchCount counts ticks since the last slide. Once it passes timeLimit /
				// difficulty, the lead ball slides out to show the next colour; stage 4 with
				// difficulty 2 changes colour every 1200 / 2 = 600 ticks.
				matchCount++;
				if (sequenceActive
						&& matchCount > timeLimit / Main.GameUtil.difficulty
						&& !sequenceRewind && !sequenceRewinding) {
					sequenceRewind = true;
					matchCount = 0;
				}
				// Once the whole scheme has been shown, input opens 60 ticks later.
				if (bonusRound && matchCount > 60)
					inputReady = true;
				// The slide back in speeds up like the slide out and stops at 0. After the last
				// colour it ends the demo and starts the bonus countdown.
				if (sequenceRewinding) {
					scrollPos += slideSpeed;
					slideSpeed += 4;
					if (scrollPos > 0) {
						scrollPos = 0;
						sequenceRewinding = false;
						matchCount = 0;
						slideSpeed = 0;
						if (sequenceStep >= sequence.length - 1) {
							sequenceStep = (byte) (sequence.length - 1);
							sequenceActive = false;
							bonusRound = true;
							matchCount = 0;
						}
					}
				} else if (sequenceRewind) {
					// The slide out speeds up by 4 each tick. On a 240-pixel screen scrollPos runs
					// 0, 4, 12, 24 up to 112 and 144, passing 120 on the ninth tick. The lead ball
					// then takes the next colour and restarts off to the left.
					scrollPos += slideSpeed;
					slideSpeed += 4;
					if (scrollPos > deviceWidth / 2) {
						sequenceRewinding = true;
						sequenceRewind = false;
						sequenceStep++;
						slideSpeed = 0;
						scrollPos = -(deviceWidth / 2);
						balls[0].setKind(sequence[sequenceStep]);
					}
				}
				// The pressed palette ball must match the scheme colour at this press's index. A
				// miss unlights the palette and replays the whole scheme from sequenceStep -1,
				// because the slide in adds one before it shows a colour.
				if (actionPending) {
					Ball target = balls[selected];
					if (target.kind != sequence[sequenceIndex]) {
						wrongFlash = true;
						sequenceIndex = -1;
						sequenceStep = -1;
						sequenceRewind = true;
						sequenceActive = true;
						bonusRound = false;
						inputReady = false;
						for (int i = 1; i < balls.length; i++)
							balls[i].setState((byte) 0);
					} else {
						balls[selected].setState((byte) 1);
						rightFlash = true;
					}
					actionPending = false;
				}
				// The last right press ends the round: lit palette balls become -1, and the next
				// scheme follows 30 ticks later.
				if (sequenceIndex == sequence.length - 1) {
					frameCount = 0;
					sequenceIndex = -1;
					sequenceDone = true;
					inputReady = false;
					for (int i = 0; i < balls.length; i++)
						if (balls[i].getState() == 1)
							balls[i].setState((byte) -1);

				}
				// A new round restores the palette to kinds 0 to 5, draws a new scheme and replays
				// it from the start.
				if (sequenceDone && frameCount > 30) {
					for (int i = 1; i < balls.length; i++) {
						balls[i].setState((byte) 0);
						balls[i].setKind(i - 1);
					}

					int shuffled[] = Main.GameUtil.shuffledSequence(6);
					for (int i = 0; i < sequence.length; i++)
						sequence[i] = shuffled[i];

					bonusRound = false;
					sequenceDone = false;
					sequenceActive = true;
					sequenceStep = -1;
					sequenceRewind = true;
					remainingTargets--;
				}
			}
			// Winning also stops the demo, so no further slides start.
			if (remainingTargets <= 0) {
				won = true;
				sequenceActive = false;
			} else if (!timerCountsUp && timeLeft <= 0)
				lost = true;
			if (!introShowing && !won && !lost) {
				timerTick++;
				int prev = timeLeft;
				int dir = timerCountsUp ? 1 : -1;
				timeLeft = Main.GameUtil.advanceTimer(timeLeft,
						Main.GameUtil.difficulty, timerTick, dir);
				if (prev != timeLeft)
					timerTick = 0;
			}
			break;

		case 60:
			if (actionPending) {
				// A press is right when it hits the odd ball found by the roll; that ball is set
				// to 2 and one target is taken.
				if (selected == lastMatch) {
					remainingTargets--;
					rightFlash = true;
					balls[selected].setState((byte) 2);
				} else {
					wrongFlash = true;
				}
				actionPending = false;
			}
			// Once the selected ball reports -1, the grid rerolls with the same check as
			// startStage and the reroll timer restarts.
			if (balls[selected].getState() == -1) {
				balls[selected].setState((byte) 0);
				boolean rolling = true;
				frameCount = 0;
				do {
					if (!rolling)
						break;
					int j = 0;
					for (int i = 0; i < sequence.length; i++)
						sequence[i] = Main.GameUtil.randomIndex(rng, 0, 6);
					nextColour: for (int i = 0; i < 3; i++) {
						for (int other = 3; other < 9; other++)
							if (sequence[i] != sequence[other]) {
								if (other == 8)
									lastMatch = i;
							} else {
								j++;
								continue nextColour;
							}

					}

					if (j == 2)
						rolling = false;
				} while (true);
				for (int i = 0; i < balls.length; i++)
					balls[i].setKind(sequence[i]);

			}
			// Without a hit, the colours also reroll every stageParam ticks; stage 5 with
			// difficulty 2 rerolls after 4000 / 2 = 2000 ticks.
			if (frameCount > stageParam) {
				frameCount = 0;
				boolean rolling = true;
				do {
					if (!rolling)
						break;
					int j = 0;
					for (int i = 0; i < sequence.length; i++)
						sequence[i] = Main.GameUtil.randomIndex(rng, 0, 6);
					nextColour: for (int i = 0; i < 3; i++) {
						for (int other = 3; other < 9; other++)
							if (sequence[i] != sequence[other]) {
								if (other == 8)
									lastMatch = i;
							} else {
								j++;
								continue nextColour;
							}

					}

					if (j == 2)
						rolling = false;
				} while (true);
				for (int i = 0; i < balls.length; i++)
					balls[i].setKind(sequence[i]);

			}
			if (remainingTargets <= 0)
				won = true;
			else if (!timerCountsUp && timeLeft <= 0)
				lost = true;
			if (!introShowing && !won && !lost) {
				timerTick++;
				int prev = timeLeft;
				int dir = timerCountsUp ? 1 : -1;
				timeLeft = Main.GameUtil.advanceTimer(timeLeft,
						Main.GameUtil.difficulty, timerTick, dir);
				if (prev != timeLeft)
					timerTick = 0;
			}
			break;

		case 70: {
			if (actionPending) {
				// A press bursts the ball (state 2). The set counts as cleared only when every
				// ball reports -1.
				balls[selected].setState((byte) 2);
				actionPending = false;
				rightFlash = true;
			}
			int burstCount = 0;
			for (int i = 0; i < balls.length; i++)
				if (balls[i].getState() == -1)
					burstCount++;

			// A cleared set comes back whole. Adding stageParam counts one set down in timed
			// stages (-1) or up in free play (1).
			if (burstCount >= balls.length) {
				for (int i = 0; i < balls.length; i++)
					balls[i].setState((byte) 0);

				remainingTargets += stageParam;
			}
			if (!introShowing && !won && !lost) {
				timerTick++;
				int prev = timeLeft;
				int dir = timerCountsUp ? 1 : -1;
				timeLeft = Main.GameUtil.advanceTimer(timeLeft,
						Main.GameUtil.difficulty, timerTick, dir);
				if (prev != timeLeft)
					timerTick = 0;
			}
			// Only timed burst stages can be won or lost; free play runs until the player leaves.
			if (stageParam == -1) {
				if (remainingTargets <= 0)
					won = true;
				else if (!timerCountsUp && timeLeft <= 0)
					lost = true;
			}
			break;
		}
		}
		// A dirty layout drives the panel. If slideIn was clear, the panel opens from
		// slideTargetX; if it was opening or open, it first closes. The mast image is loaded here
		// because its width sets how far the panel closes.
		if (layoutDirty) {
			mastImage = Main.GameUtil.loadImage(mastImage,
					"/GameRes/ErectMast.png");
			slideTargetX = screenWidth / 2 - mastImage.getWidth() / 4;
			boolean wasOpen = true;
			if (!slideIn) {
				slideIn = true;
				slideX = slideTargetX;
				wasOpen = false;
			}
			if (slideIn && !slideOut && wasOpen) {
				slideIn = false;
				slideOut = true;
			}
			slideStep = 0;
			layoutDirty = false;
		}
		// Opening subtracts a growing step. With slideTargetX 90 the inset runs 90, 88, 84, 78,
		// 70, 60, 48, 34, 18, then 0. An open that follows a close clears slideOut when it
		// arrives.
		if (slideIn) {
			slideX -= slideStep;
			slideStep += 2;
			if (slideX <= 0) {
				slideX = 0;
				slideStep = 0;
				if (slideOut && slideIn)
					slideOut = false;
			}
		} else if (slideOut) {
			// Closing grows the inset up to slideTargetX, then sets both flags so the next tick
			// starts opening again. The buffer is not redrawn until slideOut has been cleared.
			slideX += slideStep;
			slideStep += 2;
			if (slideX >= slideTargetX) {
				slideX = slideTargetX;
				slideStep = 0;
				slideOut = true;
				slideIn = true;
			}
		}
		// A right press outranks a wrong one when the role frame is chosen.
		if (rightFlash)
			frameState = 1;
		else if (wrongFlash)
			frameState = 2;
		// Feedback lasts 21 ticks: flashTimer runs from 20 down to -1, then resets and the frame
		// returns to 0.
		if (rightFlash || wrongFlash) {
			flashTimer--;
			if (flashTimer < 0) {
				rightFlash = false;
				wrongFlash = false;
				flashTimer = 20;
				frameState = 0;
			}
		}
		// On the first tick of a win, gameLevel moves to the next stage and passLevel follows it
		// up, so winning stage 3 with passLevel 3 stores 4 and 4. A new store gets the two values
		// added in the order loadProgress reads them. saved stops the write repeating until
		// startStage.
		if (won && !saved) {
			gameLevel++;
			if (passLevel < gameLevel)
				passLevel = gameLevel;
			Main.RecordStoreHelper store = new Main.RecordStoreHelper("myRMS1");
			if (store.exists()) {
				store.writeInt(gameLevel, 1);
				store.writeInt(passLevel, 2);
			} else {
				store.addInt(gameLevel);
				store.addInt(passLevel);
			}
			store.close();
			saved = true;
		}
		// Images the current state does not need are dropped, and the collector is asked to run.
		// The main menu drops the loading animation. Stages drop the menu images and keep the mast
		// and menu strip only while the intro page shows.
		switch (getState()) {
		case 1:
			if (loadingImage != null) {
				loadingImage = null;
				System.gc();
			}
			break;
		case 10:
		case 20:
		case 30:
		case 40:
		case 50:
		case 60:
		case 70:
			if (arrowImage != null) {
				arrowImage = null;
				roleImage = null;
				stageStrImage = null;
				System.gc();
			}
			if (!inTitle) {
				mastImage = null;
				strImage1 = null;
				System.gc();
			}
			if (inTitle) {
				endStrImage = null;
			}
			break;
		default:
			break;
		}

		// Each tick loads the images the current state draws, passing the current field in with
		// the path. Stage states add the end banner only after a win or loss.
		switch (getState()) {
		case 1:
			strImage1 = Main.GameUtil.loadImage(strImage1, "/GameRes/ImageStr1.png");
			arrowImage = Main.GameUtil.loadImage(arrowImage, "/GameRes/Arrowhead.png");
			roleImage = Main.GameUtil.loadImage(roleImage, "/GameRes/RoleIm.png");
			break;
		case 2:
			strImage1 = Main.GameUtil.loadImage(strImage1, "/GameRes/ImageStr1.png");
			browImage = Main.GameUtil.loadImage(browImage, "/GameRes/Brow.png");
			lockImage = Main.GameUtil.loadImage(lockImage, "/GameRes/Lock.png");
			headImage = Main.GameUtil.loadImage(headImage, "/GameRes/Head.png");
			stageStrImage = Main.GameUtil.loadImage(stageStrImage, "/GameRes/StageStr.png");
			numberImage = Main.GameUtil.loadImage(numberImage, "/GameRes/Number.png");
			break;
		case 3:
			mastImage = Main.GameUtil.loadImage(mastImage, "/GameRes/ErectMast.png");
			imageStr2 = Main.GameUtil.loadImage(imageStr2, "/GameRes/ImageStr2.png");
			arrowImage = Main.GameUtil.loadImage(arrowImage, "/GameRes/Arrowhead.png");
			break;
		case 10:
		case 20:
		case 30:
		case 40:
		case 50:
		case 60:
		case 70:
			ballsImage = Main.GameUtil.loadImage(ballsImage, "/GameRes/Balles.png");
			numberImage = Main.GameUtil.loadImage(numberImage, "/GameRes/Number.png");
			upCoteImage = Main.GameUtil.loadImage(upCoteImage, "/GameRes/upCote.png");
			roleFrameImage = Main.GameUtil.loadImage(roleFrameImage, "/GameRes/RoleFrame.png");
			readyImage = Main.GameUtil.loadImage(readyImage, "/GameRes/Ready.png");
			npcImage = Main.GameUtil.loadImage(npcImage, "/GameRes/NPC.png");
			decorateImage = Main.GameUtil.loadImage(decorateImage, "/GameRes/DecorateIm.png");
			chooseBallImage = Main.GameUtil.loadImage(chooseBallImage, "/GameRes/ChooseBallIm.png");
			bigNumberImage = Main.GameUtil.loadImage(bigNumberImage, "/GameRes/BigNumber.png");
			ballSettingImage = Main.GameUtil.loadImage(ballSettingImage, "/GameRes/BallSetting.png");
			if (inTitle) {
				mastImage = Main.GameUtil.loadImage(mastImage, "/GameRes/ErectMast.png");
				strImage1 = Main.GameUtil.loadImage(strImage1, "/GameRes/ImageStr1.png");
			}
			if (won || lost)
				endStrImage = Main.GameUtil.loadImage(endStrImage, "/GameRes/endStr.png");
			for (int i = 0; i < 20; i++)
				Thread.yield();
			break;
		case 101:
			break;
		default:
			break;
		}
	}

	/**
	 * Loads, once, the images every state draws, when the loading screen finishes; a null
	 * mastImage marks the group as not loaded. It also creates the off-screen panel buffer at the
	 * panel size.
	 */
	private void loadImages() {
		if (mastImage == null) {
			mastImage = Main.GameUtil.loadImage(mastImage,
					"/GameRes/ErectMast.png");
			arrowImage = Main.GameUtil.loadImage(arrowImage,
					"/GameRes/Arrowhead.png");
			strImage1 = Main.GameUtil.loadImage(strImage1,
					"/GameRes/ImageStr1.png");
			roleImage = Main.GameUtil.loadImage(roleImage, "/GameRes/RoleIm.png");
			ballsImage = Main.GameUtil.loadImage(ballsImage, "/GameRes/Balles.png");
			leftSoftImage = Main.GameUtil.loadImage(leftSoftImage,
					"/MenuRes/LeftSoftIm.png");
			rightSoftImage = Main.GameUtil.loadImage(rightSoftImage,
					"/MenuRes/RightSoftIm.png");
			downCoteImage = Main.GameUtil.loadImage(downCoteImage, "/downCote.png");
		}
		if (bufferImage == null) {
			bufferImage = Image.createImage(screenWidth, screenHeight);
			bufferGraphics = bufferImage.getGraphics();
		}
	}

	/**
	 * Draws the current state from the fields handleKey left. The intro page takes precedence over
	 * every state. The ready banner, the loading hand-off and the end banners also advance here,
	 * once per draw.
	 */
	public final void drawScreen() {
		if (inTitle) {
			drawTiledBackground(screenGraphics, backgroundImage, deviceWidth,
					deviceHeight);
			int iw = downCoteImage.getWidth();
			int ih = downCoteImage.getHeight();
			int ix = deviceWidth / 2 - iw / 2;
			int iy = deviceHeight - ih;
			screenGraphics.setClip(ix, iy, iw, ih);
			screenGraphics.drawImage(downCoteImage, ix, iy, 0);
			int panelW = screenWidth;
			int panelH = screenHeight;
			int outerX = deviceWidth / 2 - panelW / 2;
			int outerY = deviceHeight / 2 - panelH / 2;
			int borderColor = -65595;
			// Wrapped once per intro. Free play uses entry maxLevel + 1, a gameLevel past the last
			// stage uses maxLevel + 2, and otherwise the stage's own text is used. The width
			// leaves padX on each side: 200 - 2 × 18 = 164 pixels on a 240 by 320 screen.
			if (textLines == null) {
				if (isDefaultStart)
					textLines = Main.GameUtil.wrapText(targetTexts[maxLevel + 1],
							font, panelW - (padX << 1), " .,");
				else
					textLines = Main.GameUtil.wrapText(targetTexts[gameLevel > maxLevel ? maxLevel + 2 : gameLevel],
							font, panelW - (padX << 1), " .,");
			}
			// The buffer is redrawn only while the panel is opening or open; during a close the
			// last contents stay.
			if (!slideOut && slideIn) {
				bufferGraphics.setColor(borderColor);
				bufferGraphics.setClip(0, 0, panelW, panelH);
				bufferGraphics.fillRect(0, 0, panelW, panelH);
				int startX = 0 + padX;
				int startY = 0 + padY;
				bufferGraphics.setColor(0xff000000);
				// The last line to draw, clamped to the text: with 12 lines, 7 per page and cursor
				// 7, min(14, 12) = 12.
				int lastLine = (screenHeight - padY) / (font.getHeight() + 5) + cursor > textLines.length ? textLines.length
						: (screenHeight - padY) / (font.getHeight() + 5) + cursor;
				for (int i = cursor; i < lastLine; i++) {
					bufferGraphics.drawString(textLines[i], startX, startY, 0);
					startY += font.getHeight() + 5;
				}

			}
			// The clip narrows the panel by slideX on each side, so an inset of 90 on a 200-pixel
			// panel shows a 20-pixel strip.
			screenGraphics
					.setClip(outerX + slideX, outerY, screenWidth - (slideX << 1), screenHeight);
			screenGraphics.drawImage(bufferImage, outerX, outerY, 0);
			Main.GameUtil.resetClip(screenGraphics);
			int markX = deviceWidth / 2 - 7;
			int markY = outerY - 8 - 2;
			int sw = 14;
			int sh = 8;
			// Arrows above and below the panel show there is more text that way, using the same
			// page size as the paging keys.
			if (cursor > 0)
				Main.GameUtil.drawArrow(screenGraphics, markX, markY, sw,
						sh, -1089161, 2);
			markY = outerY + screenHeight + 2;
			if (cursor < textLines.length
					- (screenHeight - padY) / (font.getHeight() + 5))
				Main.GameUtil.drawArrow(screenGraphics, markX, markY, sw,
						sh, -1089161, 3);
			// Each mast is half of the image, centred on a panel edge by the quarter-width offset,
			// and moves inward with slideX. The right one is drawn shifted by half its width so
			// that its clip shows the image's right half.
			int leftMastX = outerX - mastImage.getWidth() / 4;
			int rightMastX = (outerX + panelW) - mastImage.getWidth() / 4;
			int mastY = outerY + textBottom;
			int mastHalfW = mastImage.getWidth() / 2;
			int mastH = mastImage.getHeight();
			screenGraphics.setClip(leftMastX + slideX, mastY, mastHalfW, mastH);
			screenGraphics.drawImage(mastImage, leftMastX + slideX, mastY, 0);
			screenGraphics.setClip(rightMastX - slideX, mastY, mastHalfW, mastH);
			screenGraphics.drawImage(mastImage, (rightMastX - slideX)
					- mastHalfW, mastY, 0);
			Main.GameUtil.drawSoftKeys(screenGraphics, Main.GameUtil.softKeyBg,
					leftSoftImage, rightSoftImage, 0, -1);
		} else
			switch (getState()) {
			case 1: {
				drawTiledBackground(screenGraphics, backgroundImage,
						deviceWidth, deviceHeight);
				int iw = downCoteImage.getWidth();
				int ih = downCoteImage.getHeight();
				int ix = deviceWidth / 2 - iw / 2;
				int iy = deviceHeight - ih;
				screenGraphics.setClip(ix, iy, iw, ih);
				screenGraphics.drawImage(downCoteImage, ix, iy, 0);
				int panelW = screenWidth;
				int panelH = screenHeight;
				int outerX = deviceWidth / 2 - panelW / 2;
				int outerY = deviceHeight / 2 - panelH / 2;
				int borderColor = -65595;
				if (!slideOut && slideIn) {
					bufferGraphics.setColor(borderColor);
					bufferGraphics.setClip(0, 0, panelW, panelH);
					bufferGraphics.fillRect(0, 0, panelW, panelH);
					// The menu strip is two columns by four rows; drawStripItem picks each item by
					// its id and the selection flag.
					int itemW = strImage1.getWidth() / 2;
					int itemH = strImage1.getHeight() / 4;
					int itemX = screenWidth / 2 - itemW / 2;
					int itemY = 0 + menuTop;
					for (int i = 0; i < menuItemIds[menuState].length; i++) {
						boolean sel = false;
						if (cursor == i)
							sel = true;
						Main.GameUtil.drawStripItem(bufferGraphics, strImage1,
								itemX, itemY, 4, menuItemIds[menuState][i],
								sel);
						// The selected item gets the arrow image's left half on its left and its
						// right half on its right, each 5 pixels away.
						if (cursor == i) {
							int sw = arrowImage.getWidth() / 2;
							int sh = arrowImage.getHeight();
							int leftX = itemX - sw - 5;
							int arrowY = (itemY + itemH / 2)
									- arrowImage.getHeight() / 2;
							bufferGraphics.setClip(leftX, arrowY, sw, sh);
							bufferGraphics.drawImage(arrowImage, leftX, arrowY,
									0);
							int rightX = itemX + itemW + 5;
							arrowY = (itemY + itemH / 2)
									- arrowImage.getHeight() / 2;
							bufferGraphics.setClip(rightX, arrowY, sw, sh);
							bufferGraphics.drawImage(arrowImage, rightX - sw,
									arrowY, 0);
						}
						itemY += itemH + itemGap;
					}

				}
				screenGraphics.setClip(outerX + slideX, outerY, screenWidth - (slideX << 1), screenHeight);
				screenGraphics.drawImage(bufferImage, outerX, outerY, 0);
				Main.GameUtil.resetClip(screenGraphics);
				int leftMastX = outerX - mastImage.getWidth() / 4;
				int rightMastX = (outerX + panelW) - mastImage.getWidth() / 4;
				int mastY = outerY + textBottom;
				int mastHalfW = mastImage.getWidth() / 2;
				int mastH = mastImage.getHeight();
				screenGraphics.setClip(leftMastX + slideX, mastY, mastHalfW, mastH);
				screenGraphics.drawImage(mastImage, leftMastX + slideX, mastY, 0);
				screenGraphics.setClip(rightMastX - slideX, mastY, mastHalfW, mastH);
				screenGraphics.drawImage(mastImage, (rightMastX - slideX)
						- mastHalfW, mastY, 0);
				Main.GameUtil.resetClip(screenGraphics);
				// The character image sits 40 pixels from the left edge, bottomOffset above the
				// bottom of the screen.
				screenGraphics.drawImage(roleImage, 40, deviceHeight - roleImage.getHeight() - bottomOffset, 0);
				Main.GameUtil.drawSoftKeys(screenGraphics,
						Main.GameUtil.softKeyBg, leftSoftImage, rightSoftImage, 0, 0);
				break;
			}

			case 2: {
				drawTiledBackground(screenGraphics, backgroundImage, deviceWidth, deviceHeight);
				int iw = downCoteImage.getWidth();
				int ih = downCoteImage.getHeight();
				int ix = deviceWidth / 2 - iw / 2;
				int iy = deviceHeight - ih;
				screenGraphics.setClip(ix, iy, iw, ih);
				screenGraphics.drawImage(downCoteImage, ix, iy, 0);
				int headW = headImage.getWidth();
				int headH = headImage.getHeight();
				int headX = deviceWidth / 2 - headW / 2;
				int headY = deviceHeight / 2 - headH / 2;
				Main.GameUtil.resetClip(screenGraphics);
				screenGraphics.drawImage(headImage, headX, headY, 0);
				int labelW = stageStrImage.getWidth();
				int labelH = stageStrImage.getHeight();
				// Stage numbers come from a ten-digit strip, so one digit is a tenth of its width.
				int digitsW = numberImage.getWidth() / 10;
				int digitsH = numberImage.getHeight();
				int startX = deviceWidth / 2 - (labelW + digitsW + 4) / 2;
				int startY = headY + headGap;
				int digitsX = (startX + stageStrImage.getWidth()) + digitsW;
				int digitsY = startY + labelH / 2 - digitsH / 2;
				int browW = browImage.getWidth() / 2;
				int browH = browImage.getHeight();
				int browX = deviceWidth / 2 - browW / 6;
				int browY = startY - 5;
				// Draws four rows starting at scrollOffset, skipping numbers past maxLevel. Each
				// row has the label and the number, plus the marker on the cursor row and a lock
				// when the stage is above passLevel.
				for (int i = scrollOffset; i < 4 + scrollOffset; i++) {
					if (i > maxLevel)
						continue;
					if (cursor == i) {
						boolean cur = highlightCurrent;
						screenGraphics.setClip(browX, browY, browW, browH);
						// Clipping to browW and drawing browW to the left shows the marker image's
						// right half.
						screenGraphics.drawImage(browImage, browX - browW, browY, 0);
					}
					Main.GameUtil.resetClip(screenGraphics);
					screenGraphics.drawImage(stageStrImage, startX, startY, 0);
					Main.GameUtil.drawNumber(screenGraphics, numberImage, i,
							digitsX, digitsY);
					if (i > passLevel) {
						Main.GameUtil.resetClip(screenGraphics);
						screenGraphics.drawImage(lockImage, digitsX + digitsW,
								startY, 0);
					}
					startY += labelH + rowGap;
					digitsY += labelH + rowGap;
					browY += labelH + rowGap;
				}

				Main.GameUtil.drawSoftKeys(screenGraphics, Main.GameUtil.softKeyBg,
						leftSoftImage, rightSoftImage, 0, 0);
				break;
			}

			case 3: {
				drawTiledBackground(screenGraphics, backgroundImage,
						deviceWidth, deviceHeight);
				int iw = downCoteImage.getWidth();
				int ih = downCoteImage.getHeight();
				int ix = deviceWidth / 2 - iw / 2;
				int iy = deviceHeight - ih;
				screenGraphics.setClip(ix, iy, iw, ih);
				screenGraphics.drawImage(downCoteImage, ix, iy, 0);
				int panelW = screenWidth;
				int panelH = screenHeight;
				int outerX = deviceWidth / 2 - panelW / 2;
				int outerY = deviceHeight / 2 - panelH / 2;
				if (!slideOut && slideIn) {
					bufferGraphics.setColor(-65595);
					bufferGraphics.setClip(0, 0, panelW, panelH);
					bufferGraphics.fillRect(0, 0, panelW, panelH);
					// Pause items come from MenuScreen.types[1], in a strip of two columns by
					// seven rows.
					int w = imageStr2.getWidth() / 2;
					int h = imageStr2.getHeight() / 7;
					int x = screenWidth / 2 - w / 2;
					int y = 0 + menuItemGapA;
					for (int i = 0; i < MenuScreen.types[1].length; i++) {
						boolean sel = false;
						if (cursor == i)
							sel = true;
						Main.GameUtil.drawStripItem(bufferGraphics, imageStr2,
								x, y, 7, MenuScreen.types[1][i],
								sel);
						if (cursor == i) {
							int sw = arrowImage.getWidth() / 2;
							int sh = arrowImage.getHeight();
							int leftX = x - sw - 5;
							int arrowY = (y + h / 2)
									- arrowImage.getHeight() / 2;
							bufferGraphics.setClip(leftX, arrowY, sw, sh);
							bufferGraphics.drawImage(arrowImage, leftX, arrowY, 0);
							int rightX = (x + w) + 5;
							arrowY = (y + h / 2) - arrowImage.getHeight() / 2;
							bufferGraphics.setClip(rightX, arrowY, sw, sh);
							bufferGraphics.drawImage(arrowImage, rightX - sw,
									arrowY, 0);
						}
						y += h + menuItemGapB;
					}

				}
				screenGraphics
						.setClip(outerX + slideX, outerY, screenWidth - (slideX << 1), screenHeight);
				screenGraphics.drawImage(bufferImage, outerX, outerY, 0);
				Main.GameUtil.resetClip(screenGraphics);

				int leftMastX = outerX - mastImage.getWidth() / 4;
				int rightMastX = (outerX + panelW) - mastImage.getWidth() / 4;
				int mastY = outerY + textBottom;
				int mastHalfW = mastImage.getWidth() / 2;
				int mastH = mastImage.getHeight();
				screenGraphics.setClip(leftMastX + slideX, mastY, mastHalfW, mastH);
				screenGraphics.drawImage(mastImage, leftMastX + slideX, mastY, 0);
				screenGraphics.setClip(rightMastX - slideX, mastY, mastHalfW, mastH);
				screenGraphics.drawImage(mastImage, (rightMastX - slideX)
						- mastHalfW, mastY, 0);
				Main.GameUtil.drawSoftKeys(screenGraphics,
						Main.GameUtil.softKeyBg, leftSoftImage, rightSoftImage, 0,
						0);
				break;
			}

			case 4: {
				drawTiledBackground(screenGraphics, backgroundImage,
						deviceWidth, deviceHeight);
				int iw = downCoteImage.getWidth();
				int ih = downCoteImage.getHeight();
				int ix = deviceWidth / 2 - iw / 2;
				int iy = deviceHeight - ih;
				screenGraphics.setClip(ix, iy, iw, ih);
				screenGraphics.drawImage(downCoteImage, ix, iy, 0);
				int panelW = screenWidth;
				int panelH = screenHeight;
				int outerX = deviceWidth / 2 - panelW / 2;
				int outerY = deviceHeight / 2 - panelH / 2;
				if (!slideOut && slideIn) {
					bufferGraphics.setColor(-65595);
					bufferGraphics.setClip(0, 0, panelW, panelH);
					bufferGraphics.fillRect(0, 0, panelW, panelH);
					int w = imageStr2.getWidth() / 2;
					int h = imageStr2.getHeight() / 7;
					int x = screenWidth / 2 - w / 2;
					int y = 0 + menuItemGapA;
					// Sound menu: the highlight goes to item cursor + 1, and the arrows, drawn on
					// the pass where i equals cursor, sit h + 20 pixels lower.
					for (int i = 0; i < MenuScreen.types[2].length; i++) {
						boolean sel = false;
						if (cursor + 1 == i)
							sel = true;
						Main.GameUtil.drawStripItem(bufferGraphics, imageStr2,
								x, y, 7, MenuScreen.types[2][i],
								sel);
						if (cursor == i) {
							int arrowW = arrowImage.getWidth() / 2;
							int arrowH = arrowImage.getHeight();
							int leftX = x - arrowW - 5;
							int arrowY = (y + h / 2)
									- arrowImage.getHeight() / 2 + h + 20;
							bufferGraphics.setClip(leftX, arrowY, arrowW, arrowH);
							bufferGraphics.drawImage(arrowImage, leftX, arrowY, 0);
							int rightX = (x + w) + 5;
							bufferGraphics.setClip(rightX, arrowY, arrowW, arrowH);
							bufferGraphics.drawImage(arrowImage, rightX
									- arrowW, arrowY, 0);
						}
						y += h + menuItemGapC;
					}

				}
				screenGraphics
						.setClip(outerX + slideX, outerY, screenWidth - (slideX << 1), screenHeight);
				screenGraphics.drawImage(bufferImage, outerX, outerY, 0);
				Main.GameUtil.resetClip(screenGraphics);
				int leftMastX = outerX - mastImage.getWidth() / 4;
				int rightMastX = (outerX + panelW) - mastImage.getWidth() / 4;
				int mastY = outerY + textBottom;
				int mastHalfW = mastImage.getWidth() / 2;
				int mastH = mastImage.getHeight();
				screenGraphics.setClip(leftMastX + slideX, mastY, mastHalfW, mastH);
				screenGraphics.drawImage(mastImage, leftMastX + slideX, mastY, 0);
				screenGraphics.setClip(rightMastX - slideX, mastY, mastHalfW, mastH);
				screenGraphics.drawImage(mastImage, (rightMastX - slideX)
						- mastHalfW, mastY, 0);
				Main.GameUtil.drawSoftKeys(screenGraphics,
						Main.GameUtil.softKeyBg, leftSoftImage, rightSoftImage, 0,
						0);
				break;
			}

			case 10: {
				drawTiledBackground(screenGraphics, backgroundImage,
						deviceWidth, deviceHeight);
				int iw = downCoteImage.getWidth();
				int ih = downCoteImage.getHeight();
				int ix = deviceWidth / 2 - iw / 2;
				int iy = deviceHeight - ih;
				screenGraphics.setClip(ix, iy, iw, ih);
				screenGraphics.drawImage(downCoteImage, ix, iy, 0);
				int width = upCoteImage.getWidth();
				int height = upCoteImage.getHeight();
				int cx = deviceWidth / 2 - width / 2;
				screenGraphics.setClip(cx, 0, width, height);
				screenGraphics.drawImage(upCoteImage, cx, 0, 0);
				// The counters sit vertically centred in the top bar, 5 pixels up: time at
				// statLeftX, and remaining targets statRightOffset from the right edge.
				int statY = 0 + height / 2 - numberImage.getHeight() / 2 - 5;
				Main.GameUtil.drawNumber(screenGraphics, numberImage, timeLeft,
						statLeftX, statY);
				int rightNumX = deviceWidth - statRightOffset;
				Main.GameUtil.drawNumber(screenGraphics, numberImage,
						remainingTargets, rightNumX, statY);
				int frameW = roleFrameImage.getWidth() / 3;
				int frameH = roleFrameImage.getHeight();
				int frameY = deviceHeight - frameH - panelBottomGap;
				screenGraphics.setClip(0, frameY, frameW, frameH);
				// The role frame column follows frameState: 0 normal, 1 after a right press, 2
				// after a wrong one.
				screenGraphics.drawImage(roleFrameImage, 0
						- frameOffsets[frameState][0] * frameW, frameY, 0);
				int decoW = decorateImage.getWidth() / 2;
				int decoH = decorateImage.getHeight();
				int decoY = frameY - (decoH + ballPanelGap);
				int decoX = bigNumberX;
				screenGraphics.setClip(decoX, decoY, decoW, decoH);
				// The decoration swaps its two frames every ten ticks.
				if (frameCount % 20 >= 10) {
					screenGraphics.drawImage(decorateImage, decoX, decoY, 0);
				} else {
					screenGraphics.drawImage(decorateImage, decoX - decoW, decoY, 0);
				}
				Main.GameUtil.resetClip(screenGraphics);
				int boxX = frameW + 60;
				int bw = ballSettingImage.getWidth();
				ballSettingImage.getHeight();
				// The ball box sits hudGap below the top bar, to the right of the role frame.
				int boxY = statY + (upCoteImage.getHeight() + hudGap);
				screenGraphics.drawImage(ballSettingImage, boxX, boxY, 0);
				if (cellBall == null)
					cellBall = new Ball(ballsImage, 0, 0, 7, 3, 0);
				int startX = boxX + gridOffsetX;
				int startY = boxY + gridOffsetY;
				// Cells are laid out three per row, so cell 4 sits at column 4 % 3 = 1 and row 4 /
				// 3 = 1.
				for (int i = 0; i < ballCells.length; i++) {
					cellBall.setState(ballCells[i][1]);
					cellBall.setPosition(startX + (cellBall.width() + cellGapX)
							* (i % 3), startY + (cellBall.height() + cellGapY)
							* (i / 3));
					cellBall.setKind(ballCells[i][0]);
					cellBall.draw(screenGraphics);
					int nW = bigNumberImage.getWidth() / 10;
					int nH = bigNumberImage.getHeight();
					// The next cell to press carries number frame i + 1.
					if (matchCount == i) {
						int nx = startX + (cellBall.width() + cellGapX)
								* (i % 3) + cellBall.width() / 2 - nW / 2;
						int ny = startY + (cellBall.height() + cellGapY)
								* (i / 3) + cellBall.height() / 2 - nH / 2;
						screenGraphics.setClip(nx, ny, nW, nH);
						screenGraphics.drawImage(bigNumberImage, nx - (i + 1) * nW, ny, 0);
					}
					// The state is copied back so each cell keeps any change the draw made.
					ballCells[i][1] = cellBall.getState();
				}

				// The ready banner advances per draw: its second frame shows after 30 and it is
				// gone after 60. In the tutorial, input opens at that point.
				if (introShowing) {
					introTicks++;
					if (introTicks > 30)
						introFlash = true;
					int flagW = readyImage.getWidth();
					int flagH = readyImage.getHeight() / 2;
					int flagY = deviceHeight / 2 - flagH / 2;
					int flagX = boxX + bw / 2 - flagW / 2;
					screenGraphics.setClip(flagX, flagY, flagW, flagH);
					if (introFlash) {
						screenGraphics.drawImage(readyImage, flagX, flagY - flagH, 0);
					} else {
						screenGraphics.drawImage(readyImage, flagX, flagY, 0);
					}
					if (introTicks > 60) {
						introShowing = false;
						introFlash = false;
						sceneReady = false;
						inputReady = true;
					}
				}
				// Soft key labels follow the stage outcome.
				if (won) {
					Main.GameUtil.drawSoftKeys(screenGraphics,
							Main.GameUtil.softKeyBg, leftSoftImage, rightSoftImage,
							1, 4);
				} else if (lost) {
					Main.GameUtil.drawSoftKeys(screenGraphics,
							Main.GameUtil.softKeyBg, leftSoftImage, rightSoftImage,
							1, 1);
				} else {
					Main.GameUtil.drawSoftKeys(screenGraphics,
							Main.GameUtil.softKeyBg, leftSoftImage, rightSoftImage,
							1, -1);
				}
				break;
			}

			case 20: {
				drawTiledBackground(screenGraphics, backgroundImage,
						deviceWidth, deviceHeight);
				int iw = downCoteImage.getWidth();
				int ih = downCoteImage.getHeight();
				int ix = deviceWidth / 2 - iw / 2;
				int iy = deviceHeight - ih;
				screenGraphics.setClip(ix, iy, iw, ih);
				screenGraphics.drawImage(downCoteImage, ix, iy, 0);
				int width = upCoteImage.getWidth();
				int height = upCoteImage.getHeight();
				int cx = deviceWidth / 2 - width / 2;
				screenGraphics.setClip(cx, 0, width, height);
				screenGraphics.drawImage(upCoteImage, cx, 0, 0);
				int statY = 0 + height / 2 - numberImage.getHeight() / 2 - 5;
				Main.GameUtil.drawNumber(screenGraphics, numberImage, timeLeft,
						statLeftX, statY);
				int rightNumX = deviceWidth - statRightOffset;
				Main.GameUtil.drawNumber(screenGraphics, numberImage,
						remainingTargets, rightNumX, statY);
				int frameW = roleFrameImage.getWidth() / 3;
				int frameH = roleFrameImage.getHeight();
				int frameY = deviceHeight - frameH - panelBottomGap;
				screenGraphics.setClip(0, frameY, frameW, frameH);
				screenGraphics.drawImage(roleFrameImage, 0
						- frameOffsets[frameState][0] * frameW, frameY, 0);
				int decoW = decorateImage.getWidth() / 2;
				int decoH = decorateImage.getHeight();
				int decoY = frameY - (decoH + ballPanelGap);
				int decoX = bigNumberX;
				screenGraphics.setClip(decoX, decoY, decoW, decoH);
				if (frameCount % 20 >= 10) {
					screenGraphics.drawImage(decorateImage, decoX, decoY, 0);
				} else {
					screenGraphics.drawImage(decorateImage, decoX - decoW, decoY, 0);
				}
				Main.GameUtil.resetClip(screenGraphics);
				int boxX = frameW + 60;
				int bw = ballSettingImage.getWidth();
				ballSettingImage.getHeight();
				int boxY = statY + (upCoteImage.getHeight() + hudGap);
				screenGraphics.drawImage(ballSettingImage, boxX, boxY, 0);
				if (cellBall == null)
					cellBall = new Ball(ballsImage, 0, 0, 7, 3, 1);
				int startX = boxX + gridOffsetX;
				int startY = boxY + gridOffsetY;
				for (int i = 0; i < ballCells.length; i++) {
					cellBall.setState(ballCells[i][1]);
					cellBall.setPosition(startX + (cellBall.width() + cellGapX)
							* (i % 3), startY + (cellBall.height() + cellGapY)
							* (i / 3));
					cellBall.setKind(ballCells[i][0]);
					cellBall.draw(screenGraphics);
					ballCells[i][1] = cellBall.getState();
				}

				if (introShowing) {
					introTicks++;
					if (introTicks > 30)
						introFlash = true;
					int flagW = readyImage.getWidth();
					int flagH = readyImage.getHeight() / 2;
					int flagY = deviceHeight / 2 - flagH / 2;
					int flagX = boxX + bw / 2 - flagW / 2;
					screenGraphics.setClip(flagX, flagY, flagW, flagH);
					if (introFlash) {
						screenGraphics.drawImage(readyImage, flagX, flagY - flagH, 0);
					} else {
						screenGraphics.drawImage(readyImage, flagX, flagY, 0);
					}
					if (introTicks > 60) {
						introShowing = false;
						introFlash = false;
						sceneReady = false;
					}
				} else if (matchCount < sequence.length) {
					// Outside the banner, the NPC marker is centred on the cell to hit next.
					int cellX = startX + (cellBall.width() + cellGapX)
							* (sequence[matchCount] % 3);
					int cellY = startY + (cellBall.height() + cellGapY)
							* (sequence[matchCount] / 3);
					int emoW = npcImage.getWidth();
					int emoH = npcImage.getHeight();
					int emoX = cellX + (cellBall.width() / 2 - emoW / 2);
					int emoY = cellY + (cellBall.height() / 2 - emoH / 2);
					screenGraphics.setClip(emoX, emoY, emoW, emoH);
					screenGraphics.drawImage(npcImage, emoX, emoY, 0);
				}
				if (won) {
					Main.GameUtil.drawSoftKeys(screenGraphics,
							Main.GameUtil.softKeyBg, leftSoftImage, rightSoftImage,
							1, 4);
				} else if (lost) {
					Main.GameUtil.drawSoftKeys(screenGraphics,
							Main.GameUtil.softKeyBg, leftSoftImage, rightSoftImage,
							1, 1);
				} else {
					Main.GameUtil.drawSoftKeys(screenGraphics,
							Main.GameUtil.softKeyBg, leftSoftImage, rightSoftImage,
							1, -1);
				}
				break;
			}

			case 30: {
				drawTiledBackground(screenGraphics, backgroundImage,
						deviceWidth, deviceHeight);
				int iw = downCoteImage.getWidth();
				int ih = downCoteImage.getHeight();
				int ix = deviceWidth / 2 - iw / 2;
				int iy = deviceHeight - ih;
				screenGraphics.setClip(ix, iy, iw, ih);
				screenGraphics.drawImage(downCoteImage, ix, iy, 0);
				int width = upCoteImage.getWidth();
				int height = upCoteImage.getHeight();
				int cx = deviceWidth / 2 - width / 2;
				screenGraphics.setClip(cx, 0, width, height);
				screenGraphics.drawImage(upCoteImage, cx, 0, 0);
				int statY = 0 + height / 2 - numberImage.getHeight() / 2 - 5;
				Main.GameUtil.drawNumber(screenGraphics, numberImage, timeLeft,
						statLeftX, statY);
				int rightNumX = deviceWidth - statRightOffset;
				Main.GameUtil.drawNumber(screenGraphics, numberImage,
						remainingTargets, rightNumX, statY);
				int frameW = roleFrameImage.getWidth() / 3;
				int frameH = roleFrameImage.getHeight();
				int frameY = deviceHeight - frameH - panelBottomGap;
				screenGraphics.setClip(0, frameY, frameW, frameH);
				screenGraphics.drawImage(roleFrameImage, 0
						- frameOffsets[frameState][0] * frameW, frameY, 0);
				int decoW = decorateImage.getWidth() / 2;
				int decoH = decorateImage.getHeight();
				int decoY = frameY - (decoH + ballPanelGap);
				int decoX = bigNumberX;
				screenGraphics.setClip(decoX, decoY, decoW, decoH);
				if (frameCount % 20 >= 10) {
					screenGraphics.drawImage(decorateImage, decoX, decoY, 0);
				} else {
					screenGraphics.drawImage(decorateImage, decoX - decoW, decoY, 0);
				}
				Main.GameUtil.resetClip(screenGraphics);
				int boxX = frameW + 70;
				int bw = ballSettingImage.getWidth();
				ballSettingImage.getHeight();
				int boxY = statY + (upCoteImage.getHeight() + hudGap);
				screenGraphics.drawImage(ballSettingImage, boxX, boxY, 0);
				int startX = boxX + gridOffsetX;
				int startY = boxY + gridOffsetY;
				for (int j = 0; j < balls.length; j++) {
					balls[j].setPosition(startX + (balls[j].width() + cellGapX)
							* (j % 3), startY + (balls[j].height() + cellGapY)
							* (j / 3));
					boolean flashing = false;
					// The ball at the current demo step blinks, hidden for 10 of every 20 ticks,
					// unless it is already lit.
					if (sequenceStep < sequence.length && sequenceStep != -1
							&& j == sequence[sequenceStep] && !introShowing
							&& balls[j].getState() != 1)
						flashing = true;
					if (!flashing) {
						balls[j].draw(screenGraphics);
					} else if (frameCount % 20 >= 10) {
						balls[j].draw(screenGraphics);
					}
				}

				if (introShowing) {
					introTicks++;
					if (introTicks > 30)
						introFlash = true;
					int flagW = readyImage.getWidth();
					int flagH = readyImage.getHeight() / 2;
					int flagY = deviceHeight / 2 - flagH / 2;
					int flagX = boxX + bw / 2 - flagW / 2;
					screenGraphics.setClip(flagX, flagY, flagW, flagH);
					if (introFlash) {
						screenGraphics.drawImage(readyImage, flagX, flagY - flagH, 0);
					} else {
						screenGraphics.drawImage(readyImage, flagX, flagY, 0);
					}
					// Ending the banner zeroes frameCount so the first demo flash gets its full
					// period.
					if (introTicks > 60) {
						introShowing = false;
						introFlash = false;
						sceneReady = false;
						frameCount = 0;
					}
				}
				if (won) {
					Main.GameUtil.drawSoftKeys(screenGraphics,
							Main.GameUtil.softKeyBg, leftSoftImage, rightSoftImage,
							1, 4);
				} else if (lost) {
					Main.GameUtil.drawSoftKeys(screenGraphics,
							Main.GameUtil.softKeyBg, leftSoftImage, rightSoftImage,
							1, 1);
				} else {
					Main.GameUtil.drawSoftKeys(screenGraphics,
							Main.GameUtil.softKeyBg, leftSoftImage, rightSoftImage,
							1, -1);
				}
				break;
			}

			case 40: {
				drawTiledBackground(screenGraphics, backgroundImage,
						deviceWidth, deviceHeight);
				int iw = downCoteImage.getWidth();
				int ih = downCoteImage.getHeight();
				int ix = deviceWidth / 2 - iw / 2;
				int iy = deviceHeight - ih;
				screenGraphics.setClip(ix, iy, iw, ih);
				screenGraphics.drawImage(downCoteImage, ix, iy, 0);
				int width = upCoteImage.getWidth();
				int height = upCoteImage.getHeight();
				int cx = deviceWidth / 2 - width / 2;
				screenGraphics.setClip(cx, 0, width, height);
				screenGraphics.drawImage(upCoteImage, cx, 0, 0);
				int statY = 0 + height / 2 - numberImage.getHeight() / 2 - 5;
				Main.GameUtil.drawNumber(screenGraphics, numberImage, timeLeft,
						statLeftX, statY);
				int rightNumX = deviceWidth - statRightOffset;
				Main.GameUtil.drawNumber(screenGraphics, numberImage,
						remainingTargets, rightNumX, statY);
				int frameW = roleFrameImage.getWidth() / 3;
				int frameH = roleFrameImage.getHeight();
				int frameY = deviceHeight - frameH - panelBottomGap;
				screenGraphics.setClip(0, frameY, frameW, frameH);
				screenGraphics.drawImage(roleFrameImage, 0
						- frameOffsets[frameState][0] * frameW, frameY, 0);
				int decoW = decorateImage.getWidth() / 2;
				int decoH = decorateImage.getHeight();
				int decoY = frameY - (decoH + ballPanelGap);
				int decoX = bigNumberX;
				screenGraphics.setClip(decoX, decoY, decoW, decoH);
				if (frameCount % 20 >= 10) {
					screenGraphics.drawImage(decorateImage, decoX, decoY, 0);
				} else {
					screenGraphics.drawImage(decorateImage, decoX - decoW, decoY, 0);
				}
				Main.GameUtil.resetClip(screenGraphics);
				int boxX = frameW + 70;
				int bw = ballSettingImage.getWidth();
				ballSettingImage.getHeight();
				int boxY = statY + (upCoteImage.getHeight() + hudGap);
				screenGraphics.drawImage(ballSettingImage, boxX, boxY, 0);
				int startX = boxX + gridOffsetX;
				// The pairs grid is tighter, using half the top offset and cellGapX - 2 in both
				// directions, for four rows of three.
				int startY = boxY + gridOffsetY / 2;
				for (int i = 0; i < balls.length; i++) {
					balls[i].setPosition(startX + (balls[i].width() + cellGapX - 2)
							* (i % 3), startY + (balls[i].height() + cellGapX - 2)
							* (i / 3));
					balls[i].draw(screenGraphics);
					// The selection frame is drawn over the selected ball.
					if (selected == i) {
						int selW = chooseBallImage.getWidth();
						int selH = chooseBallImage.getHeight();
						screenGraphics.setClip(startX + (balls[i].width() + cellGapX - 2)
								* (i % 3), startY + (balls[i].height() + cellGapX - 2)
								* (i / 3), selW, selH);
						screenGraphics.drawImage(chooseBallImage, startX
								+ (balls[i].width() + cellGapX - 2)
								* (i % 3), startY + (balls[i].height() + cellGapX - 2)
								* (i / 3), 0);
					}
				}

				if (introShowing) {
					introTicks++;
					if (introTicks > 30)
						introFlash = true;
					int flagW = readyImage.getWidth();
					int flagH = readyImage.getHeight() / 2;
					int flagY = deviceHeight / 2 - flagH / 2;
					int flagX = boxX + bw / 2 - flagW / 2;
					screenGraphics.setClip(flagX, flagY, flagW, flagH);
					if (introFlash) {
						screenGraphics.drawImage(readyImage, flagX, flagY - flagH, 0);
					} else {
						screenGraphics.drawImage(readyImage, flagX, flagY, 0);
					}
					if (introTicks > 60) {
						introShowing = false;
						introFlash = false;
						frameCount = 0;
					}
				}
				if (won) {
					Main.GameUtil.drawSoftKeys(screenGraphics,
							Main.GameUtil.softKeyBg, leftSoftImage, rightSoftImage,
							1, 4);
				} else if (lost) {
					Main.GameUtil.drawSoftKeys(screenGraphics,
							Main.GameUtil.softKeyBg, leftSoftImage, rightSoftImage,
							1, 1);
				} else {
					Main.GameUtil.drawSoftKeys(screenGraphics,
							Main.GameUtil.softKeyBg, leftSoftImage, rightSoftImage,
							1, -1);
				}
				break;
			}

			case 50: {
				drawTiledBackground(screenGraphics, backgroundImage,
						deviceWidth, deviceHeight);
				int iw = downCoteImage.getWidth();
				int ih = downCoteImage.getHeight();
				int ix = deviceWidth / 2 - iw / 2;
				int iy = deviceHeight - ih;
				screenGraphics.setClip(ix, iy, iw, ih);
				screenGraphics.drawImage(downCoteImage, ix, iy, 0);
				int width = upCoteImage.getWidth();
				int height = upCoteImage.getHeight();
				int cx = deviceWidth / 2 - width / 2;
				screenGraphics.setClip(cx, 0, width, height);
				screenGraphics.drawImage(upCoteImage, cx, 0, 0);
				int statY = 0 + height / 2 - numberImage.getHeight() / 2 - 5;
				Main.GameUtil.drawNumber(screenGraphics, numberImage, timeLeft,
						statLeftX, statY);
				int rightNumX = deviceWidth - statRightOffset;
				Main.GameUtil.drawNumber(screenGraphics, numberImage,
						remainingTargets, rightNumX, statY);
				int frameW = roleFrameImage.getWidth() / 3;
				int frameH = roleFrameImage.getHeight();
				int frameY = deviceHeight - frameH - panelBottomGap;
				screenGraphics.setClip(0, frameY, frameW, frameH);
				screenGraphics.drawImage(roleFrameImage, 0
						- frameOffsets[frameState][0] * frameW, frameY, 0);
				int decoW = decorateImage.getWidth() / 2;
				int decoH = decorateImage.getHeight();
				int decoY = frameY - (decoH + ballPanelGap);
				int decoX = bigNumberX;
				screenGraphics.setClip(decoX, decoY, decoW, decoH);
				if (frameCount % 20 >= 10) {
					screenGraphics.drawImage(decorateImage, decoX, decoY, 0);
				} else {
					screenGraphics.drawImage(decorateImage, decoX - decoW, decoY, 0);
				}
				Main.GameUtil.resetClip(screenGraphics);
				int boxX = frameW + 70;
				int bw = ballSettingImage.getWidth();
				ballSettingImage.getHeight();
				int boxY = statY + (upCoteImage.getHeight() + hudGap);
				screenGraphics.drawImage(ballSettingImage, boxX, boxY, 0);
				int startX = boxX + gridOffsetX;
				int startY = boxY + gridOffsetY;
				int ballW = balls[0].width();
				int ballH = balls[0].height();
				Ball first = balls[0];
				// The lead ball sits in the middle column of the top row, shifted by scrollPos
				// while it slides.
				int firstX = startX + (ballW + cellGapX) + scrollPos;
				int rowStep = ballH + cellGapY;
				first.setPosition(firstX, startY + 0);
				// While the bonus countdown runs, the lead ball blinks
				if (!bonusRound || matchCount >= timeLimit / Main.GameUtil.difficulty
						|| matchCount % 20 > 10) {
					balls[0].draw(screenGraphics);
				}
				// Palette balls fill the two rows below. Ball i goes to column (i + 2) % 3 and row
				// (i + 2) / 3, so ball 1 is at column 0, row 1, and ball 6 at column 2, row 2.
				for (int i = 1; i < balls.length; i++) {
					balls[i].setPosition(startX + (ballW + cellGapX)
							* ((i + 2) % 3), startY + (ballH + cellGapY)
							* ((i + 2) / 3));
					balls[i].draw(screenGraphics);
				}

				if (introShowing) {
					introTicks++;
					if (introTicks > 30)
						introFlash = true;
					int flagW = readyImage.getWidth();
					int flagH = readyImage.getHeight() / 2;
					int flagY = deviceHeight / 2 - flagH / 2;
					int flagX = boxX + bw / 2 - flagW / 2;
					screenGraphics.setClip(flagX, flagY, flagW, flagH);
					if (introFlash) {
						screenGraphics.drawImage(readyImage, flagX, flagY - flagH, 0);
					} else {
						screenGraphics.drawImage(readyImage, flagX, flagY, 0);
					}
					if (introTicks > 60) {
						introShowing = false;
						introFlash = false;
						sceneReady = false;
						frameCount = 0;
					}
				}
				if (won) {
					Main.GameUtil.drawSoftKeys(screenGraphics,
							Main.GameUtil.softKeyBg, leftSoftImage, rightSoftImage,
							1, 4);
				} else if (lost) {
					Main.GameUtil.drawSoftKeys(screenGraphics,
							Main.GameUtil.softKeyBg, leftSoftImage, rightSoftImage,
							1, 1);
				} else {
					Main.GameUtil.drawSoftKeys(screenGraphics,
							Main.GameUtil.softKeyBg, leftSoftImage, rightSoftImage,
							1, -1);
				}
				break;
			}

			case 60: {
				drawTiledBackground(screenGraphics, backgroundImage,
						deviceWidth, deviceHeight);
				int iw = downCoteImage.getWidth();
				int ih = downCoteImage.getHeight();
				int ix = deviceWidth / 2 - iw / 2;
				int iy = deviceHeight - ih;
				screenGraphics.setClip(ix, iy, iw, ih);
				screenGraphics.drawImage(downCoteImage, ix, iy, 0);
				int width = upCoteImage.getWidth();
				int height = upCoteImage.getHeight();
				int cx = deviceWidth / 2 - width / 2;
				screenGraphics.setClip(cx, 0, width, height);
				screenGraphics.drawImage(upCoteImage, cx, 0, 0);
				int statY = 0 + height / 2 - numberImage.getHeight() / 2 - 5;
				Main.GameUtil.drawNumber(screenGraphics, numberImage, timeLeft,
						statLeftX, statY);
				int rightNumX = deviceWidth - statRightOffset;
				Main.GameUtil.drawNumber(screenGraphics, numberImage,
						remainingTargets, rightNumX, statY);
				int frameW = roleFrameImage.getWidth() / 3;
				int frameH = roleFrameImage.getHeight();
				int frameY = deviceHeight - frameH - panelBottomGap;
				screenGraphics.setClip(0, frameY, frameW, frameH);
				screenGraphics.drawImage(roleFrameImage, 0
						- frameOffsets[frameState][0] * frameW, frameY, 0);
				int decoW = decorateImage.getWidth() / 2;
				int decoH = decorateImage.getHeight();
				int decoY = frameY - (decoH + ballPanelGap);
				int decoX = bigNumberX;
				screenGraphics.setClip(decoX, decoY, decoW, decoH);
				if (frameCount % 20 >= 10) {
					screenGraphics.drawImage(decorateImage, decoX, decoY, 0);
				} else {
					screenGraphics.drawImage(decorateImage, decoX - decoW, decoY, 0);
				}
				Main.GameUtil.resetClip(screenGraphics);
				int boxX = frameW + 70;
				int bw = ballSettingImage.getWidth();
				ballSettingImage.getHeight();
				int boxY = statY + (upCoteImage.getHeight() + hudGap);
				screenGraphics.drawImage(ballSettingImage, boxX, boxY, 0);
				// A panel frames the top row, where the three pickable balls sit.
				Main.GameUtil.drawPanel(screenGraphics, boxX + 10, boxY + 15, bw - 20
						, balls[0].height() + 10, 2, -473796);
				int startX = boxX + gridOffsetX;
				int startY = boxY + gridOffsetY;
				for (int i = 0; i < balls.length; i++) {
					balls[i].setPosition(startX + (balls[i].width() + cellGapX) * (i % 3)
							, startY + (balls[i].height() + cellGapY) * (i / 3));
					balls[i].draw(screenGraphics);
				}

				if (introShowing) {
					introTicks++;
					if (introTicks > 30)
						introFlash = true;
					int flagW = readyImage.getWidth();
					int flagH = readyImage.getHeight() / 2;
					int flagY = deviceHeight / 2 - flagH / 2;
					int flagX = boxX + bw / 2 - flagW / 2;
					screenGraphics.setClip(flagX, flagY, flagW, flagH);
					if (introFlash) {
						screenGraphics.drawImage(readyImage, flagX, flagY - flagH, 0);
					} else {
						screenGraphics.drawImage(readyImage, flagX, flagY, 0);
					}
					if (introTicks > 60) {
						introShowing = false;
						introFlash = false;
						sceneReady = false;
						frameCount = 0;
					}
				}
				if (won) {
					Main.GameUtil.drawSoftKeys(screenGraphics,
							Main.GameUtil.softKeyBg, leftSoftImage, rightSoftImage,
							1, 4);
				} else if (lost) {
					Main.GameUtil.drawSoftKeys(screenGraphics,
							Main.GameUtil.softKeyBg, leftSoftImage, rightSoftImage,
							1, 1);
				} else {
					Main.GameUtil.drawSoftKeys(screenGraphics,
							Main.GameUtil.softKeyBg, leftSoftImage, rightSoftImage,
							1, -1);
				}
				break;
			}

			case 70: {
				drawTiledBackground(screenGraphics, backgroundImage,
						deviceWidth, deviceHeight);
				int iw = downCoteImage.getWidth();
				int ih = downCoteImage.getHeight();
				int ix = deviceWidth / 2 - iw / 2;
				int iy = deviceHeight - ih;
				screenGraphics.setClip(ix, iy, iw, ih);
				screenGraphics.drawImage(downCoteImage, ix, iy, 0);
				int width = upCoteImage.getWidth();
				int height = upCoteImage.getHeight();
				int cx = deviceWidth / 2 - width / 2;
				screenGraphics.setClip(cx, 0, width, height);
				screenGraphics.drawImage(upCoteImage, cx, 0, 0);
				int statY = 0 + height / 2 - numberImage.getHeight() / 2 - 5;
				Main.GameUtil.drawNumber(screenGraphics, numberImage, timeLeft,
						statLeftX, statY);
				int rightNumX = deviceWidth - statRightOffset;
				Main.GameUtil.drawNumber(screenGraphics, numberImage,
						remainingTargets, rightNumX, statY);
				int frameW = roleFrameImage.getWidth() / 3;
				int frameH = roleFrameImage.getHeight();
				int frameY = deviceHeight - frameH - panelBottomGap;
				screenGraphics.setClip(0, frameY, frameW, frameH);
				screenGraphics.drawImage(roleFrameImage, 0
						- frameOffsets[frameState][0] * frameW, frameY, 0);
				int decoW = decorateImage.getWidth() / 2;
				int decoH = decorateImage.getHeight();
				int decoY = frameY - (decoH + ballPanelGap);
				int decoX = bigNumberX;
				screenGraphics.setClip(decoX, decoY, decoW, decoH);
				if (frameCount % 20 >= 10) {
					screenGraphics.drawImage(decorateImage, decoX, decoY, 0);
				} else {
					screenGraphics.drawImage(decorateImage, decoX - decoW, decoY, 0);
				}
				Main.GameUtil.resetClip(screenGraphics);
				int boxX = frameW + 70;
				int bw = ballSettingImage.getWidth();
				ballSettingImage.getHeight();
				int boxY = statY + (upCoteImage.getHeight() + hudGap);
				screenGraphics.drawImage(ballSettingImage, boxX, boxY, 0);
				int startX = boxX + gridOffsetX;
				// Twelve balls in rows of three; the rows are also spaced by cellGapX.
				int startY = boxY + gridOffsetY / 2;
				for (int i = 0; i < balls.length; i++) {
					balls[i].setPosition(startX + (balls[i].width() + cellGapX) * (i % 3)
							, startY + (balls[i].height() + cellGapX) * (i / 3));
					balls[i].draw(screenGraphics);
				}

				if (introShowing) {
					introTicks++;
					if (introTicks > 30)
						introFlash = true;
					int flagW = readyImage.getWidth();
					int flagH = readyImage.getHeight() / 2;
					int flagY = deviceHeight / 2 - flagH / 2;
					int flagX = boxX + bw / 2 - flagW / 2;
					screenGraphics.setClip(flagX, flagY, flagW, flagH);
					if (introFlash) {
						screenGraphics.drawImage(readyImage, flagX, flagY - flagH, 0);
					} else {
						screenGraphics.drawImage(readyImage, flagX, flagY, 0);
					}
					if (introTicks > 60) {
						introShowing = false;
						introFlash = false;
						sceneReady = false;
						frameCount = 0;
					}
				}
				if (won) {
					Main.GameUtil.drawSoftKeys(screenGraphics,
							Main.GameUtil.softKeyBg, leftSoftImage, rightSoftImage,
							1, 4);
				} else if (lost) {
					Main.GameUtil.drawSoftKeys(screenGraphics,
							Main.GameUtil.softKeyBg, leftSoftImage, rightSoftImage,
							1, 1);
				} else {
					Main.GameUtil.drawSoftKeys(screenGraphics,
							Main.GameUtil.softKeyBg, leftSoftImage, rightSoftImage,
							1, -1);
				}
				break;
			}
			// Loading screen: a three-frame animation, each frame shown for 10 ticks of a 30-tick
			// cycle.
			case 101: {
				loadingImage = Main.GameUtil.loadImage(loadingImage, "/loading1.png");
				backgroundImage = Main.GameUtil.loadImage(backgroundImage, "/MenuRes/SettingBlock.png");
				drawTiledBackground(screenGraphics, backgroundImage,
						deviceWidth, deviceHeight);
				int iw = loadingImage.getWidth() / 3;
				int ih = loadingImage.getHeight();
				int ix = deviceWidth / 2 - iw / 2;
				int iy = deviceHeight / 2 - ih / 2;
				screenGraphics.setClip(ix, iy, iw, ih);
				if (frameCount % 30 < 10) {
					screenGraphics.drawImage(loadingImage, ix, iy, 0);
				}
				if (frameCount % 30 >= 10 && frameCount % 30 < 20) {
					screenGraphics.drawImage(loadingImage, ix - iw, iy, 0);
				}
				if (frameCount % 30 >= 20) {
					screenGraphics.drawImage(loadingImage, ix - (iw * 2), iy, 0);
				}
				// After 50 ticks, the shared images and saved progress are loaded and the main
				// menu opens with its panel sliding open.
				if (frameCount > 50) {
					loadImages();
					loadProgress();
					setState(1);
					layoutDirty = true;
					slideIn = false;
				}
				break;
			}
			default:
				break;
			}
		// End banners are drawn over every state except the pause menu.
		if (getState() != 3) {
			if (won) {
				int iw = endStrImage.getWidth();
				int sh = endStrImage.getHeight() / 2;
				int iy = deviceHeight / 2 - sh / 2;
				// The win banner speeds up: winSlide gains 0, 8, 16 and so on, reaching 0, 8, 24
				// and 48 after four draws.
				winSlide += slideSpeed;
				slideSpeed += 8;
				Main.GameUtil.drawSlide(screenGraphics, endStrImage, 0 - iw,
						deviceWidth, iy, iw, sh, winSlide);
			}
			if (lost) {
				int iw = endStrImage.getWidth();
				int sh = endStrImage.getHeight() / 2;
				int ix = deviceWidth / 2 - iw / 2;
				int iy = deviceHeight / 2 - sh / 2;
				// The loss banner spins, its counter rising by one per draw.
				winSlide++;
				Main.GameUtil.drawSpin(screenGraphics, endStrImage, ix, iy, iw,
						sh, 4, winSlide);
			}
		}
	}

	/**
	 * Chooses the font by device size, small by default, and sets it on the screen graphics. Its
	 * height sets how many intro lines fit on a page.
	 */
	public final void setFontForScreen(int w, int h) {
		if (w == 240 && h == 320)
			font = Main.GameUtil.fontMedium;
		else if (w == 240 && h == 299)
			font = Main.GameUtil.fontLarge;
		else if (w == 176 && h == 208)
			font = Main.GameUtil.fontMedium;
		else if (w == 120 && h == 160 || w == 128 && h == 128)
			font = Main.GameUtil.fontSmall;
		else if (w == 480 && h == 742)
			font = Main.GameUtil.fontLarge;
		else
			font = Main.GameUtil.fontSmall;
		screenGraphics.setFont(font);
	}
}
