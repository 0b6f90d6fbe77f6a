package epic.mychart.android.library.customobjects;

import android.content.Context;

import epic.mychart.android.library.general.CustomStrings;

/**
 * This abstract class represents a flexible set of ways to generate in-app displayable strings.
 *
 * It is up to the individual subtypes of this class to implement reasonable and understandable functionality.
 */
public abstract class DisplayText implements TextSource {
    /**
     * Get a string on demand, given an Android app context environment.
     *
     * @param context The Android app context to use for string resolution.
     * @return The appropriate resolved string.
     */
    public abstract String getString(Context context);

    /**
     * By default the plain string is returned; CharSequenceText overrides this to return the
     * provider's CharSequence unchanged, keeping any styling.
     */
    public CharSequence getCharSequence(Context context) {
        return getString(context);
    }

    /**
     * The names callers use for {@link #getString(Context)}.
     */
    @Override
    public String getText(Context context) {
        return getString(context);
    }

    public String resolve(Context context) {
        return getString(context);
    }

    public String getDisplayText(Context context) {
        return getString(context);
    }

    /** The text as read out by accessibility services, which is the text itself. */
    public String getDescription(Context context) {
        return getString(context);
    }

    /**
     * A part that gives the text of a {@link CompositeText}.
     */
    public interface CompositeTextPart {
        String getText(Context context);
    }

    public static class LiteralText extends DisplayText {
        private String literal;

        public LiteralText(String literal) {
            this.literal = literal;
        }

        @Override
        public String getString(Context context) {
            return literal;
        }
    }

    public static class ResourceText extends DisplayText {
        private int resId;
        private Object[] formatArgs;

        public ResourceText(int stringResId) {
            this.resId = stringResId;
        }

        /**
         * A null or empty argument list falls through to the unformatted getString.
         */
        public ResourceText(int stringResId, Object... formatParams) {
            this.resId = stringResId;
            this.formatArgs = formatParams;
        }

        @Override
        public String getString(Context context) {
            // A resource id of 0 returns null rather than reaching Context.getString, which would
            // throw Resources.NotFoundException.
            if (resId == 0) {
                return null;
            }
            if (formatArgs != null && formatArgs.length != 0) {
                return context.getString(resId, formatArgs);
            }
            return context.getString(resId);
        }
    }


    public static class CompositeText extends DisplayText {
        private DisplayText.CompositeTextPart provider;

        public CompositeText(DisplayText.CompositeTextPart provider) {
            this.provider = provider;
        }

        @Override
        public String getString(Context context) {
            // The provider is called again on every request; nothing is cached.
            return provider.getText(context);
        }

        /**
         * The name callers use for {@link DisplayText.CompositeTextPart}.
         */
        public interface CompositeTextPart extends DisplayText.CompositeTextPart {
        }
    }

    public static class CharSequenceText extends DisplayText {
        private CharSequenceProvider provider;

        public CharSequenceText(CharSequenceProvider provider) {
            this.provider = provider;
        }

        @Override
        public String getString(Context context) {
            // getString flattens the CharSequence to plain text; a null result stays null.
            CharSequence value = provider.resolve(context);
            return value == null ? null : value.toString();
        }

        @Override
        public CharSequence getCharSequence(Context context) {
            return provider.resolve(context);
        }

        public interface CharSequenceProvider {
            CharSequence resolve(Context context);
        }
    }

    /**
     * A CharSequenceText whose text, with its styling, comes from a SpannableTextPart.
     */
    public static class SpannableText extends CharSequenceText {
        public SpannableText(SpannableTextPart part) {
            super(part::getText);
        }

        public interface SpannableTextPart {
            CharSequence getText(Context context);
        }
    }

    /**
     * The name some callers use for a {@link StringTypeText}.
     */
    public static class CustomStringText extends StringTypeText {
        public CustomStringText(CustomStrings.StringType stringType) {
            super(stringType);
        }
    }

    public static class StringTypeText extends DisplayText {
        private CustomStrings.StringType stringType;

        public StringTypeText(CustomStrings.StringType stringType) {
            this.stringType = stringType;
        }

        @Override
        public String getString(Context context) {
            // Resolution of the string type is left entirely to CustomStrings.
            return CustomStrings.resolveString(context, stringType);
        }
    }
}
