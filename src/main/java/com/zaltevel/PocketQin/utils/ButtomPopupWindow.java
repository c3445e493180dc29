package com.zaltevel.PocketQin.utils;

import android.widget.PopupWindow;

/**
 * 底部弹出菜单
 */
public class ButtomPopupWindow extends PopupWindow {
}
