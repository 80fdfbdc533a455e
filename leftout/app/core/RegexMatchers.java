/*
 * Wraps java.util.regex results. match returns null unless the matcher's whole input matches, and
 * groupRange turns a group's start and end offsets into a range through Numbers.until.
 */
package app.core;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;

import app.core.r9Y25uZh59;

public final class RegexMatchers {
    public static final RegexMatch match(Matcher matcher, CharSequence charSequence) {
        RegexMatch regexMatchOrNull;
        regexMatchOrNull = matchOrNull(matcher, charSequence);
        return regexMatchOrNull;
    }

    private static final r9Y25uZh59 createRange(MatchResult matchResult, int i) {
        return Numbers.until(matchResult.start(i), matchResult.end(i));
    }

    public static final r9Y25uZh59 groupRange(MatchResult matchResult, int i) {
        return createRange(matchResult, i);
    }

    private static final RegexMatch matchOrNull(Matcher matcher, CharSequence charSequence) {
        // matches() needs the entire region to match, not just a prefix, and it updates the
        // matcher's state before the matcher is handed to MatcherMatch.
        return !matcher.matches() ? null : new MatcherMatch(matcher, charSequence);
    }
}
