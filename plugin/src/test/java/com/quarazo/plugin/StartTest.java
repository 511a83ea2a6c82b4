/*
 * Checks what onEnable leaves behind on a fresh folder: config.yml and playerdata.yml on disk,
 * seven recipes registered in a fixed order, and a help header sent in reply to a bare quarazo
 * command from an op.
 */
package com.quarazo.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Recipe;
import org.junit.jupiter.api.Test;

class StartTest extends ServerTest {

    @Test
    void enableWritesFilesRegistersRecipesAndAnswersHelp() {
        assertTrue(dataFile("config.yml").exists());
        assertTrue(dataFile("playerdata.yml").exists());

        List<String> keys = server.getRecipes().stream().map(Recipe::getKey).map(Object::toString).toList();
        // List equality makes order count, so registering the same recipes in a different order
        // fails here.
        assertEquals(List.of("quarazo:diamond_lead", "quarazo:netherite_lead", "quarazo:flower_lead",
                "quarazo:heavenly_lead", "quarazo:divine_lead", "quarazo:diamond_saddle", "quarazo:celestial_lead"), keys);

        Player alex = op("Alex");
        command(alex, "quarazo");
        assertTrue(shown(alex).contains("=== QuaraZo Commands ==="));
    }
}
