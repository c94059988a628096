// Stand-in for FML's marker: an event of the mod bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
