/*
 * Keeps named in-memory pixel grids, each an int array indexed [y][x] with one ARGB value per
 * cell, and draws pixels, rectangles, text markers and images onto them, clipping at the edges.
 * Zero is the cleared value, so getPixels reports only non-zero cells. Drawing calls record render
 * calls in an OverlayDiagnostics that is either passed in and shared or created for this instance
 * alone.
 */
package com.mivetix.core.overlay;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RenderSurface {

    private static final Logger log = LoggerFactory.getLogger(RenderSurface.class);

    /**
     * Maps surface id to grid with rows first: grid.length is the height and each row's length is
     * the width.
     */
    private final Map<String, int[][]> surfaces = new ConcurrentHashMap<>();
    private final OverlayDiagnostics diagnostics;

    public RenderSurface(OverlayDiagnostics diagnostics) {
        this.diagnostics = diagnostics;
    }

    public RenderSurface() {
        this.diagnostics = new OverlayDiagnostics();
    }

    public boolean createSurface(String surfaceId, int width, int height) {
        if (surfaceId == null || width <= 0 || height <= 0) {
            diagnostics.recordError("RenderSurface", "Invalid surface parameters");
            return false;
        }

        int[][] pixels = new int[height][width];
        surfaces.put(surfaceId, pixels);
        log.info("Surface created: {} {}x{}", surfaceId, width, height);
        return true;
    }

    public int[][] getSurface(String surfaceId) {
        if (surfaceId == null) {
            return null;
        }
        // Returns the live grid, so writes to it change the surface directly.
        return surfaces.get(surfaceId);
    }

    public boolean resize(String surfaceId, int newWidth, int newHeight) {
        if (surfaceId == null || newWidth <= 0 || newHeight <= 0) {
            return false;
        }

        int[][] existing = surfaces.get(surfaceId);
        if (existing == null) {
            return false;
        }

        // Copies the overlapping top-left region: a 4x3 grid resized to 2x5 keeps columns 0-1 of
        // rows 0-2, and the two new rows start at zero.
        int[][] resized = new int[newHeight][newWidth];
        for (int y = 0; y < Math.min(existing.length, newHeight); y++) {
            for (int x = 0; x < Math.min(existing[y].length, newWidth); x++) {
                resized[y][x] = existing[y][x];
            }
        }
        surfaces.put(surfaceId, resized);
        return true;
    }

    public void clear(String surfaceId) {
        if (surfaceId == null) {
            return;
        }

        int[][] surface = surfaces.get(surfaceId);
        if (surface != null) {
            for (int y = 0; y < surface.length; y++) {
                Arrays.fill(surface[y], 0);
            }
        }
    }

    public void drawPixel(String surfaceId, int x, int y, int argb) {
        if (surfaceId == null) {
            return;
        }

        int[][] surface = surfaces.get(surfaceId);
        // Coordinates out of range are dropped with no error and no render call counted.
        if (surface != null && y >= 0 && y < surface.length && x >= 0 && x < surface[y].length) {
            surface[y][x] = argb;
            diagnostics.recordRenderCall();
        }
    }

    public void drawRect(String surfaceId, int x, int y, int w, int h, int argb) {
        if (surfaceId == null) {
            return;
        }

        int[][] surface = surfaces.get(surfaceId);
        if (surface == null) {
            return;
        }

        // Both loops clip to the grid, skipping rows or columns below zero and stopping at the far
        // edge; a render call is counted even when nothing lands on the surface.
        for (int dy = y; dy < y + h && dy < surface.length; dy++) {
            if (dy < 0) {
                continue;
            }
            for (int dx = x; dx < x + w && dx < surface[dy].length; dx++) {
                if (dx < 0) {
                    continue;
                }
                surface[dy][dx] = argb;
            }
        }
        diagnostics.recordRenderCall();
    }

    public void drawText(String surfaceId, int x, int y, String text, int argb) {
        if (surfaceId == null || text == null) {
            return;
        }

        int[][] surface = surfaces.get(surfaceId);
        if (surface == null) {
            return;
        }

        // Each character is marked by a single pixel, spaced 8 pixels apart
        for (int i = 0; i < text.length(); i++) {
            // With x=2, "abc" marks columns 2, 10 and 18 of row y; markers past either edge are
            // skipped.
            int px = x + i * 8;
            if (y >= 0 && y < surface.length && px >= 0 && px < surface[y].length) {
                surface[y][px] = argb;
            }
        }
        diagnostics.recordRenderCall();
    }

    public void drawImage(String surfaceId, int[][] image, int destX, int destY) {
        if (surfaceId == null || image == null) {
            return;
        }

        int[][] surface = surfaces.get(surfaceId);
        if (surface == null) {
            return;
        }

        // Source rows may differ in length, and each pixel lands at its offset from destX and
        // destY or is dropped if outside; zero source values still overwrite the destination.
        for (int sy = 0; sy < image.length; sy++) {
            int dy = destY + sy;
            if (dy < 0 || dy >= surface.length) {
                continue;
            }
            for (int sx = 0; sx < image[sy].length; sx++) {
                int dx = destX + sx;
                if (dx < 0 || dx >= surface[dy].length) {
                    continue;
                }
                surface[dy][dx] = image[sy][sx];
            }
        }
        diagnostics.recordRenderCall();
    }

    public List<PixelData> getPixels(String surfaceId) {
        if (surfaceId == null) {
            return List.of();
        }

        int[][] surface = surfaces.get(surfaceId);
        if (surface == null) {
            return List.of();
        }

        List<PixelData> pixels = new ArrayList<>();
        for (int y = 0; y < surface.length; y++) {
            for (int x = 0; x < surface[y].length; x++) {
                // Zero cells count as empty, so a pixel drawn with argb 0 is not reported.
                if (surface[y][x] != 0) {
                    pixels.add(new PixelData(x, y, surface[y][x]));
                }
            }
        }
        // A new mutable list in row-major order.
        return pixels;
    }

    public int getWidth(String surfaceId) {
        if (surfaceId == null) {
            return -1;
        }

        int[][] surface = surfaces.get(surfaceId);
        // Width is read from row 0; grids made by createSurface or resize always have at least one
        // row, so -1 means a null or unknown id.
        if (surface == null || surface.length == 0) {
            return -1;
        }
        return surface[0].length;
    }

    public int getHeight(String surfaceId) {
        if (surfaceId == null) {
            return -1;
        }

        int[][] surface = surfaces.get(surfaceId);
        if (surface == null) {
            return -1;
        }
        return surface.length;
    }

    public OverlayDiagnostics getDiagnostics() {
        return diagnostics;
    }
}
