/*
 * Stand-in for the health service, the host that loads the statistics: computes the Statistics
 * classes named on the command line in @StatisticsGroup order and prints each one's figures.
 */
package org.cytato.stubs.health;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.cytato.common.health.api.Figure;
import org.cytato.common.health.api.Statistics;
import org.cytato.common.health.api.StatisticsGroup;

public class StatisticsHost {

	public static void main(String[] args) throws Exception {
		List<Statistics> all = new ArrayList<>();
		for (String name : args)
			all.add((Statistics) Class.forName(name).getDeclaredConstructor().newInstance());
		all.sort(Comparator.comparingInt(s -> {
			StatisticsGroup group = s.getClass().getAnnotation(StatisticsGroup.class);
			return group == null ? Integer.MAX_VALUE : group.order();
		}));
		for (Statistics statistics : all) {
			System.out.println(statistics.title());
			for (Figure figure : statistics.compute())
				System.out.println("  " + figure);
		}
	}
}
