/*
 * Starts the stand-ins of stubs/ in this JVM: the recharge gateway (HTTP, port 80), the tariff-plans service
 * (HTTPS, port 443) and the GTalk chat server (XMPP, port 5222), on 127.0.0.1, where stubs/hosts points the
 * names the app calls. Safe to call again: later calls, and calls from another class loader of the same JVM
 * (a second Robolectric sandbox) whose ports are taken already, leave the running ones serving.
 */
package standins;

import java.io.File;
import java.net.BindException;

public class StandIns {

	private static boolean started;

	public static synchronized void start() throws Exception {
		if (started)
			return;
		started = true;
		Gateway gateway = new Gateway(new File("stubs/gateway-data.txt"));
		try {
			gateway.serve(80);
		} catch (BindException e) {
			return;
		}
		new PlansService(new File("stubs/plans-data.txt")).serve(443, new File("stubs/plans.p12"), "stubpass".toCharArray());
		new ChatServer(gateway).serve(5222);
	}
}
