/*
 * Stand-in for SQLibrary's MySQL class (no registry serves SQLibrary): only the members the
 * plug-in calls, over the MariaDB JDBC driver. open() throws when the server can't be reached.
 */
package lib.PatPeter.SQLibrary;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MySQL {

    private final Logger log;
    private final String prefix;
    private final String url;
    private final String username;
    private final String password;
    private Connection connection;

    public MySQL(Logger log, String prefix, String hostname, String port, String database,
            String username, String password) {
        this.log = log;
        this.prefix = prefix;
        // Plain connections, as SQLibrary makes: the driver would otherwise demand TLS.
        this.url = "jdbc:mariadb://" + hostname + ":" + port + "/" + database + "?sslMode=disable";
        this.username = username;
        this.password = password;
    }

    public Connection open() throws SQLException {
        connection = DriverManager.getConnection(url, username, password);
        return connection;
    }

    public void close() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            log.log(Level.WARNING, prefix + "Could not close the connection", e);
        }
    }

    public PreparedStatement prepare(String query) throws SQLException {
        if (connection == null) {
            throw new SQLException("The connection is not open");
        }
        return connection.prepareStatement(query);
    }

    /**
     * Runs a statement and gives its result set, or null when it has none or fails (the failure
     * is logged).
     */
    public ResultSet query(String query) {
        try {
            Statement statement = prepare(query);
            return ((PreparedStatement) statement).execute() ? statement.getResultSet() : null;
        } catch (SQLException e) {
            log.log(Level.WARNING, prefix + "Query failed: " + query, e);
            return null;
        }
    }

    public boolean checkTable(String table) {
        try (ResultSet tables = connection.getMetaData().getTables(connection.getCatalog(), null, table, null)) {
            return tables.next();
        } catch (SQLException e) {
            log.log(Level.WARNING, prefix + "Could not check the table " + table, e);
            return false;
        }
    }
}
