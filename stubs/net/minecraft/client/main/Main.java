package net.minecraft.client.main;

import com.hp.apothicattributescategories.ApothicAttributesCategories;

import dev.shadowsoffire.attributeslib.client.AttributesGui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;

/**
 * Stand-in for the game client: registers the player's attributes (given as ids, an invalid one
 * left unregistered), constructs the mod as Forge does, opens the attributes panel, then reads one
 * mouse or panel action a line from standard input and prints what comes back.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        List<AttributeInstance> player = new ArrayList<>();
        // Each argument is an attribute id, unlike the game's Main, whose arguments are launch
        // options.
        for (String id : args) {
            Attribute attribute = new Attribute();
            ResourceLocation location = ResourceLocation.m_135820_(id);
            if (location != null) {
                BuiltInRegistries.f_256951_.register(location, attribute);
            }
            player.add(new AttributeInstance(attribute));
        }
        new ApothicAttributesCategories();
        AttributesGui gui = new AttributesGui(player);
        gui.setOpen(true);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Unlike the game's Main, which starts the client, this reads commands until standard
        // input ends.
        for (String line; (line = in.readLine()) != null; ) {
            String[] a = line.trim().split("\\s+");
            System.out.println("> " + line.trim());
            switch (a[0]) {
                case "render" -> gui.render(new GuiGraphics(), Integer.parseInt(a[1]), Integer.parseInt(a[2]), 0.0f);
                case "click" -> System.out.println("taken: " + gui.mouseClicked(Double.parseDouble(a[1]), Double.parseDouble(a[2]), 0));
                case "drag" -> System.out.println("taken: " + gui.mouseDragged(Double.parseDouble(a[1]), Double.parseDouble(a[2]), 0, 0.0, 0.0));
                // The game sends the wheel only to the element under the mouse.
                case "scroll" -> {
                    double x = Double.parseDouble(a[1]);
                    double y = Double.parseDouble(a[2]);
                    System.out.println("taken: " + (gui.isMouseOver(x, y) && gui.mouseScrolled(x, y, Double.parseDouble(a[3]))));
                }
                case "close", "open" -> gui.setOpen(a[0].equals("open"));
                case "reopen" -> {
                    gui = new AttributesGui(player);
                    gui.setOpen(true);
                }
                case "config" -> {
                    for (ForgeConfigSpec spec : ModLoadingContext.get().getConfigs()) {
                        ForgeConfigSpec.BooleanValue value = spec.getValues().get(a[1]);
                        if (value != null) {
                            value.set(Boolean.parseBoolean(a[2]));
                            System.out.println(a[1] + " = " + value.get());
                        }
                    }
                }
                default -> System.out.println("actions: render X Y, click X Y, drag X Y, scroll X Y AMOUNT, close, open, reopen, config general.NAME true|false");
            }
        }
    }
}
