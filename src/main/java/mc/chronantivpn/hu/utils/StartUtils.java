/*
 * Startup checks: the bundled plugin descriptor, the size of the loaded code, and whether a class
 * can be resolved.
 */
package mc.chronantivpn.hu.utils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Stream;

import org.yaml.snakeyaml.Yaml;

public class StartUtils {

    public static boolean isValidDescription() {
        try (InputStream in = StartUtils.class.getResourceAsStream("/plugin.yml")) {
            Map<?, ?> description = new Yaml().load(in);
            // Any exception gives false, such as an empty descriptor that parses to null.
            return "ChronAntiVPN".equals(description.get("name")) && "bukkit.chronantivpn.hu.Main".equals(description.get("main"));
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Size in KB of the jar (or class directory) StartUtils was loaded from; 0 when unreadable.
     */
    public static long getFileSize() {
        try (Stream<Path> files = Files.walk(new File(StartUtils.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath())) {
            // Files.walk covers both a single jar and a class directory. Integer division rounds
            // down, so 1536 bytes gives 1.
            return files.filter(Files::isRegularFile).mapToLong(path -> path.toFile().length()).sum() / 1024;
        } catch (Exception exception) {
            return 0;
        }
    }

    public static boolean isValidFileSize(long fileSizeInKB) {
        return fileSizeInKB <= 1024;
    }

    public static boolean checkPlatform(String className) {
        try {
            // Passing false skips static initializers, and catching LinkageError also covers
            // classes whose own dependencies are absent.
            Class.forName(className, false, StartUtils.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError exception) {
            return false;
        }
    }
}
