/*
 * Checks that the deepbrew ingredient list the client received on joining equals what the server's
 * `DeepbrewInfusionManager` reads from its resources. It also checks that the JEI plugin's report
 * line counts two categories and one extra ingredient per synced entry.
 */
package net.mellanex.dwarfstyranny.compat.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.mellanex.dwarfstyranny.TestHost;
import net.mellanex.dwarfstyranny.client.RecipeViewerClientData;
import net.mellanex.dwarfstyranny.deepbrew.DeepbrewInfusionManager;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class RecipeViewerTest {
	@Test
	void theServerSyncsTheDeepbrewIngredientsOnJoinAndJeiListsABottleForEach() {
		Launcher host = TestHost.get();
		List<ResourceLocation> synced = RecipeViewerClientData.deepbrewIngredients();
		// A non-empty list keeps the size check below from passing with zero.
		assertFalse(synced.isEmpty());
		assertEquals(DeepbrewInfusionManager.getIngredients(host.server.getResourceManager()), synced);
		// `orElseThrow` fails the test when no report line names the plugin.
		String jei = host.report.stream().filter(line -> line.startsWith("JEI plugin DwarfsTyrannyJeiPlugin: ")).findFirst().orElseThrow();
		assertTrue(jei.contains(": 2 categories, ") && jei.contains(", " + synced.size() + " extra ingredients"), jei);
	}
}
