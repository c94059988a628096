/*
 * Declares the mod's custom status effects in one deferred register under the "dwarfs_tyranny"
 * namespace, so they enter the game's mob effect registry only when that registry's event fires.
 * Each constant is a DeferredHolder, which is itself a Holder of MobEffect and so can be passed
 * straight to code that takes a holder, such as building a MobEffectInstance. Calling get() or
 * using the holder before the register has been attached to the mod event bus and registration has
 * run fails, because no effect instance exists until then.
 */
package net.mellanex.dwarfstyranny.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.mellanex.dwarfstyranny.potion.CaffeinatedFrenzyMobEffect;
import net.mellanex.dwarfstyranny.potion.DormantFuryMobEffect;
import net.mellanex.dwarfstyranny.potion.ElasticBodyMobEffect;
import net.mellanex.dwarfstyranny.potion.ExperienceBoostMobEffect;
import net.mellanex.dwarfstyranny.potion.FishSoulMobEffect;
import net.mellanex.dwarfstyranny.potion.GalvanicChargeMobEffect;
import net.mellanex.dwarfstyranny.potion.GuidingGlowMobEffect;
import net.mellanex.dwarfstyranny.potion.LastBreathMobEffect;
import net.mellanex.dwarfstyranny.potion.LivingAnchorMobEffect;
import net.mellanex.dwarfstyranny.potion.MoltenBloodMobEffect;
import net.mellanex.dwarfstyranny.potion.MuffledStepsMobEffect;
import net.mellanex.dwarfstyranny.potion.NestingInstinctMobEffect;
import net.mellanex.dwarfstyranny.potion.PersonalGravityMobEffect;
import net.mellanex.dwarfstyranny.potion.PhantomGlidingMobEffect;
import net.mellanex.dwarfstyranny.potion.ReflexShellMobEffect;
import net.mellanex.dwarfstyranny.potion.ResonanceMobEffect;
import net.mellanex.dwarfstyranny.potion.SpectralStepMobEffect;
import net.mellanex.dwarfstyranny.potion.SpinyPanicMobEffect;
import net.mellanex.dwarfstyranny.potion.SquidEscapeMobEffect;
import net.mellanex.dwarfstyranny.potion.StoneStomachMobEffect;
import net.mellanex.dwarfstyranny.potion.SuspiciousMobEffect;
import net.mellanex.dwarfstyranny.potion.VolcanicStepsMobEffect;
import net.mellanex.dwarfstyranny.potion.WallCrawlerMobEffect;
import net.mellanex.dwarfstyranny.potion.WindStepMobEffect;

/**
 * Only static handles, filled in source order by the static initializer when the class first
 * loads.
 */
public class DwarfsTyrannyModMobEffects {
	/**
	 * Unlike the block register, this one is made with the general create call and the MOB_EFFECT
	 * registry key, so its register calls return plain DeferredHolders and not a block-specific
	 * handle type.
	 */
	public static final DeferredRegister<MobEffect> REGISTRY = DeferredRegister.create(Registries.MOB_EFFECT, "dwarfs_tyranny");
	/**
	 * The string becomes the effect id "dwarfs_tyranny:dormant_fury"; entities store active
	 * effects by that id, so renaming it drops the effect from saved entities, and each name must
	 * be unique in this register.
	 */
	public static final DeferredHolder<MobEffect, MobEffect> DORMANT_FURY = REGISTRY.register("dormant_fury", DormantFuryMobEffect::new);
	/**
	 * Each line adds one effect, and the effect's behaviour lives entirely in the class whose
	 * constructor is referenced here; this register only names and creates it.
	 */
	public static final DeferredHolder<MobEffect, MobEffect> ELASTIC_BODY = REGISTRY.register("elastic_body", ElasticBodyMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> MOLTEN_BLOOD = REGISTRY.register("molten_blood", MoltenBloodMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> RESONANCE = REGISTRY.register("resonance", ResonanceMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> SPECTRAL_STEP = REGISTRY.register("spectral_step", SpectralStepMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> WALL_CRAWLER = REGISTRY.register("wall_crawler", WallCrawlerMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> STONE_STOMACH = REGISTRY.register("stone_stomach", StoneStomachMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> REFLEX_SHELL = REGISTRY.register("reflex_shell", ReflexShellMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> GALVANIC_CHARGE = REGISTRY.register("galvanic_charge", GalvanicChargeMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> LIVING_ANCHOR = REGISTRY.register("living_anchor", LivingAnchorMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> LAST_BREATH = REGISTRY.register("last_breath", LastBreathMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> MUFFLED_STEPS = REGISTRY.register("muffled_steps", MuffledStepsMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> WIND_STEP = REGISTRY.register("wind_step", WindStepMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> SQUID_ESCAPE = REGISTRY.register("squid_escape", SquidEscapeMobEffect::new);
	/**
	 * The holder for any effect can be looked up by its constant, so callers should use these
	 * fields rather than re-resolving the id string by hand.
	 */
	public static final DeferredHolder<MobEffect, MobEffect> EXPERIENCE_BOOST = REGISTRY.register("experience_boost", ExperienceBoostMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> VOLCANIC_STEPS = REGISTRY.register("volcanic_steps", VolcanicStepsMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> SPINY_PANIC = REGISTRY.register("spiny_panic", SpinyPanicMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> GUIDING_GLOW = REGISTRY.register("guiding_glow", GuidingGlowMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> NESTING_INSTINCT = REGISTRY.register("nesting_instinct", NestingInstinctMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> CAFFEINATED_FRENZY = REGISTRY.register("caffeinated_frenzy", CaffeinatedFrenzyMobEffect::new);
	/**
	 * The id is the bare word "suspicious", so translations and icons for this effect must use
	 * that exact name to resolve.
	 */
	public static final DeferredHolder<MobEffect, MobEffect> SUSPICIOUS = REGISTRY.register("suspicious", SuspiciousMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> FISH_SOUL = REGISTRY.register("fish_soul", FishSoulMobEffect::new);
	public static final DeferredHolder<MobEffect, MobEffect> PERSONAL_GRAVITY = REGISTRY.register("personal_gravity", PersonalGravityMobEffect::new);
	/**
	 * New effects go at the end; order here affects only creation order within the register, while
	 * ids come from the name strings.
	 */
	public static final DeferredHolder<MobEffect, MobEffect> PHANTOM_GLIDING = REGISTRY.register("phantom_gliding", PhantomGlidingMobEffect::new);
}
