/*
 * Parses text in a given radix into an Integer or a Long, returning null instead of throwing when
 * the text is empty, is only a sign, contains a character that is not a digit of the radix, or
 * overflows the type. The one-argument overloads fix the radix at 10 and delegate to the
 * two-argument ones, which share the same algorithm. Digits are accumulated as a negative number,
 * so the most negative value, whose magnitude has no positive counterpart, can be reached; the
 * sign is flipped at the end for positive input.
 */
package app.core;

class StringNumbersKt extends StringNumbersKt__StringNumberConversionsJVMKt {

    /**
     * Delegates to the radix form with radix 10.
     */
    public static Long toLongOrNull(String $this$toLongOrNull) {
        Intrinsics.checkNotNullParameter($this$toLongOrNull, "$this$toLongOrNull");
        return toLongOrNull($this$toLongOrNull, 10);
    }

    public static Integer toIntOrNull(String $this$toIntOrNull) {
        Intrinsics.checkNotNullParameter($this$toIntOrNull, "$this$toIntOrNull");
        return toIntOrNull($this$toIntOrNull, 10);
    }

    public static final Integer toIntOrNull(String $this$toIntOrNull, int radix) {
        Intrinsics.checkNotNullParameter($this$toIntOrNull, "$this$toIntOrNull");
        CharsKt.checkRadix(radix);
        int length = $this$toIntOrNull.length();
        if (length == 0) {
            return null;
        } else {
            int start = 0;
            boolean isNegative;
            // Lower bound for the negated running value: minus Integer.MAX_VALUE for unsigned or
            // '+' input, replaced by Integer.MIN_VALUE once a '-' sign is seen.
            int limit = -2147483647;
            char firstChar = $this$toIntOrNull.charAt(0);
            // Any first character sorting below '0' is treated as a possible sign; "+" or "-" on
            // its own gives null, and any other such character rejects the string.
            if (Intrinsics.compare(firstChar, 48) < 0) {
                if (length == 1) {
                    return null;
                }

                start = 1;
                if (firstChar == '-') {
                    isNegative = true;
                    limit = Integer.MIN_VALUE;
                } else {
                    if (firstChar != '+') {
                        return null;
                    }

                    isNegative = false;
                }
            } else {
                isNegative = false;
            }

            // starts at the bound for radix 36 and is narrowed to the actual radix on first need
            int limitBeforeMul = -59652323;
            int result = 0;

            for (; start < length; ++start) {
                int digit = StringMatcherBase.digitOf($this$toIntOrNull.charAt(start), radix);
                if (digit < 0) {
                    return null;
                }

                // A result below limitBeforeMul would overflow when multiplied by the radix. The
                // first time this happens, the bound is recomputed exactly as limit / radix, and
                // the input is rejected only if the value is still below it or if the bound had
                // already been narrowed.
                if (result < limitBeforeMul) {
                    if (limitBeforeMul != -59652323) {
                        return null;
                    }

                    limitBeforeMul = limit / radix;
                    if (result < limitBeforeMul) {
                        return null;
                    }
                }

                int multiplied = result * radix;
                // Checks that result * radix - digit stays at or above limit without computing a
                // subtraction that could overflow. For "2147483648", multiplied is -2147483640 and
                // limit + 8 is -2147483639, so the result is null; for "-2147483648" the limit is
                // Integer.MIN_VALUE, the sum -2147483640 passes and result becomes
                // Integer.MIN_VALUE.
                if (multiplied < limit + digit) {
                    return null;
                }

                result = multiplied - digit;
            }

            // the value is accumulated negatively
            if (isNegative) {
                return result;
            } else {
                return -result;
            }
        }
    }

    /**
     * Long counterpart of the Integer parser, with bounds of minus Long.MAX_VALUE and
     * Long.MIN_VALUE and the same negative accumulation and two-stage overflow checks.
     */
    public static final Long toLongOrNull(String $this$toLongOrNull, int radix) {
        Intrinsics.checkNotNullParameter($this$toLongOrNull, "$this$toLongOrNull");
        CharsKt.checkRadix(radix);
        int length = $this$toLongOrNull.length();
        if (length == 0) {
            return null;
        } else {
            int start = 0;
            boolean isNegative;
            long limit = -9223372036854775807L;
            char firstChar = $this$toLongOrNull.charAt(0);
            if (Intrinsics.compare(firstChar, 48) < 0) {
                if (length == 1) {
                    return null;
                }

                start = 1;
                if (firstChar == '-') {
                    isNegative = true;
                    limit = Long.MIN_VALUE;
                } else {
                    if (firstChar != '+') {
                        return null;
                    }

                    isNegative = false;
                }
            } else {
                isNegative = false;
            }

            // starts at the bound for radix 36 and is narrowed to the actual radix on first need
            long limitBeforeMul = -256204778801521550L;
            long result = 0L;

            for (; start < length; ++start) {
                int digit = StringMatcherBase.digitOf($this$toLongOrNull.charAt(start), radix);
                if (digit < 0) {
                    return null;
                }

                if (result < limitBeforeMul) {
                    if (limitBeforeMul != -256204778801521550L) {
                        return null;
                    }

                    // Widening the radix to long keeps this division and the multiplication below
                    // in 64-bit arithmetic.
                    limitBeforeMul = limit / (long)radix;
                    if (result < limitBeforeMul) {
                        return null;
                    }
                }

                long multiplied = result * (long)radix;
                if (multiplied < limit + (long)digit) {
                    return null;
                }

                result = multiplied - (long)digit;
            }

            // the value is accumulated negatively
            if (isNegative) {
                return result;
            } else {
                return -result;
            }
        }
    }
}
