// Stand-in for Minecraft 1.8.9's client class: the members this mod reflects on and the renderer
// stand-ins read. The game reaches the world's provider and the camera through theWorld and the
// render view entity; here they sit on this class, and the launcher sets the camera's height.
package net.minecraft.client;

import net.minecraft.client.settings.GameSettings;
import net.minecraft.world.WorldProvider;

public class Minecraft {
    private static final Minecraft theMinecraft = new Minecraft();

    public final GameSettings gameSettings = new GameSettings();
    public final WorldProvider provider = new WorldProvider();
    public double cameraY;

    public static Minecraft getMinecraft() {
        return theMinecraft;
    }
}
