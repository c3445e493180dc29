/*
 * Plain holder for one bus on a route. Every value, including the stop number and status code, is
 * kept as a string, so checks must compare text, for example status equals "3", not numbers.
 */
package com.zaltevel.PocketQin.conveniency.bus.model;

/**
 * 线路上的一辆车：所在站序号 stopnumber (从 1 起)、状态 status (1 在途中 2 即将进站 3 进站 4 在站点 5 出站)、线路名
 */
public class Bus {
	private String stopnumber;
	private String status;
	private String routename;

	public String getStopnumber() {
		return stopnumber;
	}

	public void setStopnumber(String stopnumber) {
		this.stopnumber = stopnumber;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRoutename() {
		return routename;
	}

	public void setRoutename(String routename) {
		this.routename = routename;
	}
}
