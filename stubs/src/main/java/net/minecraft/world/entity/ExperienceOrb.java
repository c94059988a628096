// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
	private static final int LIFETIME = 6000;

	private int age;
	private int value;

	public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
		super(type, level);
	}

	public ExperienceOrb(Level level, double x, double y, double z, int value) {
		this(EntityType.EXPERIENCE_ORB, level);
		this.setPos(x, y, z);
		this.setYRot((float) (this.random.nextDouble() * 360.0));
		this.setDeltaMovement((this.random.nextDouble() * 0.2 - 0.1) * 2.0, this.random.nextDouble() * 0.2 * 2.0, (this.random.nextDouble() * 0.2 - 0.1) * 2.0);
		this.value = value;
	}

	// One orb carries the whole amount.
	public static void award(ServerLevel level, Vec3 pos, int amount) {
		if (amount > 0) level.addFreshEntity(new ExperienceOrb(level, pos.x(), pos.y(), pos.z(), amount));
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
	}

	@Override
	protected double getDefaultGravity() {
		return 0.03;
	}

	@Override
	public void tick() {
		super.tick();
		this.applyGravity();
		// Drawn to the nearest player within 8 blocks.
		Player player = this.level().getNearestPlayer(this.getX(), this.getY(), this.getZ(), 8.0, false);
		if (player != null) {
			Vec3 to = new Vec3(player.getX() - this.getX(), player.getY() + player.getEyeHeight() / 2.0 - this.getY(), player.getZ() - this.getZ());
			double pull = 1.0 - to.length() / 8.0;
			this.setDeltaMovement(this.getDeltaMovement().add(to.normalize().scale(pull * pull * 0.1)));
		}
		this.moveAndSlowDown();
		this.age++;
		if (this.age >= LIFETIME) this.discard();
	}

	@Override
	public void playerTouch(Player player) {
		if (this.level().isClientSide()) return;
		// The whole value is given at once, with no pickup delay and no Mending repair. The game
		// waits out the player's pickup delay and spends points on Mending repairs first.
		player.giveExperiencePoints(this.value);
		this.discard();
	}

	@Override
	public boolean isAttackable() {
		return false;
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		tag.putShort("Age", (short) this.age);
		tag.putShort("Value", (short) this.value);
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		this.age = tag.getShort("Age");
		this.value = tag.getShort("Value");
	}
}
