/*
 * Supplies Forge's coremod loader with the transformer names, in the order the host runs them over
 * each class, and declines every other hook.
 */
package com.quanebex.core;

import java.util.Map;

import net.minecraftforge.fml.relauncher.IFMLLoadingPlugin;

/**
 * Named by the jar's manifest; hands Forge the three class transformers and needs no other setup.
 */
public final class CloudHeightLoadingPlugin implements IFMLLoadingPlugin {
    @Override
    public String[] getASMTransformerClass() {
        // The host passes each class's bytes through these in array order, and CoremodTest expects
        // exactly this list.
        return new String[] {
                CloudHeightTransformer.class.getName(),
                EntityRendererCloudOrderTransformer.class.getName(),
                OptiFineCloudRendererTransformer.class.getName()
        };
    }

    @Override
    public String getModContainerClass() {
        // Null from each of these getters means no mod container, setup class or access
        // transformer is supplied.
        return null;
    }

    @Override
    public String getSetupClass() {
        return null;
    }

    @Override
    public void injectData(Map<String, Object> data) {
    }

    @Override
    public String getAccessTransformerClass() {
        return null;
    }
}
