package net.minecraft.world.entity.ai.attributes;

/** Stand-in for Minecraft's attribute instance: an entity's value of one attribute. */
public class AttributeInstance {
    /**
     * Holds no base value or modifiers.
     */
    private final Attribute attribute;

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
    }

    public Attribute m_22099_() {
        return attribute;
    }
}
