package org.cytato.accounting.utility.postgresql;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The database schema
 *
 */
public class DatabaseSchema {
	
	private static final Logger logger = LoggerFactory.getLogger(DatabaseSchema.class);
	
	public static final String SCHEMA_SCRIPT = "accounting-schema.sql";
	
	/**
	 * The key for the lock that serialises the schema creation.
	 */
	protected static final long SCHEMA_LOCK_KEY = 7017561974736057447L;

	/**
	 * Creates the schema if it is missing.
	 * @param connection the connection.
	 * @throws  Exception if something goes wrong.
	 */
	public static void createIfMissing(Connection connection) throws Exception {
		String script = readScript();
		try (Statement statement = connection.createStatement()){
			// Transaction-scoped advisory lock: concurrent callers wait here, so only one runs the
			// script at a time. The lock is released on the commit or rollback below, so the
			// connection must not be in auto-commit mode.
			statement.execute("SELECT pg_advisory_xact_lock(" + SCHEMA_LOCK_KEY + ")");
			statement.execute(script);
			connection.commit();
			
			logger.debug("The schema of the accounting database is in place");
		}catch (Exception e) {
			// Undoes any partial schema change and releases the advisory lock before the exception
			// is rethrown.
			connection.rollback();
			throw e;
		}
	}

	protected static String readScript() throws Exception {
		ClassLoader classLoader = DatabaseSchema.class.getClassLoader();
		try (InputStream inputStream = classLoader.getResourceAsStream(SCHEMA_SCRIPT)){
			if (inputStream == null) {
				String message = String.format("The script %s is not in the resources", SCHEMA_SCRIPT);
				throw new Exception(message);
			}
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
			try (BufferedReader reader = new BufferedReader(inputStreamReader)) {
				StringBuilder stringBuilder = new StringBuilder();
				String line;
	 
				while ((line = reader.readLine()) != null) {
					// Line breaks are restored so that SQL line comments in the script end where
					// they did in the file.
					stringBuilder.append(line).append("\n");
				}
				return stringBuilder.toString();
			} 
		}
	}	
}
