/*
 * Adds a synced gas-flight flag to every minecart and overrides three rail and speed queries while
 * gas propulsion applies. The flag lives in the entity's synched data, and the GasMinecartState
 * methods set and read it. The speed and rail hooks ask GasPropulsion whether this cart is boosted
 * or airborne, and they replace vanilla's returned values only in those cases.
 */
package net.mellanex.dwarfstyranny.mixin;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.mellanex.dwarfstyranny.gas.GasMinecartState;
import net.mellanex.dwarfstyranny.gas.GasPropulsion;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractMinecart.class)
public abstract class GasMinecartMixin implements GasMinecartState {
    @Unique
    private static final EntityDataAccessor<Boolean> dwarfsTyranny$gasFlight = SynchedEntityData.defineId(AbstractMinecart.class, EntityDataSerializers.BOOLEAN);

    @Inject(method = "defineSynchedData", at = @At("TAIL"), remap = false)
    private void gasFlightData(SynchedEntityData.Builder builder, CallbackInfo callback) {
        // Starts false, so a cart only counts as gas-flown after dwarfsTyranny$markGasFlight sets
        // it.
        builder.define(dwarfsTyranny$gasFlight, false);
    }

    @Override
    public void dwarfsTyranny$markGasFlight() {
        ((AbstractMinecart) (Object) this).getEntityData().set(dwarfsTyranny$gasFlight, true);
    }

    @Override
    public boolean dwarfsTyranny$hasGasFlight() {
        return ((AbstractMinecart) (Object) this).getEntityData().get(dwarfsTyranny$gasFlight);
    }

    @Inject(method = "getMaxSpeedWithRail", at = @At("RETURN"), cancellable = true, remap = false)
    private void gasRailSpeed(CallbackInfoReturnable<Double> result) {
        // While boosted, the rail speed cap becomes at least 0.9; Math.max keeps a higher vanilla
        // cap, so 1.2 stays 1.2 but 0.4 becomes 0.9.
        if (GasPropulsion.boosted((AbstractMinecart) (Object) this)) result.setReturnValue(Math.max(result.getReturnValue(), 0.9D));
    }

    @Inject(method = "canUseRail", at = @At("RETURN"), cancellable = true, remap = false)
    private void gasTakeoff(CallbackInfoReturnable<Boolean> result) {
        // Returning false makes the cart treat rails as unusable while airborne, so rail handling
        // does not hold it to the track.
        if (GasPropulsion.airborne((AbstractMinecart) (Object) this)) result.setReturnValue(false);
    }

    @Inject(method = "getMaxSpeedAirVertical", at = @At("RETURN"), cancellable = true, remap = false)
    private void gasVerticalSpeed(CallbackInfoReturnable<Float> result) {
        // An airborne cart gets a fixed vertical speed cap of 3.0, which replaces whatever vanilla
        // returned.
        if (GasPropulsion.airborne((AbstractMinecart) (Object) this)) result.setReturnValue(3.0F);
    }
}
