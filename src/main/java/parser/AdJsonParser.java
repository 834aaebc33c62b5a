package parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.info.AppInfo;

/**
 * Turns the ad server's reply into the catalog form of AppInfo.
 */
public class AdJsonParser {

    /**
     * @param json a JSON array of objects with app_name, id_developer, package_name, icon_name,
     *             description and published
     * @return the ads in their order; a malformed reply ends the list at the entry that broke it
     */
    public static ArrayList<AppInfo> jsonStringToArrayAdsList(String json) {
        // Entries read before a JSONException stay in the list; a reply that is not an array gives
        // an empty list.
        ArrayList<AppInfo> ads = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject ad = array.getJSONObject(i);
                // Every key is required; a missing one, or a published that is not a boolean,
                // throws and ends the list here.
                ads.add(new AppInfo(ad.getString("app_name"), ad.getString("id_developer"), ad.getString("package_name"),
                        ad.getString("icon_name"), ad.getString("description"), ad.getBoolean("published")));
            }
        } catch (JSONException ignored) {
        }
        return ads;
    }
}
