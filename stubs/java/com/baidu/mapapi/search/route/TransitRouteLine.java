// Stand-in for the Baidu route-search SDK: a transit route and its step type.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

public class TransitRouteLine extends RouteLine {
	public static class TransitStep extends RouteStep {
		public TransitStep(String instructions) {
			super(instructions);
		}
	}
}
