package qosi.fr.usingqosiframework.util;

import android.text.TextUtils;
import android.util.Patterns;

import qosi.fr.usingqosiframework.data.model.social.User;

/** String checks: names compared without case, and the sign-up form's rules. */
public final class StringUtil {

    /** Shortest password the sign-up form accepts. */
    public static final int PASSWORD_MIN_LENGTH = 8;

    private StringUtil() {
    }

    /** Equal ignoring case; two nulls are equal, a null and a string are not. */
    public static boolean equalsIgnoreCase(String a, String b) {
        if (a == null || b == null) return a == b;
        return a.equalsIgnoreCase(b);
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** At least PASSWORD_MIN_LENGTH characters, with a letter and a digit. */
    public static boolean isValidPAssword(String password) {
        if (password == null || password.length() < PASSWORD_MIN_LENGTH) return false;
        boolean letter = false, digit = false;
        for (char c : password.toCharArray()) {
            if (Character.isLetter(c)) letter = true;
            else if (Character.isDigit(c)) digit = true;
        }
        return letter && digit;
    }

    public static boolean isPasswordEquals(String password, String confirmation) {
        return password != null && password.equals(confirmation);
    }

    /** Every field of the sign-up form passes its rule. */
    public static boolean isUserSignupFormValid(User user) {
        return user != null
                && isValidEmail(user.getEmail())
                && isValidPAssword(user.getPassword())
                && isPasswordEquals(user.getPassword(), user.getConfirmPassword())
                && !TextUtils.isEmpty(user.getFirstName())
                && !TextUtils.isEmpty(user.getLastName());
    }
}
