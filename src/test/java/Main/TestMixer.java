/*
 * Stands in for an audio device: one mixer whose clips are dynamic proxies, all answered by
 * invoke. getLine on the mixer returns a clip proxy with a fresh TestMixer as its handler. open on
 * that clip records the stream's frame length in the handler's frames field, and start appends
 * that length to the shared started list. Any other call gets a zero, false, empty array or null
 * to suit its return type.
 */
package Main;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * An audio device for the tests, which have none: its clips play nothing and note the length in
 * frames of each clip started. The placeholder clip of sound n is 100 * n frames long.
 */
public final class TestMixer extends MixerProvider implements InvocationHandler {

	/**
	 * Shared by all clips; holds each started clip's length as a Long, in start order. Tests clear
	 * it before acting.
	 */
	static final Vector started = new Vector();

	private static final Mixer.Info INFO = new Mixer.Info("test", "tests", "a mixer that plays nothing", "1") {
	};

	/**
	 * Belongs to one clip's handler, so opening one clip never changes another clip's recorded
	 * length.
	 */
	private long frames;

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { INFO };
	}

	public Mixer getMixer(Mixer.Info info) {
		return (Mixer) Proxy.newProxyInstance(Mixer.class.getClassLoader(), new Class[] { Mixer.class }, this);
	}

	public Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		if (name.equals("getLine")) {
			return Proxy.newProxyInstance(Clip.class.getClassLoader(), new Class[] { Clip.class }, new TestMixer());
		} else if (name.equals("open") && args != null && args[0] instanceof AudioInputStream) {
			frames = ((AudioInputStream) args[0]).getFrameLength();
		} else if (name.equals("start")) {
			started.addElement(new Long(frames));
		} else if (name.equals("toString")) {
			return "test mixer";
		} else if (name.equals("getMixerInfo")) {
			return INFO;
		} else if (name.equals("isLineSupported")) {
			// Reports support for Clip lines only.
			return Boolean.valueOf(((javax.sound.sampled.Line.Info) args[0]).getLineClass() == Clip.class);
		} else if (name.equals("getMaxLines")) {
			return new Integer(AudioSystem.NOT_SPECIFIED);
		}
		// Methods returning a primitive need a non-null value, because the proxy throws
		// NullPointerException when it unboxes null.
		Class type = method.getReturnType();
		if (type == boolean.class) {
			return Boolean.FALSE;
		} else if (type == int.class) {
			return new Integer(0);
		} else if (type == long.class) {
			return new Long(0);
		} else if (type == float.class) {
			return new Float(0);
		} else if (type.isArray()) {
			return java.lang.reflect.Array.newInstance(type.getComponentType(), 0);
		}
		return null;
	}
}
