/*
 * Plans auto-crafting of a requested item against an inventory snapshot. The result is either
 * condensed craft steps with net item changes, or a failure key with the missing materials. Each
 * public entry first replays the still-active queued jobs through produce so their material use is
 * held back, then plans from the stock that is left. produce, craftRecipe, resolveIngredients and
 * consumeOrProduce call each other recursively, trying recipes and ingredient options on copied
 * PlannerState objects and absorbing the copy they pick. Strict mode takes the first path that
 * works; relaxed mode, used for missing-material estimates, keeps going and picks the path with
 * the smallest missing total, all bounded by operation and time budgets and a cancellation signal.
 */
package com.aldetra.crafting.recipe;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.aldetra.crafting.job.AutoCraftJob;
import com.aldetra.crafting.request.AutoCraftRequest;
import com.aldetra.crafting.simulation.QioInventorySnapshot;
import com.aldetra.model.ItemIdentity;
import com.aldetra.model.StackAmount;
import com.aldetra.util.LangKeys;
import com.aldetra.util.ModLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;

/**
 * Caches are filled lazily and never cleared in this class, and each holds only recipe- or
 * ingredient-derived facts, never stock. The recipe index is shared by all planners through the
 * static cache keyed by RecipeManager.
 */
public final class RecipePlanner {
    /**
     * With this default, the derived time budget is 12,000,000 + 2048 × 4,000 = 20,192,000 ns.
     */
    public static final int DEFAULT_MAX_PLAN_OPERATIONS = 2048;
    /**
     * Recursion depth limit of the preview probe; once reached, a target with no stock counts as
     * unsupported.
     */
    public static final int DEFAULT_PREVIEW_SUPPORT_DEPTH = 7;
    /**
     * The preview probe tries at most this many options per ingredient before treating that
     * ingredient as unsupported.
     */
    public static final int DEFAULT_PREVIEW_SUPPORT_OPTIONS = 8;
    /**
     * Derived time budgets start here and grow by 4,000 ns for each allowed operation.
     */
    private static final long BASE_MAX_PLAN_TIME_NANOS = 12_000_000L;
    /**
     * Upper bound of the derived time budget, reached at (35,000,000 − 12,000,000) / 4,000 = 5,750
     * operations.
     */
    private static final long MAX_MAX_PLAN_TIME_NANOS = 35_000_000L;
    /**
     * Limit on ranked options kept per ingredient and on craftable options scanned in depth
     * estimates.
     */
    private static final int MAX_INGREDIENT_OPTIONS = 24;
    /**
     * Cap on per-item missing entries reported for an ingredient that has no tag label.
     */
    private static final int MAX_VISIBLE_VARIANT_MISSING = 8;
    /**
     * Sentinel depth for a cycle or an ingredient with no options; a recipe that hits it is left
     * out of the depth minimum.
     */
    private static final int MAX_DEPTH_SCORE = 10_000;
    /**
     * Weak keys let an index go away with its RecipeManager, and a new manager instance gets a
     * fresh index; the synchronized wrapper lets planners on different threads share it.
     */
    private static final Map<RecipeManager, RecipeIndex> RECIPE_INDEX_CACHE = Collections.synchronizedMap(new WeakHashMap<>());

    private final Level level;
    private final int maxPlanOperations;
    private final long maxPlanTimeNanos;
    private final BooleanSupplier cancellationSignal;
    /**
     * Holds only top-level results of estimateCraftDepth(target); the path-based recursive calls
     * are not cached.
     */
    private final Map<ItemIdentity, Integer> depthCache = new LinkedHashMap<>();
    /**
     * Recipes whose output identity equals the key, in scanCandidates order, before any
     * stock-based filtering.
     */
    private final Map<ItemIdentity, List<CraftingRecipe>> candidateCache = new LinkedHashMap<>();
    private final Map<IngredientKey, List<ItemIdentity>> ingredientOptionsCache = new LinkedHashMap<>();
    /**
     * Keyed by item and power-of-two amount bucket; only NO_VALID_RECIPE is stored, so a target
     * with no recipe fails at once on later calls.
     */
    private final Map<ProductionQuery, String> structuralFailureCache = new LinkedHashMap<>();

    public RecipePlanner(Level level) {
        this(level, DEFAULT_MAX_PLAN_OPERATIONS, -1L);
    }

    public RecipePlanner(Level level, int maxPlanOperations) {
        this(level, maxPlanOperations, -1L);
    }

    public RecipePlanner(Level level, int maxPlanOperations, long maxPlanTimeNanos) {
        this(level, maxPlanOperations, maxPlanTimeNanos, () -> false);
    }

    public RecipePlanner(Level level, int maxPlanOperations, long maxPlanTimeNanos, BooleanSupplier cancellationSignal) {
        this.level = level;
        this.maxPlanOperations = maxPlanOperations;
        // A non-positive time budget is replaced by the derived one, so the shorter constructors
        // passing -1 always get 12 ms plus 4 µs per operation, capped at 35 ms.
        this.maxPlanTimeNanos = maxPlanTimeNanos > 0L ? maxPlanTimeNanos : planningTimeBudgetNanos(maxPlanOperations);
        this.cancellationSignal = cancellationSignal;
    }

    /**
     * Only recipes that pass this test enter the recipe index, so any recipe for which m_5598_
     * returns true is never planned.
     */
    public static boolean supportsAutoCrafting(CraftingRecipe recipe) {
        return recipe != null && !recipe.m_5598_();
    }

    public CraftPlanResult planSnapshotAware(AutoCraftRequest request, QioInventorySnapshot snapshot, List<AutoCraftJob> existingJobs) {
        return planSnapshotAware(request, snapshot, existingJobs, "snapshot");
    }

    /**
     * Returns a failure for a non-positive amount or an unreservable queue before any search, and
     * otherwise a success carrying condensed steps and the net item changes of the plan.
     */
    private CraftPlanResult planSnapshotAware(AutoCraftRequest request, QioInventorySnapshot snapshot, List<AutoCraftJob> existingJobs, String sourceName) {
        if (request.amount() <= 0L) {
            return CraftPlanResult.failure(LangKeys.INVALID_AMOUNT, List.of());
        }

        ModLog.debug("Planning request for {} x{} against {}", describe(request.target()), request.amount(), sourceName);
        PlannerState queueReservation = reserveQueue(snapshot, existingJobs);
        if (!queueReservation.messageKey.isEmpty()) {
            ModLog.debug("Planning failed for {} x{} because queue reservation reported {}", describe(request.target()), request.amount(), queueReservation.messageKey);
            return CraftPlanResult.failure(queueReservation.messageKey, flattenMissing(queueReservation.missing));
        }

        // Two separate copies are taken so that, on failure, estimateMissingMaterials starts again
        // from the reserved stock and not from the state that the failed search changed.
        QioInventorySnapshot reservedSnapshot = queueReservation.snapshot.copy();
        PlannerState state = new PlannerState(reservedSnapshot.copy());
        if (!produce(state, request.target(), request.amount())) {
            // The relaxed estimate gives the fuller shortage list; the strict state's own missing
            // map is used only when the estimate comes back empty, as it does after the time
            // budget runs out.
            List<StackAmount> missing = estimateMissingMaterials(reservedSnapshot, request.target(), request.amount());
            if (missing.isEmpty()) {
                missing = flattenMissing(state.missing);
            }
            ModLog.debug("Planning failed for {} x{} with missing {}", describe(request.target()), request.amount(), missing);
            // A failure that set no key is reported as UNABLE_TO_PLAN.
            return CraftPlanResult.failure(state.messageKey.isEmpty() ? LangKeys.UNABLE_TO_PLAN : state.messageKey, missing);
        }

        // state.steps lists each intermediate craft before the step that consumes it, and
        // condensing keeps the first position of each merged step.
        List<CraftStep> condensedSteps = condenseSteps(state.steps);
        ModLog.debug("Planning succeeded for {} x{} with {} steps and net deltas {}", describe(request.target()), request.amount(), condensedSteps.size(), flattenIdentity(state.netDeltas));
        return CraftPlanResult.success(new CraftPlan(condensedSteps, flattenIdentity(state.netDeltas)));
    }

    /**
     * Cheap gate before full planning: it returns a failure only for a bad amount, an unreservable
     * queue or an item with no stock and no recipe; null means the caller should go on planning.
     */
    public CraftPlanResult previewPrecheckSnapshotAware(
        AutoCraftRequest request,
        QioInventorySnapshot snapshot,
        List<AutoCraftJob> existingJobs
    ) {
        if (request.amount() <= 0L) {
            return CraftPlanResult.failure(LangKeys.INVALID_AMOUNT, List.of());
        }
        PlannerState queueReservation = reserveQueue(snapshot, existingJobs);
        if (!queueReservation.messageKey.isEmpty()) {
            return CraftPlanResult.failure(queueReservation.messageKey, flattenMissing(queueReservation.missing));
        }

        // Start from live stock while leaving queued job reservations respected.
        // If the target is neither in stock nor craftable, reject instantly.
        boolean directlyAvailable = queueReservation.snapshot.get(request.target()) > 0L;
        // Uses all indexed recipes, not the stock-filtered usableCandidates, so a recipe filtered
        // out only for the current stock still lets the request through.
        if (!directlyAvailable && findCandidates(request.target()).isEmpty()) {
            return CraftPlanResult.failure(LangKeys.NO_VALID_RECIPE, List.of(new StackAmount(request.target(), request.amount())));
        }

        // Run a bounded optimistic support probe. We log when it cannot prove
        // support, but we never reject early: recipe chains can be deeper than
        // the preview probe and must still reach the real planner.
        boolean previewLikelyCraftable = isPreviewChainSupported(queueReservation.snapshot, request.target(), 0, new LinkedHashSet<>(), new LinkedHashMap<>());
        if (!previewLikelyCraftable) {
            ModLog.debug("Preview precheck could not prove support for {} x{}, but planning will continue.", describe(request.target()), request.amount());
        }
        // null signals that the precheck found no reason to reject.
        return null;
    }

    /**
     * A failed queue reservation is not reported here: suggestions come from whatever stock the
     * reservation reached before it stopped.
     */
    public List<StackAmount> suggestSnapshotAwareIntermediates(AutoCraftRequest request, QioInventorySnapshot snapshot, List<AutoCraftJob> existingJobs) {
        if (request.amount() <= 0L) {
            return List.of();
        }
        PlannerState queueReservation = reserveQueue(snapshot, existingJobs);
        return suggestIntermediateShortfalls(queueReservation.snapshot, request.target(), request.amount());
    }

    /**
     * Unlike the suggestion method, a failed queue reservation is returned as its own missing
     * list, with no estimate for the request.
     */
    public List<StackAmount> estimateSnapshotAwareMissingMaterials(AutoCraftRequest request, QioInventorySnapshot snapshot, List<AutoCraftJob> existingJobs) {
        if (request.amount() <= 0L) {
            return List.of();
        }
        PlannerState queueReservation = reserveQueue(snapshot, existingJobs);
        if (!queueReservation.messageKey.isEmpty()) {
            return flattenMissing(queueReservation.missing);
        }
        return estimateMissingMaterials(queueReservation.snapshot.copy(), request.target(), request.amount());
    }

    /**
     * Plays each active queued job through produce, in list order, on one shared state, so later
     * jobs and the new request see only stock that earlier jobs leave. The caller's snapshot is
     * placed in the state as is; produce works on copied states and swaps them in.
     */
    private PlannerState reserveQueue(QioInventorySnapshot snapshot, List<AutoCraftJob> existingJobs) {
        if (existingJobs == null || existingJobs.isEmpty()) {
            return new PlannerState(snapshot);
        }

        PlannerState reservationState = new PlannerState(snapshot);
        for (AutoCraftJob job : existingJobs) {
            // Null entries, terminal jobs and jobs with no positive amount hold nothing back.
            if (job == null || job.state().isTerminal() || job.requestedAmount() <= 0L) {
                continue;
            }
            if (!produce(reservationState, job.targetItem(), job.requestedAmount())) {
                ModLog.debug("Unable to reserve queued job {} x{} while planning against the queue", describe(job.targetItem()), job.requestedAmount());
                // Stops at the first job that cannot be planned; the returned state carries that
                // failure's key and missing map, which callers test through messageKey.
                return reservationState;
            }
        }
        return reservationState;
    }

    /**
     * For each recipe of the target, only the first prioritized option of each ingredient is
     * counted, one unit per craft per slot. Items that are short and have a recipe become
     * suggestions, and the recipe whose suggestions score highest wins.
     */
    private List<StackAmount> suggestIntermediateShortfalls(QioInventorySnapshot snapshot, ItemIdentity target, long amount) {
        List<CraftingRecipe> candidates = findCandidates(target);
        if (candidates.isEmpty()) {
            return List.of();
        }

        List<StackAmount> bestSuggestions = List.of();
        long bestScore = Long.MIN_VALUE;
        for (CraftingRecipe recipe : candidates) {
            ItemStack resultStack = recipe.m_8043_(level.m_9598_());
            if (resultStack.m_41619_()) {
                continue;
            }

            // Example: 10 wanted from a recipe whose result stack has m_41613_ of 4 gives
            // ceilDiv(10, 4) = 3 crafts.
            long craftCount = Math.max(1L, ceilDiv(amount, resultStack.m_41613_()));
            Map<ItemIdentity, Long> ingredientDemand = new LinkedHashMap<>();
            boolean unresolved = false;

            for (Ingredient ingredient : recipe.m_7527_()) {
                if (ingredient.m_43947_()) {
                    continue;
                }
                List<ItemIdentity> options = prioritizedIngredientIdentities(snapshot, ingredient, MAX_INGREDIENT_OPTIONS);
                if (options.isEmpty()) {
                    unresolved = true;
                    break;
                }
                // Two slots settling on the same item add up, so a two-slot recipe crafted 3 times
                // asks for 6 of it.
                ingredientDemand.merge(options.get(0), craftCount, Long::sum);
            }

            // A recipe with an unresolvable ingredient, or with no non-empty ingredients, gives no
            // suggestion.
            if (unresolved || ingredientDemand.isEmpty()) {
                continue;
            }

            // The target itself is never suggested, and neither is an item that is short but has
            // no recipe, since it cannot be crafted as an intermediate.
            List<StackAmount> suggestions = ingredientDemand.entrySet().stream()
                .filter(entry -> !entry.getKey().equals(target))
                .map(entry -> {
                    long shortage = Math.max(0L, entry.getValue() - snapshot.get(entry.getKey()));
                    if (shortage <= 0L || findCandidates(entry.getKey()).isEmpty()) {
                        return null;
                    }
                    return new StackAmount(entry.getKey(), shortage);
                })
                .filter(Objects::nonNull)
                .sorted(Comparator.comparingLong((StackAmount stack) -> decomposePriority(stack)).reversed()
                    .thenComparing(stack -> stack.stack().itemId().toString()))
                .toList();
            long score = suggestions.stream().mapToLong(this::decomposePriority).sum();
            // On equal scores the longer suggestion list wins; when every recipe gives an empty
            // list the score is 0 and the first such empty list is kept.
            if (score > bestScore || (score == bestScore && suggestions.size() > bestSuggestions.size())) {
                bestScore = score;
                bestSuggestions = suggestions;
            }
        }

        return bestSuggestions;
    }

    /**
     * Runs produce in relaxed mode, which goes on past shortages and gathers every leaf shortfall.
     * The fresh state brings its own full time budget, counted from this call.
     */
    private List<StackAmount> estimateMissingMaterials(QioInventorySnapshot snapshot, ItemIdentity target, long amount) {
        PlannerState state = new PlannerState(snapshot);
        state.relaxedMissing = true;
        // Relaxed mode already skips the operation count in trySpendBudget; this only keeps the
        // counter from being the limit.
        state.operationsRemaining = Integer.MAX_VALUE;
        produce(state, target, amount);
        // Past the time budget the estimate is incomplete: leave the planner's own result in place.
        return System.nanoTime() > state.deadlineNanos ? List.of() : flattenMissing(state.missing);
    }

    /**
     * Weights shortage by crafting depth, with depth taken as at least 1: 3 missing at depth 2
     * scores 3 × 3 = 9, and at depth 0 it scores 3 × 2 = 6.
     */
    private long decomposePriority(StackAmount stack) {
        long depth = Math.max(1, estimateCraftDepth(stack.stack()));
        return stack.amount() * (depth + 1L);
    }

    /**
     * Makes amount of target available in state.snapshot, adding the craft steps and net changes
     * needed. Each usable recipe is tried on a copy of the state. Strict mode takes the first
     * success; relaxed mode takes the success with the least total missing, or else the failure
     * with the least.
     */
    private boolean produce(PlannerState state, ItemIdentity target, long amount) {
        if (amount <= 0L) {
            return true;
        }
        // Checked before any budget is spent, so a known no-recipe target costs nothing; the
        // bucket lets amount 5 reuse a failure cached for amount 7, both in bucket 8.
        String structuralFailure = structuralFailureCache.get(ProductionQuery.of(target, amount));
        if (structuralFailure != null) {
            state.messageKey = structuralFailure;
            state.missing.merge(MissingStackKey.of(target), amount, Long::sum);
            return false;
        }
        if (!state.trySpendBudget(target)) {
            return false;
        }
        // A target already on the current resolution path means a recipe cycle; in relaxed mode it
        // is counted as missing material so the estimate can still report it.
        if (!state.recursionStack.add(target)) {
            ModLog.debug("Detected recipe cycle while resolving {} x{}", describe(target), amount);
            state.missing.merge(MissingStackKey.of(target), amount, Long::sum);
            if (!state.relaxedMissing) {
                state.messageKey = LangKeys.RECIPE_CYCLE;
            } else if (state.messageKey.isEmpty()) {
                state.messageKey = LangKeys.MISSING_MATERIALS;
            }
            return false;
        }

        try {
            // Candidates come already filtered and ordered for the current stock, so the order of
            // attempts depends on what is in state.snapshot.
            List<CraftingRecipe> candidates = usableCandidates(state.snapshot, target, findCandidates(target));
            ModLog.debug("Resolving {} x{} with {} candidate recipes", describe(target), amount, candidates.size());
            if (candidates.isEmpty()) {
                // Relaxed mode counts an item with no usable recipe as a missing leaf and returns
                // true so the parent recipe keeps collecting other shortages.
                if (state.relaxedMissing) {
                    state.messageKey = LangKeys.MISSING_MATERIALS;
                    state.missing.merge(MissingStackKey.of(target), amount, Long::sum);
                    return true;
                }
                state.messageKey = LangKeys.NO_VALID_RECIPE;
                state.missing.merge(MissingStackKey.of(target), amount, Long::sum);
                // Only a target with no recipe at all fails whatever the stock; a stock-filtered one is checked again
                if (findCandidates(target).isEmpty()) {
                    structuralFailureCache.put(ProductionQuery.of(target, amount), LangKeys.NO_VALID_RECIPE);
                }
                return false;
            }

            PlannerState bestSuccess = null;
            PlannerState bestFailure = null;
            // Each recipe runs on its own copy, so a failed attempt leaves state untouched until
            // one copy is absorbed.
            for (CraftingRecipe recipe : candidates) {
                PlannerState candidate = state.copy();
                if (craftRecipe(candidate, recipe, target, amount)) {
                    if (!state.relaxedMissing) {
                        state.absorb(candidate);
                        return true;
                    }
                    if (bestSuccess == null || candidate.totalMissing() < bestSuccess.totalMissing()) {
                        bestSuccess = candidate;
                    }
                } else if (bestFailure == null || candidate.totalMissing() < bestFailure.totalMissing()) {
                    bestFailure = candidate;
                }
            }
            if (bestSuccess != null) {
                state.absorb(bestSuccess);
                return true;
            }
            // Absorbing the best failure passes its message key and missing map up to the caller.
            if (bestFailure != null) {
                state.absorb(bestFailure);
            }
            if (state.messageKey.isEmpty()) {
                state.messageKey = state.missing.isEmpty() ? LangKeys.UNABLE_TO_PLAN : LangKeys.MISSING_MATERIALS;
            }
            return false;
        } finally {
            state.recursionStack.remove(target);
        }
    }

    /**
     * Crafts enough of recipe to cover amount: chooses ingredients, checks the virtual grid,
     * crafts deferred ingredients, then adds the output and remainder stacks to the snapshot and
     * records one CraftStep.
     */
    private boolean craftRecipe(PlannerState state, CraftingRecipe recipe, ItemIdentity target, long amount) {
        if (!state.trySpendBudget(target)) {
            return false;
        }
        ItemStack resultStack = recipe.m_8043_(level.m_9598_());
        if (resultStack.m_41619_()) {
            state.messageKey = LangKeys.UNABLE_TO_PLAN;
            state.missing.merge(MissingStackKey.of(target), amount, Long::sum);
            return false;
        }

        // At least one craft always runs, even when the stack's m_41613_ value exceeds amount.
        long craftCount = Math.max(1L, ceilDiv(amount, resultStack.m_41613_()));
        ModLog.debug("Trying recipe {} for {} x{} -> {} crafts", recipe.m_6423_(), describe(target), amount, craftCount);
        DummyCraftingContainer grid = new DummyCraftingContainer();
        List<PlannedIngredientChoice> ingredientSelections = new ArrayList<>();
        Map<ItemIdentity, Long> pendingIngredients = new LinkedHashMap<>();
        // Fills one grid slot per non-empty ingredient with one unit of the chosen item;
        // shortfalls of single-option ingredients are collected in pendingIngredients rather than
        // crafted now.
        if (!resolveIngredients(state, recipe, recipe.m_7527_(), 0, craftCount, ingredientSelections, grid, pendingIngredients)) {
            ModLog.debug("Recipe {} could not satisfy ingredients for {}", recipe.m_6423_(), describe(target));
            return false;
        }
        // The grid is checked before deferred ingredients are crafted, so a grid that m_5818_
        // rejects costs no intermediate planning.
        if (!recipe.m_5818_(grid, level)) {
            ModLog.debug("Recipe {} did not match the resolved virtual grid for {}", recipe.m_6423_(), describe(target));
            state.messageKey = LangKeys.UNABLE_TO_PLAN;
            state.missing.merge(MissingStackKey.of(target), amount, Long::sum);
            return false;
        }

        // Deferred ingredients are crafted and consumed only after the grid is known to pass,
        // which keeps failing recipes from queueing intermediate steps.
        if (!fulfillPendingIngredients(state, pendingIngredients)) {
            ModLog.debug("Recipe {} could not produce deferred ingredients for {}", recipe.m_6423_(), describe(target));
            return false;
        }

        ItemStack assembled = recipe.m_5874_(grid, level.m_9598_());
        if (assembled.m_41619_()) {
            state.messageKey = LangKeys.UNABLE_TO_PLAN;
            state.missing.merge(MissingStackKey.of(target), amount, Long::sum);
            return false;
        }

        ItemIdentity output = ItemIdentity.of(assembled);
        // Example: a stack count of 4 over 3 crafts inserts 12 units into the snapshot.
        long totalOutput = assembled.m_41613_() * craftCount;
        // A refused insert ends this recipe attempt with EXECUTION_FAILED and counts the refused
        // amount as missing under the output's identity.
        if (!state.snapshot.insert(output, totalOutput)) {
            state.messageKey = LangKeys.EXECUTION_FAILED;
            state.missing.merge(MissingStackKey.of(output), totalOutput, Long::sum);
            return false;
        }
        state.recordNet(output, totalOutput);

        Map<ItemIdentity, Long> remaining = new LinkedHashMap<>();
        // Per-craft leftovers from m_7457_ are scaled by craftCount and go back into the snapshot,
        // so later steps can use them.
        for (ItemStack remainingStack : recipe.m_7457_(grid)) {
            if (remainingStack.m_41619_()) {
                continue;
            }
            ItemIdentity remainingIdentity = ItemIdentity.of(remainingStack);
            long remainingAmount = remainingStack.m_41613_() * craftCount;
            if (!state.snapshot.insert(remainingIdentity, remainingAmount)) {
                state.messageKey = LangKeys.EXECUTION_FAILED;
                state.missing.merge(MissingStackKey.of(remainingIdentity), remainingAmount, Long::sum);
                return false;
            }
            state.recordNet(remainingIdentity, remainingAmount);
            remaining.merge(remainingIdentity, remainingAmount, Long::sum);
        }

        // The step is added after all intermediates, so it follows the steps that supply its
        // inputs.
        state.steps.add(new CraftStep(
            recipe.m_6423_(),
            output,
            assembled.m_41613_(),
            craftCount,
            List.copyOf(ingredientSelections),
            flattenIdentity(remaining)
        ));
        ModLog.debug("Recipe {} accepted for {} x{} producing {}", recipe.m_6423_(), describe(target), amount, totalOutput);
        return true;
    }

    /**
     * Walks the ingredient list by slotIndex, one slot per call, placing a chosen item in the grid
     * slot the index maps to. A slot with one option is reserved in place; a slot with several
     * options tries each on a copied state, crafting shortfalls right away through
     * consumeOrProduce. On success, selections, pendingIngredients and grid hold the chosen
     * layout.
     */
    private boolean resolveIngredients(
        PlannerState state,
        CraftingRecipe recipe,
        List<Ingredient> ingredients,
        int slotIndex,
        long craftCount,
        List<PlannedIngredientChoice> selections,
        DummyCraftingContainer grid,
        Map<ItemIdentity, Long> pendingIngredients
    ) {
        // A crafting grid has 9 slots, so ingredients past the ninth are ignored.
        if (slotIndex >= ingredients.size() || slotIndex >= 9) {
            return true;
        }
        Ingredient ingredient = ingredients.get(slotIndex);
        if (ingredient.m_43947_()) {
            return resolveIngredients(state, recipe, ingredients, slotIndex + 1, craftCount, selections, grid, pendingIngredients);
        }
        // Shaped recipes list ingredients row by row at their own width, which gridSlotFor maps
        // onto the 3-wide grid.
        int gridSlot = gridSlotFor(recipe, slotIndex);

        List<ItemIdentity> rawOptions = prioritizedIngredientIdentities(state.snapshot, ingredient, MAX_INGREDIENT_OPTIONS);
        if (rawOptions.isEmpty()) {
            state.messageKey = LangKeys.NO_RESOLVABLE_VARIANT;
            return false;
        }

        // Options that cannot be met from stock or a usable recipe are dropped here, except in
        // relaxed mode.
        ResolvableIngredient resolvableIngredient = buildResolvableIngredient(state, rawOptions, slotIndex, craftCount);
        if (resolvableIngredient.options().isEmpty()) {
            // Every option failed, so each visible variant, or the ingredient's tag label, is
            // reported as missing at craftCount × perCraftAmount units.
            for (StackAmount candidateMissing : visibleVariantMissing(ingredient, rawOptions, craftCount * resolvableIngredient.perCraftAmount())) {
                state.missing.merge(MissingStackKey.of(candidateMissing), candidateMissing.amount(), Long::sum);
            }
            state.messageKey = state.missing.isEmpty() ? LangKeys.NO_RESOLVABLE_VARIANT : LangKeys.MISSING_MATERIALS;
            return false;
        }

        // With exactly one option there is nothing to compare, so the state is changed directly
        // without a copy; the caller works on a copy and drops it on failure.
        if (!resolvableIngredient.hasAlternatives() && resolvableIngredient.options().size() == 1) {
            IngredientOption option = resolvableIngredient.options().get(0);
            if (!state.trySpendBudget(option.item())) {
                return false;
            }
            // Consumes stock now and defers any crafted remainder to pendingIngredients, to be
            // produced after the grid check in craftRecipe.
            if (!reserveOrDefer(state, pendingIngredients, option.item(), craftCount)) {
                if (state.messageKey.isEmpty()) {
                    state.messageKey = LangKeys.MISSING_MATERIALS;
                }
                return false;
            }
            selections.add(new PlannedIngredientChoice(
                gridSlot,
                option.item(),
                resolvableIngredient.perCraftAmount(),
                craftCount * resolvableIngredient.perCraftAmount(),
                false
            ));
            // Each slot gets perCraftAmount units, which buildResolvableIngredient always sets to
            // 1.
            grid.m_6836_(gridSlot, option.item().toStack((int) resolvableIngredient.perCraftAmount()));
            if (resolveIngredients(state, recipe, ingredients, slotIndex + 1, craftCount, selections, grid, pendingIngredients)) {
                ModLog.debug("Ingredient slot {} (grid {}) resolved directly as {} (stock={}, depth={})", slotIndex, gridSlot, describe(option.item()), option.directAvailable(), option.craftDepth());
                return true;
            }
            return false;
        }

        // Several options: each is tried on its own state copy, pending map, selection list and
        // grid, so the attempts never affect each other.
        PlannerState bestSuccess = null;
        List<PlannedIngredientChoice> bestSelections = null;
        Map<ItemIdentity, Long> bestPendingIngredients = null;
        DummyCraftingContainer bestGrid = null;
        PlannerState bestFailure = null;
        for (IngredientOption option : resolvableIngredient.options()) {
            // A budget failure ends the whole slot at once and ignores any success already found
            // in relaxed mode.
            if (!state.trySpendBudget(option.item())) {
                return false;
            }
            PlannerState candidate = state.copy();
            Map<ItemIdentity, Long> nextPendingIngredients = new LinkedHashMap<>(pendingIngredients);
            // Unlike the single-option path, a shortfall here is crafted straight away, so the
            // copy shows the full effect of this choice on later slots.
            if (!consumeOrProduce(candidate, option.item(), craftCount)) {
                if (bestFailure == null || candidate.totalMissing() < bestFailure.totalMissing()) {
                    bestFailure = candidate;
                }
                continue;
            }
            List<PlannedIngredientChoice> nextSelections = new ArrayList<>(selections);
            nextSelections.add(new PlannedIngredientChoice(
                gridSlot,
                option.item(),
                resolvableIngredient.perCraftAmount(),
                craftCount * resolvableIngredient.perCraftAmount(),
                resolvableIngredient.hasAlternatives()
            ));
            DummyCraftingContainer nextGrid = copyGrid(grid);
            nextGrid.m_6836_(gridSlot, option.item().toStack((int) resolvableIngredient.perCraftAmount()));
            if (resolveIngredients(candidate, recipe, ingredients, slotIndex + 1, craftCount, nextSelections, nextGrid, nextPendingIngredients)) {
                // Strict mode copies the first working option's selections, pending map and grid
                // back into the caller's objects, which the caller keeps using.
                if (!state.relaxedMissing) {
                    state.absorb(candidate);
                    selections.clear();
                    selections.addAll(nextSelections);
                    pendingIngredients.clear();
                    pendingIngredients.putAll(nextPendingIngredients);
                    copyGridContents(nextGrid, grid);
                    ModLog.debug("Ingredient slot {} (grid {}) resolved as {} (stock={}, depth={})", slotIndex, gridSlot, describe(option.item()), option.directAvailable(), option.craftDepth());
                    return true;
                }
                // Relaxed mode keeps trying and remembers the success with the smallest total
                // missing.
                if (bestSuccess == null || candidate.totalMissing() < bestSuccess.totalMissing()) {
                    bestSuccess = candidate;
                    bestSelections = nextSelections;
                    bestPendingIngredients = nextPendingIngredients;
                    bestGrid = nextGrid;
                }
                continue;
            }
            if (bestFailure == null || candidate.totalMissing() < bestFailure.totalMissing()) {
                bestFailure = candidate;
            }
        }
        if (bestSuccess != null) {
            state.absorb(bestSuccess);
            selections.clear();
            selections.addAll(bestSelections);
            pendingIngredients.clear();
            pendingIngredients.putAll(bestPendingIngredients);
            copyGridContents(bestGrid, grid);
            return true;
        }
        // The best failure's key and missing map carry the reason up the recursion.
        if (bestFailure != null) {
            state.absorb(bestFailure);
        } else {
            state.messageKey = resolvableIngredient.hasAlternatives() && state.missing.isEmpty()
                ? LangKeys.NO_RESOLVABLE_VARIANT
                : LangKeys.MISSING_MATERIALS;
        }
        if (state.messageKey.isEmpty()) {
            state.messageKey = resolvableIngredient.hasAlternatives() && state.missing.isEmpty()
                ? LangKeys.NO_RESOLVABLE_VARIANT
                : LangKeys.MISSING_MATERIALS;
        }
        return false;
    }

    /**
     * Example: for a shaped recipe of width 2, ingredient index 3 is row 1, column 1, giving grid
     * slot 1 × 3 + 1 = 4; shapeless recipes and width 3 keep the index unchanged.
     */
    private static int gridSlotFor(CraftingRecipe recipe, int ingredientIndex) {
        if (recipe instanceof ShapedRecipe shapedRecipe) {
            int width = shapedRecipe.m_44220_();
            if (width > 0) {
                return ((ingredientIndex / width) * 3) + (ingredientIndex % width);
            }
        }
        return ingredientIndex;
    }

    /**
     * Takes what stock holds now and records a negative net change; the rest is added to
     * pendingIngredients for later crafting if stock or a usable recipe could supply it. Otherwise
     * the rest is missing, which fails only in strict mode.
     */
    private boolean reserveOrDefer(PlannerState state, Map<ItemIdentity, Long> pendingIngredients, ItemIdentity identity, long amount) {
        long removed = state.snapshot.consume(identity, amount);
        long remaining = amount - removed;
        if (removed > 0L) {
            state.recordNet(identity, -removed);
        }
        if (remaining <= 0L) {
            return true;
        }
        if (!canSatisfyFromStockOrCrafting(state, identity)) {
            state.messageKey = LangKeys.MISSING_MATERIALS;
            state.missing.merge(MissingStackKey.of(identity), remaining, Long::sum);
            return state.relaxedMissing;
        }
        pendingIngredients.merge(identity, remaining, Long::sum);
        return true;
    }

    /**
     * Consumes from stock, then crafts and consumes any shortfall at once. Example: needing 5 with
     * 2 in stock consumes 2 (net −2), produces 3, then consumes those 3 (net −3).
     */
    private boolean consumeOrProduce(PlannerState state, ItemIdentity identity, long amount) {
        long removed = state.snapshot.consume(identity, amount);
        long remaining = amount - removed;
        if (removed > 0L) {
            state.recordNet(identity, -removed);
        }
        if (remaining <= 0L) {
            return true;
        }

        // canSatisfyFromStockOrCrafting is true for any positive stock, even when it is below what
        // is needed.
        if (!canSatisfyFromStockOrCrafting(state, identity)) {
            state.messageKey = LangKeys.MISSING_MATERIALS;
            state.missing.merge(MissingStackKey.of(identity), remaining, Long::sum);
            return state.relaxedMissing;
        }

        ModLog.debug("Need to craft intermediate {} x{}", describe(identity), remaining);
        if (!produce(state, identity, remaining)) {
            return false;
        }

        // produce can put an output identity that differs from the requested one into the
        // snapshot, so the crafted amount is consumed again and checked.
        long consumedAfterCraft = state.snapshot.consume(identity, remaining);
        if (consumedAfterCraft != remaining) {
            state.messageKey = LangKeys.UNABLE_TO_PLAN;
            state.missing.merge(MissingStackKey.of(identity), remaining - consumedAfterCraft, Long::sum);
            return false;
        }
        state.recordNet(identity, -remaining);
        return true;
    }

    /**
     * Crafts and consumes each deferred ingredient in insertion order. Strict mode stops at the
     * first failure; relaxed mode keeps going to gather every shortfall and returns false if any
     * entry failed.
     */
    private boolean fulfillPendingIngredients(PlannerState state, Map<ItemIdentity, Long> pendingIngredients) {
        boolean satisfied = true;
        for (Map.Entry<ItemIdentity, Long> entry : pendingIngredients.entrySet()) {
            ItemIdentity identity = entry.getKey();
            long amount = entry.getValue();
            if (amount <= 0L) {
                continue;
            }
            ModLog.debug("Need to craft intermediate {} x{}", describe(identity), amount);
            if (!produce(state, identity, amount)) {
                if (!state.relaxedMissing) {
                    return false;
                }
                satisfied = false;
                continue;
            }
            long consumedAfterCraft = state.snapshot.consume(identity, amount);
            if (consumedAfterCraft != amount) {
                state.messageKey = LangKeys.UNABLE_TO_PLAN;
                state.missing.merge(MissingStackKey.of(identity), amount - consumedAfterCraft, Long::sum);
                if (!state.relaxedMissing) {
                    return false;
                }
                satisfied = false;
                continue;
            }
            state.recordNet(identity, -amount);
        }
        return satisfied;
    }

    /**
     * Cached per identity for the planner's lifetime; the list is unfiltered and not yet ordered
     * by stock.
     */
    private List<CraftingRecipe> findCandidates(ItemIdentity target) {
        return candidateCache.computeIfAbsent(target, this::scanCandidates);
    }

    /**
     * True when any stock exists or some recipe survives the self-referential filter for the
     * current snapshot.
     */
    private boolean canSatisfyFromStockOrCrafting(PlannerState state, ItemIdentity identity) {
        return state.snapshot.get(identity) > 0L
            || !usableCandidates(state.snapshot, identity, findCandidates(identity)).isEmpty();
    }

    /**
     * Optimistic check that target is stocked or can be reached through recipes within
     * DEFAULT_PREVIEW_SUPPORT_DEPTH levels. It counts only whether each ingredient has some stock,
     * not whether there is enough.
     */
    private boolean isPreviewChainSupported(
        QioInventorySnapshot snapshot,
        ItemIdentity target,
        int depth,
        Set<ItemIdentity> path,
        Map<ItemIdentity, Boolean> memo
    ) {
        // The memo ignores depth, so a target once cut off by the depth limit or a cycle stays
        // unsupported for the rest of this probe.
        Boolean cached = memo.get(target);
        if (cached != null) {
            return cached;
        }
        if (snapshot.get(target) > 0L) {
            memo.put(target, true);
            return true;
        }
        // Reaching the depth limit, or meeting a target already on the current path, counts as
        // unsupported.
        if (depth >= DEFAULT_PREVIEW_SUPPORT_DEPTH || !path.add(target)) {
            memo.put(target, false);
            return false;
        }
        try {
            List<CraftingRecipe> candidates = findCandidates(target);
            if (candidates.isEmpty()) {
                memo.put(target, false);
                return false;
            }
            for (CraftingRecipe recipe : candidates) {
                boolean recipeSupported = true;
                for (Ingredient ingredient : recipe.m_7527_()) {
                    if (ingredient.m_43947_()) {
                        continue;
                    }
                    // A slot with any stocked option is supported outright; otherwise up to
                    // DEFAULT_PREVIEW_SUPPORT_OPTIONS options are probed one level deeper.
                    boolean ingredientSupported = ingredientHasDirectStock(snapshot, ingredient);
                    if (!ingredientSupported) {
                        int checked = 0;
                        for (ItemIdentity option : prioritizedIngredientIdentities(snapshot, ingredient, MAX_INGREDIENT_OPTIONS)) {
                            if (isPreviewChainSupported(snapshot, option, depth + 1, path, memo)) {
                                ingredientSupported = true;
                                break;
                            }
                            if (++checked >= DEFAULT_PREVIEW_SUPPORT_OPTIONS) {
                                break;
                            }
                        }
                    }
                    if (!ingredientSupported) {
                        recipeSupported = false;
                        break;
                    }
                }
                // One recipe whose non-empty ingredients are all supported is enough.
                if (recipeSupported) {
                    memo.put(target, true);
                    return true;
                }
            }
            memo.put(target, false);
            return false;
        } finally {
            path.remove(target);
        }
    }

    /**
     * The index is keyed by Item, so recipes are kept only when the full identity of their result
     * equals target. The list is sorted by fewest ingredients, then larger result count, then
     * recipe id for a fixed order.
     */
    private List<CraftingRecipe> scanCandidates(ItemIdentity target) {
        List<CraftingRecipe> matches = new ArrayList<>();
        for (CraftingRecipe recipe : recipeIndex().recipesFor(target.toStack(1).m_41720_())) {
            ItemStack result = recipe.m_8043_(level.m_9598_());
            if (!result.m_41619_() && ItemIdentity.of(result).equals(target)) {
                matches.add(recipe);
            }
        }
        matches.sort(
            Comparator.comparingInt((CraftingRecipe recipe) -> recipe.m_7527_().size())
                .thenComparing(recipe -> -recipe.m_8043_(level.m_9598_()).m_41613_())
                .thenComparing(recipe -> recipe.m_6423_().toString())
        );
        return List.copyOf(matches);
    }

    /**
     * Orders by stocked ingredients (2 points each), then unstocked ingredients of depth 0, both
     * descending. Then come deepest unstocked ingredient, ingredient count and larger result
     * count, all ascending, then recipe id.
     */
    private List<CraftingRecipe> prioritizeCandidates(
        QioInventorySnapshot snapshot,
        ItemIdentity target,
        List<CraftingRecipe> candidates
    ) {
        if (candidates.size() <= 1) {
            return candidates;
        }
        List<CraftingRecipe> sorted = new ArrayList<>(candidates);
        sorted.sort(
            Comparator.comparingInt((CraftingRecipe recipe) -> recipeDirectStockSupport(snapshot, recipe)).reversed()
                .thenComparing(Comparator.comparingInt((CraftingRecipe recipe) -> recipeBaseShortageSupport(snapshot, recipe)).reversed())
                .thenComparingInt(recipe -> recipeMaxPlanningDepth(snapshot, recipe))
                .thenComparingInt(recipe -> recipe.m_7527_().size())
                .thenComparing(recipe -> -recipe.m_8043_(level.m_9598_()).m_41613_())
                .thenComparing(recipe -> recipe.m_6423_().toString())
        );
        return List.copyOf(sorted);
    }

    /**
     * Drops recipes whose unstocked inputs could only be crafted back from the target, then orders
     * what remains for the current stock.
     */
    private List<CraftingRecipe> usableCandidates(
        QioInventorySnapshot snapshot,
        ItemIdentity target,
        List<CraftingRecipe> candidates
    ) {
        if (candidates.isEmpty()) {
            return candidates;
        }
        List<CraftingRecipe> filtered = candidates.stream()
            .filter(recipe -> !isSelfReferentialSupplyRecipe(snapshot, target, recipe))
            .toList();
        if (filtered.size() != candidates.size()) {
            return prioritizeCandidates(snapshot, target, filtered);
        }
        return prioritizeCandidates(snapshot, target, candidates);
    }

    /**
     * The index is built once per RecipeManager instance and shared, so a new manager instance
     * gets a new index.
     */
    private RecipeIndex recipeIndex() {
        RecipeManager recipeManager = level.m_7465_();
        return RECIPE_INDEX_CACHE.computeIfAbsent(recipeManager, ignored -> RecipeIndex.build(level));
    }

    /**
     * Turns ranked identities into options for one slot, each scored by current stock, direct
     * support and heuristic depth. The original position is kept as a tiebreak.
     */
    private ResolvableIngredient buildResolvableIngredient(PlannerState state, List<ItemIdentity> optionIdentities, int slotIndex, long craftCount) {
        Map<ItemIdentity, IngredientOption> uniqueOptions = new LinkedHashMap<>();
        for (int i = 0; i < optionIdentities.size(); i++) {
            ItemIdentity identity = optionIdentities.get(i);
            // Strict mode skips options that neither stock nor a usable recipe can supply; relaxed
            // mode keeps them so their shortfalls can be counted.
            if (!state.relaxedMissing && !canSatisfyFromStockOrCrafting(state, identity)) {
                continue;
            }
            int directSupportScore = estimateDirectSupportScore(identity, state.snapshot);
            uniqueOptions.putIfAbsent(
                identity,
                new IngredientOption(
                    identity,
                    state.snapshot.get(identity),
                    directSupportScore,
                    heuristicCraftDepth(state.snapshot, identity, directSupportScore),
                    i
                )
            );
        }
        List<IngredientOption> sorted = IngredientOptionSelector.prioritize(
            new ArrayList<>(uniqueOptions.values()),
            craftCount,
            MAX_INGREDIENT_OPTIONS
        );
        // perCraftAmount is fixed at 1 and hasAlternatives is true only when more than one option
        // survives ranking.
        return new ResolvableIngredient(slotIndex, 1L, sorted.size() > 1, sorted);
    }

    /**
     * Reports an ingredient that cannot be met: a tag label yields one labelled entry under the
     * first option, and otherwise up to MAX_VISIBLE_VARIANT_MISSING options are each listed at the
     * full amount.
     */
    static List<StackAmount> visibleVariantMissing(Ingredient ingredient, List<ItemIdentity> options, long amountPerVariant) {
        if (options == null || options.isEmpty() || amountPerVariant <= 0L) {
            return List.of();
        }
        String requirementLabel = ingredientRequirementLabel(ingredient);
        if (!requirementLabel.isBlank()) {
            return List.of(new StackAmount(options.get(0), amountPerVariant, requirementLabel));
        }
        List<StackAmount> missing = new ArrayList<>();
        for (int i = 0; i < options.size() && i < MAX_VISIBLE_VARIANT_MISSING; i++) {
            missing.add(new StackAmount(options.get(i), amountPerVariant));
        }
        return List.copyOf(missing);
    }

    private static String ingredientRequirementLabel(Ingredient ingredient) {
        if (ingredient == null) {
            return "";
        }
        return ingredientRequirementLabel(ingredient.m_43942_());
    }

    /**
     * Looks for a single tag behind the ingredient JSON: a "tag" field gives "#" plus its value,
     * and "ingredient", "ingredients" and "children" are searched in that order.
     */
    private static String ingredientRequirementLabel(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return "";
        }
        if (json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            if (object.has("tag")) {
                return "#" + object.get("tag").getAsString();
            }
            if (object.has("ingredient")) {
                String nested = ingredientRequirementLabel(object.get("ingredient"));
                if (!nested.isBlank()) {
                    return nested;
                }
            }
            if (object.has("ingredients")) {
                String nested = ingredientRequirementLabel(object.get("ingredients"));
                if (!nested.isBlank()) {
                    return nested;
                }
            }
            if (object.has("children")) {
                String nested = ingredientRequirementLabel(object.get("children"));
                if (!nested.isBlank()) {
                    return nested;
                }
            }
            return "";
        }
        // An array yields a label only if every element yields the same non-blank label; one
        // mismatch or unlabelled element, or an empty array, yields "".
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            String tag = "";
            for (JsonElement element : array) {
                String nested = ingredientRequirementLabel(element);
                if (nested.isBlank()) {
                    return "";
                }
                if (tag.isBlank()) {
                    tag = nested;
                    continue;
                }
                if (!tag.equals(nested)) {
                    return "";
                }
            }
            return tag;
        }
        return "";
    }

    /**
     * Returns up to maxOptions identities for an ingredient, best first; with more than one
     * option, stocked ones are preferred and unstocked ones are kept only when none are stocked.
     */
    private List<ItemIdentity> prioritizedIngredientIdentities(QioInventorySnapshot snapshot, Ingredient ingredient, int maxOptions) {
        List<ItemIdentity> options = cachedIngredientOptions(ingredient);
        if (options.size() <= 1) {
            return options;
        }
        List<ItemIdentity> directStockOptions = new ArrayList<>();
        for (ItemIdentity option : options) {
            if (snapshot.get(option) > 0L) {
                directStockOptions.add(option);
            }
        }
        // Example: of options A, B and C with only B stocked, only B is ranked; with none stocked,
        // all three are ranked.
        if (!directStockOptions.isEmpty()) {
            options = directStockOptions;
        }
        List<IngredientOption> ranked = new ArrayList<>(options.size());
        for (int i = 0; i < options.size(); i++) {
            ItemIdentity identity = options.get(i);
            int directSupportScore = estimateDirectSupportScore(identity, snapshot);
            ranked.add(new IngredientOption(
                identity,
                snapshot.get(identity),
                directSupportScore,
                heuristicCraftDepth(snapshot, identity, directSupportScore),
                i
            ));
        }
        return IngredientOptionSelector.prioritize(ranked, 1L, Math.min(maxOptions, ranked.size())).stream()
            .map(IngredientOption::item)
            .toList();
    }

    /**
     * Option lists are cached by their distinct identities, so ingredients matching the same items
     * share one entry; order follows the first appearance in m_43908_.
     */
    private List<ItemIdentity> cachedIngredientOptions(Ingredient ingredient) {
        IngredientKey key = IngredientKey.of(ingredient);
        return ingredientOptionsCache.computeIfAbsent(key, ignored -> {
            Map<ItemIdentity, Integer> stableOrder = new LinkedHashMap<>();
            ItemStack[] matchingStacks = ingredient.m_43908_();
            for (int i = 0; i < matchingStacks.length; i++) {
                ItemStack option = matchingStacks[i];
                if (!option.m_41619_()) {
                    stableOrder.putIfAbsent(ItemIdentity.of(option), i);
                }
            }
            return List.copyOf(stableOrder.keySet());
        });
    }

    /**
     * Depth here means crafting levels: 0 for an item with no recipe, and 1 plus the deepest
     * ingredient for the shallowest usable recipe.
     */
    private int estimateCraftDepth(ItemIdentity target) {
        Integer cached = depthCache.get(target);
        if (cached != null) {
            return cached;
        }
        int depth = estimateCraftDepth(target, new LinkedHashSet<>());
        depthCache.put(target, depth);
        return depth;
    }

    /**
     * Example: A made from uncraftable B gets max(1, 0 + 1) = 1, and C made from A gets 2.
     */
    private int estimateCraftDepth(ItemIdentity target, Set<ItemIdentity> path) {
        // Returning to an item already on the path yields the sentinel, which makes the recipe
        // using it invalid.
        if (!path.add(target)) {
            return MAX_DEPTH_SCORE;
        }
        try {
            List<CraftingRecipe> candidates = findCandidates(target);
            if (candidates.isEmpty()) {
                return 0;
            }

            int best = MAX_DEPTH_SCORE;
            for (CraftingRecipe recipe : candidates) {
                int recipeDepth = 1;
                boolean validRecipe = true;
                for (Ingredient ingredient : recipe.m_7527_()) {
                    if (ingredient.m_43947_()) {
                        continue;
                    }
                    int ingredientDepth = estimateIngredientDepth(ingredient, path);
                    if (ingredientDepth == MAX_DEPTH_SCORE) {
                        validRecipe = false;
                        break;
                    }
                    recipeDepth = Math.max(recipeDepth, ingredientDepth + 1);
                }
                if (validRecipe) {
                    best = Math.min(best, recipeDepth);
                }
            }
            // When every recipe is invalid, for example all cyclic, the item is reported as depth
            // 0, like an uncraftable leaf.
            return best == MAX_DEPTH_SCORE ? 0 : best;
        } finally {
            path.remove(target);
        }
    }

    private int estimateDirectSupportScore(ItemIdentity target, QioInventorySnapshot snapshot) {
        return estimateDirectSupportScore(target, snapshot, new LinkedHashSet<>());
    }

    /**
     * Scores target by its best recipe's count of non-empty ingredients that have some stock, so a
     * recipe with 3 ingredients, 2 of them stocked, scores 2.
     */
    private int estimateDirectSupportScore(ItemIdentity target, QioInventorySnapshot snapshot, Set<ItemIdentity> path) {
        if (!path.add(target)) {
            return 0;
        }
        try {
            int best = 0;
            for (CraftingRecipe candidate : findCandidates(target)) {
                int recipeScore = 0;
                for (Ingredient ingredient : candidate.m_7527_()) {
                    if (ingredient.m_43947_()) {
                        continue;
                    }
                    if (!ingredientHasDirectStock(snapshot, ingredient)) {
                        continue;
                    }
                    recipeScore += 1;
                }
                best = Math.max(best, recipeScore);
            }
            return best;
        } finally {
            path.remove(target);
        }
    }

    /**
     * Any positive stock of any option counts, however small.
     */
    private boolean ingredientHasDirectStock(QioInventorySnapshot snapshot, Ingredient ingredient) {
        for (ItemIdentity option : cachedIngredientOptions(ingredient)) {
            if (snapshot.get(option) > 0L) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each stocked non-empty ingredient adds 2, so recipes are ranked first by how much they can
     * take from stock.
     */
    private int recipeDirectStockSupport(QioInventorySnapshot snapshot, CraftingRecipe recipe) {
        int score = 0;
        for (Ingredient ingredient : recipe.m_7527_()) {
            if (ingredient.m_43947_() || !ingredientHasDirectStock(snapshot, ingredient)) {
                continue;
            }
            score += 2;
        }
        return score;
    }

    /**
     * Counts unstocked ingredients of depth 0, meaning they cannot be crafted and must be
     * supplied.
     */
    private int recipeBaseShortageSupport(QioInventorySnapshot snapshot, CraftingRecipe recipe) {
        int score = 0;
        for (Ingredient ingredient : recipe.m_7527_()) {
            if (ingredient.m_43947_() || ingredientHasDirectStock(snapshot, ingredient)) {
                continue;
            }
            if (estimateIngredientDepth(ingredient, new LinkedHashSet<>()) != 0) {
                continue;
            }
            score += 1;
        }
        return score;
    }

    /**
     * The deepest crafting chain among unstocked ingredients; stocked ones add nothing.
     */
    private int recipeMaxPlanningDepth(QioInventorySnapshot snapshot, CraftingRecipe recipe) {
        int maxDepth = 0;
        for (Ingredient ingredient : recipe.m_7527_()) {
            if (ingredient.m_43947_() || ingredientHasDirectStock(snapshot, ingredient)) {
                continue;
            }
            maxDepth = Math.max(maxDepth, estimateIngredientDepth(ingredient, new LinkedHashSet<>()));
        }
        return maxDepth;
    }

    /**
     * A recipe counts as self-referential when some unstocked ingredient has options, and every
     * one of those options has a recipe that uses target. Example: target A needs unstocked B, and
     * each option of B is crafted from A.
     */
    private boolean isSelfReferentialSupplyRecipe(QioInventorySnapshot snapshot, ItemIdentity target, CraftingRecipe recipe) {
        for (Ingredient ingredient : recipe.m_7527_()) {
            if (ingredient.m_43947_() || ingredientHasDirectStock(snapshot, ingredient)) {
                continue;
            }
            List<ItemIdentity> options = cachedIngredientOptions(ingredient);
            if (options.isEmpty()) {
                continue;
            }

            boolean hasNonReversePath = false;
            for (ItemIdentity option : options) {
                if (!canCraftDirectlyFrom(option, target)) {
                    hasNonReversePath = true;
                    break;
                }
            }
            if (!hasNonReversePath) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any recipe for target lists ingredientIdentity among an ingredient's options.
     */
    private boolean canCraftDirectlyFrom(ItemIdentity target, ItemIdentity ingredientIdentity) {
        for (CraftingRecipe recipe : findCandidates(target)) {
            if (recipeUsesIdentity(recipe, ingredientIdentity)) {
                return true;
            }
        }
        return false;
    }

    private boolean recipeUsesIdentity(CraftingRecipe recipe, ItemIdentity identity) {
        for (Ingredient ingredient : recipe.m_7527_()) {
            if (ingredient.m_43947_()) {
                continue;
            }
            for (ItemIdentity option : cachedIngredientOptions(ingredient)) {
                if (option.equals(identity)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Takes the smallest depth among up to MAX_INGREDIENT_OPTIONS craftable options; uncraftable
     * options give 0 only when no option is craftable. With no options it returns the sentinel.
     */
    private int estimateIngredientDepth(Ingredient ingredient, Set<ItemIdentity> path) {
        int ingredientDepth = MAX_DEPTH_SCORE;
        boolean foundCraftableOption = false;
        boolean foundLeafOption = false;
        int checked = 0;
        for (ItemIdentity option : cachedIngredientOptions(ingredient)) {
            if (findCandidates(option).isEmpty()) {
                foundLeafOption = true;
                continue;
            }
            foundCraftableOption = true;
            ingredientDepth = Math.min(ingredientDepth, estimateCraftDepth(option, path));
            if (++checked >= MAX_INGREDIENT_OPTIONS) {
                break;
            }
        }
        if (foundCraftableOption) {
            return ingredientDepth;
        }
        return foundLeafOption ? 0 : ingredientDepth;
    }

    /**
     * Scores 0 for stocked, 1 for a recipe with stocked inputs, 2 for uncraftable, else recursive
     * depth + 2 kept below the sentinel, so a depth-3 item scores 5.
     */
    private int heuristicCraftDepth(QioInventorySnapshot snapshot, ItemIdentity identity, int directSupportScore) {
        if (snapshot.get(identity) > 0L) {
            return 0;
        }
        if (directSupportScore > 0) {
            return 1;
        }
        if (findCandidates(identity).isEmpty()) {
            return 2;
        }
        return Math.min(MAX_DEPTH_SCORE - 1, estimateCraftDepth(identity) + 2);
    }

    private static DummyCraftingContainer copyGrid(DummyCraftingContainer source) {
        DummyCraftingContainer copy = new DummyCraftingContainer();
        copyGridContents(source, copy);
        return copy;
    }

    /**
     * Writes all nine slots of target from source through m_41777_, so nothing from the earlier
     * target contents is kept.
     */
    private static void copyGridContents(DummyCraftingContainer source, DummyCraftingContainer target) {
        for (int i = 0; i < 9; i++) {
            target.m_6836_(i, source.m_8020_(i).m_41777_());
        }
    }

    /**
     * Merges steps whose recipe, output, per-craft count, slot choices and remainder lists all
     * match, keeping the first one's position. Example: steps of 2 and 3 crafts with no remainders
     * become one step of 5 crafts, with each slot total summed.
     */
    private static List<CraftStep> condenseSteps(List<CraftStep> steps) {
        if (steps.isEmpty()) {
            return List.of();
        }
        Map<CraftStepKey, CraftStep> condensed = new LinkedHashMap<>();
        for (CraftStep step : steps) {
            CraftStepKey key = CraftStepKey.of(step);
            CraftStep existing = condensed.get(key);
            if (existing == null) {
                condensed.put(key, step);
                continue;
            }
            // Equal keys give equal slot lists, so both steps have the same number of ingredients
            // and index i lines up.
            List<PlannedIngredientChoice> mergedIngredients = new ArrayList<>(existing.ingredients().size());
            for (int i = 0; i < existing.ingredients().size(); i++) {
                PlannedIngredientChoice e = existing.ingredients().get(i);
                PlannedIngredientChoice s = step.ingredients().get(i);
                mergedIngredients.add(new PlannedIngredientChoice(
                    e.slotIndex(), e.chosenItem(), e.perCraftAmount(),
                    e.totalAmount() + s.totalAmount(), e.ingredientHasAlternatives()));
            }
            // Leftovers are part of the key, so merged steps have equal remainder lists and each
            // amount simply doubles.
            Map<ItemIdentity, Long> mergedRemaining = new LinkedHashMap<>();
            for (StackAmount r : existing.remainingItems()) {
                mergedRemaining.merge(r.stack(), r.amount(), Long::sum);
            }
            for (StackAmount r : step.remainingItems()) {
                mergedRemaining.merge(r.stack(), r.amount(), Long::sum);
            }
            condensed.put(key, new CraftStep(
                existing.recipeId(), existing.output(), existing.outputPerCraft(),
                existing.craftCount() + step.craftCount(),
                List.copyOf(mergedIngredients), flattenIdentity(mergedRemaining)));
        }
        return List.copyOf(condensed.values());
    }

    /**
     * Zero entries are dropped; order follows first insertion.
     */
    private static List<StackAmount> flattenMissing(Map<MissingStackKey, Long> map) {
        return map.entrySet().stream()
            .filter(entry -> entry.getValue() != 0L)
            .map(entry -> entry.getKey().toStackAmount(entry.getValue()))
            .toList();
    }

    private static List<StackAmount> flattenIdentity(Map<ItemIdentity, Long> map) {
        return map.entrySet().stream()
            .filter(entry -> entry.getValue() != 0L)
            .map(entry -> new StackAmount(entry.getKey(), entry.getValue()))
            .toList();
    }

    /**
     * Rounds up for positive inputs: ceilDiv(10, 4) = (10 + 3) / 4 = 3.
     */
    private static long ceilDiv(long dividend, long divisor) {
        return (dividend + divisor - 1L) / divisor;
    }

    /**
     * Used only in log output: the m_41786_ text of a one-item stack, then the item id in
     * brackets.
     */
    private static String describe(ItemIdentity identity) {
        return identity.toStack(1).m_41786_().getString() + " [" + identity.itemId() + "]";
    }

    /**
     * Mutable search state for one planning path. It is copied before each alternative and
     * absorbed when that alternative is chosen. As an inner class, it reads the planner's
     * operation limit, time budget and cancellation signal.
     */
    private final class PlannerState {
        private QioInventorySnapshot snapshot;
        private List<CraftStep> steps;
        /**
         * Shortfalls keyed by identity plus optional tag label, so a tag-labelled shortage stays
         * apart from a plain one for the same item.
         */
        private Map<MissingStackKey, Long> missing;
        /**
         * Signed changes per identity: consumption is negative and crafted output or leftovers are
         * positive.
         */
        private Map<ItemIdentity, Long> netDeltas;
        /**
         * Items on the current produce call path, used to detect recipe cycles.
         */
        private Set<ItemIdentity> recursionStack;
        /**
         * Empty means no failure recorded yet; several paths set it only while it is still empty.
         */
        private String messageKey;
        private int operationsRemaining;
        /**
         * Absolute deadline fixed at creation; copies inherit it, so all branches of one search
         * share one time limit.
         */
        private long deadlineNanos;
        private boolean budgetExceededLogged;
        /**
         * Set only by estimateMissingMaterials; copies and absorbs carry it down the whole search.
         */
        private boolean relaxedMissing;

        private PlannerState(QioInventorySnapshot snapshot) {
            this.snapshot = snapshot;
            this.steps = new ArrayList<>();
            this.missing = new LinkedHashMap<>();
            this.netDeltas = new LinkedHashMap<>();
            this.recursionStack = new LinkedHashSet<>();
            this.messageKey = "";
            this.operationsRemaining = maxPlanOperations;
            this.deadlineNanos = System.nanoTime() + maxPlanTimeNanos;
            this.budgetExceededLogged = false;
            this.relaxedMissing = false;
        }

        /**
         * Collections are duplicated so the copy can change without touching this state; the
         * deadline and budget counters are taken from this state, not restarted.
         */
        private PlannerState copy() {
            PlannerState copy = new PlannerState(this.snapshot.copy());
            copy.steps = new ArrayList<>(this.steps);
            copy.missing = new LinkedHashMap<>(this.missing);
            copy.netDeltas = new LinkedHashMap<>(this.netDeltas);
            copy.recursionStack = new LinkedHashSet<>(this.recursionStack);
            copy.messageKey = this.messageKey;
            copy.operationsRemaining = this.operationsRemaining;
            copy.deadlineNanos = this.deadlineNanos;
            copy.budgetExceededLogged = this.budgetExceededLogged;
            copy.relaxedMissing = this.relaxedMissing;
            return copy;
        }

        /**
         * Takes over the other state's objects instead of copying them; the other state is not
         * used afterwards.
         */
        private void absorb(PlannerState other) {
            this.snapshot = other.snapshot;
            this.steps = other.steps;
            this.missing = other.missing;
            this.netDeltas = other.netDeltas;
            this.recursionStack = other.recursionStack;
            this.messageKey = other.messageKey;
            this.operationsRemaining = other.operationsRemaining;
            this.deadlineNanos = other.deadlineNanos;
            this.budgetExceededLogged = other.budgetExceededLogged;
            this.relaxedMissing = other.relaxedMissing;
        }

        private void recordNet(ItemIdentity identity, long delta) {
            if (delta != 0L) {
                this.netDeltas.merge(identity, delta, Long::sum);
            }
        }

        private long totalMissing() {
            long total = 0L;
            for (long amount : missing.values()) {
                total += amount;
            }
            return total;
        }

        /**
         * Spends one unit of the operation budget and reports whether the search may continue.
         * Cancellation fails without recording missing items, a passed deadline fails in both
         * modes, and only strict mode counts operations.
         */
        private boolean trySpendBudget(ItemIdentity currentTarget) {
            if (cancellationSignal.getAsBoolean()) {
                if (this.messageKey.isEmpty()) {
                    this.messageKey = LangKeys.UNABLE_TO_PLAN;
                }
                return false;
            }
            if (System.nanoTime() > this.deadlineNanos) {
                return failBudget(currentTarget, "time");
            }
            if (this.relaxedMissing) {
                return true;
            }
            // Post-decrement: with 2048 remaining, 2048 calls succeed and the next one fails.
            if (this.operationsRemaining-- > 0) {
                return true;
            }
            return failBudget(currentTarget, "operation");
        }

        /**
         * Marks the current target as missing by one unit so the failure shows in the missing
         * list, and warns once for each search, since copies carry the logged flag.
         */
        private boolean failBudget(ItemIdentity currentTarget, String budgetType) {
            if (this.messageKey.isEmpty()) {
                this.messageKey = LangKeys.PLANNER_OVER_BUDGET;
            }
            this.missing.merge(MissingStackKey.of(currentTarget), 1L, Long::sum);
            if (!this.budgetExceededLogged) {
                this.budgetExceededLogged = true;
                ModLog.warn("Planner aborted while resolving {} because it exceeded the {} budget.",
                    RecipePlanner.describe(currentTarget), budgetType);
            }
            return false;
        }
    }

    /**
     * displayName is empty for plain shortages and carries the tag label for variant shortages
     * from visibleVariantMissing.
     */
    private record MissingStackKey(ItemIdentity stack, String displayName) {
        private static MissingStackKey of(ItemIdentity stack) {
            return new MissingStackKey(stack, "");
        }

        private static MissingStackKey of(StackAmount stackAmount) {
            return new MissingStackKey(stackAmount.stack(), stackAmount.displayName());
        }

        private StackAmount toStackAmount(long amount) {
            return new StackAmount(stack, amount, displayName);
        }
    }

    /**
     * Example: 2048 operations gives 12,000,000 + 8,192,000 = 20,192,000 ns, below the 35,000,000
     * cap.
     */
    private static long planningTimeBudgetNanos(int maxPlanOperations) {
        long scaled = BASE_MAX_PLAN_TIME_NANOS + ((long) maxPlanOperations * 4_000L);
        return Math.min(MAX_MAX_PLAN_TIME_NANOS, scaled);
    }

    /**
     * Immutable map from result Item to the recipes that produce it, looked up by the Item of a
     * target identity.
     */
    private record RecipeIndex(Map<Item, List<CraftingRecipe>> byOutputItem) {
        private static RecipeIndex build(Level level) {
            Map<Item, List<CraftingRecipe>> byOutputItem = new LinkedHashMap<>();
            // Includes only recipes that pass supportsAutoCrafting and have a non-empty result
            // stack.
            for (CraftingRecipe recipe : level.m_7465_().m_44013_(RecipeType.f_44107_)) {
                if (!RecipePlanner.supportsAutoCrafting(recipe)) {
                    continue;
                }
                ItemStack result = recipe.m_8043_(level.m_9598_());
                if (result.m_41619_()) {
                    continue;
                }
                byOutputItem.computeIfAbsent(result.m_41720_(), ignored -> new ArrayList<>()).add(recipe);
            }
            // The lists and the map are made unmodifiable so the shared index cannot be changed.
            byOutputItem.replaceAll((ignored, recipes) -> List.copyOf(recipes));
            return new RecipeIndex(Map.copyOf(byOutputItem));
        }

        private List<CraftingRecipe> recipesFor(Item item) {
            return byOutputItem.getOrDefault(item, List.of());
        }
    }

    /**
     * Two ingredients with the same distinct options, in the same first-seen order, produce equal
     * keys and share cached option lists.
     */
    private record IngredientKey(List<ItemIdentity> options) {
        private static IngredientKey of(Ingredient ingredient) {
            Map<ItemIdentity, Integer> unique = new LinkedHashMap<>();
            ItemStack[] matchingStacks = ingredient.m_43908_();
            for (int i = 0; i < matchingStacks.length; i++) {
                ItemStack option = matchingStacks[i];
                if (!option.m_41619_()) {
                    unique.putIfAbsent(ItemIdentity.of(option), i);
                }
            }
            return new IngredientKey(List.copyOf(unique.keySet()));
        }
    }

    private record ProductionQuery(ItemIdentity item, long amountBucket) {
        private static ProductionQuery of(ItemIdentity item, long amount) {
            return new ProductionQuery(item, bucketAmount(amount));
        }

        /**
         * Rounds amount up to a power of two: 1 or less gives 1, 5 gives 8 and 8 stays 8. The loop
         * stops at Long.MAX_VALUE >> 1 so the shift cannot overflow.
         */
        private static long bucketAmount(long amount) {
            if (amount <= 1L) {
                return 1L;
            }
            long bucket = 1L;
            while (bucket < amount && bucket < (Long.MAX_VALUE >> 1)) {
                bucket <<= 1;
            }
            return bucket;
        }
    }

    /**
     * Leaves out craft counts and slot totals so steps that differ only in how many crafts they
     * run can be merged.
     */
    private record CraftStepKey(
        ResourceLocation recipeId,
        ItemIdentity output,
        int outputPerCraft,
        List<IngredientSlotKey> ingredientSlots,
        List<StackAmount> remainingItems
    ) {
        private static CraftStepKey of(CraftStep step) {
            List<IngredientSlotKey> slots = step.ingredients().stream()
                .map(IngredientSlotKey::of)
                .toList();
            return new CraftStepKey(step.recipeId(), step.output(), step.outputPerCraft(), slots, step.remainingItems());
        }
    }

    /**
     * Omits totalAmount so choices for the same slot and item match whatever craft count each step
     * ran.
     */
    private record IngredientSlotKey(int slotIndex, ItemIdentity chosenItem, long perCraftAmount, boolean ingredientHasAlternatives) {
        private static IngredientSlotKey of(PlannedIngredientChoice choice) {
            return new IngredientSlotKey(
                choice.slotIndex(),
                choice.chosenItem(),
                choice.perCraftAmount(),
                choice.ingredientHasAlternatives()
            );
        }
    }
}
