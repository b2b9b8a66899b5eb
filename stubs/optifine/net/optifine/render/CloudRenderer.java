// Stand-in for OptiFine's CloudRenderer: only the check whether the cloud display list must be
// rebuilt, true when the camera has crossed the clouds (at 128 plus OptiFine's offset) since the
// list was last built.
package net.optifine.render;

import net.minecraft.client.Minecraft;

public class CloudRenderer {
    private final Minecraft mc = Minecraft.getMinecraft();
    public double builtCameraY;

    public boolean shouldUpdateGlList() {
        boolean builtBelow = this.builtCameraY < 128.0D + this.mc.gameSettings.ofCloudsHeight * 128.0F;
        boolean below = this.mc.cameraY < 128.0D + this.mc.gameSettings.ofCloudsHeight * 128.0F;
        return builtBelow != below;
    }
}
