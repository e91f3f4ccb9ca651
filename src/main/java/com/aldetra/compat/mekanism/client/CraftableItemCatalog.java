/*
 * Client-side catalog of the items that supported crafting recipes can produce, searched by text
 * query. The catalog is built from the client level's recipes on first use. clear and rebuild both
 * bump a revision counter and reset the cache. filtered keeps one cached result, reused while the
 * revision and trimmed query are unchanged.
 */
package com.aldetra.compat.mekanism.client;

import com.aldetra.crafting.recipe.RecipePlanner;
import com.aldetra.model.ItemIdentity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public final class CraftableItemCatalog {

    /**
     * Insertion-ordered and keyed by item identity; at most one entry is kept per identity.
     */
    private static final Map<ItemIdentity, CatalogEntry> CRAFTABLES = new LinkedHashMap<>();
    private static int revision;
    /**
     * Set to -1 to mark the cache empty, and reset to it after every clear or rebuild.
     */
    private static int cachedRevision = -1;
    private static String cachedQuery = "";
    private static List<ItemStack> cachedResults = List.of();

    private CraftableItemCatalog() {
    }

    public static void clear() {
        CRAFTABLES.clear();
        revision++;
        cachedRevision = -1;
        cachedQuery = "";
        cachedResults = List.of();
    }

    public static void rebuild(Level level) {
        CRAFTABLES.clear();
        revision++;
        for (CraftingRecipe recipe : level.m_7465_().m_44013_(RecipeType.f_44107_)) {
            if (!RecipePlanner.supportsAutoCrafting(recipe)) {
                continue;
            }
            ItemStack result = recipe.m_8043_(level.m_9598_());
            if (result.m_41619_()) {
                continue;
            }
            ItemIdentity identity = ItemIdentity.of(result);
            // When several recipes yield the same identity, the first one's result stack is kept.
            CRAFTABLES.putIfAbsent(identity, CatalogEntry.of(result));
        }
        cachedRevision = -1;
        cachedQuery = "";
        cachedResults = List.of();
    }

    public static List<ItemStack> filtered(String query) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // Without a client level nothing is returned, and the cache is left as it was.
        if (level == null) {
            return List.of();
        }
        // An empty catalog triggers a rebuild, so if no recipe qualifies, every call rebuilds
        // again.
        if (CRAFTABLES.isEmpty()) {
            rebuild(level);
        }

        String normalized = query.trim();
        // The cache key is only trimmed, so " iron " reuses the result for "iron", while "Iron"
        // misses the cache even though it matches the same entries.
        if (revision == cachedRevision && normalized.equals(cachedQuery)) {
            return cachedResults;
        }
        List<ItemStack> results = new ArrayList<>();
        QueryMatcher matcher = QueryMatcher.compile(normalized);
        for (CatalogEntry entry : CRAFTABLES.values()) {
            if (matcher.matches(entry)) {
                results.add(entry.stack().m_41777_());
            }
        }
        // Sorting runs once per cache miss, case-insensitively on the display string.
        results.sort(Comparator.comparing(stack -> stack.m_41786_().getString(), String.CASE_INSENSITIVE_ORDER));
        cachedRevision = revision;
        cachedQuery = normalized;
        // The cached list is an unmodifiable copy, returned as the same instance on every cache
        // hit.
        cachedResults = List.copyOf(results);
        return cachedResults;
    }

    private record CatalogEntry(ItemStack stack, String name, String namespace, String itemId, java.util.Set<String> tags) {

        /**
         * Matching text is lower-cased once here rather than on each query; tags get a "#" prefix
         * so that tag queries compare directly. Namespace and item id fall back to an empty
         * string, which a non-empty plain query cannot contain.
         */
        private static CatalogEntry of(ItemStack stack) {
            String name = stack.m_41786_().getString().toLowerCase();
            String namespace = stack.m_220173_().m_203543_()
                .map(key -> key.m_135782_().m_135827_().toLowerCase())
                .orElse("");
            String itemId = stack.m_220173_().m_203543_()
                .map(key -> key.m_135782_().toString().toLowerCase())
                .orElse("");
            java.util.Set<String> tags = new java.util.LinkedHashSet<>();
            stack.m_220173_().m_203616_()
                .map(TagKey::f_203868_)
                .map(location -> "#" + location.toString().toLowerCase())
                .forEach(tags::add);
            return new CatalogEntry(stack.m_41777_(), name, namespace, itemId, java.util.Set.copyOf(tags));
        }
    }

    private interface QueryMatcher {
        boolean matches(CatalogEntry entry);

        /**
         * Rules are tried in a fixed order: an empty query matches all entries, a "#" query
         * requires an exact tag, then a regex form, and otherwise a substring search across name,
         * namespace, item id and tags. A "#" query is therefore never treated as a regex.
         */
        static QueryMatcher compile(String rawQuery) {
            String normalized = rawQuery.toLowerCase().trim();
            if (normalized.isEmpty()) {
                return entry -> true;
            }
            if (normalized.startsWith("#")) {
                // Requires a whole tag, so a query that is only the start of a tag matches
                // nothing.
                return entry -> entry.tags().contains(normalized);
            }
            String regexPattern = regexPattern(normalized);
            if (regexPattern != null) {
                try {
                    java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(
                        regexPattern, java.util.regex.Pattern.CASE_INSENSITIVE);
                    return entry -> matchesRegex(entry, pattern);
                } catch (java.util.regex.PatternSyntaxException ignored) {
                    // An invalid pattern such as "re:[" matches nothing instead of throwing.
                    return entry -> false;
                }
            }
            return entry -> entry.name().contains(normalized)
                || entry.namespace().contains(normalized)
                || entry.itemId().contains(normalized)
                || entry.tags().stream().anyMatch(tag -> tag.contains(normalized));
        }

        // Accepts "re:<pattern>" or "/<pattern>/"; returns null for plain text queries.
        private static String regexPattern(String normalized) {
            // The prefix is tested first, so "re:/x/" keeps its slashes as literal characters in
            // the pattern.
            if (normalized.startsWith("re:")) {
                return normalized.substring(3).trim();
            }
            // At least two characters are required, so a lone "/" falls through to a plain
            // substring search.
            if (normalized.length() >= 2 && normalized.startsWith("/") && normalized.endsWith("/")) {
                return normalized.substring(1, normalized.length() - 1);
            }
            return null;
        }

        private static boolean matchesRegex(CatalogEntry entry, java.util.regex.Pattern pattern) {
            // Uses find, so the pattern may match anywhere in a field; "/ing/" matches any name
            // that contains "ing".
            return pattern.matcher(entry.name()).find()
                || pattern.matcher(entry.namespace()).find()
                || pattern.matcher(entry.itemId()).find()
                || entry.tags().stream().anyMatch(tag -> pattern.matcher(tag).find());
        }
    }
}
