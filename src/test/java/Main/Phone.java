package Main;

import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.DotzGameCanvas;

/**
 * Runs the MIDlet in MicroEmulator, headless, on its 240x320 device or another, with the game
 * loop's ticks shortened, and presses keys the way the emulator delivers them.
 */
final class Phone {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	interface Condition {
		boolean met();
	}

	/** Starts MicroEmulator with the MIDlet, the game loop ticking every tickTime ms. */
	static void start(int tickTime) {
		start(tickTime, new String[] { "--device", "org/microemu/device/large/device.xml", "--appclassloader", "system",
				"Main.GameMID" });
	}

	/** The same with MicroEmulator's arguments given, to start on another device. */
	static void start(int tickTime, String[] arguments) {
		GameUtil.tickTime = tickTime;
		Headless.main(arguments);
		waitShown();
	}

	/** Ends the MIDlet and starts it again on the same record stores. */
	static void restart() {
		if (running()) {
			GameMID.midlet.destroyApp(true);
		}
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		waitShown();
	}

	/** True while the MIDlet has not been ended. */
	static boolean running() {
		MIDletContext context = MIDletBridge.getMIDletContext(GameMID.midlet);
		return context != null && context.getMIDletAccess().getDisplayAccess() != null;
	}

	static void clearProgress() {
		try {
			RecordStore.deleteRecordStore("myRMS1");
		} catch (RecordStoreException e) {
			// there was none
		}
	}

	/** From the title menu, Play, and waits for the game menu. */
	static DotzGameCanvas toGameMenu() {
		press(SELECT);
		waitUntil("the game screen", new Condition() {
			public boolean met() {
				return screen() instanceof DotzGameCanvas;
			}
		});
		waitState(1);
		return (DotzGameCanvas) screen();
	}

	/** Ends a stage intro with the left soft key and waits until the board takes keys. */
	static void play(final DotzGameCanvas game) {
		press(LEFT_SOFT);
		waitUntil("the board", new Condition() {
			public boolean met() {
				return !flag(game, "introShowing");
			}
		});
	}

	/** Gives the store the game saves its progress in these two records. */
	static void saveProgress(int gameLevel, int passLevel) {
		clearProgress();
		RecordStoreHelper store = new RecordStoreHelper("myRMS1");
		store.addInt(gameLevel);
		store.addInt(passLevel);
		store.close();
	}

	static int[] savedProgress() {
		RecordStoreHelper store = new RecordStoreHelper("myRMS1");
		int[] saved = store.exists() ? new int[] { store.readInt(1), store.readInt(2) } : null;
		store.close();
		return saved;
	}

	private static void waitShown() {
		final GameMID midlet = GameMID.midlet;
		waitUntil("the title screen", new Condition() {
			public boolean met() {
				return GameMID.midlet == midlet && display() != null && display().getCurrent() instanceof BaseCanvas;
			}
		});
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(GameMID.midlet).getDisplayAccess();
	}

	static BaseCanvas screen() {
		return (BaseCanvas) display().getCurrent();
	}

	/** Presses and lets go of the key, then waits until the screen has taken it and re-armed. */
	static void press(int key) {
		final BaseCanvas canvas = screen();
		display().keyPressed(key);
		waitUntil("the key held", new Condition() {
			public boolean met() {
				return canvas.heldKey != 0 || screen() != canvas;
			}
		});
		display().keyReleased(key);
		waitUntil("the key let go", new Condition() {
			public boolean met() {
				return canvas.heldKey == 0;
			}
		});
		waitTicks(3);
	}

	/** Presses each key of the phone's keypad named in keys, in turn. */
	static void type(String keys) {
		for (int i = 0; i < keys.length(); i++) {
			press(keys.charAt(i));
		}
	}

	static void waitTicks(int n) {
		final int end = GameUtil.ticks + n;
		waitUntil(n + " ticks", new Condition() {
			public boolean met() {
				return GameUtil.ticks >= end;
			}
		});
	}

	static void waitState(final int state) {
		waitUntil("state " + state, new Condition() {
			public boolean met() {
				return screen().getState() == state;
			}
		});
	}

	static void waitUntil(String what, Condition condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.met()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A field of the game's own, as it holds it now: of target's class or its supers, or static. */
	static Object get(Object target, String name) {
		Class type = target instanceof Class ? (Class) target : target.getClass();
		for (; type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(target instanceof Class ? null : target);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	static int intOf(Object target, String name) {
		return ((Number) get(target, name)).intValue();
	}

	static boolean flag(Object target, String name) {
		return ((Boolean) get(target, name)).booleanValue();
	}
}
