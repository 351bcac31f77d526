// Stand-in for the licence library's codec, which is not to be had: Base64 text to bytes.
package com.license.util;

import java.util.Base64;

public class StringByteCodec {
    public static byte[] toBytes(String text) {
        return Base64.getMimeDecoder().decode(text);
    }
}
