/*
 * Encodes a client info record into an encoder context as two named fields. The client type is the
 * same Android Firebase value for every record, and the Android client info is copied from the
 * record.
 */
package unnamed;

import java.io.IOException;

public final class ClientInfoEncoder implements ObjectEncoder {
    public static final ClientInfoEncoder INSTANCE = new ClientInfoEncoder();
    public static final FieldDescriptor CLIENT_TYPE_KEY = FieldDescriptor.of("clientType");
    public static final FieldDescriptor CLIENT_INFO_KEY = FieldDescriptor.of("androidClientInfo");

    @Override
    public final void encode(Object source, Object destination) throws IOException {
        ClientInfoRecord clientInfo = (ClientInfoRecord) source;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) destination;
        objectEncoderContext.addObject(CLIENT_TYPE_KEY, ClientPlatform.ANDROID_FIREBASE);
        // The source must be an AndroidClientInfoRecord at runtime, or this cast throws
        // ClassCastException.
        objectEncoderContext.addObject(CLIENT_INFO_KEY, ((AndroidClientInfoRecord) clientInfo).androidClientInfo);
    }
}
