/*
 * Stand-in for the health service's API: one figure of a statistics, a number, an instant, or a
 * map of named counts (a distribution or a series of values).
 */
package org.cytato.common.health.api;

import java.time.Instant;
import java.util.Map;

public class Figure {

	private final String id;
	private final String title;
	private final Object value;

	private Figure(String id, String title, Object value) {
		this.id = id;
		this.title = title;
		this.value = value;
	}

	public static Figure number(String id, String title, long value) {
		return new Figure(id, title, value);
	}

	public static Figure instant(String id, String title, Instant value) {
		return new Figure(id, title, value);
	}

	public static Figure distribution(String id, String title, Map<String, Long> value) {
		return new Figure(id, title, value);
	}

	public static Figure values(String id, String title, Map<String, Long> value) {
		return new Figure(id, title, value);
	}

	public String getId() {
		return id;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		return title + " (" + id + "): " + value;
	}
}
