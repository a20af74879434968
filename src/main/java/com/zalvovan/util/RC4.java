package com.zalvovan.util;

public class RC4 {
    private final byte[] state = new byte[256];
    private int x;
    private int y;

    public RC4(String key) throws Exception {
        byte[] keyBytes = key.getBytes("UTF-8");
        for (int i = 0; i < 256; i++) {
            state[i] = (byte) i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = (j + state[i] + keyBytes[i % keyBytes.length]) & 0xff;
            swap(i, j);
        }
    }

    private void swap(int i, int j) {
        byte tmp = state[i];
        state[i] = state[j];
        state[j] = tmp;
    }

    public byte[] rc4(byte[] data) {
        byte[] out = new byte[data.length];
        for (int k = 0; k < data.length; k++) {
            x = (x + 1) & 0xff;
            y = (y + state[x]) & 0xff;
            swap(x, y);
            out[k] = (byte) (data[k] ^ state[(state[x] + state[y]) & 0xff]);
        }
        return out;
    }
}
