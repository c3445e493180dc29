/*
 * Plain string holder for two kinds of reply. Route replies use brief, to_station and
 * return_station, and service replies use address and content. Fields of the other kind stay null
 * unless set, so callers should check for null before showing them.
 */
package com.zaltevel.PocketQin.model;

/**
 * 公交线路 (bus/index 的 item) 或服务详情 (service/content)
 */
public class RouteInfoBean {
	private String name;
	private String brief;
	private String to_station;
	private String return_station;
	private String address;
	private String content;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getTo_station() {
		return to_station;
	}

	public void setTo_station(String to_station) {
		this.to_station = to_station;
	}

	public String getReturn_station() {
		return return_station;
	}

	public void setReturn_station(String return_station) {
		this.return_station = return_station;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
