/*
 * Case-insensitive test of whether a typed subcommand appears in the list of allowed names.
 */
package mc.chronantivpn.hu.tab;

import java.util.List;

public class CheckSubCommands {

    public static boolean checkSubCommands(String subCommand, List<String> subCommands) {
        return subCommands.stream().anyMatch(subCommand::equalsIgnoreCase);
    }
}
