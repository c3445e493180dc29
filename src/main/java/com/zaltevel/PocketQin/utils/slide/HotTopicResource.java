/*
 * Copies the title and the image url of each hot-topic map into two parallel arrays that share an
 * index; a null list gives empty arrays.
 */
package com.zaltevel.PocketQin.utils.slide;

import java.util.List;
import java.util.Map;

import android.app.Activity;

import com.zaltevel.PocketQin.utils.cst.CST_ListViewName;

/**
 * 头条轮播的标题与图片地址
 */
public class HotTopicResource {
	public String[] strTitles;
	public String[] strUrls;

	public HotTopicResource(Activity activity, List<Map<String, String>> listHotTopic) {
		int size = listHotTopic == null ? 0 : listHotTopic.size();
		strTitles = new String[size];
		strUrls = new String[size];
		for (int i = 0; i < size; i++) {
			// A map that lacks a key leaves null in that slot.
			strTitles[i] = listHotTopic.get(i).get(CST_ListViewName.TV_TITLE_NEWS);
			strUrls[i] = listHotTopic.get(i).get(CST_ListViewName.IMG_NEWS);
		}
	}
}
