/*
 * Gives Java Sound one mixer, a dynamic proxy whose lines are clip proxies, and each call to start
 * on one adds one to starts so that tests can count played sounds. Methods not named in the
 * handler return false, zero or null by their return type.
 */
package re.game;

import java.lang.reflect.Proxy;

import javax.sound.sampled.Clip;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * A stand-in for the sound card these machines lack: one mixer whose clips play nothing and count
 * their starts.
 */
public final class AudioDevice extends MixerProvider {
    /**
     * volatile so that a test thread reading the count sees the latest value.
     */
    public static volatile int starts;
    private static final Mixer.Info INFO = new Mixer.Info("stand-in", "tests", "counts clip starts", "1") {
    };

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        return (Mixer)line(Mixer.class);
    }

    /**
     * Builds a proxy for the given interface; each getLine call returns a new clip proxy.
     */
    private static Object line(Class type) {
        return Proxy.newProxyInstance(AudioDevice.class.getClassLoader(), new Class[] {type}, (proxy, method, args) -> {
            switch(method.getName()) {
                case "getMixerInfo":
                    return INFO;
                case "getLine":
                    return line(Clip.class);
                case "start":
                    ++starts;
                    return null;
                case "isLineSupported":
                    return true;
                case "getMaxLines":
                    return -1;
                // hashCode and equals go by identity, so a proxy can be compared with and stored
                // beside other objects.
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
            }

            Class result = method.getReturnType();
            // A primitive return type needs a boxed value, since returning null for one makes the
            // proxy call throw NullPointerException.
            return result == boolean.class ? (Object)false : result == int.class ? (Object)0 : result == long.class ? (Object)0L : result == float.class ? (Object)0f : null;
        });
    }
}
