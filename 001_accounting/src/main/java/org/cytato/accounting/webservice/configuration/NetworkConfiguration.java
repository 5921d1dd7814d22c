/*
 * Proxy host, port and credentials derived from raw configuration keys.
 */
package org.cytato.accounting.webservice.configuration;

public interface NetworkConfiguration extends RawConfiguration{
	String getProxyHost();
	String getProxyPort();
	String getProxyUser();
	String getProxyPassword();
}
