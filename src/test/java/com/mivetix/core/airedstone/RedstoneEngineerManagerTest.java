/*
 * Tests the redstone engineer manager and its parts. Design sessions, versioned circuits, the
 * validator, logic analysis, tick simulation, optimizer suggestions, the component knowledge base,
 * blueprint exports and diagnostics are covered. Circuits come from the circuit manager with no
 * components, and tests give them components by rebuilding the record. Analysis, simulation and
 * export then act on those records, and the simulation manager keeps per-circuit state afterwards.
 */
package com.mivetix.core.airedstone;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RedstoneEngineerManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static RedstoneEngineerManager manager() { return Hero.services().resolve(RedstoneEngineerManager.class); }

    /**
     * Circuit is a record, so a circuit with other components is a new instance that copies every
     * other field.
     */
    private static CircuitManager.Circuit withComponents(CircuitManager.Circuit c, List<String> components) {
        return new CircuitManager.Circuit(c.id(), c.name(), c.type(), c.width(), c.height(), components, c.tickDelay(), c.createdAt());
    }

    @Test
    void sessionsOpenAndClose() {
        RedstoneEngineerManager m = manager();
        RedstoneEngineerManager.DesignSession s = m.createSession("auto door");
        RedstoneEngineerManager.DesignSession t = m.createSession("clock");
        assertEquals("auto door", m.getSession(s.id()).prompt());
        assertTrue(m.activeSessions().keySet().containsAll(Set.of(s.id(), t.id())));
        // Closing one session removes only that session; the other stays available.
        m.closeSession(s.id());
        assertNull(m.getSession(s.id()));
        assertNotNull(m.getSession(t.id()));
    }

    @Test
    void circuitsAreVersionedAndRemoved() {
        CircuitManager cm = manager().circuitManager();
        // A new circuit starts with no components and a tick delay of 0.
        CircuitManager.Circuit c = cm.createCircuit("Door", "piston", 3, 2);
        assertEquals(List.of(), c.components());
        assertEquals(0, c.tickDelay());
        // Each update is kept in history after the original, so history lists both versions in
        // order. The second remove returns false because the circuit is already gone.
        CircuitManager.Circuit v2 = cm.updateCircuit(c.id(), withComponents(c, List.of("repeater", "piston")));
        assertEquals(v2, cm.getCircuit(c.id()));
        assertEquals(List.of(c, v2), cm.history(c.id()));
        assertTrue(cm.allCircuits().containsKey(c.id()));
        assertTrue(cm.removeCircuit(c.id()));
        assertFalse(cm.removeCircuit(c.id()));
        assertNull(cm.getCircuit(c.id()));
    }

    @Test
    void validatorListsEveryBrokenRule() {
        CircuitValidator v = Hero.services().resolve(CircuitValidator.class);
        CircuitManager.Circuit fresh = manager().circuitManager().createCircuit("Door", "piston", 3, 2);
        // A fresh circuit breaks only the component rule, and adding one component makes it valid.
        // The hand-built bad circuit breaks three rules at once, and all three messages are
        // expected in this order.
        CircuitValidator.ValidationResult r = v.validate(fresh);
        assertFalse(r.valid());
        assertEquals(List.of("Circuit must have at least one component"), r.errors());
        assertTrue(v.validate(withComponents(fresh, List.of("repeater"))).valid());
        CircuitManager.Circuit bad = new CircuitManager.Circuit("x", " ", "t", 0, 2, List.of("piston"), -1, 0);
        assertEquals(List.of("Circuit name must not be empty", "Circuit dimensions must be positive", "Tick delay cannot be negative"),
                v.validate(bad).errors());
    }

    @Test
    void logicAnalysisBuildsDependenciesAndDelay() {
        RedstoneEngineerManager m = manager();
        CircuitManager.Circuit c = withComponents(m.circuitManager().createCircuit("Door", "piston", 3, 2), List.of("repeater", "piston"));
        LogicAnalyzer.AnalysisResult r = m.logicAnalyzer().analyze(c);
        // Two components give one dependency from the first to the second. With a circuit delay of
        // 0, the total of 4 comes from the components. Two torches produce a dependency of a
        // component on itself, which is reported as a loop.
        assertEquals(List.of("repeater -> piston"), r.dependencies());
        assertEquals(List.of(), r.loops());
        assertEquals(4, r.totalTickDelay());
        assertEquals(List.of("signal:repeater", "signal:piston"), r.signals());
        LogicAnalyzer.AnalysisResult loop = m.logicAnalyzer().analyze(withComponents(c, List.of("torch", "torch")));
        assertEquals(List.of("torch -> torch"), loop.loops());
    }

    @Test
    void simulationKeepsOneSnapshotPerTick() {
        RedstoneEngineerManager m = manager();
        CircuitManager.Circuit c = withComponents(m.circuitManager().createCircuit("Clock", "clock", 2, 2), List.of("repeater", "redstone_torch"));
        // Two ticks give two snapshots, keyed per tick, with the first powered and the second not.
        // getState then reports both ticks as played.
        SimulationManager.SimulationResult r = m.simulationManager().simulate(c, 2);
        assertEquals(2, r.timeline().size());
        assertEquals(Boolean.TRUE, r.timeline().get(0).state().get("tick_0"));
        assertEquals(Boolean.FALSE, r.timeline().get(1).state().get("tick_1"));
        assertEquals(2, m.simulationManager().getState(c.id()).ticksPlayed());
        CircuitManager.Circuit empty = m.circuitManager().createCircuit("Empty", "none", 1, 1);
        // A circuit with no components still simulates, and its third snapshot reports "powered".
        assertEquals(Boolean.TRUE, m.simulationManager().simulate(empty, 3).timeline().get(2).state().get("powered"));
    }

    @Test
    void optimizerAlwaysOffersTheObserverDesign() {
        Optimizer o = manager().optimizer();
        CircuitManager.Circuit small = new CircuitManager.Circuit("rs-s", "S", "t", 2, 2, List.of("piston"), 0, 0);
        // A small circuit draws only the observer suggestion. The large one, with 11 components,
        // 11 by 11 and a delay of 21, draws four suggestions.
        assertEquals(List.of("Alternative: use observer-based design for faster response"), o.optimize(small).suggestions());
        CircuitManager.Circuit big = new CircuitManager.Circuit("rs-b", "B", "t", 11, 11, List.of("a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k"), 21, 0);
        assertEquals(4, o.optimize(big).suggestionCount());
    }

    @Test
    void knowledgeBaseHoldsEveryComponentOfItsPatterns() {
        KnowledgeManager k = manager().knowledgeManager();
        // Only "repeater" matches "delay". Searching "DETECT" later finds a tag registered as
        // "detect", so matching ignores case.
        assertEquals(List.of("repeater"), k.searchComponents("delay").stream().map(KnowledgeManager.RedstoneComponent::id).toList());
        // Every component named by a built-in pattern must also be registered as a component.
        for (KnowledgeManager.RedstonePattern p : k.allPatterns().values()) {
            for (String id : p.components()) {
                assertNotNull(k.getComponent(id), p.id() + " uses unknown component " + id);
            }
        }
        k.registerComponent(new KnowledgeManager.RedstoneComponent("rs-observer", "Observer", Set.of("detect"), "Detects updates"));
        k.registerPattern(new KnowledgeManager.RedstonePattern("rs-bud", "BUD", List.of("rs-observer"), "Block update detector"));
        assertEquals("Observer", k.searchComponents("DETECT").get(0).name());
        assertEquals("BUD", k.getPattern("rs-bud").name());
    }

    @Test
    void exportsInEachFormatKeepTheLatest() {
        RedstoneEngineerManager m = manager();
        CircuitManager.Circuit c = m.circuitManager().createCircuit("Door \"A\"", "piston", 3, 2);
        BlueprintExporter e = m.blueprintExporter();
        // The JSON export escapes the quotes in the name, while the hero format keeps them raw.
        // The litematica format adds width x height, and the last export made, litematica, is the
        // one getExport returns.
        assertEquals("{\"id\":\"" + c.id() + "\",\"name\":\"Door \\\"A\\\"\",\"type\":\"piston\"}", e.exportJson(c).data());
        assertEquals("HERO_CIRCUIT:" + c.id() + ":Door \"A\"", e.exportHero(c).data());
        assertEquals("LITEMATICA:" + c.id() + ":3x2", e.exportLitematica(c).data());
        assertEquals("litematica", e.getExport(c.id()).format());
    }

    @Test
    void diagnosticsCountErrorsAndWarnings() {
        EngineerDiagnostics d = Hero.services().resolve(EngineerDiagnostics.class);
        EngineerDiagnostics.DiagnosticReport before = d.generateReport();
        // ERROR and WARN each raise their own counter, compared against the baseline.
        d.recordFailure("sim", "x", "ERROR");
        d.recordFailure("sim", "y", "WARN");
        EngineerDiagnostics.DiagnosticReport after = d.generateReport();
        assertEquals(1, after.errorCount() - before.errorCount());
        assertEquals(1, after.warningCount() - before.warningCount());
        assertEquals(2, d.recentRecords(2).size());
    }
}
