// Stand-in for the Baidu route-search SDK: one step of a route, with its instruction text.
package com.baidu.mapapi.search.core;

public class RouteStep {
	private final String instructions;

	public RouteStep(String instructions) {
		this.instructions = instructions;
	}

	public String getInstructions() {
		return instructions;
	}
}
