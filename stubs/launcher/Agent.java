/*
 * Unlike Forge's mod launcher, which weaves classes in its own transforming class loader, this
 * Java agent weaves only what the system class loader loads, skipping redefinitions and Mixin's,
 * ASM's and its own packages.
 */
package launcher;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Stand-in for Forge's mod launcher: a Java agent that boots the real Mixin with the mixin config
 * named in its argument, and weaves the application's classes as they load.
 */
public final class Agent {
    /** The classes the application class loader has loaded, by internal name. */
    static final Set<String> LOADED = ConcurrentHashMap.newKeySet();

    private Agent() {
    }

    public static void premain(String mixinConfig, Instrumentation instrumentation) throws ReflectiveOperationException {
        MixinBootstrap.init();
        Mixins.addConfiguration(mixinConfig);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = Service.transformerFactory.createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader != ClassLoader.getSystemClassLoader() || redefined != null
                        || name.startsWith("org/spongepowered/") || name.startsWith("org/objectweb/") || name.startsWith("launcher/")) {
                    return null;
                }
                LOADED.add(name);
                try {
                    return transformer.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
                } catch (Throwable e) {
                    // The JVM would swallow it.
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }
}
