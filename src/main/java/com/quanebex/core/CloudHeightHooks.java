/*
 * Supplies the cloud height that the rewritten WorldProvider getter returns: a fixed 108 minus the
 * OptiFine cloud height option scaled by 128. The Minecraft singleton accessor, its settings field
 * and the ofCloudsHeight field are resolved by reflection once, on the first call, and cached in
 * static fields. If any of them cannot be found, as when OptiFine is absent, every call returns
 * 108 unchanged.
 */
package com.quanebex.core;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class CloudHeightHooks {
    private static final float TARGET_HEIGHT = 108.0F;
    private static final float OPTIFINE_HEIGHT_SCALE = 128.0F;

    private static boolean lookupComplete;
    private static Method getMinecraft;
    private static Field gameSettings;
    private static Field optifineCloudHeight;

    private CloudHeightHooks() {
    }

    /**
     * Example: with ofCloudsHeight at 0.25 the offset is 32 and the result is 76; at 0 the result
     * is 108. A null anywhere along the chain, or any reflective failure, also yields 108.
     */
    public static float getBaseCloudHeight() {
        ensureOptiFineLookup();
        if (getMinecraft == null || gameSettings == null || optifineCloudHeight == null) {
            return TARGET_HEIGHT;
        }
        try {
            Object minecraft = getMinecraft.invoke(null);
            if (minecraft == null) {
                return TARGET_HEIGHT;
            }
            Object settings = gameSettings.get(minecraft);
            if (settings == null) {
                return TARGET_HEIGHT;
            }
            float optifineOffset = optifineCloudHeight.getFloat(settings) * OPTIFINE_HEIGHT_SCALE;
            return TARGET_HEIGHT - optifineOffset;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // Fall back to the fixed target height if the reflective lookup fails.
            return TARGET_HEIGHT;
        }
    }

    /**
     * Synchronized so that concurrent first calls resolve the handles only once. The finally block
     * marks the lookup done even on failure, so a missing field is never searched for again.
     */
    private static synchronized void ensureOptiFineLookup() {
        if (lookupComplete) {
            return;
        }
        try {
            Class<?> minecraftClass = Class.forName("net.minecraft.client.Minecraft");
            getMinecraft = findMethod(minecraftClass, "getMinecraft", "func_71410_x");
            gameSettings = findField(minecraftClass, "gameSettings", "field_71474_y");
            // Looked up on the declared type of the settings field, so it resolves only where that
            // class declares ofCloudsHeight. Otherwise NoSuchFieldException clears all three
            // handles.
            optifineCloudHeight = gameSettings.getType().getDeclaredField("ofCloudsHeight");
            getMinecraft.setAccessible(true);
            gameSettings.setAccessible(true);
            optifineCloudHeight.setAccessible(true);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            getMinecraft = null;
            gameSettings = null;
            optifineCloudHeight = null;
        } finally {
            lookupComplete = true;
        }
    }

    /**
     * Returns the first declared no-argument method among the names, tried in order. findField
     * looks up fields the same way.
     */
    private static Method findMethod(Class<?> owner, String... names) throws NoSuchMethodException {
        for (String name : names) {
            try {
                return owner.getDeclaredMethod(name);
            } catch (NoSuchMethodException ignored) {
                // Try the next accepted mapping.
            }
        }
        throw new NoSuchMethodException(owner.getName());
    }

    private static Field findField(Class<?> owner, String... names) throws NoSuchFieldException {
        for (String name : names) {
            try {
                return owner.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                // Try the next accepted mapping.
            }
        }
        throw new NoSuchFieldException(owner.getName());
    }
}
