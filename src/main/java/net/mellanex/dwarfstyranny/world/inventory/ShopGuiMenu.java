/*
 * Menu for trading with a dwarf seller: four display-only offer slots filled with the day's
 * offers, followed by the player's main inventory and hotbar. Prices and the outcome of the last
 * purchase reach the client through synced data slots. A purchase arrives as a menu button click
 * on the server, which checks the seller, offer and reputation. It then places the item in the
 * inventory or on the cursor, deducts reputation and records feedback. Offers reload when the
 * in-game day changes, checked before each purchase and on every broadcast.
 */
package net.mellanex.dwarfstyranny.world.inventory;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;
import net.mellanex.dwarfstyranny.advancement.ModAdvancements;
import net.mellanex.dwarfstyranny.entity.DwarfReputationReaction;
import net.mellanex.dwarfstyranny.init.DwarfsTyrannyModMenus;
import net.mellanex.dwarfstyranny.network.DwarfsTyrannyModVariables;
import net.mellanex.dwarfstyranny.shop.DwarfShopOfferManager;

public class ShopGuiMenu extends AbstractContainerMenu implements DwarfsTyrannyModMenus.MenuAccessor {
	/**
	 * Values stored in purchaseFeedback index 0.
	 */
	public static final int FEEDBACK_NONE=0,FEEDBACK_SUCCESS_INVENTORY=1,FEEDBACK_SUCCESS_CURSOR=2,FEEDBACK_NOT_ENOUGH_REPUTATION=3,FEEDBACK_OFFER_UNAVAILABLE=4,FEEDBACK_CURSOR_OCCUPIED=5;
	public final Map<String, Object> menuState = new HashMap<String, Object>() {
		@Override
		public Object put(String key, Object value) {
			// Once 14 keys are held, new keys are refused and null is returned; existing keys can
			// still be replaced.
			if (!containsKey(key) && size() >= 14)
				return null;
			return super.put(key, value);
		}
	};
	public final Level world;
	public final Player entity;
	public int x, y, z;
	private final ItemStackHandler offers=new ItemStackHandler(4);
	private final SimpleContainerData offerPrices=new SimpleContainerData(4);
	/**
	 * Index 0 holds the feedback code and 1 the offer slot. Index 2 is a counter raised on every
	 * result, so the client can tell a repeated identical result from a stale one.
	 */
	private final SimpleContainerData purchaseFeedback=new SimpleContainerData(3);
	private final Map<Integer, Slot> customSlots = new HashMap<>();
	private Entity boundEntity;
	private int boundEntityId = -1;
	/**
	 * Day number of the loaded offers; Long.MIN_VALUE matches no real day, so the first refresh
	 * always loads.
	 */
	private long offersDay=Long.MIN_VALUE;

	public ShopGuiMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
		super(DwarfsTyrannyModMenus.SHOPGUI.get(), id);
		this.entity = inv.player;
		this.world = inv.player.level();
		if (extraData != null) {
			BlockPos pos = extraData.readBlockPos();
			this.x = pos.getX();
			this.y = pos.getY();
			this.z = pos.getZ();
			// More than one byte left means a byte that is read and dropped, followed by the
			// seller's entity id as a var-int.
			if (extraData.readableBytes() > 1) {
				extraData.readByte();
				boundEntityId = extraData.readVarInt();
				boundEntity = world.getEntity(boundEntityId);
			}
		}
		// Offer slots go first so menu indices 0..3 equal offer indices, which quickMoveStack and
		// clickMenuButton rely on.
		customSlots.put(0,addSlot(createOfferSlot(0,98,10)));
		customSlots.put(1,addSlot(createOfferSlot(1,124,10)));
		customSlots.put(2,addSlot(createOfferSlot(2,98,38)));
		customSlots.put(3,addSlot(createOfferSlot(3,124,38)));
		// Menu indices 4..30 are inventory slots 9..35, and 31..39 are the hotbar slots 0..8.
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 9; column++) {
				addSlot(new Slot(inv, column + (row + 1) * 9, 8 + column * 18, 84 + row * 18));
			}
		}
		for (int column = 0; column < 9; column++) {
			addSlot(new Slot(inv, column, 8 + column * 18, 142));
		}
		addDataSlots(offerPrices);
		addDataSlots(purchaseFeedback);
		refreshDailyOffers();
	}

	/**
	 * Neither taking nor placing is allowed, so an offer can only be obtained through the purchase
	 * button.
	 */
	private Slot createOfferSlot(int index,int x,int y){return new SlotItemHandler(offers,index,x,y){@Override public boolean mayPickup(Player player){return false;}@Override public boolean mayPlace(ItemStack stack){return false;}};}
	/**
	 * Looks the seller up again by id when it was not found earlier, e.g. not yet loaded on the
	 * client.
	 */
	public Entity getSeller(){if(boundEntity==null&&boundEntityId>=0)boundEntity=world.getEntity(boundEntityId);return boundEntity;}
	public Component getSellerName(){Entity seller=getSeller();return seller==null?Component.empty():seller.getDisplayName();}
	public int getOfferPrice(int index){return index>=0&&index<4?offerPrices.get(index):0;}
	public ItemStack getOfferStack(int index){return index>=0&&index<4?offers.getStackInSlot(index):ItemStack.EMPTY;}
	public int getPurchaseFeedbackCode(){return purchaseFeedback.get(0);}
	public int getPurchaseFeedbackSlot(){return purchaseFeedback.get(1);}
	public int getPurchaseFeedbackSequence(){return purchaseFeedback.get(2);} 
	/**
	 * Raises the sequence and broadcasts at once so the client sees the result, then passes result
	 * through to the caller.
	 */
	private boolean finishWithFeedback(int code,int slot,boolean result){purchaseFeedback.set(0,code);purchaseFeedback.set(1,slot);purchaseFeedback.set(2,purchaseFeedback.get(2)+1);broadcastChanges();return result;}
	/**
	 * Counts room in the main inventory only. An empty slot offers a full stack and a matching
	 * stack offers its free space. For 20 items with a matching 50/64 stack and then an empty
	 * slot: 20-14=6, then 6-64 is at most 0, so true.
	 */
	private static boolean canFullyFitInInventory(Player player,ItemStack stack){int remaining=stack.getCount();for(ItemStack inventoryStack:player.getInventory().items){if(inventoryStack.isEmpty())remaining-=stack.getMaxStackSize();else if(ItemStack.isSameItemSameComponents(inventoryStack,stack))remaining-=Math.max(0,inventoryStack.getMaxStackSize()-inventoryStack.getCount());if(remaining<=0)return true;}return false;}
	/**
	 * Falls back to the cursor: an empty cursor takes the stack, and a matching cursor takes it
	 * only if the total fits. Otherwise nothing is placed and false is returned.
	 */
	private boolean placePurchasedStack(Player player,ItemStack stack){if(canFullyFitInInventory(player,stack))return player.getInventory().add(stack);ItemStack carried=getCarried();if(carried.isEmpty()){setCarried(stack);return true;}if(ItemStack.isSameItemSameComponents(carried,stack)&&carried.getCount()+stack.getCount()<=carried.getMaxStackSize()){carried.grow(stack.getCount());setCarried(carried);return true;}return false;}
	/**
	 * Runs only on the server with a resolved seller and a new day number. All four slots and
	 * prices are cleared first, so a seller with fewer offers leaves the rest empty with price 0.
	 */
	private void refreshDailyOffers(){if(!(world instanceof ServerLevel serverLevel))return;Entity seller=getSeller();if(seller==null)return;long currentDay=serverLevel.getDayTime()/24000L;if(currentDay==offersDay)return;offersDay=currentDay;for(int index=0;index<4;index=index+1){offers.setStackInSlot(index,ItemStack.EMPTY);offerPrices.set(index,0);}var dailyOffers=DwarfShopOfferManager.getDailyOffers(serverLevel,seller);for(int index=0;index<dailyOffers.size();index=index+1){var offer=dailyOffers.get(index);offers.setStackInSlot(index,offer.stack().copy());offerPrices.set(index,offer.price());}}
	/**
	 * Refreshing before syncing lets a day change show up while the menu stays open.
	 */
	@Override public void broadcastChanges(){refreshDailyOffers();super.broadcastChanges();}
	/**
	 * buttonId is the offer index 0..3.
	 */
	@Override public boolean clickMenuButton(Player player, int buttonId) {
		if (!(player instanceof ServerPlayer)) return false;
		if (buttonId<0||buttonId>=4) return false;
		getSeller();
		if(!stillValid(player))return finishWithFeedback(FEEDBACK_OFFER_UNAVAILABLE,buttonId,false);
		// A purchase made after the day changed uses the new day's offer.
		refreshDailyOffers();
		ItemStack purchasedStack=getOfferStack(buttonId).copy();
		int price=getOfferPrice(buttonId);
		if(purchasedStack.isEmpty()||price<1||price>5)return finishWithFeedback(FEEDBACK_OFFER_UNAVAILABLE,buttonId,false);
		var variables=player.getData(DwarfsTyrannyModVariables.PLAYER_VARIABLES);
		// Reputation must be positive and at least the price; 2.5 can buy price 2 but not price 3.
		if(variables.dwarfs_reputation<=0||variables.dwarfs_reputation<price)return finishWithFeedback(FEEDBACK_NOT_ENOUGH_REPUTATION,buttonId,false);
		// Checked before placing, since placing changes the inventory, to pick the matching
		// success code.
		boolean placedInInventory=canFullyFitInInventory(player,purchasedStack);
		if(!placePurchasedStack(player,purchasedStack))return finishWithFeedback(FEEDBACK_CURSOR_OCCUPIED,buttonId,false);
		ModAdvancements.award(player,"a_fair_trade");
		// Because reputation was at least the price, the result stays at or above 0.
		variables.dwarfs_reputation=Mth.clamp(variables.dwarfs_reputation-price,-5.0,5.0);
		variables.markSyncDirty();
		return finishWithFeedback(placedInInventory?FEEDBACK_SUCCESS_INVENTORY:FEEDBACK_SUCCESS_CURSOR,buttonId,true);
	}

	@Override
	public boolean stillValid(Player player) {
		// Only the server enforces the checks below.
		if (world.isClientSide)
			return true;
		Entity seller=getSeller();
		// Needs a live seller, reputation above -2, the same level, and a distance within 8 blocks
		// (64 squared).
		return seller!=null&&seller.isAlive()&&DwarfReputationReaction.getReputation(player)>-2.0
				&&seller.level()==player.level()&&player.distanceToSqr(seller)<=64.0D;
	}

	@Override
	public ItemStack quickMoveStack(Player playerIn, int index) {
		// Offer slots and out-of-range indices never shift-click.
		if (index < 4 || index >= slots.size())
			return ItemStack.EMPTY;
		Slot sourceSlot = slots.get(index);
		if (!sourceSlot.hasItem()) {
			return ItemStack.EMPTY;
		}
		ItemStack stackInSlot = sourceSlot.getItem();
		ItemStack originalStack = stackInSlot.copy();
		// Main inventory (4..30) moves into the hotbar (31..39), filling from its end; hotbar
		// moves into the main inventory.
		if (index < 31) {
			if (!moveItemStackTo(stackInSlot, 31, 40, true))
				return ItemStack.EMPTY;
		} else if (index >= 40) {
			return ItemStack.EMPTY;
		} else if (!moveItemStackTo(stackInSlot, 4, 31, false)) {
			return ItemStack.EMPTY;
		}
		if (stackInSlot.isEmpty()) {
			sourceSlot.setByPlayer(ItemStack.EMPTY);
		} else {
			sourceSlot.setChanged();
		}
		// Returning empty when nothing moved ends the caller's shift-click loop.
		if (stackInSlot.getCount() == originalStack.getCount())
			return ItemStack.EMPTY;
		sourceSlot.onTake(playerIn, stackInSlot);
		return originalStack;
	}

	@Override
	public Map<Integer, Slot> getSlots() {
		// Exposes only the four offer slots, read-only.
		return Collections.unmodifiableMap(customSlots);
	}

	@Override
	public Map<String, Object> getMenuState() {
		return menuState;
	}
}
