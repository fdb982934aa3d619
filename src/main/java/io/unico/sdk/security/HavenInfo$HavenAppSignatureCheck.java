package io.unico.sdk.security;

import java.util.Map;

/**
 * Answers a yes-or-no verify call from a user id and a map of arbitrary custom data.
 */
public interface HavenInfo$HavenAppSignatureCheck {

    public boolean verify(String userId, Map<Object, ? extends Object> customData);
}
