/*
 * Reads the color of one pixel from a rendered native view and returns it to a JavaScript
 * callback. When the UI manager runs the block, it resolves the view by tag, takes the view's
 * drawing-cache bitmap and passes it with the coordinates to ColorPickerModule.getPixelColor.
 */
package com.aliyun.alink.sdk.rn.external;

import android.graphics.Bitmap;
import android.view.View;

import com.aliyun.alink.sdk.rn.external.nativemodules.colorPicker.ColorPickerModule;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;

public class ColorCaptureBlock implements UIBlock {
    final ColorPickerModule module;
    final int viewTag;
    final int pixelX;
    final int pixelY;
    final Callback callback;

    public ColorCaptureBlock(ColorPickerModule module, int viewTag, int x, int y, Callback callback) {
        this.module = module;
        this.viewTag = viewTag;
        this.pixelX = x;
        this.pixelY = y;
        this.callback = callback;
    }

    @Override
    public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
        View view = nativeViewHierarchyManager.resolveView(viewTag);
        if (view == null) {
            // An unknown tag ends the block quietly, and the callback is never invoked.
            return;
        }
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache();
        WritableMap result = ColorPickerModule.getPixelColor(module, bitmap, pixelX, pixelY);
        // A null result also leaves the callback uninvoked.
        if (result != null) {
            callback.invoke(result);
        }
    }
}
