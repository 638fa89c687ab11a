/*
 * Stand-in for the security SDK's secure values (README: stand-ins): the value is kept masked with
 * a random key, as bits or, for the string kind ("IntStr"), as masked decimal text, never plain.
 */
package nmss.app;

import java.security.SecureRandom;

abstract class NmssSvBase {
    private final boolean asString;
    private final long key = new SecureRandom().nextLong();
    private long masked;
    private char[] maskedText;

    NmssSvBase(boolean asString) {
        this.asString = asString;
        store(0);
    }

    final void store(long bits) {
        if (asString) {
            maskedText = Long.toString(bits).toCharArray();
            for (int i = 0; i < maskedText.length; i++) {
                maskedText[i] ^= (char) (key >>> (i % 4 * 16));
            }
        } else {
            masked = bits ^ key;
        }
    }

    final long load() {
        if (!asString) {
            return masked ^ key;
        }
        char[] text = maskedText.clone();
        for (int i = 0; i < text.length; i++) {
            text[i] ^= (char) (key >>> (i % 4 * 16));
        }
        return Long.parseLong(new String(text));
    }

    public void release() {
        store(0);
    }
}
