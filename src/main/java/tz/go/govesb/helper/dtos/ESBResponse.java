package tz.go.govesb.helper.dtos;

import com.fasterxml.jackson.annotation.JsonInclude;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Null fields are left out of the JSON, so an unsigned response carries no signature key.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@XmlRootElement(name = "esbresponse")
@SuppressWarnings({"squid:S2384", "PMD.AvoidArrayLoops", "PMD.ArrayIsStoredDirectly"})
public class ESBResponse {
	private String signature;
	private Object esbBody;
	private String requestId;
	// success is a Boolean object rather than a primitive, so it can be null and is then left out
	// of the output.
	private Boolean success;
	private String message;

	// Needed so Jackson and JAXB can build the object when reading input.
	public ESBResponse() {
		// Please leave this empty
	}

	/**
	 * @param esbBody
	 * @param requestId
	 * @param success
	 * @param message
	 */
	public ESBResponse(Object esbBody, String requestId, Boolean success, String message) {
		super();
		this.esbBody = esbBody;
		this.requestId = requestId;
		this.success = success;
		this.message = message;
	}

	/**
	 * @param esbBody
	 * @param success
	 * @param message
	 */
	public ESBResponse(Object esbBody, Boolean success, String message) {
		super();
		this.esbBody = esbBody;
		this.success = success;
		this.message = message;
	}

	/**
	 * @param signature
	 * @param esbBody
	 * @param success
	 */
	public ESBResponse(String signature, Object esbBody, Boolean success) {
		super();
		this.signature = signature;
		this.esbBody = esbBody;
		this.success = success;
	}

	/**
	 * @return the signature
	 */
	public String getSignature() {
		return signature;
	}

	/**
	 * @return the esbBody
	 */
	public Object getEsbBody() {
		return esbBody;
	}

	public void setEsbBody(Object esbBody) {
		this.esbBody = esbBody;
	}

	/**
	 * @return the requestId
	 */
	public String getRequestId() {
		return requestId;
	}

	/**
	 * @return the success
	 */
	public Boolean getSuccess() {
		return success;
	}

	/**
	 * @param signature the signature to set
	 */
	public void setSignature(String signature) {
		this.signature = signature;
	}

	/**
	 * @param requestId the requestId to set
	 */
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	/**
	 * @param success the success to set
	 */
	public void setSuccess(Boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
