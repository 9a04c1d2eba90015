package com.aliyun.alink.auikit.wheelview.listener;

/**
 * Told the index of the item a WheelView settles on after the user turned it.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
