// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.item;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;

public enum ItemDisplayContext implements StringRepresentable {
	NONE,
	THIRD_PERSON_LEFT_HAND,
	THIRD_PERSON_RIGHT_HAND,
	FIRST_PERSON_LEFT_HAND,
	FIRST_PERSON_RIGHT_HAND,
	HEAD,
	GUI,
	GROUND,
	FIXED;

	@Override
	public String getSerializedName() {
		// Gives "third_person_left_hand"; the game uses names such as "thirdperson_lefthand".
		return name().toLowerCase(Locale.ROOT);
	}

	public boolean firstPerson() {
		return this == FIRST_PERSON_LEFT_HAND || this == FIRST_PERSON_RIGHT_HAND;
	}
}
