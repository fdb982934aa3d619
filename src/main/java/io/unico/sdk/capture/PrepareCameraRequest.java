/*
 * Collects the parts of one request: a data array, byte chunks placed at numeric addresses, and up
 * to five getCode entries stored in the slot each entry reports for itself. equals compares all of
 * these, including the byte order given at construction.
 */
package io.unico.sdk.capture;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

class PrepareCameraRequest {

    /**
     * Five slots, indexed by each entry's own onUserClosedCameraManually value.
     */
    private final getCode[] codes = new getCode[5];
    private ArrayList<byte[]> chunks = new ArrayList<>();
    private byte[] data;
    private final ByteOrder byteOrder;

    PrepareCameraRequest(ByteOrder byteOrder) {
        this.byteOrder = byteOrder;
    }

    protected void onUserClosedCameraManually(byte[] data) {
        // Keeps the caller's array itself, so later changes to that array show up here and in
        // equals.
        this.data = data;
    }
    protected void onSystemChangedTypeCameraTimeoutFaceInference(int addr, byte[] chunk) {
        if(addr < chunks.size()) {
            chunks.set(addr, chunk);
        } else {
            // Pads with nulls so that the chunk lands exactly at index addr; for example, with
            // size 2 and addr 5, indexes 2 to 4 become null and the chunk goes to 5.
            for(int i=chunks.size();i<addr;i++) {
                chunks.add(null);
            }
            chunks.add(chunk);
        }
    }

    protected void onSystemClosedCameraTimeoutSession(getCode code) {
       // A slot value outside 0 to 4 throws ArrayIndexOutOfBoundsException; a second entry with
       // the same slot replaces the first.
       codes[code.onUserClosedCameraManually()] = code;
    }

    protected getCode onErrorAcessoBio(int idx) {
        // The slot is returned only when getCameraType.onErrorAcessoBio accepts the index;
        // otherwise null, even if the slot is filled.
        if(getCameraType.onErrorAcessoBio(idx)) {
           return codes[idx];
        } else {
           return null;
        }
    }

    protected getCameraType AcessoBioListener(short id, int idx) {
        // Unlike onErrorAcessoBio, this skips the index check, so any index from 0 to 4 is read
        // directly.
        getCode code = codes[idx];
        return (code == null) ? null : code.onSystemChangedTypeCameraTimeoutFaceInference(id);
    }

    private static final byte[] EMPTY_A = new byte[0];
    private static final byte[] EMPTY_B = new byte[0];
    private static final byte[] EMPTY_C = new byte[0];

    @Override
    public boolean equals(Object other) {
        if(this == other) return true;
        if(other == null) return false;
        if(!(other instanceof PrepareCameraRequest)) return false;
        PrepareCameraRequest that = (PrepareCameraRequest)other;
        // ByteOrder has just two shared instances, so comparing by reference is enough.
        if(that.byteOrder != this.byteOrder ||
                that.chunks.size() != this.chunks.size() ||
                !Arrays.equals(that.data,this.data)) return false;
        for(int i=0;i<this.chunks.size();i++)
            if(!Arrays.equals(that.chunks.get(i),this.chunks.get(i))) return false;
        for(int i=0;i<5;i++) {
            // Slots are read through onErrorAcessoBio, so slots it rejects count as null on both
            // sides and never make the objects differ.
            getCode a = that.onErrorAcessoBio(i);
            getCode b = this.onErrorAcessoBio(i);
            if(a != b) {
                // If a is non-null and b is null, a.equals(null) decides the result.
                if(a == null || !a.equals(b)) { return false; }
            }
        }
        return true;
    }
}
