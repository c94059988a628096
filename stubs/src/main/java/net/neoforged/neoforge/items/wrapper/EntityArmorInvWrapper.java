// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class EntityArmorInvWrapper extends EntityEquipmentInvWrapper {
	public EntityArmorInvWrapper(LivingEntity entity) {
		super(entity, EquipmentSlot.Type.HUMANOID_ARMOR);
	}

	/** Only stacks that go in this armour slot. */
	@Override
	public boolean isItemValid(int slot, ItemStack stack) {
		return entity.getEquipmentSlotForItem(stack) == slots.get(slot);
	}
}
