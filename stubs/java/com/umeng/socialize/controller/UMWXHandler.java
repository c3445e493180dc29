/* Stand-in for the social-share SDK (com.umeng.socialize), which no registry serves here: a plain stand-in, nothing is shared through it. */
package com.umeng.socialize.controller;

public class UMWXHandler {
	/**
	 * Titles are ignored; nothing is stored.
	 */
	public void setWXTitle(String title) {
	}

	public void setCircleTitle(String title) {
	}
}
