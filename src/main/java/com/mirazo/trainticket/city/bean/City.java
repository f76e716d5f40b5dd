/*
 * Plain data holder for one city, filled from the server's JSON or from a database row and read by
 * the list adapter and the DAO; it has only getters and setters.
 */
package com.mirazo.trainticket.city.bean;

public class City {
	private int id;
	private String name;
	private String key;
	private String section;
	/**
	 * Its first character is the list section; hot cities get "@".
	 */
	private String alpha;
	private String py;
	private String code;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getSection() {
		return section;
	}
	public void setSection(String section) {
		this.section = section;
	}
	public String getAlpha() {
		return alpha;
	}
	public void setAlpha(String alpha) {
		this.alpha = alpha;
	}
	public String getPy() {
		return py;
	}
	public void setPy(String py) {
		this.py = py;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	
}
