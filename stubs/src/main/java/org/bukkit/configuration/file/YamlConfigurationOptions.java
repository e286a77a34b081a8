// Stand-in: Bukkit's YamlConfigurationOptions (header, copyDefaults and pathSeparator).
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
    String header;
    boolean copyDefaults;
    char pathSeparator = '.';

    public YamlConfigurationOptions header(String value) {
        header = value;
        return this;
    }

    public YamlConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }

    public YamlConfigurationOptions pathSeparator(char value) {
        pathSeparator = value;
        return this;
    }
}
