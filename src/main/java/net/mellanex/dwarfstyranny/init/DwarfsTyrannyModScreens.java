/*
 * Registers a client screen for each mod menu type when the screen registration event fires. It
 * also provides two drawing helpers and a callback interface that the screens share. clientLoad
 * calls get() on the menu holders, so menu type registration must already have run.
 * renderEntityInInventoryFollowsAngle overwrites a real entity's rotation fields, draws the
 * entity, and then writes the saved values back. renderPlainPanel only issues fill calls, so it
 * must run while the screen draws its background, before the slot items are drawn over it.
 */
package net.mellanex.dwarfstyranny.init;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.Slot;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.mellanex.dwarfstyranny.client.gui.EngravingTableGuiScreen;
import net.mellanex.dwarfstyranny.client.gui.GolemMoleGuiScreen;
import net.mellanex.dwarfstyranny.client.gui.MythrilFurnaceGuiScreen;
import net.mellanex.dwarfstyranny.client.gui.QuestGuiScreen;
import net.mellanex.dwarfstyranny.client.gui.ShopGuiScreen;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client-only: binds each menu type of DwarfsTyrannyModMenus to its screen, and holds what the
 * screens share. The pet rock binds its own screen in PetRockClientEvents.
 */
@EventBusSubscriber(Dist.CLIENT)
public class DwarfsTyrannyModScreens {
	@SubscribeEvent
	public static void clientLoad(RegisterMenuScreensEvent event) {
		event.register(DwarfsTyrannyModMenus.SHOPGUI.get(), ShopGuiScreen::new);
		event.register(DwarfsTyrannyModMenus.QUEST_GUI.get(), QuestGuiScreen::new);
		event.register(DwarfsTyrannyModMenus.GOLEM_MOLE_GUI.get(), GolemMoleGuiScreen::new);
		event.register(DwarfsTyrannyModMenus.MYTHRIL_FURNACE_GUI.get(), MythrilFurnaceGuiScreen::new);
		event.register(DwarfsTyrannyModMenus.ENGRAVING_TABLE_GUI.get(), EngravingTableGuiScreen::new);
	}

	/**
	 * Draws a living entity standing in a screen, its feet at (x, y), turned toward the given
	 * angles instead of the mouse. The angles are the atan of the cursor's offset, as in the
	 * inventory's player preview: the body turns by 20 degrees and the head by 40 degrees per unit,
	 * and the view tilts by 20 degrees per unit of angleYComponent. The entity's rotations are put
	 * back afterwards.
	 */
	public static void renderEntityInInventoryFollowsAngle(GuiGraphics guiGraphics, int x, int y, int scale, float angleXComponent, float angleYComponent, LivingEntity entity) {
		// Turning the model by pi around Z stands it upright in GUI space, where the Y axis points
		// down. The camera tilt is then multiplied onto this base.
		Quaternionf pose = new Quaternionf().rotateZ((float) Math.PI);
		// With angleYComponent 0.5, the tilt is 0.5 * 20 = 10 degrees, which becomes about 0.1745
		// radians after the degree-to-radian factor.
		Quaternionf cameraOrientation = new Quaternionf().rotateX(angleYComponent * 20.0F * ((float) Math.PI / 180F));
		pose.mul(cameraOrientation);
		// Both head fields are saved because both are overwritten below. Restoring only yHeadRot
		// would leave yHeadRotO changed, and with it the interpolated head turn on the next frame.
		float bodyRot = entity.yBodyRot;
		float yRot = entity.getYRot();
		float xRot = entity.getXRot();
		float headRotO = entity.yHeadRotO;
		float headRot = entity.yHeadRot;
		// Facing 180 degrees turns the entity toward the viewer. With angleXComponent 0.5, the
		// body turns to 180 + 10 = 190 degrees and the yaw to 180 + 20 = 200, so the head turns
		// twice as far as the body.
		entity.yBodyRot = 180.0F + angleXComponent * 20.0F;
		entity.setYRot(180.0F + angleXComponent * 40.0F);
		entity.setXRot(-angleYComponent * 20.0F);
		// Setting the current and previous head yaw to the same value leaves nothing to
		// interpolate, so the head is drawn exactly at the new yaw.
		entity.yHeadRot = entity.getYRot();
		entity.yHeadRotO = entity.getYRot();
		// The zero offset keeps the feet at (x, y). The same cameraOrientation is passed along so
		// that the renderer's camera matches the tilt already applied to the pose.
		InventoryScreen.renderEntityInInventory(guiGraphics, x, y, scale, new Vector3f(0.0F, 0.0F, 0.0F), pose, cameraOrientation, entity);
		entity.yBodyRot = bodyRot;
		entity.setYRot(yRot);
		entity.setXRot(xRot);
		entity.yHeadRotO = headRotO;
		entity.yHeadRot = headRot;
	}

	/**
	 * A plain grey panel with the game's slot look behind each slot (dark top-left edge, light
	 * bottom-right edge, grey inside), for the screens that have no background texture.
	 */
	public static void renderPlainPanel(GuiGraphics guiGraphics, int left, int top, int width, int height, List<Slot> slots) {
		// The colours are ARGB with full alpha, so 0xFFC6C6C6 is opaque light grey.
		guiGraphics.fill(left, top, left + width, top + height, 0xFFC6C6C6);
		for (Slot slot : slots) {
			// Slot positions are relative to the panel's top-left corner.
			int x = left + slot.x;
			int y = top + slot.y;
			// The three fills overlap in order. The dark square runs 18 by 18 from one pixel up
			// and left of the slot, the white square covers from the slot origin to x + 17, and
			// the grey 16 by 16 square on top leaves one dark row and column at the top-left and
			// one white row and column at the bottom-right.
			guiGraphics.fill(x - 1, y - 1, x + 17, y + 17, 0xFF373737);
			guiGraphics.fill(x, y, x + 17, y + 17, 0xFFFFFFFF);
			guiGraphics.fill(x, y, x + 16, y + 16, 0xFF8B8B8B);
		}
	}

	/**
	 * Implemented by the mod's screens, so a menu state change can reach the open screen.
	 */
	public interface ScreenAccessor {
		/**
		 * elementType is an int code that the receiving screen interprets, and elementState is
		 * untyped and must be cast by that screen.
		 */
		void updateMenuState(int elementType, String name, Object elementState);
	}
}
