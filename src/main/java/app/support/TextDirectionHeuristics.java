/*
 * Text direction heuristics for androidx's TextDirectionHeuristicCompat. Each constant pairs an
 * optional classifying algorithm with a default direction. isRtl checks the range, asks the
 * algorithm to classify the text as 0 (right-to-left), 1 (left-to-right) or 2 (unknown), and falls
 * back to defaultIsRtl for 2 or when there is no algorithm. So LTR and RTL answer the same for any
 * text, and LOCALE follows the default locale's layout direction. The FIRSTSTRONG and ANYRTL
 * constants inspect the characters.
 */
package app.support;

import java.nio.CharBuffer;
import java.util.Locale;
import androidx.core.text.TextDirectionHeuristicCompat;
import androidx.core.text.TextUtilsCompat;

public final class TextDirectionHeuristics {
    /**
     * Any right-to-left character makes the text RTL; text whose strong characters are all
     * left-to-right is LTR, and text with no strong character falls back to LTR.
     */
    public static final TextDirectionHeuristicCompat ANYRTL_LTR = new FixedDirection(AnyStrongHeuristic.INSTANCE_RTL, false);
    public static final TextDirectionHeuristicCompat FIRSTSTRONG_LTR = new FixedDirection(FirstStrongHeuristic.INSTANCE, false);
    public static final TextDirectionHeuristicCompat FIRSTSTRONG_RTL = new FixedDirection(FirstStrongHeuristic.INSTANCE, true);
    public static final TextDirectionHeuristicCompat LOCALE = LocaleHeuristic.INSTANCE;
    public static final TextDirectionHeuristicCompat LTR = new FixedDirection(null, false);
    public static final int STATE_FALSE = 0;
    public static final int STATE_TRUE = 1;
    public static final int STATE_UNKNOWN = 2;
    public static final TextDirectionHeuristicCompat RTL = new FixedDirection(null, true);

    // Maps a Character directionality to 0 (right-to-left), 1 (left-to-right) or 2 (neutral)
    public static int toTriState(int directionality) {
        if (directionality != 0) {
            if (directionality != 1 && directionality != 2) {
                return 2;
            }
            return 0;
        }
        return 1;
    }

    // Like toTriState, but also treats the embedding and override marks (14 to 17) as strong
    public static int toTriStateOrFormat(int directionality) {
        switch (directionality) {
            case 0:
            case 14:
            case 15:
                return 1;
            case 1:
            case 2:
            case 16:
            case 17:
                return 0;
            default:
                return 2;
        }
    }

    public static class FirstStrongHeuristic implements TextDirectionAlgorithm {
        public static final FirstStrongHeuristic INSTANCE = new FirstStrongHeuristic();

        public FirstStrongHeuristic() {
        }

        @Override
        public int classify(CharSequence cs, int start, int len) {
            int result = 2;
            int e = start + len;
            int i = start;
            // Scans until the first character that is not neutral, so the first strong character
            // decides. Example: "12 ab" gives 2 for the digits and the space, then 1 at 'a', so
            // the text is left-to-right; all-neutral text stays 2.
            while (i < e && result == 2) {
                result = TextDirectionHeuristics.toTriStateOrFormat(Character.getDirectionality(cs.charAt(i)));
                i++;
            }
            return result;
        }
    }

    public static class AnyStrongHeuristic implements TextDirectionAlgorithm {
        public static final AnyStrongHeuristic INSTANCE_RTL = new AnyStrongHeuristic(true);
        public final boolean mAlwaysRtl;

        public AnyStrongHeuristic(boolean alwaysRtl) {
            this.mAlwaysRtl = alwaysRtl;
        }

        @Override
        public int classify(CharSequence cs, int start, int len) {
            // state becomes 1 once a strong character of the kind that does not end the scan is
            // seen. With mAlwaysRtl true, the first RTL character returns 0 at once and LTR
            // characters only set state, giving 1 at the end. With it false the roles swap: any
            // LTR character returns 1, and RTL-only text returns 0.
            int state = 0;
            int e = start + len;
            for (int i = start; i < e; i++) {
                switch (TextDirectionHeuristics.toTriState(Character.getDirectionality(cs.charAt(i)))) {
                    case 0:
                        if (!this.mAlwaysRtl) {
                            state = 1;
                            break;
                        }
                        return 0;
                    case 1:
                        if (!this.mAlwaysRtl) {
                            return 1;
                        }
                        state = 1;
                        break;
                    default:
                        break;
                }
            }
            if (state != 0) {
                if (this.mAlwaysRtl) {
                    return 1;
                }
                return 0;
            }
            return 2;
        }
    }

    public interface TextDirectionAlgorithm {
        int classify(CharSequence charSequence, int i, int i2);
    }

    public static class FixedDirection extends TextDirectionHeuristicBase {
        public final boolean mAlwaysRtl;

        public FixedDirection(TextDirectionAlgorithm algorithm, boolean alwaysRtl) {
            super(algorithm);
            this.mAlwaysRtl = alwaysRtl;
        }

        @Override
        public boolean defaultIsRtl() {
            return this.mAlwaysRtl;
        }
    }

    public static class LocaleHeuristic extends TextDirectionHeuristicBase {
        public static final LocaleHeuristic INSTANCE = new LocaleHeuristic();

        public LocaleHeuristic() {
            super(null);
        }

        @Override
        public boolean defaultIsRtl() {
            // Read on each call, so a change of default locale applies to the next isRtl; layout
            // direction 1 is right-to-left.
            return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == 1;
        }
    }

    public abstract static class TextDirectionHeuristicBase implements TextDirectionHeuristicCompat {
        public final TextDirectionAlgorithm mAlgorithm;

        public abstract boolean defaultIsRtl();

        public TextDirectionHeuristicBase(TextDirectionAlgorithm algorithm) {
            this.mAlgorithm = algorithm;
        }

        @Override
        public boolean isRtl(char[] array, int start, int count) {
            // CharBuffer.wrap lets the array go through the same CharSequence checks without
            // copying it.
            return isRtl(CharBuffer.wrap(array), start, count);
        }

        @Override
        public boolean isRtl(CharSequence cs, int start, int count) {
            // Requires start + count <= length, written as a subtraction so a large start plus
            // count cannot overflow int. Example: length 5, start 3, count 3 gives 2 >= 3, which
            // is false, so IllegalArgumentException is thrown. A null sequence or a negative start
            // or count throws too.
            if (cs != null && start >= 0 && count >= 0 && cs.length() - count >= start) {
                if (this.mAlgorithm == null) {
                    return defaultIsRtl();
                }
                return doCheck(cs, start, count);
            }
            throw new IllegalArgumentException();
        }

        private boolean doCheck(CharSequence cs, int start, int count) {
            switch (this.mAlgorithm.classify(cs, start, count)) {
                case 0:
                    return true;
                case 1:
                    return false;
                default:
                    return defaultIsRtl();
            }
        }
    }
}
