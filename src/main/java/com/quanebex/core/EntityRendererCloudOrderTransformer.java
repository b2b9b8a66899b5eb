/*
 * Reworks EntityRenderer.renderWorldPass(int, float, long) at class load in two steps. First it
 * neutralises the two cloud-height comparisons by turning each double 128.0 constant into negative
 * infinity and zeroing an OptiFine float 128.0 found shortly after it. Then it removes the
 * original weather call and replays weather, wrapped in fog setup and depth-mask toggles, right
 * after the second cloud call. Both steps check the instruction counts they expect and throw
 * IllegalStateException otherwise, so an unfamiliar layout stops class loading.
 */
package com.quanebex.core;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class EntityRendererCloudOrderTransformer implements IClassTransformer {
    private static final String TARGET = "net.minecraft.client.renderer.EntityRenderer";
    private static final String TARGET_OBFUSCATED = "bfk";

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if (basicClass == null
                || (!TARGET.equals(transformedName)
                        && !TARGET_OBFUSCATED.equals(transformedName)
                        && !TARGET_OBFUSCATED.equals(name))) {
            return basicClass;
        }

        ClassNode classNode = new ClassNode();
        new ClassReader(basicClass).accept(classNode, 0);

        for (MethodNode method : classNode.methods) {
            if (isRenderWorldPass(method)) {
                int heightChecks = patchHeightChecks(method);
                // Exactly two double 128.0 constants must exist. Each has already been rewritten
                // in place by the time this count is checked.
                if (heightChecks != 2) {
                    throw new IllegalStateException(
                            "Retro Cloud Height expected two EntityRenderer cloud-order checks, found " + heightChecks);
                }
                moveWeatherAfterClouds(method);
                ClassWriter writer = new ClassWriter(0);
                classNode.accept(writer);
                return writer.toByteArray();
            }
        }

        throw new IllegalStateException("Retro Cloud Height could not find EntityRenderer#renderWorldPass()");
    }

    private static boolean isRenderWorldPass(MethodNode method) {
        if (!"(IFJ)V".equals(method.desc)) {
            return false;
        }
        return "renderWorldPass".equals(method.name)
                || "func_175068_a".equals(method.name)
                || "a".equals(method.name);
    }

    /**
     * Every double 128.0 in the method becomes negative infinity, so any finite value compared
     * against it always lands on the same side. The returned count lets the caller verify the
     * layout.
     */
    private static int patchHeightChecks(MethodNode method) {
        int patched = 0;
        for (AbstractInsnNode instruction : method.instructions.toArray()) {
            if (!(instruction instanceof LdcInsnNode) || !Double.valueOf(128.0D).equals(((LdcInsnNode) instruction).cst)) {
                continue;
            }

            ((LdcInsnNode) instruction).cst = Double.NEGATIVE_INFINITY;
            patchFollowingOptiFineOffset(instruction);
            patched++;
        }
        return patched;
    }

    /**
     * Scans at most 16 instructions past the constant. The next float 128.0 becomes 0 only after a
     * read of a field named ofCloudsHeight, so without that field nothing changes.
     */
    private static void patchFollowingOptiFineOffset(AbstractInsnNode heightConstant) {
        boolean foundOptiFineField = false;
        AbstractInsnNode current = heightConstant.getNext();
        int inspected = 0;
        while (current != null && inspected < 16) {
            if (current instanceof FieldInsnNode) {
                FieldInsnNode fieldInsn = (FieldInsnNode) current;
                if ("ofCloudsHeight".equals(fieldInsn.name)) {
                    foundOptiFineField = true;
                }
            } else if (foundOptiFineField
                    && current instanceof LdcInsnNode
                    && Float.valueOf(128.0F).equals(((LdcInsnNode) current).cst)) {
                ((LdcInsnNode) current).cst = 0.0F;
                return;
            }
            current = current.getNext();
            inspected++;
        }
    }

    /**
     * Records the second cloud call, the single weather call, and the first depth-mask and
     * disable-fog calls. The last two serve only as templates that are copied into the inserted
     * sequence.
     */
    private static void moveWeatherAfterClouds(MethodNode method) {
        MethodInsnNode rainCall = null;
        MethodInsnNode secondCloudCall = null;
        MethodInsnNode depthMaskCall = null;
        MethodInsnNode disableFogCall = null;
        int cloudCalls = 0;
        int rainCalls = 0;

        for (AbstractInsnNode instruction : method.instructions.toArray()) {
            if (!(instruction instanceof MethodInsnNode)) {
                continue;
            }
            MethodInsnNode call = (MethodInsnNode) instruction;
            if (isCloudCall(call)) {
                cloudCalls++;
                if (cloudCalls == 2) {
                    secondCloudCall = call;
                }
            } else if (isRainCall(call)) {
                rainCalls++;
                rainCall = call;
            } else if (depthMaskCall == null && isDepthMaskCall(call)) {
                depthMaskCall = call;
            } else if (disableFogCall == null && isDisableFogCall(call)) {
                disableFogCall = call;
            }
        }

        // Any other count, such as one cloud call or two weather calls, means the sequence is not
        // the expected one, and nothing is moved.
        if (cloudCalls != 2 || rainCalls != 1 || secondCloudCall == null || rainCall == null
                || depthMaskCall == null || disableFogCall == null) {
            throw new IllegalStateException(
                    "Retro Cloud Height could not identify the cloud/weather render sequence (clouds="
                            + cloudCalls + ", weather=" + rainCalls + ")");
        }

        // The weather call's receiver and float argument are still pushed where the call stood.
        // Two POPs discard them so the stack stays balanced.
        InsnList removeOriginalCall = new InsnList();
        removeOriginalCall.add(new InsnNode(Opcodes.POP));
        removeOriginalCall.add(new InsnNode(Opcodes.POP));
        method.instructions.insertBefore(rainCall, removeOriginalCall);
        method.instructions.remove(rainCall);

        // Inserted after the second cloud call, this is equivalent to setupFog(0, partialTicks);
        // depthMask(false); renderRainSnow(partialTicks); depthMask(true); disableFog(). Slot 2
        // holds the float parameter, because slot 0 is this and slot 1 is the int.
        InsnList postCloudWeather = new InsnList();
        postCloudWeather.add(new VarInsnNode(Opcodes.ALOAD, 0));
        postCloudWeather.add(new InsnNode(Opcodes.ICONST_0));
        postCloudWeather.add(new VarInsnNode(Opcodes.FLOAD, 2));
        postCloudWeather.add(createSetupFogCall(rainCall));
        postCloudWeather.add(new InsnNode(Opcodes.ICONST_0));
        // depthMaskCall still sits in the method body, and an ASM instruction node can belong to
        // only one list, so every inserted call is a fresh copy.
        postCloudWeather.add(cloneCall(depthMaskCall));
        postCloudWeather.add(new VarInsnNode(Opcodes.ALOAD, 0));
        postCloudWeather.add(new VarInsnNode(Opcodes.FLOAD, 2));
        postCloudWeather.add(cloneCall(rainCall));
        postCloudWeather.add(new InsnNode(Opcodes.ICONST_1));
        postCloudWeather.add(cloneCall(depthMaskCall));
        postCloudWeather.add(cloneCall(disableFogCall));
        method.instructions.insert(secondCloudCall, postCloudWeather);
    }

    /**
     * Matches the cloud render call by descriptor plus name under each naming scheme. The short
     * form takes a bfr parameter.
     */
    private static boolean isCloudCall(MethodInsnNode call) {
        return ("(Lnet/minecraft/client/renderer/RenderGlobal;FI)V".equals(call.desc)
                && ("renderCloudsCheck".equals(call.name) || "func_180437_a".equals(call.name)))
                || ("(Lbfr;FI)V".equals(call.desc) && "a".equals(call.name));
    }

    private static boolean isRainCall(MethodInsnNode call) {
        return "(F)V".equals(call.desc)
                && ("renderRainSnow".equals(call.name)
                        || "func_78474_d".equals(call.name)
                        || "c".equals(call.name));
    }

    /**
     * The short names a and n are accepted only with owner bfl, while the longer names match any
     * owner.
     */
    private static boolean isDepthMaskCall(MethodInsnNode call) {
        return "(Z)V".equals(call.desc)
                && ("depthMask".equals(call.name)
                        || "func_179132_a".equals(call.name)
                        || ("bfl".equals(call.owner) && "a".equals(call.name)));
    }

    private static boolean isDisableFogCall(MethodInsnNode call) {
        return "()V".equals(call.desc)
                && ("disableFog".equals(call.name)
                        || "func_179106_n".equals(call.name)
                        || ("bfl".equals(call.owner) && "n".equals(call.name)));
    }

    /**
     * Picks the fog setup name in the same naming scheme as the weather call: c on bfk gives a,
     * func_78474_d gives func_78468_a, and anything else gives setupFog. It is invoked with
     * invokespecial on the weather call's owner, taking an int and a float.
     */
    private static MethodInsnNode createSetupFogCall(MethodInsnNode rainCall) {
        final String name;
        if ("c".equals(rainCall.name) && "bfk".equals(rainCall.owner)) {
            name = "a";
        } else if ("func_78474_d".equals(rainCall.name)) {
            name = "func_78468_a";
        } else {
            name = "setupFog";
        }

        return new MethodInsnNode(
                Opcodes.INVOKESPECIAL,
                rainCall.owner,
                name,
                "(IF)V",
                false);
    }

    private static MethodInsnNode cloneCall(MethodInsnNode call) {
        return new MethodInsnNode(call.getOpcode(), call.owner, call.name, call.desc, call.itf);
    }
}
