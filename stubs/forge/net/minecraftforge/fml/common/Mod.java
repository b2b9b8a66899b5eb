// Stand-in for Forge's @Mod annotation (the host's API, not served by any registry): only the
// elements this mod sets, kept at run time so the host can read them.
package net.minecraftforge.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Unlike Forge's, these elements have no defaults, so every use must set all of them.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    String modid();

    String name();

    String version();

    boolean clientSideOnly();

    String acceptedMinecraftVersions();
}
