/*
 * Loads a remote app list from a JSON endpoint into MoreAppsModel objects, then fills each app's
 * image, name and description by scraping its store page with Jsoup. A lazily created singleton
 * holds one JSONParser, and readJsonData is expected to run before readPlayStoreData, which needs
 * each model's URL. Both methods do network I/O, and a static helper turns timestamp strings into
 * epoch milliseconds.
 */
package com.elrivik.whatsapp.utils;

import com.elrivik.whatsapp.moreapps.JSONParser;

import java.io.IOException;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;

import k.gcm.lib.model.MoreAppsModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class RemoteDataLoader {

    private JSONParser jsonParser;
    private static RemoteDataLoader instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static RemoteDataLoader getInstance() {
        if (instance == null) {
            instance = new RemoteDataLoader();
        }
        return instance;
    }

    private RemoteDataLoader() {
        this.jsonParser = new JSONParser();
    }

    public LinkedList<MoreAppsModel> readJsonData() throws JSONException {
        String urlString = "https://appwall.example/appwall_1.json?dl=1";

        JSONObject jsonObj = jsonParser.makeHttpRequest(urlString);

        // Reads only the first entry of "menus" and its "atributos" array. A missing key throws
        // JSONException, and an empty array gives an empty list.
        JSONArray jsonSubmenues = jsonObj.getJSONArray("menus").getJSONObject(0).getJSONArray("atributos");
        LinkedList<MoreAppsModel> apps = new LinkedList<MoreAppsModel>();

        for (int j = 0; j < jsonSubmenues.length(); j++) {
            JSONObject jsonApp = jsonSubmenues.getJSONObject(j);

            String name = jsonApp.getString("name");
            String value = jsonApp.getString("valor");

            MoreAppsModel app = new MoreAppsModel();
            app.setAppName(name);
            app.setAppUrl(value);

            apps.add(app);
        }

        return apps;

    }

    public void readPlayStoreData(MoreAppsModel app) throws IOException {
        // Appends "&hl=" plus the device language, so the stored URL must already contain a query
        // string. The request gives up after 30 s.
        Document doc = Jsoup.connect(app.getAppUrl() + "&hl=" + Locale.getDefault().getLanguage()).timeout(30000).get();

        // Each selector's first match is used directly, so the page must contain all three
        // elements.
        Element descriptionDiv = doc.select("div[class=id-app-orig-desc]").first();
        String description = descriptionDiv.ownText();

        Element imageDiv = doc.select("div.cover-container img").first();
        String urlImage = imageDiv.attr("src");
        // Drops a trailing "-rw" from the image URL, so "...=w300-rw" becomes "...=w300".
        if (urlImage.endsWith("-rw")) {
            urlImage = urlImage.substring(0, urlImage.length() - "-rw".length());
        }

        Element nameDiv = doc.select("div.document-title div").first();
        String appName = nameDiv.ownText();

        app.setAppImageUrl(urlImage);
        app.setAppName(appName);
        app.setAppDescription(description);
    }

    /**
     * Expects "date T time + number" with the date split by "-" and the time by ":". The number
     * after "+" is used as milliseconds, not as a zone offset. For example, "10:15:30+250" gives
     * 10 h, 15 min, 30 s and 250 ms. Input without "T" or "+" throws
     * ArrayIndexOutOfBoundsException.
     */
    public static long parseStringDate(String rfcDate) {
        String[] arrDateTime = rfcDate.split("T");
        String[] arrDate = arrDateTime[0].split("-");
        String[] timeMillis = arrDateTime[1].split("\\+");
        String[] time = timeMillis[0].split(":");

        int year = Integer.parseInt(arrDate[0]);
        int month = Integer.parseInt(arrDate[1]);
        int day = Integer.parseInt(arrDate[2]);

        int hour = Integer.parseInt(time[0]);
        int minute = Integer.parseInt(time[1]);
        int second = Integer.parseInt(time[2]);
        int millisecond = Integer.parseInt(timeMillis[1]);

        // The calendar uses the default time zone, so the fields are read as local time.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        // Calendar months start at 0, hence the subtraction.
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DATE, day);

        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, millisecond);

        return cal.getTimeInMillis();
    }

}
