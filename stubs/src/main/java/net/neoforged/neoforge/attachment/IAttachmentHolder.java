// Stand-in for NeoForge's interface: only what this mod calls, with plain behaviour.
package net.neoforged.neoforge.attachment;

import java.util.Optional;
import java.util.function.Supplier;

public interface IAttachmentHolder {
	<T> T getData(AttachmentType<T> type);

	default <T> T getData(Supplier<AttachmentType<T>> type) {
		return getData(type.get());
	}

	<T> Optional<T> getExistingData(AttachmentType<T> type);

	default <T> T getExistingDataOrNull(AttachmentType<T> type) {
		return getExistingData(type).orElse(null);
	}

	<T> T setData(AttachmentType<T> type, T data);

	<T> T removeData(AttachmentType<T> type);

	void syncData(AttachmentType<?> type);
}
