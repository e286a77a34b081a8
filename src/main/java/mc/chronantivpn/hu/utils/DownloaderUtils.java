/*
 * Makes a library class available at runtime by downloading its jar once and adding it to a class
 * loader.
 */
package mc.chronantivpn.hu.utils;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

public class DownloaderUtils {

    /**
     * Loads className, downloading url to dataFolder/jarPath into cls's class loader when missing.
     */
    public static boolean checkDependency(File dataFolder, Class<?> cls, String className, String jarPath, String url) {
        if (StartUtils.checkPlatform(className)) return true;
        File jar = new File(dataFolder, jarPath);
        try {
            // An existing jar file is reused without checking its contents.
            if (!jar.exists()) {
                ConsoleUtils.sendInfo("&eDownloading dependency: &f" + jarPath);
                Files.createDirectories(jar.getParentFile().toPath());
                try (InputStream in = new URL(url).openStream()) {
                    Files.copy(in, jar.toPath());
                }
            }
            // Reflective access to addURL works only when cls's loader is a URLClassLoader;
            // otherwise the exception leads to false.
            Method addURL = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
            addURL.setAccessible(true);
            addURL.invoke(cls.getClassLoader(), jar.toURI().toURL());
        } catch (Exception exception) {
            ConsoleUtils.sendError("&cError! &cDependency could not be loaded: &5" + jarPath + " &8(&5" + exception + "&8)");
            return false;
        }
        // Confirms that the class now resolves rather than assuming the added jar contains it.
        return StartUtils.checkPlatform(className);
    }
}
