package com.jh.news.model;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.jh.news.NewsApplication;
import com.jh.news.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The utility class used to convert character sequences which represent
 * smileys to graphical smileys.
 */
public class SmileyParser {
	/**
	 * The list of strings which represent smileys.
	 */
	private List<String> strs;

	/**
	 * The pattern to look for smileys.
	 */
	private Pattern mPattern;
	private ExpressionStorage storage;
	private TreeMap<String, Integer> map1;
	private TreeMap<String, Integer> map2;
	private TreeMap<String, Integer> map3;
	private TreeMap<String, Integer> map4;

	/***************** Singleton Pattern **********************/
	private static SmileyParser parser;

	/**
	 * Keys are collected map1 to map4 in that order; within each TreeMap they come in ascending
	 * key order. This order becomes the order of alternatives in the pattern.
	 */
	private SmileyParser() {
		storage = ExpressionStorage.getInstance();
		map1 = storage.getMap1();
		map2 = storage.getMap2();
		map3 = storage.getMap3();
		map4 = storage.getMap4();
		// Build the list of strings
		strs = new ArrayList<String>();
		for (Map.Entry<String, Integer> tmpentry : map1.entrySet()) {
			strs.add(tmpentry.getKey());
		}
		for (Map.Entry<String, Integer> tmpentry : map2.entrySet()) {
			strs.add(tmpentry.getKey());
		}
		for (Map.Entry<String, Integer> tmpentry : map3.entrySet()) {
			strs.add(tmpentry.getKey());
		}
		for (Map.Entry<String, Integer> tmpentry : map4.entrySet()) {
			strs.add(tmpentry.getKey());
		}

		mPattern = buildPattern();
	}

	/**
	 * Optimise built a new SmileyParser instance only when needed. Otherwise
	 * return an old instance.
	 * 
	 * @return the parser
	 */
	public static SmileyParser getInstance() {
		// The first call builds the pattern from the storage maps as they are then. Later calls
		// reuse that instance.
		if (parser == null) {
			parser = new SmileyParser();
		}
		return parser;
	}

	/**************** Single Pattern End ********************/

	private Pattern buildPattern() {
		// Build a regex that looks for anything in the list
		StringBuilder patternString = new StringBuilder(strs.size() * 3);
		patternString.append('(');
		for (String s : strs) {
			// Quoting makes regex metacharacters in smiley text match literally.
			patternString.append(Pattern.quote(s));
			patternString.append('|');
		}
		// Turns the trailing '|' into ')'. For keys "a" and "b" this gives "(\Qa\E|\Qb\E)".
		patternString.replace(patternString.length() - 1,
				patternString.length(), ")");

		return Pattern.compile(patternString.toString());
	}

	/**
	 * find smiles in a string and replace them with the corresponding
	 * SmileyImage span
	 * 
	 * @param text
	 * @return CharSequence with the smiley spans, or the input text on error
	 */

	public CharSequence replace(CharSequence text) {
		try {
			SpannableStringBuilder builder = new SpannableStringBuilder(text);

			Matcher matcher = mPattern.matcher(text);
			// the input char sequence matching the pattern
			while (matcher.find()) {
				// Falls back to this drawable when no map holds the matched text.
				int id = R.drawable.expression;

				// The maps are checked in the same order the pattern was built, so a key present
				// in several maps takes the first map's drawable.
				if (map1.containsKey(matcher.group())) {
					id = map1.get(matcher.group());
				} else if (map2.containsKey(matcher.group())) {
					id = map2.get(matcher.group());
				} else if (map3.containsKey(matcher.group())) {
					id = map3.get(matcher.group());
				} else if (map4.containsKey(matcher.group())) {
					id = map4.get(matcher.group());
				}
				// Zero-length matches get no span.
				if (matcher.end() - matcher.start() > 0) {
					builder.setSpan(
							new ImageSpan(NewsApplication.getInstance(), id),
							matcher.start(), matcher.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			return builder;
		} catch (Exception e) {
			return text;
		}

	}

}
