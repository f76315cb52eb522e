package tz.go.govesb.helper.dtos;

@SuppressWarnings({"squid:S2384", "PMD.AvoidArrayLoops", "PMD.ArrayIsStoredDirectly", "squid:S1319"})
public class ResponseData {
	private String verifiedData;
	// hasData is a primitive, so it is false whenever no constructor or setter sets it.
	private boolean hasData;
	private String message;

	public ResponseData() {
		// Please leave this empty
	}

	/**
	 * @param verifiedData
	 * @param hasData
	 * @param message
	 */
	public ResponseData(String verifiedData, boolean hasData, String message) {
		super();
		this.verifiedData = verifiedData;
		this.hasData = hasData;
		this.message = message;
	}

	/**
	 * @param verifiedData
	 * @param hasData
	 */
	public ResponseData(String verifiedData, boolean hasData) {
		super();
		this.verifiedData = verifiedData;
		this.hasData = hasData;
	}

	/**
	 * @param hasData
	 * @param message
	 */
	public ResponseData(boolean hasData, String message) {
		super();
		this.hasData = hasData;
		this.message = message;
	}

	/**
	 * @return the verifiedData
	 */
	public String getVerifiedData() {
		return verifiedData;
	}

	/**
	 * @return the hasData
	 */
	public boolean isHasData() {
		return hasData;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param verifiedData the verifiedData to set
	 */
	public void setVerifiedData(String verifiedData) {
		this.verifiedData = verifiedData;
	}

	/**
	 * @param hasData the hasData to set
	 */
	public void setHasData(boolean hasData) {
		this.hasData = hasData;
	}

	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

}
