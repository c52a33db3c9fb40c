// Stand-in for the Baidu route-search SDK: a walking route and its step type.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

public class WalkingRouteLine extends RouteLine {
	public static class WalkingStep extends RouteStep {
		public WalkingStep(String instructions) {
			super(instructions);
		}
	}
}
