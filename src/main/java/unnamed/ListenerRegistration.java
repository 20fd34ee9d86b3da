package unnamed;

public final class ListenerRegistration {

  public final BinaryMessenger messenger;
  public final String name;
  public final MethodCodec codec;

  /**
   * Always uses StandardMethodCodec.INSTANCE; no codec can be passed in.
   */
  public ListenerRegistration(BinaryMessenger messenger, String name) {
   MethodCodec codec = StandardMethodCodec.INSTANCE;
   this.messenger = messenger;
   this.name = name;
   this.codec = codec;
  }

  public final void setListener(EventStreamHandler handler) {
   BundleFileStore wrapper;
   // A null handler registers null for the name instead of a wrapper.
   if(handler == null) {
      wrapper = null;
   } else {
    wrapper = new BundleFileStore(this, handler);
   }

   this.messenger.setMessageHandler(this.name, wrapper);
  }
}
