/*
 * Reuses the gallery picker but appends the picks to the shared Bimp.drr instead of returning a
 * result.
 */
package com.zaltevel.PocketQin.multipicsend;

import java.util.ArrayList;

import com.zaltevel.PocketQin.multiphotoselect.MultiPhotoSelectActivity;

/**
 * 投诉选图：选中的图片加入 Bimp.drr (连同已选的最多 5 张)，回到投诉界面时载入
 */
public class TestPicActivity extends MultiPhotoSelectActivity {

	@Override
	protected int limit() {
		// With 2 paths already in Bimp.drr, only 3 more may be picked.
		return 5 - Bimp.drr.size();
	}

	@Override
	protected void done(ArrayList<String> selected) {
		Bimp.drr.addAll(selected);
		finish();
	}
}
