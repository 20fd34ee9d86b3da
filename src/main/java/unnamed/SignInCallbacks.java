package unnamed;

import android.os.Handler;

/** Receives the sign-in service's answers; the response is delivered on handler's thread. */
public abstract class SignInCallbacks extends SignInServiceStub {
    public Handler handler;

    public abstract void onSignInComplete(ResultPayload payload);
}
