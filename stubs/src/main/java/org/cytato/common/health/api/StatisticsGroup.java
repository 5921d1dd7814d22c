/*
 * Stand-in for the health service's API: where a statistics stands among the others.
 */
package org.cytato.common.health.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface StatisticsGroup {
	int order();
}
