package unnamed;

/** An audio output a call can be routed to, known by its name (AudioSwitch AudioDevice). */
public abstract class AudioDevice {
    public abstract String getName();
}
