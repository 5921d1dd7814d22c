/*
 * Stand-in for the health service's API: a statistics that the health service computes.
 */
package org.cytato.common.health.api;

import java.time.Duration;
import java.util.List;

public interface Statistics {

	String id();

	String title();

	String description();

	/** How long computed figures stay valid; null: computed on every request. */
	default Duration refresh() {
		return null;
	}

	List<Figure> compute() throws Exception;
}
