/*
 * Pairs a payload of any type with a signature string.
 */
package tz.go.govesb.helper.dtos;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@Getter
@Setter
@SuppressWarnings("squid:S1258")
public class CryptoData<T> {
	private T data;
	private String signature;
}
