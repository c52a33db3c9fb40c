// Stand-in for the Baidu route-search SDK: a driving route and its step type.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

public class DrivingRouteLine extends RouteLine {
	public static class DrivingStep extends RouteStep {
		public DrivingStep(String instructions) {
			super(instructions);
		}
	}
}
