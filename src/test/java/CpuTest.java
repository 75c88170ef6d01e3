/*
 * These tests check that the CPU, left alone, reaches and hurts the human, and that computePath
 * builds grid routes whose steps cross between inner and outer cells as expected.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class CpuTest
{
	@Before
	public void start() throws Exception
	{
		Phone.start();
	}

	@Test
	public void leftToTheLoopTheCpuReachesTheHumanAndLandsAMove()
	{
		// Waits up to 2000 ticks for any drop from full durability of 1000.
		for (int i = 0; i < 2000 && Phone.human().durability == 1000; i++)
			Phone.ticks(1);
		assertTrue(Phone.human().durability < 1000);
	}

	private static int pathFrom(int x, int y, boolean inside)
	{
		// Places the CPU in a grid cell and builds a path, which runs from the target in path[0]
		// back to the start at the end; the helper counts steps where isInnerCell changes.
		Phone.cpu().gridCell = AppTHQWWEX.cellAt(x, y, inside);
		AppTHQWWEX.computePath();
		assertEquals(AppTHQWWEX.targetCell, AppTHQWWEX.path[0]);
		int crossings = 0;
		for (int i = 1; i < AppTHQWWEX.pathLength; i++)
			if (AppTHQWWEX.isInnerCell(AppTHQWWEX.path[i]) != AppTHQWWEX.isInnerCell(AppTHQWWEX.path[i - 1]))
				crossings++;
		return crossings;
	}

	@Test
	public void aPathFromOutsideToInsideCrossesTheRopesOnce()
	{
		AppTHQWWEX.walkTo(0, 0, true);
		assertEquals(1, pathFrom(-61440, 0, false));
		final int start = AppTHQWWEX.cellAt(-61440, 0, false);
		final int next = AppTHQWWEX.path[AppTHQWWEX.pathLength - 2];
		assertEquals(start, AppTHQWWEX.path[AppTHQWWEX.pathLength - 1]);
		// Cells are numbered row * 20 + column, so the last step must be one cell away in
		// Manhattan distance.
		assertEquals(1, Math.abs(next % 20 - start % 20) + Math.abs(next / 20 - start / 20));
	}

	@Test
	public void aPathBetweenOppositeOutsideSidesGoesRoundTheRing()
	{
		AppTHQWWEX.walkTo(61440, 0, false);
		assertEquals(0, pathFrom(-61440, 0, false));
		assertFalse(AppTHQWWEX.isInnerCell(AppTHQWWEX.path[AppTHQWWEX.pathLength / 2]));
		// Going round instead of crossing means no inner cell at the midpoint and more than 20
		// steps.
		assertTrue(AppTHQWWEX.pathLength > 20);
	}
}
