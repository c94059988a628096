// Stand-in for DataFixerUpper's class: only what this mod calls, with plain behaviour.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.stream.Stream;

/** Ops that hand every call to another ops (the game's RegistryOps builds on it). */
public abstract class DelegatingOps<T> implements DynamicOps<T> {
	protected final DynamicOps<T> delegate;

	protected DelegatingOps(DynamicOps<T> delegate) {
		this.delegate = delegate;
	}

	@Override public T empty() { return delegate.empty(); }
	@Override public T createInt(int value) { return delegate.createInt(value); }
	@Override public T createFloat(float value) { return delegate.createFloat(value); }
	@Override public T createString(String value) { return delegate.createString(value); }
	@Override public T createList(Stream<T> input) { return delegate.createList(input); }
	@Override public T createMap(Stream<Pair<T, T>> map) { return delegate.createMap(map); }
	@Override public DataResult<Number> getNumberValue(T input) { return delegate.getNumberValue(input); }
	@Override public DataResult<String> getStringValue(T input) { return delegate.getStringValue(input); }
	@Override public DataResult<Stream<T>> getStream(T input) { return delegate.getStream(input); }
	@Override public DataResult<Stream<Pair<T, T>>> getMapValues(T input) { return delegate.getMapValues(input); }
}
