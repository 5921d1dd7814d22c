/*
 * Keeps a RecordToDBConnection per aggregated record class, built from the URL, username and
 * password of a backend configuration. getRecordToDBFields creates a new table-name holder on each
 * call.
 */
package org.cytato.accounting.utility.postgresql;

import java.util.HashMap;
import java.util.Map;

import org.cytato.documentstore.persistence.PersistenceBackendConfiguration;
import org.cytato.documentstore.records.AggregatedRecord;

/**
 * The database each record class is stored in.
 */
public class RecordToDBMapping {

	/**
	 * Holds one entry per class; adding a class again replaces its connection holder, and with it
	 * the flag that the schema was checked.
	 */
	private final Map<Class<?>, RecordToDBConnection> connections = new HashMap<>();

	public static RecordToDBFields getRecordToDBFields(Class<? extends AggregatedRecord<?, ?>> clz) {
		return new RecordToDBFields(clz);
	}

	/** Null until the class is added. */
	public RecordToDBConnection getRecordDBInfo(Class<? extends AggregatedRecord<?, ?>> clz) {
		return connections.get(clz);
	}

	public void addRecordToDB(Class<? extends AggregatedRecord<?, ?>> clz, PersistenceBackendConfiguration configuration) {
		connections.put(clz, new RecordToDBConnection(configuration.getProperty("URL"),
				configuration.getProperty("username"), configuration.getProperty("password")));
	}
}
