package com.adyen.threeds2.internal;

import com.adyen.threeds2.CompletionEvent;
import com.adyen.threeds2.ProtocolErrorEvent;
import com.adyen.threeds2.RuntimeErrorEvent;
import com.adyen.threeds2.internal.api.challenge.model.Challenge;

/**
 * Hears how a challenge started by ThreeDS2ChallengeHandler goes on, on the main thread.
 */
public interface ChallengeStatusListener {

    void processing();

    void received(Challenge challenge);

    void completed(CompletionEvent completionEvent);

    void cancelled();

    void timedout();

    void protocolError(ProtocolErrorEvent protocolErrorEvent);

    void runtimeError(RuntimeErrorEvent runtimeErrorEvent);
}
