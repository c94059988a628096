// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.world.level.block.state.properties.Property;

/** One point of a state space: its property values and links to its neighbours (one value changed). */
public abstract class StateHolder<O, S> {
	protected final O owner;
	private final Map<Property<?>, Comparable<?>> values;
	private Map<Property<?>, Map<Comparable<?>, S>> neighbours;

	protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
		this.owner = owner;
		this.values = values;
	}

	public <T extends Comparable<T>> S cycle(Property<T> property) {
		var possible = property.getPossibleValues().stream().toList();
		int i = possible.indexOf(getValue(property));
		return setValue(property, possible.get((i + 1) % possible.size()));
	}

	public Collection<Property<?>> getProperties() {
		return values.keySet();
	}

	public <T extends Comparable<T>> boolean hasProperty(Property<T> property) {
		return values.containsKey(property);
	}

	public <T extends Comparable<T>> T getValue(Property<T> property) {
		Comparable<?> value = values.get(property);
		if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
		return property.getValueClass().cast(value);
	}

	public <T extends Comparable<T>, V extends T> S setValue(Property<T> property, V value) {
		Map<Comparable<?>, S> row = neighbours == null ? null : neighbours.get(property);
		if (row == null) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
		S state = row.get(value);
		if (state == null) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner + ", it is not an allowed value");
		return state;
	}

	/** Links this state to the states that differ from it in one property. */
	void populateNeighbours(Map<Map<Property<?>, Comparable<?>>, S> all) {
		neighbours = new HashMap<>();
		for (Property<?> property : values.keySet()) {
			Map<Comparable<?>, S> row = new HashMap<>();
			for (Comparable<?> value : property.getPossibleValues()) {
				Map<Property<?>, Comparable<?>> key = new HashMap<>(values);
				key.put(property, value);
				row.put(value, all.get(key));
			}
			neighbours.put(property, row);
		}
	}

	@Override
	public String toString() {
		String props = values.entrySet().stream().map(e -> e.getKey().getName() + "=" + valueName(e.getKey(), e.getValue())).collect(Collectors.joining(","));
		return owner + (props.isEmpty() ? "" : "[" + props + "]");
	}

	@SuppressWarnings("unchecked")
	private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
		return property.getName((T) value);
	}
}
