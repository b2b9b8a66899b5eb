// Stand-in for the host (Forge's coremod loading and the game's class loader), written for this
// mod's tests and tries: given the mod's jar, or its compiled classes with the same manifest, it
// reads the manifest, starts the loading plugin it names, registers the transformers the plugin
// names, and from then on runs every class it defines through them in order. It defines the mod's
// classes and the game's stand-ins itself, child-first; java.*, ASM and the Forge/launchwrapper API
// come from its parent. Then it drives the game's stand-ins in target/minecraft, with OptiFine's
// in target/optifine ahead of them when asked: it prints what WorldProvider#getCloudHeight()
// returns, for each camera height what one renderWorldPass draws, in order, and with OptiFine for
// each move from one height to the next whether CloudRenderer rebuilds its cloud list.
// Usage: host.Launcher <mod jar or classes> [--optifine <ofCloudsHeight>] [camera heights...]
package host;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.launchwrapper.IClassTransformer;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.relauncher.IFMLLoadingPlugin;

public final class Launcher extends ClassLoader {
    private static final Pattern PARENT_FIRST = Pattern.compile(
            "(java|org\\.objectweb\\.asm|net\\.minecraftforge\\.fml|net\\.minecraft\\.launchwrapper)\\.");

    private final List<Path> roots = new ArrayList<>();
    public final String plugin;
    public final List<IClassTransformer> transformers = new ArrayList<>();
    public Mod mod;

    public Launcher(File modFile, Float ofCloudsHeight) throws Exception {
        super(Launcher.class.getClassLoader());
        Path modRoot = modFile.isDirectory() ? modFile.toPath()
                : FileSystems.newFileSystem(modFile.toPath(), (ClassLoader) null).getPath("/");
        roots.add(modRoot);
        if (ofCloudsHeight != null) {
            roots.add(Paths.get("target/optifine"));
        }
        roots.add(Paths.get("target/minecraft"));
        Attributes manifest;
        try (InputStream in = Files.newInputStream(modRoot.resolve("META-INF/MANIFEST.MF"))) {
            manifest = new Manifest(in).getMainAttributes();
        }
        plugin = manifest.getValue("FMLCorePlugin");
        // Only getASMTransformerClass is called here; Forge also calls injectData and the plugin's
        // other methods.
        for (String name : ((IFMLLoadingPlugin) loadClass(plugin).newInstance()).getASMTransformerClass()) {
            transformers.add((IClassTransformer) loadClass(name).newInstance());
        }
        if (Boolean.parseBoolean(manifest.getValue("FMLCorePluginContainsFMLMod"))) {
            try (Stream<Path> files = Files.walk(modRoot)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    String name = modRoot.relativize(file).toString();
                    if (name.endsWith(".class") && mod == null) {
                        mod = loadClass(name.substring(0, name.length() - 6).replace('/', '.')).getAnnotation(Mod.class);
                    }
                }
            }
        }
        if (ofCloudsHeight != null) {
            Object settings = minecraft().getClass().getField("gameSettings").get(minecraft());
            settings.getClass().getField("ofCloudsHeight").setFloat(settings, ofCloudsHeight);
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded != null || PARENT_FIRST.matcher(name).lookingAt()) {
                return loaded != null ? loaded : super.loadClass(name, resolve);
            }
            for (Path root : roots) {
                Path file = root.resolve(name.replace('.', '/') + ".class");
                if (Files.exists(file)) {
                    byte[] bytes;
                    try {
                        bytes = Files.readAllBytes(file);
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                    for (IClassTransformer transformer : transformers) {
                        bytes = transformer.transform(name, name, bytes);
                    }
                    return defineClass(name, bytes, 0, bytes.length);
                }
            }
            return super.loadClass(name, resolve);
        }
    }

    public float cloudHeight() throws Exception {
        Object provider = loadClass("net.minecraft.world.WorldProvider").newInstance();
        return (Float) provider.getClass().getMethod("getCloudHeight").invoke(provider);
    }

    @SuppressWarnings("unchecked")
    public List<String> renderWorldPass(double cameraY) throws Exception {
        Class<?> renderer = loadClass("net.minecraft.client.renderer.EntityRenderer");
        Object minecraft = minecraft();
        minecraft.getClass().getField("cameraY").setDouble(minecraft, cameraY);
        List<String> drawn = (List<String>) loadClass("net.minecraft.client.renderer.GlStateManager")
                .getField("DRAWN").get(null);
        drawn.clear();
        renderer.getMethod("renderWorldPass", int.class, float.class, long.class)
                .invoke(renderer.newInstance(), 0, 1.0F, 0L);
        return new ArrayList<>(drawn);
    }

    public boolean rebuildsCloudList(double fromCameraY, double toCameraY) throws Exception {
        Object cloudRenderer = loadClass("net.optifine.render.CloudRenderer").newInstance();
        cloudRenderer.getClass().getField("builtCameraY").setDouble(cloudRenderer, fromCameraY);
        Object minecraft = minecraft();
        minecraft.getClass().getField("cameraY").setDouble(minecraft, toCameraY);
        return (Boolean) cloudRenderer.getClass().getMethod("shouldUpdateGlList").invoke(cloudRenderer);
    }

    private Object minecraft() throws Exception {
        return loadClass("net.minecraft.client.Minecraft").getMethod("getMinecraft").invoke(null);
    }

    public static void main(String[] args) throws Exception {
        boolean optifine = args.length > 2 && "--optifine".equals(args[1]);
        Launcher launcher = new Launcher(new File(args[0]), optifine ? Float.valueOf(args[2]) : null);
        System.out.println("Coremod plugin " + launcher.plugin);
        for (IClassTransformer transformer : launcher.transformers) {
            System.out.println("  registered transformer " + transformer.getClass().getName());
        }
        if (launcher.mod != null) {
            System.out.println("Mod " + launcher.mod.modid() + ": " + launcher.mod.name() + " " + launcher.mod.version());
        }
        System.out.println("WorldProvider#getCloudHeight() = " + launcher.cloudHeight());
        int first = optifine ? 3 : 1;
        for (int i = first; i < args.length; i++) {
            double cameraY = Double.parseDouble(args[i]);
            System.out.println("camera at " + cameraY + ": " + String.join(", ", launcher.renderWorldPass(cameraY)));
        }
        for (int i = first + 1; optifine && i < args.length; i++) {
            double from = Double.parseDouble(args[i - 1]);
            double to = Double.parseDouble(args[i]);
            System.out.println("camera " + from + " -> " + to + ": cloud list "
                    + (launcher.rebuildsCloudList(from, to) ? "rebuilt" : "kept"));
        }
    }
}
