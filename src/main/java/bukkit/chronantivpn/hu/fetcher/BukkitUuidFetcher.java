package bukkit.chronantivpn.hu.fetcher;

import bukkit.chronantivpn.hu.Main;

import java.util.function.Consumer;

import org.bukkit.entity.Player;

public class BukkitUuidFetcher {

    /**
     * The UUID the server gave the player (the online one in online mode); false for no player.
     */
    public static boolean getOnlineUuid(Player user, Consumer<String> callback, boolean runSynchronously) {
        Main main = Main.getInstance();
        if (user == null || main == null || main.getPlatformUtils() == null) return false;
        main.getPlatformUtils().callback(callback, user.getUniqueId().toString(), runSynchronously);
        return true;
    }
}
