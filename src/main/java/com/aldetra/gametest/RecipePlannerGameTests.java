package com.aldetra.gametest;

import com.aldetra.crafting.job.AutoCraftJob;
import com.aldetra.crafting.recipe.CraftPlanResult;
import com.aldetra.crafting.recipe.RecipePlanner;
import com.aldetra.crafting.request.AutoCraftRequest;
import com.aldetra.crafting.simulation.QioInventorySnapshot;
import com.aldetra.model.FrequencyTarget;
import com.aldetra.model.ItemIdentity;
import com.aldetra.model.StackAmount;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds only static game test methods, registered under the "aldetra" holder name, with template
 * prefixing turned off by PrefixGameTestTemplate(false).
 */
@GameTestHolder("aldetra")
@PrefixGameTestTemplate(false)
public final class RecipePlannerGameTests {
    /**
     * Shared by every job that queuedJob builds, so all queued jobs in these tests carry the same
     * frequency target value.
     */
    private static final FrequencyTarget TEST_FREQUENCY = new FrequencyTarget("gametest", true, null);

    /**
     * Never instantiated; every member is static and reached through the test framework or the
     * class's own calls.
     */
    private RecipePlannerGameTests() {
    }

    /**
     * Every test in the class declares this same "empty3x3x3" template from the "forge" namespace,
     * so none of them depends on a structure of its own.
     */
    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void logs_to_planks(GameTestHelper helper) {
        // The one-argument constructor is used here, so no budget values are passed; compare the
        // budget tier helpers further down, which pass both budget arguments explicitly.
        RecipePlanner planner = new RecipePlanner(helper.m_177100_());
        // A single oak log gives a total count of 1, so the snapshot helper sets the count
        // capacity to its floor of 1,000,000 and the type capacity to 4096.
        QioInventorySnapshot snapshot = snapshot(Map.of(
            identity("minecraft:oak_log"), 1L
        ));

        // The precheck runs first, on the same snapshot and with no queued jobs, so a request that
        // fails early is reported with the precheck's own message key rather than the plan's.
        assertPrecheckPasses(helper, planner, stackRequest("minecraft:oak_planks", 4L), snapshot, List.of());
        // One log crafts into four planks in the standard recipe, so a plan of a single step is
        // enough; the output check is a lower bound, and overproduction would still pass.
        assertPlanSucceeds(helper, planner, stackRequest("minecraft:oak_planks", 4L), snapshot, List.of(), "minecraft:oak_planks", 4L, 1);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void logs_to_planks_to_sticks(GameTestHelper helper) {
        RecipePlanner planner = new RecipePlanner(helper.m_177100_());
        QioInventorySnapshot snapshot = snapshot(Map.of(
            identity("minecraft:oak_log"), 1L
        ));

        assertPrecheckPasses(helper, planner, stackRequest("minecraft:stick", 4L), snapshot, List.of());
        // Four sticks need two planks, which come from the one log, so the plan has to chain log
        // to planks and then planks to sticks, giving at least two steps.
        assertPlanSucceeds(helper, planner, stackRequest("minecraft:stick", 4L), snapshot, List.of(), "minecraft:stick", 4L, 2);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void logs_to_planks_to_chest(GameTestHelper helper) {
        RecipePlanner planner = new RecipePlanner(helper.m_177100_());
        QioInventorySnapshot snapshot = snapshot(Map.of(
            identity("minecraft:oak_log"), 2L
        ));

        assertPrecheckPasses(helper, planner, stackRequest("minecraft:chest", 1L), snapshot, List.of());
        // A chest takes eight planks, and two logs give exactly eight, so the plan needs the log
        // step and the chest step with nothing to spare.
        assertPlanSucceeds(helper, planner, stackRequest("minecraft:chest", 1L), snapshot, List.of(), "minecraft:chest", 1L, 2);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void sand_does_not_autocraft_into_glass(GameTestHelper helper) {
        RecipePlanner planner = new RecipePlanner(helper.m_177100_());
        QioInventorySnapshot snapshot = snapshot(Map.of(
            identity("minecraft:sand"), 64L
        ));

        // Sand is the only stock here, so success would mean the planner chained a
        // non-crafting-table recipe into the plan; the test expects a failure result instead.
        CraftPlanResult result = planner.planSnapshotAware(stackRequest("minecraft:glass", 1L), snapshot, List.of());
        if (result.success()) {
            helper.m_177284_("Expected glass planning to fail because furnace and machine recipes are not autocraftable.");
            return;
        }
        // The shortage is reported against the requested glass itself, one unit, rather than
        // against sand, since no autocraftable path leads from the stock to the target.
        assertMissingAmount(helper, result.missing(), "minecraft:glass", 1L);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void stripped_oak_wood_to_chest(GameTestHelper helper) {
        RecipePlanner planner = new RecipePlanner(helper.m_177100_());
        QioInventorySnapshot snapshot = snapshot(Map.of(
            identity("minecraft:stripped_oak_wood"), 2L
        ));

        assertPrecheckPasses(helper, planner, stackRequest("minecraft:chest", 1L), snapshot, List.of());
        // Stripped oak wood must be accepted as a plank source, so this passes only if the planner
        // matches the log-type input through the recipe ingredient rather than one exact item.
        assertPlanSucceeds(helper, planner, stackRequest("minecraft:chest", 1L), snapshot, List.of(), "minecraft:chest", 1L, 2);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void mixed_logs_to_chest(GameTestHelper helper) {
        RecipePlanner planner = new RecipePlanner(helper.m_177100_());
        // Each log yields four planks of its own kind, and only the eight together cover the
        // chest, so the plan must mix two plank variants within one ingredient slot type.
        QioInventorySnapshot snapshot = snapshot(Map.of(
            identity("minecraft:oak_log"), 1L,
            identity("minecraft:birch_log"), 1L
        ));

        assertPrecheckPasses(helper, planner, stackRequest("minecraft:chest", 1L), snapshot, List.of());
        assertPlanSucceeds(helper, planner, stackRequest("minecraft:chest", 1L), snapshot, List.of(), "minecraft:chest", 1L, 2);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void mangrove_logs_to_chest(GameTestHelper helper) {
        RecipePlanner planner = new RecipePlanner(helper.m_177100_());
        // Same shape as the oak chest test, but with mangrove logs, to check a second wood variant
        // through the full two-step chain.
        QioInventorySnapshot snapshot = snapshot(Map.of(
            identity("minecraft:mangrove_log"), 2L
        ));

        assertPrecheckPasses(helper, planner, stackRequest("minecraft:chest", 1L), snapshot, List.of());
        assertPlanSucceeds(helper, planner, stackRequest("minecraft:chest", 1L), snapshot, List.of(), "minecraft:chest", 1L, 2);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void mekanism_energy_tablet_with_existing_materials(GameTestHelper helper) {
        RecipePlanner planner = new RecipePlanner(helper.m_177100_());
        // The stock is exactly what this test expects the tablet to draw on directly, so the plan
        // should need no deeper crafting than the tablet itself.
        QioInventorySnapshot snapshot = snapshot(Map.of(
            identity("mekanism:alloy_infused"), 2L,
            identity("minecraft:gold_ingot"), 3L,
            identity("minecraft:redstone"), 4L
        ));

        assertPrecheckPasses(helper, planner, stackRequest("mekanism:energy_tablet", 1L), snapshot, List.of());
        // At least one step is required; with every input already in stock, the single tablet
        // craft meets that minimum.
        assertPlanSucceeds(helper, planner, stackRequest("mekanism:energy_tablet", 1L), snapshot, List.of(), "mekanism:energy_tablet", 1L, 1);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void mekanism_energy_tablet_missing_redstone_reports_redstone_not_block(GameTestHelper helper) {
        RecipePlanner planner = new RecipePlanner(helper.m_177100_());
        QioInventorySnapshot snapshot = snapshot(Map.of(
            identity("mekanism:alloy_infused"), 2L,
            identity("minecraft:gold_ingot"), 3L
        ));

        // The same stock as the previous test but without redstone, so the planner has to report a
        // shortage instead of a plan.
        CraftPlanResult result = planner.planSnapshotAware(stackRequest("mekanism:energy_tablet", 1L), snapshot, List.of());
        if (result.success()) {
            helper.m_177284_("Expected energy tablet planning to fail when redstone base is missing.");
            return;
        }
        // Four redstone is the amount the previous test supplied for a successful tablet, so this
        // expects the full base amount reported as missing.
        assertMissingAmount(helper, result.missing(), "minecraft:redstone", 4L);
        // The shortage must be named at the base item; a compressed form that could be crafted
        // into redstone must not appear in the missing list.
        assertMissingDoesNotContain(helper, result.missing(), "minecraft:redstone_block");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void mekanism_advanced_control_circuit_with_processed_materials(GameTestHelper helper) {
        // The deep tier passes 131,072 and 300,000,000 as the two budget arguments, much higher
        // than the one-argument planner's, for the longer chains in the tests that follow.
        RecipePlanner planner = deepMekanismPlanner(helper);
        // Built fresh for each test, so no earlier consume or insert call can leak into it.
        QioInventorySnapshot snapshot = mekanismProcessedSnapshot();

        assertPrecheckPasses(helper, planner, stackRequest("mekanism:advanced_control_circuit", 1L), snapshot, List.of());
        // The minimum step counts in this group rise with the tier: 1, 2 and 3 for the advanced,
        // elite and ultimate circuits, then 4 for the ultimate energy cube.
        assertPlanSucceeds(helper, planner, stackRequest("mekanism:advanced_control_circuit", 1L), snapshot, List.of(), "mekanism:advanced_control_circuit", 1L, 1);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void mekanism_elite_control_circuit_with_processed_materials(GameTestHelper helper) {
        RecipePlanner planner = deepMekanismPlanner(helper);
        QioInventorySnapshot snapshot = mekanismProcessedSnapshot();

        assertPrecheckPasses(helper, planner, stackRequest("mekanism:elite_control_circuit", 1L), snapshot, List.of());
        // Two steps at least, so the elite circuit must be planned through at least one crafted
        // intermediate on top of the stock.
        assertPlanSucceeds(helper, planner, stackRequest("mekanism:elite_control_circuit", 1L), snapshot, List.of(), "mekanism:elite_control_circuit", 1L, 2);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void mekanism_ultimate_control_circuit_with_processed_materials(GameTestHelper helper) {
        RecipePlanner planner = deepMekanismPlanner(helper);
        QioInventorySnapshot snapshot = mekanismProcessedSnapshot();

        assertPrecheckPasses(helper, planner, stackRequest("mekanism:ultimate_control_circuit", 1L), snapshot, List.of());
        // Three steps at least, one more than the elite circuit test.
        assertPlanSucceeds(helper, planner, stackRequest("mekanism:ultimate_control_circuit", 1L), snapshot, List.of(), "mekanism:ultimate_control_circuit", 1L, 3);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void mekanism_ultimate_energy_cube_with_processed_materials(GameTestHelper helper) {
        RecipePlanner planner = deepMekanismPlanner(helper);
        QioInventorySnapshot snapshot = mekanismProcessedSnapshot();

        assertPrecheckPasses(helper, planner, stackRequest("mekanism:ultimate_energy_cube", 1L), snapshot, List.of());
        // Four steps at least for the ultimate energy cube, built on the same processed stock.
        assertPlanSucceeds(helper, planner, stackRequest("mekanism:ultimate_energy_cube", 1L), snapshot, List.of(), "mekanism:ultimate_energy_cube", 1L, 4);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void mekanism_advanced_induction_provider_with_processed_materials(GameTestHelper helper) {
        RecipePlanner planner = deepMekanismPlanner(helper);
        QioInventorySnapshot snapshot = mekanismProcessedSnapshot();

        assertPrecheckPasses(helper, planner, stackRequest("mekanism:advanced_induction_provider", 1L), snapshot, List.of());
        // The induction provider minimums are 5, 6 and 7 across the advanced, elite and ultimate
        // tests, one more step per tier.
        assertPlanSucceeds(helper, planner, stackRequest("mekanism:advanced_induction_provider", 1L), snapshot, List.of(), "mekanism:advanced_induction_provider", 1L, 5);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void mekanism_elite_induction_provider_with_processed_materials(GameTestHelper helper) {
        RecipePlanner planner = deepMekanismPlanner(helper);
        QioInventorySnapshot snapshot = mekanismProcessedSnapshot();

        assertPrecheckPasses(helper, planner, stackRequest("mekanism:elite_induction_provider", 1L), snapshot, List.of());
        assertPlanSucceeds(helper, planner, stackRequest("mekanism:elite_induction_provider", 1L), snapshot, List.of(), "mekanism:elite_induction_provider", 1L, 6);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void mekanism_ultimate_induction_provider_with_processed_materials(GameTestHelper helper) {
        RecipePlanner planner = deepMekanismPlanner(helper);
        QioInventorySnapshot snapshot = mekanismProcessedSnapshot();

        assertPrecheckPasses(helper, planner, stackRequest("mekanism:ultimate_induction_provider", 1L), snapshot, List.of());
        assertPlanSucceeds(helper, planner, stackRequest("mekanism:ultimate_induction_provider", 1L), snapshot, List.of(), "mekanism:ultimate_induction_provider", 1L, 7);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void mekanism_advanced_induction_cell_with_processed_materials(GameTestHelper helper) {
        RecipePlanner planner = deepMekanismPlanner(helper);
        QioInventorySnapshot snapshot = mekanismProcessedSnapshot();

        assertPrecheckPasses(helper, planner, stackRequest("mekanism:advanced_induction_cell", 1L), snapshot, List.of());
        // The advanced induction cell expects at least five steps from the same stock as the
        // providers.
        assertPlanSucceeds(helper, planner, stackRequest("mekanism:advanced_induction_cell", 1L), snapshot, List.of(), "mekanism:advanced_induction_cell", 1L, 5);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void mekanism_basic_induction_cell_groups_repeated_energy_tablets(GameTestHelper helper) {
        RecipePlanner planner = deepMekanismPlanner(helper);
        QioInventorySnapshot snapshot = mekanismProcessedSnapshot();

        // The plan is checked directly here rather than through assertPlanSucceeds, because the
        // test inspects individual steps.
        CraftPlanResult result = planner.planSnapshotAware(stackRequest("mekanism:basic_induction_cell", 1L), snapshot, List.of());
        if (!result.success() || result.plan() == null) {
            helper.m_177284_("Expected basic induction cell planning to succeed but got " + result.messageKey());
            return;
        }

        // Each matching step contributes the number of tablets it produces, craftCount times
        // outputPerCraft; for example, a step with craftCount 3 and outputPerCraft 2 counts as 6.
        List<Long> energyTabletCraftCounts = result.plan().steps().stream()
            .filter(step -> step.output().equals(identity("mekanism:energy_tablet")))
            .map(step -> step.craftCount() * step.outputPerCraft())
            .toList();
        // Several tablet demands in the tree must be merged into at most two steps; one step per
        // use would give a longer list.
        if (energyTabletCraftCounts.size() > 2) {
            helper.m_177284_("Expected at most 2 aggregated energy tablet steps but got " + energyTabletCraftCounts.size() + ": " + energyTabletCraftCounts);
            return;
        }
        long totalEnergyTablets = energyTabletCraftCounts.stream().mapToLong(Long::longValue).sum();
        // The merged steps must add up to exactly six tablets, neither more nor less, which checks
        // that merging neither drops nor doubles demand.
        if (totalEnergyTablets != 6L) {
            helper.m_177284_("Expected 6 total planned energy tablets but got " + totalEnergyTablets + " from " + energyTabletCraftCounts);
            return;
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void mekanism_basic_induction_cell_suggests_batched_intermediates(GameTestHelper helper) {
        RecipePlanner planner = deepMekanismPlanner(helper);
        QioInventorySnapshot snapshot = mekanismProcessedSnapshot();

        // Asks the planner for intermediate batches instead of a full plan, using the same
        // snapshot and no queued jobs.
        List<StackAmount> suggestions = planner.suggestSnapshotAwareIntermediates(stackRequest("mekanism:basic_induction_cell", 1L), snapshot, List.of());
        // Each assertion sums every suggestion for the id, so a split across entries still counts,
        // and a missing id sums to 0 and fails.
        assertSuggestedAmount(helper, suggestions, "mekanism:energy_tablet", 4L);
        assertSuggestedAmount(helper, suggestions, "mekanism:basic_energy_cube", 1L);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void mekanism_basic_induction_cell_reports_exact_redstone_missing_total(GameTestHelper helper) {
        RecipePlanner planner = deepMekanismPlanner(helper);
        AutoCraftRequest request = stackRequest("mekanism:basic_induction_cell", 1L);
        QioInventorySnapshot fullSnapshot = mekanismProcessedSnapshot();

        // A successful baseline run on full stock supplies the real redstone requirement, so the
        // expected shortage is read from the plan's net deltas and is not hard-coded.
        CraftPlanResult success = planner.planSnapshotAware(request, fullSnapshot, List.of());
        if (!success.success() || success.plan() == null) {
            helper.m_177284_("Expected baseline basic induction cell plan to succeed before validating redstone totals.");
            return;
        }

        // Sums the consumed redstone across all negative deltas; a zero result would make the
        // shortage check below pointless, so it is rejected first.
        long requiredRedstone = requiredNegative(success, "minecraft:redstone");
        if (requiredRedstone <= 0L) {
            helper.m_177284_("Expected baseline basic induction cell plan to consume redstone.");
            return;
        }

        // A second, independent snapshot is built, so the baseline snapshot stays unchanged for
        // any later use.
        QioInventorySnapshot missingSnapshot = mekanismProcessedSnapshot();
        // Consuming exactly what get reports empties the redstone entry, whatever its starting
        // count.
        missingSnapshot.consume(identity("minecraft:redstone"), missingSnapshot.get(identity("minecraft:redstone")));

        CraftPlanResult failed = planner.planSnapshotAware(request, missingSnapshot, List.of());
        if (failed.success()) {
            helper.m_177284_("Expected basic induction cell planning to fail when redstone is missing.");
            return;
        }
        // With no redstone at all, the reported shortage must equal the whole baseline
        // requirement.
        assertMissingAmount(helper, failed.missing(), "minecraft:redstone", requiredRedstone);
        assertMissingDoesNotContain(helper, failed.missing(), "minecraft:redstone_block");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void mekanism_basic_induction_cell_reports_exact_remaining_redstone_after_partial_refill(GameTestHelper helper) {
        RecipePlanner planner = deepMekanismPlanner(helper);
        AutoCraftRequest request = stackRequest("mekanism:basic_induction_cell", 1L);
        QioInventorySnapshot fullSnapshot = mekanismProcessedSnapshot();

        CraftPlanResult success = planner.planSnapshotAware(request, fullSnapshot, List.of());
        if (!success.success() || success.plan() == null) {
            helper.m_177284_("Expected baseline basic induction cell plan to succeed before validating partial redstone refill.");
            return;
        }

        // The requirement must exceed four so that the plan needs more than the few units about to
        // be put back; the exact count still comes from the baseline plan.
        long requiredRedstone = requiredNegative(success, "minecraft:redstone");
        if (requiredRedstone <= 4L) {
            helper.m_177284_("Expected baseline basic induction cell plan to consume more than four redstone.");
            return;
        }

        // For example, if the baseline needs 12 redstone, the snapshot is emptied of it, 5 are
        // inserted, and the test expects 7 missing.
        long availableRedstone = 5L;
        QioInventorySnapshot partialSnapshot = mekanismProcessedSnapshot();
        partialSnapshot.consume(identity("minecraft:redstone"), partialSnapshot.get(identity("minecraft:redstone")));
        // The insert call's boolean result is not checked here; the snapshot's capacity is twice
        // its total count, which leaves room for five units.
        partialSnapshot.insert(identity("minecraft:redstone"), availableRedstone);

        CraftPlanResult failed = planner.planSnapshotAware(request, partialSnapshot, List.of());
        if (failed.success()) {
            helper.m_177284_("Expected basic induction cell planning to fail when redstone remains insufficient.");
            return;
        }
        // The shortage must be net of what is in stock, the requirement minus the five available,
        // and not the gross requirement.
        assertMissingAmount(helper, failed.missing(), "minecraft:redstone", requiredRedstone - availableRedstone);
        assertMissingDoesNotContain(helper, failed.missing(), "minecraft:redstone_block");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void mekanism_ultimate_induction_cell_suggests_batched_intermediates(GameTestHelper helper) {
        RecipePlanner planner = deepMekanismPlanner(helper);
        QioInventorySnapshot snapshot = mekanismProcessedSnapshot();

        // Same suggestion call as the basic cell test, but for the ultimate cell, whose tree holds
        // more intermediate kinds.
        List<StackAmount> suggestions = planner.suggestSnapshotAwareIntermediates(stackRequest("mekanism:ultimate_induction_cell", 1L), snapshot, List.of());
        // Expects four elite induction cells, four energy tablets and one ultimate energy cube,
        // each as the summed amount over all suggestions for that id.
        assertSuggestedAmount(helper, suggestions, "mekanism:elite_induction_cell", 4L);
        assertSuggestedAmount(helper, suggestions, "mekanism:energy_tablet", 4L);
        assertSuggestedAmount(helper, suggestions, "mekanism:ultimate_energy_cube", 1L);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void mekanism_elite_induction_cell_with_processed_materials(GameTestHelper helper) {
        RecipePlanner planner = deepMekanismPlanner(helper);
        QioInventorySnapshot snapshot = mekanismProcessedSnapshot();

        assertPrecheckPasses(helper, planner, stackRequest("mekanism:elite_induction_cell", 1L), snapshot, List.of());
        // At least six steps from the processed stock for the elite induction cell.
        assertPlanSucceeds(helper, planner, stackRequest("mekanism:elite_induction_cell", 1L), snapshot, List.of(), "mekanism:elite_induction_cell", 1L, 6);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void mekanism_ultimate_induction_cell_with_processed_qio_materials(GameTestHelper helper) {
        RecipePlanner planner = deepMekanismPlanner(helper);
        QioInventorySnapshot snapshot = mekanismProcessedSnapshot();

        assertPrecheckPasses(helper, planner, stackRequest("mekanism:ultimate_induction_cell", 1L), snapshot, List.of());
        // At least eight steps, the deepest minimum among the deep-tier tests.
        assertPlanSucceeds(helper, planner, stackRequest("mekanism:ultimate_induction_cell", 1L), snapshot, List.of(), "mekanism:ultimate_induction_cell", 1L, 8);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void mekanism_ultimate_induction_cell_reports_full_infused_alloy_missing_total(GameTestHelper helper) {
        RecipePlanner planner = deepMekanismPlanner(helper);
        AutoCraftRequest request = stackRequest("mekanism:ultimate_induction_cell", 1L);
        QioInventorySnapshot fullSnapshot = mekanismProcessedSnapshot();

        CraftPlanResult success = planner.planSnapshotAware(request, fullSnapshot, List.of());
        if (!success.success() || success.plan() == null) {
            helper.m_177284_("Expected baseline ultimate induction cell plan to succeed before validating missing totals.");
            return;
        }

        // Sums the negated negative deltas for infused alloy, the same rule requiredNegative
        // applies; positive deltas are ignored.
        long requiredInfusedAlloy = success.plan().netDeltas().stream()
            .filter(delta -> delta.stack().equals(identity("mekanism:alloy_infused")) && delta.amount() < 0L)
            .mapToLong(delta -> -delta.amount())
            .sum();
        if (requiredInfusedAlloy <= 0L) {
            helper.m_177284_("Expected baseline plan to consume infused alloy, but it did not.");
            return;
        }

        // Fresh stock with all infused alloy removed, so the plan has no partial supply to
        // subtract.
        QioInventorySnapshot missingSnapshot = mekanismProcessedSnapshot();
        missingSnapshot.consume(identity("mekanism:alloy_infused"), missingSnapshot.get(identity("mekanism:alloy_infused")));

        CraftPlanResult failed = planner.planSnapshotAware(request, missingSnapshot, List.of());
        if (failed.success()) {
            helper.m_177284_("Expected ultimate induction cell planning to fail without infused alloy.");
            return;
        }
        // The shortage must equal the baseline requirement in full, which checks that nested
        // demands for the alloy are totalled and not reported per step.
        assertMissingAmount(helper, failed.missing(), "mekanism:alloy_infused", requiredInfusedAlloy);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void mekanism_ultimate_induction_cell_x2_with_processed_qio_materials(GameTestHelper helper) {
        // The deeper tier doubles both of the deep tier's budget arguments, to 262,144 and
        // 600,000,000, for requests of more than one cell.
        RecipePlanner planner = deeperMekanismPlanner(helper);
        QioInventorySnapshot snapshot = mekanismProcessedSnapshot();

        assertPrecheckPasses(helper, planner, stackRequest("mekanism:ultimate_induction_cell", 2L), snapshot, List.of());
        // The output check is a lower bound of two cells, while the minimum step count stays at
        // eight, as in the single-cell test.
        assertPlanSucceeds(helper, planner, stackRequest("mekanism:ultimate_induction_cell", 2L), snapshot, List.of(), "mekanism:ultimate_induction_cell", 2L, 8);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void mekanism_ultimate_induction_cell_x4_with_processed_qio_materials(GameTestHelper helper) {
        RecipePlanner planner = deeperMekanismPlanner(helper);
        QioInventorySnapshot snapshot = mekanismProcessedSnapshot();

        assertPrecheckPasses(helper, planner, stackRequest("mekanism:ultimate_induction_cell", 4L), snapshot, List.of());
        // Four cells from the same stock, again with at least eight steps and at least four units
        // of net output.
        assertPlanSucceeds(helper, planner, stackRequest("mekanism:ultimate_induction_cell", 4L), snapshot, List.of(), "mekanism:ultimate_induction_cell", 4L, 8);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void machine_retry_budget_cannot_plan_ultimate_induction_cell(GameTestHelper helper) {
        // The snapshot and the request are shared by all attempts; planning is expected to leave
        // the snapshot unchanged, which another test in this class checks.
        QioInventorySnapshot snapshot = mekanismProcessedSnapshot();
        AutoCraftRequest request = stackRequest("mekanism:ultimate_induction_cell", 1L);

        // Records whether any attempt ended with the over-budget key, which is what separates a
        // retry success from a first-try success below.
        boolean sawBudgetAbort = false;
        // Runs attempts 0 through 20, 21 in total, each with a fresh planner built from that
        // attempt's budgets.
        for (int attempt = 0; attempt <= 20; attempt++) {
            // Budgets grow per attempt: attempt 0 passes 96 and 3,000,000, attempt 1 passes 160
            // and 3,500,000, and from attempt 10 on both values sit at their caps of 4,096 and
            // 8,000,000.
            RecipePlanner planner = new RecipePlanner(
                helper.m_177100_(),
                machinePlanningBudgetForAttempt(attempt),
                machinePlanningTimeBudgetForAttempt(attempt)
            );
            CraftPlanResult result = planner.planSnapshotAware(request, snapshot, List.of());
            // A success counts only if it did not come on attempt 0; at attempt 0 no abort can
            // have been seen yet, so that case is reported as a failure.
            if (result.success()) {
                if (!sawBudgetAbort && attempt == 0) {
                    helper.m_177284_("Expected ultimate induction cell to require at least one retry or budget abort before succeeding.");
                    return;
                }
                helper.m_177412_();
                return;
            }
            // Only this exact message key counts as a budget abort; the loop then moves on to a
            // larger budget.
            if ("aldetra.message.planner_over_budget".equals(result.messageKey())) {
                sawBudgetAbort = true;
                continue;
            }
            // Any other failure key ends the test at once, with the key and the attempt number in
            // the message.
            if (!result.success()) {
                helper.m_177284_("Expected planner_over_budget while retrying ultimate induction cell, got " + result.messageKey() + " on attempt " + attempt);
                return;
            }
        }
        // The loop ended without a success; the test still reaches m_177412_ if at least one
        // attempt was over budget.
        if (!sawBudgetAbort) {
            helper.m_177284_("Expected at least one planner_over_budget retry before giving up.");
            return;
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void queue_aware_blocks_second_complex_recipe_when_only_one_final_chain_exists(GameTestHelper helper) {
        RecipePlanner planner = deepMekanismPlanner(helper);
        // The exact snapshot holds only one set of the final-chain intermediates, and its
        // capacities are tight.
        QioInventorySnapshot snapshot = singleUltimateInductionCellChainSnapshot();

        // A queued job for the same item comes before this request, so its claim on the single
        // chain has to be subtracted from stock before the new request is planned.
        CraftPlanResult result = planner.planSnapshotAware(
            stackRequest("mekanism:ultimate_induction_cell", 1L),
            snapshot,
            List.of(queuedJob("mekanism:ultimate_induction_cell", 1L))
        );
        // Success would mean the queued job's materials were counted twice, so only a failure
        // passes this test.
        if (result.success()) {
            helper.m_177284_("Expected queue-aware planning to reserve the only final-chain materials for the previous ultimate induction cell.");
            return;
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void mekanism_extras_absolute_control_circuit_with_processed_materials(GameTestHelper helper) {
        // The extreme tier passes 1,048,576 and 1,500,000,000, with the extras snapshot that adds
        // the two extra material entries.
        RecipePlanner planner = extremeMekanismPlanner(helper);
        QioInventorySnapshot snapshot = mekanismExtrasProcessedSnapshot();

        assertPrecheckPasses(helper, planner, stackRequest("mekanism_extras:absolute_control_circuit", 1L), snapshot, List.of());
        // The minimum step counts in the extras group are 4, 5, 8 and 9 for the circuit, the cube,
        // the provider and the cell.
        assertPlanSucceeds(helper, planner, stackRequest("mekanism_extras:absolute_control_circuit", 1L), snapshot, List.of(), "mekanism_extras:absolute_control_circuit", 1L, 4);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void mekanism_extras_absolute_energy_cube_with_processed_materials(GameTestHelper helper) {
        RecipePlanner planner = extremeMekanismPlanner(helper);
        QioInventorySnapshot snapshot = mekanismExtrasProcessedSnapshot();

        assertPrecheckPasses(helper, planner, stackRequest("mekanism_extras:absolute_energy_cube", 1L), snapshot, List.of());
        assertPlanSucceeds(helper, planner, stackRequest("mekanism_extras:absolute_energy_cube", 1L), snapshot, List.of(), "mekanism_extras:absolute_energy_cube", 1L, 5);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void mekanism_extras_absolute_induction_provider_with_processed_materials(GameTestHelper helper) {
        RecipePlanner planner = extremeMekanismPlanner(helper);
        QioInventorySnapshot snapshot = mekanismExtrasProcessedSnapshot();

        assertPrecheckPasses(helper, planner, stackRequest("mekanism_extras:absolute_induction_provider", 1L), snapshot, List.of());
        assertPlanSucceeds(helper, planner, stackRequest("mekanism_extras:absolute_induction_provider", 1L), snapshot, List.of(), "mekanism_extras:absolute_induction_provider", 1L, 8);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void mekanism_extras_absolute_induction_cell_with_processed_materials(GameTestHelper helper) {
        RecipePlanner planner = extremeMekanismPlanner(helper);
        QioInventorySnapshot snapshot = mekanismExtrasProcessedSnapshot();

        assertPrecheckPasses(helper, planner, stackRequest("mekanism_extras:absolute_induction_cell", 1L), snapshot, List.of());
        assertPlanSucceeds(helper, planner, stackRequest("mekanism_extras:absolute_induction_cell", 1L), snapshot, List.of(), "mekanism_extras:absolute_induction_cell", 1L, 9);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void mekanism_extras_supreme_induction_cell_with_processed_materials(GameTestHelper helper) {
        // The supreme tier passes 4,194,304 and 20,000,000,000; the second value needs a long
        // literal because it exceeds the int range.
        RecipePlanner planner = supremeMekanismPlanner(helper);
        QioInventorySnapshot snapshot = mekanismExtrasSupremeProcessedSnapshot();

        assertPrecheckPasses(helper, planner, stackRequest("mekanism_extras:supreme_induction_cell", 1L), snapshot, List.of());
        // At least ten steps, the deepest minimum in the class.
        assertPlanSucceeds(helper, planner, stackRequest("mekanism_extras:supreme_induction_cell", 1L), snapshot, List.of(), "mekanism_extras:supreme_induction_cell", 1L, 10);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void mekanism_extras_supreme_induction_cell_succeeds_after_material_refill(GameTestHelper helper) {
        RecipePlanner planner = supremeMekanismPlanner(helper);
        QioInventorySnapshot snapshot = mekanismExtrasSupremeProcessedSnapshot();
        ItemIdentity alloyThermonuclear = identity("mekanism_extras:alloy_thermonuclear");
        ItemIdentity netheriteIngot = identity("minecraft:netherite_ingot");

        // The counts are read before they are consumed, so the exact amounts can be put back later
        // in the test.
        long removedThermonuclear = snapshot.get(alloyThermonuclear);
        long removedNetherite = snapshot.get(netheriteIngot);
        snapshot.consume(alloyThermonuclear, removedThermonuclear);
        snapshot.consume(netheriteIngot, removedNetherite);

        // The first run, with both materials at zero, must fail and give a list of shortages.
        CraftPlanResult blocked = planner.planSnapshotAware(stackRequest("mekanism_extras:supreme_induction_cell", 1L), snapshot, List.of());
        if (blocked.success()) {
            helper.m_177284_("Expected supreme induction cell planning to fail while processed QIO materials are missing.");
            return;
        }
        // A failure with an empty missing list would hide which materials block the plan, so that
        // case is reported separately.
        if (blocked.missing().isEmpty()) {
            helper.m_177284_("Expected missing materials for supreme induction cell, but planner returned no missing stacks.");
            return;
        }

        // The planner is reused on the refilled snapshot; with short-circuit evaluation a failed
        // first insert skips the second, and either failure stops the test before replanning.
        if (!snapshot.insert(alloyThermonuclear, removedThermonuclear) || !snapshot.insert(netheriteIngot, removedNetherite)) {
            helper.m_177284_("Expected QIO snapshot refill to accept restored processed materials before replanning.");
            return;
        }

        // After the refill, the same planner object must pass precheck and planning, which shows
        // that a failed run leaves no state behind that blocks the next one.
        assertPrecheckPasses(helper, planner, stackRequest("mekanism_extras:supreme_induction_cell", 1L), snapshot, List.of());
        assertPlanSucceeds(helper, planner, stackRequest("mekanism_extras:supreme_induction_cell", 1L), snapshot, List.of(), "mekanism_extras:supreme_induction_cell", 1L, 10);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void mekanism_extras_supreme_induction_cell_reports_full_infused_alloy_missing_total(GameTestHelper helper) {
        RecipePlanner planner = supremeMekanismPlanner(helper);
        AutoCraftRequest request = stackRequest("mekanism_extras:supreme_induction_cell", 1L);
        QioInventorySnapshot fullSnapshot = mekanismExtrasSupremeProcessedSnapshot();

        // The baseline runs on full supreme stock to measure how much infused alloy the tree
        // consumes overall.
        CraftPlanResult success = planner.planSnapshotAware(request, fullSnapshot, List.of());
        if (!success.success() || success.plan() == null) {
            helper.m_177284_("Expected baseline supreme induction cell plan to succeed before validating missing totals.");
            return;
        }

        long requiredInfusedAlloy = success.plan().netDeltas().stream()
            .filter(delta -> delta.stack().equals(identity("mekanism:alloy_infused")) && delta.amount() < 0L)
            .mapToLong(delta -> -delta.amount())
            .sum();
        if (requiredInfusedAlloy <= 0L) {
            helper.m_177284_("Expected baseline supreme induction cell plan to consume infused alloy, but it did not.");
            return;
        }

        // A separate snapshot with infused alloy removed, so the baseline snapshot's counts are
        // left as they were.
        QioInventorySnapshot missingSnapshot = mekanismExtrasSupremeProcessedSnapshot();
        missingSnapshot.consume(identity("mekanism:alloy_infused"), missingSnapshot.get(identity("mekanism:alloy_infused")));

        CraftPlanResult failed = planner.planSnapshotAware(request, missingSnapshot, List.of());
        if (failed.success()) {
            helper.m_177284_("Expected supreme induction cell planning to fail without infused alloy.");
            return;
        }
        // The full requirement must come back as the shortage, as in the ultimate cell test, but
        // through the deeper supreme tree.
        assertMissingAmount(helper, failed.missing(), "mekanism:alloy_infused", requiredInfusedAlloy);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void mekanism_extras_supreme_induction_cell_reports_remaining_infused_alloy_after_partial_refill(GameTestHelper helper) {
        RecipePlanner planner = supremeMekanismPlanner(helper);
        AutoCraftRequest request = stackRequest("mekanism_extras:supreme_induction_cell", 1L);
        QioInventorySnapshot fullSnapshot = mekanismExtrasSupremeProcessedSnapshot();

        CraftPlanResult success = planner.planSnapshotAware(request, fullSnapshot, List.of());
        if (!success.success() || success.plan() == null) {
            helper.m_177284_("Expected baseline supreme induction cell plan to succeed before validating partial refill missing totals.");
            return;
        }

        long requiredInfusedAlloy = success.plan().netDeltas().stream()
            .filter(delta -> delta.stack().equals(identity("mekanism:alloy_infused")) && delta.amount() < 0L)
            .mapToLong(delta -> -delta.amount())
            .sum();
        // A requirement above one keeps the partial amount between 1 and the requirement minus
        // one, so the plan must still fail after the refill.
        if (requiredInfusedAlloy <= 1L) {
            helper.m_177284_("Expected supreme induction cell plan to require more than one infused alloy.");
            return;
        }

        // For example, a requirement of 1000 gives a partial refill of 256 and an expected
        // shortage of 744, and a requirement of 100 gives 99 and a shortage of 1.
        long partialInfusedAlloy = Math.min(256L, requiredInfusedAlloy - 1L);
        QioInventorySnapshot partialSnapshot = mekanismExtrasSupremeProcessedSnapshot();
        partialSnapshot.consume(identity("mekanism:alloy_infused"), partialSnapshot.get(identity("mekanism:alloy_infused")));
        // The insert can refuse the amount, so its result is checked before planning goes on.
        if (!partialSnapshot.insert(identity("mekanism:alloy_infused"), partialInfusedAlloy)) {
            helper.m_177284_("Expected partial infused alloy refill to fit in snapshot.");
            return;
        }

        CraftPlanResult failed = planner.planSnapshotAware(request, partialSnapshot, List.of());
        if (failed.success()) {
            helper.m_177284_("Expected supreme induction cell planning to fail with only partial infused alloy available.");
            return;
        }
        // The shortage must be the requirement minus the partial refill, the same net subtraction
        // the redstone refill test checks.
        assertMissingAmount(helper, failed.missing(), "mekanism:alloy_infused", requiredInfusedAlloy - partialInfusedAlloy);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void mekanism_extras_supreme_induction_cell_reports_exact_remaining_infused_alloy_for_user_case(GameTestHelper helper) {
        RecipePlanner planner = supremeMekanismPlanner(helper);
        AutoCraftRequest request = stackRequest("mekanism_extras:supreme_induction_cell", 1L);
        QioInventorySnapshot snapshot = mekanismExtrasSupremeProcessedSnapshot();
        // A fixed present amount, used instead of a requirement measured from a baseline plan.
        long infusedPresent = 10268L;

        // The entry is emptied first, so that after the insert the snapshot holds exactly this
        // amount.
        snapshot.consume(identity("mekanism:alloy_infused"), snapshot.get(identity("mekanism:alloy_infused")));
        if (!snapshot.insert(identity("mekanism:alloy_infused"), infusedPresent)) {
            helper.m_177284_("Expected infused alloy user-case refill to fit in snapshot.");
            return;
        }

        CraftPlanResult failed = planner.planSnapshotAware(request, snapshot, List.of());
        if (failed.success()) {
            helper.m_177284_("Expected supreme induction cell planning to fail with only 10268 infused alloy available.");
            return;
        }
        // Under the net subtraction checked in the partial-refill test, a shortage of 9288 on top
        // of 10268 present implies a total requirement of 19,556 infused alloy for one supreme
        // cell.
        assertMissingAmount(helper, failed.missing(), "mekanism:alloy_infused", 9288L);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void mekanism_extras_supreme_induction_cell_missing_iron_base_reports_iron_ingot(GameTestHelper helper) {
        RecipePlanner planner = supremeMekanismPlanner(helper);
        AutoCraftRequest request = stackRequest("mekanism_extras:supreme_induction_cell", 1L);
        QioInventorySnapshot snapshot = mekanismExtrasSupremeProcessedSnapshot();
        // Removes every iron ingot, which leaves the rest of the supreme stock in place.
        snapshot.consume(identity("minecraft:iron_ingot"), snapshot.get(identity("minecraft:iron_ingot")));

        CraftPlanResult failed = planner.planSnapshotAware(request, snapshot, List.of());
        if (failed.success()) {
            helper.m_177284_("Expected supreme induction cell planning to fail when iron base is missing.");
            return;
        }
        // Iron must appear as a shortage under the ingot id, and the block id must not appear, so
        // shortages are reported at the base item.
        assertMissingContains(helper, failed.missing(), "minecraft:iron_ingot");
        assertMissingDoesNotContain(helper, failed.missing(), "minecraft:iron_block");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void mekanism_extras_supreme_induction_cell_missing_redstone_base_reports_redstone_not_block(GameTestHelper helper) {
        RecipePlanner planner = supremeMekanismPlanner(helper);
        AutoCraftRequest request = stackRequest("mekanism_extras:supreme_induction_cell", 1L);
        QioInventorySnapshot snapshot = mekanismExtrasSupremeProcessedSnapshot();
        snapshot.consume(identity("minecraft:redstone"), snapshot.get(identity("minecraft:redstone")));

        CraftPlanResult failed = planner.planSnapshotAware(request, snapshot, List.of());
        if (failed.success()) {
            helper.m_177284_("Expected supreme induction cell planning to fail when redstone base is missing.");
            return;
        }
        // The same rule as for iron: redstone is reported, and the block form must not appear in
        // the list.
        assertMissingContains(helper, failed.missing(), "minecraft:redstone");
        assertMissingDoesNotContain(helper, failed.missing(), "minecraft:redstone_block");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void mekanism_extras_supreme_induction_cell_missing_multiple_base_resources_reports_net_shortages(GameTestHelper helper) {
        RecipePlanner planner = supremeMekanismPlanner(helper);
        AutoCraftRequest request = stackRequest("mekanism_extras:supreme_induction_cell", 1L);
        QioInventorySnapshot fullSnapshot = mekanismExtrasSupremeProcessedSnapshot();

        CraftPlanResult success = planner.planSnapshotAware(request, fullSnapshot, List.of());
        if (!success.success() || success.plan() == null) {
            helper.m_177284_("Expected baseline supreme induction cell plan to succeed before validating multiple shortages.");
            return;
        }

        // Both requirements are measured from the baseline plan; if either is zero, removing it
        // would not test a shortage, so the test stops early.
        long requiredIron = requiredNegative(success, "minecraft:iron_ingot");
        long requiredRedstone = requiredNegative(success, "minecraft:redstone");
        if (requiredIron <= 0L || requiredRedstone <= 0L) {
            helper.m_177284_("Expected baseline supreme plan to consume both iron and redstone.");
            return;
        }

        QioInventorySnapshot missingSnapshot = mekanismExtrasSupremeProcessedSnapshot();
        // Both bases are removed from the same fresh snapshot, so the planner has to report two
        // separate shortages at once.
        missingSnapshot.consume(identity("minecraft:iron_ingot"), missingSnapshot.get(identity("minecraft:iron_ingot")));
        missingSnapshot.consume(identity("minecraft:redstone"), missingSnapshot.get(identity("minecraft:redstone")));

        CraftPlanResult failed = planner.planSnapshotAware(request, missingSnapshot, List.of());
        if (failed.success()) {
            helper.m_177284_("Expected supreme induction cell planning to fail when iron and redstone are both missing.");
            return;
        }
        // Both base ids must be present and both block ids absent, which shows the shortages are
        // reported in net terms and in base form.
        assertMissingContains(helper, failed.missing(), "minecraft:iron_ingot");
        assertMissingContains(helper, failed.missing(), "minecraft:redstone");
        assertMissingDoesNotContain(helper, failed.missing(), "minecraft:iron_block");
        assertMissingDoesNotContain(helper, failed.missing(), "minecraft:redstone_block");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void missing_wood_base_for_chest_reports_logs_not_planks(GameTestHelper helper) {
        RecipePlanner planner = new RecipePlanner(helper.m_177100_());
        // An empty map gives a total of 0, so the capacity falls back to 1,000,000 with no wood of
        // any kind in stock.
        QioInventorySnapshot snapshot = snapshot(Map.of());

        CraftPlanResult failed = planner.planSnapshotAware(stackRequest("minecraft:chest", 1L), snapshot, List.of());
        if (failed.success()) {
            helper.m_177284_("Expected chest planning to fail without any wood base.");
            return;
        }
        // With no wood at all, the shortage must be named at the log level; the intermediate
        // planks the chest recipe asks for must not appear.
        assertMissingContains(helper, failed.missing(), "minecraft:oak_log");
        assertMissingDoesNotContain(helper, failed.missing(), "minecraft:oak_planks");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void partial_wood_base_for_two_chests_reports_one_log_missing(GameTestHelper helper) {
        RecipePlanner planner = new RecipePlanner(helper.m_177100_());
        // Two chests need sixteen planks, which is four logs at four planks each; three logs leave
        // one short.
        QioInventorySnapshot snapshot = snapshot(Map.of(
            identity("minecraft:oak_log"), 3L
        ));

        CraftPlanResult failed = planner.planSnapshotAware(stackRequest("minecraft:chest", 2L), snapshot, List.of());
        if (failed.success()) {
            helper.m_177284_("Expected two chests to fail when only three logs are available.");
            return;
        }
        // Exactly one log must be reported, which is net of the three already in stock, and planks
        // must not appear in the list.
        assertMissingAmount(helper, failed.missing(), "minecraft:oak_log", 1L);
        assertMissingDoesNotContain(helper, failed.missing(), "minecraft:oak_planks");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void failed_planning_does_not_mutate_input_snapshot(GameTestHelper helper) {
        RecipePlanner planner = supremeMekanismPlanner(helper);
        QioInventorySnapshot snapshot = mekanismExtrasSupremeProcessedSnapshot();
        // Iron is removed so the plan fails deep in the supreme tree, after the planner may
        // already have worked on intermediate counts.
        snapshot.consume(identity("minecraft:iron_ingot"), snapshot.get(identity("minecraft:iron_ingot")));
        // The copy fixes the pre-planning counts in a map of its own, so the comparison below does
        // not depend on what counts() returns later.
        Map<ItemIdentity, Long> before = new LinkedHashMap<>(snapshot.counts());

        CraftPlanResult failed = planner.planSnapshotAware(stackRequest("mekanism_extras:supreme_induction_cell", 1L), snapshot, List.of());
        if (failed.success()) {
            helper.m_177284_("Expected supreme induction cell planning to fail when iron base is missing.");
            return;
        }
        // Map.equals compares the entries regardless of order, so any change in a count, an added
        // id or a dropped id fails the check.
        if (!snapshot.counts().equals(before)) {
            helper.m_177284_("Expected failed planning not to mutate the provided snapshot. Before=" + before + ", after=" + snapshot.counts());
            return;
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void machine_budget_aborts_absolute_induction_cell_planning(GameTestHelper helper) {
        // These budgets equal attempt 0 of the retry helpers, 96 and 3,000,000, and the absolute
        // induction cell must not fit within them.
        RecipePlanner planner = new RecipePlanner(helper.m_177100_(), 96, 3_000_000L);
        QioInventorySnapshot snapshot = mekanismExtrasProcessedSnapshot();

        CraftPlanResult result = planner.planSnapshotAware(stackRequest("mekanism_extras:absolute_induction_cell", 1L), snapshot, List.of());
        if (result.success()) {
            helper.m_177284_("Expected machine-budget planning for absolute induction cell to abort, but it succeeded.");
            return;
        }
        // A plain shortage failure would not pass; the result must carry the over-budget key
        // specifically.
        if (!"aldetra.message.planner_over_budget".equals(result.messageKey())) {
            helper.m_177284_("Expected planner_over_budget, got " + result.messageKey());
            return;
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void missing_base_materials_fail(GameTestHelper helper) {
        RecipePlanner planner = new RecipePlanner(helper.m_177100_());
        // One log gives four planks, half of the eight a chest needs, so planning must fail.
        QioInventorySnapshot snapshot = snapshot(Map.of(
            identity("minecraft:oak_log"), 1L
        ));

        CraftPlanResult result = planner.planSnapshotAware(stackRequest("minecraft:chest", 1L), snapshot, List.of());
        if (result.success()) {
            helper.m_177284_("Expected chest planning to fail when base materials are insufficient.");
            return;
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void queue_aware_reserves_previous_job(GameTestHelper helper) {
        RecipePlanner planner = new RecipePlanner(helper.m_177100_());
        QioInventorySnapshot snapshot = snapshot(Map.of(
            identity("minecraft:oak_log"), 2L
        ));
        // This queued chest job lists before the new request, and its eight planks take both logs
        // in stock.
        AutoCraftJob queuedChest = queuedJob("minecraft:chest", 1L);

        // A crafting table needs four planks, one log, which would fit if the queued chest did not
        // hold both logs.
        CraftPlanResult result = planner.planSnapshotAware(
            stackRequest("minecraft:crafting_table", 1L),
            snapshot,
            List.of(queuedChest)
        );
        if (result.success()) {
            helper.m_177284_("Expected queue-aware planning to reserve logs for the earlier chest job.");
            return;
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void tag_with_several_variants_uses_available_variant(GameTestHelper helper) {
        // Uses the deep-tier planner rather than the default one; two birch logs must satisfy the
        // chest through the plank ingredient.
        RecipePlanner planner = deepMekanismPlanner(helper);
        QioInventorySnapshot snapshot = snapshot(Map.of(
            identity("minecraft:birch_log"), 2L
        ));

        assertPrecheckPasses(helper, planner, stackRequest("minecraft:chest", 1L), snapshot, List.of());
        assertPlanSucceeds(helper, planner, stackRequest("minecraft:chest", 1L), snapshot, List.of(), "minecraft:chest", 1L, 2);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty3x3x3", templateNamespace = "forge")
    public static void tag_prefers_direct_qio_variant_over_crafting_other_variant(GameTestHelper helper) {
        RecipePlanner planner = new RecipePlanner(helper.m_177100_());
        // Eight birch planks already cover the chest, while two oak logs could also be crafted
        // into the same eight planks.
        QioInventorySnapshot snapshot = snapshot(Map.of(
            identity("minecraft:birch_planks"), 8L,
            identity("minecraft:oak_log"), 2L
        ));

        CraftPlanResult result = planner.planSnapshotAware(stackRequest("minecraft:chest", 1L), snapshot, List.of());
        if (!result.success() || result.plan() == null) {
            helper.m_177284_("Expected chest planning to succeed with direct planks already present.");
            return;
        }

        // Any consumed oak log shows up as a negative delta, so a total of 0 means the plan drew
        // only on the planks already in stock.
        long consumedOakLogs = result.plan().netDeltas().stream()
            .filter(delta -> delta.stack().equals(identity("minecraft:oak_log")) && delta.amount() < 0L)
            .mapToLong(delta -> -delta.amount())
            .sum();
        if (consumedOakLogs != 0L) {
            helper.m_177284_("Expected planner to prefer direct planks from QIO instead of crafting from logs, but it consumed oak logs.");
            return;
        }
        helper.m_177412_();
    }

    /**
     * Runs the planner's preview precheck and reports its message key if it returns anything; a
     * null result is the only passing case.
     */
    private static void assertPrecheckPasses(
        GameTestHelper helper,
        RecipePlanner planner,
        AutoCraftRequest request,
        QioInventorySnapshot snapshot,
        List<AutoCraftJob> existingJobs
    ) {
        // The precheck receives the same request, snapshot and queued jobs as the full plan that
        // callers run next.
        CraftPlanResult precheck = planner.previewPrecheckSnapshotAware(request, snapshot, existingJobs);
        if (precheck != null) {
            helper.m_177284_(
                "Expected precheck to pass for "
                    + request.target().itemId()
                    + " but got "
                    + precheck.messageKey()
            );
        }
    }

    /**
     * Checks that a full plan succeeds, yields at least the expected amount of the target and has
     * at least minSteps steps, reporting the first check that does not hold.
     */
    private static void assertPlanSucceeds(
        GameTestHelper helper,
        RecipePlanner planner,
        AutoCraftRequest request,
        QioInventorySnapshot snapshot,
        List<AutoCraftJob> existingJobs,
        String expectedOutputId,
        long expectedOutputAmount,
        int minSteps
    ) {
        // A success flag with a null plan is treated as a failure too, because every later check
        // reads the plan.
        CraftPlanResult result = planner.planSnapshotAware(request, snapshot, existingJobs);
        if (!result.success() || result.plan() == null) {
            helper.m_177284_(
                "Expected plan success for "
                    + request.target().itemId()
                    + " but got "
                    + result.messageKey()
            );
            return;
        }
        // Only positive deltas for the expected output id are summed; for example, deltas of +4
        // and +4 planks give 8, and a negative delta for that id would be left out.
        long plannedOutput = result.plan().netDeltas().stream()
            .filter(delta -> delta.stack().equals(identity(expectedOutputId)) && delta.amount() > 0L)
            .mapToLong(StackAmount::amount)
            .sum();
        // A lower bound, so a plan that makes more than was asked for, such as rounding up to
        // whole crafts, still passes.
        if (plannedOutput < expectedOutputAmount) {
            helper.m_177284_(
                "Expected planned output "
                    + expectedOutputAmount
                    + " of "
                    + expectedOutputId
                    + " but got "
                    + plannedOutput
            );
            return;
        }
        // Step count is also a lower bound; only a plan shorter than expected is reported.
        if (result.plan().stepCount() < minSteps) {
            helper.m_177284_(
                "Expected at least "
                    + minSteps
                    + " steps but got "
                    + result.plan().stepCount()
            );
        }
    }

    /**
     * Sums every suggestion for the id and requires an exact match; duplicates add up, and an
     * absent id sums to 0.
     */
    private static void assertSuggestedAmount(GameTestHelper helper, List<StackAmount> suggestions, String itemId, long expectedAmount) {
        long actualAmount = suggestions.stream()
            .filter(stack -> stack.stack().equals(identity(itemId)))
            .mapToLong(StackAmount::amount)
            .sum();
        if (actualAmount != expectedAmount) {
            helper.m_177284_(
                "Expected suggestion "
                    + itemId
                    + " x"
                    + expectedAmount
                    + " but got "
                    + actualAmount
                    + " from "
                    + suggestions
            );
        }
    }

    /**
     * Requires the summed missing amount for the id to equal the expected value exactly, so both
     * under- and over-reporting fail; describeMissing supplies the full list for the message.
     */
    private static void assertMissingAmount(GameTestHelper helper, List<StackAmount> missing, String itemId, long expectedAmount) {
        long actualAmount = missing.stream()
            .filter(stack -> stack.stack().equals(identity(itemId)))
            .mapToLong(StackAmount::amount)
            .sum();
        if (actualAmount != expectedAmount) {
            helper.m_177284_(
                "Expected missing "
                    + itemId
                    + " x"
                    + expectedAmount
                    + " but got "
                    + actualAmount
                    + " from "
                    + describeMissing(missing)
            );
        }
    }

    /**
     * Checks only that the id is present, at any amount, for cases where the exact shortage
     * depends on the tree's totals.
     */
    private static void assertMissingContains(GameTestHelper helper, List<StackAmount> missing, String itemId) {
        boolean present = missing.stream().anyMatch(stack -> stack.stack().equals(identity(itemId)));
        if (!present) {
            helper.m_177284_(
                "Expected missing list to contain "
                    + itemId
                    + " but got "
                    + describeMissing(missing)
            );
        }
    }

    /**
     * Reports if the id is present at any amount, which is how the tests keep block or plank forms
     * out of shortage lists.
     */
    private static void assertMissingDoesNotContain(GameTestHelper helper, List<StackAmount> missing, String itemId) {
        boolean present = missing.stream().anyMatch(stack -> stack.stack().equals(identity(itemId)));
        if (present) {
            helper.m_177284_(
                "Expected missing list not to contain "
                    + itemId
                    + " but got "
                    + describeMissing(missing)
            );
        }
    }

    /**
     * Turns each entry into "id xN" and adds " (name)" only when the display name is not blank,
     * then prints the whole list in its usual bracketed form.
     */
    private static String describeMissing(List<StackAmount> missing) {
        return missing.stream()
            .map(stack -> stack.stack().itemId()
                + " x" + stack.amount()
                + (stack.displayName().isBlank() ? "" : " (" + stack.displayName() + ")"))
            .toList()
            .toString();
    }

    /**
     * Returns the total consumed amount of one item from a plan's net deltas, which is 0 when
     * there is no plan or no negative delta for that id.
     */
    private static long requiredNegative(CraftPlanResult result, String itemId) {
        if (result.plan() == null) {
            return 0L;
        }
        // Negative deltas are negated and summed; for example, deltas of -3 and -5 redstone give
        // 8, and a +2 delta for the same id is ignored.
        return result.plan().netDeltas().stream()
            .filter(delta -> delta.stack().equals(identity(itemId)) && delta.amount() < 0L)
            .mapToLong(delta -> -delta.amount())
            .sum();
    }

    /**
     * The four tiers pass rising budget pairs in this order: deep, deeper, extreme, supreme.
     */
    private static RecipePlanner deepMekanismPlanner(GameTestHelper helper) {
        return new RecipePlanner(helper.m_177100_(), 131_072, 300_000_000L);
    }

    private static RecipePlanner deeperMekanismPlanner(GameTestHelper helper) {
        // Twice the deep tier on both arguments.
        return new RecipePlanner(helper.m_177100_(), 262_144, 600_000_000L);
    }

    private static RecipePlanner extremeMekanismPlanner(GameTestHelper helper) {
        // Four times the deeper tier's first argument and two and a half times its second.
        return new RecipePlanner(helper.m_177100_(), 1_048_576, 1_500_000_000L);
    }

    private static RecipePlanner supremeMekanismPlanner(GameTestHelper helper) {
        // Four times the extreme tier's first argument; the second value exceeds the int range and
        // is held as a long.
        return new RecipePlanner(helper.m_177100_(), 4_194_304, 20_000_000_000L);
    }

    /**
     * Grows quadratically with the attempt number: 96 + a² × 64, capped at 4,096; for example,
     * attempt 3 gives 672, attempt 7 gives 3,232, and from attempt 8 on the result is 4,096.
     */
    private static int machinePlanningBudgetForAttempt(int attempt) {
        // Negative attempt numbers are treated as 0 and give the base value of 96.
        int scaledAttempt = Math.max(0, attempt);
        int budget = 96 + (scaledAttempt * scaledAttempt * 64);
        return Math.min(4_096, budget);
    }

    /**
     * Grows linearly, 3,000,000 + a × 500,000, capped at 8,000,000, so attempt 4 gives 5,000,000
     * and from attempt 10 on the value is 8,000,000.
     */
    private static long machinePlanningTimeBudgetForAttempt(int attempt) {
        long budget = 3_000_000L + (Math.max(0, attempt) * 500_000L);
        return Math.min(8_000_000L, budget);
    }

    /**
     * Eleven base and processed entries with a total count of 671,744, which gives a capacity of
     * 1,343,488; Map.ofEntries rejects duplicate keys, so each id may appear only once.
     */
    private static QioInventorySnapshot mekanismProcessedSnapshot() {
        return snapshot(Map.ofEntries(
            Map.entry(identity("mekanism:basic_control_circuit"), 65_536L),
            Map.entry(identity("mekanism:alloy_infused"), 65_536L),
            Map.entry(identity("mekanism:alloy_reinforced"), 65_536L),
            Map.entry(identity("mekanism:alloy_atomic"), 65_536L),
            Map.entry(identity("mekanism:steel_casing"), 16_384L),
            Map.entry(identity("mekanism:dust_lithium"), 32_768L),
            Map.entry(identity("minecraft:iron_ingot"), 65_536L),
            Map.entry(identity("mekanism:ingot_osmium"), 65_536L),
            Map.entry(identity("minecraft:gold_ingot"), 65_536L),
            Map.entry(identity("minecraft:diamond"), 32_768L),
            Map.entry(identity("minecraft:redstone"), 131_072L)
        ));
    }

    /**
     * Copies the base counts and adds two entries, which raises the total to 770,048 and the
     * recomputed capacity to 1,540,096; put would overwrite an id that is already there.
     */
    private static QioInventorySnapshot mekanismExtrasProcessedSnapshot() {
        Map<ItemIdentity, Long> counts = new LinkedHashMap<>(mekanismProcessedSnapshot().counts());
        counts.put(identity("mekanism_extras:alloy_radiance"), 65_536L);
        counts.put(identity("minecraft:emerald"), 32_768L);
        return snapshot(counts);
    }

    /**
     * Builds on the extras counts and adds two more entries, giving a total of 868,352 and a
     * capacity of 1,736,704.
     */
    private static QioInventorySnapshot mekanismExtrasSupremeProcessedSnapshot() {
        Map<ItemIdentity, Long> counts = new LinkedHashMap<>(mekanismExtrasProcessedSnapshot().counts());
        counts.put(identity("mekanism_extras:alloy_thermonuclear"), 65_536L);
        counts.put(identity("minecraft:netherite_ingot"), 32_768L);
        return snapshot(counts);
    }

    /**
     * Passes a fresh LinkedHashMap copy, so an immutable map from Map.of or Map.ofEntries is never
     * handed to the snapshot directly.
     */
    private static QioInventorySnapshot snapshot(Map<ItemIdentity, Long> counts, long totalCountCapacity, int totalTypeCapacity) {
        return QioInventorySnapshot.ofCounts(new LinkedHashMap<>(counts), totalCountCapacity, totalTypeCapacity);
    }

    /**
     * The count capacity is twice the total with a floor of 1,000,000, and the type capacity is
     * fixed at 4096, so the tests can insert stock back without running out of room.
     */
    private static QioInventorySnapshot snapshot(Map<ItemIdentity, Long> counts) {
        long totalCount = counts.values().stream().mapToLong(Long::longValue).sum();
        return snapshot(counts, Math.max(1_000_000L, totalCount * 2L), 4096);
    }

    /**
     * Tight capacities: the total count with a floor of 128, and the number of types plus four
     * with a floor of 32.
     */
    private static QioInventorySnapshot exactSnapshot(Map<ItemIdentity, Long> counts) {
        long totalCount = counts.values().stream().mapToLong(Long::longValue).sum();
        return snapshot(counts, Math.max(128L, totalCount), Math.max(32, counts.size() + 4));
    }

    /**
     * The total count is 9, so the capacity is 128 and the type capacity is 32, enough for one
     * final chain of the ultimate induction cell.
     */
    private static QioInventorySnapshot singleUltimateInductionCellChainSnapshot() {
        return exactSnapshot(Map.of(
            identity("mekanism:ultimate_energy_cube"), 1L,
            identity("mekanism:elite_induction_cell"), 4L,
            identity("mekanism:energy_tablet"), 4L
        ));
    }

    /**
     * Builds a one-item stack just to identify the target; the requested amount is passed
     * separately, not as the stack's count.
     */
    private static AutoCraftRequest stackRequest(String itemId, long amount) {
        return AutoCraftRequest.fromStack(new ItemStack(item(itemId)), amount);
    }

    /**
     * Each job gets two fresh random UUIDs, so jobs built for the same item are still distinct,
     * and each ends with a 0L value.
     */
    private static AutoCraftJob queuedJob(String itemId, long amount) {
        return new AutoCraftJob(
            UUID.randomUUID(),
            TEST_FREQUENCY,
            UUID.randomUUID(),
            identity(itemId),
            amount,
            0L
        );
    }

    /**
     * Builds the identity from a one-item stack of the resolved item, and the tests compare it
     * with equals against stack and delta identities.
     */
    private static ItemIdentity identity(String itemId) {
        return ItemIdentity.of(new ItemStack(item(itemId)));
    }

    private static Item item(String itemId) {
        // ResourceLocation.parse takes the namespaced id exactly as the tests write it, such as
        // "minecraft:oak_log".
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(itemId));
        // A lookup that returns null or Items.f_41852_ raises IllegalArgumentException with the id
        // in the message, so the test stops at once.
        if (item == null || item == Items.f_41852_) {
            throw new IllegalArgumentException("Unknown item id: " + itemId);
        }
        return item;
    }
}
