/*
 * Declares a client-only Forge mod accepted only on Minecraft 1.8.9, whose annotation reads its
 * id, name and version constants.
 */
package com.quanebex;

import net.minecraftforge.fml.common.Mod;

@Mod(
        modid = QuaneBex.MOD_ID,
        name = QuaneBex.NAME,
        version = QuaneBex.VERSION,
        clientSideOnly = true,
        acceptedMinecraftVersions = "[1.8.9]"
)
public final class QuaneBex {
    public static final String MOD_ID = "quanebex";
    public static final String NAME = "Retro Cloud Height";
    public static final String VERSION = "1.0.0";
}
