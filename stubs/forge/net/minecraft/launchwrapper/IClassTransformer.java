// Stand-in for launchwrapper's class transformer interface (the host's API, not served by any
// registry): only the member this mod implements.
package net.minecraft.launchwrapper;

public interface IClassTransformer {
    byte[] transform(String name, String transformedName, byte[] basicClass);
}
