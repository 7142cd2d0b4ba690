/*
 * Stand-in for a server's per-plug-in class loader: loads classes from its own URLs first (but
 * java.*, javax.*, jdk.* and sun.* always from the parent), then from the other loaded plug-ins'
 * loaders, then from the parent. Each server start makes new loaders, so a restart in the same
 * JVM sees fresh static fields, as a new server process would.
 */
package standin;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class PluginClassLoader extends URLClassLoader {

    private final StandInServer server;

    PluginClassLoader(File source, StandInServer server) throws MalformedURLException {
        super(new URL[] {source.toURI().toURL()}, StandInServer.class.getClassLoader());
        this.server = server;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null && !name.matches("(java|javax|jdk|sun)\\..*")) {
                loaded = findOwnClass(name);
                if (loaded == null) {
                    loaded = server.findPluginClass(name, this);
                }
            }
            if (loaded == null) {
                loaded = getParent().loadClass(name);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    /** The class from this loader's own URLs, or null. */
    Class<?> findOwnClass(String name) {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded != null) {
                return loaded;
            }
            try {
                return findClass(name);
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
    }
}
