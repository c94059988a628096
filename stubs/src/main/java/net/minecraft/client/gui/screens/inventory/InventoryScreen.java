// Stand-in for the game's class: only what this mod calls (drawing an entity in a screen), not the inventory screen itself.
package net.minecraft.client.gui.screens.inventory;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.LivingEntity;

public class InventoryScreen {
	/** Poses the entity in the gui and runs its renderer, seen from the given camera orientation. */
	public static void renderEntityInInventory(GuiGraphics graphics, float x, float y, float scale, Vector3f translate, Quaternionf pose,
		Quaternionf cameraOrientation, LivingEntity entity) {
		graphics.pose().pushPose();
		graphics.pose().translate(x, y, 50.0F);
		graphics.pose().scale(scale, scale, -scale);
		graphics.pose().translate(translate.x(), translate.y(), translate.z());
		graphics.pose().mulPose(pose);
		EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
		// A null orientation fails here, where the game skips the override; the game conjugates
		// the given quaternion itself, not a copy.
		dispatcher.overrideCameraOrientation(cameraOrientation.conjugate(new Quaternionf()).rotateY((float) Math.PI));
		dispatcher.render(entity, 0.0, 0.0, 0.0, 0.0F, 1.0F, graphics.pose(), Minecraft.getInstance().renderBuffers().bufferSource(), LightTexture.FULL_BRIGHT);
		graphics.pose().popPose();
	}
}
