/*
 * Holds a shop's rating summary: a double rating, a total count and one count for each star level
 * from 5 down to 1. All of them are plain fields with getters and setters. Nothing here checks
 * that rating_count equals the sum of the five level counts, or that the rating lies in any range,
 * so whoever fills the object keeps them consistent.
 */
package com.syririo.apptuan.model;

public class RateSummary {
	/**
	 * The only fractional value here; every count field is an int.
	 */
	private double rating;
	private int rating_count;
	private int rating_5_count;
	private int rating_4_count;
	private int rating_3_count;
	private int rating_2_count;
	private int rating_1_count;

	public double getRating() {
		return rating;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public int getRating_count() {
		return rating_count;
	}

	public void setRating_count(int rating_count) {
		this.rating_count = rating_count;
	}

	public int getRating_5_count() {
		return rating_5_count;
	}

	public void setRating_5_count(int rating_5_count) {
		this.rating_5_count = rating_5_count;
	}

	public int getRating_4_count() {
		return rating_4_count;
	}

	public void setRating_4_count(int rating_4_count) {
		this.rating_4_count = rating_4_count;
	}

	public int getRating_3_count() {
		return rating_3_count;
	}

	public void setRating_3_count(int rating_3_count) {
		this.rating_3_count = rating_3_count;
	}

	public int getRating_2_count() {
		return rating_2_count;
	}

	public void setRating_2_count(int rating_2_count) {
		this.rating_2_count = rating_2_count;
	}

	public int getRating_1_count() {
		return rating_1_count;
	}

	public void setRating_1_count(int rating_1_count) {
		this.rating_1_count = rating_1_count;
	}

}
