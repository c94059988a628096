/*
 * Tests the blacksmith's reputation shop. A server-side ShopGuiMenu exposes four offers with
 * prices, and these are synced to the client menu behind ShopGuiScreen. A purchase goes through
 * the "button" command and leaves a feedback code on the menu. Reputation is spent only when the
 * item is delivered, either to the inventory or to an empty cursor when the inventory is full.
 * When the cursor is already taken, the purchase is refused and costs nothing.
 */
package net.mellanex.dwarfstyranny.quest;

import static net.mellanex.dwarfstyranny.quest.Host.reputation;
import static net.mellanex.dwarfstyranny.quest.Host.said;
import static net.mellanex.dwarfstyranny.quest.Host.summon;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mellanex.dwarfstyranny.TestHost;
import net.mellanex.dwarfstyranny.client.gui.ShopGuiScreen;
import net.mellanex.dwarfstyranny.world.inventory.ShopGuiMenu;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class ShopTest {
	@Test
	void aPurchaseNeedsReputationAtLeastThePriceAndSpendsIt() {
		BlockPos at = TestHost.fresh(23);
		int smith = summon("dwarfs_tyranny:dwarf_blacksmith", at.offset(0, 0, 2));
		TestHost.run("interact " + smith);
		ShopGuiMenu shop = (ShopGuiMenu) TestHost.player().containerMenu;
		// The client's screen shows the four offers and prices the server synced to its menu.
		ShopGuiMenu clientShop = (ShopGuiMenu) Minecraft.getInstance().player.containerMenu;
		assertInstanceOf(ShopGuiScreen.class, Minecraft.getInstance().screen);
		// Each of the four offers must be non-empty and match the client copy, both item and
		// price.
		for (int i = 0; i < 4; i++) {
			assertFalse(shop.getOfferStack(i).isEmpty());
			assertTrue(ItemStack.matches(shop.getOfferStack(i), clientShop.getOfferStack(i)));
			assertEquals(shop.getOfferPrice(i), clientShop.getOfferPrice(i));
		}
		ItemStack offer = shop.getOfferStack(0).copy();
		int price = shop.getOfferPrice(0);
		// One below the price is refused, the client receives the not-enough-reputation code, and
		// the inventory stays empty.
		TestHost.run("/dwarf reputation set Dev " + (price - 1));
		assertNotNull(said(TestHost.run("button 0"), "[button] 0 refused"));
		assertEquals(ShopGuiMenu.FEEDBACK_NOT_ENOUGH_REPUTATION, clientShop.getPurchaseFeedbackCode());
		assertTrue(TestHost.player().getInventory().isEmpty());
		// Exactly the price is enough, and the purchase leaves reputation at 0.
		TestHost.run("/dwarf reputation set Dev " + price);
		assertNotNull(said(TestHost.run("button 0"), "[button] 0 accepted"));
		assertTrue(ItemStack.matches(offer, TestHost.player().getInventory().getItem(0)));
		assertEquals(0, reputation());
	}

	@Test
	void aPurchaseThatDoesNotFitGoesToTheCursorAndOneThatFitsNowhereCostsNothing() {
		BlockPos at = TestHost.fresh(24);
		int smith = summon("dwarfs_tyranny:dwarf_blacksmith", at.offset(0, 0, 2));
		// Thirty-six full stacks fill every main inventory slot, so a purchase has nowhere to go
		// but the cursor.
		for (int i = 0; i < 36; i++)
			TestHost.run("/give minecraft:iron_ingot 64");
		TestHost.run("interact " + smith);
		ShopGuiMenu shop = (ShopGuiMenu) TestHost.player().containerMenu;
		// Picks an offer whose item differs from offer 0's, slot 1 or else slot 2, so it cannot
		// merge with the stack already on the cursor.
		int other = shop.getOfferStack(1).is(shop.getOfferStack(0).getItem()) ? 2 : 1;
		// The test assumes 5 covers the first offer's price.
		TestHost.run("/dwarf reputation set Dev 5");
		TestHost.run("button 0");
		assertTrue(ItemStack.matches(shop.getOfferStack(0), shop.getCarried()));
		assertEquals(ShopGuiMenu.FEEDBACK_SUCCESS_CURSOR, shop.getPurchaseFeedbackCode());
		// Reset to 5 so the last check can show that the refused purchase spent nothing.
		TestHost.run("/dwarf reputation set Dev 5");
		assertNotNull(said(TestHost.run("button " + other), "[button] " + other + " refused"));
		assertEquals(ShopGuiMenu.FEEDBACK_CURSOR_OCCUPIED, shop.getPurchaseFeedbackCode());
		assertEquals(5, reputation());
	}
}
