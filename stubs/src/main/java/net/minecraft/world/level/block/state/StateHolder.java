// Stand-in for the game's class: only what this mod calls, with plain behaviour.
package net.minecraft.world.level.block.state;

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

	public <T extends Comparable<T>> boolean hasProperty(Property<T> property) {
		return values.containsKey(property);
	}

	public <T extends Comparable<T>> T getValue(Property<T> property) {
		// A property the state lacks gives null here; the game throws IllegalArgumentException.
		return property.getValueClass().cast(values.get(property));
	}

	public Map<Property<?>, Comparable<?>> getValues() {
		return values;
	}

	public <T extends Comparable<T>, V extends T> S setValue(Property<T> property, V value) {
		// A missing property throws NullPointerException here and a value outside the property
		// gives null; the game throws IllegalArgumentException for both.
		return neighbours.get(property).get(value);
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
