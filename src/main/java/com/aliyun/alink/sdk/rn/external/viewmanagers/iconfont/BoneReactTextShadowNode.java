package com.aliyun.alink.sdk.rn.external.viewmanagers.iconfont;

/**
 * Text layout of Bone pages: holds the font family that stands for the icon font, for React
 * Native's text layout to draw icon glyphs with; that layout is not in the tree, and nothing reads
 * the family.
 */
public class BoneReactTextShadowNode {

    static String fontFamilyForIconFont;

    public static void setFontFamilyForIconFont(String fontFamily) {
        // Process-wide, so the last value set applies to every page.
        fontFamilyForIconFont = fontFamily;
    }
}
