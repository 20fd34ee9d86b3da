/*
 * Final subclass of DispatcherBase that declares no members of its own.
 */
package unnamed;

public final class DefaultDispatcher2 extends DispatcherBase {}
