/*
 * JAXB root element that wraps a sorted set of per-value filter counters. The no-argument
 * constructor lets JAXB create it and leaves the set null until setRating runs.
 */
package org.cytato.accounting.datamodel.reports.aggregation;

import java.util.TreeSet;

import javax.xml.bind.annotation.XmlRootElement;

import org.cytato.accounting.datamodel.adapter.EntryFilterRating;

/** Defines each filtered value and its counter*/
@XmlRootElement
public class FilterRating {
	
	/**
	 * Iteration order follows whatever ordering the supplied TreeSet was built with.
	 */
	private TreeSet<EntryFilterRating> rating;
	
	//CONSTRUCTOR
	public FilterRating() { }
	
	public FilterRating(TreeSet<EntryFilterRating> rating) {
		super();
		// Keeps the caller's set reference, so the caller's later changes show here.
		this.rating = rating;
	}

	public TreeSet<EntryFilterRating> getRating() {
		return rating;
	}

	public void setRating(TreeSet<EntryFilterRating> rating) {
		this.rating = rating;
	}

	@Override
	public String toString() {
		return "FilterRating [rating=" + rating + "]";
	}
	
}
