package com.aliyun.alink.auikit.wheelview.adapter;

/**
 * The items a WheelView shows.
 */
public interface WheelAdapter {
    int getItemsCount();

    Object getItem(int index);

    int indexOf(Object item);
}
