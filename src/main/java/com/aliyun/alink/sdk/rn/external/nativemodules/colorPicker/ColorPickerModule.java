package com.aliyun.alink.sdk.rn.external.nativemodules.colorPicker;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.aliyun.alink.sdk.rn.external.ColorCaptureBlock;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.UIManagerModule;

/** JS module "ColorPicker": reads the colour of a pixel of a rendered view. */
public class ColorPickerModule extends ReactContextBaseJavaModule {

    public ColorPickerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ColorPicker";
    }

    /** Answers {r, g, b, a} of pixel (x, y) of the view; no answer when the view is gone. */
    @ReactMethod
    public void getColor(int viewTag, int x, int y, Callback callback) {
        UIManagerModule uiManager = getReactApplicationContext().getNativeModule(UIManagerModule.class);
        // UI blocks run on the UI thread with the native views, so the view is looked up there.
        // The answer comes back through ColorCaptureBlock.
        uiManager.addUIBlock(new ColorCaptureBlock(this, viewTag, x, y, callback));
    }

    /** The pixel's colour channels, or null when there is no bitmap or the point is outside it. */
    public static WritableMap getPixelColor(ColorPickerModule module, Bitmap bitmap, int x, int y) {
        // x and y are bitmap pixels, not dp. Out-of-range points are turned away here because
        // getPixel would throw for them.
        if (bitmap == null || x < 0 || y < 0 || x >= bitmap.getWidth() || y >= bitmap.getHeight()) {
            return null;
        }
        int pixel = bitmap.getPixel(x, y);
        WritableMap map = Arguments.createMap();
        // Each channel is 0 to 255, e.g. pixel 0x80FF0000 gives r 255, g 0, b 0, a 128.
        map.putInt("r", Color.red(pixel));
        map.putInt("g", Color.green(pixel));
        map.putInt("b", Color.blue(pixel));
        map.putInt("a", Color.alpha(pixel));
        return map;
    }
}
