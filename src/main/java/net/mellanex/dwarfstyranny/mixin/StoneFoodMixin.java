package net.mellanex.dwarfstyranny.mixin;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.mellanex.dwarfstyranny.potion.DeepbrewEffectEvents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes prepared stones edible while preserving normal behavior for every
 * other {@link ItemStack}.
 */
@Mixin(ItemStack.class)
public abstract class StoneFoodMixin {
    /** Uses the eating animation for prepared stones. */
    @Inject(method = "getUseAnimation", at = @At("HEAD"), cancellable = true)
    private void eatingAnimation(CallbackInfoReturnable<UseAnim> callback) {
        // The callback is left untouched for other stacks, so the vanilla animation still applies
        // to them.
        if (DeepbrewEffectEvents.isPreparedStone((ItemStack) (Object) this)) {
            callback.setReturnValue(UseAnim.EAT);
        }
    }

    /** Uses the same base duration as other edible items. */
    @Inject(method = "getUseDuration", at = @At("HEAD"), cancellable = true)
    private void eatingDuration(CallbackInfoReturnable<Integer> callback) {
        if (DeepbrewEffectEvents.isPreparedStone((ItemStack) (Object) this)) {
            // 32 ticks is 1.6 seconds at 20 ticks per second.
            callback.setReturnValue(32);
        }
    }

    /**
     * Finishes eating a prepared stone for a player: feeds, awards the use
     * stat, plays the burp sound and consumes the stack outside creative mode.
     */
    @Inject(method = "finishUsingItem", at = @At("HEAD"), cancellable = true)
    private void eatStone(Level level, LivingEntity entity, CallbackInfoReturnable<ItemStack> callback) {
        ItemStack stack = (ItemStack) (Object) this;
        // Non-stones and non-player users return without a value, so the vanilla finishUsingItem
        // runs unchanged for them.
        if (!DeepbrewEffectEvents.isPreparedStone(stack) || !(entity instanceof Player player)) {
            return;
        }
        player.m_36324_().m_38707_(1, 0.0F);
        player.m_36246_(Stats.f_12982_.m_12902_(stack.m_41720_()));
        player.m_5496_(SoundEvents.f_12321_, 0.5F,
                level.f_46441_.m_188501_() * 0.1F + 0.9F);
        player.m_146850_(GameEvent.f_157806_);
        // The stack shrinks only outside creative. A stack of one becomes empty, and that same
        // empty stack is returned.
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        // Setting the return value cancels the vanilla method, so only the steps above run and the
        // stack is not consumed a second time.
        callback.setReturnValue(stack);
    }
}
