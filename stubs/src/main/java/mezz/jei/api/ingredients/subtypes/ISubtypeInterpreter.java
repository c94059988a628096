// Stand-in for JEI's API: only what this mod calls.
package mezz.jei.api.ingredients.subtypes;

public interface ISubtypeInterpreter<T> {
	Object getSubtypeData(T ingredient, UidContext context);

	String getLegacyStringSubtypeInfo(T ingredient, UidContext context);
}
