/*
 * Buys level three against LevelServer, which answers the pay.example host with status 115 unless
 * setPaid(true), and checks PurchaseManager's states, the buyGame record and the messages shown.
 * buyLevelThree walks from the level select through the prompt. The purchase finishes off the test
 * thread, so the helper waits for state 2 to end. forgetPurchase resets both the server and the
 * record after each test, so a paid result does not carry into the next.
 */
package main;

import static org.junit.Assert.*;

import java.util.jar.Attributes;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The purchase of the full version against the billing stand-in of stubs/, named by the JAD
 * attribute Pay-Gateway.
 */
public class PurchaseTest extends Phone
{
	static String gateway;

	@BeforeClass
	public static void startServer() throws Exception
	{
		start();
		// The gateway URL points straight at the server's port, while the level service is reached
		// through the proxy properties.
		int port = (Integer) Class.forName("LevelServer").getMethod("start", int.class).invoke(null, 0);
		gateway = "http://127.0.0.1:" + port;
	}

	/**
	 * Sets or removes the MIDlet's Pay-Gateway attribute, as a JAD would give it.
	 */
	static void payGateway(String value) throws Exception
	{
		// The manifest is read from the emulator's Common object, the class that declares the
		// field, and its main attributes are edited in place.
		Object jad = field(org.microemu.MIDletBridge.getMicroEmulator(), "jad", org.microemu.app.Common.class);
		Attributes attributes = ((java.util.jar.Manifest) jad).getMainAttributes();
		if (value == null)
			attributes.remove(new Attributes.Name("Pay-Gateway"));
		else
			attributes.putValue("Pay-Gateway", value);
	}

	static void setPaid(boolean paid) throws Exception
	{
		Class.forName("LevelServer").getMethod("setPaid", boolean.class).invoke(null, paid);
	}

	static String messages() throws Exception
	{
		java.lang.reflect.Field field = PurchaseManager.class.getDeclaredField("errorMessages");
		field.setAccessible(true);
		String[] lines = (String[]) field.get(null);
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < lines.length; i++)
			text.append(lines[i]);
		return text.toString();
	}

	/**
	 * Chooses the first paid level in the level select and confirms the purchase prompt.
	 */
	static void buyLevelThree() throws Exception
	{
		// Marking levels one and two complete makes the third reachable, and screen 8 is its
		// purchase prompt.
		GameData.levelCompleted[0] = GameData.levelCompleted[1] = true;
		game.setState((byte) 2);
		keys(-1, -1, -1, -2, -2, -5);
		assertEquals(8, GameCanvas.screenState);
		game.tick();
		assertEquals(1, PurchaseManager.state);
		keys(-5);
		game.tick();
		waitUntil(() -> PurchaseManager.state != 2);
	}

	@After
	public void forgetPurchase() throws Exception
	{
		setPaid(false);
		RecordStore store = RecordStore.openRecordStore("buyGame", true);
		// Record 1 exists only once a purchase has been stored; writing a zero byte undoes the 1
		// that the paid test checks for.
		if (store.getNumRecords() > 0)
			store.setRecord(1, new byte[] { 0 }, 0, 1);
		store.closeRecordStore();
	}

	@Test
	public void anUnpaidAnswerShowsStatus115AndTheLevelStaysLocked() throws Exception
	{
		payGateway(gateway);
		buyLevelThree();
		assertEquals(4, PurchaseManager.state);
		assertTrue(messages().endsWith("状态码：115"));
		keys(-5);
		game.tick();
		assertEquals(1, PurchaseManager.state);
		keys(-7);
		game.tick();
		assertEquals(2, GameCanvas.screenState);
	}

	@Test
	public void aPaidAnswerIsSavedStartsTheLevelAndIsNotAskedAgain() throws Exception
	{
		payGateway(gateway);
		setPaid(true);
		buyLevelThree();
		assertEquals(3, PurchaseManager.state);
		RecordStore store = RecordStore.openRecordStore("buyGame", false);
		assertEquals(1, store.getRecord(1)[0]);
		store.closeRecordStore();
		keys(-5);
		game.tick();
		assertEquals(0, GameCanvas.screenState);
		assertEquals(0, game.phase);

		game.setState((byte) 2);
		keys(-5);
		assertEquals(8, GameCanvas.screenState);
		game.tick();
		assertEquals(0, GameCanvas.screenState);
	}

	@Test
	public void withoutPayGatewayTheFlowEndsOnTheNetworkErrorPage() throws Exception
	{
		payGateway(null);
		buyLevelThree();
		assertEquals(4, PurchaseManager.state);
		assertTrue(messages().endsWith("手机的上网方式"));
		keys(-7);
		game.tick();
		assertEquals(1, PurchaseManager.state);
	}
}
