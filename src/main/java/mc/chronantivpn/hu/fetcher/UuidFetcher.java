/*
 * Validates player names against the configured rules and resolves a name to a UUID string.
 * isValidName reports each failed rule through send, which messages the sender when asked and
 * always yields false. The UUID lookup either derives the id locally or asks a web service on a
 * worker thread, and delivers CacheConf.UNKNOWN when that fails.
 */
package mc.chronantivpn.hu.fetcher;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.PatternSyntaxException;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.ConsoleUtils;
import mc.chronantivpn.hu.utils.PlatformUtils;

public class UuidFetcher {

    private final PlatformUtils platformUtils;
    /**
     * Boxed so that a null argument is rejected by the constructor check.
     */
    private final Boolean onlineMode;

    public UuidFetcher(PlatformUtils platformUtils, Boolean onlineMode) {
        if ((this.platformUtils = platformUtils) == null || (this.onlineMode = onlineMode) == null) throw new NullPointerException("UuidFetcher class failed to load!");
    }

    /**
     * Bedrock names start with "."; their length and characters are checked without that prefix.
     */
    public boolean isValidName(Object sender, String name, boolean sendMessage) {
        if (name == null || name.isEmpty()) return send(sender, CacheConf.USERNAME_CANNOT_BE_NULL_OR_EMPTY, name, sendMessage);
        boolean bedrock = name.startsWith(".");
        // When the check for that edition is switched off, any non-empty name passes.
        if (!(bedrock ? CacheConf.BEDROCK_USERNAME_CHECK : CacheConf.JAVA_USERNAME_CHECK)) return true;
        String body = bedrock ? name.substring(1) : name;
        int minimum = bedrock ? CacheConf.BEDROCK_USERNAME_ALLOWED_MINIMUM : CacheConf.JAVA_USERNAME_ALLOWED_MINIMUM;
        int maximum = bedrock ? CacheConf.BEDROCK_USERNAME_ALLOWED_MAXIMUM : CacheConf.JAVA_USERNAME_ALLOWED_MAXIMUM;
        // Example: with minimum 3 and maximum 16, "ab" fails here; a lone "." has an empty body.
        if (body.length() < minimum || body.length() > maximum)
            return send(sender, CacheConf.YOUR_USERNAME_SIZE_IS_INVALID.replace("%minimum%", String.valueOf(minimum)).replace("%maximum%", String.valueOf(maximum)), name, sendMessage);
        try {
            // The configured characters form the body of a regex character class, so a value like
            // a-z0-9_ allows only those characters. A malformed value throws, which the catch
            // below handles.
            if (!body.matches("[" + (bedrock ? CacheConf.BEDROCK_USERNAME_ALLOWED_CHARACTERS : CacheConf.JAVA_USERNAME_ALLOWED_CHARACTERS) + "]+"))
                return send(sender, CacheConf.USERNAME_CANNOT_CONTAIN_SPECIAL_CHARACTERS, name, sendMessage);
        } catch (PatternSyntaxException exception) {
            ConsoleUtils.sendError(CacheConf.THE_CHARACTER_FILTER_IS_SET_INCORRECTLY);
            return send(sender, CacheConf.THE_CHARACTER_FILTER_IS_SET_INCORRECTLY, name, sendMessage);
        }
        return true;
    }

    /**
     * Offline mode derives the UUID from the name; online mode asks UUID_URL. UNKNOWN on failure.
     */
    public boolean getOfflineUuid(Object sender, String username, boolean sendMessage, Consumer<String> callback, boolean sync) {
        if (!onlineMode) {
            // The same name always yields the same name-based UUID, computed at once on the
            // current thread or handed to the main thread when sync is set.
            platformUtils.callback(callback, UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(StandardCharsets.UTF_8)).toString(), sync);
            return true;
        }
        platformUtils.runTaskAsynchronously(() -> {
            JsonObject json = JsonFetcher.read(CacheConf.UUID_URL.replace("%name%", username));
            JsonElement id = json == null ? null : json.get("id");
            // Only 32 hex digits are accepted. Example: 0123456789abcdef0123456789abcdef becomes
            // 01234567-89ab-cdef-0123-456789abcdef.
            String uuid = id != null && id.isJsonPrimitive() && id.getAsString().matches("[0-9a-fA-F]{32}") ?
                    id.getAsString().replaceFirst("(.{8})(.{4})(.{4})(.{4})(.{12})", "$1-$2-$3-$4-$5").toLowerCase() : CacheConf.UNKNOWN;
            if (isUnresolved(uuid) && sendMessage) platformUtils.sendMessage(sender, CacheConf.THE_RETRIEVAL_OF_THE_UUID_WAS_UNSUCCESSFUL);
            platformUtils.callback(callback, uuid, sync);
        });
        return true;
    }

    public boolean isUnresolved(String uuid) {
        return uuid == null || uuid.isEmpty() || uuid.equals(CacheConf.UNKNOWN);
    }

    private boolean send(Object sender, String message, String name, boolean sendMessage) {
        // String.valueOf keeps a null name from failing the replacement.
        if (sendMessage) platformUtils.sendMessage(sender, message.replace("%username%", String.valueOf(name)));
        return false;
    }
}
