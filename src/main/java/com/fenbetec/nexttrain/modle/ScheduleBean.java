/*
 * One train as TravelInfoController builds it from the schedule service: text fields copied as the
 * service sends them, the arrival time parsed to a Date, and the direction it was listed under.
 */
package com.fenbetec.nexttrain.modle;

import java.util.Date;

/**
 * One train of the next-train answer: its order, destination code, platform, arrival time,
 * minutes to arrival (ttnt) and validity flag.
 */
public class ScheduleBean {

	private String seq;
	private String dest;
	private String plat;
	/**
	 * Parsed from "yyyy-MM-dd HH:mm:ss" in the default time zone.
	 */
	private Date time;
	private String ttnt;
	/**
	 * "" when the service sends no "valid" field.
	 */
	private String isValid;
	/**
	 * True for trains from the "UP" list, false for "DOWN".
	 */
	private boolean up;

	public String getSeq() {
		return seq;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	public String getDest() {
		return dest;
	}

	public void setDest(String dest) {
		this.dest = dest;
	}

	public String getPlat() {
		return plat;
	}

	public void setPlat(String plat) {
		this.plat = plat;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getTtnt() {
		return ttnt;
	}

	public void setTtnt(String ttnt) {
		this.ttnt = ttnt;
	}

	public String getIsValid() {
		return isValid;
	}

	public void setIsValid(String isValid) {
		this.isValid = isValid;
	}

	public boolean isUp() {
		return up;
	}

	public void setUp(boolean up) {
		this.up = up;
	}
}
