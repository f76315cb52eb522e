/*
 * Builds signed JSON or XML envelopes that hold a data part and a signature, posts them over HTTP,
 * and checks the signature on envelopes it receives. Outgoing data goes from the call's arguments
 * into an ESBRequest or ESBResponse bean, then into a Jackson ObjectNode, then through
 * getJsonRequest or getXmlRequest. Those two sign the serialized node through generateSignedData
 * and wrap it with its signature. Incoming envelopes are split into data text and signature, both
 * go to ECC.verifyPayload with the caller's public key, and the data is exposed only on success.
 * Each call creates its own mappers and HTTP client, so calls share no state beyond the logger.
 */
package tz.go.govesb.helper.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import tz.go.govesb.helper.crypto.ECC;
import tz.go.govesb.helper.dtos.CryptoData;
import tz.go.govesb.helper.dtos.ESBRequest;
import tz.go.govesb.helper.dtos.ESBResponse;
import tz.go.govesb.helper.dtos.RequestData;
import tz.go.govesb.helper.dtos.ResponseData;
import tz.go.govesb.helper.utils.DataFormatEnum;
import tz.go.govesb.helper.utils.ModeOfConnection;

/**
 * Every member is static, so the Spring bean holds no state and callers can also use the class
 * directly.
 */
@Component
public class ESBHelperOldVersion {

	/**
	 * Used by the signing helpers; the verify methods print to standard output instead.
	 */
	private static final Logger log = LoggerFactory.getLogger(ESBHelperOldVersion.class);

	/**
	 * Checks a signed incoming request envelope and unpacks it into a RequestData. The JSON branch
	 * verifies Jackson's serialization of the data node rather than the raw received substring. A
	 * missing data or signature key makes get return null, which ends in a NullPointerException. A
	 * format other than json or xml leaves isVerified false, so the result is only marked
	 * unverified.
	 */
	public static RequestData verifyAndExtractRequestDataOldVersion(String receivedData, DataFormatEnum dataFormat, String govesbPublicKeyStr) throws ParserConfigurationException, SAXException, IOException {
		String returnData="";
		String signature = "";
		boolean isVerified = false;

		RequestData requestData = new RequestData();

		if(dataFormat.equals(DataFormatEnum.json)) {
			ObjectMapper mapper = new ObjectMapper();
			JsonNode requestNode = mapper.readTree(receivedData);
			returnData = requestNode.get("data").toString();
			signature = requestNode.get("signature").asText();
			System.out.println("receivedData: "+returnData);
			System.out.println("signature: "+ signature);

			isVerified = ECC.verifyPayload(returnData, signature, govesbPublicKeyStr);
			System.out.println("signature Verified: "+ isVerified);
		} else if(dataFormat.equals(DataFormatEnum.xml)){
			// For XML the verified text comes from ESBHelper.extractRealData, while the signature
			// is the text of the first signature element; with no such element, item(0) is null
			// and getTextContent throws.
			returnData = ESBHelper.extractRealData(receivedData);
			Document doc = ESBHelper.parseXML(receivedData);
			signature = doc.getElementsByTagName("signature").item(0).getTextContent();
			System.out.println("receivedData: "+returnData);
			System.out.println("signature: "+ signature);

			isVerified = ECC.verifyPayload(returnData, signature, govesbPublicKeyStr);
			System.out.println("signature Verified: "+ isVerified);
		}

		if(isVerified) {

			// The text that passed verification is parsed again, with XmlMapper for XML so that
			// the element tree becomes a JsonNode.
			ObjectMapper mapper = null;
			if(dataFormat==DataFormatEnum.json) {
				mapper = new ObjectMapper();
			} else {
				mapper = new XmlMapper();
			}

			JsonNode rqNode = mapper.readTree(returnData);
			// A missing requestId is stored as null and a missing esbBody as an empty string.
			requestData.setRequestId(rqNode.has("requestId") ? rqNode.get("requestId").asText() : null);

			String esbBodyStr = "";
			if(rqNode.has("esbBody")) {
				// JSON keeps the body as compact JSON text; XML writes the node back out under an
				// esbBody root element, so body fields a and b come back as an esbBody element
				// that holds a and b.
				esbBodyStr = dataFormat == DataFormatEnum.json ? rqNode.get("esbBody").toString() : mapper.writer().withRootName("esbBody").writeValueAsString(rqNode.get("esbBody"));
			}
			requestData.setEsbBody(esbBodyStr);

			requestData.setVerified(true);
			return requestData;

		} else {

			// On failure no fields are read from the payload; only the verified flag is set, to
			// false.
			requestData.setVerified(false);
			return requestData;
		}

	}

	/**
	 * A JSON body, when there is one, is parsed and turned into a map so it nests in the response
	 * as an object. An XML body is stored as a plain string.
	 */
	public static String createResponse(String esbBody, DataFormatEnum format, String key, boolean isSuccess, String message) throws JsonProcessingException {

		ESBResponse esbResponse = null;
		ObjectMapper jsonMapper = new ObjectMapper();
		// A JSON body that is not valid JSON throws here, before the required-field checks below
		// can run.
		if(format.equals(DataFormatEnum.json) && null != esbBody && !esbBody.isEmpty()) {
			JsonNode node = jsonMapper.readTree(esbBody);
			JSONObject obj = new JSONObject(node.toString());
			esbResponse = new ESBResponse(obj.toMap(), isSuccess,message);
		}else {
			esbResponse = new ESBResponse(esbBody, isSuccess,message);
		}

		ObjectNode responsePayload = jsonMapper.convertValue(esbResponse, ObjectNode.class);
		// Null and empty bodies both drop the esbBody key, so the signed data then has no esbBody
		// at all.
		if(null == esbBody || esbBody.isEmpty()) {
			responsePayload.remove("esbBody");
		}
		// These checks run after the conversion, and only null fails here: isSuccess true with
		// body "" passes and is sent without esbBody. With isSuccess false, a message that is null
		// or "" throws.
		if(isSuccess==true && null == esbBody) {
			throw new IllegalStateException("Response Body is required");
		}
		if(isSuccess==false && (null == message || message.isEmpty())) {
			throw new IllegalStateException("Message is required");
		}

		// A format other than json or xml gets through the body handling above and fails only
		// here.
		if(format.equals(DataFormatEnum.json)) {
			return getJsonRequest(jsonMapper, responsePayload ,key);
		} else if(format.equals(DataFormatEnum.xml)) {
			return getXmlRequest(responsePayload, key);
		} else {
			throw new IllegalStateException("Invalid or unknown format: "+format);
		}
	}

	/**
	 * Serializes any bean with Jackson, then delegates to the String overload; a String argument
	 * picks that overload because it is more specific, so this call does not recurse. A null
	 * responseBody becomes the text null, not a Java null, so the null-body check there does not
	 * fire.
	 */
	public static <T> String createResponse(T responseBody,DataFormatEnum format, String key, boolean isSuccess, String message) throws JsonProcessingException {

		ObjectMapper mapper=new ObjectMapper();
		String dataStr=mapper.writeValueAsString(responseBody);
		return createResponse(dataStr,format,key,isSuccess,message);

	}


	/**
	 * Signs the XML text of the payload under a data root, then builds an envelope with an
	 * esbrequest root and data and signature children. Responses from createResponse use the same
	 * esbrequest root.
	 */
	private static String getXmlRequest(ObjectNode requestPayload, String key) throws JsonProcessingException{

		XmlMapper xmlMapper = new XmlMapper();
		String xmlRequestPayload = xmlMapper.writer().withRootName("data").writeValueAsString(requestPayload);
		String signature = signPayload(xmlRequestPayload, key, "xml");

		ObjectNode xmlRequest = xmlMapper.createObjectNode();
		xmlRequest.put("data", requestPayload);
		xmlRequest.put("signature", signature);

		return xmlMapper.writer().withRootName("esbrequest").writeValueAsString(xmlRequest);
	}

	/**
	 * Signs the compact toString of the node and embeds that same node as data, so a receiver that
	 * re-serializes data with Jackson, as the verify methods here do, can reproduce the signed
	 * text when field order is kept.
	 */
	private static String getJsonRequest(ObjectMapper jsonMapper, ObjectNode requestPayload, String key){
		String jsonRequestPayload = requestPayload.toString();
		String signature = signPayload(jsonRequestPayload, key, "json");

		ObjectNode jsonRequest = jsonMapper.createObjectNode();
		jsonRequest.put("data", requestPayload);
		jsonRequest.put("signature", signature);

		return jsonRequest.toString();
	}

	/**
	 * Signs the payload with the given key.
	 * @return: Signature attribute for <data> attribute
	 */
	public static String signPayload(String payload, String key, String format) {
		// Any failure, including a bad key, is logged, and the literal text "error in signature"
		// is returned as the signature; callers still build and send the envelope with that value.
		try {
			CryptoData<String> cryptoData = generateSignedData(payload,key);
			return cryptoData.getSignature();
		} catch (Exception e) {
			log.error("error in signature", e);
			return "error in signature";
		}
	}

	/**
	 * The signed payload, which holds the access token in pull mode, is logged at debug level and
	 * its signature at info level.
	 */
	public static CryptoData<String> generateSignedData(String payload, String key) throws Exception{
		CryptoData<String> cryptoData = new CryptoData<>();

		String signatureString = ECC.signPayload(payload, key);

		cryptoData.setData(payload);
		log.debug("data signed: "+payload);

		cryptoData.setSignature(signatureString);
		log.info("data signature: "+signatureString);

		return cryptoData;
	}

	/**
	 * Runs the same envelope checks as the request version, with the same exceptions for missing
	 * keys or a missing signature element. On success it hands back the verified data text as-is
	 * instead of parsing it.
	 */
	public static ResponseData verifyAndExtractData(String receivedData, DataFormatEnum dataFormat, String govesbPublicKeyStr) throws ParserConfigurationException, SAXException, IOException {

		String returnData="";
		String signature = "";
		boolean isVerified = false;

		ResponseData responseData = new ResponseData();

		if(dataFormat.equals(DataFormatEnum.json)) {
			ObjectMapper mapper = new ObjectMapper();
			JsonNode requestNode = mapper.readTree(receivedData);
			returnData = requestNode.get("data").toString();
			signature = requestNode.get("signature").asText();
			System.out.println("receivedData: "+returnData);
			System.out.println("signature: "+ signature);

			isVerified = ECC.verifyPayload(returnData, signature, govesbPublicKeyStr);
			System.out.println("signature Verified: "+ isVerified);
		} else if(dataFormat.equals(DataFormatEnum.xml)){
			returnData = ESBHelper.extractRealData(receivedData);
			Document doc = ESBHelper.parseXML(receivedData);
			signature = doc.getElementsByTagName("signature").item(0).getTextContent();
			System.out.println("receivedData: "+returnData);
			System.out.println("signature: "+ signature);

			isVerified = ECC.verifyPayload(returnData, signature, govesbPublicKeyStr);
			System.out.println("signature Verified: "+ isVerified);
		}

		if(isVerified) {

			responseData.setHasData(true);
			responseData.setVerifiedData(returnData);

		} else {

			// A bad signature is reported through hasData and the message, not through an
			// exception, so callers must check hasData.
			responseData.setHasData(false);
			responseData.setVerifiedData(null);
			responseData.setMessage("failed to verify response data");
		}

		return responseData;
	}

	/**
	 * Pull mode: the token is sent with a "Bearer " prefix, and the content type is built from the
	 * format's string form. Any exception is printed and an empty string is returned. A new client
	 * is built on every call and closed when it ends.
	 */
	public static String esbRequest(String apiCode,String accessToken, String esbBody, DataFormatEnum format, String key, String esbURI) {

		String esbResponse = "";
		// try-with-resources closes the client even when execute or reading the body throws; the
		// catch then leaves esbResponse as "".
		try (CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {
			HttpPost request = new HttpPost(esbURI);
			request.addHeader("Authorization", "Bearer " + accessToken);
			request.addHeader("Content-Type", "application/" + format);

			StringEntity requestEntity = createRequestEntity(apiCode, accessToken, esbBody, format, key);
			request.setEntity(requestEntity);
			HttpResponse response = httpClient.execute(request);

			// The body is returned whatever the HTTP status, so a non-2xx reply comes back the
			// same way as a success.
			esbResponse = EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return esbResponse;
	}

	/**
	 * Always builds a pull-mode envelope, so apiCode and the token go into the signed payload as
	 * well as the header.
	 */
	private static StringEntity createRequestEntity(String apiCode, String accessToken, String esbBody, DataFormatEnum format, String key) throws JsonProcessingException, UnsupportedEncodingException {
		String request = createRequest(apiCode, accessToken, esbBody, format, key, ModeOfConnection.PULL);
		return new StringEntity(request, "UTF-8");
	}

	/**
	 * Shared by the pull and push senders; the mode decides which identity fields the ESBRequest
	 * bean carries before the bean is turned into a node and signed.
	 */
	private static String createRequest(String apiCode,String accessToken, String esbBody, DataFormatEnum format, String key, ModeOfConnection modeOfConn) throws JsonProcessingException {

		ObjectMapper jsonMapper = new ObjectMapper();
		// esbBody is parsed as JSON whatever the format, so a body that is not JSON raises
		// JsonProcessingException here. A null or empty body reads as an empty object.
		JsonNode node = jsonMapper.readTree(null == esbBody || esbBody.isEmpty() ? "{}" : esbBody);
		JSONObject obj = new JSONObject(node.toString());
		ESBRequest esbRequest = new ESBRequest();
		// The org.json round trip gives a plain Map for JSON, so the body nests as an object; for
		// XML the original string is stored and the parsed node goes unused.
		if(format.equals(DataFormatEnum.json)) {
			esbRequest.setEsbBody(obj.toMap());
		}else {
			esbRequest.setEsbBody(esbBody);
		}
		/*
		 * Push mode carries only the push code; pull mode carries the api code and the authorization
		 */
		if(modeOfConn.equals(ModeOfConnection.PUSH)) {
			esbRequest.setPushCode(apiCode);
		}else {
			esbRequest.setApiCode(apiCode);
			esbRequest.setAuthorization(accessToken);
		}
		ObjectNode requestPayload = jsonMapper.convertValue(esbRequest, ObjectNode.class);
		// As in createResponse, a null or "" body removes esbBody from the signed data.
		if(null == esbBody || esbBody.isEmpty()) {
			requestPayload.remove("esbBody");
		}
		if(format.equals(DataFormatEnum.json)) {
			return getJsonRequest(jsonMapper, requestPayload ,key);
		} else if(format.equals(DataFormatEnum.xml)) {
			return getXmlRequest(requestPayload, key);
		} else {
			throw new IllegalStateException("Invalid or unknown format: "+format);
		}
	}

	/**
	 * Builds a pull-style envelope that also carries userId, with apiCode and the token in the
	 * payload, and takes no mode. Apart from that, its body handling and format switch match
	 * createRequest.
	 */
	private static String createNidaRequest(String apiCode,String userId, String accessToken, String esbBody, DataFormatEnum format, String key) throws JsonProcessingException {

		ObjectMapper jsonMapper = new ObjectMapper();
		JsonNode node = jsonMapper.readTree(null == esbBody || esbBody.isEmpty() ? "{}" : esbBody);
		JSONObject obj = new JSONObject(node.toString());
		ESBRequest esbRequest = new ESBRequest();
		if(format.equals(DataFormatEnum.json)) {
			esbRequest.setEsbBody(obj.toMap());
		}else {
			esbRequest.setEsbBody(esbBody);
		}
		esbRequest.setUserId(userId);
		esbRequest.setApiCode(apiCode);
		esbRequest.setAuthorization(accessToken);
		ObjectNode requestPayload = jsonMapper.convertValue(esbRequest, ObjectNode.class);
		if(null == esbBody || esbBody.isEmpty()) {
			requestPayload.remove("esbBody");
		}
		if(format.equals(DataFormatEnum.json)) {
			return getJsonRequest(jsonMapper, requestPayload ,key);
		} else if(format.equals(DataFormatEnum.xml)) {
			return getXmlRequest(requestPayload, key);
		} else {
			throw new IllegalStateException("Invalid or unknown format: "+format);
		}
	}

	/**
	 * Push sender: the token goes into the Authorization header as given, with no Bearer prefix.
	 * createRequest in PUSH mode leaves the token out of the signed payload, which holds the push
	 * code instead.
	 */
	public static String esbPushRequest(String pushCode, String accessToken, String esbBody, DataFormatEnum format, String key, String esbURI) {

		String esbResponse = "";
		try (CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {
			HttpPost request = new HttpPost(esbURI);
			request.addHeader("Authorization", accessToken);
			request.addHeader("Content-Type", "application/" + format);

			String requestData = createRequest(pushCode,accessToken, esbBody, format, key,ModeOfConnection.PUSH);
			StringEntity requestEntity = new StringEntity(requestData, "UTF-8");
			request.setEntity(requestEntity);
			HttpResponse response = httpClient.execute(request);

			esbResponse = EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return esbResponse;
	}

	/**
	 * Overload that takes a userId: the payload comes from createNidaRequest, and the header holds
	 * the raw token with no Bearer prefix, unlike the six-argument pull esbRequest. Failures are
	 * printed and "" is returned, as in the other senders.
	 */
	public static String esbRequest(String apiCode, String userId, String accessToken, String esbBody, DataFormatEnum format, String key, String esbURI) {

		String esbResponse = "";
		try (CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {
			HttpPost request = new HttpPost(esbURI);
			request.addHeader("Authorization", accessToken);
			request.addHeader("Content-Type", "application/" + format);

			String requestData = createNidaRequest(apiCode, userId, accessToken, esbBody, format, key);
			StringEntity requestEntity = new StringEntity(requestData, "UTF-8");
			request.setEntity(requestEntity);
			HttpResponse response = httpClient.execute(request);

			esbResponse = EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return esbResponse;
	}


}
