package org.cytato.accounting.security.authz;

import org.cytato.accounting.exception.NotFoundException;

/**
 * The actions a role may allow.
 */
public enum Action {
	READ_RECORD,
	WRITE_RECORD;

	/**
	 * Matches the name ignoring case, so "read_record" gives READ_RECORD.
	 */
	public static Action getAction(String name) throws NotFoundException {
		for (Action a : values()) {
			if (a.name().equalsIgnoreCase(name))
				return a;
		}
		throw new NotFoundException(String.format("Action '%s' not found", name));
	}
}
