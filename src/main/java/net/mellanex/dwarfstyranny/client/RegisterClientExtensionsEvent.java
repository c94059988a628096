/*
 * Routes the client-side Forge registration events on the mod bus to the mod's client classes, and
 * during client setup attaches render extensions to items and mob effects. Each listener in Setup
 * only forwards its event to static methods elsewhere. For client setup, one instance of the outer
 * class is created inside enqueued work and handed to each item and effect class, which call
 * registerItem or registerMobEffect on it. Those two methods store the given extension object in a
 * private field of every object passed to them, so the item or effect carries it from then on.
 */
package net.mellanex.dwarfstyranny.client;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterItemDecorationsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;
import net.mellanex.dwarfstyranny.item.DwarfArmorItem;
import net.mellanex.dwarfstyranny.item.DwarfNetheriteArmorItem;
import net.mellanex.dwarfstyranny.item.MythrilArmorItem;
import net.mellanex.dwarfstyranny.item.RustyDwarfArmorItem;
import net.mellanex.dwarfstyranny.potion.CaffeinatedFrenzyMobEffect;
import net.mellanex.dwarfstyranny.potion.DormantFuryMobEffect;
import net.mellanex.dwarfstyranny.potion.ElasticBodyMobEffect;
import net.mellanex.dwarfstyranny.potion.ExperienceBoostMobEffect;
import net.mellanex.dwarfstyranny.potion.FishSoulMobEffect;
import net.mellanex.dwarfstyranny.potion.GalvanicChargeMobEffect;
import net.mellanex.dwarfstyranny.potion.GuidingGlowMobEffect;
import net.mellanex.dwarfstyranny.potion.LastBreathMobEffect;
import net.mellanex.dwarfstyranny.potion.MoltenBloodMobEffect;
import net.mellanex.dwarfstyranny.potion.MuffledStepsMobEffect;
import net.mellanex.dwarfstyranny.potion.NestingInstinctMobEffect;
import net.mellanex.dwarfstyranny.potion.PersonalGravityMobEffect;
import net.mellanex.dwarfstyranny.potion.PhantomGlidingMobEffect;
import net.mellanex.dwarfstyranny.potion.ResonanceMobEffect;
import net.mellanex.dwarfstyranny.potion.SpectralStepMobEffect;
import net.mellanex.dwarfstyranny.potion.SpinyPanicMobEffect;
import net.mellanex.dwarfstyranny.potion.SquidEscapeMobEffect;
import net.mellanex.dwarfstyranny.potion.StoneStomachMobEffect;
import net.mellanex.dwarfstyranny.potion.SuspiciousMobEffect;
import net.mellanex.dwarfstyranny.potion.VolcanicStepsMobEffect;
import net.mellanex.dwarfstyranny.potion.WallCrawlerMobEffect;

/**
 * Helper that attaches client render extensions to items and mob effects by
 * writing their private render fields through reflection.
 */
public final class RegisterClientExtensionsEvent extends Event {
    /**
     * Writes the same extension object into the renderProperties field of each given item, in
     * argument order; with no items it does nothing. A later call for the same item replaces the
     * earlier value, so the last registration wins.
     */
    public void registerItem(IClientItemExtensions extensions, Item... items) {
        for (Item item : items) {
            // The field is looked up by this name on Item itself, so every subclass shares it. If
            // the lookup fails, the helper throws and the items after this one are left unchanged.
            ObfuscationReflectionHelper.setPrivateValue(Item.class, item, extensions, "renderProperties");
        }
    }

    /**
     * Works like registerItem but targets the effectRenderer field declared on MobEffect; an
     * effect passed twice keeps the extension from the later call.
     */
    public void registerMobEffect(IClientMobEffectExtensions extensions, MobEffect... effects) {
        for (MobEffect effect : effects) {
            ObfuscationReflectionHelper.setPrivateValue(MobEffect.class, effect, extensions, "effectRenderer");
        }
    }

    /**
     * Client-side registrations on the mod bus; render extensions are applied
     * during client setup.
     */
    @Mod.EventBusSubscriber(modid = "dwarfs_tyranny",
            value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Setup {
        /**
         * Collects the extra models requested by two client classes, in this order.
         */
        @SubscribeEvent
        public static void models(ModelEvent.RegisterAdditional event) {
            LightningThrowerClient.models(event);
            NailGunClient.models(event);
        }

        /**
         * Entity renderer registration, shared by the gas effects and the nail gun.
         */
        @SubscribeEvent
        public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
            GasClientEffects.registerRenderers(event);
            NailGunClient.renderers(event);
        }

        /**
         * Listeners added here are called on every resource reload, not just once at startup.
         */
        @SubscribeEvent
        public static void reload(RegisterClientReloadListenersEvent event) {
            FlamethrowerBlockBurnRenderer.reload(event);
            FlamethrowerClient.reloadTextures(event);
        }

        /**
         * Particle providers are registered in this event so that their particle types have a
         * factory when spawned on the client.
         */
        @SubscribeEvent
        public static void particles(RegisterParticleProvidersEvent event) {
            FlamethrowerGasClient.registerParticles(event);
        }

        /**
         * Item decorations are drawn over item icons in GUI slots; two client classes add theirs
         * here.
         */
        @SubscribeEvent
        public static void decorations(RegisterItemDecorationsEvent event) {
            MythrilTankItemDisplay.decorations(event);
            NailGunClient.decorations(event);
        }

        /**
         * Lowest priority makes this listener run after higher-priority listeners for the same
         * event, so tab entries they add already exist when DeepbrewCreativeClientEvents works on
         * the contents.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void creative(BuildCreativeModeTabContentsEvent event) {
            DeepbrewCreativeClientEvents.buildContents(event);
        }

        @SubscribeEvent
        public static void setup(FMLClientSetupEvent event) {
            // Client setup handlers of different mods can run in parallel. enqueueWork defers the
            // lambda to the main thread, so the reflective writes on shared Item and MobEffect
            // objects run one at a time.
            event.enqueueWork(() -> {
                // The helper holds no state, so one instance serves every call below. The order of
                // calls matters only if two classes register for the same item or effect.
                RegisterClientExtensionsEvent helper = new RegisterClientExtensionsEvent();
                FlamethrowerClient.extensions(helper);
                LightningThrowerClient.extensions(helper);
                NailGunClient.extensions(helper);
                DwarfArmorItem.registerItemExtensions(helper);
                DwarfNetheriteArmorItem.registerItemExtensions(helper);
                MythrilArmorItem.registerItemExtensions(helper);
                RustyDwarfArmorItem.registerItemExtensions(helper);
                CaffeinatedFrenzyMobEffect.registerMobEffectExtensions(helper);
                DormantFuryMobEffect.registerMobEffectExtensions(helper);
                ElasticBodyMobEffect.registerMobEffectExtensions(helper);
                ExperienceBoostMobEffect.registerMobEffectExtensions(helper);
                FishSoulMobEffect.registerMobEffectExtensions(helper);
                GalvanicChargeMobEffect.registerMobEffectExtensions(helper);
                GuidingGlowMobEffect.registerMobEffectExtensions(helper);
                LastBreathMobEffect.registerMobEffectExtensions(helper);
                MoltenBloodMobEffect.registerMobEffectExtensions(helper);
                MuffledStepsMobEffect.registerMobEffectExtensions(helper);
                NestingInstinctMobEffect.registerMobEffectExtensions(helper);
                PersonalGravityMobEffect.registerMobEffectExtensions(helper);
                PhantomGlidingMobEffect.registerMobEffectExtensions(helper);
                ResonanceMobEffect.registerMobEffectExtensions(helper);
                SpectralStepMobEffect.registerMobEffectExtensions(helper);
                SpinyPanicMobEffect.registerMobEffectExtensions(helper);
                SquidEscapeMobEffect.registerMobEffectExtensions(helper);
                StoneStomachMobEffect.registerMobEffectExtensions(helper);
                SuspiciousMobEffect.registerMobEffectExtensions(helper);
                VolcanicStepsMobEffect.registerMobEffectExtensions(helper);
                WallCrawlerMobEffect.registerMobEffectExtensions(helper);
            });
        }
    }
}
