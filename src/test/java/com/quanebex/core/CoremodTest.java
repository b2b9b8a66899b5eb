package com.quanebex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Launcher;
import net.minecraft.launchwrapper.IClassTransformer;

import org.junit.Test;

public class CoremodTest {
    /**
     * The compiled mod as a directory with its META-INF/MANIFEST.MF, from which the host takes
     * FMLCorePlugin.
     */
    private static final File MOD = new File("target/classes");
    private static final String WORLD_PROVIDER = "net.minecraft.world.WorldProvider";
    private static final String ENTITY_RENDERER = "net.minecraft.client.renderer.EntityRenderer";

    @Test
    public void loadsPluginTransformersAndMod() throws Exception {
        Launcher launcher = new Launcher(MOD, null);
        List<String> registered = new ArrayList<>();
        for (IClassTransformer transformer : launcher.transformers) {
            registered.add(transformer.getClass().getName());
        }
        assertEquals(Arrays.asList(CloudHeightTransformer.class.getName(),
                EntityRendererCloudOrderTransformer.class.getName(),
                OptiFineCloudRendererTransformer.class.getName()), registered);
        assertEquals(Arrays.asList("quanebex", "Retro Cloud Height", "1.0.0"),
                Arrays.asList(launcher.mod.modid(), launcher.mod.name(), launcher.mod.version()));
    }

    @Test
    public void cloudHeightWithoutOptiFineIs108() throws Exception {
        assertEquals(108.0F, new Launcher(MOD, null).cloudHeight(), 0.0F);
    }

    @Test
    public void cloudHeightWithOptiFineLeavesItsCloudsAt108() throws Exception {
        // With ofCloudsHeight 0.25, OptiFine adds 0.25 * 128 = 32, so the method must return 108 -
        // 32 = 76 for the drawn clouds to stay at 108.
        assertEquals(76.0F, new Launcher(MOD, 0.25F).cloudHeight(), 0.0F);
    }

    @Test
    public void cloudsDrawOnceInTheLaterPlaceThenWeatherAtEveryHeight() throws Exception {
        // Clouds appear once, between two fog sequences, and only the second draws weather; the
        // label reads 108.0 with and without OptiFine because 76 + 32 = 108.
        List<String> expected = Arrays.asList("setupFog", "depthMask(false)", "depthMask(true)", "disableFog",
                "clouds at 108.0", "setupFog", "depthMask(false)", "weather", "depthMask(true)", "disableFog");
        // Camera 60 is below every threshold and 200 is above 160, the unpatched OptiFine
        // threshold, so both branches of the original height check are exercised.
        for (Float ofCloudsHeight : new Float[] {null, 0.25F}) {
            Launcher launcher = new Launcher(MOD, ofCloudsHeight);
            assertEquals(expected, launcher.renderWorldPass(60.0D));
            assertEquals(expected, launcher.renderWorldPass(200.0D));
        }
    }

    @Test
    public void optiFineRebuildsItsCloudListWhenTheCameraCrosses108() throws Exception {
        Launcher launcher = new Launcher(MOD, 0.25F);
        // Unpatched, the threshold would be 128 + 32 = 160 and 100 to 115 would keep the list;
        // with the threshold at 108, the camera crosses it.
        assertTrue(launcher.rebuildsCloudList(100.0D, 115.0D));
        // Both 115 and 170 are above 108, so the list is kept even though they straddle 160.
        assertFalse(launcher.rebuildsCloudList(115.0D, 170.0D));
    }

    @Test
    public void targetsOfUnknownLayoutAreRefused() throws Exception {
        byte[] renderGlobal = game("minecraft/net/minecraft/client/renderer/RenderGlobal");
        assertThrows(IllegalStateException.class,
                () -> new CloudHeightTransformer().transform(WORLD_PROVIDER, WORLD_PROVIDER, renderGlobal));
        EntityRendererCloudOrderTransformer order = new EntityRendererCloudOrderTransformer();
        byte[] patched = order.transform(ENTITY_RENDERER, ENTITY_RENDERER,
                game("minecraft/net/minecraft/client/renderer/EntityRenderer"));
        // Patched bytes no longer match the layout the transformer knows, so a second pass must
        // throw.
        assertThrows(IllegalStateException.class, () -> order.transform(ENTITY_RENDERER, ENTITY_RENDERER, patched));
        OptiFineCloudRendererTransformer clouds = new OptiFineCloudRendererTransformer();
        String cloudRenderer = "net.optifine.render.CloudRenderer";
        byte[] patchedClouds = clouds.transform(cloudRenderer, cloudRenderer,
                game("optifine/net/optifine/render/CloudRenderer"));
        assertThrows(IllegalStateException.class, () -> clouds.transform(cloudRenderer, cloudRenderer, patchedClouds));
    }

    @Test
    public void classesNotTargetedPassUnchanged() throws Exception {
        byte[] renderGlobal = game("minecraft/net/minecraft/client/renderer/RenderGlobal");
        for (IClassTransformer transformer : new Launcher(MOD, null).transformers) {
            // assertSame requires the very same array back, not an equal copy, for a class that no
            // transformer targets.
            assertSame(renderGlobal, transformer.transform("bfr", "net.minecraft.client.renderer.RenderGlobal", renderGlobal));
        }
    }

    static byte[] game(String path) throws Exception {
        return Files.readAllBytes(Paths.get("target/" + path + ".class"));
    }
}
