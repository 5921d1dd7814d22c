/*
 * Stand-in for the document store library's PostgreSQL backend: a marker that names the backend.
 */
package org.cytato.documentstore.persistence;

public class PersistencePostgreSQL {
}
