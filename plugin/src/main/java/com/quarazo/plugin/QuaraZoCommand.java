/*
 * Routes each /quarazo invocation by testing the arguments against a fixed sequence of patterns
 * and returning at the first match. Player features (shop, item search, gifting and the tamed-mob
 * follow, list and untame actions) come first and each is gated by a feature flag read from the
 * plugin, except list and untame. After those, a single operator check guards the toggle branch,
 * which either opens the admin GUI, flips a feature flag through a plugin setter, or sets one of
 * the leash options. Every path returns true, so the server never prints its own usage text;
 * malformed input gets the help listing or a red error message instead.
 */
package com.quarazo.plugin;

import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/**
 * Handles every /quarazo subcommand. The player subcommands (shop, itemsearch, gift, tamed
 * ...) are matched before the OP check, so any player can reach them. A new player command must go
 * above that check, or non-OPs will get the permission error.
 */
public class QuaraZoCommand implements CommandExecutor {

    /**
     * Shared plugin instance; it is the only source of feature flags, the shop, the search
     * listener and the tamed-mob manager, so this executor keeps no state of its own.
     */
    private final QuaraZo plugin;

    public QuaraZoCommand(QuaraZo plugin) {
        this.plugin = plugin;
    }

    /**
     * Branch order matters: player branches need a minimum argument count, so a short form such as
     * "tamed follow" with no value skips them and falls to the operator check, where non-operators
     * get the permission error and operators get help.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // ─── Shop — available to ALL players ─────────────────────────────────
        if (args.length >= 1 && args[0].equalsIgnoreCase("shop")) {
            // The flag check comes before the sender type check, so even the console sees the
            // disabled message while trading is off.
            if (!plugin.isTradingEnabled()) {
                sender.sendMessage(ChatColor.RED + "⚠ Mob trading is currently disabled.");
                return true;
            }
            if (sender instanceof Player player) {
                plugin.getMobShop().openShop(player);
                return true;
            }
            sender.sendMessage(ChatColor.RED + "Only players can use the shop!");
            return true;
        }

        // ─── Celestial Lead : /quarazo itemsearch <query> ──────────────
        if (args.length >= 2 && args[0].equalsIgnoreCase("itemsearch")) {
            if (!plugin.isCelestialEnabled()) {
                sender.sendMessage(ChatColor.RED + "⚠ Celestial Lead features are currently disabled.");
                return true;
            }
            if (sender instanceof Player player) {
                // Rejoins every argument after the keyword with single spaces, so "/quarazo
                // itemsearch diamond sword" passes "diamond sword" as one query; repeated spaces
                // typed by the player collapse because the server has already split on them.
                StringBuilder query = new StringBuilder();
                for (int i = 1; i < args.length; i++) {
                    if (i > 1) query.append(' ');
                    query.append(args[i]);
                }
                plugin.getCelestialLeadListener().handleSearchCommand(player, query.toString());
                return true;
            }
            sender.sendMessage(ChatColor.RED + "Only players can use this!");
            return true;
        }

        // ─── Gifting — available to ALL players ──────────────────────────────
        // /quarazo gift <player> — hold your leashed mob, then use this
        if (args.length >= 2 && args[0].equalsIgnoreCase("gift")) {
            if (!plugin.isGiftingEnabled()) {
                sender.sendMessage(ChatColor.RED + "⚠ Pet gifting is currently disabled.");
                return true;
            }
            if (sender instanceof Player player) {
                // Exact-name lookup only matches an online player, so offline targets and partial
                // names both land in the not-online message.
                Player target = Bukkit.getPlayerExact(args[1]);
                if (target == null) {
                    player.sendMessage(ChatColor.RED + "⚠ That player isn't online.");
                    return true;
                }
                // Compares UUIDs rather than names so self-gifting is caught regardless of letter
                // case in the typed name.
                if (target.getUniqueId().equals(player.getUniqueId())) {
                    player.sendMessage(ChatColor.RED + "⚠ You can't gift a pet to yourself!");
                    return true;
                }

                // Find which of the sender's tamed mobs is currently leashed
                UUID foundMob = null;
                // Scans the sender's tamed set and takes the first entity that is loaded, living
                // and leashed to this sender; unloaded mobs return null from the lookup and fail
                // the instanceof test, so they are skipped rather than gifted.
                for (UUID mobUUID : plugin.getTamedMobManager().getTamedMobs(player.getUniqueId())) {
                    Entity e = Bukkit.getEntity(mobUUID);
                    if (e instanceof LivingEntity le) {
                        if (le.isLeashed() && le.getLeashHolder().equals(player)) {
                            foundMob = mobUUID;
                            break;
                        }
                    }
                }

                if (foundMob == null) {
                    player.sendMessage(ChatColor.RED + "⚠ Hold your pet on a lead, then use this command!");
                    return true;
                }

                // The entity is looked up again after the loop; the type is passed as null when
                // the lookup gives nothing, so the name lookup receives a possibly null type.
                Entity mobEntity = Bukkit.getEntity(foundMob);
                // The display name is resolved before the transfer, so both messages describe the
                // pet as the sender knew it.
                String displayName = plugin.getTamedMobManager().getDisplayName(foundMob,
                        mobEntity != null ? mobEntity.getType() : null);

                // Transfer ownership
                boolean success = plugin.getTamedMobManager().transferOwnership(foundMob, target.getUniqueId());
                // The lead is only released once the manager reports the transfer succeeded; on
                // failure the mob stays leashed to the sender and neither ownership nor the lead
                // changes here.
                if (success) {
                    // Release lead
                    if (mobEntity instanceof LivingEntity le) le.setLeashHolder(null);
                    player.sendMessage(ChatColor.GREEN + "✅ Gifted " + displayName + " to " + target.getName() + "!");
                    target.sendMessage(ChatColor.GREEN + "🎁 " + player.getName() + " gifted you a pet: " + displayName + "!");
                } else {
                    player.sendMessage(ChatColor.RED + "⚠ Something went wrong gifting that pet.");
                }
                return true;
            }
            sender.sendMessage(ChatColor.RED + "Only players can gift pets!");
            return true;
        }

        // ─── Follow toggle — available to ALL players ────────────────────────
        // /quarazo tamed follow <on|off>
        if (args.length >= 3 && args[0].equalsIgnoreCase("tamed") && args[1].equalsIgnoreCase("follow")) {
            if (!plugin.isTamingEnabled()) {
                sender.sendMessage(ChatColor.RED + "⚠ Taming is currently disabled.");
                return true;
            }
            if (sender instanceof Player player) {
                // Only "on" or "true" (any case) enable following; every other word disables it,
                // so "/quarazo tamed follow yes" turns follow off.
                boolean enable = args[2].equalsIgnoreCase("on") || args[2].equalsIgnoreCase("true");
                plugin.getTamedMobManager().setFollowEnabled(player.getUniqueId(), enable);
                player.sendMessage(ChatColor.GREEN + "🐾 Tamed mob follow: " + (enable ? "ON" : "OFF"));
                return true;
            }
            sender.sendMessage(ChatColor.RED + "Only players can use this command!");
            return true;
        }

        // ─── Tamed mob list — available to ALL players ───────────────────────
        // /quarazo tamed list
        if (args.length >= 2 && args[0].equalsIgnoreCase("tamed") && args[1].equalsIgnoreCase("list")) {
            // Unlike the other player branches, list and untame have no feature-flag check and
            // work even while taming is disabled.
            if (sender instanceof Player player) {
                Set<UUID> mobs = plugin.getTamedMobManager().getTamedMobs(player.getUniqueId());
                if (mobs.isEmpty()) {
                    player.sendMessage(ChatColor.YELLOW + "You have no tamed mobs.");
                    return true;
                }
                player.sendMessage(ChatColor.GOLD + "=== Your Tamed Mobs ===");
                for (UUID mobUUID : mobs) {
                    Entity e = plugin.getServer().getEntity(mobUUID);
                    // Mobs in unloaded chunks have no live entity, so their type cannot be read
                    // and a placeholder is shown while the stored stats still print.
                    String typeName   = (e != null) ? e.getType().name() : "UNKNOWN (unloaded)";
                    String customName = plugin.getTamedMobManager().getMobName(mobUUID);
                    double speed      = plugin.getTamedMobManager().getMobSpeed(mobUUID);
                    double health     = plugin.getTamedMobManager().getMobHealth(mobUUID);
                    int jump          = plugin.getTamedMobManager().getMobJump(mobUUID);
                    String mobLabel   = customName != null
                            ? customName + ChatColor.GRAY + " (" + typeName + ")"
                            : typeName;
                    // Health is stored in half-heart points, so it is halved and rounded for
                    // display: 20.0 shows "10 hearts", and 7.0 gives 3.5, which the formatter
                    // rounds up to "4". The ID shown is the first eight characters of the UUID,
                    // which is what the untame command expects as its prefix.
                    player.sendMessage(ChatColor.AQUA + "• " + mobLabel
                            + ChatColor.GRAY
                            + " | ⚡ " + String.format("%.2f", speed)
                            + " | ❤ " + String.format("%.0f", health / 2.0) + " hearts"
                            + " | ⬆ Jump " + jump
                            + " | ID: " + mobUUID.toString().substring(0, 8));
                }
                return true;
            }
            sender.sendMessage(ChatColor.RED + "Only players can use this!");
            return true;
        }

        // ─── Untame a mob — available to ALL players ─────────────────────────
        // /quarazo tamed untame <id-prefix>
        if (args.length >= 3 && args[0].equalsIgnoreCase("tamed") && args[1].equalsIgnoreCase("untame")) {
            if (sender instanceof Player player) {
                // Any leading part of the UUID string is accepted, so a shorter prefix can match
                // several mobs; the first one in the set's iteration order is untamed and the rest
                // are left alone.
                String prefix = args[2];
                UUID found = null;
                for (UUID mobUUID : plugin.getTamedMobManager().getTamedMobs(player.getUniqueId())) {
                    // Matching is case-sensitive against the lowercase hex form a UUID prints, so
                    // the prefix must be typed as the list command shows it.
                    if (mobUUID.toString().startsWith(prefix)) {
                        found = mobUUID;
                        break;
                    }
                }
                if (found == null) {
                    player.sendMessage(ChatColor.RED + "⚠ No tamed mob found with that ID prefix.");
                    return true;
                }
                plugin.getTamedMobManager().untame(found);
                player.sendMessage(ChatColor.GREEN + "✅ Mob untamed.");
                return true;
            }
            sender.sendMessage(ChatColor.RED + "Only players can use this!");
            return true;
        }

        // ─── All remaining commands require OP ────────────────────────────────
        if (!sender.isOp()) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }

        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Only "toggle" is a valid operator keyword; any other first word, including a misspelled
        // player command, shows help.
        if (!args[0].equalsIgnoreCase("toggle")) {
            sendHelp(sender);
            return true;
        }

        if (args.length == 1) {
            sendHelp(sender);
            return true;
        }

        // ── GUI ───────────────────────────────────────────────────────────────
        if (args[1].equalsIgnoreCase("gui")) {
            if (sender instanceof Player player) {
                new AdminGUI(plugin).open(player);
            } else {
                sender.sendMessage(ChatColor.RED + "Only players can open the GUI!");
            }
            return true;
        }

        // ── Taming ────────────────────────────────────────────────────────────
        if (args[1].equalsIgnoreCase("taming") && args.length >= 3) {
            // Feature toggles treat anything other than "true" as false, so "/quarazo toggle
            // taming yes" disables taming; the leash settings further down reject such values
            // instead.
            boolean v = args[2].equalsIgnoreCase("true");
            plugin.setTamingEnabled(v);
            sender.sendMessage(ChatColor.GREEN + "Taming " + (v ? "enabled" : "disabled") + ".");
            return true;
        }

        // ── Mounting ──────────────────────────────────────────────────────────
        if (args[1].equalsIgnoreCase("mounting") && args.length >= 3) {
            boolean v = args[2].equalsIgnoreCase("true");
            plugin.setMountingEnabled(v);
            sender.sendMessage(ChatColor.GREEN + "Mounting " + (v ? "enabled" : "disabled") + ".");
            return true;
        }

        // ── Trading ───────────────────────────────────────────────────────────
        if (args[1].equalsIgnoreCase("trading") && args.length >= 3) {
            boolean v = args[2].equalsIgnoreCase("true");
            plugin.setTradingEnabled(v);
            sender.sendMessage(ChatColor.GREEN + "Trading " + (v ? "enabled" : "disabled") + ".");
            return true;
        }

        // ── Gifting ───────────────────────────────────────────────────────────
        if (args[1].equalsIgnoreCase("gifting") && args.length >= 3) {
            boolean v = args[2].equalsIgnoreCase("true");
            plugin.setGiftingEnabled(v);
            sender.sendMessage(ChatColor.GREEN + "Pet gifting " + (v ? "enabled" : "disabled") + ".");
            return true;
        }

        // ── Saddle tiers ──────────────────────────────────────────────────────
        if (args[1].equalsIgnoreCase("saddles") && args.length >= 3) {
            boolean v = args[2].equalsIgnoreCase("true");
            plugin.setSaddlesEnabled(v);
            sender.sendMessage(ChatColor.GREEN + "Saddle tiers " + (v ? "enabled" : "disabled") + ".");
            return true;
        }

        // ── Flight ────────────────────────────────────────────────────────────
        if (args[1].equalsIgnoreCase("flight") && args.length >= 3) {
            boolean v = args[2].equalsIgnoreCase("true");
            plugin.setFlightEnabled(v);
            sender.sendMessage(ChatColor.GREEN + "Flying mounts " + (v ? "enabled" : "disabled") + ".");
            return true;
        }

        // ── Celestial Lead ────────────────────────────────────────────────────
        // /quarazo toggle celestial <true|false>
        if (args[1].equalsIgnoreCase("celestial") && args.length >= 3) {
            boolean v = args[2].equalsIgnoreCase("true");
            plugin.setCelestialEnabled(v);
            sender.sendMessage(ChatColor.GREEN + "Celestial Lead features " + (v ? "enabled" : "disabled") + ".");
            return true;
        }

        // ── Leash config settings ─────────────────────────────────────────────
        if (args.length < 3) {
            sendHelp(sender);
            return true;
        }

        boolean value;
        // Strict parsing: only "true" or "false" in any case are accepted, and the value is parsed
        // before the key is checked, so an unknown key with a valid value still ends in help.
        if (args[2].equalsIgnoreCase("true")) {
            value = true;
        } else if (args[2].equalsIgnoreCase("false")) {
            value = false;
        } else {
            sender.sendMessage(ChatColor.RED + "Value must be true or false!");
            return true;
        }

        // Keys are lowercased so "/quarazo toggle Glow true" reaches the same case as "glow".
        switch (args[1].toLowerCase()) {
            case "multileash":
                plugin.setMultiLeash(value);
                sender.sendMessage(ChatColor.GREEN + "Multi-leash set to " + value);
                break;
            case "leashbreak":
                plugin.setLeashBreak(value);
                sender.sendMessage(ChatColor.GREEN + "Leash break set to " + value);
                break;
            case "falldamage":
                plugin.setFallDamage(value);
                sender.sendMessage(ChatColor.GREEN + "Fall damage set to " + value);
                break;
            case "glow":
                plugin.setGlow(value);
                sender.sendMessage(ChatColor.GREEN + "Leash glow set to " + value);
                break;
            case "speed":
                plugin.setSpeed(value);
                sender.sendMessage(ChatColor.GREEN + "Leash speed set to " + value);
                break;
            default:
                sendHelp(sender);
        }

        return true;
    }

    /**
     * Static reference text shared by every fallback path; it changes no state, so it can be sent
     * as often as bad input arrives.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "=== QuaraZo Commands ===");
        sender.sendMessage(ChatColor.YELLOW + "-- Leash (OP only) --");
        sender.sendMessage(ChatColor.YELLOW + "/quarazo toggle gui");
        sender.sendMessage(ChatColor.YELLOW + "/quarazo toggle multileash <true/false>");
        sender.sendMessage(ChatColor.YELLOW + "/quarazo toggle leashbreak <true/false>");
        sender.sendMessage(ChatColor.YELLOW + "/quarazo toggle falldamage <true/false>");
        sender.sendMessage(ChatColor.YELLOW + "/quarazo toggle glow <true/false>");
        sender.sendMessage(ChatColor.YELLOW + "/quarazo toggle speed <true/false>");
        sender.sendMessage(ChatColor.YELLOW + "-- Features (OP only) --");
        sender.sendMessage(ChatColor.YELLOW + "/quarazo toggle taming <true/false>");
        sender.sendMessage(ChatColor.YELLOW + "/quarazo toggle mounting <true/false>");
        sender.sendMessage(ChatColor.YELLOW + "/quarazo toggle trading <true/false>");
        sender.sendMessage(ChatColor.YELLOW + "/quarazo toggle gifting <true/false>");
        sender.sendMessage(ChatColor.YELLOW + "/quarazo toggle saddles <true/false>");
        sender.sendMessage(ChatColor.YELLOW + "/quarazo toggle flight <true/false>");
        sender.sendMessage(ChatColor.YELLOW + "/quarazo toggle celestial <true/false>");
        sender.sendMessage(ChatColor.YELLOW + "-- Taming (all players) --");
        // Lists the follow values as on/off, though the follow branch also accepts "true".
        sender.sendMessage(ChatColor.YELLOW + "/quarazo tamed follow <on/off>");
        sender.sendMessage(ChatColor.YELLOW + "/quarazo tamed list");
        // The untame entry takes the eight-character ID from the list output, but any leading part
        // of the UUID also matches.
        sender.sendMessage(ChatColor.YELLOW + "/quarazo tamed untame <id>");
        sender.sendMessage(ChatColor.YELLOW + "-- Naming (all players) --");
        sender.sendMessage(ChatColor.YELLOW + "Sneak + right-click a tamed pet with a Name Tag to rename it");
        sender.sendMessage(ChatColor.YELLOW + "-- Gifting (all players) --");
        sender.sendMessage(ChatColor.YELLOW + "Hold your pet on a lead, then: /quarazo gift <player>");
        sender.sendMessage(ChatColor.YELLOW + "-- Shop (all players) --");
        sender.sendMessage(ChatColor.YELLOW + "/quarazo shop");
        sender.sendMessage(ChatColor.YELLOW + "-- Celestial Lead --");
        sender.sendMessage(ChatColor.YELLOW + "Right-click air with a Celestial Lead: open the Celestial Menu");
        sender.sendMessage(ChatColor.YELLOW + "Hold a Celestial Lead and press F: break the block you're looking at");
        sender.sendMessage(ChatColor.YELLOW + "/quarazo itemsearch <name>: search the full item catalog directly");
    }
}
