/*
 * Stand-in for the document store library's aggregated record type.
 */
package org.cytato.documentstore.records;

public interface AggregatedRecord<A extends AggregatedRecord<A, R>, R> {
}
