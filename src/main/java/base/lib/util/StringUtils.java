package base.lib.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

public class StringUtils {
    /** What filterText and the input filters drop: anything but letters, digits and spaces. */
    private static final String SPECIAL_CHARS = "[^\\p{L}\\p{N} ]";

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** 0 when the text is not a number. */
    public static double toDouble(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }

    /** null when the text is not a whole number. */
    public static Integer toInteger(String text) {
        try {
            return Integer.valueOf(text.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    /** Input of at most maxLength characters, special characters dropped as they are typed. */
    public static InputFilter[] getInputFilters(Context context, int maxLength) {
        InputFilter specialChars = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String typed = source.subSequence(start, end).toString();
                String kept = filterText(typed);
                return kept.equals(typed) ? null : kept;
            }
        };
        return new InputFilter[]{specialChars, new InputFilter.LengthFilter(maxLength)};
    }

    public static String filterText(String text) {
        return text.replaceAll(SPECIAL_CHARS, "");
    }
}
