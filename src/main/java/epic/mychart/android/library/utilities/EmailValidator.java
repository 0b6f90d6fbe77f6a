package epic.mychart.android.library.utilities;

import com.brivitra.patientengagement.core.utilities.ValidationUtil;

import epic.mychart.android.library.general.AuthenticateResponse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An email validator to verify email addresses.
 */
public final class EmailValidator
{
    /**
     * Private constructor to prevent instantiation of this class.
     */
    private EmailValidator()
    {
    }

    /**
     * Validates an email address.
     *
     * @param email The email address String.
     * @return A Boolean (true if the String contains an email address, false if not).
     */
    public static boolean isValidEmail(String email)
    {
        // The server feature flag decides which rule applies, so one address can pass or fail
        // depending on the session.
        if(Session.hasFeatures2018(AuthenticateResponse.Available2018Features.NEW_EMAIL_VALIDATE_API))
        {
            return ValidationUtil.isValidEmailAddress(email);
        }
        else
        {
            Pattern pattern = Pattern.compile("[A-Z0-9a-z!#$\\%&'*+-/=?^_`\\{|\\}~.]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
            Matcher matcher = pattern.matcher(email);
            return matcher.matches();
        }
    }
}
