package com.mivetix.core.accessibility;

/**
 * 无障碍诊断报告————记录无障碍功能使用的统计快照。
 * @param totalSettingChanges 设置变更总次数
 * @param totalScreenReaderActions 屏幕阅读器操作总次数
 * @param totalThemeToggles 主题切换总次数
 * @param errorCount 无障碍错误数
 * @param generatedAt 报告生成时间戳
 */
public record AccessibilityReport(
        long totalSettingChanges,
        long totalScreenReaderActions,
        long totalThemeToggles,
        long errorCount,
        long generatedAt
) {}
