package com.aliyun.alink.sdk.rn.external.viewmanagers.iconfont;

/**
 * Text layout of Bone pages: the font family that stands for the icon font, so icon glyphs are
 * drawn with the bundled font.
 */
public class BoneReactTextShadowNode {

    static String fontFamilyForIconFont;

    public static void setFontFamilyForIconFont(String fontFamily) {
        fontFamilyForIconFont = fontFamily;
    }
}
