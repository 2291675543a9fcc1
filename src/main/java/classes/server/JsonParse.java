package classes.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class performs the json parse operation
 */

public class JsonParse {
	
	 /**
	  * Throws JSONException when the text is not a JSON object, for example when it holds a
	  * top-level array.
	  */
	 public static JSONObject parseJson(String jString) throws JSONException {
		
			JSONObject jObject = new JSONObject(jString);
			return jObject;
	   }
}
