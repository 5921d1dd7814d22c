/*
 * Typed lookups of configuration values by key, with optional defaults for boolean and integer
 * values.
 */
package org.cytato.accounting.webservice.configuration;

import java.util.List;

public interface RawConfiguration {
	String getString(String key);
	Boolean getBoolean(String key);
	Boolean getBoolean(String key, Boolean defaultValue);
	Integer getInt(String key);
	Integer getInt(String key, Integer defaultValue);
	List<Object> getList(String key);
}
