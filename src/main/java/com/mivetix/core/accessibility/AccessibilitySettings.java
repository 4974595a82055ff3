package com.mivetix.core.accessibility;

/**
 * 无障碍配置快照————记录当前所有无障碍设置的不可变值对象。
 * @param textScale 文本缩放比例
 * @param uiScale UI缩放比例
 * @param highContrast 是否启用高对比度模式
 * @param screenReaderEnabled 是否启用屏幕阅读器支持
 * @param reduceMotion 是否启用减少动画模式
 * @param colorBlindMode 色盲调整模式名称
 * @param fontFamily 当前字体族
 */
public record AccessibilitySettings(
        double textScale,
        double uiScale,
        boolean highContrast,
        boolean screenReaderEnabled,
        boolean reduceMotion,
        String colorBlindMode,
        String fontFamily
) {}
