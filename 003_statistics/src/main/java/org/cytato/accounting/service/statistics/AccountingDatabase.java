package org.cytato.accounting.service.statistics;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.cytato.accounting.utility.postgresql.RecordToDBConnection;
import org.cytato.accounting.utility.postgresql.RecordToDBFields;
import org.cytato.accounting.utility.postgresql.RecordToDBMapping;
import org.cytato.documentstore.persistence.PersistenceBackendConfiguration;
import org.cytato.documentstore.persistence.PersistencePostgreSQL;
import org.cytato.documentstore.records.AggregatedRecord;

/**
 * Small helper to run SQL queries against the accounting database. The
 * database configuration is read through the documentstore's
 * PersistenceBackendConfiguration for PostgreSQL.
 */
final class AccountingDatabase {

	private static RecordToDBMapping mapping;

	private AccountingDatabase() {
	}

	/**
	 * Returns the connection info of the given record class, registering the
	 * class in the mapping on first use.
	 */
	private static synchronized RecordToDBConnection connectionInfo(Class<? extends AggregatedRecord<?, ?>> clz)
			throws Exception {

		// The mapping is created lazily and only inside this synchronized method, so concurrent
		// first calls never build two mappings.
		if (mapping == null) {
			mapping = new RecordToDBMapping();
		}

		RecordToDBConnection info = mapping.getRecordDBInfo(clz);

		// A class is registered with the PostgreSQL backend configuration only the first time it
		// is seen; later calls reuse the stored connection info.
		if (info == null) {
			PersistenceBackendConfiguration configuration = PersistenceBackendConfiguration
					.getInstance(PersistencePostgreSQL.class);

			// Fails here rather than registering the class with no configuration, which would
			// leave later lookups null.
			if (configuration == null) {
				throw new IllegalStateException("no configuration of the accounting database was found");
			}

			mapping.addRecordToDB(clz, configuration);

			info = mapping.getRecordDBInfo(clz);
		}

		return info;
	}

	/** The DB table where the aggregated records of the given class are stored */
	static String table(Class<? extends AggregatedRecord<?, ?>> clz) throws Exception {
		// Static lookup: unlike query, this does not register the class or need the database
		// configuration.
		RecordToDBFields fields = RecordToDBMapping.getRecordToDBFields(clz);
		return fields.getTableName();
	}

	/** Runs a query and returns the result of the last processed row */
	static <T> T query(Class<? extends AggregatedRecord<?, ?>> clz, String sql, RowReader<T> reader)
			throws Exception {

		// Stays null when the query returns no rows.
		T last = null;

		try (Connection connection = connectionInfo(clz).getConnection();
				PreparedStatement statement = connection.prepareStatement(sql);
				ResultSet resultSet = statement.executeQuery()) {

			// Every row is handed to the reader, but only the value from the last one is kept;
			// readers that collect into a map rely on being called per row.
			while (resultSet.next()) {
				last = reader.read(resultSet);
			}

			// The query only reads, so the transaction is rolled back
			connection.rollback();
		}

		return last;
	}

	@FunctionalInterface
	interface RowReader<T> {
		T read(ResultSet resultSet) throws Exception;
	}
}
