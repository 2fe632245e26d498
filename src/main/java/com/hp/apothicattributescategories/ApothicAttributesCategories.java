/*
 * Forge entry point that, when constructed, registers the mod's client-side configuration spec and
 * does nothing else.
 */
package com.hp.apothicattributescategories;

import com.hp.apothicattributescategories.config.CategoryClientConfig;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

/**
 * Apothic Attributes Categories
 * Groups attributes into categories.
 */
@Mod(ApothicAttributesCategories.MOD_ID)
public final class ApothicAttributesCategories {

    public static final String MOD_ID = "apothic_attributes_categories";

    /**
     * Registering under ModConfig.Type.CLIENT ties the spec to a client-side config file rather
     * than a common or server one.
     */
    public ApothicAttributesCategories() {
        // Register the client-side configuration
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, CategoryClientConfig.SPEC);
    }
}
