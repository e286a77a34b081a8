/*
 * Holds the plugin's settings and message texts as public static fields and fills them from
 * config.yml through load. load uses reflection, so each public static field is read from the
 * top-level key with the same name. Before reading, load copies config.yml and customkick.yml out
 * of the jar's resources when they are absent. It then parses config.yml with SnakeYAML and
 * converts values for String, String[] and List fields before assigning them. Other code, such as
 * HostnameChecker, reads the fields directly, so load has to succeed before that code runs.
 */
package mc.chronantivpn.hu.createconf;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mc.chronantivpn.hu.utils.ConsoleUtils;

import org.yaml.snakeyaml.Yaml;

public class CacheConf {

    /**
     * load replaces each list rather than filling it, assigning a new ArrayList copied from the
     * YAML sequence. A reference taken before load still points at the old list.
     */
    public static List<String> ANTIPROXY_WHITELIST = new ArrayList<>();
    public static List<String> ANTIVPN_WHITELIST = new ArrayList<>();
    public static List<String> EXCEPTION = new ArrayList<>();
    public static List<String> USERNAME_EXCEPTION = new ArrayList<>();
    public static List<String> LOCAL_IP_ADDRESS = new ArrayList<>();
    public static List<String> TEST_IP_ADDRESS = new ArrayList<>();
    public static List<String> ISOCODE = new ArrayList<>();
    /**
     * HostnameChecker copies this list into its own set once, when that class first loads, so the
     * list must be filled before then. Later changes are not picked up. Entries that are not
     * dotted IPv4 addresses or prefixes of one (such as 10.20.) are reported as errors and skipped. A checked address is blocked when
     * it starts with any kept entry.
     */
    public static List<String> HOSTNAME = new ArrayList<>();
    /**
     * Elements are copied as SnakeYAML parsed them, with no conversion; an unquoted 25565 arrives
     * as an Integer.
     */
    public static List<Integer> SOCKETS = new ArrayList<>();

    public static String LOCALE;
    public static String BEDROCK_USERNAME_ALLOWED_CHARACTERS;
    public static String JAVA_USERNAME_ALLOWED_CHARACTERS;
    public static String CODE;
    public static String ISOCODE_CHECK;
    public static String DB_HOSTNAME;
    public static String DB_PORT;
    public static String DB_DATABASE;
    public static String DB_USERNAME;
    public static String DB_PASSWORD;
    public static String URL;
    public static String HEADER;
    public static String FOOTER;
    public static String UNKNOWN;
    public static String SERVER;
    public static String CONSOLE;
    public static String DEFAULT_SKIN;
    public static String UPDATE_URL;
    public static String UUID_URL;
    public static String WEBHOOK_URL;

    /**
     * Read from a YAML sequence, with each element turned into text by String.valueOf. A scalar in
     * place of a sequence fails the cast to List and makes load return false.
     */
    public static String[] NOTIFICATIONS;

    /**
     * Boolean fields are assigned the parsed value unchanged, so the YAML value must be a boolean
     * or null; a string makes Field.set throw and load return false.
     * HostnameChecker.checkBlacklist unboxes LOCALHOST, so LOCALHOST must be non-null by the time
     * that check runs.
     */
    public static Boolean LOCALHOST;
    public static Boolean BEDROCK_USERNAME_CHECK;
    public static Boolean JAVA_USERNAME_CHECK;
    public static Boolean ADDRESS_CHECK_BLOCKED;
    public static Boolean AUTOMATIC;
    public static Boolean HOSTNAME_ENABLED;
    public static Boolean ANTIPROXY_ENABLED;
    public static Boolean ANTIVPN_ENABLED;
    public static Boolean SWITCH_ADDRESS;
    public static Boolean SWITCH_ISOCODE;
    public static Boolean ADDRESS_LIMITER_CHECK;
    public static Boolean SERVER_SHUTDOWN;
    public static Boolean SET_USE_CACHES;
    public static Boolean SEND_CONSOLE_ERROR;
    public static Boolean HIDE_ADDRESS;
    /**
     * The null initializer lasts only until load, which reads this field like every other public
     * static field and fails when its key is absent.
     */
    public static Boolean PLUGIN_DISABLED = null;

    /**
     * Assigned unchanged, so each value must parse as a YAML integer within int range. A decimal
     * such as 2.5 arrives as a Double and makes Field.set fail.
     */
    public static Integer BEDROCK_USERNAME_ALLOWED_MINIMUM;
    public static Integer JAVA_USERNAME_ALLOWED_MINIMUM;
    public static Integer BEDROCK_USERNAME_ALLOWED_MAXIMUM;
    public static Integer JAVA_USERNAME_ALLOWED_MAXIMUM;
    public static Integer MAX_COUNT;
    public static Integer SET_CONNECT_TIMEOUT;
    public static Integer SET_READ_TIMEOUT;
    public static Integer SET_SOCKET_TIMEOUT;

    public static String FAILED_TO_RETRIEVE_UUID;
    public static String NULL_ADDRESS_DETECTED;
    public static String ADDRESS_FORMAT_IS_INCORRECT;
    public static String IP_ADDRESS_IS_BLACKLISTED;
    public static String FAILED_TO_DECEIVE_THE_ADDRESS;
    public static String BLOCKED_ON_THE_SERVER_ISOCODE;
    public static String BLOCKED_ON_THE_SERVER_VPN;
    public static String BLOCKED_ON_THE_SERVER_PROXY;
    public static String IP_ADDRESS_SOCKET_IS_BLOCKED;
    public static String EXCESSIVE_CONNECTIONS_DETECTED_FROM_THIS_ADDRESS;
    public static String FAILED_TO_DECEIVE_THE_ISOCODE;
    public static String INCORRECT_USERNAME;
    public static String A_DATABASE_ERROR_OCCURRED;
    public static String COMMAND_DISABLED_KICK;
    public static String HOSTNAME_CANNOT_BE_NULL;
    public static String HOSTNAME_IS_BLOCKED;
    public static String THE_CHARACTER_IS_PROTECTED_RECONNECT;
    public static String THE_USER_IS_UNDER_PROTECTION;
    public static String YOU_DIDN_T_ENTER_AN_IP_ADDRESS;
    public static String CANNOT_END_WITH_A_DOT;
    public static String A_NULL_IP_ADDRESS_WAS_DETECTED;
    public static String IP_ADDRESS_MUST_INCLUDE_FOUR_SECTIONS;
    public static String IP_ADDRESSES_CAN_HAVE_VALUES_BETWEEN;
    public static String IP_ADDRESSES_MUST_CONSIST_OF_NUMERICAL_VALUES;
    public static String IP_ADDRESS_FORMAT_IS_INCORRECT;
    public static String INETADDRESS_NOT_FOUND;
    public static String THE_IP_ADDRESS_IS_BANNED;
    public static String THE_LOCAL_IP_ADDRESS_IS_BANNED;
    public static String THE_TEST_IP_ADDRESS_IS_BANNED;
    public static String NOT_LOCALHOST_IP_ADDRESS;
    public static String ADDRESS_LIMITER_NOTIFICATION;
    public static String ANTI_VPN_NOTIFICATION;
    public static String ANTI_COMMANDS_NOTIFICATION;
    public static String HOSTNAME_BLACKLIST_NOTIFICATION;
    public static String CONNECTION_UNSUCCESSFUL;
    public static String YOU_CANNOT_SEND_COMMANDS_FROM_THE_CONSOLE;
    public static String JSON_DATA_RETRIEVAL_STARTED;
    public static String SOCKET_DATA_RETRIEVAL_STARTED;
    public static String CHECKER_HELP;
    public static String PLEASE_CHECK_THE_CONSOLE;
    public static String YOU_DO_NOT_HAVE_ACCESS_TO_THIS_COMMAND;
    public static String UUID_DATA_RETRIEVAL_STARTED;
    public static String ADDED_TO_THE_BLACKLIST;
    public static String ADDED_TO_THE_BLACKLIST_BECAUSE_OF_THEM;
    public static String THE_RETRIEVAL_OF_THE_UUID_WAS_UNSUCCESSFUL;
    public static String USE_THIS_BEDROCK_USERNAME;
    public static String REMOVED_TO_THE_BLACKLIST;
    public static String REMOVED_TO_THE_BLACKLIST_BECAUSE_OF_THEM;
    public static String USER_IS_NOT_ON_THE_BLACKLIST;
    public static String YOU_ENTERED_THE_COMMAND_INCORRECTLY;
    public static String USERNAME_CANNOT_CONTAIN_SPECIAL_CHARACTERS;
    public static String USERNAME_CANNOT_BE_NULL_OR_EMPTY;
    public static String YOUR_USERNAME_SIZE_IS_INVALID;
    public static String THE_CHARACTER_FILTER_IS_SET_INCORRECTLY;
    public static String NO_ONE_IS_ON_THE_BLACKLIST;
    public static String ON_THE_BLACKLIST;
    public static String NO_REASON;
    public static String USERS_NOT_ON_BLACKLIST;
    public static String THE_WINDOW_NOT_FOUND;
    public static String MENU_UNBLACKLIST_SUCCESSFULLY;
    public static String MENU_UNBLACKLIST_UNSUCCESSFULLY;
    public static String THE_SLOT_CANNOT_BE_NULL;
    public static String THE_USERNAME_CANNOT_BE_NULL;
    public static String COMMAND_DISABLED_TEXT;
    public static String ADDRESS_DATA_CLEARED;
    public static String ADDRESS_NOT_FOUND;
    public static String ADDRESS_LIMITER_DISABLED;
    public static String FUNCTION_DISABLED;
    public static String RELOAD_SUCCESSFULLY;
    public static String RELOAD_HELP;
    public static String ADDRESS_LIMITER_HELP;
    public static String BLACKLIST_DATA_RETRIEVAL;
    public static String BLACKLIST_HELP;
    public static String PROTECTION_HELP;
    public static String USER_CHECK_SUCCESSFUL;
    public static String USER_CHECK_UNSUCCESSFUL;
    public static String PLAYER_SUCCESSFULLY_PROTECTED;
    public static String PROTECTION_FAILED;
    public static String PROTECTION_ADD_HELP;
    public static String USER_REMOVED_FROM_PROTECTION_SUCCESSFULLY;
    public static String PLAYER_NOT_UNDER_PROTECTION;
    public static String PROTECTION_REMOVE_HELP;
    public static String PROTECTION_DATA_RETRIEVAL;
    public static String PROTECTION_CHECK_HELP;
    public static String NO_ONE_IS_ON_THE_PROTECTION;
    public static String ON_THE_PROTECTION;
    public static String PROTECTION_LIST_HELP;
    public static String CUSTOM_KICK;

    //BlackList Menu
    public static String BLACKLIST_MENU_NAME;
    public static String BLACKLIST_MENU_SKULLITEM_NAME;
    /**
     * As a List field, this gets a new ArrayList copied from the YAML sequence. An empty value
     * parses as null, which makes the copy throw and load return false.
     */
    public static List<String> BLACKLIST_MENU_SKULLITEM_LORE;
    public static String BLACKLIST_MENU_NEXT;
    public static String BLACKLIST_MENU_PREVIOUS;
    //Unblacklist Menu
    public static String UNBLACKLIST_MENU_NAME;
    public static String UNBLACKLIST_MENU_UNBLACKLIST_ITEM_NAME;
    public static String UNBLACKLIST_MENU_BACK_ITEM_NAME;

    /**
     * Writes the default config.yml and customkick.yml from the jar when missing, then fills every
     * field from config.yml, whose keys are the field names. False on a broken file or a missing key.
     */
    public static boolean load(File dataFolder, Class<?> jarClass) {
        // Any exception inside this block, including I/O errors, bad casts and failed assignments,
        // is reported once below and turned into a false result.
        try {
            for (String name : new String[] {"config.yml", "customkick.yml"}) {
                File file = new File(dataFolder, name);
                // An existing file is never overwritten, so edits to it survive later loads.
                if (file.exists()) continue;
                // The folder is created only when a file has to be written; if creating it fails,
                // load returns false without printing an error.
                if (!dataFolder.exists() && !dataFolder.mkdirs()) return false;
                // The leading slash makes the name absolute on jarClass's classpath. If the
                // resource is absent, the stream is null and Files.copy throws, which ends in the
                // catch below.
                try (InputStream in = jarClass.getResourceAsStream("/" + name)) {
                    Files.copy(in, file.toPath());
                }
            }
            Map<?, ?> config;
            // The file is read as UTF-8 whatever the platform default charset is.
            try (Reader reader = Files.newBufferedReader(new File(dataFolder, "config.yml").toPath(), StandardCharsets.UTF_8)) {
                // The root must be a YAML mapping, and the two other cases both end in the catch.
                // A list root fails the cast to Map. An empty file yields null, so the later
                // containsKey call throws.
                config = new Yaml().load(reader);
            }
            // getFields returns only public fields, in no guaranteed order. Fields set before a
            // failing key keep their new values, so a false result can leave a mix of old and new
            // settings.
            for (Field field : CacheConf.class.getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) continue;
                // Keys must match field names exactly, case included, for example LOCALHOST: true.
                if (!config.containsKey(field.getName())) {
                    ConsoleUtils.sendError("&cError! &cMissing config key: &5" + field.getName());
                    return false;
                }
                Object value = config.get(field.getName());
                // For example, DB_PORT: 3306 parses as an Integer and is stored as "3306".
                // DB_PASSWORD: with no value parses as null and is stored as "".
                if (field.getType() == String.class) value = value == null ? "" : String.valueOf(value);
                else if (field.getType() == String[].class) value = ((List<?>) value).stream().map(String::valueOf).toArray(String[]::new);
                else if (field.getType() == List.class) value = new ArrayList<>((List<?>) value);
                // The receiver is null because every field here is static. A value whose type does
                // not fit the field, such as a String into an Integer field, throws
                // IllegalArgumentException.
                field.set(null, value);
            }
            return true;
        } catch (Exception exception) {
            // The exception's toString is shown, which gives its class name and message.
            ConsoleUtils.sendError("&cError! &cThe config file is invalid! &8(&5" + exception + "&8)");
            return false;
        }
    }
}
