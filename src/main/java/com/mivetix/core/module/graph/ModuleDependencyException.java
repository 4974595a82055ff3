/*
 * Carries the module ids and the joined cycle path of a failed dependency sort alongside the
 * message.
 */
package com.mivetix.core.module.graph;

import java.util.List;

/**
 * 模块依赖异常。
 *
 * <p>当检测到循环依赖导致依赖排序失败时抛出。</p>
 */
public class ModuleDependencyException extends RuntimeException {

    /** 涉及的循环依赖模块ID列表 */
    private final List<String> circularModules;
    /** 循环依赖路径描述 */
    private final String dependencyPath;

    public ModuleDependencyException(String message, List<String> circularModules,
                                      String dependencyPath) {
        super(message);
        // List.copyOf makes an unmodifiable copy and rejects a null list or null element.
        this.circularModules = List.copyOf(circularModules);
        this.dependencyPath = dependencyPath;
    }

    /** 获取涉及的模块ID列表 */
    public List<String> circularModules() {
        return circularModules;
    }

    /** 获取循环依赖路径描述 */
    public String dependencyPath() {
        return dependencyPath;
    }
}
