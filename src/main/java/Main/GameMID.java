package Main;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. startApp creates the game controller with the title screen and sets its loop
 * going; destroyApp stops the loop and ends the MIDlet.
 */
public final class GameMID extends MIDlet {

	public static GameMID midlet;

	private GameUtil gameUtil;

	public GameMID() {
		midlet = this;
	}

	protected void startApp() {
		if (gameUtil == null) {
			gameUtil = new GameUtil(this);
			gameUtil.start(new unnamed.MenuScreen(gameUtil));
		}
	}

	protected void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		if (gameUtil != null) {
			gameUtil.stop();
		}
		notifyDestroyed();
	}
}
