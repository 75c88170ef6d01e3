/*
 * These tests check the text boxes: how the start text and messages scroll, page and close on key
 * input, and how measureLine and setText break lines at spaces and bars and drop trailing ones.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import org.junit.Before;
import org.junit.Test;

public class TextBoxTest
{
	@Before
	public void start() throws Exception
	{
		Phone.start();
	}

	@Test
	public void theStartTextScrollsALineOnAHeldDownKeyAndFireStartsTheMatch()
	{
		AppTHQWWEX.openStartText();
		// The start text begins with '#', the app name and a bar.
		assertTrue(Config2.getText().startsWith("#" + AppTHQWWEX.appName + "|"));
		Phone.ticks(1);
		assertFalse(Config2.hasPrevious());
		Phone.press(Canvas.DOWN);
		Phone.ticks(1);
		Phone.release(Canvas.DOWN);
		assertTrue(Config2.hasPrevious());
		assertEquals(0, AppTHQWWEX.matchTicks);
		Phone.tap(Canvas.FIRE);
		// Fire closes the box and clears appName, and the match starts counting ticks on the ticks
		// that follow.
		assertNull(AppTHQWWEX.shownBox());
		assertNull(AppTHQWWEX.appName);
		Phone.ticks(2);
		assertTrue(AppTHQWWEX.matchTicks > 0);
	}

	@Test
	public void theFullScreenTextScrollsByItself()
	{
		AppTHQWWEX.failChallenge(300, 1);
		Phone.ticks(4);
		assertTrue(AppTHQWWEX.shownBox().isActive());
		assertTrue(Config2.hasPrevious());
	}

	@Test
	public void aMessageIsRevealedThenPagedThenClosedByFire()
	{
		AppTHQWWEX.showMessage(300);
		final Config2 box = AppTHQWWEX.shownBox();
		Phone.ticks(1);
		assertFalse(box.isAtEnd());
		Phone.tap(Canvas.FIRE);
		assertTrue(box.isAtEnd());
		assertTrue(Config2.isScrollable());
		Phone.tap(Canvas.FIRE);
		assertTrue(Config2.hasPrevious());
		for (int i = 0; i < 40 && AppTHQWWEX.shownBox() != null; i++)
			Phone.tap(Canvas.FIRE);
		assertNull(AppTHQWWEX.shownBox());
	}

	@Test
	public void linesBreakAtTheLastSpaceThatFitsAndAtBars()
	{
		// The width fits "aaa bbb c" but not "ccc", so the line breaks at the last space and 8
		// characters are used, counting that space.
		final int width = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth("aaa bbb c");
		assertEquals(8, AppTHQWWEX.measureLine(0, width, "aaa bbb ccc", 0));
		// A bar ends the line and is counted, giving 3; with no break, all 4 characters fit.
		assertEquals(3, AppTHQWWEX.measureLine(0, 1000, "ab|cd", 0));
		assertEquals(4, AppTHQWWEX.measureLine(0, 1000, "abcd", 0));
	}

	@Test
	public void trailingBarsAndSpacesAreNotShown()
	{
		final Config2 box = new Config2(0);
		// setup takes the box height in the high 32 bits and its width, here 100, in the low 32
		// bits.
		box.setup(((long)AppTHQWWEX.getFontHeight(0) << 32) | 100, 0, 0, 0);
		box.setText("abc| | |  ");
		assertFalse(Config2.isScrollable());
		box.setText("abc|def");
		assertTrue(Config2.isScrollable());
	}

	@Test
	public void aFirstLineTallerThanTheBoxIsStillLaidOutAndShown()
	{
		// The box is one pixel shorter than a line, but its first line is still laid out, and a
		// single line reaches its end after one step.
		final long size = ((long)(AppTHQWWEX.getFontHeight(0) - 1) << 32) | 100;
		final Config2 box = new Config2(0);
		box.setup(size, 0, 0, 0);
		box.setText("abc|def");
		assertTrue(Config2.isScrollable());
		final Config2 message = new Config2(2);
		message.setup(size, 0, 0, 0);
		message.setText("abc");
		message.step();
		assertTrue(message.isAtEnd());
	}
}
