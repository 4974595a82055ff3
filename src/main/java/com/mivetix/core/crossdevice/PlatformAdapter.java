/*
 * Rewrites the path entry of a string map for a target platform and tracks which platform names
 * are supported. Five names are built in and matched ignoring case; extra names registered with a
 * class name are held in a map and matched by exact string.
 */
package com.mivetix.core.crossdevice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 平台适配器。
 *
 * <p>将通用数据适配到不同的操作系统平台。</p>
 */
public class PlatformAdapter {

    private static final Logger log = LoggerFactory.getLogger(PlatformAdapter.class);

    private final ConcurrentMap<String, String> adapters = new ConcurrentHashMap<>();

    private static final Set<String> builtinPlatforms = Set.of(
        "windows", "macos", "linux", "android", "ios"
    );

    /**
     * 适配数据到指定平台，转换其中 path 的路径分隔符。
     *
     * @param platform 目标平台
     * @param data     通用数据
     * @return 平台特定数据
     */
    public Map<String, String> adapt(String platform, Map<String, String> data) {
        if (platform == null || data == null) {
            return Map.of();
        }

        // Works on a mutable copy so the caller's map is untouched; the Map.copyOf calls that
        // return the result throw NullPointerException if data holds a null key or value.
        Map<String, String> result = new HashMap<>(data);

        String lowerPlatform = platform.toLowerCase();
        if (!result.containsKey("path")) return Map.copyOf(result);

        // For example, a/b becomes a\b for windows and the reverse happens for macos or linux; any
        // other platform, including the built-in android and ios, gets the path unchanged.
        if (lowerPlatform.equals("windows")) {
            result.put("path", result.getOrDefault("path", "").replace("/", "\\"));
        } else if (lowerPlatform.equals("macos") || lowerPlatform.equals("linux")) {
            result.put("path", result.getOrDefault("path", "").replace("\\", "/"));
        }

        return Map.copyOf(result);
    }

    /**
     * 检查平台是否被支持。
     *
     * @param platform 平台标识
     * @return 支持返回 true
     */
    public boolean supports(String platform) {
        if (platform == null) {
            return false;
        }
        return builtinPlatforms.contains(platform.toLowerCase())
            || adapters.containsKey(platform);
    }

    /**
     * 注册自定义平台适配器。
     *
     * @param name         平台名称
     * @param adapterClass 适配器类名
     */
    public void registerPlatform(String name, String adapterClass) {
        if (name == null || adapterClass == null) {
            return;
        }
        adapters.put(name, adapterClass);
        log.info("Platform adapter registered: {} -> {}", name, adapterClass);
    }

    /**
     * 获取支持的平台列表。
     *
     * @return 平台名称集合
     */
    public Set<String> supportedPlatforms() {
        Set<String> all = new LinkedHashSet<>(builtinPlatforms);
        all.addAll(adapters.keySet());
        // Set.copyOf gives an immutable set whose iteration order is unspecified, so the insertion
        // order kept by the LinkedHashSet is not carried into the result.
        return Set.copyOf(all);
    }
}
