/*
 * Fills user fields and a Title list from a login reply. The "user" object supplies "username",
 * "sid" and an optional "id". Each element of the "titles" array becomes a Title, read with a
 * session from LibraryPersistentStore.
 */
package com.brisanor.android.ve.models;

import com.brisanor.android.lcmn.models.database.Title;
import com.brisanor.android.lcmn.stores.LibraryPersistentStore;
import com.brisanor.android.ve.managers.ViewerCpgManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {

    public String username;
    public String sessionId;
    public int id;
    public List<Title> titles;

    public User() {

    }

    /**
     * Throws JSONException if "user", "username", "sid" or "titles" is missing. Fields assigned
     * before the failure keep their new values.
     */
    public void updateWithJsonObject(final JSONObject data) throws JSONException {

        // Set user fields
        JSONObject userObject = data.getJSONObject("user");
        username = userObject.getString("username");
        sessionId = userObject.getString("sid");
        // optInt yields 0 when "id" is absent.
        id = userObject.optInt("id"); // Doesn't necessarily exist in login call

        // Create Title objects reading from json titles array.
        JSONArray titlesArray = data.getJSONArray("titles");
        if (titlesArray != null) {
            // The list is replaced on each call, sized to the array; for example, three JSON
            // titles give three Title objects in array order.
            titles = new ArrayList<Title>(titlesArray.length());
            for (int i = 0; i < titlesArray.length(); i++) {
                JSONObject jsonTitle = titlesArray.getJSONObject(i);

                Title title = new Title();
                title.updateWithJSONObject(jsonTitle, ViewerCpgManager.getInstance().getEntity(LibraryPersistentStore.class).getReadableSession());
                titles.add(title);
            }
        }
    }
}
