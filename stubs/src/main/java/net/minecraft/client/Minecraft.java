// Stand-in for the game's class: only what this mod calls, and what the host needs to run a client (loadClient once, then tick each client tick).
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
	private static Minecraft instance;
	public final Options options = new Options();
	public final Font font;
	public final GameRenderer gameRenderer;
	public final ParticleEngine particleEngine = new ParticleEngine();
	public ClientLevel level;
	public LocalPlayer player;
	public MultiPlayerGameMode gameMode;
	public Screen screen;
	public HitResult hitResult;
	private Entity cameraEntity;
	private final Window window;
	private final ResourceManager resourceManager;
	private final TextureManager textureManager = new TextureManager();
	private final SoundManager soundManager = new SoundManager();
	private final ModelManager modelManager;
	private final ItemRenderer itemRenderer;
	private final BlockRenderDispatcher blockRenderer;
	private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
	private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
	private final RenderBuffers renderBuffers = new RenderBuffers();
	private final DeltaTracker.Timer timer = new DeltaTracker.Timer();
	private final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
	private EntityModelSet entityModels = new EntityModelSet(Map.of());

	public Minecraft(ResourceManager resourceManager, Font font, Window window) {
		instance = this;
		this.resourceManager = resourceManager;
		this.font = font;
		this.window = window;
		TextureAtlas blocks = new TextureAtlas(TextureAtlas.LOCATION_BLOCKS, resourceManager);
		textureManager.register(TextureAtlas.LOCATION_BLOCKS, blocks);
		textureManager.register(TextureAtlas.LOCATION_PARTICLES, new TextureAtlas(TextureAtlas.LOCATION_PARTICLES, resourceManager));
		this.modelManager = new ModelManager(resourceManager, blocks::getSprite);
		this.itemRenderer = new ItemRenderer(modelManager);
		this.blockRenderer = new BlockRenderDispatcher(modelManager);
		this.gameRenderer = new GameRenderer(new ItemInHandRenderer(itemRenderer));
	}

	public static Minecraft getInstance() {
		return instance;
	}

	/**
	 * The client's loading, in the game's order: the client registration events on the mod bus, then the
	 * models, renderers (their layers baked), particle sprites and client reload listeners.
	 */
	public void loadClient(IEventBus modBus) {
		modBus.post(new RegisterClientExtensionsEvent());
		RegisterClientReloadListenersEvent reload = new RegisterClientReloadListenersEvent();
		modBus.post(reload);
		reloadListeners.addAll(reload.getListeners());
		modBus.post(new RegisterMenuScreensEvent());
		modBus.post(new RegisterParticleProvidersEvent(particleEngine));
		modBus.post(new RegisterItemDecorationsEvent());
		modBus.post(new ModelEvent.RegisterAdditional(modelManager.additionalModels()));
		EntityRenderersEvent.RegisterLayerDefinitions layers = new EntityRenderersEvent.RegisterLayerDefinitions();
		modBus.post(layers);
		entityModels = new EntityModelSet(layers.getLayerDefinitions());
		modBus.post(new EntityRenderersEvent.RegisterRenderers());
		EntityRendererProvider.Context context = new EntityRendererProvider.Context(entityRenderDispatcher, itemRenderer,
			gameRenderer.itemInHandRenderer, entityModels);
		entityRenderDispatcher.createRenderers(context);
		blockEntityRenderDispatcher.createRenderers(new BlockEntityRendererProvider.Context(entityModels));
		particleEngine.reload(resourceManager, (TextureAtlas) textureManager.getTexture(TextureAtlas.LOCATION_PARTICLES));
		for (PreparableReloadListener listener : reloadListeners) {
			// Each listener runs to completion on the calling thread: already-completed futures
			// serve as the barrier, the executors run tasks inline, and the profilers record
			// nothing. The game runs these reloads asynchronously on worker threads.
			listener.reload(CompletableFuture::completedFuture, resourceManager, InactiveProfiler.INSTANCE, InactiveProfiler.INSTANCE, Runnable::run, Runnable::run).join();
		}
	}

	/** Host hook: the client reload listeners the mod registered, to list them. */
	public List<PreparableReloadListener> reloadListeners() {
		return reloadListeners;
	}

	/** One client tick: the camera as the frame since the last tick placed it, and the block under the crosshair, then the screen, the level's entities and shown blocks, particles and sounds, then the tick event. */
	public void tick() {
		gameRenderer.getMainCamera().setup(cameraEntity);
		entityRenderDispatcher.prepare(gameRenderer.getMainCamera());
		if (player != null) {
			// Only blocks are picked here: nothing of the mod asks for an entity under the crosshair.
			Vec3 eye = player.getEyePosition();
			hitResult = level.clip(new ClipContext(eye, eye.add(player.getViewVector(1.0F).scale(player.blockInteractionRange())), ClipContext.Block.OUTLINE,
					ClipContext.Fluid.NONE, player));
		}
		timer.updatePauseState(isPaused());
		if (screen != null) screen.tick();
		if (!isPaused()) level.tickEntities();
		if (!isPaused() && player != null) level.animateTick(player.getBlockX(), player.blockPosition().getY(), player.getBlockZ());
		if (!isPaused()) particleEngine.tick();
		soundManager.tick(isPaused());
		NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
	}

	public static boolean renderNames() {
		return !instance.options.hideGui;
	}

	public void setLevel(ClientLevel level) {
		this.level = level;
		particleEngine.setLevel(level);
	}

	public void setScreen(Screen screen) {
		// A null screen here just closes the current one. The game's setScreen puts up the title
		// screen when no level is loaded, and the death screen when the player is dead.
		if (this.screen != null) this.screen.removed();
		this.screen = screen;
		if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
	}

	/** Tasks run at once: the host runs the client on one thread. */
	public void execute(Runnable task) {
		task.run();
	}

	/** A screen that pauses the game pauses this single-player client. */
	public boolean isPaused() {
		return screen != null && screen.isPauseScreen();
	}

	public Entity getCameraEntity() {
		return cameraEntity;
	}

	public void setCameraEntity(Entity entity) {
		cameraEntity = entity;
	}

	public ClientPacketListener getConnection() {
		return player == null ? null : player.connection;
	}

	public DeltaTracker.Timer getTimer() {
		return timer;
	}

	public ResourceManager getResourceManager() {
		return resourceManager;
	}

	public TextureManager getTextureManager() {
		return textureManager;
	}

	public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation location) {
		return ((TextureAtlas) textureManager.getTexture(location))::getSprite;
	}

	public SoundManager getSoundManager() {
		return soundManager;
	}

	public ModelManager getModelManager() {
		return modelManager;
	}

	public ItemRenderer getItemRenderer() {
		return itemRenderer;
	}

	public BlockRenderDispatcher getBlockRenderer() {
		return blockRenderer;
	}

	public EntityRenderDispatcher getEntityRenderDispatcher() {
		return entityRenderDispatcher;
	}

	public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
		return blockEntityRenderDispatcher;
	}

	public EntityModelSet getEntityModels() {
		return entityModels;
	}

	public RenderBuffers renderBuffers() {
		return renderBuffers;
	}
}
