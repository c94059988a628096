/*
 * Builds a board menu without container slots whose state is a list of quest offers carried in the
 * open data, alongside the player's inventory for moving items. open rolls offers on the server
 * and writes them with writeMenuData both into the client's payload and into a local buffer the
 * server menu reads, so both sides parse identical bytes. Button ids map to offers by index and
 * are passed to QuestManager, with stillValid guarding each click and closing the board on
 * distance, death or low reputation.
 */
package net.mellanex.dwarfstyranny.world.inventory;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.mellanex.dwarfstyranny.entity.DwarfReputationReaction;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModMenus;
import net.mellanex.dwarfstyranny.quest.QuestManager;
import net.mellanex.dwarfstyranny.quest.QuestOffer;

/**
 * Quest board of a dwarf king. The server rolls the offers when the menu opens and sends them in
 * the open data, so both sides hold the same list. Buttons 0 to 2 accept or claim that offer and
 * buttons 100 to 102 abandon it; QuestManager closes the menu after either.
 */
public class QuestGuiMenu extends AbstractContainerMenu {
	/**
	 * Number of offers requested from QuestManager; the menu itself trusts the count written in
	 * the data.
	 */
	public static final int OFFER_COUNT = 3;
	/**
	 * Button 101, for example, abandons offer 1.
	 */
	public static final int ABANDON_BUTTON_OFFSET = 100;
	public final Level world;
	public final Player entity;
	/**
	 * The king's block position when the board opened; not updated as the king moves.
	 */
	public int x, y, z;
	private final List<QuestOffer> offers = new ArrayList<>();
	private final int boundEntityId;
	private Entity boundEntity;

	/**
	 * Data layout: king position, a zero byte, the king's entity id, the offer count, then each
	 * offer as written by QuestOffer.write.
	 */
	public QuestGuiMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
		super(DwarfsTyrannyModMenus.QUEST_GUI.get(), id);
		this.entity = inv.player;
		this.world = inv.player.level();
		BlockPos pos = extraData.readBlockPos();
		this.x = pos.getX();
		this.y = pos.getY();
		this.z = pos.getZ();
		// Skips the zero byte from writeMenuData; reads must stay in the writer's exact order.
		extraData.readByte();
		this.boundEntityId = extraData.readVarInt();
		boundEntity = world.getEntity(boundEntityId);
		// The list length comes from the buffer, so the server decides how many offers exist.
		int count = extraData.readVarInt();
		for (int i = 0; i < count; i++)
			offers.add(QuestOffer.read(extraData));
		// The board has no slots of its own: 0-26 are the main inventory and 27-35 the hotbar.
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 9; column++) {
				// With no board slots, player inventory slot 9 lands at menu index 0.
				addSlot(new Slot(inv, column + (row + 1) * 9, 8 + column * 18, 84 + row * 18));
			}
		}
		for (int column = 0; column < 9; column++) {
			addSlot(new Slot(inv, column, 8 + column * 18, 142));
		}
	}

	/**
	 * Opens the board at once, so player.containerMenu is this menu when the call returns.
	 */
	public static void open(ServerPlayer player, LivingEntity king) {
		// Offers are rolled once, before openMenu, and the same list feeds both the server menu
		// and the client payload; the lambda passed last writes the client's data with the same
		// method, so the two sides agree.
		List<QuestOffer> offers = QuestManager.createOffers(player, king, OFFER_COUNT);
		player.openMenu(new MenuProvider() {
			@Override
			public Component getDisplayName() {
				return king.getDisplayName();
			}

			@Override
			public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
				// The server menu reads the same data the client receives.
				FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
				// A fresh buffer per call, written and then read from the start by the
				// constructor.
				writeMenuData(buffer, king, offers);
				return new QuestGuiMenu(id, inventory, buffer);
			}
		}, buffer -> writeMenuData(buffer, king, offers));
	}

	private static void writeMenuData(FriendlyByteBuf buffer, LivingEntity king, List<QuestOffer> offers) {
		// Position, zero byte, entity id, count, then the offers: the exact order the constructor
		// reads.
		buffer.writeBlockPos(king.blockPosition());
		buffer.writeByte(0);
		buffer.writeVarInt(king.getId());
		buffer.writeVarInt(offers.size());
		for (QuestOffer offer : offers)
			offer.write(buffer);
	}

	public QuestOffer getOffer(int index) {
		// Null for out-of-range indices, which clickMenuButton turns into a refused click, as with
		// button 3 or 103 when there are three offers.
		return index >= 0 && index < offers.size() ? offers.get(index) : null;
	}

	/**
	 * Read from the offers, since the player's quest data is not synced to the client.
	 */
	public boolean hasActiveQuest() {
		// False for an empty list.
		return offers.stream().anyMatch(QuestOffer::active);
	}

	public Entity getBoundEntity() {
		// The king may not have been loaded on the client when the menu was made.
		if (boundEntity == null)
			boundEntity = world.getEntity(boundEntityId);
		return boundEntity;
	}

	@Override
	public boolean clickMenuButton(Player player, int buttonId) {
		// Clicks are handled only on the server, and not once the board has stopped being valid.
		if (!(player instanceof ServerPlayer serverPlayer) || !stillValid(player))
			return false;
		// Every id from 100 up is an abandon; ids 3-99 and negative ids fall through to getOffer
		// and are refused.
		if (buttonId >= ABANDON_BUTTON_OFFSET) {
			QuestOffer offer = getOffer(buttonId - ABANDON_BUTTON_OFFSET);
			if (offer == null)
				return false;
			QuestManager.abandonQuest(serverPlayer, offer);
			return true;
		}
		QuestOffer offer = getOffer(buttonId);
		if (offer == null)
			return false;
		QuestManager.handleOfferClick(serverPlayer, offer);
		return true;
	}

	@Override
	public boolean stillValid(Player player) {
		if (world.isClientSide)
			return true;
		// Goes through getBoundEntity, so a king that was not found at opening can still be found
		// later.
		Entity king = getBoundEntity();
		// The board closes when the king dies, changes level or is more than 8 blocks away (64
		// squared), or when the player falls to the -5 reputation at which the king refuses.
		return king != null && king.isAlive() && king.level() == player.level() && player.distanceToSqr(king) <= 64.0D
				&& DwarfReputationReaction.getReputation(player) > -5.0D;
	}

	@Override
	public ItemStack quickMoveStack(Player playerIn, int index) {
		if (index < 0 || index >= slots.size())
			return ItemStack.EMPTY;
		Slot sourceSlot = slots.get(index);
		if (!sourceSlot.hasItem())
			return ItemStack.EMPTY;
		ItemStack stackInSlot = sourceSlot.getItem();
		ItemStack originalStack = stackInSlot.copy();
		// Main inventory moves to the hotbar and the hotbar to the main inventory.
		if (index < 27) {
			if (!moveItemStackTo(stackInSlot, 27, 36, false))
				return ItemStack.EMPTY;
		} else if (!moveItemStackTo(stackInSlot, 0, 27, false)) {
			return ItemStack.EMPTY;
		}
		// A used-up stack is cleared through setByPlayer; a partial move only marks the slot
		// changed.
		if (stackInSlot.isEmpty()) {
			sourceSlot.setByPlayer(ItemStack.EMPTY);
		} else {
			sourceSlot.setChanged();
		}
		// An unchanged count means nothing moved, and EMPTY stops the caller's shift-click repeat.
		if (stackInSlot.getCount() == originalStack.getCount())
			return ItemStack.EMPTY;
		sourceSlot.onTake(playerIn, stackInSlot);
		return originalStack;
	}
}
