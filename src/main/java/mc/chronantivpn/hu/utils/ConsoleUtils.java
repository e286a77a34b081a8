/*
 * Colors text and prints info, warning and error lines in fixed prefix formats.
 */
package mc.chronantivpn.hu.utils;

/**
 * Console output of both platforms; their servers route System.out into the console logger.
 */
public class ConsoleUtils {

    public static String color(String message) {
        // An ampersand followed by a valid code letter or digit becomes the section-sign prefix
        // the game uses for formatting; any other ampersand stays as it is.
        return message == null ? null : message.replaceAll("&([0-9a-fk-orA-FK-OR])", "\u00a7$1");
    }

    public static void sendInfo(String message) {
        System.out.println(color(message));
    }

    public static void sendInfo(String prefix, String message) {
        sendInfo("&8[&2" + prefix + "&8] &f" + message);
    }

    public static void sendWarn(String prefix, String message) {
        System.out.println(color("&8[&6" + prefix + "&8] &e" + message));
    }

    public static void sendError(String message) {
        System.err.println(color(message));
    }
}
