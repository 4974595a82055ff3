/*
 * Checks the render manager. It covers frame rendering over registered layers with draw-call and
 * frame-rate statistics, shader loading with its compile and error counters, texture memory
 * accounting, and camera and vsync settings. The manager and its diagnostics are shared across
 * tests, so counters are compared with values read before each test acts.
 */
package com.mivetix.core.rendering;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RenderManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static RenderManager render() { return Hero.services().resolve(RenderManager.class); }

    /** The only test that renders frames, so the frame rate is measured over its frames alone. */
    @Test
    void framesDrawVisibleLayersAndGiveARealFrameRate() throws InterruptedException {
        RenderManager r = render();
        r.registerLayer("rt-world", 0);
        r.registerLayer("rt-hud", 10);
        RenderStats before = r.getRenderStatistics();
        long start = System.nanoTime();
        // Twenty frames with 25 ms pauses between them, none before the first, span at least 19 ×
        // 25 = 475 ms. Each frame draws both layers, giving 40 draw calls.
        for (int i = 0; i < 20; i++) {
            if (i > 0) Thread.sleep(25);
            r.render(0.5f);
        }
        RenderStats stats = r.getRenderStatistics();
        double seconds = (System.nanoTime() - start) / 1e9;
        assertEquals(before.totalFrames() + 20, stats.totalFrames());
        assertEquals(before.drawCalls() + 40, stats.drawCalls());
        // The upper bound follows from 20 frames in at least 475 ms, about 42.1 fps. The lower
        // bound uses the measured elapsed time, which also includes the render calls themselves.
        assertTrue(stats.fps() >= Math.floor(20 / seconds) && stats.fps() <= 43, "fps " + stats.fps());
        // Frame time is at least the 25 ms sleep, so it is measured between frames rather than
        // inside one render call.
        assertTrue(stats.frameTimeMs() >= 25 && stats.frameTimeMs() < 1000, "frame time " + stats.frameTimeMs());
        double avg = r.getDiagnostics().generateReport().averageFps();
        assertTrue(avg >= 20 / seconds - 1 && avg <= 43, "average fps " + avg);
        // A hidden layer is skipped: after one more frame, rt-hud stays at 20 draw calls while
        // rt-world reaches 21.
        r.getLayer("rt-hud").setVisible(false);
        r.render(0.5f);
        assertEquals(20, r.getLayer("rt-hud").getDrawCalls());
        assertEquals(21, r.getLayer("rt-world").getDrawCalls());
    }

    @Test
    void shadersCompileWhenBothSourcesArePresentAndAreCounted() {
        RenderManager r = render();
        ShaderManager s = r.getShaderManager();
        RenderReport before = r.getDiagnostics().generateReport();
        // A shader compiles only when both sources are non-empty, and an empty or null source
        // leaves it uncompiled. All three loads count as compiles, and the two failures also count
        // as errors.
        assertTrue(s.loadShader("rt-basic", "void main(){}", "void main(){}").compiled());
        assertFalse(s.loadShader("rt-broken", "void main(){}", "").compiled());
        assertFalse(s.loadShader("rt-null", null, "x").compiled());
        // reloadAll keeps each shader's compiled state and, as the totals below show, adds nothing
        // to the compile count.
        s.reloadAll();
        assertTrue(s.getShader("rt-basic").compiled());
        assertFalse(s.getShader("rt-broken").compiled());
        // Unloading the same name twice is accepted, and afterwards lookup returns null.
        s.unloadShader("rt-null");
        s.unloadShader("rt-null");
        assertNull(s.getShader("rt-null"));
        RenderReport after = r.getDiagnostics().generateReport();
        assertEquals(before.totalShaderCompiles() + 3, after.totalShaderCompiles());
        assertEquals(before.errorCount() + 2, after.errorCount());
    }

    @Test
    void texturesTrackMemoryAndAreCounted() {
        RenderManager r = render();
        TextureManager t = r.getTextureManager();
        long memory = t.getTextureMemoryBytes();
        RenderReport before = r.getDiagnostics().generateReport();
        // Memory is the sum of loaded byte lengths. Reloading rt-stone replaces its 3 bytes with
        // 5, so the total grows by 5 + 4 = 9, then drops to 5 once rt-grass is unloaded. A second
        // unload has no effect.
        t.loadTexture("rt-stone", new byte[3]);
        t.loadTexture("rt-grass", new byte[4]);
        t.loadTexture("rt-stone", new byte[5]);
        assertEquals(memory + 9, t.getTextureMemoryBytes());
        t.unloadTexture("rt-grass");
        t.unloadTexture("rt-grass");
        assertEquals(memory + 5, t.getTextureMemoryBytes());
        RenderReport after = r.getDiagnostics().generateReport();
        // The report counts every load, replacements included, as 3. Its memory figure grows by 3
        // + 4 + 5 = 12, not the current 5, so it adds up loaded bytes rather than tracking
        // unloads.
        assertEquals(before.totalTextures() + 3, after.totalTextures());
        assertEquals(before.textureMemoryBytes() + 12, after.textureMemoryBytes());
    }

    @Test
    void camerasCanBeAddedPositionedAndChosen() {
        RenderManager r = render();
        Camera orbit = new Camera();
        r.addCamera("rt-orbit", orbit);
        r.setActiveCamera("rt-orbit");
        assertSame(orbit, r.getActiveCamera());
        r.getActiveCamera().setPosition(1, 2, 3);
        r.getActiveCamera().setRotation(90f, -10f);
        r.getActiveCamera().setFov(90);
        assertEquals(new Vector3d(1, 2, 3), orbit.getPosition());
        assertEquals(90f, orbit.getFov());
        // Choosing a camera name that was never added leaves the active camera unchanged, while
        // default selects a camera other than orbit.
        r.setActiveCamera("rt-missing");
        assertSame(orbit, r.getActiveCamera());
        r.setActiveCamera("default");
        assertFalse(r.getActiveCamera() == orbit);
        r.setVsyncEnabled(false);
        assertFalse(r.getRenderStatistics().vsyncEnabled());
        // Vsync is switched back on so later tests do not find it disabled.
        r.setVsyncEnabled(true);
    }
}
