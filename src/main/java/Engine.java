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
		AppTHQWWEX.syncLock();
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
		AppTHQWWEX.setKey(keyCode);
	}

	protected final void sizeChanged(int w, int h)
	{
		try
		{
			graphics = getGraphics();
			Config.setScreenSize(w, h);

			if (AppTHQWWEX.currentSlot() != null)
			{
				final boolean wasActive = AppTHQWWEX.currentSlot().isActive();
				AppTHQWWEX.initSlots();
				AppTHQWWEX.updateMenuLabel();
				AppTHQWWEX.currentSlot().setActive(wasActive);
			}
			else if (AppTHQWWEX.running)
			{
				AppTHQWWEX.initSlots();
			}

			AppTHQWWEX.startGame();

			if (AppTHQWWEX.appName != null)
			{
				AppTHQWWEX.appName = null;
				AppTHQWWEX.runCheck();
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
		if (graphics == null)
			graphics = getGraphics();
		AppTHQWWEX.paintFrame(graphics, getWidth(), getHeight());
		flushGraphics();
	}
}
