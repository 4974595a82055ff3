package com.mivetix.core.accessibility;

/**
 * 色盲调整后的颜色————记录调整后的RGB颜色值。
 * @param r 红色分量 (0-255)
 * @param g 绿色分量 (0-255)
 * @param b 蓝色分量 (0-255)
 */
public record AdjustedColor(int r, int g, int b) {}
