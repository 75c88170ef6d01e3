/*
 * Full-screen MIDP game canvas that passes visibility changes and key presses to AppTHQWWEX. It
 * paints each frame through the canvas's off-screen buffer. On a size change it refreshes its
 * Graphics and the screen size, lays out again, restarts the game and forces a repaint.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

final class Engine extends GameCanvas
{
	private Graphics graphics;

	Engine()
	{
		super(false);
		setFullScreenMode(true);
		graphics = getGraphics();
		Config.setScreenSize(getWidth(), getHeight());
	}

	protected final void showNotify()
	{
		AppTHQWWEX.resumeGame();
	}

	protected final void hideNotify()
	{
		AppTHQWWEX.pauseGame();
	}

	protected final void keyPressed(int keyCode)
	{
		AppTHQWWEX.handleKey(keyCode);
	}

	protected final void keyReleased(int keyCode)
	{
		AppTHQWWEX.handleKeyRelease(keyCode);
	}

	protected final void sizeChanged(int w, int h)
	{
		try
		{
			graphics = getGraphics();
			Config.setScreenSize(w, h);

			// The active flag of the shown box is saved across the relayout, which could otherwise
			// reset it.
			if (AppTHQWWEX.shownBox() != null)
			{
				final boolean wasActive = AppTHQWWEX.shownBox().isActive();
				AppTHQWWEX.layoutBoxes();
				AppTHQWWEX.updateMenuLabel();
				AppTHQWWEX.shownBox().setActive(wasActive);
			}
			else if (AppTHQWWEX.running)
			{
				AppTHQWWEX.layoutBoxes();
			}

			AppTHQWWEX.startGame();

			// appName is cleared before the start text opens, so that text is opened only once.
			if (AppTHQWWEX.appName != null)
			{
				AppTHQWWEX.appName = null;
				AppTHQWWEX.openStartText();
			}

			AppTHQWWEX.markChanged();
			AppTHQWWEX.requestRepaint(true);
			renderFrame();
		}
		catch (Exception e)
		{
		}
	}

	public final void renderFrame()
	{
		// The Graphics is fetched lazily in case no valid one is held yet; flushGraphics then
		// copies the buffer to the screen.
		if (graphics == null)
			graphics = getGraphics();
		AppTHQWWEX.paintFrame(graphics, getWidth(), getHeight());
		flushGraphics();
	}
}
