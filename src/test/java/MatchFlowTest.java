/*
 * These tests run pins, a submission and kick-outs from staged positions and check the match
 * result through isFinished, matchState and the text shown. Helpers make either side pin the
 * other, then ticks decide the outcome.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Before;
import org.junit.Test;

public class MatchFlowTest
{
	@Before
	public void start() throws Exception
	{
		Phone.start();
	}

	/**
	 * Lays the CPU down in state 23 beside the human with the given durability, then taps the key
	 * for move 0x10, which must put the human in pinning state 59.
	 */
	private static void pinTheCpu(int durability)
	{
		Phone.cpuBeside(23);
		Phone.cpu().durability = durability;
		Phone.ticks(1);
		Phone.tap(Phone.keyFor(0x10));
		assertEquals(59, Phone.human().state);
	}

	@Test
	public void aWornDownCpuIsPinnedForThree()
	{
		// At durability 100 the pin reaches state 61 within 30 ticks and ends the match with
		// matchState 2 after 110 more.
		pinTheCpu(100);
		Phone.ticks(30);
		assertEquals(61, Phone.human().state);
		Phone.ticks(110);
		assertTrue(AppTHQWWEX.isFinished());
		assertEquals(2, AppTHQWWEX.matchState);
	}

	@Test
	public void aFreshCpuKicksOut()
	{
		pinTheCpu(1000);
		Phone.ticks(100);
		assertEquals(23, Phone.cpu().state);
		assertFalse(AppTHQWWEX.isFinished());
	}

	@Test
	public void aSubmissionWinsWhenTheHumanPressesToTheEnd()
	{
		Phone.cpuBeside(24);
		Phone.cpu().durability = 300;
		Phone.ticks(1);
		Phone.tap(Phone.keyFor(0x40));
		// Taps GAME_A up to 60 times, stopping early once the match ends.
		for (int i = 0; i < 60 && !AppTHQWWEX.isFinished(); i++)
			Phone.tap(Canvas.GAME_A);
		assertEquals(2, AppTHQWWEX.matchState);
	}

	private static void cpuPinsTheHuman()
	{
		// Lays the human down 12288 units left of the CPU, with a far recoverUntil so it stays
		// down, then sets CPU plan 9 and waits up to 100 ticks for the human to be pinned (state
		// 62).
		Phone.human().posX = Phone.cpu().posX - 12288;
		Phone.human().setState(23);
		Phone.human().recoverUntil = 100000;
		Phone.human().durability = 500;
		Phone.ticks(1);
		AppTHQWWEX.setPlan(9);
		for (int i = 0; i < 100 && Phone.human().state != 62; i++)
			Phone.ticks(1);
	}

	@Test
	public void thePinnedHumanEscapesByPressingKeys()
	{
		cpuPinsTheHuman();
		for (int i = 0; i < 60 && Phone.human().state == 62; i++)
			Phone.tap(Canvas.GAME_A);
		assertEquals(23, Phone.human().state);
		assertEquals(27, Phone.cpu().state);
		assertFalse(AppTHQWWEX.isFinished());
	}

	@Test
	public void matchType3BreaksThePinAtOnce()
	{
		// Under matchType 3 the same worn-down pin breaks into state 27 instead of finishing.
		AppTHQWWEX.matchType = 3;
		pinTheCpu(100);
		Phone.ticks(30);
		assertEquals(27, Phone.human().state);
		assertFalse(AppTHQWWEX.isFinished());
	}

	@Test
	public void aKickOutLosesThePinChallengeAndLocksItsMoves()
	{
		AppTHQWWEX.challenge = 11;
		pinTheCpu(1000);
		Phone.ticks(100);
		assertEquals(3, AppTHQWWEX.matchState);
		// Losing challenge 11 sets matchState 3 and shows string 260; afterwards the event no
		// longer brings the CPU to state 47.
		assertEquals(AppTHQWWEX.getString(260), Config2.getText());
		Phone.cpu().applyEvent(1, 4096);
		assertTrue(Phone.cpu().state != 47);
	}

	@Test
	public void theCpusPinForThreeLosesThePinChallenge()
	{
		AppTHQWWEX.challenge = 11;
		cpuPinsTheHuman();
		Phone.ticks(300);
		assertEquals(3, AppTHQWWEX.matchState);
		assertTrue(Config2.getText().startsWith("YOU LOSE!"));
	}
}
