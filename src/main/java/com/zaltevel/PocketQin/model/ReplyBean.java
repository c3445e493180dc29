/*
 * Holds a server reply. ChatActivity treats only status equal to "1" as success and shows msg
 * otherwise.
 */
package com.zaltevel.PocketQin.model;

/**
 * 评论提交的应答：status 为 "1" 表示成功，msg 为提示
 */
public class ReplyBean {
	private String status;
	private String msg;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
