/*
 * Plain holder shared by directory entries and bus routes. Every field is a string and stays null
 * until its setter runs. The four season times are kept as raw text with no parsing here, so any
 * time comparison or display format is left to the caller.
 */
package com.zaltevel.PocketQin.model;

/**
 * 黄页条目或公交线路 (shop/service 的 index、search 及公交线路查询的 item)；公交线路的 id 为数字，另有冬夏季运营时间
 */
public class YellowPageInfo {
	/**
	 * The id is text even for routes, where it is numeric, so it must be parsed before arithmetic
	 * or numeric ordering.
	 */
	private String id;
	private String name;
	private String address;
	private String tel;
	private String url;
	private String winterstarttime;
	private String winterendtime;
	private String summerstarttime;
	private String summerendtime;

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getWinterstarttime() {
		return winterstarttime;
	}

	public void setWinterstarttime(String winterstarttime) {
		this.winterstarttime = winterstarttime;
	}

	public String getWinterendtime() {
		return winterendtime;
	}

	public void setWinterendtime(String winterendtime) {
		this.winterendtime = winterendtime;
	}

	public String getSummerstarttime() {
		return summerstarttime;
	}

	public void setSummerstarttime(String summerstarttime) {
		this.summerstarttime = summerstarttime;
	}

	public String getSummerendtime() {
		return summerendtime;
	}

	public void setSummerendtime(String summerendtime) {
		this.summerendtime = summerendtime;
	}
}
