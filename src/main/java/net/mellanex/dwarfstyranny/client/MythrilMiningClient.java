/*
 * Tracks, on the client, the block the local player is mining with a compatible tool: its
 * position, block state, held item and hotbar slot. A target payload passed to target() is kept
 * only while it names that same block. The session is cleared when the level changes, the attack
 * is released or aborted, or any recorded fact stops matching on a tick. While a target is held,
 * break speed is doubled when MythrilMining.aimed accepts the player's aim, and a glowing fissure
 * quad with pulsing rays is drawn on the targeted face.
 */
package net.mellanex.dwarfstyranny.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.mellanex.dwarfstyranny.mythril.MythrilMining;
import net.mellanex.dwarfstyranny.mythril.MythrilMiningAim;
import net.mellanex.dwarfstyranny.network.MythrilMiningTargetPayload;

@EventBusSubscriber(modid = "dwarfs_tyranny", value = Dist.CLIENT)
public final class MythrilMiningClient {
	/**
	 * Translucent emissive entity render type using the active crack texture, used for the fissure
	 * quad.
	 */
	private static final RenderType FISSURE = RenderType
			.entityTranslucentEmissive(ResourceLocation.parse("dwarfs_tyranny:textures/block/geode_crack_active.png"));
	/**
	 * Level the session was recorded in; level() compares it with the current level so positions
	 * from another world are never reused.
	 */
	private static ClientLevel level;
	private static BlockPos mining;
	private static BlockState state;
	private static Item tool;
	private static int slot;
	private static MythrilMiningTargetPayload target;

	/**
	 * Leaves level and slot untouched; slot is overwritten whenever a new session starts.
	 */
	private static void reset() {
		mining = null;
		state = null;
		tool = null;
		target = null;
	}

	/**
	 * A world change or a disconnect, which leaves the level null, also differs from the stored
	 * level and clears the session.
	 */
	private static void level() {
		ClientLevel current = Minecraft.getInstance().level;
		if (current != level) {
			level = current;
			reset();
		}
	}

	public static void target(MythrilMiningTargetPayload payload) {
		level();
		// A scale of zero or less clears the target. A payload for any other block is ignored and
		// the current target is kept. With no session, mining is null and equals always fails, so
		// the payload is dropped.
		if (payload.scale() <= 0.0F)
			target = null;
		else if (payload.block().equals(mining))
			target = payload;
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void interact(PlayerInteractEvent.LeftClickBlock event) {
		if (!event.getLevel().isClientSide())
			return;
		Minecraft mc = Minecraft.getInstance();
		level();
		// Only the local player's clicks start or update a session.
		if (event.getEntity() != mc.player || level == null)
			return;
		if (event.getAction() == PlayerInteractEvent.LeftClickBlock.Action.START
				|| event.getAction() == PlayerInteractEvent.LeftClickBlock.Action.CLIENT_HOLD) {
			BlockState next = level.getBlockState(event.getPos());
			// An incompatible tool or block ends the session instead of keeping stale data.
			if (!MythrilMining.compatible(mc.player.getMainHandItem(), next, level, event.getPos())) {
				reset();
				return;
			}
			// A change of block, state or tool invalidates the target, which described the
			// previous face; holding on the same block keeps it.
			if (!event.getPos().equals(mining) || !next.equals(state) || tool != mc.player.getMainHandItem().getItem())
				target = null;
			// An immutable copy, because the position is stored across events.
			mining = event.getPos().immutable();
			state = next;
			tool = mc.player.getMainHandItem().getItem();
			// The slot is recorded so tick can detect a hotbar switch even to another stack of the
			// same item.
			slot = mc.player.getInventory().selected;
		} else if (event.getAction() == PlayerInteractEvent.LeftClickBlock.Action.ABORT
				|| event.getAction() == PlayerInteractEvent.LeftClickBlock.Action.STOP)
			reset();
	}

	@SubscribeEvent
	public static void tick(ClientTickEvent.Post event) {
		Minecraft mc = Minecraft.getInstance();
		level();
		if (mc.player == null || level == null) {
			reset();
			return;
		}
		// While paused, the session is kept unchanged rather than being reset.
		if (mc.isPaused())
			return;
		// Ends the session if the attack key is released, a screen opens, the player dies, the
		// tool or slot changes, the block changes, or the crosshair leaves the mined block.
		if (mining != null && (!mc.options.keyAttack.isDown() || mc.screen != null || !mc.player.isAlive()
				|| mc.player.getMainHandItem().getItem() != tool || mc.player.getInventory().selected != slot
				|| !level.getBlockState(mining).equals(state) || !(mc.hitResult instanceof BlockHitResult hit)
				|| hit.getType() != HitResult.Type.BLOCK || !hit.getBlockPos().equals(mining)))
			reset();
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void speed(PlayerEvent.BreakSpeed event) {
		Minecraft mc = Minecraft.getInstance();
		// The boost applies only to the local player breaking the recorded block and state with a
		// target present and a positive speed.
		if (!event.getEntity().level().isClientSide() || event.getEntity() != mc.player || event.getPosition().isEmpty()
				|| target == null || !event.getState().equals(state) || !event.getPosition().get().equals(mining)
				|| !mc.options.keyAttack.isDown() || event.getNewSpeed() <= 0.0F)
			return;
		// Doubling example: a base speed of 0.5 becomes 1.0, halving the break time.
		if (MythrilMining.aimed(mc.player, event.getPosition().get(), target))
			event.setNewSpeed(event.getNewSpeed() * 2.0F);
	}

	@SubscribeEvent
	public static void tooltip(ItemTooltipEvent event) {
		if (!MythrilMining.isTool(event.getItemStack()))
			return;
		AdvancedTooltips.append(event.getToolTip(), "mythril.dwarfs_tyranny.mining",
				"mythril.dwarfs_tyranny.fissure");
	}

	@SubscribeEvent
	public static void render(RenderLevelStageEvent event) {
		// Drawn once per frame, in the stage after particles.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES)
			return;
		Minecraft mc = Minecraft.getInstance();
		level();
		// Any missing piece or a changed block skips drawing, so a stale target never shows.
		if (target == null || mining == null || level == null || mc.player == null || !mc.options.keyAttack.isDown()
				|| !MythrilMining.isTool(mc.player.getMainHandItem())
				|| !level.getBlockState(mining).equals(state))
			return;
		PoseStack pose = event.getPoseStack();
		if (pose == null)
			return;
		Vec3 camera = event.getCamera().getPosition();
		MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
		pose.pushPose();
		// Moves world coordinates into camera-relative space for the vertices below.
		pose.translate(-camera.x, -camera.y, -camera.z);
		Vec3 normal = target.normal();
		Vec3 horizontal = target.horizontal();
		Vec3 vertical = target.vertical();
		// Lifting the quad 0.002 along the normal keeps it from z-fighting with the block face.
		Vec3 center = target.center().add(normal.scale(0.002));
		// Half extents; at scale 1 the quad spans exactly WIDTH by HEIGHT, and at scale 0.5 half
		// that.
		double w = MythrilMiningAim.WIDTH * target.scale() / 2.0;
		double h = MythrilMiningAim.HEIGHT * target.scale() / 2.0;
		VertexConsumer texture = buffers.getBuffer(FISSURE);
		// Corners run bottom-left, bottom-right, top-right, top-left, with v = 0 at the top of the
		// texture.
		corner(texture, pose, center.subtract(horizontal.scale(w)).subtract(vertical.scale(h)), normal, 0.0F, 1.0F);
		corner(texture, pose, center.add(horizontal.scale(w)).subtract(vertical.scale(h)), normal, 1.0F, 1.0F);
		corner(texture, pose, center.add(horizontal.scale(w)).add(vertical.scale(h)), normal, 1.0F, 0.0F);
		corner(texture, pose, center.subtract(horizontal.scale(w)).add(vertical.scale(h)), normal, 0.0F, 0.0F);
		VertexConsumer glow = buffers.getBuffer(MythrilLightRenderType.LIGHT);
		// Adding the partial tick makes the pulse animate smoothly between game ticks.
		double time = level.getGameTime() + event.getPartialTick().getGameTimeDeltaPartialTick(true);
		for (int ray = 0; ray < 5; ray++) {
			// Phases step by 2.39996 rad, about 137.5 degrees, so the five ray directions never
			// line up.
			double phase = ray * 2.39996;
			// pulse oscillates between 0 and 1.
			double pulse = 0.5 + 0.5 * Math.sin(time * 0.09 + phase);
			// Example at scale 1 with pulse 1: even rays reach 0.28, odd rays 0.325.
			double length = (0.16 + 0.12 * pulse + (ray % 2) * 0.045) * target.scale();
			// Ray bases are stacked vertically from -0.054 to +0.054 at scale 1, ray 2 sitting at
			// the centre.
			Vec3 origin = center.add(normal.scale(0.003)).add(vertical.scale((ray - 2) * 0.027 * target.scale()));
			Vec3 spread = horizontal.scale(Math.cos(phase)).add(vertical.scale(Math.sin(phase)));
			Vec3 tip = origin.add(normal.scale(length)).add(spread.scale(0.045 * target.scale()));
			// Perpendicular to both the normal and the spread direction, this gives the ray's tip
			// its width.
			Vec3 wing = normal.cross(spread).scale((0.025 + 0.018 * pulse) * target.scale());
			// Each ray is a triangle drawn as a quad with a repeated last vertex
			light(glow, pose, origin, 180, 255, 155, 105 + (int) (35 * pulse));
			light(glow, pose, tip.subtract(wing), 75, 255, 100, 0);
			light(glow, pose, tip.add(wing), 75, 255, 100, 0);
			light(glow, pose, tip.add(wing), 75, 255, 100, 0);
		}
		// Vertices were transformed as they were added, so popping first doesn't move them; both
		// batches are flushed here within this stage.
		pose.popPose();
		buffers.endBatch(FISSURE);
		buffers.endBatch(MythrilLightRenderType.LIGHT);
	}

	/**
	 * Fixed green tint, full-bright light and no overlay; the normal is transformed by the current
	 * pose.
	 */
	private static void corner(VertexConsumer out, PoseStack pose, Vec3 p, Vec3 n, float u, float v) {
		out.addVertex(pose.last().pose(), (float) p.x, (float) p.y, (float) p.z).setColor(0x5F, 255, 0x55, 255)
				.setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT)
				.setNormal(pose.last(), (float) n.x, (float) n.y, (float) n.z);
	}

	/**
	 * Only position and colour are written, matching the POSITION_COLOR format of the glow render
	 * type.
	 */
	private static void light(VertexConsumer out, PoseStack pose, Vec3 p, int r, int g, int b, int alpha) {
		out.addVertex(pose.last().pose(), (float) p.x, (float) p.y, (float) p.z).setColor(r, g, b, alpha);
	}

	private MythrilMiningClient() {
	}
}
