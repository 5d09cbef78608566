package draretix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Builds the parameter strings the bank's payment gateway signs. */
public class EpayCore {

	/** The parameters without empty values and without the signature fields. */
	public static Map<String, String> paraFilter(Map<String, String> params) {
		Map<String, String> result = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			if (value == null || value.equals("") || key.equalsIgnoreCase("sign")
					|| key.equalsIgnoreCase("sign_type")) {
				continue;
			}
			result.put(key, value);
		}
		return result;
	}

	/** "k1=v1&k2=v2...", keys in ascending order. */
	public static String createLinkString(Map<String, String> params) {
		List<String> keys = new ArrayList<String>(params.keySet());
		Collections.sort(keys);
		StringBuilder link = new StringBuilder();
		for (String key : keys) {
			if (link.length() > 0) {
				link.append('&');
			}
			link.append(key).append('=').append(params.get(key));
		}
		return link.toString();
	}
}
