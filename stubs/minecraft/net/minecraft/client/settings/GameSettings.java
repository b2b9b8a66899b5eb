// Stand-in for Minecraft 1.8.9's GameSettings without OptiFine: it has no ofCloudsHeight.
package net.minecraft.client.settings;

public class GameSettings {
}
