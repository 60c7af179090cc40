package Main;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import unnamed.DotzGameCanvas;

/**
 * The game controller and the helpers both screens draw with. The controller runs the game loop
 * on a thread of its own: each tick the current screen handles the key, draws, and its buffer is
 * flushed. State 103 hands over between the title screen and the game screen, and the screen
 * taken over starts at its loading state 101.
 */
public final class GameUtil implements Runnable {

	//Options menu settings: volume runs 0 to 120 in steps of 10.
	public static boolean soundOn = true;
	public static int volume = 60;

	//Set once a stage past the last one starts.
	public static boolean unlockedAll;

	//The divisor of the stages' intervals. It must never be 0.
	public static int difficulty = 5;

	//The colour behind the soft-key labels.
	public static int softKeyBg = 0x404040;

	public static Font fontSmall, fontMedium, fontLarge;

	//One tick in milliseconds: 50 gives the 20 ticks a second that the screens count in.
	public static int tickTime = 50;

	//Ticks run since the start, which the tests wait on.
	static int ticks;

	private static final int TICKS_PER_SECOND = 20;

	//Rows in each soft-key label strip.
	private static final int SOFT_KEY_LABELS = 5;

	private static final int[] TURNS = { Sprite.TRANS_NONE, Sprite.TRANS_ROT90,
			Sprite.TRANS_ROT180, Sprite.TRANS_ROT270 };

	private static final Random random = new Random();

	//The screen's size, for resetClip and the soft keys.
	private static int width, height;

	private final GameMID midlet;

	private BaseCanvas current;

	private BaseCanvas menuScreen;

	private BaseCanvas gameScreen;

	private Thread thread;

	private Player player;

	GameUtil(GameMID midlet) {
		this.midlet = midlet;
		fontSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		fontMedium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		fontLarge = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	}

	void start(BaseCanvas titleScreen) {
		menuScreen = titleScreen;
		show(menuScreen);
		thread = new Thread(this);
		thread.start();
	}

	void stop() {
		thread = null;
	}

	public void run() {
		while (thread == Thread.currentThread()) {
			long tickStart = System.currentTimeMillis();
			current.handleKey(current.takeKey());
			resetClip(current.screen);
			current.drawScreen();
			current.flushGraphics();
			ticks++;
			if (current.getState() == 103) {
				if (current != menuScreen) {
					show(menuScreen);
				} else {
					if (gameScreen == null) {
						gameScreen = new DotzGameCanvas(this);
					}
					show(gameScreen);
				}
			}
			long wait = tickTime - (System.currentTimeMillis() - tickStart);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void show(BaseCanvas canvas) {
		width = canvas.getWidth();
		height = canvas.getHeight();
		canvas.setFontForScreen(width, height);
		canvas.setState(101);
		canvas.frameCount = 0;
		current = canvas;
		Display.getDisplay(midlet).setCurrent(canvas);
	}

	/**
	 * Plays sound n while sound is on. A sound that can't play, as on a machine with no audio
	 * device, is left out and the game goes on.
	 */
	public void playSound(int n) {
		if (!soundOn) {
			return;
		}
		try {
			if (player != null) {
				player.close();
			}
			player = Manager.createPlayer(getClass().getResourceAsStream("/sound" + n + ".wav"), "audio/x-wav");
			player.realize();
			VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
			if (control != null) {
				control.setLevel(volume * 100 / 120);
			}
			player.start();
		} catch (Exception e) {
			player = null;
		}
	}

	/**
	 * The image given, or the resource at path when it is null.
	 */
	public static Image loadImage(Image image, String path) {
		if (image != null) {
			return image;
		}
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			throw new RuntimeException(path);
		}
	}

	/**
	 * The lines of text, each no wider than width, broken after the characters in breaks where it
	 * can be and at each newline.
	 */
	public static String[] wrapText(String text, Font font, int width, String breaks) {
		Vector lines = new Vector();
		int start = 0;
		int lastBreak = -1;
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (c == '\n') {
				lines.addElement(text.substring(start, i));
				start = ++i;
				lastBreak = -1;
			} else if (i > start && font.substringWidth(text, start, i + 1 - start) > width) {
				//Character i goes to the next line, so it is measured again there.
				int end = lastBreak > start ? lastBreak : i;
				lines.addElement(text.substring(start, end));
				start = end;
				lastBreak = -1;
			} else {
				if (breaks.indexOf(c) >= 0) {
					lastBreak = i + 1;
				}
				i++;
			}
		}
		if (start < text.length()) {
			lines.addElement(text.substring(start));
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public static void resetClip(Graphics g) {
		g.setClip(0, 0, width, height);
	}

	/**
	 * A filled arrowhead in the box: direction 2 points up, 3 down.
	 */
	public static void drawArrow(Graphics g, int x, int y, int w, int h, int colour, int direction) {
		g.setColor(colour);
		if (direction == 2) {
			g.fillTriangle(x, y + h, x + w, y + h, x + w / 2, y);
		} else {
			g.fillTriangle(x, y, x + w, y, x + w / 2, y + h);
		}
	}

	/**
	 * Cell item of a strip two columns (plain, selected) wide and rows items high, drawn at x, y.
	 */
	public static void drawStripItem(Graphics g, Image strip, int x, int y, int rows, int item, boolean selected) {
		int w = strip.getWidth() / 2;
		int h = strip.getHeight() / rows;
		g.setClip(x, y, w, h);
		g.drawImage(strip, selected ? x - w : x, y - item * h, 0);
	}

	/**
	 * The soft-key labels in the bottom corners: label n of each label strip, none for -1.
	 */
	public static void drawSoftKeys(Graphics g, int background, Image left, Image right, int leftLabel, int rightLabel) {
		if (leftLabel >= 0) {
			drawSoftKey(g, background, left, 0, leftLabel);
		}
		if (rightLabel >= 0) {
			drawSoftKey(g, background, right, width - right.getWidth(), rightLabel);
		}
	}

	private static void drawSoftKey(Graphics g, int background, Image strip, int x, int label) {
		int w = strip.getWidth();
		int h = strip.getHeight() / SOFT_KEY_LABELS;
		int y = height - h;
		g.setClip(x, y, w, h);
		g.setColor(background);
		g.fillRect(x, y, w, h);
		g.drawImage(strip, x, y - label * h, 0);
	}

	/**
	 * n's decimal digits from x, cut from a strip of ten equal digits.
	 */
	public static void drawNumber(Graphics g, Image digits, int n, int x, int y) {
		String text = String.valueOf(n);
		int w = digits.getWidth() / 10;
		int h = digits.getHeight();
		for (int i = 0; i < text.length(); i++) {
			int digitX = x + i * w;
			g.setClip(digitX, y, w, h);
			g.drawImage(digits, digitX - (text.charAt(i) - '0') * w, y, 0);
		}
	}

	/**
	 * A frame thickness pixels wide around the box.
	 */
	public static void drawPanel(Graphics g, int x, int y, int w, int h, int thickness, int colour) {
		g.setColor(colour);
		for (int i = 0; i < thickness; i++) {
			g.drawRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i);
		}
	}

	/**
	 * The top half of image sliding in from fromX by offset, coming to rest centred.
	 */
	public static void drawSlide(Graphics g, Image image, int fromX, int screenWidth, int y, int w, int h, int offset) {
		int x = fromX + offset;
		if (x > (screenWidth - w) / 2) {
			x = (screenWidth - w) / 2;
		}
		g.setClip(x, y, w, h);
		g.drawImage(image, x, y, 0);
	}

	/**
	 * The bottom half of image spinning in place about its centre, a quarter turn every step
	 * ticks.
	 */
	public static void drawSpin(Graphics g, Image image, int x, int y, int w, int h, int step, int tick) {
		resetClip(g);
		g.drawRegion(image, 0, h, w, h, TURNS[tick / step % 4], x + w / 2, y + h / 2,
				Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * The cells of a columns by rows board, 0 to columns * rows - 1, in random order.
	 */
	public static int[] makeSequence(int columns, int rows) {
		return shuffledSequence(columns * rows);
	}

	/**
	 * Each of the colours 0 to columns * rows - 1 copies times, in random order.
	 */
	public static int[] makePairSequence(int copies, int columns, int rows) {
		int colours = columns * rows;
		int[] sequence = new int[copies * colours];
		for (int i = 0; i < sequence.length; i++) {
			sequence[i] = i % colours;
		}
		return shuffle(sequence);
	}

	/**
	 * 0 to n - 1 in random order.
	 */
	public static int[] shuffledSequence(int n) {
		int[] sequence = new int[n];
		for (int i = 0; i < n; i++) {
			sequence[i] = i;
		}
		return shuffle(sequence);
	}

	private static int[] shuffle(int[] sequence) {
		for (int i = sequence.length - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			int tmp = sequence[i];
			sequence[i] = sequence[j];
			sequence[j] = tmp;
		}
		return sequence;
	}

	/**
	 * A random int from from up to but not including to.
	 */
	public static int randomIndex(Random rng, int from, int to) {
		return from + rng.nextInt(to - from);
	}

	/**
	 * The stage clock in seconds: timeLeft moved one in direction once timerTick has counted a
	 * second's ticks, else timeLeft. The clock is in seconds whatever the difficulty.
	 */
	public static int advanceTimer(int timeLeft, int difficulty, int timerTick, int direction) {
		return timerTick >= TICKS_PER_SECOND ? timeLeft + direction : timeLeft;
	}
}
