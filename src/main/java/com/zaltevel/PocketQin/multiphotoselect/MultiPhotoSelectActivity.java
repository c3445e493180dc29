/*
 * Lets the user pick several images from the device gallery and hands their file paths back to the
 * caller. onCreate reads every image path from MediaStore into paths, newest first, and shows them
 * in a grid whose adapter highlights rows that are in selected. Taps add or remove a path in
 * selected, bounded by limit(), and the done button passes selected to done(). Subclasses change
 * the bound and what happens with the result by overriding limit() and done().
 */
package com.zaltevel.PocketQin.multiphotoselect;

import java.util.ArrayList;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.zaltevel.PocketQin.R;
import com.zaltevel.PocketQin.Adapter.AdpterImagePicker;
import com.zaltevel.PocketQin.utils.Methods;
import com.zaltevel.PocketQin.utils.Validate;

/**
 * 从手机图片中多选，结果 "SELECT_PIC" 为选中图片路径的 ArrayList&lt;String&gt;
 */
public class MultiPhotoSelectActivity extends Activity {
	public static final String SELECT_PIC = "SELECT_PIC";

	/** 手机中的全部图片 (新的在前) */
	protected ArrayList<String> paths = new ArrayList<String>();
	/**
	 * Paths the user has ticked, in tap order. Each add is checked against limit() at the moment
	 * of the tap.
	 */
	protected ArrayList<String> selected = new ArrayList<String>();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_select);
		Methods.findHeadTitle(this, R.string.choosePictures);
		Methods.findHeadLeftView(this, View.VISIBLE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Only the DATA column, the file path, is read. A null cursor leaves paths empty and the
		// grid blank.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}

		GridView grid = (GridView) findViewById(R.id.grid_pic_select);
		adapter = new AdpterImagePicker(this, paths) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// The background is set on every bind because grid views are recycled. Without
				// this, a reused view would keep the previous row's highlight.
				view.setBackgroundColor(selected.contains(paths.get(position))
						? getResources().getColor(R.color.selected_pic) : Color.TRANSPARENT);
				return view;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				// Tapping a selected image always deselects it, even at the limit. A new pick is
				// refused with a toast once selected.size() reaches limit(): with limit 5, the
				// sixth new tap only shows the message.
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() < limit()) {
					selected.add(path);
				} else {
					Validate.Toast(MultiPhotoSelectActivity.this, "最多选择" + limit() + "张图片");
				}
				// Redraws all rows so the changed highlight appears.
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.btn_pic_done).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				done(selected);
			}
		});
	}

	/** 最多可选的张数 */
	protected int limit() {
		// Subclasses override this. A result of 0 or less makes every new pick be refused.
		return 5;
	}

	/** 选好了：把路径交给调用者 */
	protected void done(ArrayList<String> selected) {
		// Returns RESULT_OK with the paths under SELECT_PIC. The header back button finishes
		// without setting any result.
		Intent data = new Intent();
		data.putStringArrayListExtra(SELECT_PIC, selected);
		setResult(RESULT_OK, data);
		finish();
	}
}
