/*
 * Turns a timed lyric text into parallel per-line, per-word and per-paragraph lists, then works
 * out for a playback time what two lyric display slots should show and how far the current word is
 * filled. parse reads four header lines (title, music, lyric, singers) and then lyric lines of
 * space-separated tokens such as [1500]word. In these lines a blank line splits paragraphs, and a
 * leading marker such as @m, @w, + or = sets the line's gender colour. calculateBounds must run
 * after a successful parse and before update, because it fills the bound lists that update indexes
 * by line and word position. update is called repeatedly with the current time in milliseconds and
 * writes the display state under updateLock; the getters read that state back.
 */
package com.bridezo.control;

import android.graphics.Paint;
import android.graphics.Rect;

import com.bridezo.karaoke1.Configs;
import com.bridezo.karaoke1.R;
import com.bridezo.karaoke1.BrideZoApplication;

import java.util.ArrayList;

public class KaraokeTextAdapter {

	/**
	 * Values of activeLine; NO_LINE means that at the last update time no lyric line was covering
	 * the current time.
	 */
	public static final int NO_LINE = -1;
	public static final int LINE_1 = 1;

	public static final int LINE_2 = 2;

	/**
	 * Gender codes stored in genderList and line1Gender/line2Gender; a line with no marker stores
	 * DEFAULT_TEXT (0) instead.
	 */
	public static final int MALE = 1;

	public static final int FEMALE = 2;

	public static final int MALE_FEMALE = 4;

	/**
	 * Colour codes stored in textColorList and line1Color/line2Color; getLine1Color and
	 * getLine2Color turn them into colours.
	 */
	public static final int DEFAULT_TEXT = 0;

	public static final int MAN_TEXT = 1;

	public static final int WOMAN_TEXT = 2;

	public static final int MAN_WOMAN_TEXT = 3;

	/**
	 * Lead time in ms before the lyrics, or before a later paragraph, during which upcoming lines
	 * are already shown.
	 */
	private static final int PREPARING_TIME = 5000;

	/**
	 * In ms: song info is shown in a gap between paragraphs only if the gap is longer than this,
	 * and the 3-2-1 countdown before a paragraph needs such a gap too.
	 */
	private static final int SHOW_SONG_INFO_TIME = 10000;

	private static final int MAX_TIME_BETWEEN_2_LINES = 2000;// millisecond

	/**
	 * In ms: how long after the lyrics end the window stays open, and how long after a paragraph
	 * ends before song info may appear in a gap.
	 */
	private static final int KEEP_LINES_TIME = 3000;
	/**
	 * update and the synchronized getters share this lock. Each getter takes it on its own, so
	 * values read by successive getter calls may come from different update calls.
	 */
	final private Object updateLock = new Object();


	/**
	 * The lists from here through lineEndingTimes, plus textColorList, genderList and
	 * lineBoundsList, are indexed by lyric line. The word lists, wordInLines and the word and fill
	 * bound lists are indexed by word across the whole song. The paragraph lists are indexed by
	 * paragraph.
	 */
	private final ArrayList<String> textLines = new ArrayList<String>();
	private final ArrayList<Integer> lineStartingTimes = new ArrayList<Integer>();
	private final ArrayList<Integer> lineEndingTimes = new ArrayList<Integer>();
	/**
	 * Character offsets of each word inside its line's text; the ending offset is exclusive.
	 */
	private final ArrayList<Integer> wordStartingOffsets = new ArrayList<Integer>();
	private final ArrayList<Integer> wordEndingOffsets = new ArrayList<Integer>();
	private final ArrayList<Integer> wordStartingTimes = new ArrayList<Integer>();
	private final ArrayList<Integer> wordEndingTimes = new ArrayList<Integer>();
	private final ArrayList<Integer> paragraphStartingTimes = new ArrayList<Integer>();
	private final ArrayList<Integer> paragraphEndingTimes = new ArrayList<Integer>();
	private final ArrayList<Rect> lineBoundsList = new ArrayList<Rect>();
	private final ArrayList<Rect> wordBoundsList = new ArrayList<Rect>();
	/**
	 * For each word, the bounds of its line's text from offset 0 through the end of that word;
	 * update uses them to place the fill.
	 */
	private final ArrayList<Rect> fillBoundsList = new ArrayList<Rect>();
	/**
	 * Index in textLines of the line each word belongs to.
	 */
	private final ArrayList<Integer> wordInLines = new ArrayList<Integer>();
	private final ArrayList<Integer> textColorList = new ArrayList<Integer>();
	private final ArrayList<Integer> genderList = new ArrayList<Integer>();
	private Rect line1Bounds;
	private Rect line2Bounds;
	private int line1Gender;
	private int line2Gender;
	private int textLinesCount = 0;
	private int wordsCount = 0;
	private int paragraphsCount = 0;
	/**
	 * Countdown value 3, 2 or 1 during the last three seconds before the lyrics or before a
	 * paragraph after a long gap. It is set to 0 whenever a paragraph contains the current time.
	 */
	private int count = 0;

	private int lyricStartingTime;
	private int lyricEndingTime;

	private String title = "";
	private String musicBy = "";
	private String lyricBy = "";
	private String singers = "";

	private int activeLine = NO_LINE;

	private String textLine1 = "";

	private String textLine2 = "";

	private boolean isEnded = false;

	private int currentWordStartingOffset = -1;

	private int currentWordEndingOffset = -1;
	/**
	 * Fraction of the current word already sung, from 0 up to 1; values above 0.98 are snapped to
	 * 1.
	 */
	private float filledWordPercent;

	/**
	 * Width in pixels, measured from the line's start, that the run colour should cover.
	 */
	private float fillWidth = 0.0f;

	/**
	 * True when the line in that slot is already sung and should be drawn fully filled.
	 */
	private boolean fillLine1 = false;

	private boolean fillLine2 = false;
	private boolean isPreparing = false;
	private boolean showSongInfo;
	
	private int linePosition = -1;
	private int wordPosition = -1;

	/**
	 * Parse state: true until the next lyric line has been read, so that the line's start time
	 * also opens a paragraph.
	 */
	private boolean isNewParagraph = true;

	private boolean hasNextLine = true;

	private boolean hasPrevLine = false;
	
	private int paragraphPosition = -1;
	/**
	 * Zero-based index of the current line within its paragraph; its parity picks the slot.
	 */
	private int linePositionInParagraph;
	private int nextParagraph = -1;
	private boolean fillWord = false;
	private boolean isEmpty = true;
	/**
	 * Set by parse when any lyric line begins with '@', '+' or '='. Once set, unmarked lines
	 * inherit the previous line's colour, and the colour getters map colour codes.
	 */
	protected boolean multiGender = false;

	protected int line1Color = DEFAULT_TEXT;

	private int line2Color = DEFAULT_TEXT;
	/**
	 * Colours are read when the object is built. The three configurable ones pass their resource
	 * colour to Configs as the fallback argument.
	 */
	private int textRunColorDefault = BrideZoApplication.getAppContext().getResources().getColor(R.color.text_run_color);
	private int textManColorDefault = BrideZoApplication.getAppContext().getResources().getColor(R.color.text_man_color);
	private int textWomanColorDefault = BrideZoApplication.getAppContext().getResources().getColor(R.color.text_woman_color);
	private int textRunColor = Configs.getInstance().getInt("karaoke_text_run_color", textRunColorDefault);
	private int textManColor = Configs.getInstance().getInt("karaoke_text_man_color", textManColorDefault);
	private int textWomanColor = Configs.getInstance().getInt("karaoke_text_woman_color", textWomanColorDefault);
	private int textManWomanColor = BrideZoApplication.getAppContext().getResources().getColor(R.color.text_man_woman_color);
	

	/**
	 * Returns true only if the whole text was read and at least one lyric word was found; any
	 * exception is caught and turns into false. Lines and words are appended to the lists in
	 * order, and times are taken as read, so the update searches rely on increasing times.
	 */
	public boolean parse(String input) {
		int count = 0;
		boolean success = false;
		try {
			String[] wordAndTimes;
			StringBuffer stringBuffer = new StringBuffer();
			int lineIndex = 0;
			int startingOffset = 0;
			int startingTime;
			String word;
			int endingOffset;

			// Normalising CRLF first keeps a stray '\r' out of the last token of each line.
			input = input.replace("\r\n", "\n");
			String[] singleInput = input.split("\n");

			// First pass: one marked line anywhere switches the whole song to multi-gender mode
			// before any line is coloured.
			for (int i = 0; i < singleInput.length; i++) {
				if (singleInput[i].length() > 0) {
					// The pattern drops bracketed timing tags made of digits or '+', so the test
					// looks at the first word's text, for example '@' in "[1000]@mHello".
					String strippedLine = singleInput[i]
							.replaceAll("\\[[\\d+]*\\]", "");
					if (strippedLine.charAt(0) == '@'
							|| strippedLine.charAt(0) == '+'
							|| strippedLine.charAt(0) == '=') {
						multiGender = true;
						break;
					}
				}
			}

			for (int i = 0; i < singleInput.length; i++) {
				int startTextIndex;
				int endTextIndex;
				// This local count shadows the field and equals i + 1; the first four lines become
				// the header fields, whatever they contain.
				switch (++count) {
				case 1:
					title = singleInput[count - 1];
					break;
				case 2:
					musicBy = singleInput[count - 1];
					break;
				case 3:
					lyricBy = singleInput[count - 1];
					break;
				case 4:
					singers = singleInput[count - 1];
					break;
				default:
					String trimedLine = singleInput[count - 1].trim();
					if (trimedLine.length() > 0) {
						// Tokens are split on single spaces. Each must hold a '[', a number and a
						// ']' before the word, or parseInt or substring throws and parse fails.
						wordAndTimes = trimedLine.split(" ");
						startingOffset = 0;
						stringBuffer.setLength(0);
						for (int j = 0; j < wordAndTimes.length; j++) {
							wordInLines.add(lineIndex);
							startTextIndex = wordAndTimes[j].indexOf("[");
							endTextIndex = wordAndTimes[j].indexOf("]");

							// For "[1000]@mHello" the brackets sit at 0 and 5, so startingTime is
							// 1000 and word is "@mHello".
							startingTime = Integer.parseInt(wordAndTimes[j]
									.substring(startTextIndex + 1,
											endTextIndex));
							word = wordAndTimes[j].substring(endTextIndex + 1);

							// Only the first token of a line is checked for a marker, so
							// textColorList and genderList gain exactly one entry per lyric line.
							if (j == 0) {
								if (word.charAt(0) == '@'
										|| word.charAt(0) == '+'
										|| word.charAt(0) == '=') {
									// Longer markers are tested before their prefixes: "@m@c"
									// before "@m", and "+=" before "+". "@mHello" thus gives
									// MAN_TEXT, MALE and "Hello".
									if (word.startsWith("@m@c")) {
										textColorList.add(MAN_WOMAN_TEXT);
										genderList.add(MALE_FEMALE);
										word = word.substring(4);
									} else if (word.startsWith("@m")) {
										textColorList.add(MAN_TEXT);
										genderList.add(MALE);
										word = word.substring(2);
									} else if (word.startsWith("@w")) {
										textColorList.add(WOMAN_TEXT);
										genderList.add(FEMALE);

										word = word.substring(2);
									} else if (word.startsWith("@c")) {
										textColorList.add(MAN_WOMAN_TEXT);
										genderList.add(MALE_FEMALE);
										word = word.substring(2);
									} else if (word.startsWith("+=")) {
										textColorList.add(MAN_WOMAN_TEXT);
										genderList.add(MALE_FEMALE);
										word = word.substring(2);
									} else if (word.startsWith("+")) {
										textColorList.add(MAN_TEXT);
										genderList.add(MALE);
										word = word.substring(1);
									} else if (word.startsWith("=")) {
										textColorList.add(WOMAN_TEXT);
										genderList.add(FEMALE);
										word = word.substring(1);
									} else {
										textColorList.add(DEFAULT_TEXT);
										genderList.add(DEFAULT_TEXT);
										word = word.substring(1);
									}
								} else {
									// An unmarked line in a multi-gender song keeps the colour of
									// the line before it but stores no gender.
									if (multiGender) {
										if (textColorList.size() > 0) {
											textColorList
													.add(textColorList
															.get(textColorList
																	.size() - 1));
											genderList.add(DEFAULT_TEXT);
										} else {
											textColorList.add(DEFAULT_TEXT);
											genderList.add(DEFAULT_TEXT);
										}
									} else {
										textColorList.add(DEFAULT_TEXT);
										genderList.add(DEFAULT_TEXT);
									}

								}
							}
							/*
							 * Xóa dấu nối của từ không tồn tại cho dễ phân tích
							 */
							startTextIndex = word.indexOf("[");
							// Any bracketed part still inside the word is removed, from the first
							// '[' through the first ']'. Every other copy of that same text in the
							// word is removed with it.
							if (startTextIndex >= 0) {
								endTextIndex = word.indexOf("]");
								if (endTextIndex > startTextIndex) {
									word = word.replace(word.substring(
											startTextIndex, endTextIndex + 1),
											"");
								}
							}
							wordStartingTimes.add(startingTime);
							// Word ending times run one behind the starting times. Word k's end is
							// added only when word k+1 is read, and the last word's end is
							// appended after the loop. A word normally ends where the next one
							// starts. If the next word starts more than 2000 ms later and is on
							// another line, the word's own start plus 2000 is used instead.
							// Example: the word starts at 5000 and the next line starts at 9000,
							// so the end becomes 7000.
							if (wordStartingTimes.size() > 1) {
								
								if (startingTime > wordStartingTimes
										.get(wordStartingTimes.size() - 2) + MAX_TIME_BETWEEN_2_LINES
										&& !wordInLines
												.get(wordStartingTimes.size() - 1)
												.equals(wordInLines
														.get(wordStartingTimes
																.size() - 2))) {
									wordEndingTimes
											.add(wordStartingTimes
													.get(wordStartingTimes
															.size() - 2)
													+ MAX_TIME_BETWEEN_2_LINES);
								} else {

									wordEndingTimes.add(startingTime);
								}
							}
							// A line starts at its first word's time; the first line read after a
							// blank gap also opens a paragraph.
							if (j == 0) {
								lineStartingTimes.add(startingTime);
								if (isNewParagraph) {
									isNewParagraph = false;
									paragraphStartingTimes.add(startingTime);
								}
								// Only a later line closes the one before it. The word ending time
								// just added belongs to the previous line's last word, so it
								// becomes that line's end.
								if (lineStartingTimes.size() > 1) {
									lineEndingTimes.add(wordEndingTimes
											.get(wordEndingTimes.size() - 1));
								}
							}
							stringBuffer.append(word);
							if (j < wordAndTimes.length - 1) {
								stringBuffer.append(' ');
							}
							// Offsets follow the single space appended between words. For "Hello
							// world", "Hello" takes 0 to 5 and "world" takes 6 to 11.
							wordStartingOffsets.add(startingOffset);
							endingOffset = startingOffset + word.length();
							wordEndingOffsets.add(endingOffset);
							startingOffset = endingOffset + 1;
						}
						// lineIndex counts only non-blank lyric lines, so it matches positions in
						// textLines.
						lineIndex++;
						textLines.add(stringBuffer.toString());
					} else {
						// A paragraph ends 2000 ms after the start of its last word. Blank lines
						// before the first paragraph, or repeated blank lines, are skipped while
						// isNewParagraph stays true.
						if (paragraphStartingTimes.size() > 0 && !isNewParagraph) {
							isNewParagraph = true;
							paragraphEndingTimes.add(wordStartingTimes
									.get(wordStartingTimes.size() - 1) + 2000);
						}
					}
					break;
				}
			}

			// If no lyric word was read, get(-1) throws here and parse returns false.
			wordsCount = wordStartingTimes.size();
			// The last word, the last line and the last paragraph all end 2000 ms after the last
			// word's start.
			lyricEndingTime = wordStartingTimes.get(wordsCount - 1)
					+ 2000;
			wordEndingTimes.add(lyricEndingTime);
			lineEndingTimes.add(lyricEndingTime);
			textLinesCount = textLines.size();
			// After a trailing blank line this adds a second ending for the last paragraph.
			// paragraphsCount is taken from the starting times, so that extra entry is never
			// indexed.
			paragraphEndingTimes.add(lyricEndingTime);
			paragraphsCount = paragraphStartingTimes.size();
			lyricStartingTime = lineStartingTimes.get(0);
			success = true;
		} catch (Exception e) {
		}
		return success;
	}

	/**
	 * Fields not touched in a branch keep their values from earlier calls, so readers must check
	 * isEmpty, activeLine and fillWord before using the rest.
	 */
	public void update(final long currentTime) {
		synchronized (updateLock) {

			/*
			 * Kiểm tra xem có cần hiển thị thông tin chung về bài hát trong
			 * lúc nhạc chưa bắt đầu thì mới hiển thị. Giữ nguyên ko hiển thị nếu quá 10s
			 */
			if ((currentTime >= lyricStartingTime - PREPARING_TIME)
					&& ((lyricStartingTime >= SHOW_SONG_INFO_TIME) || (currentTime >= SHOW_SONG_INFO_TIME))) {
				// Info is hidden once the time is within 5000 ms of the lyrics, but only if the
				// lyrics start at 10000 or later or the time has reached 10000. With lyrics at
				// 20000, info shows until 15000. With lyrics at 6000, it shows until 10000.
				showSongInfo = false;
			} else {
				showSongInfo = true;
			}

			// The working window runs from 5000 ms before the first word to 3000 ms after the
			// lyrics end; outside it, only isEmpty is set.
			if (currentTime >= lyricStartingTime - PREPARING_TIME
					&& currentTime <= lyricEndingTime + KEEP_LINES_TIME
					&& paragraphsCount != 0) {
				isEmpty = false;
				fillWord = false;

				/*
				 * Xác định vị trí paragraph
				 */
				paragraphPosition = -1;
				// The first paragraph whose start-to-end span holds the time wins; the time can
				// also fall in a gap between paragraphs.
				for (int i = 0; i < paragraphsCount; i++) {
					if (currentTime >= paragraphStartingTimes.get(i)
							&& currentTime <= paragraphEndingTimes.get(i)) {
						paragraphPosition = i;
						break;
					}
				}

				linePosition = -1;
				/*
				 * Xác định vị trí line
				 *
				 */
				if (paragraphPosition >= 0) {

					// No countdown runs while a paragraph is being sung.
					count = 0;
					linePositionInParagraph = -1;
					for (int i = 0; i < textLinesCount; i++) {
						if (lineStartingTimes.get(i) >= paragraphStartingTimes
								.get(paragraphPosition)
								&& currentTime >= paragraphStartingTimes
										.get(paragraphPosition)) {
							linePositionInParagraph++;
						}

						/*
						 * So sanh thoi gian voi thoi gian goc
						 */
						if (currentTime >= lineStartingTimes.get(i)
								&& currentTime <= lineEndingTimes.get(i)) {
							linePosition = i;
							break;
						}
					}
					wordPosition = -1;

					/*
					 * Xét khả năng hiển thị của 2 dòng hát
					 */
					if (linePosition >= 0) {

						// Both flags compare the current line with the span of its paragraph; they
						// decide whether a neighbour line can fill the other slot.
						if (lineEndingTimes.get(linePosition) < paragraphEndingTimes
								.get(paragraphPosition)) {
							hasNextLine = true;
						} else {
							hasNextLine = false;
						}
						if (lineStartingTimes.get(linePosition) > paragraphStartingTimes
								.get(paragraphPosition)) {
							hasPrevLine = true;
						} else {
							hasPrevLine = false;
						}

						if (linePositionInParagraph % 2 == 0) {
							activeLine = LINE_1;

							textLine1 = textLines.get(linePosition);
							line1Color = textColorList.get(linePosition);
							line1Gender = genderList.get(linePosition);
							line1Bounds = lineBoundsList.get(linePosition);

							// The quarter point of a line running 10000 to 14000 is 4000 / 4 +
							// 10000 = 11000. Before it, the other slot still shows the previous
							// line, fully filled. After it, that slot switches to the next line,
							// unfilled.
							if (currentTime > ((lineEndingTimes
									.get(linePosition) - lineStartingTimes
									.get(linePosition)) / 4)
									+ lineStartingTimes.get(linePosition)) {
								if (hasNextLine) {
									textLine2 = textLines.get(linePosition + 1);
									line2Color = textColorList
											.get(linePosition + 1);
									line2Gender = genderList
											.get(linePosition + 1);
									line2Bounds = lineBoundsList
											.get(linePosition + 1);
									fillLine2 = false;
								} else if (hasPrevLine) {
									textLine2 = textLines.get(linePosition - 1);
									line2Color = textColorList
											.get(linePosition - 1);
									line2Gender = genderList
											.get(linePosition - 1);
									line2Bounds = lineBoundsList
											.get(linePosition - 1);
									fillLine2 = true;
								} else {
									textLine2 = "";
									fillLine2 = false;
								}
							} else {
								if (hasPrevLine) {
									textLine2 = textLines.get(linePosition - 1);
									line2Color = textColorList
											.get(linePosition - 1);
									line2Gender = genderList
											.get(linePosition - 1);
									line2Bounds = lineBoundsList
											.get(linePosition - 1);
									fillLine2 = true;
								} else if (hasNextLine) {
									textLine2 = textLines.get(linePosition + 1);
									line2Color = textColorList
											.get(linePosition + 1);
									line2Gender = genderList
											.get(linePosition + 1);
									line2Bounds = lineBoundsList
											.get(linePosition + 1);
									fillLine2 = false;
								} else {
									textLine2 = "";
									fillLine2 = false;
								}
							}
						} else {
							activeLine = LINE_2;

							textLine2 = textLines.get(linePosition);
							line2Color = textColorList.get(linePosition);
							line2Gender = genderList.get(linePosition);
							line2Bounds = lineBoundsList.get(linePosition);

							// Same quarter-point rule as above, with the slots swapped.
							if (currentTime > (lineEndingTimes.get(linePosition) - lineStartingTimes
									.get(linePosition))
									/ 4 + lineStartingTimes.get(linePosition)) {
								if (hasNextLine) {
									textLine1 = textLines.get(linePosition + 1);
									line1Color = textColorList
											.get(linePosition + 1);
									line1Gender = genderList
											.get(linePosition + 1);
									line1Bounds = lineBoundsList
											.get(linePosition + 1);
									fillLine1 = false;
								} else if (hasPrevLine) {
									textLine1 = textLines.get(linePosition - 1);
									line1Color = textColorList
											.get(linePosition - 1);
									line1Gender = genderList
											.get(linePosition - 1);
									line1Bounds = lineBoundsList
											.get(linePosition - 1);
									fillLine1 = true;
								} else {
									textLine1 = "";
									fillLine1 = false;
								}
							} else {
								if (hasPrevLine) {
									textLine1 = textLines.get(linePosition - 1);
									line1Color = textColorList
											.get(linePosition - 1);
									line1Gender = genderList
											.get(linePosition - 1);
									line1Bounds = lineBoundsList
											.get(linePosition - 1);
									fillLine1 = true;
								} else if (hasNextLine) {
									textLine1 = textLines.get(linePosition + 1);
									line1Color = textColorList
											.get(linePosition + 1);
									line1Gender = genderList
											.get(linePosition + 1);
									line1Bounds = lineBoundsList
											.get(linePosition + 1);
									fillLine1 = false;
								} else {
									textLine1 = "";
									fillLine1 = false;
								}
							}
						}
						/*
						 * Xác định vị trí word
						 */
						for (int i = 0; i < wordsCount; i++) {
							// Word ends equal the next word's start, so at an exact boundary the
							// earlier word is chosen.
							if (currentTime >= wordStartingTimes.get(i)
									&& currentTime <= wordEndingTimes.get(i)) {
								wordPosition = i;
								break;
							}
						}
						/*
						 * Tính toán phần trăm hiển thị bôi màu của từ ca
						 * nếu như chữ ko bôi màu hết
						 */
						if (wordPosition >= 0) {
							fillWord = true;
							currentWordStartingOffset = wordStartingOffsets
									.get(wordPosition);
							currentWordEndingOffset = wordEndingOffsets
									.get(wordPosition);
							// A word running 1000 to 1500 at time 1250 gives (1250 - 1000) / 500 =
							// 0.5.
							filledWordPercent = (currentTime - wordStartingTimes
									.get(wordPosition)) * 1.0f
									/ (wordEndingTimes.get(wordPosition) - wordStartingTimes
											.get(wordPosition));
							// The snap makes a word finish its fill just before the next word
							// takes over.
							if (filledWordPercent > 0.98) {
								filledWordPercent = 1.0f;
							}
							// The extra width is the part of the line before the word. With a
							// fill-bound right edge of 200, a word right edge of 50 and 0.5
							// filled, the result is 25 + 150 = 175.
							float extraFillWidth = (fillBoundsList
									.get(wordPosition).right - wordBoundsList
									.get(wordPosition).right);
							fillWidth = wordBoundsList.get(wordPosition).right
									* filledWordPercent
									+ extraFillWidth;
						}
					} else {
						// The time falls in a gap inside the paragraph after a line's capped end.
						// The slot that was being sung is shown fully filled, and nothing is
						// active.
						if (activeLine == LINE_1) {
							fillLine1 = true;
						}
						if (activeLine == LINE_2) {
							fillLine2 = true;
						}
						activeLine = NO_LINE;
					}
				} else {
					activeLine = NO_LINE;
					/*
					 * lay ra dong dau tien
					 */
					if (currentTime < lyricStartingTime) {
						// Countdown: 3 from 3000 ms before the lyrics, 2 from 2000 ms, 1 in the
						// last second.
						if (currentTime >= lyricStartingTime - 1000) {
							count = 1;
						} else if (currentTime >= lyricStartingTime - 2000) {
							count = 2;
						} else if (currentTime >= lyricStartingTime - 3000) {
							count = 3;
						}
						fillLine1 = false;
						fillLine2 = false;
						textLine1 = textLines.get(0);
						line1Color = textColorList.get(0);
						line1Gender = genderList.get(0);
						line1Bounds = lineBoundsList.get(0);
						// The second line is shown only if it starts before the first paragraph
						// ends, that is, if it belongs to that paragraph.
						if (textLinesCount > 1
								&& lineStartingTimes.get(1) < paragraphEndingTimes
										.get(0)) {
							textLine2 = textLines.get(1);
							line2Color = textColorList.get(1);
							line2Gender = genderList.get(1);
							line2Bounds = lineBoundsList.get(1);
						} else {
							textLine2 = "";
						}
					} else if (currentTime <= lyricEndingTime) {
						// The last paragraph ends at lyricEndingTime, and this branch requires the
						// time to be no later. nextParagraph is therefore at most the last
						// paragraph's index, and it is positive once the first paragraph has
						// ended.
						nextParagraph = -1;
						for (int i = 0; i < paragraphsCount; i++) {
							if (currentTime > paragraphEndingTimes.get(i)) {
								nextParagraph = i + 1;
							}
						}

						if (nextParagraph > 0) {
							// With one paragraph ending at 30000 and the next starting at 45000,
							// the gap of 15000 exceeds 10000. Song info then shows for times after
							// 33000 and before 40000.
							if (paragraphStartingTimes.get(nextParagraph) > paragraphEndingTimes
									.get(nextParagraph - 1)
									+ SHOW_SONG_INFO_TIME
									&& currentTime > paragraphEndingTimes
											.get(nextParagraph - 1)
											+ KEEP_LINES_TIME
									&& currentTime < paragraphStartingTimes
											.get(nextParagraph)
											- PREPARING_TIME) {
								showSongInfo = true;
							} else {
								showSongInfo = false;
							}

							// Within 5000 ms before the next paragraph starts, its first lines are
							// shown.
							if (currentTime >= paragraphStartingTimes
									.get(nextParagraph) - PREPARING_TIME
									&& currentTime < paragraphStartingTimes
											.get(nextParagraph)) {

								if (paragraphStartingTimes.get(nextParagraph)
										- paragraphEndingTimes
												.get(nextParagraph - 1) > SHOW_SONG_INFO_TIME) {
									if (currentTime >= paragraphStartingTimes
											.get(nextParagraph) - 1000) {
										count = 1;
									} else if (currentTime >= paragraphStartingTimes
											.get(nextParagraph) - 2000) {
										count = 2;
									} else if (currentTime >= paragraphStartingTimes
											.get(nextParagraph) - 3000) {
										count = 3;
									}
								}
								fillLine1 = false;
								fillLine2 = false;
								// The last line started before the time whose successor has not
								// started is the previous paragraph's last line, so index + 1 is
								// the next paragraph's first line.
								for (int i = 0; i < textLinesCount - 1; i++) {
									if (currentTime > lineStartingTimes.get(i)
											&& currentTime < lineStartingTimes
													.get(i + 1)) {
										linePosition = i;
										break;
									}
								}
								if (linePosition >= 0) {
									textLine1 = textLines.get(linePosition + 1);
									line1Color = textColorList
											.get(linePosition + 1);
									line1Gender = genderList
											.get(linePosition + 1);
									line1Bounds = lineBoundsList
											.get(linePosition + 1);
									// The index check ensures line + 2 exists; its start time
									// shows whether it belongs to the upcoming paragraph.
									if (linePosition < textLinesCount - 2
											&& lineStartingTimes
													.get(linePosition + 2) < paragraphEndingTimes
													.get(nextParagraph)) {
										textLine2 = textLines.get(linePosition + 2);
										line2Color = textColorList
												.get(linePosition + 2);
										line2Gender = genderList
												.get(linePosition + 2);
										line2Bounds = lineBoundsList
												.get(linePosition + 2);
									} else {
										textLine2 = "";
									}
								} else {
									isEmpty = true;
								}
							} else if (currentTime > paragraphEndingTimes
									.get(nextParagraph - 1)
									&& currentTime <= paragraphEndingTimes
											.get(nextParagraph - 1) + 3000) {
								// For 3000 ms after a paragraph ends, its lines stay on screen
								// fully filled.
								fillLine1 = true;
								fillLine2 = true;
							} else {
								isEmpty = true;
							}
						}
					} else {
						// Between the lyrics' end and 3000 ms later, both slots stay fully filled.
						fillLine1 = true;
						fillLine2 = true;
					}
				}
			} else {
				isEmpty = true;
			}
		}
	}

	public int getActiveLine() {
		synchronized (updateLock) {
			return activeLine;
		}
	}

	public String getLine1String() {
		synchronized (updateLock) {
			return textLine1;
		}
	}

	public String getLine2String() {
		synchronized (updateLock) {
			return textLine2;
		}
	}

	public int getCurrentWordStartingOffset() {
		synchronized (updateLock) {
			return currentWordStartingOffset;
		}
	}

	public int getCurrentWordEndingOffset() {
		synchronized (updateLock) {
			return currentWordEndingOffset;
		}
	}

	public float getFilledWordPercent() {
		synchronized (updateLock) {
			return filledWordPercent;
		}
	}

	public boolean isFillLine1() {
		synchronized (updateLock) {
			return fillLine1;
		}
	}

	public boolean isFillLine2() {
		synchronized (updateLock) {
			return fillLine2;
		}
	}

	public String getTitle() {
		synchronized (updateLock) {
			return title;
		}
	}

	public String getMusicBy() {
		synchronized (updateLock) {
			return musicBy;
		}
	}

	public String getLyricBy() {
		synchronized (updateLock) {
			return lyricBy;
		}
	}

	public String getSingers() {
		synchronized (updateLock) {
			return singers;
		}
	}

	public boolean isPreparing() {
		synchronized (updateLock) {
			return isPreparing;
		}
	}

	public boolean isEnded() {
		synchronized (updateLock) {
			return isEnded;
		}
	}

	public boolean isFillWord() {
		synchronized (updateLock) {
			return fillWord;
		}
	}

	public boolean isEmpty() {
		synchronized (updateLock) {
			return isEmpty;
		}
	}

	public float getFillWidth() {
		synchronized (updateLock) {
			return fillWidth;
		}
	}

	public Rect getLine1Bounds() {
		synchronized (updateLock) {
			return line1Bounds;
		}
	}

	public Rect getLine2Bounds() {
		synchronized (updateLock) {
			return line2Bounds;
		}
	}

	public boolean isShowSongInfo() {
		synchronized (updateLock) {
			return showSongInfo;
		}
	}
	
	/**
	 * Countdown value for the display; see the count field for when it changes.
	 */
	public int getCount() {
		synchronized (updateLock) {
			return count;
		}
	}
	
	/**
	 * When the lyrics have no gender markers, the run colour is always used.
	 */
	public int getLine1Color() {
		int lineColor = textRunColor;
		if(multiGender){
			switch (line1Color) {
			case MAN_TEXT:
				lineColor = textManColor;
				break;
			case WOMAN_TEXT:
				lineColor = textWomanColor;
				break;
			case MAN_WOMAN_TEXT:
				lineColor = textManWomanColor;
				break;
			default:
				break;
			}
		}
		
		return lineColor;
	}
	
	/**
	 * Maps line2Color the same way as getLine1Color, using textRunColor for DEFAULT_TEXT or when
	 * the song has no markers.
	 */
	public int getLine2Color() {
		int lineColor = textRunColor;
		if(multiGender){
			switch (line2Color) {
			case MAN_TEXT:
				lineColor = textManColor;
				break;
			case WOMAN_TEXT:
				lineColor = textWomanColor;
				break;
			case MAN_WOMAN_TEXT:
				lineColor = textManWomanColor;
				break;
			default:
				break;
			}
		}
		
		return lineColor;
	}
	
	public boolean isMultiGender() {
		return multiGender;
	}
	
	/**
	 * Holds MALE, FEMALE, MALE_FEMALE or 0 for the line last placed in slot 1.
	 */
	public int getLine1Gender() {
		return line1Gender;
	}
	
	public int getLine2Gender() {
		return line2Gender;
	}

	/**
	 * All measuring uses paintTextStatic. The lists are appended to, so their indexes match lines
	 * and words only when this runs once after a successful parse.
	 */
	public void calculateBounds(Paint paintTextStatic, Paint paintTextRun) {
		for (String string : textLines) {
			Rect bounds = new Rect();
			paintTextStatic.getTextBounds(string, 0, string.length(), bounds);
			lineBoundsList.add(bounds);
		}

		// For each word, its own bounds are measured and so are the bounds of its line up to the
		// word's end; update combines the two right edges into fillWidth.
		for (int i = 0; i < wordsCount; i++) {
			Rect bounds = new Rect();
			String str = textLines.get(wordInLines.get(i));
			paintTextStatic.getTextBounds(str, wordStartingOffsets.get(i), wordEndingOffsets.get(i), bounds);
			wordBoundsList.add(bounds);
			
			Rect boundsFill = new Rect();
			paintTextStatic.getTextBounds(str, 0, wordEndingOffsets.get(i), boundsFill);
			fillBoundsList.add(boundsFill);
		}
		
	}
}
