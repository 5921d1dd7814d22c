package org.cytato.accounting.usagetracker.persistence;

import static org.junit.Assert.assertEquals;

import java.util.Set;

import org.junit.Test;

public class ResultSetTest {

	private static final long DAY = 24 * 3600 * 1000L;

	@Test
	public void sumsLevelsPerDimensionValueOverTime() throws Exception {
		ResultSet rs = new ResultSet("resourceOwner");
		rs.add(new Record("alice", "c1", "blob", "testing", 0L, 10D));
		rs.add(new Record("alice", "c2", "blob", "testing", 2 * DAY, 20D));
		rs.add(new Record("alice", "c1", "blob", "testing", 4 * DAY, 1D));
		rs.add(new Record("bob", "c1", "blob", "testing", DAY, 7D));

		assertEquals(Set.of("alice", "bob"), rs.getDimensionValues());
		// At one day in, alice has only c1's 10; c2 starts at two days.
		assertEquals(10D, rs.getSumAt("alice", DAY), 0);
		// At three days the sum is c1 10 + c2 20 = 30.
		assertEquals(30D, rs.getSumAt("alice", 3 * DAY), 0);
		// a level holds until its combination gets a new one
		assertEquals(21D, rs.getSumAt("alice", 4 * DAY), 0);
		// Before bob's first level his sum is 0.
		assertEquals(0D, rs.getSumAt("bob", DAY - 1), 0);
		// daily boundaries 1, 2 and 3 days in: (10 + 30 + 30) / 3
		assertEquals(70D / 3, rs.getAverageInRange("alice", 0L, 3 * DAY), 1e-9);
		// a last interval of half a day weighs half, over 2.5 days: (10 + 30 + 30 / 2) / 2.5
		assertEquals(22D, rs.getAverageInRange("alice", 0L, 5 * DAY / 2), 1e-9);
		// The window spans the 2-day change: 10 just before it and 30 just after.
		assertEquals(10D, rs.getMinInRange("alice", 2 * DAY - 5, 2 * DAY + 5), 0);
		assertEquals(30D, rs.getMaxInRange("alice", 2 * DAY - 5, 2 * DAY + 5), 0);
	}
}
