// Stand-in for Minecraft 1.8.9's WorldProvider: only the cloud height this mod rewrites.
package net.minecraft.world;

public class WorldProvider {
    public float getCloudHeight() {
        return 128.0F;
    }
}
