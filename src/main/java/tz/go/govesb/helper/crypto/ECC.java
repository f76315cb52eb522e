package tz.go.govesb.helper.crypto;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

@SuppressWarnings({"squid:S1118", "PMD.UseUtilityClass"})
public class ECC {

	private static final String ALGORITHM = "SHA256withECDSA";

	/**
	 * Signs the payload's UTF-8 bytes with the private key, given as Base64 of its PKCS#8 DER form.
	 * @return: Base64 of the DER signature
	 */
	public static String signPayload(String payload, String key) throws Exception {
		PrivateKey privateKey = KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(key)));
		Signature ecdsa = Signature.getInstance(ALGORITHM);
		ecdsa.initSign(privateKey);
		ecdsa.update(payload.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(ecdsa.sign());
	}

	/**
	 * The public key is Base64 of its X.509 DER form. A signature that does not verify, or a key or
	 * signature that can't be read, gives false.
	 */
	public static boolean verifyPayload(String payload, String signature, String publicKey) {
		try {
			PublicKey ecPublicKey = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
			Signature ecdsa = Signature.getInstance(ALGORITHM);
			ecdsa.initVerify(ecPublicKey);
			ecdsa.update(payload.getBytes(StandardCharsets.UTF_8));
			return ecdsa.verify(Base64.getDecoder().decode(signature));
		} catch (Exception e) {
			return false;
		}
	}
}
