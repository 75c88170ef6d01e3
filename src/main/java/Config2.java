/*
 * Lays out, scrolls and paints one block of text inside a box of packed size. All text and scroll
 * state is static and shared by every instance. Lines are measured lazily into charWidths, which
 * holds the character count of each line (-1 while unmeasured, at most 256 lines). charOffset, the
 * start of the first shown line, is rebuilt by summing those counts. Mode 1 scrolls pixel by
 * pixel, either automatically while active or on up/down keys. Mode 2 reveals lines one by one
 * over time. Any other mode moves by whole lines or pages on repeated key presses. setup and
 * setText must run before paint or processInput, and every scroll change calls layoutLines to
 * refresh visibleCount and scrollable.
 */
import javax.microedition.lcdui.Graphics;

final class Config2
{
	private int mode;
	private int textWidth;
	private int textHeight;
	private int titleFont;
	private int bodyFont;
	private int padding;
	private long boxSize;
	private boolean active = false;

	boolean centred = false;
	boolean loopScroll = false;
	boolean paged = false;

	private static String text;
	private static int textLength;
	private static int firstItem;
	private static int visibleCount;
	private static int charOffset;
	private static short[] charWidths = new short[256];
	private static int lastUpdateTime;
	private static int pixelOffset;
	private static int pauseCounter;
	private static int charScrollPos;
	private static int charIndex;
	private static int textOffset;
	private static int verticalOffset;
	private static boolean scrollable;
	private static boolean rightToLeft;

	Config2(int mode)
	{
		this.mode = mode;
	}

	final boolean isActive()
	{
		return active;
	}

	final void setActive(boolean active)
	{
		this.active = active;
		lastUpdateTime = AppTHQWWEX.currentTime();
	}

	public final void paint(Graphics g, int x, int y)
	{
		AppTHQWWEX.drawPacked(boxSize, x, y);
		int anchor;
		// 17 and 20 are the MIDP anchors HCENTER|TOP and LEFT|TOP.
		if (centred)
			anchor = 17;
		else
			anchor = 20;

		if (mode == 2 && !isAtEnd())
		{
			// During a reveal in mode 2, a full paint redraws the lines already revealed. The
			// current line is always drawn at verticalOffset, cut at charScrollPos.
			if (AppTHQWWEX.isFullPaint())
			{
				AppTHQWWEX.drawLineRun(g, 0, 0, text, charOffset, charWidths, -1,
						firstItem, charIndex - firstItem, bodyFont, titleFont, anchor, rightToLeft);
			}
			AppTHQWWEX.drawLineRun(g, 0, verticalOffset, text, textOffset,
					charWidths, charScrollPos, charIndex, 1, bodyFont, titleFont, anchor, rightToLeft);
		}
		else
		{
			// pauseCounter adds to the offset, so with loopScroll the text starts at the bottom of
			// the box and rises into view.
			AppTHQWWEX.drawLineRun(g, 0, pixelOffset + pauseCounter + 1, text,
					charOffset, charWidths, -1, firstItem, visibleCount, bodyFont, titleFont, anchor, rightToLeft);
		}

		AppTHQWWEX.restoreState();
	}

	public final void step()
	{
		if (isAtEnd())
		{
			// A pending start pause is skipped before the text pages on.
			if (pauseCounter > 0)
			{
				pauseCounter = 0;
			}
			else
			{
				// Jumps to the next page. Mode 2 moves textOffset to the new first line and
				// restarts the reveal there.
				firstItem += visibleCount;

				if (mode == 2)
				{
					charScrollPos = 0;
					for (int i = charIndex; i < firstItem; i++)
						textOffset += charWidths[i];
					charIndex = firstItem;
					verticalOffset = 0;
				}

				if (mode == 1)
				{
					pixelOffset = -1;
					// Mode 1 steps back one line and rests at offset -1, so the last partly
					// visible line stays on screen.
					firstItem--;
				}
			}
			layoutLines();
		}
		else
		{
			// Mid-reveal, this finishes at once by moving to the last visible line with it fully
			// revealed.
			for (int i = charIndex; i < (firstItem + visibleCount) - 1; i++)
				textOffset += charWidths[i];
			charIndex = (firstItem + visibleCount) - 1;
			charScrollPos = charWidths[charIndex];
		}
		lastUpdateTime = AppTHQWWEX.currentTime();
		AppTHQWWEX.requestRepaint(true);
	}

	public final boolean isAtEnd()
	{
		boolean atEnd = true;
		// In any mode other than 2 the text always counts as at its end.
		if (mode == 2)
		{
			final boolean onLastChar = (charIndex == (firstItem + visibleCount) - 1);
			final boolean charFullyScrolled = (charScrollPos >= charWidths[charIndex]);
			atEnd = (onLastChar && charFullyScrolled);
		}
		return atEnd;
	}

	public static boolean isScrollable()
	{
		return scrollable;
	}

	public static boolean hasPrevious()
	{
		// -1 is the resting pixel offset; anything lower means the first line is partly scrolled
		// off.
		return (firstItem > 0 || pixelOffset < -1);
	}

	public final int getPadding()
	{
		// Returns -128 while active, or once the text can neither scroll nor reveal further.
		return (scrollable || !isAtEnd()) && !active ? padding : -128;
	}

	final void setup(long size, int titleFont, int bodyFont, int padding)
	{
		boxSize = size;
		textWidth = AppTHQWWEX.unpackWidth(size);
		textHeight = AppTHQWWEX.unpackHeight(size);

		this.titleFont = titleFont;
		this.bodyFont = bodyFont;
		firstItem = 0;
		charOffset = 0;
		scrollable = true;
		this.padding = padding;
		clearWidths();
	}

	final void setText(String text)
	{
		Config2.text = text;
		char c;

		textLength = text.length();
		// Trailing '|' and ' ' are not counted, so "Hi | " lays out as 2 characters.
		for (int i = text.length() - 1; i >= 0; i--)
		{
			c = text.charAt(i);
			if (c == '|' || c == ' ')
				textLength--;
			else
				break;
		}

		rightToLeft = AppTHQWWEX.isRightToLeft(text);
		clearWidths();
		firstItem = 0;
		charOffset = 0;
		scrollable = true;
		pixelOffset = -1;

		if (loopScroll)
		{
			// With loopScroll, the pause equals the box height, so auto-scrolling begins with the
			// text fully below the box.
			pauseCounter = textHeight;
			setActive(true);
		}
		else
		{
			pauseCounter = 0;
		}

		charScrollPos = 0;
		charIndex = 0;
		textOffset = 0;
		verticalOffset = 0;
		lastUpdateTime = AppTHQWWEX.currentTime();
		layoutLines();
	}

	static String getText() { return text; }

	static void clearText()
	{
		text = null;
		textLength = 0;
	}

	final void processInput()
	{
		switch (mode)
		{
		case 1:
			if (active)
			{
				final int now = AppTHQWWEX.currentTime();
				if (scrollable)
				{
					// At least one step per call, plus one for each frameDelay that has passed.
					final int steps = AppTHQWWEX.max(
						(now - lastUpdateTime) / AppTHQWWEX.frameDelay, 1);
					lastUpdateTime = now;

					if (pauseCounter > 0)
					{
						pauseCounter -= steps;
					}
					else
					{
						pixelOffset -= steps;

						int w;
						w = AppTHQWWEX.fontAt(-1, text, charOffset, bodyFont, titleFont);
						w = AppTHQWWEX.getFontHeight(w);

						// Once the top line has scrolled out entirely, the next line becomes first
						// and the remainder carries over. For example, height 12 and offset -13
						// give firstItem+1 and offset -1.
						if ((w + pixelOffset) < 0)
						{
							firstItem++;
							pixelOffset = w + pixelOffset;
						}
					}
					layoutLines();
					AppTHQWWEX.requestRepaint(true);
				}
				return;
			}

			// Key mask 1 moves up and 4 moves down, 2 pixels per call, and the start pause is used
			// up first.
			final int direction = AppTHQWWEX.getKeyMask(0);
			final int oldOffset = pixelOffset;
			final int oldPause = pauseCounter;
			int w;

			w = AppTHQWWEX.fontAt(-1, text, charOffset, bodyFont, titleFont);
			w = AppTHQWWEX.getFontHeight(w);

			if (pauseCounter > 0)
			{
				if (direction == 1 && hasPrevious())
					pauseCounter += 2;
				else if (direction == 4 && scrollable)
					pauseCounter -= 2;
			}
			else
			{
				if (direction == 1 && hasPrevious())
					pixelOffset += 2;
				else if (direction == 4 && scrollable)
					pixelOffset -= 2;
			}

			if (pixelOffset != oldOffset)
			{
				if (pixelOffset < oldOffset)
				{
					if (scrollable)
					{
						if (w + pixelOffset < 0)
						{
							firstItem++;
							pixelOffset = w + pixelOffset;
						}
					}
					else
					{
						// A downward move is undone when nothing is left to scroll.
						pixelOffset = oldOffset;
					}
				}
				else
				{
					if (pixelOffset >= 0)
					{
						if (firstItem > 0)
						{
							firstItem--;
							// When scrolling up past the top edge, the previous line becomes first
							// and its height is subtracted. For example, offset 1 with a 12-pixel
							// line gives -11.
							updateOffset();

							int prevW;
							prevW = AppTHQWWEX.fontAt(-1, text, charOffset, bodyFont, titleFont);
							prevW = AppTHQWWEX.getFontHeight(prevW);
							pixelOffset = -prevW + pixelOffset;
						}
						else
						{
							// At the first line, the offset is held at its resting value.
							pixelOffset = -1;
						}
					}
				}
			}

			if (pixelOffset != oldOffset || pauseCounter != oldPause)
			{
				layoutLines();
				AppTHQWWEX.requestRepaint(true);
			}
			break;

		case 2:
			if (!isAtEnd())
			{
				final boolean exceeds = charScrollPos >= charWidths[charIndex];
				// A fully revealed line moves the reveal one line down by its height and past its
				// characters.
				if (exceeds)
				{
					charScrollPos = 0;
					w = AppTHQWWEX.fontAt(-1, text, textOffset, bodyFont, titleFont);
					verticalOffset += AppTHQWWEX.getFontHeight(w);
					textOffset += charWidths[charIndex];
					charIndex++;
				}
				else
				{
					final int currentTime = AppTHQWWEX.currentTime();
					// The reveal grows by one per 30 ms. lastUpdateTime resets only when a step
					// was taken, so shorter intervals add up.
					final int steps = (currentTime - lastUpdateTime) / 30;
					charScrollPos = AppTHQWWEX.min(charScrollPos + steps, charWidths[charIndex]);
					if (steps > 0)
						lastUpdateTime = currentTime;
				}

				if (isAtEnd())
				{
					AppTHQWWEX.markChanged();
					AppTHQWWEX.requestRepaint(true);
				}
				else
				{
					AppTHQWWEX.requestRepaint(false);
				}
			}
			break;

		default:
			int repeatDelay;
			// A non-negative result allows a move and is stored as lastUpdateTime after any
			// change.
			if ((repeatDelay = AppTHQWWEX.getKeyRepeatTime(lastUpdateTime, 800)) >= 0)
			{
				final int direction2 = AppTHQWWEX.getKeyMask(0);
				final int oldFirst = firstItem;

				if (direction2 == 1) // up
				{
					if (paged)
					{
						w = 0;
						int pos = charOffset;
						boolean foundBreak = false;

						w += AppTHQWWEX.getFontHeight(AppTHQWWEX.fontAt(-1, text, pos, bodyFont, titleFont));

						// Walks back line by line until the heights exceed the box or a second 'p'
						// tag is met, which stops the walk at the previous page break.
						while (w <= textHeight && firstItem > 0)
						{
							final int prevPos = pos - charWidths[firstItem - 1];

							int tagIndex;
							if ((tagIndex = AppTHQWWEX.findTagIndex(text, 'p', prevPos, pos)) >= prevPos &&
								tagIndex < pos)
							{
								if (foundBreak)
									break;
								else
									foundBreak = true;
							}

							firstItem--;
							pos = prevPos;

							w += AppTHQWWEX.getFontHeight(AppTHQWWEX.fontAt(-1, text, pos, bodyFont, titleFont));
						}
					}
					else
					{
						firstItem--;
					}
				}
				else if (direction2 == 4) // down
				{
					if (paged)
						firstItem += visibleCount;
					else
						firstItem++;
				}

				// Clamps at the top and blocks forward moves when nothing is left below.
				if (firstItem < 0)
					firstItem = 0;
				else if (firstItem > oldFirst && !scrollable)
					firstItem = oldFirst;

				if (firstItem != oldFirst)
				{
					layoutLines();
					AppTHQWWEX.requestRepaint(true);
					lastUpdateTime = repeatDelay;
				}
			}
			break;
		}
	}

	private void layoutLines()
	{
		// Lines start drawing just below pixelOffset. The font from each line is passed to the
		// next, starting from -1.
		int y = pixelOffset + 1;
		int w;
		visibleCount = 0;
		updateOffset();

		int i = charOffset;
		w = -1;

		while (i < textLength && y < textHeight && (firstItem + visibleCount) < 256)
		{
			w = AppTHQWWEX.fontAt(w, text, i, bodyFont, titleFont);
			if (charWidths[firstItem + visibleCount] < 0)
			{
				charWidths[firstItem + visibleCount] = (short)AppTHQWWEX.measureLine(w, textWidth, text, i);
			}
			y += AppTHQWWEX.getFontHeight(w);
			// Mode 1 also counts the partly visible line at the bottom, but advances past it only
			// if it ends inside the box. Other modes count only lines that fit, except that the
			// first line always counts.
			if (mode == 1)
			{
				if (y < textHeight)
				{
					i += charWidths[firstItem + visibleCount];
				}
			}
			else if (y <= textHeight || visibleCount == 0)
			{
				i += charWidths[firstItem + visibleCount];
				visibleCount++;
			}
			if (mode == 1)
				visibleCount++;

			final int p1 = AppTHQWWEX.max(0, i - charWidths[(firstItem + visibleCount) - 1]);
			int c;
			// With paged on, a 'p' tag inside the last counted line ends the page.
			if ((c = AppTHQWWEX.findTagIndex(text, 'p', p1, i)) >= p1 && c < i && paged)
				break;
		}

		if (i < textLength && (firstItem + visibleCount) < 256)
		{
			setScrollable(true);
			return;
		}

		// With loopScroll in mode 1, the text stays scrollable until its last line has scrolled
		// off the top.
		if (mode == 1 && loopScroll && charOffset < textLength)
		{
			setScrollable(true);
			return;
		}

		setScrollable(false);
	}

	private static void updateOffset()
	{
		charOffset = 0;
		for (int i = 0; i < firstItem; i++)
			charOffset += charWidths[i];
	}

	private static void setScrollable(boolean scrollable)
	{
		if (scrollable != Config2.scrollable)
		{
			Config2.scrollable = scrollable;
			// The change flag is raised only when the value actually flips.
			AppTHQWWEX.markChanged();
		}
	}

	private static void clearWidths()
	{
		for (int i = 0; i < 256; i++)
			charWidths[i] = -1;
	}
}
