// The host's part, in place of the game's chat and input: runs a line as the player and prints what changed.
package standin;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class Console {
	private static final String HELP = """
			Commands: the mod's own (/dwarf ...) and /summon <entity> [x y z], /setblock <x> <y> <z> <block[prop=value,...]>,
			  /give <item> [count], /effect give <effect> [seconds] [amplifier], /tp <x> <y> <z>, /tick [n], /kill (the player)
			Player actions: use | release (lets go of a held use) | useon <x> <y> <z> [face] | hit <x> <y> <z> [face] | interact <entity id>
			  | mine (holds the attack key on the looked-at block until it breaks, a tick at a time, and tells the ticks it took)
			  | attack [entity id] (the attack key: the client may take it over; else the player hits that entity)
			  | look <x> <y> <z> | look <entity id> | select <hotbar slot> | slot <menu slot> [left|right] | button <id> | close | tooltip (client)
			  | suggest /<command with the word being typed last> (its completions)
			  | sneak [on|off] | sprint [on|off] | respawn (after death)   (useon at a point with fractions, e.g. 3.25 0.44 7.5: that spot of the block)
			  | key <forward|back|left|right|jump|sneak|attack> [on|off] (client: holds a key down over the next ticks)""";
	private static final InteractionHand HAND = InteractionHand.MAIN_HAND;
	/** How long the attack key is held on a block at the most: five minutes (obsidian by hand takes a little less). */
	private static final int MAX_DIG_TICKS = 6000;
	private final Launcher host;
	private final PrintStream out;
	private final List<String> lines = new ArrayList<>();
	/** The sounds the player heard during a line (like the game's subtitles), each with its pitches. */
	private final Map<String, List<Float>> heard = new LinkedHashMap<>();
	/** The block the attack key last clicked, whose digging goes on while the key is held on it. */
	private BlockPos clicked;

	Console(Launcher host, PrintStream out) {
		this.host = host;
		this.out = out;
		NeoForge.EVENT_BUS.addListener(PlayLevelSoundEvent.AtPosition.class, this::hear);
		// Each kind of payload that reached the client during a line, once.
		NetworkRegistry.onClientDelivery(id -> {
			if (!lines.contains("[to client] " + id))
				lines.add("[to client] " + id);
		});
	}

	private void hear(PlayLevelSoundEvent.AtPosition event) {
		if (host.player == null || event.getLevel() != host.level || event.getPosition().distanceTo(host.player.position()) > 16 * Math.max(1, event.getNewVolume()))
			return;
		heard.computeIfAbsent(event.getSound().value().getLocation().toString(), id -> new ArrayList<>()).add(event.getNewPitch());
	}

	/** What the player was told: chat and command feedback reach the console through here. */
	public void chat(Component message) {
		lines.add("[chat] " + message.getString());
	}

	/** Runs one line and returns what it printed. */
	public List<String> run(String line) {
		lines.clear();
		heard.clear();
		Set<Entity> entitiesBefore = new HashSet<>();
		host.level.getAllEntities().forEach(entitiesBefore::add);
		ItemStack heldBefore = host.player.getMainHandItem().copy();
		Object menuBefore = host.player.containerMenu;
		String playerBefore = describePlayer();
		Map<Integer, String> othersBefore = describeOthers();
		try {
			String[] a = line.split("\\s+");
			switch (a[0]) {
				case "/summon" -> summon(a);
				case "/setblock" -> setBlock(a);
				case "/give" -> give(a);
				case "/effect" -> effect(a);
				case "/tp" -> host.player.teleportTo(d(a[1]), d(a[2]), d(a[3]));
				// Unlike the game's /tick, which takes subcommands such as step and query, a bare
				// number here runs that many server ticks at once, followed each time by a client
				// tick when the host runs with --client.
				case "/tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
				case "/kill" -> host.player.kill();
				case "respawn" -> respawn();
				case "use" -> use();
				case "release" -> host.player.releaseUsingItem();
				case "tooltip" -> hoverText();
				case "useon" -> useOn(pos(a, 1), face(a, 4), point(a, 1));
				case "hit" -> hit(pos(a, 1), face(a, 4));
				case "mine" -> mine();
				case "interact" -> interact(entity(a[1]));
				case "attack" -> attack(a);
				case "look" -> look(a);
				case "select" -> select(Integer.parseInt(a[1]));
				case "slot" -> host.player.containerMenu.clicked(Integer.parseInt(a[1]), a.length > 2 && a[2].equals("right") ? 1 : 0, ClickType.PICKUP, host.player);
				case "button" -> button(Integer.parseInt(a[1]));
				case "close" -> host.player.closeContainer();
				case "sneak" -> {
					host.player.setShiftKeyDown(a.length < 2 || a[1].equals("on"));
					lines.add("[sneak] " + (host.player.isShiftKeyDown() ? "on" : "off"));
				}
				case "key" -> key(a);
				case "sprint" -> {
					host.player.setSprinting(a.length < 2 || a[1].equals("on"));
					lines.add("[sprint] " + (host.player.isSprinting() ? "on" : "off"));
				}
				case "suggest" -> lines.add("[suggest] " + String.join(" ", host.server.getCommands().getDispatcher()
						.getCompletionSuggestions(line.substring(line.indexOf('/') + 1), host.player.createCommandSourceStack())));
				case "help" -> lines.add(HELP);
				default -> {
					if (!line.startsWith("/"))
						throw new IllegalArgumentException("Unknown action: " + a[0] + " (help lists them)");
					host.server.getCommands().getDispatcher().execute(line.substring(1).stripTrailing(), host.player.createCommandSourceStack());
				}
			}
		} catch (CommandSyntaxException e) {
			lines.add("[error] " + e.getMessage());
		} catch (RuntimeException e) {
			lines.add("[error] " + e);
		}
		if (host.client)
			ClientEntities.sync(host);
		ItemStack held = host.player.getMainHandItem();
		if (!ItemStack.matches(heldBefore, held))
			lines.add("[held] " + describe(held));
		if (host.player.containerMenu != menuBefore)
			lines.add("[menu] " + (host.player.containerMenu == host.player.inventoryMenu ? "closed" : host.player.containerMenu.getClass().getSimpleName() + " open"));
		String playerAfter = describePlayer();
		if (!playerAfter.equals(playerBefore))
			lines.add("[player] " + playerAfter);
		describeOthers().forEach((id, now) -> {
			if (othersBefore.containsKey(id) && !now.equals(othersBefore.get(id)))
				lines.add("[entity] id " + id + " " + now);
		});
		host.level.getAllEntities().forEach(entity -> {
			if (!entitiesBefore.contains(entity) && !line.startsWith("/summon"))
				lines.add("[spawned] " + describeEntity(entity));
		});
		heard.forEach((id, pitches) -> lines.add("[sound] " + id + " x" + pitches.size() + String.format(Locale.ROOT, " (pitch %.2f)", pitches.getLast())));
		lines.forEach(out::println);
		return List.copyOf(lines);
	}

	public void tick(int ticks) {
		for (int i = 0; i < ticks; i++)
			step();
		lines.add("[tick] " + ticks + " ticks run; game time " + host.level.getGameTime());
	}

	private void step() {
		host.server.tickServer(() -> true);
		if (host.client)
			ClientStart.tick(host);
	}

	/** The death screen's respawn button: the server replaces the dead player, and the host follows the new one. */
	private void respawn() {
		if (host.player.isAlive())
			throw new IllegalStateException("The player is alive: respawn follows death");
		ServerPlayer player = host.server.getPlayerList().respawn(host.player, false, Entity.RemovalReason.KILLED);
		player.connection.player = player;
		host.player = player;
		if (host.client)
			NetworkRegistry.connectClient(player, NetworkRegistry.getClientPlayer());
		lines.add("[respawn] at " + player.blockPosition().toShortString());
	}

	private void summon(String[] a) {
		EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(a[1]));
		if (type == null)
			throw new IllegalArgumentException("Unknown entity type " + a[1]);
		Vec3 at = a.length > 4 ? new Vec3(d(a[2]), d(a[3]), d(a[4])) : inFront(2);
		Entity entity = type.create(host.level);
		// Unlike the game's /summon, which uses the sender's feet when no position is given and
		// keeps the entity's own rotation, the entity lands two blocks ahead of the player, level
		// with its feet, and is turned to face the player.
		entity.moveTo(at.x, at.y, at.z, host.player.getYRot() + 180, 0);
		if (entity instanceof Mob mob)
			EventHooks.finalizeMobSpawn(mob, host.level, host.level.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.COMMAND, null);
		host.level.addFreshEntity(entity);
		lines.add("[summon] " + a[1] + " id " + entity.getId() + " at " + entity.blockPosition().toShortString() + describeHealth(entity));
	}

	private void setBlock(String[] a) {
		BlockPos pos = pos(a, 1);
		String spec = a[4];
		int bracket = spec.indexOf('[');
		Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(bracket < 0 ? spec : spec.substring(0, bracket)));
		if (block == null)
			throw new IllegalArgumentException("Unknown block " + spec);
		BlockState state = block.defaultBlockState();
		if (bracket >= 0)
			for (String pair : spec.substring(bracket + 1, spec.length() - 1).split(",")) {
				String[] kv = pair.split("=");
				state = with(state, state.getBlock().getStateDefinition().getProperty(kv[0]), kv[1]);
			}
		host.level.setBlock(pos, state, Block.UPDATE_ALL);
		lines.add("[block] " + pos.toShortString() + " " + host.level.getBlockState(pos));
	}

	private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
		return state.setValue(property, property.getValue(value).orElseThrow(() -> new IllegalArgumentException("Bad value " + value + " for " + property.getName())));
	}

	private void give(String[] a) {
		ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(a[1])), a.length > 2 ? Integer.parseInt(a[2]) : 1);
		if (stack.isEmpty())
			throw new IllegalArgumentException("Unknown item " + a[1]);
		String given = describe(stack) + tooltip(stack);
		// Unlike the game's /give, which drops what does not fit in the inventory as an item
		// entity at the player, the add result is ignored here, so whatever is left over goes
		// nowhere.
		host.player.getInventory().add(stack);
		lines.add("[give] " + given);
	}

	/** What the item's tooltip tells in the game: its attribute modifiers. */
	private String tooltip(ItemStack stack) {
		List<String> parts = new ArrayList<>();
		DecimalFormat signed = new DecimalFormat("+0.###;-0.###");
		// The amounts are the raw modifier values, unlike the game's tooltip, which adds the
		// player's base value to the base attack damage and attack speed modifiers before showing
		// them.
		for (ItemAttributeModifiers.Entry entry : stack.getAttributeModifiers().modifiers())
			parts.add(entry.slot().getSerializedName() + " " + BuiltInRegistries.ATTRIBUTE.getKey(entry.attribute().value()).getPath() + " " + signed.format(entry.modifier().amount()));
		return parts.isEmpty() ? "" : " (" + String.join(", ", parts) + ")";
	}

	/** The attack key: the client may take it over (its key event cancelled), else the player attacks the entity in front. */
	private void attack(String[] a) {
		if (host.client && NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0, Minecraft.getInstance().options.keyAttack, HAND)).isCanceled()) {
			lines.add("[attack] taken over by the client");
			return;
		}
		if (a.length < 2)
			lines.add("[attack] no entity named: the swing hits nothing");
		else
			host.player.attack(entity(a[1]));
	}

	/** A key of the client's held down or let go; the client reads it on its ticks. */
	private void key(String[] a) {
		if (!host.client)
			throw new IllegalStateException("Keys are the client's: start with --client");
		Options options = Minecraft.getInstance().options;
		KeyMapping key = switch (a[1]) {
			case "forward" -> options.keyUp;
			case "back" -> options.keyDown;
			case "left" -> options.keyLeft;
			case "right" -> options.keyRight;
			case "jump" -> options.keyJump;
			case "sneak" -> options.keyShift;
			case "attack" -> options.keyAttack;
			default -> throw new IllegalArgumentException("Unknown key " + a[1]);
		};
		key.setDown(a.length < 3 || a[2].equals("on"));
		lines.add("[key] " + a[1] + (key.isDown() ? " held" : " released"));
	}

	/** The hotbar slot is chosen on the client, which tells the server. */
	private void select(int slot) {
		// Unlike the game's handler of the carried-item packet, which ignores a slot outside 0 to
		// 8, any number given is stored here as it stands.
		host.player.getInventory().selected = slot;
		if (host.client)
			Minecraft.getInstance().player.getInventory().selected = slot;
	}

	/** The held item's tooltip, as the client shows it on hovering the item. */
	private void hoverText() {
		if (!host.client)
			throw new IllegalStateException("Tooltips are the client's: start with --client");
		ItemStack stack = host.player.getMainHandItem();
		List<Component> tooltip = new ArrayList<>();
		// Unlike ItemStack.getTooltipLines, which also adds the item's name, enchantments and
		// attribute lines, only the item's own hover text and what the tooltip event's listeners
		// append end up in the list.
		stack.getItem().appendHoverText(stack, Item.TooltipContext.of(host.level), tooltip, TooltipFlag.NORMAL);
		NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, Minecraft.getInstance().player, tooltip));
		lines.add("[tooltip] " + describe(stack) + tooltip.stream().map(line -> " | " + line.getString()).collect(Collectors.joining()));
	}

	/**
	 * The a[1] word is never read, so any subcommand gives the effect; the game's /effect clear
	 * would remove effects instead.
	 */
	private void effect(String[] a) {
		Holder<MobEffect> effect = BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.parse(a[2])).orElseThrow(() -> new IllegalArgumentException("Unknown effect " + a[2]));
		int seconds = a.length > 3 ? Integer.parseInt(a[3]) : 30;
		host.player.addEffect(new MobEffectInstance(effect, seconds * 20, a.length > 4 ? Integer.parseInt(a[4]) : 0));
		lines.add("[effect] " + a[2] + " for " + seconds + " s");
	}

	/** Posts the player's interaction; when a listener cancels it, tells what the interaction answered. */
	private boolean cancelled(PlayerInteractEvent event, String action) {
		if (!NeoForge.EVENT_BUS.post(event).isCanceled())
			return false;
		lines.add("[" + action + "] " + event.getCancellationResult());
		return true;
	}

	private void use() {
		if (cancelled(new PlayerInteractEvent.RightClickItem(host.player, HAND), "use"))
			return;
		// Unlike the game's ServerPlayerGameMode.useItem, no item cooldown is checked here, and a
		// creative player's stack count is not restored after the use.
		InteractionResultHolder<ItemStack> result = host.player.getItemInHand(HAND).use(host.level, host.player, HAND);
		host.player.setItemInHand(HAND, result.getObject());
		lines.add("[use] " + result.getResult());
	}

	private void useOn(BlockPos pos, Direction face, Vec3 point) {
		BlockHitResult hit = new BlockHitResult(point != null ? point : faceCenter(pos, face), face, pos, false);
		look(hit.getLocation());
		if (!cancelled(new PlayerInteractEvent.RightClickBlock(host.player, HAND, pos), "use on block")) {
			ItemStack stack = host.player.getItemInHand(HAND);
			BlockState state = host.level.getBlockState(pos);
			// The block is always asked first, even while the player sneaks; the game skips the
			// block and goes straight to the item when a sneaking player holds something in either
			// hand.
			ItemInteractionResult itemResult = state.useItemOn(stack, host.level, host.player, HAND, hit);
			InteractionResult result = itemResult.result();
			if (itemResult == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION)
				result = state.useWithoutItem(host.level, host.player, hit);
			if (!result.consumesAction() && !stack.isEmpty())
				result = stack.useOn(new UseOnContext(host.player, HAND, hit));
			lines.add("[use on block] " + result);
		}
		lines.add("[block] " + pos.toShortString() + " " + host.level.getBlockState(pos));
	}

	/**
	 * Unlike the game, which breaks the block at once when the click alone digs through it (always
	 * for a creative player), hit only clicks; mine is what carries a dig on to the break.
	 */
	private void hit(BlockPos pos, Direction face) {
		look(faceCenter(pos, face));
		if (click(pos) != null)
			lines.add("[block] " + pos.toShortString() + " " + host.level.getBlockState(pos));
	}

	/**
	 * The attack key pressed on a block. The client hears of the click first: a click it cancels never reaches the server (null).
	 * Else tells whether the server took it.
	 */
	private Boolean click(BlockPos pos) {
		clicked = pos;
		if (host.client) {
			ClientEntities.sync(host);
			if (cancelled(new PlayerInteractEvent.LeftClickBlock(Minecraft.getInstance().player, pos, PlayerInteractEvent.LeftClickBlock.Action.START), "hit"))
				return null;
		}
		if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(host.player, pos, PlayerInteractEvent.LeftClickBlock.Action.START)).isCanceled())
			return false;
		host.level.getBlockState(pos).attack(host.level, pos, host.player);
		return true;
	}

	/**
	 * The attack key held on the looked-at block, as the game digs: a click on it (unless the last click was on it), then each tick
	 * the dig progress (BlockState.getDestroyProgress, from the player's dig speed); once it is dug through, the release (the
	 * click's STOP) and the server breaks it (ServerPlayerGameMode.destroyBlock).
	 */
	private void mine() {
		Vec3 eye = host.player.getEyePosition();
		BlockHitResult sight = host.level.clip(new ClipContext(eye, eye.add(host.player.getLookAngle().scale(host.player.blockInteractionRange())),
				ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, host.player));
		if (sight.getType() != HitResult.Type.BLOCK)
			throw new IllegalStateException("No block is looked at within reach");
		BlockPos pos = sight.getBlockPos();
		BlockState state = host.level.getBlockState(pos);
		if (!pos.equals(clicked) && !Boolean.TRUE.equals(click(pos))) {
			lines.add("[mine] " + pos.toShortString() + " not dug: the click was refused");
			return;
		}
		// The click digs at once what it digs through in a tick, and all of it for a creative player.
		float atClick = host.player.isCreative() ? 1 : state.getDestroyProgress(host.player, host.level, pos);
		if (atClick <= 0) {
			lines.add("[mine] " + pos.toShortString() + " cannot be dug");
			return;
		}
		int ticks = 0;
		for (float progress = atClick >= 1 ? 1 : 0; progress < 1; progress += state.getDestroyProgress(host.player, host.level, pos)) {
			if (ticks == MAX_DIG_TICKS) {
				lines.add("[mine] " + pos.toShortString() + " not dug through in " + ticks + " ticks");
				return;
			}
			step();
			ticks++;
			if (host.level.getBlockState(pos) != state) {
				lines.add("[mine] " + pos.toShortString() + " changed while dug, after " + ticks + " ticks");
				return;
			}
		}
		clicked = null;
		boolean broken = !NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(host.player, pos, PlayerInteractEvent.LeftClickBlock.Action.STOP)).isCanceled()
				&& host.player.gameMode.destroyBlock(pos);
		lines.add("[mine] " + pos.toShortString() + (broken ? " broken in " + ticks + " ticks" : " not broken: the break was refused"));
	}

	private void interact(Entity target) {
		// The client posts the interaction's events for its copy of the entity; the server gets the click whatever they say.
		Entity copy = host.client ? Minecraft.getInstance().level.getEntity(target.getId()) : null;
		if (copy != null) {
			LocalPlayer player = Minecraft.getInstance().player;
			if (!NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(player, HAND, copy)).isCanceled())
				NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, HAND, copy));
		}
		if (cancelled(new PlayerInteractEvent.EntityInteractSpecific(host.player, HAND, target), "interact")
				|| cancelled(new PlayerInteractEvent.EntityInteract(host.player, HAND, target), "interact"))
			return;
		InteractionResult result = target.interact(host.player, HAND);
		ItemStack stack = host.player.getItemInHand(HAND);
		if (!result.consumesAction() && target instanceof LivingEntity living && !stack.isEmpty())
			result = stack.interactLivingEntity(host.player, living, HAND);
		lines.add("[interact] " + result + describeHealth(target));
	}

	private void button(int id) {
		boolean accepted = host.player.containerMenu.clickMenuButton(host.player, id);
		host.player.containerMenu.broadcastChanges();
		lines.add("[button] " + id + (accepted ? " accepted" : " refused"));
	}

	/** Looks at a point or an entity and tells what is there, as the game's debug screen shows the target. */
	private void look(String[] a) {
		if (a.length > 3) {
			look(new Vec3(d(a[1]), d(a[2]), d(a[3])));
			lines.add("[look] " + pos(a, 1).toShortString() + " " + host.level.getBlockState(pos(a, 1)));
		} else {
			Entity entity = entity(a[1]);
			look(entity.getEyePosition());
			lines.add("[look] " + describeEntity(entity));
		}
	}

	private void look(Vec3 target) {
		Vec3 eye = host.player.getEyePosition();
		double dx = target.x - eye.x, dy = target.y - eye.y, dz = target.z - eye.z;
		host.player.setYRot((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90));
		host.player.setXRot((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
		host.player.setYHeadRot(host.player.getYRot());
	}

	private static Vec3 faceCenter(BlockPos pos, Direction face) {
		return Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
	}

	private Entity entity(String id) {
		Entity entity = host.level.getEntity(Integer.parseInt(id));
		if (entity == null)
			throw new IllegalArgumentException("No entity " + id);
		return entity;
	}

	private Vec3 inFront(double distance) {
		Vec3 look = host.player.getLookAngle();
		Vec3 flat = new Vec3(look.x, 0, look.z);
		flat = flat.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : flat.normalize();
		return host.player.position().add(flat.scale(distance));
	}

	private static String describe(ItemStack stack) {
		return stack.isEmpty() ? "nothing" : stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + (stack.isDamaged() ? " (damage " + stack.getDamageValue() + ")" : "");
	}

	/** The player's health, effects, block, size and experience, to show what a line changed. */
	private String describePlayer() {
		List<String> effects = new ArrayList<>();
		host.player.getActiveEffects().forEach(effect -> effects.add(effect.getEffect().getRegisteredName()));
		effects.sort(null);
		return "health " + host.player.getHealth() + "/" + host.player.getMaxHealth() + ", effects " + effects + ", at " + host.player.blockPosition().toShortString()
				+ String.format(Locale.ROOT, ", size %.2f x %.2f, xp %d", host.player.getBbWidth(), host.player.getBbHeight(), host.player.totalExperience);
	}

	/** Every other living entity's health, and whether it burns. */
	private Map<Integer, String> describeOthers() {
		Map<Integer, String> others = new TreeMap<>();
		host.level.getAllEntities().forEach(entity -> {
			if (entity != host.player && entity instanceof LivingEntity living)
				others.put(entity.getId(), BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()) + describeHealth(living) + (living.isOnFire() ? ", burning" : ""));
		});
		return others;
	}

	private static String describeEntity(Entity entity) {
		String what = entity instanceof ItemEntity item ? describe(item.getItem()) : BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();
		return what + " id " + entity.getId() + " at " + String.format(Locale.ROOT, "%.2f, %.2f, %.2f", entity.getX(), entity.getY(), entity.getZ()) + describeHealth(entity);
	}

	private static String describeHealth(Entity entity) {
		return entity instanceof LivingEntity living ? ", health " + living.getHealth() + "/" + living.getMaxHealth() : "";
	}

	private static BlockPos pos(String[] a, int from) {
		return BlockPos.containing(d(a[from]), d(a[from + 1]), d(a[from + 2]));
	}

	/** The point given, when one of its coordinates has a fraction: where on the block the player clicks. */
	private static Vec3 point(String[] a, int from) {
		for (int i = from; i < from + 3; i++)
			if (a[i].contains("."))
				return new Vec3(d(a[from]), d(a[from + 1]), d(a[from + 2]));
		return null;
	}

	private static Direction face(String[] a, int at) {
		return a.length > at ? Direction.byName(a[at].toLowerCase(Locale.ROOT)) : Direction.UP;
	}

	private static double d(String s) {
		return Double.parseDouble(s);
	}
}
