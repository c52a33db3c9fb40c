// Stand-in for the Baidu route-search SDK: a planned route (ends, length in metres, time in seconds, steps).
package com.baidu.mapapi.search.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Not generic: TuanApplication keeps lines as plain RouteLine, so the step type is chosen where a
 * step is read (Steps.get infers it from the variable it is assigned to).
 */
public class RouteLine {
	private RouteNode starting, terminal;
	private int distance, duration;
	private final Steps steps = new Steps();

	public void set(RouteNode starting, RouteNode terminal, int distance, int duration) {
		this.starting = starting;
		this.terminal = terminal;
		this.distance = distance;
		this.duration = duration;
	}

	public String getTitle() {
		return "约" + (duration + 59) / 60 + "分钟";
	}

	public int getDistance() {
		return distance;
	}

	public int getDuration() {
		return duration;
	}

	public RouteNode getStarting() {
		return starting;
	}

	public RouteNode getTerminal() {
		return terminal;
	}

	public Steps getAllStep() {
		return steps;
	}

	public static class Steps {
		private final List<RouteStep> list = new ArrayList<RouteStep>();

		public void add(RouteStep step) {
			list.add(step);
		}

		public int size() {
			return list.size();
		}

		@SuppressWarnings("unchecked")
		public <S extends RouteStep> S get(int i) {
			return (S) list.get(i);
		}
	}
}
