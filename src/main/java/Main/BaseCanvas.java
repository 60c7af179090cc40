package Main;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The base of both screens: a full-screen GameCanvas that the controller's loop runs. Each tick
 * the loop passes the key to handleKey, then calls drawScreen and flushes the buffer.
 */
public abstract class BaseCanvas extends GameCanvas {

	public static GameUtil soundManager;

	//The buffer's Graphics, under the names the two screens use.
	protected Graphics screen;
	protected Graphics screenGraphics;

	//The screen size, under the names the two screens use.
	protected int screenWidth, screenHeight;
	protected int deviceWidth, deviceHeight;

	protected int keyCode;
	protected int frameCount;
	protected Font font;
	protected boolean inputReady;
	protected boolean sceneReady;

	private int state = 101;

	//heldKey is the key that is down; pressedKey keeps a press until a tick has read it.
	int heldKey;
	private int pressedKey;

	protected BaseCanvas(GameUtil gameUtil) {
		super(false);
		setFullScreenMode(true);
		soundManager = gameUtil;
		screenGraphics = screen = getGraphics();
		deviceWidth = screenWidth = getWidth();
		deviceHeight = screenHeight = getHeight();
	}

	public abstract void handleKey(int key);

	public abstract void drawScreen();

	public abstract void setFontForScreen(int width, int height);

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	protected synchronized void keyPressed(int key) {
		heldKey = key;
		pressedKey = key;
	}

	//Any release ends the hold: MicroEmulator reports a typed # or * let go as the 3 or 8 key.
	protected synchronized void keyReleased(int key) {
		heldKey = 0;
	}

	//A key let go while another screen shows must not stay held here.
	protected synchronized void hideNotify() {
		heldKey = 0;
		pressedKey = 0;
	}

	/**
	 * The key for this tick: the key held down, else a press that came and went since the last
	 * tick, else 0.
	 */
	synchronized int takeKey() {
		int key = heldKey != 0 ? heldKey : pressedKey;
		pressedKey = 0;
		return key;
	}
}
