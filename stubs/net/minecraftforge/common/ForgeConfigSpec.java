package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Forge's config spec: boolean options under dotted paths, readable once loaded. */
public class ForgeConfigSpec {
    private final Map<String, BooleanValue> values;
    private boolean loaded;

    private ForgeConfigSpec(Map<String, BooleanValue> values) {
        this.values = values;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void load() {
        loaded = true;
    }

    /**
     * A flat map keyed by dotted path here, while Forge returns a nested config.
     */
    public Map<String, BooleanValue> getValues() {
        return values;
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<String, BooleanValue> values = new LinkedHashMap<>();

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        /** Comments are written to the config file, which the stand-in does not write. */
        public Builder comment(String... lines) {
            return this;
        }

        /**
         * Only boolean options, while Forge also defines ints, doubles, enums and lists.
         */
        public BooleanValue define(String name, boolean defaultValue) {
            BooleanValue value = new BooleanValue(defaultValue);
            List<String> key = new ArrayList<>(path);
            key.add(name);
            values.put(String.join(".", key), value);
            return value;
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(new LinkedHashMap<>(values));
            values.values().forEach(value -> value.spec = spec);
            return spec;
        }
    }

    public static class BooleanValue {
        private ForgeConfigSpec spec;
        private Boolean value;

        BooleanValue(Boolean value) {
            this.value = value;
        }

        public Boolean get() {
            if (spec == null || !spec.loaded) {
                throw new IllegalStateException("Cannot get config value before config is loaded");
            }
            return value;
        }

        public void set(Boolean value) {
            this.value = value;
        }
    }
}
