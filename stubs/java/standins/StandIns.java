/*
 * Starts the stand-ins of stubs/ in this JVM: the recharge gateway and the tariff-plans service (HTTPS, port
 * 443, one server with the self-signed certificate for all their names in stubs/tls.p12, which the JVM trusts
 * through javax.net.ssl.trustStore) and the GTalk chat server (XMPP, port 5222), on 127.0.0.1, where
 * stubs/hosts points the names the app calls. Safe to call again: later calls, and calls from another class
 * loader of the same JVM (a second Robolectric sandbox) whose ports are taken already, leave the running ones
 * serving.
 */
package standins;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandIns {

	private static boolean started;

	public static synchronized void start() throws Exception {
		if (started)
			return;
		started = true;
		HttpsServer server;
		try {
			server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		} catch (BindException e) {
			return;
		}
		char[] password = "stubpass".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("stubs/tls.p12")) {
			ks.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		Gateway gateway = new Gateway(new File("stubs/gateway-data.txt"));
		gateway.serve(server);
		new PlansService(new File("stubs/plans-data.txt")).serve(server);
		server.start();
		new ChatServer(gateway).serve(5222);
	}
}
