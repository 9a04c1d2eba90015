/*
 * Turns the custom afont and iconfont tags met during Html.fromHtml parsing into face, color and
 * size spans. On an opening tag it reads the attributes from the parser by reflection, wraps them
 * in an AFont and leaves it as a zero-length marker at the end of the output. On the closing tag
 * it finds the newest open marker, removes it and styles the text appended since then. The stored
 * Context is only used at closing time, to convert dp sizes to pixels.
 */
package com.aliyun.alink.utils.afont;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;

import com.aliyun.alink.tools.ScreenTools;
import com.aliyun.alink.utils.ALog;

import java.lang.reflect.Field;

import org.xml.sax.XMLReader;

/**
 * 自定义的TagHandler类
 * <p>
 * 定义两个自定义标签afont和iconfont，使用方法如下：
 * <p>
 * <afont color="red" size="14" face="CalorieBurnedRegular">3,845</afont>
 * <br><iconfont color="red">@string/iconPointsSync</iconfont>
 * <p>
 * - color属性支持Color.parseColor()可解析的格式（如"#FF0000","red"）及以"@"开头的系统颜色资源名
 * - size属性单位为dp
 */
public class AHtmlTagHandler implements Html.TagHandler {
    private static final String TAG = "AHtmlTagHandler";

    public static final String HTML_TAG_AFONT = "afont";
    public static final String HTML_TAG_ICONFONT = "iconfont";

    public static final String HTML_PROPERTY_AFONT_FACE = "face";
    public static final String HTML_PROPERTY_AFONT_SIZE = "size";
    public static final String HTML_PROPERTY_AFONT_COLOR = "color";

    /**
     * Only read by endAFont for the dp-to-pixel conversion; the constructor is package-private, so
     * instances come from this package, such as from AHtml.
     */
    private Context context = null;

    AHtmlTagHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {

        if (TextUtils.isEmpty(tag))
            return;

        // Tag names match case-insensitively, and any other tag reaching this handler is ignored.
        if (HTML_TAG_AFONT.equalsIgnoreCase(tag) || HTML_TAG_ICONFONT.equalsIgnoreCase(tag)) {
            if (opening) {
                // Attributes must be read on the opening call, because getProperty looks at the
                // element the parser is opening at that moment; a missing attribute comes back
                // null.
                String face = getProperty(xmlReader, HTML_PROPERTY_AFONT_FACE, null);
                String size = getProperty(xmlReader, HTML_PROPERTY_AFONT_SIZE, null);
                String color = getProperty(xmlReader, HTML_PROPERTY_AFONT_COLOR, null);
                startAFont(output, new AFont(face, size, color));
            } else {
                endAFont(context, output);
            }
        }
    }

    private static void startAFont(Editable text, Object font) {
        int len = text.length();
        // A zero-length SPAN_MARK_MARK span at the current end records where the tag opened, while
        // later content is appended after it.
        text.setSpan(font, len, len, Spannable.SPAN_MARK_MARK);
    }

    private static void endAFont(Context context, Editable text) {
        int len = text.length();
        Object obj = getLast(text, AFont.class);
        //noinspection ResourceType
        int where = text.getSpanStart(obj);
        text.removeSpan(obj);
        AFont afont = null;
        try {
            afont = (AFont) obj;
        } catch (Exception e) {
        }
        // A negative start, or a start equal to len because the tag enclosed no text, ends here
        // without styling; the marker has already been removed either way.
        if (where == len || where < 0 || afont == null) {
            return;
        }
        // set font family
        if (afont.face != null && afont.face.trim().length() > 0) {
            TypefaceSpan typefaceSpan = null;
            // Faces registered in ATypefaceManager, matched after trimming and ignoring case, get
            // an ATypefaceSpan; any other name goes to the platform TypefaceSpan as a family name
            // such as "serif".
            if (ATypefaceManager.isInstalled(afont.face)) {
                typefaceSpan = new ATypefaceSpan(afont.face);
            } else {
                typefaceSpan = new TypefaceSpan(afont.face);
            }
            text.setSpan(typefaceSpan, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // set font color
        if (afont.color != null && afont.color.trim().length() > 0) {
            afont.color = afont.color.trim();
            // △ 判断是否为资源引用类型 △
            if (afont.color.startsWith("@")) {
                Resources res = Resources.getSystem();
                String name = afont.color.substring(1);
                int colorId = res.getIdentifier(name, "color", "android");
                if (colorId != 0) {
                    ColorStateList colors = res.getColorStateList(colorId);
                    TextAppearanceSpan span = new TextAppearanceSpan(null, 0, 0, colors, null);
                    text.setSpan(span, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                // An unparseable string leaves c at -1, so no color is applied.
                // The -1 result (opaque white) is skipped, and the OR forces full alpha on every
                // other color.
                int c = -1;
                try {
                    c = Color.parseColor(afont.color);
                } catch (IllegalArgumentException e) {
                }
                if (c != -1) {
                    text.setSpan(new ForegroundColorSpan(c | 0xFF000000), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // set font size
        if (afont.size != null && afont.size.trim().length() > 0) {
            AbsoluteSizeSpan sizeSpan = null;
            try {
                // Size must be a plain dp number such as "14" or "12.5"; text like "14dp" fails to
                // parse, the exception is swallowed and no size span is added.
                float dp_px = Float.parseFloat(afont.size);

                int px = (int) ScreenTools.convertDp2Px(context, dp_px);

                // The converted value is truncated to whole pixels, and false tells the span that
                // the value is in pixels, not dip.
                sizeSpan = new AbsoluteSizeSpan(px, false);
            } catch (Exception e) {
            }

            if (sizeSpan != null) {
                text.setSpan(sizeSpan, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private static Object getLast(Editable text, Class kind) {
        Object[] objs = text.getSpans(0, text.length(), kind);
        if (objs == null || objs.length == 0) {
            return null;
        } else {
            // Only spans whose flags are exactly SPAN_MARK_MARK count as open markers, and the
            // backward walk means the last one getSpans returns wins.
            for (int i = objs.length; i > 0; i--) {
                if (text.getSpanFlags(objs[i - 1]) == Spannable.SPAN_MARK_MARK) {
                    return objs[i - 1];
                }
            }
            return null;
        }
    }

    /**
     * 通过反射从解析器当前元素的属性中读取指定属性的值，读取失败时返回null
     */
    private static String getProperty(XMLReader xmlReader, String name, String defaultValue) {
        if (xmlReader == null || TextUtils.isEmpty(name)) {
            return defaultValue;
        }
        String value = defaultValue;
        try {
            // Reaches by field name into the parser's element being opened and its attribute list;
            // a missing field, a null or a failed cast lands in the catch and yields null rather
            // than defaultValue.
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            Object atts = attsField.get(element);
            Field dataField = atts.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String[] data = (String[]) dataField.get(atts);
            Field lengthField = atts.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            int len = (Integer) lengthField.get(atts);
            for (int i = 0; i < len; i++) {
                // 解析区间的index存储规律：每个属性占5项，data[0+i*5], data[1+i*5] ... data[4+i*5]
                if (name.equals(data[1 + i * 5])) {
                    value = data[4 + i * 5];
                }
            }
        } catch (Exception e) {
            value = null;
            ALog.e(TAG, "handleTag()", e);
        }
        return value;
    }

    /**
     * AFont
     * <p>
     * AFont用于保存从html标签中取得的属性，参见getProperty()
     */
    private static class AFont {
        public String face = null;
        public String size = null;
        public String color = null;

        public AFont(String face, String size, String color) {
            this.face = face;
            this.size = size;
            this.color = color;
        }
    }
}
