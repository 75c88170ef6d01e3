import java.lang.reflect.Field;
import java.util.ArrayList;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/** Test helper: MicroEmulator's default phone without a window, joined to the game as startApp joins it. */
final class Phone
{
	static void start() throws Exception
	{
		// The emulator and game are built once per JVM. Later calls only reset match state.
		if (AppTHQWWEX.engine == null)
		{
			// Headless keeps its Common in a private field. Reflection reaches it so the device
			// starts without a window.
			final Field emulator = Headless.class.getDeclaredField("emulator");
			emulator.setAccessible(true);
			final ArrayList params = new ArrayList();
			params.add("--rms");
			// Record stores are kept in memory, so no test sees data left by an earlier run.
			params.add("memory");
			((Common)emulator.get(new Headless())).initParams(params,
					new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
			AppTHQWWEX.instance = new AppTHQWWEX();
			AppTHQWWEX.engine = new Engine();
			// Run only after the engine exists.
			AppTHQWWEX.layoutBoxes();
		}
		// Keys are cleared before newMatch, so no press from an earlier test carries into the
		// match.
		AppTHQWWEX.clearPressedKeys();
		AppTHQWWEX.flushKeyBits();
		AppTHQWWEX.appName = null;
		AppTHQWWEX.matchType = 0;
		AppTHQWWEX.challenge = 0;
		AppTHQWWEX.newMatch();
		// Zeroed after newMatch, so every test starts with an empty meter whatever newMatch
		// leaves.
		AppTHQWWEX.reversalMeter = 0;
	}

	static Wrestler cpu()
	{
		// Slot 0 is the CPU and slot 1 is the human.
		return AppTHQWWEX.wrestlers[0];
	}

	static Wrestler human()
	{
		return AppTHQWWEX.wrestlers[1];
	}

	static void press(int gameAction)
	{
		AppTHQWWEX.handleKey(AppTHQWWEX.engine.getKeyCode(gameAction));
	}

	static void release(int gameAction)
	{
		AppTHQWWEX.handleKeyRelease(AppTHQWWEX.engine.getKeyCode(gameAction));
	}

	static void tap(int gameAction)
	{
		press(gameAction);
		// One tick between press and release lets the game see the key held.
		ticks(1);
		release(gameAction);
	}

	static void ticks(int n)
	{
		while (n-- > 0)
			AppTHQWWEX.tick();
	}

	/** Puts the CPU next to the human, standing stunned (it does nothing) or lying in the given state. */
	static void cpuBeside(int state)
	{
		cpu().posX = human().posX + 12288;
		cpu().posY = human().posY;
		if (state != 0)
			cpu().setState(state);
		// Stunned only when standing. A lying CPU is held down by recoverUntil instead.
		cpu().setEffect(64, state == 0);
		cpu().stunUntil = 100000;
		cpu().recoverUntil = state == 0 ? 0 : 100000;
		ticks(1);
	}

	/** The action key (GAME_A..GAME_D) that picks the given move from the human's moves. */
	static int keyFor(int move)
	{
		// The move must be one bit. Counting the human's moves below it gives the key, e.g. flags
		// 0b1011 and move 0b1000 count 2, giving GAME_C.
		return javax.microedition.lcdui.Canvas.GAME_A + AppTHQWWEX.bitCount(human().actionFlags & (move - 1));
	}
}
