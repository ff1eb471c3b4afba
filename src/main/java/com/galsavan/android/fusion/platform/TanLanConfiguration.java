/*
 * Holds the per-game settings read by TanLanSDK: orientation, game id and game name, built from
 * init parameters and an optional property map. The constructor is private, so instances come only
 * from Builder.create, which fills them through chaining setters that return this.
 */
package com.galsavan.android.fusion.platform;

import android.text.TextUtils;

import com.galsavan.android.fusion.open.iface.IParameterProvider;

import java.util.Map;

public class TanLanConfiguration {

    private static final String CONFIGURATION_GAME_NAME = "game_name";
    private static final String CONFIGURATION_ORIENTATION = "orientation";

    private boolean mIsLandscape = true;
    private String mGameId = "";
    private String mGameName;

    private TanLanConfiguration() { }

    public String getGameId() {
        return mGameId;
    }

    public String getGameName() {
        return mGameName;
    }

    public boolean isLandscape() {
        return mIsLandscape;
    }

    public TanLanConfiguration setGameId(String mGameId) {
        this.mGameId = mGameId;
        return this;
    }

    public TanLanConfiguration setGameName(String mGameName) {
        this.mGameName = mGameName;
        return this;
    }

    public TanLanConfiguration setOrientation(boolean mIsLandscape) {
        this.mIsLandscape = mIsLandscape;
        return this;
    }

    public static class Builder {

        public TanLanConfiguration create(IParameterProvider initParams, Map<String, String> config) {
            // Orientation defaults to "Landscape". Only a case-insensitive match of "PORTRAIT"
            // turns landscape off, so "portrait" gives isLandscape false, while "landscape", "" or
            // any other text gives true.
            String orientation = initParams.getString(2, CONFIGURATION_ORIENTATION, "Landscape");
            boolean portrait = "PORTRAIT".equalsIgnoreCase(orientation);
            // The fixed id is kept unless the map has a GameID entry that is non-empty after
            // trimming. For example, " 1024 " becomes "1024", while "   " keeps the fixed id.
            String gameID = "459";
            if (config != null && config.containsKey("GameID")) {
                String CHILD_GAME_ID = config.get("GameID").trim();
                if (!TextUtils.isEmpty(CHILD_GAME_ID)) {
                    gameID = CHILD_GAME_ID;
                }
            }
            String gameName = initParams.getString(2, CONFIGURATION_GAME_NAME, "");
            return new TanLanConfiguration().setOrientation(!portrait).setGameId(gameID).setGameName(gameName);
        }
    }
}
