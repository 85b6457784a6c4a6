/*
 * Provides string helpers that treat null as a normal input, returning null, false, the input or a
 * default instead of throwing. The three split overloads all go through splitWorker with
 * preserveAllTokens false, so runs of separators never produce empty tokens. separatorChars is a
 * set of single characters, and null means whitespace.
 */
package com.syverio.pkgtool.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {
    public static boolean isEmpty(String string) {
        // Whitespace-only strings count as non-empty here, unlike isBlank.
        return (string==null || string.length()==0);
    }

    public static boolean isNotEmpty(String string) {
        return !isEmpty(string);
    }
    
    
    public static String[] split(String str) {
        // A max of -1 never equals the token count, so there is no limit.
        return split(str, null, -1);
    }
    public static String[] split(String str, String separatorChars) {
        return splitWorker(str, separatorChars, -1, false);
    }
    public static String[] split(String str, String separatorChars, int max) {
        return splitWorker(str, separatorChars, max, false);
    }
    /**
     * Returns null for null input and an empty array for "". match is true while inside a token; a
     * separator emits the token only when match is set. When countTokens reaches max, i jumps to
     * len and the rest of the string, separators included, becomes the last token: split("a,,b,c",
     * ",", 2) gives ["a", "b,c"].
     */
    private static String[] splitWorker(String str, String separatorChars, int max, boolean preserveAllTokens) {
        if (str == null) {
            return null;
        }
        int len = str.length();
        if (len == 0) {
            return new String[0];
        }
        List<String> list = new ArrayList<String>();
        int i = 0, start = 0;
        boolean match = false;
        boolean lastMatch = false;
        int countTokens = 1;
        if (separatorChars == null) {
            // Null separator means use whitespace  
            while (i < len) {
                if (Character.isWhitespace(str.charAt(i))) {
                    if (match || preserveAllTokens) {
                        lastMatch = true;
                        if(countTokens++ == max) {
                            i = len;
                            lastMatch = false;
                        }
                        list.add(str.substring(start, i));
                        match = false;
                    }
                    // Moves the next token's start past the separator, so leading separators are
                    // skipped.
                    start = ++i;
                    continue;
                }
                lastMatch = false;
                match = true;
                i++;
            }
        } else if (separatorChars.length() == 1) {
            // Optimise 1 character case  
            char sep = separatorChars.charAt(0);
            while (i < len) {
                if (str.charAt(i) == sep) {
                    if (match || preserveAllTokens) {
                        lastMatch = true;
                        if(countTokens++ == max) {
                            i = len;
                            lastMatch = false;
                        }
                        list.add(str.substring(start, i));
                        match = false;
                    }
                    start = ++i;
                    continue;
                }
                lastMatch = false;
                match = true;
                i++;
            }
        } else {
            // standard case  
            while (i < len) {
                if (separatorChars.indexOf(str.charAt(i)) >= 0) {
                    if (match || preserveAllTokens) {
                        lastMatch = true;
                        if(countTokens++ == max) {
                            i = len;
                            lastMatch = false;
                        }
                        list.add(str.substring(start, i));
                        match = false;
                    }
                    start = ++i;
                    continue;
                }
                lastMatch = false;
                match = true;
                i++;
            }
        }
        // && binds tighter than ||: a final token is added when the string ends inside one, or,
        // with preserveAllTokens, an empty one when it ends on a separator.
        if (match || preserveAllTokens && lastMatch) {
            list.add(str.substring(start, i));
        }
        return list.toArray(new String[list.size()]);
    }
    
    /**
     * Null-safe: two nulls are equal, a null and a non-null are not.
     */
    public static boolean equals(String a, String b) {
        if (a == null) {
            return b == null;
        }
        if (b == null) {
            return false;
        }
        return a.equals(b);
    }
    
    public static boolean contains(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        // Both-null gives false, and an empty b gives true for any non-null a.
        return a.indexOf(b) >= 0;
    }
    
    public static String trim(String a) {
        return a == null ? null : a.trim();
    }
    
    public static String defaultIfEmpty(String a, String defaultValue) {
        return isEmpty(a) ? defaultValue : a;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * True for null, empty and all-whitespace input.
     */
    public static boolean isBlank(CharSequence str) {
        int strLen;
        if (str != null && (strLen = str.length()) != 0) {
            for(int i = 0; i < strLen; ++i) {
                if (!Character.isWhitespace(str.charAt(i))) {
                    return false;
                }
            }

            return true;
        } else {
            return true;
        }
    }

	/**
	 * Returns text unchanged when text or searchString is empty or replacement is null; otherwise
	 * replaces every literal, non-regex occurrence.
	 */
	public static String replace(String text, String searchString, String replacement) {
		if (isEmpty(text) || isEmpty(searchString) || replacement == null) {
			return text;
		}
		return text.replace(searchString, replacement);
	}

	/**
	 * Prints false, since a non-null and a null string are unequal.
	 */
	public static void main(String[] args) {
		System.out.println(StringUtils.equals("d", null));
	}
}
