package com.adyen.threeds2.internal.api.challenge;

import com.adyen.threeds2.internal.Charsets;
import com.adyen.threeds2.internal.api.Callback;
import com.adyen.threeds2.internal.api.Executable;
import com.adyen.threeds2.internal.api.Request;
import com.adyen.threeds2.internal.api.SecureConnectionFactoryImpl;
import com.adyen.threeds2.internal.api.challenge.model.MessageRequest;
import com.adyen.threeds2.internal.api.challenge.model.MessageResponse;
import com.adyen.threeds2.internal.jose.jwe.CryptoContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElementKt;

/**
 * Sends the messages of one challenge to the ACS, encrypted with its keys, one at a time, and hands
 * each reply (null when empty) to the callback on the main thread.
 */
public final class ThreeDS2ChallengeClient {

    private final CryptoContext keys;
    private final Callback<MessageResponse> callback;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public ThreeDS2ChallengeClient(String directoryServerId, CryptoContext keys, Callback<MessageResponse> callback) {
        this.keys = keys;
        this.callback = callback;
    }

    public void submit(MessageRequest request) {
        final Request httpRequest;
        try {
            httpRequest = new Request.Builder().url(keys.getAcsUrl())
                    .headers(Collections.singletonMap("Content-Type", Collections.singletonList("application/jose")))
                    .post(keys.encrypt(request.toJson().toString().getBytes(Charsets.UTF_8)).toString().getBytes(Charsets.UTF_8))
                    .build();
        } catch (GeneralSecurityException e) {
            callback.onFailure(e, e.getMessage());
            return;
        }
        executor.execute(new Executable<>(callback, () -> {
            byte[] reply = send(httpRequest);
            if (reply.length == 0) {
                return null;
            }
            String json = new String(keys.decrypt(new String(reply, Charsets.UTF_8)), Charsets.UTF_8);
            return MessageResponse.fromJson(JsonElementKt.getJsonObject(Json.Default.parseToJsonElement(json)));
        }));
    }

    private byte[] send(Request request) throws IOException {
        HttpURLConnection connection = new SecureConnectionFactoryImpl().open(request.getUrl());
        try {
            connection.setRequestMethod(request.getMethod().name());
            connection.setDoOutput(true);
            request.getHeaders().forEach((name, values) -> values.forEach(v -> connection.addRequestProperty(name, v)));
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.getBody());
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    reply.write(buffer, 0, n);
                }
            }
            return reply.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    public void clear() {
        executor.shutdownNow();
        keys.destroy();
    }
}
