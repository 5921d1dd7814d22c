/*
 * Prints a calendar after setting week 57, then the same instant as a Joda DateTime.
 */
package org.cytato.accounting.ut;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.joda.time.DateTime;

public class test {

	public test() {
	}

	public static void main(String[] args) {
		Calendar c = new GregorianCalendar();
		// The calendar is lenient by default, so an out-of-range week rolls forward into the next
		// year.
		c.set(Calendar.WEEK_OF_YEAR, 57);
		
		System.out.println(c);
		
		DateTime t = new DateTime(c);
		
		System.out.println(t);
		

	}

}
