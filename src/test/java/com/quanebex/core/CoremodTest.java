package com.quanebex.core;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Launcher;
import net.minecraft.launchwrapper.IClassTransformer;

import org.junit.Test;

public class CoremodTest {
    private static final File MOD = new File("target/classes");

    @Test
    public void loadsPluginTransformersAndMod() throws Exception {
        Launcher launcher = new Launcher(MOD);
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
}
