/*
 * Converts messages between Java values and JSON text held in byte buffers, going through
 * TextCodec in both directions. Null maps to null both ways. Encoding normalizes the value first.
 * Decoding accepts exactly one JSON value and turns every parse problem into
 * IllegalArgumentException.
 */
package unnamed;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class JsonMessageCodec implements MessageCodec {

    public static final JsonMessageCodec INSTANCE = new JsonMessageCodec();

    @Override
    public final ByteBuffer encodeMessage(Object message) {

        ByteBuffer encodedMessage;

        if (message == null) {

            encodedMessage = null;

        } else {

            Object normalizedMessage =
                    Lists2.normalize(message);

            String jsonString;

            // A bare string is quoted and escaped so it is sent as a JSON string literal: a"b
            // becomes "a\"b". Every other normalized value is written as its toString output.
            if (normalizedMessage instanceof String) {

                String encodedString = JSONObject.quote((String) normalizedMessage);

                encodedMessage = TextCodec.encode(encodedString);

            } else {

                jsonString = normalizedMessage.toString();

                encodedMessage = TextCodec.encode(jsonString);

            }

        }

        return encodedMessage;

    }

    @Override
    public final Object decodeMessage(ByteBuffer byteBuffer) {

        Object resultObject = null;

        if (byteBuffer != null) {

            try {

                String text = TextCodec.decode(byteBuffer);

                JSONTokener jsonTokener = new JSONTokener(text);

                Object jsonValue = jsonTokener.nextValue();

                // Content left after the first value, as in "1 2", makes the whole message invalid
                // instead of being ignored.
                boolean isRemaining = jsonTokener.more();

                if (isRemaining) {

                    throw new IllegalArgumentException("Invalid JSON");

                } else {

                    resultObject = jsonValue;

                }

            } catch (JSONException e) {

                // Rethrowing as IllegalArgumentException means callers catch one exception type
                // for every kind of bad input.
                throw new IllegalArgumentException("Invalid JSON", e);

            }

        }

        return resultObject;

    }

}
