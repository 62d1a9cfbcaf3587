/*
 * Converts text in the legacy encoding of the TCVN3 tables to Unicode, and moves text between RTF
 * escapes and raw characters. convert first replaces single characters through the paired
 * TCVN3_char and Unicode_char arrays, then replaces two-character capital sequences through
 * TCVN3_cap and Unicode_cap using replaceString. convertToRTF writes non-ASCII characters as RTF
 * escapes. rtfToANSI turns \'xx escapes back into characters and decodes them as MacRoman or
 * Cp1252, depending on the header.
 */
package com.bridezo.common;

import java.io.UnsupportedEncodingException;

public class Tcvn3Converter {
	
    /**
     * Paired by index with Unicode_char: entry i is replaced by Unicode_char[i], so both arrays
     * must keep the same length and order.
     */
    final static char TCVN3_char[] = {
	    '\u00fc','\u00fb','\u00fe','\u00fa','\u00f9','\u00f7','\u00f6','\u00f5','\u00f8','\u00f1',
	    '\u00f4','\u00ee','\u00ec','\u00eb','\u00ea','\u00ed','\u00e9','\u00e7','\u00e6','\u00e5',
	    '\u00e8','\u00e1','\u00e4','\u00de','\u00d8','\u00d6','\u00d4','\u00d3','\u00d2','\u00d5',
	    '\u00cf','\u00ce','\u00d1','\u00c6','\u00bd','\u00bc','\u00ab','\u00be','\u00cb','\u00c9',
	    '\u00c8','\u00c7','\u00ca','\u00b6','\u00b9','\u00ad','\u00a6','\u00ac','\u00a5','\u00f2',
	    '\u00dc','\u00ae','\u00a8','\u00a1','\u00f3','\u00ef','\u00e2','\u00bb','\u00e3','\u00df',
	    '\u00dd','\u00d7','\u00aa','\u00d0','\u00cc','\u00b7','\u00a9','\u00b8','\u00b5','\u00a4',
	    '\u00a7','\u00a3','\u00a2',
    };
    final static char Unicode_char[] = {
	    '\u1ef9','\u1ef7','\u1ef5','\u1ef3','\u1ef1','\u1eef','\u1eed','\u1eeb','\u1ee9','\u1ee7',
	    '\u1ee5','\u1ee3','\u1ee1','\u1edf','\u1edd','\u1edb','\u1ed9','\u1ed7','\u1ed5','\u1ed3',
	    '\u1ed1','\u1ecf','\u1ecd','\u1ecb','\u1ec9','\u1ec7','\u1ec5','\u1ec3','\u1ec1','\u1ebf',
	    '\u1ebd','\u1ebb','\u1eb9','\u1eb7','\u1eb5','\u1eb3','\u00f4','\u1eaf','\u1ead','\u1eab',
	    '\u1ea9','\u1ea7','\u1ea5','\u1ea3','\u1ea1','\u01b0','\u01af','\u01a1','\u01a0','\u0169',
	    '\u0129','\u0111','\u0103','\u0102','\u00fa','\u00f9','\u00f5','\u1eb1','\u00f3','\u00f2',
	    '\u00ed','\u00ec','\u00ea','\u00e9','\u00e8','\u00e3','\u00e2','\u00e1','\u00e0','\u00d4',
	    '\u0110','\u00ca','\u00c2',
    };
    /**
     * Paired by index with Unicode_cap. Some patterns contain characters that the single-character
     * pass produces, such as U+1EA3, so this table has to be applied second.
     */
    final static String TCVN3_cap[] = {
	    "A\u00e0","A\u1ea3","A\u00e3","A\u00e1","A\u1ea1","E\u00e8","E\u1ebb","E\u1ebd","E\u00e9","E\u1eb9",
	    "I\u00ec","I\u1ec9","I\u0129","I\u00ed","I\u1ecb","O\u00f2","O\u1ecf","O\u00f5","O\u00f3","O\u1ecd",
	    "U\u00f9","U\u1ee7","U\u0169","U\u00fa","U\u1ee5","Y\u1ef3","Y\u1ef7","Y\u1ef9","Y\u00fd","Y\u1ef5",
	    "\u0102\u1eb1","\u0102\u1eb3","\u0102\u1eb5","\u0102\u1eaf","\u0102\u1eb7",
	    "\u00c2\u1ea7","\u00c2\u1ea9","\u00c2\u1eab","\u00c2\u1ea5","\u00c2\u1ead",
	    "\u00ca\u1ec1","\u00ca\u1ec3","\u00ca\u1ec5","\u00ca\u1ebf","\u00ca\u1ec7",
	    "\u00d4\u1ed3","\u00d4\u1ed5","\u00d4\u1ed7","\u00d4\u1ed1","\u00d4\u1ed9",
	    "\u01a0\u1edd","\u01a0\u1edf","\u01a0\u1ee1","\u01a0\u1edb","\u01a0\u1ee3",
	    "\u01af\u1eeb","\u01af\u1eed","\u01af\u1eef","\u01af\u1ee9","\u01af\u1ef1",
    };
    final static String Unicode_cap[] = {
	    "\u00c0","\u1ea2","\u00c3","\u00c1","\u1ea0","\u00c8","\u1eba","\u1ebc","\u00c9","\u1eb8",
	    "\u00cc","\u1ec8","\u0128","\u00cd","\u1eca","\u00d2","\u1ece","\u00d5","\u00d3","\u1ecc",
	    "\u00d9","\u1ee6","\u0168","\u00da","\u1ee4","\u1ef2","\u1ef6","\u1ef8","\u00dd","\u1ef4",
	    "\u1eb0","\u1eb2","\u1eb4","\u1eae","\u1eb6","\u1ea6","\u1ea8","\u1eaa","\u1ea4","\u1eac",
	    "\u1ec0","\u1ec2","\u1ec4","\u1ebe","\u1ec6","\u1ed2","\u1ed4","\u1ed6","\u1ed0","\u1ed8",
	    "\u1edc","\u1ede","\u1ee0","\u1eda","\u1ee2","\u1eea","\u1eec","\u1eee","\u1ee8","\u1ef0",
    };

    
    public static String convert(String tcvn3String) {
    	String unicodeString = tcvn3String;
	    for (int i = 0; i < TCVN3_char.length; i ++) {
	    	// Replacements run in table order, so a character that is both a source and a target
	    	// must appear as a source before it appears as a target. For example, U+00F4 is
	    	// replaced at index 10 and produced at index 36, so the U+00F4 made at index 36 is not
	    	// converted again.
	    	unicodeString = unicodeString.replace(TCVN3_char[i], Unicode_char[i]);
	    }
	    // Capital letters are encoded as a base letter followed by a lowercase accented letter
	    return replaceString(unicodeString, TCVN3_cap, Unicode_cap);
    }
    
    /**
     * Keeps ASCII as it is and writes each character above 127 as an RTF backslash-u escape with
     * its decimal code and a ? fallback, so U+00E0 becomes backslash-u224?. The &middot; and
     * &sect; placeholders then become \'B7 and \'A7.
     */
    static String convertToRTF(String str) {
	StringBuffer RTF = new StringBuffer();
	char ch;
	for (int i = 0; i < str.length(); i ++) {
		ch = str.charAt(i);
		if (ch <= 127) {
			RTF.append(ch);
		}
		else {
			RTF.append("\\u" + (int)ch + "?");
		}
	}
	
	return replaceString(replaceString(RTF.toString(), "&middot;", "\\'B7"), "&sect;", "\\'A7");
    }
    

    /**
     * Applies each rep[i] to to[i] pair in turn over the whole string, so a later pair sees the
     * output of earlier ones. Within one pair, matches are taken left to right without overlap and
     * replaced text is not rescanned: "aaa" with "aa" to "b" gives "ba".
     */
    static String replaceString(String origin, String[] rep, String[] to) {
	int n = rep.length;
	StringBuffer tmp;
	for (int i = 0; i < n; i ++) {
	    int j = 0, idx = 0;
	    tmp = new StringBuffer();
	    while (true) {
		idx = origin.indexOf(rep[i], j);
		if (idx < 0)
		    break;
		tmp.append(origin.substring(j, idx));
		tmp.append(to[i]);
		j = idx + rep[i].length();
	    }
	    tmp.append(origin.substring(j));
	    origin = tmp.toString();
	}
	return origin;
    }

    static String replaceString(String origin, String rep, String to) {
	int j = 0, idx;
	StringBuffer tmp = new StringBuffer();
	while (true) {
	    idx = origin.indexOf(rep, j);
	    if (idx < 0)
		break;
	    tmp.append(origin.substring(j, idx));
	    tmp.append(to);
	    j = idx + rep.length();
	}
	tmp.append(origin.substring(j));
	return tmp.toString();
    }

    static String convertRTF(String str) {
	str = rtfToANSI(str);
	replaceFont(str);
	return str;
    }

    static String rtfToANSI(String str) {
	StringBuffer ANSI = new StringBuffer();
	// Lower-cases the two bullet escapes and, where a \tab follows, swaps them for the &middot;
	// and &sect; placeholders that convertToRTF uses, before the hex pass below can turn them into
	// raw characters.
	str = Tcvn3Converter.replaceString(str, "\\'B7", "\\'b7");
	str = Tcvn3Converter.replaceString(str, "\\'b7\\tab", "&middot;\\tab");
	str = Tcvn3Converter.replaceString(str, "\\'A7", "\\'a7");
	str = Tcvn3Converter.replaceString(str, "\\'a7\\tab", "&sect;\\tab");

	// Turn \'xx hex escapes above 127 into the raw characters
	int ch = 0;
	int j = 0, idx;
	String tmp;
	while (true) {
	    idx = str.indexOf("\\'", j);
	    if (idx < 0)
		break;
	    ANSI.append(str.substring(j, idx));
	    // Reads the two hex characters after \'. Values up to 127 keep the escape text and higher
	    // ones become the raw character, so \'e0 gives 224, which is U+00E0. Hex that cannot be
	    // parsed is copied as it is.
	    tmp = str.substring(idx + 2, idx + 4);
	    try {
		ch = Integer.parseInt(tmp, 16);
		if (ch <= 127)
		    ANSI.append(str.substring(idx, idx + 4));
		else
		    ANSI.append((char) ch);
	    } catch (NumberFormatException e) {
		ANSI.append(str.substring(idx, idx + 4));
	    }
	    j = idx + 4;
	}
	ANSI.append(str.substring(j));
	str = ANSI.toString();
	// The text is turned back into Latin-1 bytes and decoded as MacRoman for a header starting
	// {\rtf1\mac, otherwise as Cp1252. An unsupported charset keeps the text unchanged.
	if (str.startsWith("{\\rtf1\\mac")) {
	    try {
		tmp = new String(str.getBytes("ISO-8859-1"), "MacRoman");
	    } catch (UnsupportedEncodingException e) {
		tmp = str;
	    }
	}
	else {
	    try {
		tmp = new String(str.getBytes("ISO-8859-1"), "Cp1252");
	    } catch (UnsupportedEncodingException e1) {
		tmp = str;
	    }
	}
	ANSI.setLength(0);
	j = 0;
	String rep = "\r\n";
	while (true) {
	    idx = tmp.indexOf(rep, j);
	    if (idx < 0)
		break;
	    ANSI.append(tmp.substring(j, idx));
	    // A CRLF directly followed by a character above 127 is dropped and that character kept, so
	    // "a", CRLF, U+00E0 gives "a" then U+00E0; every other CRLF stays.
	    if (idx + 2 < tmp.length() && tmp.charAt(idx + 2) > 127) {
		ANSI.append(tmp.charAt(idx + 2));
		j = idx + 3;
	    }
	    else {
		ANSI.append(rep);
		j = idx + 2;
	    }
	}
	ANSI.append(tmp.substring(j));
	return ANSI.toString();
    }

    static String replaceFont(String str) {
	return str;
    }
}
