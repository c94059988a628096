// Stand-in for the game's enum: only what this mod calls.
package net.minecraft.client;

public enum CameraType {
	FIRST_PERSON, THIRD_PERSON_BACK;

	public boolean isFirstPerson() {
		return this == FIRST_PERSON;
	}
}
