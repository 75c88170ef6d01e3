/*
 * Stopwatch that measures time on a shared static millisecond tick counter, or on another Clock's
 * elapsed value when it has a parent. resume, pause and reset move it between state 0 (reset), 1
 * (running) and 2 (paused). Time spent paused builds up in accumulated and is subtracted when
 * update refreshes elapsed.
 */
import java.util.Random;

final class Clock
{
	private int elapsed;
	private long accumulated;
	private long lastMark;
	private long startMark;
	private int state = 0;
	private Clock parent;

	private static Random random = new Random();
	private static long lastTick;
	private static int totalTicks;

	Clock(Clock parent)
	{
		this.parent = parent;
	}

	final int getElapsed()
	{
		return elapsed;
	}

	static final long currentTime()
	{
		return System.currentTimeMillis();
	}

	static final void tick()
	{
		final long now = System.currentTimeMillis();
		long delta = now - lastTick;
		// Gaps over three seconds advance the counter by only 120. This covers the first tick,
		// when lastTick is still 0, and long suspends.
		if (delta > 3000L)
			delta = 120L;
		totalTicks = (int)(totalTicks + delta);
		lastTick = now;
	}

	static final long getTicks()
	{
		tick();
		return totalTicks;
	}

	static final int nextBits()
	{
		return random.nextInt();
	}

	final void resume()
	{
		final long now = readTime();
		switch (state)
		{
		case 0:
			startMark = now;
			break;
		case 2:
			// Example: resume at 100, pause at 400, resume at 1000 gives accumulated 600, so at
			// 1200 elapsed is 1200-100-600 = 500.
			accumulated += now - lastMark;
			break;
		}
		state = 1;
		update();
	}

	final void pause()
	{
		update();
		lastMark = readTime();
		state = 2;
	}

	final void reset()
	{
		elapsed = 0;
		lastMark = 0L;
		startMark = 0L;
		accumulated = 0L;
		state = 0;
	}

	final void update()
	{
		if (state == 1)
			elapsed = (int)(readTime() - startMark - accumulated);
	}

	private final long readTime()
	{
		if (parent == null)
		{
			tick();
			return totalTicks;
		}
		else
		{
			// The parent's elapsed changes only when the parent is updated, so a child should be
			// updated after its parent.
			return parent.elapsed;
		}
	}
}
