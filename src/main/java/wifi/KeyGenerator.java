/*
 * Generates random key strings. generateKey joins five base-36 renderings of 128-bit SecureRandom
 * numbers and cuts the result to count characters. Depending on option, the result is either
 * upper-cased or first passed through scrambleKey, which swaps in symbols and upper-cases even
 * positions.
 */
package wifi;

import java.math.BigInteger;
import java.security.SecureRandom;

public class KeyGenerator {
    private static final SecureRandom random = new SecureRandom();

    /**
     * Each token has at most 25 characters because 36^25 exceeds 2^128, so the joined string holds
     * up to 125. A count larger than the joined length makes substring throw. Option 0 upper-cases
     * the key, and any other value scrambles it.
     */
    public static String generateKey(int count, int option) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            builder.append(randomToken());
        }

        String result;
        switch (option) {
            case 0:
                result = builder.substring(0, count).toUpperCase();
                break;
            default:
                result = scrambleKey(builder.toString()).substring(0, count);
                break;
        }

        return result;
    }

    private static String randomToken() {
        return new BigInteger(128, random).toString(36);
    }

    // Upper-cases even positions and puts a special sign in place of a character after a random run length
    private static String scrambleKey(String key) {
        String specialSigns = "?@#~!$%^&*()_+-=./<>";

        int randomPos = randomIndex();
        StringBuilder builder = new StringBuilder();
        int count = 0;
        for (int i = 0; i < key.length(); i++) {
            // When the run reaches randomPos, the source character at i is dropped and the sign at
            // index randomPos is written instead. For example, with randomPos 2 on the first run,
            // positions 0 and 1 are kept and position 2 becomes '#'.
            if (count == randomPos) {
                builder.append(specialSigns.charAt(randomPos));
                randomPos = randomIndex();
                count = 0;
            } else {
                if (i % 2 == 0) {
                    builder.append(String.valueOf(key.charAt(i)).toUpperCase());
                } else {
                    builder.append(key.charAt(i));
                }
            }

            count++;
        }

        return builder.toString();
    }

    /**
     * Only the last of the five draws is returned: an index from 0 to 19 into the 20 signs.
     */
    private static int randomIndex() {
        int res = 0;
        for (int i = 0; i < 5; i++) {
            res = random.nextInt("?@#~!$%^&*()_+-=./<>".length());
        }

        return res;
    }
}
