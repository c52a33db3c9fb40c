// Stand-in for the Baidu route-search SDK: query of a transit route search.
package com.baidu.mapapi.search.route;

public class TransitRoutePlanOption {
	PlanNode from, to;

	public TransitRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public TransitRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}

	/** The city does not change a straight route. */
	public TransitRoutePlanOption city(String city) {
		// Unlike the Baidu SDK, the city is not stored.
		return this;
	}
}
