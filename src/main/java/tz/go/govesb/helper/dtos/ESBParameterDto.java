/*
 * Holds ESB connection settings as mutable fields, set either through the seven-argument
 * constructor or one by one with the Lombok-generated setters.
 */
package tz.go.govesb.helper.dtos;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import tz.go.govesb.helper.utils.DataFormatEnum;

@NoArgsConstructor
@Getter
@Setter
@SuppressWarnings("squid:S1319")
public class ESBParameterDto {
	private String esbTokenURI;
	private String apiCode;
	private String pushCode;
	private String esbRequestURI;
	private String clientId;
	private String clientSecret;
	private String key;
	private DataFormatEnum format;

	/**
	 * Sets every field except pushCode, which stays null until setPushCode is called.
	 */
	public ESBParameterDto(String esbTokenURI, String apiCode, String esbRequestURI, String clientId,
			String clientSecret, String key, DataFormatEnum format) {
		this.esbTokenURI = esbTokenURI;
		this.apiCode = apiCode;
		this.esbRequestURI = esbRequestURI;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.key = key;
		this.format = format;
	}
}
