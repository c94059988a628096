// Stand-in for NeoForge's class: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Holds the data attachments of an entity or a block entity (both extend it). */
public abstract class AttachmentHolder implements IAttachmentHolder {
	public static final String ATTACHMENTS_NBT_KEY = "neoforge:attachments";

	private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

	@Override
	@SuppressWarnings("unchecked")
	public final <T> T getData(AttachmentType<T> type) {
		T value = (T) attachments.get(type);
		if (value == null) {
			value = type.defaultValueSupplier.apply(this);
			attachments.put(type, value);
		}
		return value;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final <T> Optional<T> getExistingData(AttachmentType<T> type) {
		return Optional.ofNullable((T) attachments.get(type));
	}

	@Override
	@SuppressWarnings("unchecked")
	public final <T> T setData(AttachmentType<T> type, T data) {
		// A null data value is stored here, while NeoForge's setData rejects null with an
		// exception.
		T previous = (T) attachments.put(type, data);
		if (type.syncCodec != null)
			syncData(type);
		return previous;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final <T> T removeData(AttachmentType<T> type) {
		T previous = (T) attachments.remove(type);
		if (previous != null && type.syncCodec != null)
			syncData(type);
		return previous;
	}

	@Override
	public final void syncData(AttachmentType<?> type) {
		AttachmentSync.syncUpdate(this, type);
	}

	final Iterable<AttachmentType<?>> attachmentTypes() {
		return List.copyOf(attachments.keySet());
	}

	// Returns null when no attachment is saved.
	public final CompoundTag serializeAttachments(HolderLookup.Provider provider) {
		CompoundTag tag = null;
		for (Map.Entry<AttachmentType<?>, Object> entry : attachments.entrySet()) {
			Tag written = write(entry.getKey(), entry.getValue(), provider);
			if (written == null)
				continue;
			if (tag == null)
				tag = new CompoundTag();
			tag.put(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(entry.getKey()).toString(), written);
		}
		return tag;
	}

	public final void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
		for (String key : tag.getAllKeys()) {
			AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(key));
			// Unknown or non-serializable keys are skipped silently here; NeoForge logs an error
			// for each before skipping it.
			if (type == null || type.serializer == null)
				continue;
			attachments.put(type, read(type, tag.get(key), provider));
		}
	}

	// Copies the serializable attachments the filter accepts, through their serializer.
	static void copyAttachments(HolderLookup.Provider provider, AttachmentHolder from, AttachmentHolder to, Predicate<AttachmentType<?>> filter) {
		for (Map.Entry<AttachmentType<?>, Object> entry : from.attachments.entrySet()) {
			AttachmentType<?> type = entry.getKey();
			if (type.serializer == null || !filter.test(type))
				continue;
			Tag written = write(type, entry.getValue(), provider);
			if (written != null)
				to.attachments.put(type, to.read(type, written, provider));
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> Tag write(AttachmentType<T> type, Object value, HolderLookup.Provider provider) {
		return type.serializer == null ? null : ((IAttachmentSerializer<Tag, T>) type.serializer).write((T) value, provider);
	}

	@SuppressWarnings("unchecked")
	private <T> T read(AttachmentType<T> type, Tag tag, HolderLookup.Provider provider) {
		return ((IAttachmentSerializer<Tag, T>) type.serializer).read(this, tag, provider);
	}
}
