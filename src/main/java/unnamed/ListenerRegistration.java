package unnamed;

public final class ListenerRegistration {

  public final BinaryMessenger channel;
  public final String action;
  public final MethodCodec executor;

  /**
   * Always uses StandardMethodCodec.INSTANCE; no codec can be passed in.
   */
  public ListenerRegistration(BinaryMessenger channel, String action) {
   MethodCodec codec = StandardMethodCodec.INSTANCE;
   this.channel = channel;
   this.action = action;
   this.executor = codec;
  }

  public final void setListener(EventStreamHandler handler) {
   BundleFileStore wrapper;
   // A null handler registers null for the action instead of a wrapper.
   if(handler == null) {
      wrapper = null;
   } else {
    wrapper = new BundleFileStore(this, handler);
   }

   this.channel.setMessageHandler(this.action, wrapper);
  }
}
