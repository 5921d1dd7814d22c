/*
 * Checks against a local PostgreSQL database that DatabaseSchema.createIfMissing can run twice on
 * one connection and leaves exactly the three expected tables, inside a scratch schema that is
 * dropped afterwards.
 */
package org.cytato.accounting.utility.postgresql;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

public class DatabaseSchemaTest {

	private static final String SCHEMA = "accounting_schema_test";

	@Test
	public void createdTwiceLeavesOneSchema() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://localhost:5432/test", "postgres", "");
				Statement s = c.createStatement()) {
			s.execute("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
			s.execute("CREATE SCHEMA " + SCHEMA);
			// Tables created without a schema name land in the scratch schema.
			s.execute("SET search_path TO " + SCHEMA);
			// These statements ran under auto-commit, so the schema is committed before
			// createIfMissing runs in a transaction.
			c.setAutoCommit(false);
			try {
				DatabaseSchema.createIfMissing(c);
				DatabaseSchema.createIfMissing(c);
				try (PreparedStatement tables = c.prepareStatement(
						"SELECT table_name FROM information_schema.tables WHERE table_schema = ? ORDER BY 1")) {
					tables.setString(1, SCHEMA);
					StringBuilder names = new StringBuilder();
					try (ResultSet r = tables.executeQuery()) {
						while (r.next())
							names.append(r.getString(1)).append(' ');
					}
					// The names are sorted, and each is followed by a space, including the last.
					assertEquals("aggregated_job_usage_record aggregated_service_usage_record aggregated_storage_usage_record ",
							names.toString());
				}
			} finally {
				// Switching auto-commit back on commits the open transaction, so the DROP runs on
				// its own.
				c.setAutoCommit(true);
				s.execute("DROP SCHEMA " + SCHEMA + " CASCADE");
			}
		}
	}
}
