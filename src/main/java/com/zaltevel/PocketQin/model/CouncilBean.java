/*
 * Plain holder for one complaint in a list. Every field is a string and stays null until its
 * setter runs. id, status and add_time are text, so status checks must compare strings, and
 * ordering by time or id must parse them first.
 */
package com.zaltevel.PocketQin.model;

/**
 * 投诉列表的一条 (complaint/index 的 item)
 */
public class CouncilBean {
	private String id;
	private String title;
	private String add_time;
	private String tel;
	private String pic;
	private String comments;
	private String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
