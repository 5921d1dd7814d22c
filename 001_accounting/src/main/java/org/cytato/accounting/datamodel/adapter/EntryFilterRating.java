/*
 * Pairs a name with a number and orders the pairs by that number, highest first, then by name.
 */
package org.cytato.accounting.datamodel.adapter;

/**
 * A filter value and its total; the highest totals come first.
 */
public class EntryFilterRating implements Comparable<EntryFilterRating> {

	private String name;
	private double value;

	public EntryFilterRating(String name, double value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public double getValue() {
		return value;
	}

	@Override
	public int compareTo(EntryFilterRating o) {
		// The arguments are swapped to give descending order: (b,5), (a,5), (c,7) sort as c=7.0,
		// a=5.0, b=5.0.
		int out = Double.compare(o.value, value);
		return out != 0 ? out : name.compareTo(o.name);
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}

}
