package net.mellanex.dwarfstyranny;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class StartTest {
	@Test
	void theStartRegistersTheSoundsAndLoadsTheServerConfig() {
		TestHost.get();
		long sounds = BuiltInRegistries.SOUND_EVENT.keySet().stream().filter(id -> id.getNamespace().equals("dwarfs_tyranny")).count();
		assertEquals(23, sounds);
		assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(ResourceLocation.fromNamespaceAndPath("dwarfs_tyranny", "colony_drum")));
		List<String> options = TestHost.run("/dwarf config list");
		assertEquals(8, options.stream().filter(line -> line.endsWith(" = yes")).count(), options.toString());
	}
}
