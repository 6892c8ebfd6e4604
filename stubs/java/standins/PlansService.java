/*
 * Stand-in for the tariff-plans service at https://www.freecharge.in (port 443), which can't be had here.
 * It serves on the stand-ins' TLS server (StandIns), finds a number's operator and circle from its series and lists
 * that operator's and circle's plans, both from stubs/plans-data.txt.
 */
package standins;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlansService {

	private final List<String[]> series = new ArrayList<String[]>(), plans = new ArrayList<String[]>();

	public PlansService(File data) throws Exception {
		for (String line : Files.readAllLines(data.toPath())) {
			String[] f = line.split("\\|");
			if (f[0].equals("series"))
				series.add(f);
			else if (f[0].equals("plan"))
				plans.add(f);
		}
	}

	public void serve(HttpServer server) {
		HttpHandler handler = exchange -> {
			String[] path = exchange.getRequestURI().getPath().split("/");
			String reply = null;
			if (path.length == 6 && exchange.getRequestURI().getPath().startsWith("/rest/operators/mapping/v3/"))
				reply = operator(path[5]);
			else if (path.length == 7 && path[1].equals("rds") && path[2].equals("plans"))
				reply = plans(path[3], path[4]);
			Gateway.respond(exchange, reply == null ? 404 : 200, reply == null ? "{}" : reply, "application/json");
		};
		server.createContext("/rest/", handler);
		server.createContext("/rds/", handler);
	}

	// {"prepaid":{"operatorId":..,"circleId":..}} for a known series, no "prepaid" otherwise
	private String operator(String mobile) {
		for (String[] s : series)
			if (mobile.startsWith(s[1]))
				return "{\"prepaid\":{\"operatorId\":" + Gateway.q(s[2]) + ",\"circleId\":" + Gateway.q(s[3]) + "}}";
		return "{}";
	}

	private String plans(String operator, String circle) {
		Map<String, List<String>> categories = new LinkedHashMap<String, List<String>>();
		StringBuilder details = new StringBuilder();
		for (String[] p : plans) {
			if (!p[1].equals(operator) || !p[2].equals(circle))
				continue;
			if (!categories.containsKey(p[4]))
				categories.put(p[4], new ArrayList<String>());
			categories.get(p[4]).add(p[3]);
			details.append(details.length() == 0 ? "" : ",").append(Gateway.q(p[3]) + ":{\"description\":" + Gateway.q(p[8]) + ",\"amount\":" + Gateway.q(p[5])
					+ ",\"talktime\":" + Gateway.q(p[6]) + ",\"validity\":" + Gateway.q(p[7]) + "}");
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, List<String>> c : categories.entrySet())
			sb.append(sb.length() == 0 ? "" : ",").append("{\"category\":" + Gateway.q(c.getKey()) + ",\"planIds\":[" + String.join(",", c.getValue()) + "]}");
		return "{\"rechargePlans\":[" + sb + "],\"plansDetails\":{" + details + "}}";
	}
}
