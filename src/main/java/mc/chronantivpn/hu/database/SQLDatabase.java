/*
 * Keeps a guard list (one stored address per username) and a blacklist (username, uuid, address,
 * reason) in a MySQL or MariaDB database over one shared JDBC connection. Each public method hands
 * a Task to run, which returns false at once when there is no connection and otherwise executes
 * the task on a worker thread. call turns an SQLException into a logged error plus a fallback
 * value, and the result reaches the consumer directly or on the main thread. Found rows come back
 * as string arrays whose first element is "true" or "false".
 */
package mc.chronantivpn.hu.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.ConsoleUtils;
import mc.chronantivpn.hu.utils.PlatformUtils;

public class SQLDatabase {

    /**
     * Lets lambdas throw SQLException so that call can catch it in one place.
     */
    private interface Task<T> {
        T run() throws SQLException;
    }

    private final PlatformUtils platformUtils;
    private final String url;
    private final String username;
    private final String password;
    /**
     * Volatile because run and checkDisconnect read it without the lock that connect holds.
     */
    private volatile Connection connection;

    public SQLDatabase(PlatformUtils platformUtils, String host, String port, String database, String username, String password) {
        this.platformUtils = platformUtils;
        this.username = username;
        this.password = password;
        String type = "mysql";
        // Uses the MariaDB driver when it is on the classpath; otherwise the URL names mysql.
        try {
            Class.forName("org.mariadb.jdbc.Driver");
            type = "mariadb";
        } catch (ClassNotFoundException ignored) {}
        this.url = "jdbc:" + type + "://" + host + ":" + port + "/" + database;
        // With no host the URL is still built but no connection is opened, so every run call
        // returns false.
        if (host == null || host.isEmpty()) return;
        try {
            connect();
        } catch (SQLException ex) {
            ConsoleUtils.sendError("&cError! &cDatabase connection failed! &8(&5" + ex.getMessage() + "&8)");
        }
    }

    /** Reopens the connection when the server dropped it (e.g. wait_timeout). */
    private synchronized Connection connect() throws SQLException {
        // isValid waits up to 2 seconds, and a closed or timed-out connection is replaced before
        // use.
        if (connection == null || !connection.isValid(2)) connection = DriverManager.getConnection(url, username, password);
        return connection;
    }

    public boolean checkDisconnect() {
        return connection == null;
    }

    public void closeConnection() {
        try {
            if (connection != null) connection.close();
        } catch (SQLException ignored) {}
        connection = null;
    }

    public void initializeDatabaseTables() {
        // Runs on the calling thread through call rather than run; the summed update counts are
        // discarded, and 0 is the fallback.
        call(() -> update("CREATE TABLE IF NOT EXISTS chronantivpn_blacklist (username VARCHAR(64) PRIMARY KEY, uuid VARCHAR(36), address VARCHAR(64), reason TEXT)") +
                update("CREATE TABLE IF NOT EXISTS chronantivpn_protection (username VARCHAR(64) PRIMARY KEY, uuid VARCHAR(36), address VARCHAR(64))"), 0);
    }

    private int update(String sql, String... values) throws SQLException {
        try (PreparedStatement statement = prepare(sql, values)) {
            return statement.executeUpdate();
        }
    }

    private List<String[]> query(String sql, String... values) throws SQLException {
        List<String[]> rows = new ArrayList<>();
        try (PreparedStatement statement = prepare(sql, values); ResultSet result = statement.executeQuery()) {
            int columns = result.getMetaData().getColumnCount();
            while (result.next()) {
                String[] row = new String[columns];
                // Each row is copied as strings using JDBC's 1-based column index; a query with no
                // rows gives an empty list.
                for (int i = 0; i < columns; i++) row[i] = result.getString(i + 1);
                rows.add(row);
            }
        }
        return rows;
    }

    private PreparedStatement prepare(String sql, String... values) throws SQLException {
        // The caller owns and closes the statement; each value is bound as a string, in order, to
        // the ? placeholders.
        PreparedStatement statement = connect().prepareStatement(sql);
        for (int i = 0; i < values.length; i++) statement.setString(i + 1, values[i]);
        return statement;
    }

    private <T> T call(Task<T> task, T fail) {
        try {
            return task.run();
        } catch (SQLException ex) {
            ConsoleUtils.sendError("&cError! &cDatabase query failed! &8(&5" + ex.getMessage() + "&8)");
            return fail;
        }
    }

    /** Async task; its result (fail on error) goes to the handler. */
    private <T> boolean run(Task<T> task, T fail, Consumer<T> handler) {
        // False means nothing was scheduled and the handler will not be called.
        if (connection == null) return false;
        platformUtils.runTaskAsynchronously(() -> handler.accept(call(task, fail)));
        return true;
    }

    private <T> boolean run(Task<T> task, T fail, Consumer<T> consumer, boolean sync) {
        // Wraps the consumer so that a sync request delivers the value on the main thread.
        return run(task, fail, value -> platformUtils.callback(consumer, value, sync));
    }

    public boolean checkIPGuard(String username, String uuid, String address, Consumer<Boolean> consumer, boolean sync) {
        return run(() -> {
            List<String[]> rows = query("SELECT address FROM chronantivpn_protection WHERE username = ?", username);
            // True only when the username already has a guarded address and that address differs
            // from this one; an unguarded name passes.
            return !rows.isEmpty() && !address.equals(rows.get(0)[0]);
        }, false, consumer, sync);
    }

    public boolean getReason(String username, String uuid, String address, Consumer<String[]> consumer, boolean sync) {
        return run(() -> {
            // A match on any one of username, uuid or address counts, and the reason from the
            // first row is returned.
            List<String[]> rows = query("SELECT reason FROM chronantivpn_blacklist WHERE username = ? OR uuid = ? OR address = ?", username, uuid, address);
            return rows.isEmpty() ? new String[]{"false", null} : new String[]{"true", rows.get(0)[0]};
        }, new String[]{"false", null}, consumer, sync);
    }

    public boolean setGuard(String username, String uuid, String address, Consumer<Boolean> consumer, boolean sync) {
        // username is the primary key, so REPLACE overwrites an existing guard; any positive count
        // means success.
        return run(() -> update("REPLACE INTO chronantivpn_protection (username, uuid, address) VALUES (?, ?, ?)", username, uuid, address) > 0, false, consumer, sync);
    }

    public boolean removeUsernameGuard(String username, Consumer<Boolean> consumer, boolean sync) {
        return run(() -> update("DELETE FROM chronantivpn_protection WHERE username = ?", username) > 0, false, consumer, sync);
    }

    public boolean getIPGuard(String username, Consumer<String[]> consumer, boolean sync) {
        // Layout is found flag, username, uuid, address; on a miss or an error the requested
        // username stays in slot 1.
        String[] fail = {"false", username, null, null};
        return run(() -> {
            List<String[]> rows = query("SELECT username, uuid, address FROM chronantivpn_protection WHERE username = ?", username);
            return rows.isEmpty() ? fail : new String[]{"true", rows.get(0)[0], rows.get(0)[1], rows.get(0)[2]};
        }, fail, consumer, sync);
    }

    public boolean getFormatIPGuard(Consumer<String> consumer, boolean sync) {
        // This uses the three-argument run, so rows arrive on the worker thread. Each row goes to
        // the consumer separately as "username (uuid) address", or the single empty-list message
        // goes instead.
        return run(() -> query("SELECT username, uuid, address FROM chronantivpn_protection"), new ArrayList<String[]>(), rows -> {
            if (rows.isEmpty()) platformUtils.callback(consumer, CacheConf.NO_ONE_IS_ON_THE_PROTECTION, sync);
            for (String[] row : rows) platformUtils.callback(consumer, row[0] + " (" + row[1] + ") " + row[2], sync);
        });
    }

    public boolean setBlacklist(String username, String uuid, String address, String reason, Consumer<Boolean> consumer, boolean sync) {
        return run(() -> update("REPLACE INTO chronantivpn_blacklist (username, uuid, address, reason) VALUES (?, ?, ?, ?)", username, uuid, address, reason) > 0, false, consumer, sync);
    }

    public boolean removeBlacklist(String username, Consumer<Boolean> consumer, boolean sync) {
        return run(() -> update("DELETE FROM chronantivpn_blacklist WHERE username = ?", username) > 0, false, consumer, sync);
    }

    public boolean getBlacklist(String username, Consumer<String[]> consumer, boolean sync) {
        // Same layout as getIPGuard, with the reason in slot 4.
        String[] fail = {"false", username, null, null, null};
        return run(() -> {
            List<String[]> rows = query("SELECT username, uuid, address, reason FROM chronantivpn_blacklist WHERE username = ?", username);
            return rows.isEmpty() ? fail : new String[]{"true", rows.get(0)[0], rows.get(0)[1], rows.get(0)[2], rows.get(0)[3]};
        }, fail, consumer, sync);
    }

    public boolean getBlacklists(Consumer<List<String[]>> consumer, boolean sync) {
        // An error and an empty table both deliver an empty list.
        return run(() -> query("SELECT username, uuid, address, reason FROM chronantivpn_blacklist"), new ArrayList<>(), consumer, sync);
    }
}
