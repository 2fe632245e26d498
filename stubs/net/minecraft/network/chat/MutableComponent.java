package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Stand-in for Minecraft's mutable text component: a component that takes a style. */
public class MutableComponent extends Component {
    MutableComponent(String text, boolean translatable, Object[] args) {
        super(text, translatable, args);
    }

    /** A style only colours the text, and the renderer is not rebuilt: the text stays as it is. */
    public MutableComponent m_130940_(ChatFormatting style) {
        return this;
    }
}
