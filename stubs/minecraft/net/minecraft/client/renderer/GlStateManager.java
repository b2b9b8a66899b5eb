// Stand-in for Minecraft 1.8.9's GlStateManager: instead of drawing, the renderer's stand-ins
// record what they draw in DRAWN, in order.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

public class GlStateManager {
    public static final List<String> DRAWN = new ArrayList<>();

    public static void depthMask(boolean flagIn) {
        DRAWN.add("depthMask(" + flagIn + ")");
    }

    public static void disableFog() {
        DRAWN.add("disableFog");
    }
}
