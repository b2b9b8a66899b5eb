// Stand-in for Minecraft 1.8.9's EntityRenderer without OptiFine: renderWorldPass in the layout
// the cloud-order transformer knows, clouds below 128 before the weather block, at or above it
// after; the draw calls record what they draw.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;

public class EntityRenderer {
    private final Minecraft mc = Minecraft.getMinecraft();

    public void renderWorldPass(int pass, float partialTicks, long finishTimeNano) {
        RenderGlobal renderGlobal = new RenderGlobal();
        if (this.mc.cameraY < 128.0D) {
            this.renderCloudsCheck(renderGlobal, partialTicks, pass);
        }
        this.setupFog(0, partialTicks);
        GlStateManager.depthMask(false);
        this.renderRainSnow(partialTicks);
        GlStateManager.depthMask(true);
        GlStateManager.disableFog();
        if (this.mc.cameraY >= 128.0D) {
            this.renderCloudsCheck(renderGlobal, partialTicks, pass);
        }
    }

    private void renderCloudsCheck(RenderGlobal renderGlobal, float partialTicks, int pass) {
        // Records the provider's height instead of drawing clouds through renderGlobal as the game
        // does.
        GlStateManager.DRAWN.add("clouds at " + this.mc.provider.getCloudHeight());
    }

    private void setupFog(int startCoords, float partialTicks) {
        GlStateManager.DRAWN.add("setupFog");
    }

    protected void renderRainSnow(float partialTicks) {
        GlStateManager.DRAWN.add("weather");
    }
}
