// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.attachment;

import java.util.function.Function;
import java.util.function.Supplier;

import com.mojang.serialization.Codec;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.common.util.INBTSerializable;

public final class AttachmentType<T> {
	static {
		AttachmentInternals.registerListeners();
	}

	final Function<IAttachmentHolder, T> defaultValueSupplier;
	final IAttachmentSerializer<?, T> serializer;
	final boolean copyOnDeath;
	final StreamCodec<? super RegistryFriendlyByteBuf, T> syncCodec;

	private AttachmentType(Builder<T> builder) {
		this.defaultValueSupplier = builder.defaultValueSupplier;
		this.serializer = builder.serializer;
		this.copyOnDeath = builder.copyOnDeath;
		this.syncCodec = builder.syncCodec;
	}

	public static <T> Builder<T> builder(Supplier<T> defaultValueSupplier) {
		return new Builder<>(holder -> defaultValueSupplier.get());
	}

	public static <S extends Tag, T extends INBTSerializable<S>> Builder<T> serializable(Supplier<T> defaultValueSupplier) {
		return serializable(holder -> defaultValueSupplier.get());
	}

	public static <S extends Tag, T extends INBTSerializable<S>> Builder<T> serializable(Function<IAttachmentHolder, T> defaultValueConstructor) {
		return new Builder<>(defaultValueConstructor).serialize(new IAttachmentSerializer<S, T>() {
			@Override
			public T read(IAttachmentHolder holder, S tag, HolderLookup.Provider provider) {
				T value = defaultValueConstructor.apply(holder);
				value.deserializeNBT(provider, tag);
				return value;
			}

			@Override
			public S write(T attachment, HolderLookup.Provider provider) {
				return attachment.serializeNBT(provider);
			}
		});
	}

	public static class Builder<T> {
		private final Function<IAttachmentHolder, T> defaultValueSupplier;
		private IAttachmentSerializer<?, T> serializer;
		private boolean copyOnDeath;
		private StreamCodec<? super RegistryFriendlyByteBuf, T> syncCodec;

		private Builder(Function<IAttachmentHolder, T> defaultValueSupplier) {
			this.defaultValueSupplier = defaultValueSupplier;
		}

		public <S extends Tag> Builder<T> serialize(IAttachmentSerializer<S, T> serializer) {
			this.serializer = serializer;
			return this;
		}

		public Builder<T> serialize(Codec<T> codec) {
			return serialize(new IAttachmentSerializer<Tag, T>() {
				@Override
				public T read(IAttachmentHolder holder, Tag tag, HolderLookup.Provider provider) {
					return codec.parse(provider.createSerializationContext(NbtOps.INSTANCE), tag).getOrThrow();
				}

				@Override
				public Tag write(T attachment, HolderLookup.Provider provider) {
					return codec.encodeStart(provider.createSerializationContext(NbtOps.INSTANCE), attachment).getOrThrow();
				}
			});
		}

		public Builder<T> copyOnDeath() {
			// No serializer is required here, while NeoForge's copyOnDeath throws
			// IllegalStateException when no serializer was set first.
			this.copyOnDeath = true;
			return this;
		}

		public Builder<T> sync(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
			this.syncCodec = streamCodec;
			return this;
		}

		public AttachmentType<T> build() {
			return new AttachmentType<>(this);
		}
	}
}
