/*
 * Plays a looping flamethrower sound that follows one player and fades in and out. Each refresh
 * pushes a deadline 8 game ticks ahead, and tick raises the volume by 0.14 up to 0.7 while the
 * deadline holds and the player is dry and holding the flamethrower. Once that fails, the volume
 * falls by 0.14 per tick and the sound stops when it reaches zero, or at once if the player leaves
 * the level, is removed or dies.
 */
package net.mellanex.dwarfstyranny.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModItems;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModSounds;

final class FlamethrowerLoopSound extends AbstractTickableSoundInstance {
    private final Player shooter;
    private InteractionHand hand;
    /**
     * Game time after which the sound starts fading unless refresh is called again.
     */
    private long until;

    FlamethrowerLoopSound(Player shooter, InteractionHand hand) {
        super(DwarfsTyrannyModSounds.FLAMETHROWER_LOOP.get(), SoundSource.PLAYERS, RandomSource.create());
        this.shooter = shooter;
        this.looping = true;
        this.delay = 0;
        // Starts almost silent; canStartSilent lets it start at this level, and tick ramps it up.
        this.volume = 0.01F;
        // The local player's own sound plays at the listener without attenuation
        this.relative = shooter == Minecraft.getInstance().player;
        this.attenuation = relative ? Attenuation.NONE : Attenuation.LINEAR;
        updatePosition();
        refresh(hand);
    }

    /**
     * The hand may change between calls, and tick checks the held item in whichever hand was set
     * last.
     */
    void refresh(InteractionHand hand) {
        this.hand = hand;
        this.until = shooter.level().getGameTime() + 8L;
    }

    @Override
    public boolean canStartSilent() {
        return true;
    }

    private void updatePosition() {
        // A relative sound is placed at the listener, so its position is zero instead of the
        // player's.
        x = relative ? 0.0 : shooter.getX();
        y = relative ? 0.0 : shooter.getEyeY();
        z = relative ? 0.0 : shooter.getZ();
    }

    @Override
    public void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        // These cases stop at once, with no fade-out.
        if (minecraft.level != shooter.level() || shooter.isRemoved() || !shooter.isAlive()) {
            stop();
            return;
        }
        updatePosition();
        // Only the local player is checked for actively using the item in that hand; others rely
        // on the deadline alone.
        boolean active = shooter.level().getGameTime() <= until
                && !shooter.isUnderWater()
                && shooter.getItemInHand(hand).is(DwarfsTyrannyModItems.FLAMETHROWER.get())
                && (shooter != minecraft.player || shooter.isUsingItem() && shooter.getUsedItemHand() == hand);
        // From 0.01, five active ticks give 0.15, 0.29, 0.43, 0.57 and then 0.71 capped to 0.7;
        // fading back takes about five ticks.
        volume = active ? Math.min(0.7F, volume + 0.14F) : Math.max(0.0F, volume - 0.14F);
        if (!active && volume == 0.0F) stop();
    }
}
