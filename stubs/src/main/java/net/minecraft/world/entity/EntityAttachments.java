// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.entity;

// Nothing here reads attachment points (where passengers sit, where a name tag floats): none are kept.
public final class EntityAttachments {
	/**
	 * The game builds default attachments from the size; here every size shares this one empty
	 * instance.
	 */
	static final EntityAttachments NONE = new EntityAttachments();

	private EntityAttachments() {
	}
}
