/*
 * Holds the six redstone collaborators given at construction and the open design sessions.
 * Sessions are created from a prompt with a random id and creation time, kept in a concurrent map,
 * and removed on close. They are not linked to circuits or to any collaborator. The collaborators
 * are reached only through the accessors at the end, so callers do the circuit work themselves
 * with these shared instances.
 */
package com.mivetix.core.airedstone;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages AI Redstone Engineer sessions — circuit design, analysis,
 * simulation, and optimization from ideas and goals.
 */
public class RedstoneEngineerManager {

    private static final Logger log = LoggerFactory.getLogger(RedstoneEngineerManager.class);

    /**
     * A session records just its prompt and creation time; nothing else is attached to it.
     */
    public record DesignSession(String id, String prompt, long createdAt) {}

    private final CircuitManager circuitManager;
    private final LogicAnalyzer logicAnalyzer;
    private final SimulationManager simulationManager;
    private final Optimizer optimizer;
    private final KnowledgeManager knowledgeManager;
    private final BlueprintExporter blueprintExporter;

    private final Map<String, DesignSession> sessions = new ConcurrentHashMap<>();

    /**
     * Each collaborator is stored as given, so other holders of the same CircuitManager see the
     * same circuits.
     */
    public RedstoneEngineerManager(CircuitManager circuitManager,
                                    LogicAnalyzer logicAnalyzer,
                                    SimulationManager simulationManager,
                                    Optimizer optimizer,
                                    KnowledgeManager knowledgeManager,
                                    BlueprintExporter blueprintExporter) {
        this.circuitManager = circuitManager;
        this.logicAnalyzer = logicAnalyzer;
        this.simulationManager = simulationManager;
        this.optimizer = optimizer;
        this.knowledgeManager = knowledgeManager;
        this.blueprintExporter = blueprintExporter;
    }

    public DesignSession createSession(String prompt) {
        String id = UUID.randomUUID().toString();
        DesignSession session = new DesignSession(id, prompt, System.currentTimeMillis());
        sessions.put(id, session);
        log.info("Created redstone design session: {}", id);
        return session;
    }

    public DesignSession getSession(String id) {
        return sessions.get(id);
    }

    public void closeSession(String id) {
        // Removing an unknown id does nothing, but the close is still logged.
        sessions.remove(id);
        log.info("Closed redstone session: {}", id);
    }

    public Map<String, DesignSession> activeSessions() {
        // A snapshot copy, so closing a session later does not change a map already returned.
        return Map.copyOf(sessions);
    }

    public CircuitManager circuitManager() { return circuitManager; }
    public LogicAnalyzer logicAnalyzer() { return logicAnalyzer; }
    public SimulationManager simulationManager() { return simulationManager; }
    public Optimizer optimizer() { return optimizer; }
    public KnowledgeManager knowledgeManager() { return knowledgeManager; }
    public BlueprintExporter blueprintExporter() { return blueprintExporter; }
}
