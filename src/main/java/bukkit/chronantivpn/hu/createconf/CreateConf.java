package bukkit.chronantivpn.hu.createconf;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.utils.ShutdownUtils;

import java.io.File;

import mc.chronantivpn.hu.createconf.CacheConf;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class CreateConf {

    private final Main main;

    public CreateConf(Main main) {
        if ((this.main = main) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("CreateConf class failed to load!");
        }
    }

    /**
     * A file that cannot be read ends the start; on a reload the plugin keeps running.
     */
    public boolean checkValidConf() {
        boolean valid = CacheConf.load(main.getDataFolder(), Main.class);
        if (!valid && main.getCreateUserdata() == null) ShutdownUtils.shutdown();
        return valid;
    }

    /**
     * Null when the data-folder file does not exist.
     */
    public FileConfiguration getConf(String name) {
        File file = new File(main.getDataFolder(), name);
        return file.exists() ? YamlConfiguration.loadConfiguration(file) : null;
    }
}
