package org.cytato.accounting.utility.postgresql;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Connections to one accounting database; the first one makes sure its schema is in place.
 */
public class RecordToDBConnection {

	private final String url;
	private final String username;
	private final String password;
	private boolean schemaChecked = false;

	public RecordToDBConnection(String url, String username, String password) {
		this.url = url;
		this.username = username;
		this.password = password;
	}

	/** A new connection with auto-commit off. */
	public synchronized Connection getConnection() throws Exception {
		Connection connection = DriverManager.getConnection(url, username, password);
		connection.setAutoCommit(false);
		if (!schemaChecked) {
			DatabaseSchema.createIfMissing(connection);
			// This is set only after createIfMissing returns, so a failed check is retried on the
			// next call.
			schemaChecked = true;
		}
		return connection;
	}
}
