// Stand-in for Minecraft 1.8.9's RenderGlobal: only passed to the cloud call.
package net.minecraft.client.renderer;

public class RenderGlobal {
}
