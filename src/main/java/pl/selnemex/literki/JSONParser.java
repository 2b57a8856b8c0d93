package pl.selnemex.literki;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONTokener;

/**
 * Wysyła zapytanie JSON na serwer gry i zwraca odpowiedź.
 */
public class JSONParser {

	/**
	 * POST ciała json (UTF-8) pod adres url.
	 * @return JSONObject, JSONArray albo inna wartość odpowiedzi; null, gdy serwer nie odpowiedział
	 * albo odpowiedź nie jest JSON-em.
	 */
	public Object getJSONFromUrl(String url, String json) {
		try {
			HttpURLConnection polaczenie = (HttpURLConnection) new URL(url).openConnection();
			polaczenie.setRequestMethod("POST");
			polaczenie.setDoOutput(true);
			polaczenie.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream os = polaczenie.getOutputStream();
			os.write(json.getBytes("UTF-8"));
			os.close();

			BufferedReader reader = new BufferedReader(new InputStreamReader(polaczenie.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
			reader.close();
			polaczenie.disconnect();
			return new JSONTokener(sb.toString()).nextValue();
		} catch (Exception e) {
			Log.e("JSONParser", "Błąd zapytania " + url + ": " + e.toString());
			return null;
		}
	}
}
