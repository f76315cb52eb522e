/*
 * Exercises the helper's signing, verifying and sending with a fresh EC key pair and a local HTTP
 * server that records each request. Responses and requests built from the helper's own output are
 * checked against the matching public key, a foreign key and altered text. Outgoing calls go to
 * the recorder, whose captured headers and body are then verified and compared field by field. The
 * recorder keeps only the latest request in static fields, so each assertion on them must follow
 * the call it checks.
 */
package tz.go.govesb.helper.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import tz.go.govesb.helper.crypto.ECC;
import tz.go.govesb.helper.dtos.RequestData;
import tz.go.govesb.helper.dtos.ResponseData;
import tz.go.govesb.helper.utils.DataFormatEnum;

class ESBHelperOldVersionTest {

	/**
	 * PAIR signs everything. OTHER is used only as the wrong public key in refusal checks. Static
	 * fields initialise in order, so PAIR must stay above KEY and PUBLIC_KEY.
	 */
	static final KeyPair PAIR = newPair();
	static final KeyPair OTHER = newPair();
	/**
	 * Base64 of PKCS#8 DER for the private key and of X.509 DER for the public key, the forms ECC
	 * decodes.
	 */
	static final String KEY = Base64.getEncoder().encodeToString(PAIR.getPrivate().getEncoded());
	static final String PUBLIC_KEY = publicKey(PAIR);

	/**
	 * Every sending test compares the helper's return value with this text, showing that it hands
	 * back the response body unchanged.
	 */
	static final String ANSWER = "answer from the ESB";
	/**
	 * Overwritten by each request the recorder receives.
	 */
	static HttpServer recorder;
	static Headers headers;
	static String body;

	@BeforeAll
	static void startRecorder() throws Exception {
		// Port 0 lets the system choose a free port, which recorderURI reads back.
		recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Context "/" matches every path, so the "/esb" path in recorderURI also reaches this
		// handler.
		recorder.createContext("/", exchange -> {
			// Both fields are set before the answer is sent, so they hold this request's values by
			// the time the client returns.
			headers = exchange.getRequestHeaders();
			body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] answer = ANSWER.getBytes(StandardCharsets.UTF_8);
			// Declaring the exact length of 19 bytes for ANSWER lets the client read a complete
			// body.
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		recorder.start();
	}

	@AfterAll
	static void stopRecorder() {
		recorder.stop(0);
	}

	static String recorderURI() {
		return "http://127.0.0.1:" + recorder.getAddress().getPort() + "/esb";
	}

	/** The data text of the recorded request, after its signature has verified with the caller's key. */
	static String recordedData(DataFormatEnum format) throws Exception {
		// Verifies the body exactly as sent. A true hasData therefore means the helper signed it
		// with PAIR's private key.
		ResponseData verified = ESBHelperOldVersion.verifyAndExtractData(body, format, PUBLIC_KEY);
		assertTrue(verified.isHasData());
		return verified.getVerifiedData();
	}

	static KeyPair newPair() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
			// The checked exception is rethrown unchecked because this method runs from static
			// field initialisers.
			generator.initialize(256);
			return generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String publicKey(KeyPair pair) {
		return Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
	}

	@Test
	void signedResponseVerifiesOnlyWithItsKeyAndUnchanged() throws Exception {
		for (DataFormatEnum format : DataFormatEnum.values()) {
			// The same JSON text serves as the body for both formats.
			String response = ESBHelperOldVersion.createResponse("{\"name\":\"Asha\"}", format, KEY, true, null);

			ResponseData verified = ESBHelperOldVersion.verifyAndExtractData(response, format, PUBLIC_KEY);
			assertTrue(verified.isHasData(), format.name());
			// For xml the verified text is the whole data element, tags included.
			assertTrue(verified.getVerifiedData().startsWith(format == DataFormatEnum.json ? "{" : "<data>"));
			assertTrue(verified.getVerifiedData().contains("Asha"));
			// The verified text must appear verbatim in the response, so it is cut out rather than
			// rebuilt.
			assertTrue(response.contains(verified.getVerifiedData()));

			// Right text with the wrong key, and right key with one changed letter, must both give
			// no data, a null text and the same message.
			for (ResponseData failed : new ResponseData[] {
					ESBHelperOldVersion.verifyAndExtractData(response, format, publicKey(OTHER)),
					ESBHelperOldVersion.verifyAndExtractData(response.replace("Asha", "Asho"), format, PUBLIC_KEY)}) {
				assertFalse(failed.isHasData(), format.name());
				assertNull(failed.getVerifiedData());
				assertEquals("failed to verify response data", failed.getMessage());
			}
		}
	}

	@Test
	void objectBodyIsCarriedAsItsFields() throws Exception {
		// A Map body must come out as a nested JSON object, not a quoted string.
		String response = ESBHelperOldVersion.createResponse(Map.of("amount", 5), DataFormatEnum.json, KEY, true, null);

		ResponseData verified = ESBHelperOldVersion.verifyAndExtractData(response, DataFormatEnum.json, PUBLIC_KEY);
		assertTrue(verified.isHasData());
		assertTrue(verified.getVerifiedData().contains("\"esbBody\":{\"amount\":5}"));
	}

	@Test
	void failureCarriesOnlyItsMessageAndBothChecksHold() throws Exception {
		for (DataFormatEnum format : DataFormatEnum.values()) {
			// The cast selects the String overload of createResponse, since a null literal would
			// also fit the Map overload.
			String response = ESBHelperOldVersion.createResponse((String) null, format, KEY, false, "Invalid request");

			ResponseData verified = ESBHelperOldVersion.verifyAndExtractData(response, format, PUBLIC_KEY);
			assertTrue(verified.isHasData(), format.name());
			String data = verified.getVerifiedData();
			assertTrue(data.contains(format == DataFormatEnum.json ? "\"success\":false" : "<success>false</success>"));
			assertTrue(data.contains("Invalid request"));
			assertFalse(data.contains("esbBody"));

			// A successful response without a body, or a failed one with an empty message, throws
			// instead of producing output.
			IllegalStateException noBody = assertThrows(IllegalStateException.class,
					() -> ESBHelperOldVersion.createResponse((String) null, format, KEY, true, null));
			assertEquals("Response Body is required", noBody.getMessage());
			IllegalStateException noMessage = assertThrows(IllegalStateException.class,
					() -> ESBHelperOldVersion.createResponse("{\"a\":1}", format, KEY, false, ""));
			assertEquals("Message is required", noMessage.getMessage());
		}
	}

	@Test
	void signedRequestGivesItsFieldsOnlyWithItsKey() throws Exception {
		// Hand-built requests in the shapes the helper reads: a JSON object with data and
		// signature, and an esbrequest element with data then signature. Only the data text is
		// signed.
		String jsonData = "{\"requestId\":\"r-1\",\"esbBody\":{\"amount\":5}}";
		String json = "{\"data\":" + jsonData + ",\"signature\":\"" + ESBHelperOldVersion.signPayload(jsonData, KEY, "json") + "\"}";
		String xmlData = "<data><requestId>r-1</requestId><esbBody><amount>5</amount></esbBody></data>";
		String xml = "<esbrequest>" + xmlData + "<signature>" + ESBHelperOldVersion.signPayload(xmlData, KEY, "xml") + "</signature></esbrequest>";

		RequestData fromJson = ESBHelperOldVersion.verifyAndExtractRequestDataOldVersion(json, DataFormatEnum.json, PUBLIC_KEY);
		assertTrue(fromJson.getVerified());
		assertEquals("r-1", fromJson.getRequestId());
		// The JSON esbBody comes back as JSON text, while the XML esbBody keeps its own tags.
		assertEquals("{\"amount\":5}", fromJson.getEsbBody());
		RequestData fromXml = ESBHelperOldVersion.verifyAndExtractRequestDataOldVersion(xml, DataFormatEnum.xml, PUBLIC_KEY);
		assertTrue(fromXml.getVerified());
		assertEquals("r-1", fromXml.getRequestId());
		assertEquals("<esbBody><amount>5</amount></esbBody>", fromXml.getEsbBody());

		// With the wrong key, nothing is extracted: requestId and esbBody stay null.
		RequestData refused = ESBHelperOldVersion.verifyAndExtractRequestDataOldVersion(xml, DataFormatEnum.xml, publicKey(OTHER));
		assertFalse(refused.getVerified());
		assertNull(refused.getRequestId());
		assertNull(refused.getEsbBody());
		assertFalse(ESBHelperOldVersion.verifyAndExtractRequestDataOldVersion(json, DataFormatEnum.json, publicKey(OTHER)).getVerified());
	}

	@Test
	void signPayloadSignsOrSaysError() {
		// A signature from the helper verifies with ECC, so both use the same algorithm over the
		// same bytes.
		assertTrue(ECC.verifyPayload("payload", ESBHelperOldVersion.signPayload("payload", KEY, "json"), PUBLIC_KEY));
		// A key that can't be decoded gives this text rather than an exception.
		assertEquals("error in signature", ESBHelperOldVersion.signPayload("payload", "not a key", "json"));
	}

	@Test
	void pullRequestSendsBearerTokenAndSignedApiCode() throws Exception {
		// Captures the helper's log events so the test can check that the quoted token never
		// appears at INFO or above.
		ListAppender<ILoggingEvent> logged = new ListAppender<>();
		logged.start();
		Logger helperLog = (Logger) LoggerFactory.getLogger(ESBHelperOldVersion.class);
		helperLog.addAppender(logged);
		// Pull requests send "Bearer " plus the token, and the signed data holds apiCode,
		// authorization and esbBody in that order.
		assertEquals(ANSWER, ESBHelperOldVersion.esbRequest("API1", "tok", "{\"amount\":5}", DataFormatEnum.json, KEY, recorderURI()));
		assertEquals("Bearer tok", headers.getFirst("Authorization"));
		assertEquals("application/json", headers.getFirst("Content-Type"));
		assertEquals("{\"apiCode\":\"API1\",\"authorization\":\"tok\",\"esbBody\":{\"amount\":5}}", recordedData(DataFormatEnum.json));
		assertTrue(logged.list.stream().noneMatch(e -> e.getLevel().isGreaterOrEqual(Level.INFO) && e.getFormattedMessage().contains("\"tok\"")));
		// Detached so that later calls are not collected.
		helperLog.detachAppender(logged);

		// An empty body leaves esbBody out of the data entirely.
		assertEquals(ANSWER, ESBHelperOldVersion.esbRequest("API1", "tok", "", DataFormatEnum.json, KEY, recorderURI()));
		assertEquals("{\"apiCode\":\"API1\",\"authorization\":\"tok\"}", recordedData(DataFormatEnum.json));
		// A non-ASCII character must survive signing, sending and verifying, which needs UTF-8
		// throughout.
		ESBHelperOldVersion.esbRequest("API1", "tok", "{\"place\":\"\u03a9\"}", DataFormatEnum.json, KEY, recorderURI());
		assertTrue(recordedData(DataFormatEnum.json).contains("\u03a9"));
	}

	@Test
	void pushRequestSendsTokenAsItIsAndOnlyThePushCode() throws Exception {
		// Push requests send the token without "Bearer", and the data holds only pushCode and
		// esbBody.
		assertEquals(ANSWER, ESBHelperOldVersion.esbPushRequest("PUSH1", "tok", "{\"amount\":5}", DataFormatEnum.json, KEY, recorderURI()));
		assertEquals("tok", headers.getFirst("Authorization"));
		assertEquals("{\"pushCode\":\"PUSH1\",\"esbBody\":{\"amount\":5}}", recordedData(DataFormatEnum.json));
	}

	@Test
	void userIdRequestSignsUserIdInJsonAndXml() throws Exception {
		// The overload with a userId also sends the bare token, and adds userId between apiCode
		// and authorization.
		assertEquals(ANSWER, ESBHelperOldVersion.esbRequest("API1", "user-7", "tok", "{\"amount\":5}", DataFormatEnum.json, KEY, recorderURI()));
		assertEquals("tok", headers.getFirst("Authorization"));
		assertEquals("{\"apiCode\":\"API1\",\"userId\":\"user-7\",\"authorization\":\"tok\",\"esbBody\":{\"amount\":5}}", recordedData(DataFormatEnum.json));
		// A null body is left out just as an empty one is.
		ESBHelperOldVersion.esbRequest("API1", "user-7", "tok", null, DataFormatEnum.json, KEY, recorderURI());
		assertEquals("{\"apiCode\":\"API1\",\"userId\":\"user-7\",\"authorization\":\"tok\"}", recordedData(DataFormatEnum.json));

		assertEquals(ANSWER, ESBHelperOldVersion.esbRequest("API1", "user-7", "tok", "{\"amount\":5}", DataFormatEnum.xml, KEY, recorderURI()));
		assertEquals("application/xml", headers.getFirst("Content-Type"));
		// In xml format the JSON body is placed as text inside esbBody.
		assertEquals("<data><apiCode>API1</apiCode><userId>user-7</userId><authorization>tok</authorization><esbBody>{\"amount\":5}</esbBody></data>", recordedData(DataFormatEnum.xml));
	}

	@Test
	void requestToAnAddressWhereNothingListensGivesEmptyText() {
		// A failed connection yields an empty string rather than an exception.
		assertEquals("", ESBHelperOldVersion.esbRequest("API1", "tok", "{\"amount\":5}", DataFormatEnum.json, KEY, "http://127.0.0.1:1/esb"));
	}
}
