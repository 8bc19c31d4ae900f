/*
 * Callback contract letting a grid cell query edit mode and report clicks.
 */
package com.talrenor.medialibrary;

import com.talrenor.model.MediaStuff;

public interface OnCellSelectListener {
    boolean isEditing();// 是否正在编辑
    void onCellClick(MediaStuff media);// 元素被点击
    void onCellLongClick(MediaStuff media);// 元素被长按
}
