package tz.go.govesb.helper.dtos;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import javax.xml.bind.annotation.XmlRootElement;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"apiCode", "pushCode", "userId", "authorization", "esbBody", "requestId", "signature"})
@XmlRootElement(name = "esbrequest")
@SuppressWarnings({"squid:S2384", "PMD.AvoidArrayLoops", "PMD.ArrayIsStoredDirectly", "squid:S1319"})
public class ESBRequest {
	private String apiCode;
	private String pushCode;
	private String userId;
	private String authorization;
	// No constructor sets signature; it must be set with setSignature after the request is built.
	private String signature;
	private Object esbBody;
	private String requestId;

	// The body here is always a String, while the other constructors accept any Object. requestId,
	// pushCode and userId stay null, so they are left out of the JSON.
	public ESBRequest(String apiCode, String authorization, String esbBody) {
		this.apiCode = apiCode;
		this.authorization = authorization;
		this.esbBody = esbBody;
	}

	public ESBRequest(String apiCode, String authorization, Object esbBody, String requestId) {
		this.apiCode = apiCode;
		this.authorization = authorization;
		this.esbBody = esbBody;
		this.requestId = requestId;
	}

	// Jackson and JAXB need a no-arg constructor to build instances when reading input.
	public ESBRequest() {
		// Please leave this empty
	}

	// Push form: only pushCode and the body are set. apiCode, authorization and requestId stay
	// null and are not serialized.
	public ESBRequest(String pushCode, Object esbBody) {
		this.pushCode = pushCode;
		this.esbBody = esbBody;
	}

	/**
	 * @return the apiCode
	 */
	public String getApiCode() {
		return apiCode;
	}

	/**
	 * @param apiCode the apiCode to set
	 */
	public void setApiCode(String apiCode) {
		this.apiCode = apiCode;
	}

	/**
	 * @return the authorization
	 */
	public String getAuthorization() {
		return authorization;
	}

	/**
	 * @param authorization the authorization to set
	 */
	public void setAuthorization(String authorization) {
		this.authorization = authorization;
	}

	/**
	 * @return the requestId
	 */
	public String getRequestId() {
		return requestId;
	}

	/**
	 * @param requestId the requestId to set
	 */
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	/**
	 * @return the esbBody
	 */
	public Object getEsbBody() {
		return esbBody;
	}

	/**
	 * @param esbBody the esbBody to set
	 */
	public void setEsbBody(Object esbBody) {
		this.esbBody = esbBody;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	/**
	 * @return the pushCode
	 */
	public String getPushCode() {
		return pushCode;
	}

	/**
	 * @param pushCode the pushCode to set
	 */
	public void setPushCode(String pushCode) {
		this.pushCode = pushCode;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
}
