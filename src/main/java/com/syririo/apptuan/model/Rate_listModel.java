/*
 * Holds one rating entry's content, rate_time, score, user_name and reply, each stored unchanged
 * by its setter; reply has no getter.
 */
package com.syririo.apptuan.model;

public class Rate_listModel {
	private String content;
	private String rate_time;
	/**
	 * score is a double with no range enforced here; StarUtils.setDiscussStar clamps any value to
	 * 0-5 when picking stars.
	 */
	private double score;
	private String user_name;
	private String reply;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRate_time() {
		return rate_time;
	}

	public void setRate_time(String rate_time) {
		this.rate_time = rate_time;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

}
