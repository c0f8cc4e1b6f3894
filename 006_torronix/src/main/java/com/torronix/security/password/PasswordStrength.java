/*
 * Judges a password strong when it has at least 8 chars, at least one digit and at least one char
 * that is neither a letter nor a digit; for example, "abcdefg1!" passes and "abcdefgh1" fails.
 */
package com.torronix.security.password;

public final class PasswordStrength {

    private PasswordStrength() { }

    public static boolean isStrongPassword(String password) {
        // A null String throws NullPointerException here, while isStrongPasswordChars returns
        // false for a null array.
        return isStrongPasswordChars(password.toCharArray());
    }

    public static boolean isStrongPasswordChars(char[] suspectPassword) {
        if (suspectPassword == null || suspectPassword.length < 8) {
            return false;
        }

        int digitCount = 0;
        int specialCharCount = 0;

        for (char c : suspectPassword) {
            if (Character.isDigit(c)) {
                ++digitCount;
            } else if (!Character.isLetterOrDigit(c)) {
                ++specialCharCount;
            }
        }

        return digitCount > 0 && specialCharCount > 0;
    }

}
