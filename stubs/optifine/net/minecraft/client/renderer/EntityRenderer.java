// Stand-in for OptiFine's version of Minecraft 1.8.9's EntityRenderer: as the vanilla stand-in, but
// each height check and the cloud height drawn add OptiFine's offset, ofCloudsHeight * 128.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;

public class EntityRenderer {
    private final Minecraft mc = Minecraft.getMinecraft();

    public void renderWorldPass(int pass, float partialTicks, long finishTimeNano) {
        RenderGlobal renderGlobal = new RenderGlobal();
        if (this.mc.cameraY < 128.0D + this.mc.gameSettings.ofCloudsHeight * 128.0F) {
            this.renderCloudsCheck(renderGlobal, partialTicks, pass);
        }
        this.setupFog(0, partialTicks);
        GlStateManager.depthMask(false);
        this.renderRainSnow(partialTicks);
        GlStateManager.depthMask(true);
        GlStateManager.disableFog();
        if (this.mc.cameraY >= 128.0D + this.mc.gameSettings.ofCloudsHeight * 128.0F) {
            this.renderCloudsCheck(renderGlobal, partialTicks, pass);
        }
    }

    /**
     * The real method draws the clouds through RenderGlobal; this stub ignores renderGlobal,
     * partialTicks and pass and only records the height.
     */
    private void renderCloudsCheck(RenderGlobal renderGlobal, float partialTicks, int pass) {
        GlStateManager.DRAWN.add("clouds at "
                + (this.mc.provider.getCloudHeight() + this.mc.gameSettings.ofCloudsHeight * 128.0F));
    }

    private void setupFog(int startCoords, float partialTicks) {
        GlStateManager.DRAWN.add("setupFog");
    }

    protected void renderRainSnow(float partialTicks) {
        GlStateManager.DRAWN.add("weather");
    }
}
