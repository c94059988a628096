/*
 * Mod entry point: the loader builds it once with the mod event bus, and the constructor hooks
 * each static registry holder onto that bus. Their entries are created later, when the bus fires
 * the matching registration events.
 */
package net.mellanex.dwarfstyranny;

import net.mellanex.dwarfstyranny.entity.ai.DwarfVillageRestrictionHandler;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModBlockEntities;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModBlocks;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModEntities;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModMenus;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModMobEffects;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModParticleTypes;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModSounds;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModTabs;
import net.mellanex.dwarfstyranny.network.DwarfsTyrannyModVariables;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

/**
 * The class the loader constructs. It attaches to the mod bus every DeferredRegister that no
 * subscriber attaches itself, and registers the server config, which ConfigCommands saves.
 */
@Mod("dwarfs_tyranny")
public class DwarfsTyrannyMod {
	/**
	 * The order of these calls does not set the order of registration, because each
	 * DeferredRegister fills its own registry only when that registry's RegisterEvent fires.
	 */
	public DwarfsTyrannyMod(IEventBus modBus, ModContainer container) {
		DwarfsTyrannyModSounds.REGISTRY.register(modBus);
		DwarfsTyrannyModBlocks.REGISTRY.register(modBus);
		DwarfsTyrannyModBlockEntities.REGISTRY.register(modBus);
		DwarfsTyrannyModItems.REGISTRY.register(modBus);
		DwarfsTyrannyModEntities.REGISTRY.register(modBus);
		DwarfsTyrannyModTabs.REGISTRY.register(modBus);
		DwarfsTyrannyModMobEffects.REGISTRY.register(modBus);
		DwarfsTyrannyModParticleTypes.REGISTRY.register(modBus);
		DwarfsTyrannyModMenus.REGISTRY.register(modBus);
		DwarfsTyrannyModVariables.ATTACHMENT_TYPES.register(modBus);
		// The point-of-interest types are held by the village restriction handler rather than by
		// an init class, but they go onto the same bus.
		DwarfVillageRestrictionHandler.POI_TYPES.register(modBus);
		// A SERVER config loads with each world rather than at game start, so its values cannot be
		// read before a server is running.
		container.registerConfig(ModConfig.Type.SERVER, DwarfsTyrannyServerConfig.SPEC);
	}
}
