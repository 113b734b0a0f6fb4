/*
 * Persists the signed-in user's session in a private SharedPreferences file, behind a singleton
 * that initInstance must create before getInstance returns non-null. login writes id, token and
 * name and clears role, auth and PIN; role, auth and PIN are then set separately, with auth stored
 * as Gson JSON. getAuthMenus filters a menu list by the stored auth's permission bits, and logout
 * wipes the whole file.
 */
package pl.wm.mobilneapi.data.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import pl.wm.database.menus;
import pl.wm.mobilneapi.network.callbacks.wrapers.MAuth;
import pl.wm.mobilneapi.ui.helpers.MHelper;

public class UserPreferences {
    
    public static final String FILENAME = "UserPreferences_Luxdom";
    public static final String KEY_TOKEN = "UserPreferences.KEY_TOKEN";
    public static final String KEY_ID = "UserPreferences.KEY_ID";
    public static final String KEY_NAME = "UserPreferences.KEY_NAME";
    public static final String KEY_CONTACT = "UserPreferences.KEY_PIN";
    public static final String KEY_ROLE = "UserPreferences.KEY_ROLE";
    public static final String KEY_AUTH = "UserPreferences.KEY_AUTH";
    public static final String KEY_PIN = "UserPreferences.KEY_PIN";

    /**
     * Null until initInstance runs; Application.onCreate calls it at startup.
     */
    private static UserPreferences instance;
    private SharedPreferences preferences;

    public static UserPreferences getInstance() {
        return instance;
    }

    public static void initInstance(Context context) {
        instance = new UserPreferences(context);
    }

    private UserPreferences(Context context) {
        preferences = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * Passing null to putString removes that key, so a new login drops any role, auth and PIN left
     * from an earlier session. Writes go through apply, which updates memory at once and saves to
     * disk in the background. Returns this for chaining.
     */
    public UserPreferences login(User user) {
        preferences.edit()
                .putLong(KEY_ID, user.id)
                .putString(KEY_TOKEN, user.token)
                .putString(KEY_NAME, user.name)
                .putString(KEY_ROLE,null)
                .putString(KEY_AUTH,null)
                .putString(KEY_PIN,null)
                .apply();
        return this;
    }

    public void logout() {
        preferences.edit().clear().apply();
    }

    /**
     * Returns -1 when no id is stored, which getUserImage treats as no user.
     */
    public Long getId() {
        return preferences.getLong(KEY_ID, -1);
    }

    public String getToken() {
        return preferences.getString(KEY_TOKEN, null);
    }

    public String getName() { return preferences.getString(KEY_NAME, null);  }

    public UserPreferences setRole(String role){
        preferences.edit().putString(KEY_ROLE, role).apply();
        return this;
    }

    public String getRole() {
        return preferences.getString(KEY_ROLE, null);
    }

    public void setAuth(MAuth.Auth auth) {
        preferences.edit().putString(KEY_AUTH,getJsonFromAuth(auth)).apply();
    }

    public MAuth.Auth getAuth() {
        String json = preferences.getString(KEY_AUTH, null);
        return getAuthFromJson(json);
    }
    private static String getJsonFromAuth(MAuth.Auth auth) {
        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<MAuth.Auth>() {
        }.getType();
        return gson.toJson(auth, type);
    }

    private static MAuth.Auth getAuthFromJson(String json) {
        MAuth.Auth auth = null;
        if (json != null) {
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<MAuth.Auth>() {
            }.getType();
            auth = gson.fromJson(json, type);
        }
        return auth;
    }
    /**
     * Mutates and returns the given list. When no auth is stored, the list is returned unchanged;
     * otherwise menus lacking their permission bit are removed and the remainder is passed through
     * auth.getAuthMenus. Example: permission 5 (binary 0101) keeps ids 1248 and 1247 but drops
     * 1236 and 1249.
     */
    public List<menus> getAuthMenus(List<menus> allMenus){
        MAuth.Auth auth = getAuth();
        if(auth != null) {
            List<menus> menusForDelate = new ArrayList<>();
            // Drop menus whose permission bit is not granted
            for(menus single : allMenus){
                int permission = getInstance().getAuth().getPermission();
                if (single.getId() == 1248 && (permission & 1) != 1) {
                   menusForDelate.add(single);
                }
                if (single.getId() == 1236 && (permission & 2) != 2) {
                    menusForDelate.add(single);
                }
                if (single.getId() == 1247 && (permission & 4) != 4) {
                    menusForDelate.add(single);
                }
                if (single.getId() == 1249 && (permission & 8) != 8) {
                    menusForDelate.add(single);
                }
            }
            // Removals are collected first and applied after the loop, since removing from
            // allMenus while iterating it would throw ConcurrentModificationException.
            allMenus.removeAll(menusForDelate);
            allMenus  = auth.getAuthMenus(allMenus);
        }
        return allMenus;
    }

    public boolean hasPin(){
        return preferences.getString(KEY_PIN, null)!=null;
    }
    public void setPin(String pin){
        preferences.edit().putString(KEY_PIN,pin).apply();
    }
    public String getPin(){
        return preferences.getString(KEY_PIN, null);
    }

    /**
     * True as soon as any key is stored, even if only a PIN or role was set; logout makes it false
     * again.
     */
    public boolean hasUser(){
        return !preferences.getAll().isEmpty();
    }

    public String getUserImage(){
        long userId = getId();
        return (userId != -1)? MHelper.getUserImageUrl(userId): null;
    }
}
