/*
 * Sorts each usable Bukkit item material into one or more categories and gives it an integer cost
 * tier, both taken from the material's enum name. The static initializer fills ITEMS once, when
 * the class loads. It creates an empty list for each category, then buildCatalog runs the name
 * rules, adds each material to every category it matches and sorts the lists. getCost prices
 * materials lazily and caches the result, search scans the built lists for a name substring, and
 * getCategoryLabel turns a category into display text.
 */
package com.quarazo.plugin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;

public class CelestialItemCatalog {

	/**
	 * The order of these constants sets the iteration order of ITEMS, because the initializer
	 * inserts keys in values() order into a LinkedHashMap.
	 */
	public enum Category {
		BLOCKS,
		TOOLS,
		WEAPONS,
		ARMOR,
		POTIONS,
		NATURE,
		FOOD,
		BREWERY,
		REDSTONE,
		DECORATION,
		ADVANCED_PVP,
		MISC
	}

	/**
	 * After class load there is a key for every category, even when its list is empty. A material
	 * may appear under several categories but only once in each list.
	 */
	public static final Map<Category, List<Material>> ITEMS = new LinkedHashMap<>();
	/**
	 * Filled lazily by getCost, so it holds only materials that have already been priced.
	 */
	private static final Map<Material, Integer> COST = new HashMap<>();

	static {
		for (Category cat : Category.values()) {
			ITEMS.put(cat, new ArrayList<>());
		}
		// Must run after the lists exist, since buildCatalog appends through ITEMS.get(cat) with
		// no null check.
		buildCatalog();
	}

	private static void buildCatalog() {
		for (Material mat : Material.values()) {
			if (!mat.isItem() || mat.isLegacy() || mat == Material.AIR) {
				continue;
			}

			String name = mat.name();
			// A set, so two rules adding the same category, such as the two weapon checks, still
			// put the material in that list only once.
			Set<Category> matched = new HashSet<>();

			// An axe counts as a weapon only with a tier prefix. For example, DIAMOND_AXE matches
			// here, and the TOOLS check below then skips it because WEAPONS is already in the set.
			if (name.endsWith("_SWORD")
					|| (name.endsWith("_AXE") && isToolMaterialPrefixed(name))
					|| name.equals("BOW")
					|| name.equals("CROSSBOW")
					|| name.equals("TRIDENT")
					|| name.equals("MACE")) {
				matched.add(Category.WEAPONS);
			}

			if (name.endsWith("_SWORD")
					|| name.equals("BOW")
					|| name.equals("CROSSBOW")
					|| name.equals("TRIDENT")
					|| name.equals("MACE")
					|| name.equals("ARROW")
					|| name.equals("SPECTRAL_ARROW")
					|| name.startsWith("TIPPED_ARROW")) {
				matched.add(Category.WEAPONS);
			}

			// The _AXE clause relies on the weapon checks having run first. Names ending in
			// _PICKAXE do not end with _AXE, so only the first clause catches them.
			if (name.endsWith("_PICKAXE")
					|| name.endsWith("_SHOVEL")
					|| name.endsWith("_HOE")
					|| (name.endsWith("_AXE") && !matched.contains(Category.WEAPONS))
					|| name.equals("FISHING_ROD")
					|| name.equals("SHEARS")
					|| name.equals("FLINT_AND_STEEL")
					|| name.equals("SHIELD")
					|| name.equals("COMPASS")
					|| name.equals("CLOCK")
					|| name.equals("SPYGLASS")
					|| name.equals("LEAD")
					|| name.equals("NAME_TAG")
					|| name.equals("BRUSH")
					|| name.equals("RECOVERY_COMPASS")) {
				matched.add(Category.TOOLS);
			}

			// SHIELD also lands in TOOLS above, and TURTLE_HELMET matches _HELMET here and again
			// in BREWERY, so each of them sits in two lists.
			if (name.endsWith("_HELMET")
					|| name.endsWith("_CHESTPLATE")
					|| name.endsWith("_LEGGINGS")
					|| name.endsWith("_BOOTS")
					|| name.equals("SHIELD")
					|| name.equals("ELYTRA")
					|| name.equals("TURTLE_HELMET")
					|| name.endsWith("_HORSE_ARMOR")
					|| name.equals("SADDLE")) {
				matched.add(Category.ARMOR);
			}

			// This is a substring test, so POTION, SPLASH_POTION and LINGERING_POTION all match.
			if (name.contains("POTION") || name.equals("TIPPED_ARROW")) {
				matched.add(Category.POTIONS);
			}

			if (name.equals("BREWING_STAND")
					|| name.equals("CAULDRON")
					|| name.equals("GLASS_BOTTLE")
					|| name.equals("NETHER_WART")
					|| name.equals("BLAZE_POWDER")
					|| name.equals("GHAST_TEAR")
					|| name.equals("SPIDER_EYE")
					|| name.equals("FERMENTED_SPIDER_EYE")
					|| name.equals("MAGMA_CREAM")
					|| name.equals("GLISTERING_MELON_SLICE")
					|| name.equals("RABBIT_FOOT")
					|| name.equals("GOLDEN_CARROT")
					|| name.equals("PUFFERFISH")
					|| name.equals("TURTLE_HELMET")
					|| name.equals("PHANTOM_MEMBRANE")
					|| name.equals("DRAGON_BREATH")
					|| name.equals("SUGAR")
					|| name.equals("REDSTONE")
					|| name.equals("GLOWSTONE_DUST")) {
				matched.add(Category.BREWERY);
			}

			if (isFoodOrFarming(name)) {
				matched.add(Category.FOOD);
			}

			if (isNature(name)) {
				matched.add(Category.NATURE);
			}

			if (isRedstone(name)) {
				matched.add(Category.REDSTONE);
			}

			if (isDecoration(name)) {
				matched.add(Category.DECORATION);
			}

			if (isAdvancedPvp(name)) {
				matched.add(Category.ADVANCED_PVP);
			}

			// Block status does not depend on the name rules, so a block can also appear in
			// NATURE, REDSTONE or any other category.
			if (mat.isBlock()) {
				matched.add(Category.BLOCKS);
			}

			// MISC is only a fallback and never receives a material that matched another rule.
			if (matched.isEmpty()) {
				matched.add(Category.MISC);
			}

			for (Category cat : matched) {
				ITEMS.get(cat).add(mat);
			}
		}

		// Sorting after all insertions keeps each list alphabetical by enum name, whatever order
		// Material.values() returns.
		for (List<Material> list : ITEMS.values()) {
			list.sort(Comparator.comparing(Enum::name));
		}
	}

	/**
	 * Used once, to tell tier-made axes apart from other names ending in _AXE.
	 */
	private static boolean isToolMaterialPrefixed(String name) {
		return name.startsWith("WOODEN_")
				|| name.startsWith("STONE_")
				|| name.startsWith("IRON_")
				|| name.startsWith("GOLDEN_")
				|| name.startsWith("DIAMOND_")
				|| name.startsWith("NETHERITE_");
	}

	private static boolean isFoodOrFarming(String name) {
		String[] foodWords = {
				"APPLE", "BREAD", "CARROT", "POTATO", "BEEF", "PORKCHOP", "CHICKEN", "MUTTON", "RABBIT",
				"COD", "SALMON", "TROPICAL_FISH", "PUFFERFISH", "KELP", "DRIED_KELP", "CAKE", "COOKIE",
				"MELON", "PUMPKIN_PIE", "BEETROOT", "SOUP", "STEW", "CHORUS_FRUIT", "SWEET_BERRIES",
				"GLOW_BERRIES", "HONEY", "WHEAT", "SEEDS", "EGG", "MILK_BUCKET", "NETHER_WART",
				"TORCHFLOWER", "PITCHER_PLANT", "GOLDEN_CARROT", "GOLDEN_APPLE", "ROTTEN_FLESH",
				"SPIDER_EYE", "BERRIES", "MUSHROOM_STEW", "RABBIT_STEW", "SUSPICIOUS_STEW"
		};
		// Matches substrings anywhere in the name, so DRIED_KELP matches KELP and MUSHROOM_STEW
		// matches STEW. Spawn eggs are left out, though they contain EGG and often a food word.
		for (String w : foodWords) {
			if (name.contains(w) && !name.endsWith("_SPAWN_EGG")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A plain substring test, so OAK_LOG matches LOG and OAK_WOOD matches WOOD.
	 */
	private static boolean isNature(String name) {
		String[] natureWords = {
				"SAPLING", "LEAVES", "LOG", "WOOD", "PLANKS", "FLOWER", "DANDELION", "POPPY", "TULIP",
				"ORCHID", "ALLIUM", "AZURE_BLUET", "OXEYE_DAISY", "CORNFLOWER", "LILY", "SUNFLOWER",
				"PEONY", "ROSE_BUSH", "GRASS", "FERN", "VINE", "MOSS", "MUSHROOM", "FUNGUS",
				"ROOTS", "NYLIUM", "CACTUS", "SUGAR_CANE", "BAMBOO", "SEAGRASS", "KELP", "CORAL",
				"LILY_PAD", "AZALEA", "SPORE", "GLOW_LICHEN", "DRIPLEAF", "SCULK", "PITCHER",
				"TORCHFLOWER", "WOLF", "CAT", "DOG", "FEATHER", "STRING", "BONE", "SHELL",
				"SCUTE", "INK_SAC", "TURTLE_EGG", "SLIME_BALL", "PHANTOM_MEMBRANE", "ENDER_PEARL",
				"RABBIT_HIDE", "RABBIT_FOOT", "GLOW_INK_SAC", "HONEYCOMB", "HONEY_BOTTLE", "NAUTILUS_SHELL"
		};
		for (String w : natureWords) {
			if (name.contains(w)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isRedstone(String name) {
		String[] redstoneWords = {
				"REDSTONE", "REPEATER", "COMPARATOR", "PISTON", "OBSERVER", "HOPPER", "DROPPER",
				"DISPENSER", "LEVER", "BUTTON", "PRESSURE_PLATE", "TRIPWIRE", "DAYLIGHT_DETECTOR",
				"TARGET", "LECTERN", "RAIL", "TNT", "NOTE_BLOCK", "SCULK_SENSOR", "SCULK_SHRIEKER"
		};
		for (String w : redstoneWords) {
			if (name.contains(w)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isDecoration(String name) {
		String[] decoWords = {
				"BANNER", "CARPET", "POTTERY_SHERD", "CANDLE", "SIGN", "PAINTING", "BED", "ITEM_FRAME",
				"GLOW_FRAME", "ARMOR_STAND", "FLOWER_POT", "LANTERN", "CHAIN", "CHANDELIER",
				"BOOKSHELF", "GLASS_PANE", "STAINED_GLASS", "TERRACOTTA", "GLAZED_TERRACOTTA",
				"WALL_HEAD", "SKULL", "SHULKER_BOX", "HEAD", "TROPHY", "DECORATED_POT"
		};
		// CHAIN is the block, not chainmail armor.
		for (String w : decoWords) {
			// The CHAINMAIL_ exclusion applies to every word, so a chainmail piece never counts as
			// decoration, even when some other word matches.
			if (name.contains(w) && !name.startsWith("CHAINMAIL_")) {
				return true;
			}
		}
		return false;
	}

	private static boolean isAdvancedPvp(String name) {
		String[] pvpWords = {
				"TNT", "LAVA_BUCKET", "WATER_BUCKET", "COBWEB", "END_CRYSTAL", "TOTEM_OF_UNDYING",
				"FIREWORK", "FIRE_CHARGE", "WIND_CHARGE", "BREEZE_ROD", "TRIDENT", "MACE",
				"WITHER_SKELETON_SKULL", "DRAGON_HEAD", "NETHER_STAR", "BEACON", "CONDUIT",
				"ELYTRA", "CRYSTAL", "OBSIDIAN", "CRYING_OBSIDIAN", "RESPAWN_ANCHOR", "ANCHOR"
		};
		for (String w : pvpWords) {
			if (name.contains(w)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The cost is computed on the first request for a material and read from COST after that. Any
	 * Material is accepted, including ones the catalog skipped, but a null material throws
	 * NullPointerException in computeCost.
	 */
	public static int getCost(Material mat) {
		if (!COST.containsKey(mat)) {
			COST.put(mat, computeCost(mat));
		}
		return COST.get(mat);
	}

	private static int computeCost(Material mat) {
		String name = mat.name();
		// Tiers are checked from most to least expensive, and the first match wins.
		// ENCHANTED_GOLDEN_APPLE returns 500 here before the GOLD test could give it 100, and
		// DRAGON_BREATH also reaches 500 through DRAGON.
		if (name.contains("NETHERITE")
				|| name.contains("ENCHANTED_GOLDEN_APPLE")
				|| name.contains("TOTEM_OF_UNDYING")
				|| name.contains("DRAGON")
				|| name.contains("BEACON")
				|| name.contains("NETHER_STAR")) {
			return 500;
		}
		// DIAMOND_SWORD returns 250, while netherite items never reach this test.
		if (name.contains("DIAMOND")
				|| name.contains("END_CRYSTAL")
				|| name.contains("TRIDENT")
				|| name.contains("MACE")
				|| name.contains("CONDUIT")
				|| name.contains("ELYTRA")) {
			return 250;
		}
		// GOLDEN_APPLE and IRON_BLOCK both stop here at 100, before the block check could price
		// IRON_BLOCK at 10.
		if (name.contains("GOLD")
				|| name.contains("EMERALD")
				|| name.contains("IRON")
				|| name.contains("AMETHYST")
				|| name.contains("GHAST_TEAR")
				|| name.contains("ECHO_SHARD")) {
			return 100;
		}
		if (name.contains("POTION")) {
			return 50;
		}
		// STONE, for example, costs 10, while a non-block item such as STICK falls through to 15.
		if (mat.isBlock() && !mat.isEdible()) {
			return 10;
		}
		return 15;
	}

	public static String getCategoryLabel(Category cat) {
		// The switch expression has no default, so adding a category without a case here stops
		// compilation.
		return switch (cat) {
		case BLOCKS -> "Blocks";
		case TOOLS -> "Tools";
		case WEAPONS -> "Weapons";
		case ARMOR -> "Armor";
		case POTIONS -> "Potions";
		case NATURE -> "Nature";
		case FOOD -> "Food";
		case BREWERY -> "Brewery";
		case REDSTONE -> "Redstone";
		case DECORATION -> "Decoration";
		case ADVANCED_PVP -> "Advanced / PVP";
		case MISC -> "Miscellaneous";
		};
	}

	/**
	 * Only catalogued materials can be returned, so legacy materials, AIR and non-items never
	 * appear. A null query throws NullPointerException at toUpperCase.
	 */
	public static List<Material> search(String query) {
		// Turns user text into enum form: "golden apple" becomes GOLDEN_APPLE, which matches
		// GOLDEN_APPLE and ENCHANTED_GOLDEN_APPLE. An empty query matches every catalogued
		// material.
		String q = query.toUpperCase(Locale.ROOT).replace(" ", "_");
		// Removes the repeats that come from materials listed under several categories.
		Set<Material> results = new LinkedHashSet<>();
		for (List<Material> list : ITEMS.values()) {
			for (Material mat : list) {
				if (mat.name().contains(q)) {
					results.add(mat);
				}
			}
		}
		// Sorted again because the set follows category order rather than name order.
		List<Material> sorted = new ArrayList<>(results);
		sorted.sort(Comparator.comparing(Enum::name));
		return sorted;
	}
}
