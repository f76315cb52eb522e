package tz.go.govesb.helper.dtos;

@SuppressWarnings({"squid:S2384", "PMD.AvoidArrayLoops", "PMD.ArrayIsStoredDirectly", "squid:S1319"})
public class RequestData {
	private Boolean verified;
	private String esbBody;
	private String requestId;

	public RequestData() {
		// Please leave this empty
	}

	/**
	 * @param esbBody
	 * @param requestId
	 */
	public RequestData(String esbBody, String requestId) {
		super();
		this.esbBody = esbBody;
		this.requestId = requestId;
	}

	/**
	 * @param verified
	 * @param esbBody
	 * @param requestId
	 */
	public RequestData(Boolean verified, String esbBody, String requestId) {
		super();
		this.verified = verified;
		this.esbBody = esbBody;
		this.requestId = requestId;
	}

	/**
	 * @return the esbBody
	 */
	public String getEsbBody() {
		return esbBody;
	}

	/**
	 * @return the requestId
	 */
	public String getRequestId() {
		return requestId;
	}

	/**
	 * @param esbBody the esbBody to set
	 */
	public void setEsbBody(String esbBody) {
		this.esbBody = esbBody;
	}

	/**
	 * @param requestId the requestId to set
	 */
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	/**
	 * @return the verified
	 */
	public Boolean getVerified() {
		return verified;
	}

	/**
	 * @param verified the verified to set
	 */
	public void setVerified(Boolean verified) {
		this.verified = verified;
	}

}
