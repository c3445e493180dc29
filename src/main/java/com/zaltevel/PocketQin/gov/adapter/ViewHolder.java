/*
 * Holds a title and date TextView pair for reusing a list row.
 */
package com.zaltevel.PocketQin.gov.adapter;

import android.widget.TextView;

public class ViewHolder {

	public TextView title;
	public TextView date;
}
