/*
 * Exercises the /quarazo command and the pet interactions it governs on the test server:
 * permission refusals, feature toggles saved to config.yml, listing and untaming tamed mobs,
 * gifting a leashed pet, and renaming with a name tag. Each test joins players, registers cows as
 * pets through tame, then drives commands or right-clicks. It checks the messages shown, the
 * plugin's state and the YAML files written to the data folder. Reading the files back through
 * configSays and loadConfiguration shows that each change was saved, not only held in memory.
 */
package com.quarazo.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class CommandTest extends ServerTest {

    /**
     * Spawns a cow and registers it as the owner's pet with speed 0.3, health 7.0 and jump 2,
     * without going through taming. The listing test expects these values back: 7.0 health is
     * printed as 4 hearts.
     */
    private Entity tame(Player owner) {
        Entity cow = spawn(EntityType.COW);
        plugin.getTamedMobManager().completeTameDirectly(owner.getUniqueId(), cow.getUniqueId(), 0.3, 7.0, 2);
        return cow;
    }

    /** Puts the item in the main hand, named when name is not null. */
    private void hold(Player p, Material type, int amount, String name) {
        ItemStack item = new ItemStack(type, amount);
        if (name != null) {
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(name);
            item.setItemMeta(meta);
        }
        p.getInventory().setItemInMainHand(item);
    }

    /**
     * Reloads config.yml on every call and reads the key under the server section, so a toggle
     * counts only once it has been written to disk; a missing key reads as false.
     */
    private boolean configSays(String key) {
        return YamlConfiguration.loadConfiguration(dataFile("config.yml")).getBoolean("server." + key);
    }

    /** The operator's help is StartTest's. */
    @Test
    void permissionMessageForNonOperators() {
        // Bea joins without operator rights, so the toggle is refused.
        Player bea = server.join("Bea");
        command(bea, "quarazo toggle trading false");
        assertEquals("You don't have permission to use this command.", lastShown(bea));
        // The refused toggle left trading on.
        assertTrue(plugin.isTradingEnabled());
        // A player command without its argument falls through to the OP check.
        command(bea, "quarazo gift");
        assertEquals("You don't have permission to use this command.", lastShown(bea));
    }

    @Test
    void featureToggleIsSavedAndHonoured() {
        Player alex = op("Alex");
        command(alex, "quarazo toggle trading false");
        assertEquals("Trading disabled.", lastShown(alex));
        // The new value was saved to the file straight away.
        assertFalse(configSays("trading"));

        Player bea = server.join("Bea");
        command(bea, "quarazo shop");
        assertEquals("⚠ Mob trading is currently disabled.", lastShown(bea));
        // While trading is off, the shop command opens no inventory.
        assertNull(bea.getOpenInventory());

        // Turning trading back on makes the same command open the shop.
        command(alex, "quarazo toggle trading true");
        command(bea, "quarazo shop");
        assertEquals(MobShop.SHOP_TITLE, bea.getOpenInventory().getTitle());
    }

    @Test
    void mountingToggleStopsMountingOnesOwnPet() {
        Player alex = op("Alex");
        Entity cow = tame(alex);
        // Right-clicking one's own pet mounts it, and a second right-click dismounts it.
        server.use(alex, cow);
        assertEquals("🐎 Mounted COW!", lastShown(alex));
        server.use(alex, cow);
        assertEquals("🐎 Dismounted COW!", lastShown(alex));

        command(alex, "quarazo toggle mounting false");
        assertFalse(configSays("mounting"));
        server.use(alex, cow);
        // With mounting off, the same right-click puts no passenger on the cow.
        assertTrue(cow.getPassengers().isEmpty());
        assertEquals("Mounting disabled.", lastShown(alex));
    }

    @Test
    void featureToggleTakesAnyValueButTrueAsFalse() {
        Player alex = op("Alex");
        // "yes" is not "true", so gifting turns off instead of being refused as a bad value,
        // unlike the glow and leash settings further down.
        command(alex, "quarazo toggle gifting yes");
        assertEquals("Pet gifting disabled.", lastShown(alex));
        // The disabled message comes before the self-gift check, because gifting to oneself would
        // otherwise give the self-gift warning.
        command(alex, "quarazo gift Alex");
        assertEquals("⚠ Pet gifting is currently disabled.", lastShown(alex));
    }

    @Test
    void leashDefaultIsSavedAndBadValueRefused() {
        Player alex = op("Alex");
        // Both the setting name and the value are matched regardless of case. The value is stored
        // under the lower-case key multileash, and Alex's own multileash setting then reads true.
        command(alex, "quarazo toggle MultiLeash TRUE");
        assertEquals("Multi-leash set to true", lastShown(alex));
        assertTrue(configSays("multileash"));
        assertTrue(plugin.getPlayerSetting(alex.getUniqueId(), "multileash"));

        // Glow only accepts true or false, so "maybe" is refused and glow stays false.
        command(alex, "quarazo toggle glow maybe");
        assertEquals("Value must be true or false!", lastShown(alex));
        assertFalse(plugin.isGlow());
    }

    @Test
    void unknownSettingOrMissingValueShowsHelp() {
        Player alex = op("Alex");
        // Covers three malformed forms: an unknown key, a missing value and a missing key. The
        // message count is taken before each command, so the first new message can be checked even
        // though help spans several lines.
        for (String line : List.of("quarazo toggle nosuch true", "quarazo toggle glow", "quarazo toggle")) {
            int before = shown(alex).size();
            command(alex, line);
            assertEquals("=== QuaraZo Commands ===", shown(alex).get(before), line);
        }
        // None of the malformed commands turned glow on.
        assertFalse(plugin.isGlow());
    }

    @Test
    void tamedListShowsStatsAndIdPrefix() {
        Player alex = op("Alex");
        Entity cow = tame(alex);
        command(alex, "quarazo tamed list");
        // With one pet, the header is the second-to-last message and the pet's entry is the last.
        assertEquals("=== Your Tamed Mobs ===", shown(alex).get(shown(alex).size() - 2));
        // Speed is printed with two decimals, and the ID shows only the first 8 characters of the
        // UUID; these are enough to untame by prefix.
        assertEquals("• COW | ⚡ 0.30 | ❤ 4 hearts | ⬆ Jump 2 | ID: " + cow.getUniqueId().toString().substring(0, 8),
                lastShown(alex));
    }

    @Test
    void tamedListShowsNameUnloadedMobsAndNone() {
        Player alex = op("Alex");
        command(alex, "quarazo tamed list");
        // An owner with no pets gets this single line.
        assertEquals("You have no tamed mobs.", lastShown(alex));

        Entity cow = tame(alex);
        // Once named and removed from the world, the pet is listed under its saved name with its
        // type marked as unloaded. Its stats still come from the stored values.
        plugin.getTamedMobManager().setMobName(cow.getUniqueId(), "Bessie");
        cow.remove();
        command(alex, "quarazo tamed list");
        assertTrue(lastShown(alex).startsWith("• Bessie (UNKNOWN (unloaded)) | ⚡ 0.30"), lastShown(alex));
    }

    @Test
    void untameByIdPrefix() {
        Player alex = op("Alex");
        Entity cow = tame(alex);
        // Untame accepts the same 8-character prefix that the listing prints.
        command(alex, "quarazo tamed untame " + cow.getUniqueId().toString().substring(0, 8));
        assertEquals("✅ Mob untamed.", lastShown(alex));
        assertFalse(plugin.getTamedMobManager().isTamed(cow.getUniqueId()));
        // The owner's list in tamedmobs.yml is emptied, so the untame is saved as well.
        assertTrue(YamlConfiguration.loadConfiguration(dataFile("tamedmobs.yml"))
                .getStringList("tamed." + alex.getUniqueId()).isEmpty());
    }

    @Test
    void untameRefusesUnknownPrefixAndOthersMobs() {
        Player alex = op("Alex");
        Player bea = server.join("Bea");
        Entity beas = tame(bea);
        tame(alex);
        // "zz" matches no mob, while the prefix of Bea's cow matches a real pet that is not
        // Alex's. Both get the same refusal, so the search covers only the sender's own pets.
        for (String prefix : List.of("zz", beas.getUniqueId().toString().substring(0, 8))) {
            command(alex, "quarazo tamed untame " + prefix);
            assertEquals("⚠ No tamed mob found with that ID prefix.", lastShown(alex));
        }
        // Neither refusal removed Alex's cow or Bea's.
        assertEquals(1, plugin.getTamedMobManager().getTamedMobs(alex.getUniqueId()).size());
        assertTrue(plugin.getTamedMobManager().isTamed(beas.getUniqueId()));
    }

    @Test
    void giftMovesLeashedPetAndReleasesLead() {
        Player alex = op("Alex");
        Player bea = server.join("Bea");
        LivingEntity cow = (LivingEntity) tame(alex);
        // A plain lead in the hand makes the right-click leash Alex's own pet.
        hold(alex, Material.LEAD, 1, null);
        server.use(alex, cow);
        assertTrue(cow.isLeashed());

        // Gift takes the pet from whatever is on the sender's lead, so the command names only the
        // receiver.
        command(alex, "quarazo gift Bea");
        assertEquals("✅ Gifted COW to Bea!", lastShown(alex));
        assertEquals("🎁 Alex gifted you a pet: COW!", lastShown(bea));
        // The gifted pet is let off Alex's lead.
        assertFalse(cow.isLeashed());
        assertEquals(bea.getUniqueId(), plugin.getTamedMobManager().getOwner(cow.getUniqueId()));
        assertTrue(plugin.getTamedMobManager().getTamedMobs(alex.getUniqueId()).isEmpty());
        // Bea's entry in the file now lists exactly the cow's UUID.
        assertEquals(List.of(cow.getUniqueId().toString()), YamlConfiguration.loadConfiguration(dataFile("tamedmobs.yml"))
                .getStringList("tamed." + bea.getUniqueId()));
    }

    @Test
    void giftRefusesSelfOfflineAndNoPetOnLead() {
        Player alex = op("Alex");
        server.join("Bea");
        Entity cow = tame(alex);
        // A leashed mob that is not Alex's pet does not count.
        hold(alex, Material.LEAD, 1, null);
        // The pig is on Alex's lead but is not tamed, so Alex holds no pet on a lead.
        server.use(alex, spawn(EntityType.PIG));
        command(alex, "quarazo gift Bea");
        assertEquals("⚠ Hold your pet on a lead, then use this command!", lastShown(alex));

        command(alex, "quarazo gift Alex");
        assertEquals("⚠ You can't gift a pet to yourself!", lastShown(alex));
        // Cody never joined, so he counts as offline.
        command(alex, "quarazo gift Cody");
        assertEquals("⚠ That player isn't online.", lastShown(alex));
        // None of the three refusals changed who owns the cow.
        assertEquals(alex.getUniqueId(), plugin.getTamedMobManager().getOwner(cow.getUniqueId()));
    }

    @Test
    void renamedNameTagRenamesOwnPetAndIsUsedUp() {
        Player alex = op("Alex");
        Entity cow = tame(alex);
        alex.setSneaking(true);
        // The tag must be named; an unnamed one is refused in the next test.
        hold(alex, Material.NAME_TAG, 1, "Bessie");
        server.use(alex, cow);
        assertEquals("🏷️ Renamed your pet to Bessie!", lastShown(alex));
        assertEquals("Bessie", cow.getCustomName());
        assertEquals("Bessie", plugin.getTamedMobManager().getMobName(cow.getUniqueId()));
        // The one-tag stack is used up, which leaves the hand empty.
        assertEquals(Material.AIR, alex.getInventory().getItemInMainHand().getType());
    }

    @Test
    void nameTagRefusesPlainTagAndOthersPetAndTakesOneOfAStack() {
        Player alex = op("Alex");
        Player bea = server.join("Bea");
        Entity cow = tame(alex);
        Entity beas = tame(bea);
        alex.setSneaking(true);
        // A stack of two unnamed tags is refused before any ownership check.
        hold(alex, Material.NAME_TAG, 2, null);
        server.use(alex, cow);
        assertEquals("⚠ You must rename the Name Tag in an anvil first!", lastShown(alex));

        hold(alex, Material.NAME_TAG, 2, "Bessie");
        server.use(alex, beas);
        // The tag is named, but the mob belongs to Bea, so it keeps no custom name.
        assertEquals("⚠ You don't own this mob!", lastShown(alex));
        assertNull(beas.getCustomName());

        // The same named stack on Alex's own cow uses exactly one tag, which leaves 1 in the hand.
        server.use(alex, cow);
        assertEquals(1, alex.getInventory().getItemInMainHand().getAmount());
        // Bea's pet still has no stored name after both attempts.
        assertNull(plugin.getTamedMobManager().getMobName(beas.getUniqueId()));
    }
}
