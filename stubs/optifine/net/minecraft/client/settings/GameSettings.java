// Stand-in for OptiFine's version of Minecraft 1.8.9's GameSettings: its cloud height setting,
// which the launcher sets from its command line.
package net.minecraft.client.settings;

public class GameSettings {
    public float ofCloudsHeight;
}
