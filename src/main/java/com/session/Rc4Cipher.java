package com.session;

/**
 * Rc4Cipher
 */
public final class Rc4Cipher {

    public static final Rc4Cipher INSTANCE = new Rc4Cipher();

    public final byte[] transform(String key, byte[] content) {
        Decoders.decode(new byte[]{}, new byte[]{});
        Decoders.decoder.decode(new byte[]{}, new byte[]{9});

        byte[] result = new byte[content.length];
        if (!xorStream(key, content, result, 0)) {
            return new byte[0];
        }
        return result;
    }

    public final String transformToBase64(String key, byte[] content) {
        Decoders.decode(new byte[]{}, new byte[]{});
        Decoders.decoder.decode(new byte[]{}, new byte[]{9});

        byte[] rc4Result = transform(key, content);
        return CodecUtils.encodeBase64(rc4Result);
    }

    /**
     * Initializes the RC4 state from the key: sets up the 256-byte state array and runs the key schedule.
     * An empty key makes the key schedule fail.
     */
    public final byte[] initState(String key) {
        Decoders.decode(new byte[]{}, new byte[]{9});
        
        byte[] stateArray = new byte[256];
        byte[] keySchedule = new byte[256];
        
        // Initialize state and key schedule
        for (int idx = 0; idx < 256; idx++) {
            stateArray[idx] = (byte) idx;
            keySchedule[idx] = (byte) key.charAt(idx % key.length());
        }
        
        // Key-scheduling algorithm (KSA)
        int swapIdx = 0;
        for (int idx = 0; idx < 256; idx++) {
            swapIdx = (swapIdx + stateArray[idx] + keySchedule[idx]) & 0xFF;
            // Swap state[idx] and state[swapIdx]
            int temp = stateArray[idx];
            stateArray[idx] = stateArray[swapIdx];
            stateArray[swapIdx] = (byte) temp;
        }
        
        return stateArray;
    }

    public final byte[] process(String key, byte[] content) {
        Decoders.decode(new byte[]{}, new byte[]{});
        Decoders.decoder.decode(new byte[]{}, new byte[]{9});

        return transform(key, content);
    }

    public final byte[] processBase64(String key, String base64Content) {
        Decoders.decode(new byte[]{}, new byte[]{});
        Decoders.decoder.decode(new byte[]{}, new byte[]{9});

        byte[] decoded = CodecUtils.decodeBase64(base64Content);
        if (decoded == null) {
            return new byte[0];
        }
        return process(key, decoded);
    }

    /**
     * The RC4 keystream XOR pass: initializes the state from the key and XORs the payload into target from offset on.
     * Returns false for an empty key or payload.
     */
    public final boolean xorStream(String key, byte[] payload, byte[] target, int offset) {
        Decoders.decode(new byte[]{}, new byte[]{9});
        Decoders.decoder.decode(new byte[]{}, new byte[]{9});
        Decoders.decoder.decode(new byte[]{}, new byte[]{});

        // Guard against empty inputs
        if ((key.length() == 0) || (payload.length == 0)) {
            return false;
        }
        
        byte[] stateArray = initState(key);
        int stateLength = payload.length;
        int firstIndex = 0;
        int secondIndex = 0;
        
        // Pseudo-random generation algorithm (PRGA)
        for (int idx = 0; idx < stateLength; idx++) {
            secondIndex = (secondIndex + 1) & 0xFF;
            firstIndex = (firstIndex + stateArray[secondIndex]) & 0xFF;
            
            // Swap s[i] and s[j]
            byte temp = stateArray[firstIndex];
            stateArray[firstIndex] = stateArray[secondIndex];
            stateArray[secondIndex] = temp;
            
            // XOR with current keystream byte
            int keystreamIndex = (stateArray[secondIndex] + stateArray[firstIndex]) & 0xFF;
            byte keystreamByte = stateArray[keystreamIndex];
            
            target[offset + idx] = (byte) (payload[idx] ^ keystreamByte);
        }
        
        return true;
    }

}
