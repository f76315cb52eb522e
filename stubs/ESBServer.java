/*
 * Stand-in for the ESB server, which can't be had here. It is not the ESB: for every POST it checks
 * the request's signature with the connector's public key and answers with a response signed by its
 * own private key, carrying the request's esbBody, or success false with a message when the
 * signature does not hold.
 *
 * Settings (environment): ESB_PORT (default 8099), ESB_PRIVATE_KEY (its own key, Base64 PKCS#8 DER),
 * CONNECTOR_PUBLIC_KEY (the connector's key, Base64 X.509 DER).
 * Start it from the project's root, on the compiled classes and runtime dependencies:
 *   mvn -q compile dependency:copy-dependencies -DincludeScope=runtime -DoutputDirectory=target/lib
 *   java -cp "target/classes:target/lib/*" stubs/ESBServer.java
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import tz.go.govesb.helper.dtos.RequestData;
import tz.go.govesb.helper.service.ESBHelperOldVersion;
import tz.go.govesb.helper.utils.DataFormatEnum;

public class ESBServer {

	private static final String PRIVATE_KEY = System.getenv("ESB_PRIVATE_KEY");
	private static final String CONNECTOR_PUBLIC_KEY = System.getenv("CONNECTOR_PUBLIC_KEY");

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(System.getenv().getOrDefault("ESB_PORT", "8099"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ESBServer::answer);
		server.start();
		System.out.println("ESB stand-in listening on http://127.0.0.1:" + port + "/");
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		DataFormatEnum format = contentType != null && contentType.contains("xml") ? DataFormatEnum.xml : DataFormatEnum.json;
		String received = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String response;
		try {
			RequestData request = ESBHelperOldVersion.verifyAndExtractRequestDataOldVersion(received, format, CONNECTOR_PUBLIC_KEY);
			System.out.println("Authorization: " + exchange.getRequestHeaders().getFirst("Authorization") + "; signature held: " + request.getVerified());
			response = request.getVerified()
					? ESBHelperOldVersion.createResponse(request.getEsbBody(), format, PRIVATE_KEY, true, null)
					: ESBHelperOldVersion.createResponse((String) null, format, PRIVATE_KEY, false, "Signature verification failed");
		} catch (Exception e) {
			exchange.sendResponseHeaders(400, -1);
			return;
		}
		byte[] body = response.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/" + format);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
