/*
 * Runs module enable and disable, and arbitrary actions, so that an Exception they throw is
 * caught, logged and recorded instead of propagating. Failures are kept in a concurrent map keyed
 * by module id, or by a synthetic key for safeCall. A later failure under the same key replaces
 * the earlier one. Throwables that are not Exceptions still propagate.
 */
package com.mivetix.core.module.isolator;

import com.mivetix.api.module.ModuleContainer;
import com.mivetix.api.module.ModuleState;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 模块异常隔离器。
 *
 * <p>提供安全的模块操作包装，确保一个模块的异常不会影响其他模块。</p>
 *
 * <p>用法：</p>
 * <pre>
 * ModuleIsolator isolator = new ModuleIsolator();
 * boolean ok = isolator.safeEnable(container);
 * if (!ok) {
 *     log.warn("Module {} failed to start but system continues", container.id());
 * }
 * </pre>
 */
public class ModuleIsolator {

    private static final Logger log = LoggerFactory.getLogger(ModuleIsolator.class);

    /** 安全调用的失败记录 */
    private final Map<String, Throwable> failures = new ConcurrentHashMap<>();

    /**
     * 安全地启用模块。
     *
     * @param container 模块容器
     * @return true 表示启用成功，false 表示未启用、进入 ERRORED 状态或异常被隔离
     */
    public boolean safeEnable(ModuleContainer container) {
        try {
            container.enable();
            // A module can report ERRORED without throwing; that case is recorded with a synthetic
            // exception but not logged.
            if (container.state() == ModuleState.ERRORED) {
                failures.put(container.id(), new RuntimeException(
                        "Module " + container.id() + " entered ERRORED state during enable"));
                return false;
            }
            // Any other state that is not enabled returns false without recording a failure.
            return container.isEnabled();
        } catch (Exception e) {
            failures.put(container.id(), e);
            log.error(e, "Module {} ({}) threw during enable; isolated",
                    container.module().name(), container.id());
            return false;
        }
    }

    /**
     * 安全地禁用模块。
     *
     * @param container 模块容器
     * @return true 表示禁用成功，false 表示进入 ERRORED 状态或异常被隔离
     */
    public boolean safeDisable(ModuleContainer container) {
        try {
            container.disable();
            if (container.state() == ModuleState.ERRORED) {
                failures.put(container.id(), new RuntimeException(
                        "Module " + container.id() + " entered ERRORED state during disable"));
                return false;
            }
            // Success here checks only that the state is not ERRORED.
            return true;
        } catch (Exception e) {
            failures.put(container.id(), e);
            log.error(e, "Module {} ({}) threw during disable; isolated",
                    container.module().name(), container.id());
            return false;
        }
    }

    /**
     * 安全地调用可能抛出异常的方法。
     *
     * @param runnable 可能抛出异常的操作
     * @return true 表示调用成功，false 表示异常被隔离
     */
    public boolean safeCall(Runnable runnable) {
        try {
            runnable.run();
            return true;
        } catch (Exception e) {
            // The identity hash keys the record per Runnable object, so a repeated failure of the
            // same object overwrites its entry.
            failures.put("anonymous:" + System.identityHashCode(runnable), e);
            log.error(e, "Safe call failed; isolated");
            return false;
        }
    }

    /** 记录一次失败 */
    public void recordFailure(String id, Throwable t) {
        // ConcurrentHashMap rejects null keys and values, so a null id or throwable throws
        // NullPointerException.
        failures.put(id, t);
    }

    /** 获取所有被隔离的失败记录 */
    public Map<String, Throwable> getFailures() {
        // Returns a snapshot whose iteration order follows the concurrent map, not the order
        // failures occurred.
        return new LinkedHashMap<>(failures);
    }

    /** 获取失败数量 */
    public int getFailureCount() {
        return failures.size();
    }

    /** 清除所有失败记录 */
    public void clearFailures() {
        failures.clear();
    }
}
