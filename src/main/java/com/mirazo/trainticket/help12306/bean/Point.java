/*
 * Holds one click position as integers and formats it as x and y joined by a comma, e.g. (12, 40)
 * gives "12,40".
 */
package com.mirazo.trainticket.help12306.bean;

/**
 * 验证码图片上点击的坐标，toString 给出 12306 要的 "x,y"
 */
public class Point {

	private int x;
	private int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString() {
		return x + "," + y;
	}
}
