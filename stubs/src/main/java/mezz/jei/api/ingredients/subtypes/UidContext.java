// Stand-in for JEI's API: only what this mod calls.
package mezz.jei.api.ingredients.subtypes;

public enum UidContext {
	Ingredient, Recipe
}
