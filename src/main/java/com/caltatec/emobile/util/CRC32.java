/*
 * Computes the reflected CRC-32 bit by bit over the array last given to update; update must come
 * before getValue, and a later update replaces the data rather than extending it.
 */
package com.caltatec.emobile.util;

public class CRC32 {

    byte[] buf;

    public void update(byte[] buf) {
        this.buf = buf;
    }

    public int getValue() {
        int crc = 0xFFFFFFFF;           // initial contents of LFSR
        int poly = 0xedb88320;   // reverse polynomial

        for (int i = 0; i < buf.length; i++) {
            // Masking to 0xff drops the byte's sign extension, so only eight bits of input enter
            // the shift loop.
            int temp = (crc ^ buf[i]) & 0xff;

            // read 8 bits one at a time
            for (int j = 0; j < 8; j++) {
                if ((temp & 1) == 1) {
                    temp = (temp >>> 1) ^ poly;
                } else {
                    temp = (temp >>> 1);
                }
            }
            crc = (crc >>> 8) ^ temp;
        }

        // flip bits
        crc = crc ^ 0xffffffff;

        return crc;
    }
    
    
    public static void main(String[] param) {
        CRC32 c;
        c = new CRC32();
        c.update("123456789".getBytes());
        System.out.println("" + c.getValue());
    }

}
