/*
 * Plain holder for a stop. The id is text, so numeric ordering of stops needs parsing first.
 */
package com.zaltevel.PocketQin.conveniency.bus.model;

/**
 * 线路一个方向上的车站：id 为站序号 (从 1 起)，name 为站名
 */
public class BusStop {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
