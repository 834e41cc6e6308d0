/*
 * Holds the process-wide settings for the operate SDK: debug flag, screen orientation, excess
 * support, game key, name, channel, type and pop-logo style. A Builder starts from fixed defaults
 * and lets callers override them with chained setters, some of which silently ignore out-of-range
 * values. build() then copies every field into the single shared instance that getConfig()
 * returns. Until build() runs, that instance holds Java defaults (null strings, 0, false), with
 * popLogoStyle as the one exception. setGameType lets other code change the type afterwards.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.pm.ActivityInfo;

import cn.m4399.recharge.utils.common.FtnnLog;

public class OperateCenterConfig {

    /**
     * getPopLogoStyle maps these to 0 through 3 in declaration order.
     */
    public enum PopLogoStyle {
        POPLOGOSTYLE_ONE, POPLOGOSTYLE_TWO, POPLOGOSTYLE_THREE, POPLOGOSTYLE_FOUR,
    }

    public static class Builder {
        /**
         * Fields are package-private so OperateCenterConfig.apply can read them directly.
         */
        Context appContext;
        boolean debugEnabled;
        int orientation;
        boolean supportExcess;

        String gameKey;
        String gameName;
        String gameChannel;
        int gameType;
        PopLogoStyle popLogoStyle = PopLogoStyle.POPLOGOSTYLE_ONE;

        public Builder(Context appContext) {
            // Defaults are set first, then the passed context is replaced by its application
            // context, so the config holds that rather than the given context; a null context
            // throws here.
            initDefaults();
            this.appContext = appContext.getApplicationContext();
        }

        private void initDefaults() {
            this.debugEnabled = false;
            this.orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            this.supportExcess = false;

            this.gameKey = "40027";
            this.gameName = "测试游戏";
            this.gameChannel = "4399平台";
            this.gameType = OperateCenterConfig.GAME_TYPE_ONLINE;
        }

        public OperateCenterConfig build() {
            // Writes into the shared instance, creating it on the first call. A later build
            // overwrites every field, including those the new Builder left at its defaults.
            getConfig().apply(this);
            return getConfig();
        }

        /**
         * Enable debug
         * 
         * @param debugEnabled
         *            True if enable debug, False if disable debug, Default be
         *            False
         * 
         * @return This Builder instance for chain calling
         */
        public Builder setDebugEnabled(boolean debugEnabled) {
            this.debugEnabled = debugEnabled;

            return this;
        }

        /**
         * Set game channel
         * 
         * @param gameChannel
         *            Game channel, Default is "4399平台"
         * @return This Builder instance for chain calling
         */
        public Builder setGameChannel(String gameChannel) {
            this.gameChannel = gameChannel;

            return this;
        }

        /**
         * Set game key
         * 
         * @param gameKey
         *            Game key
         * 
         * @return This Builder instance for chain calling
         */
        public Builder setGameKey(String gameKey) {
            this.gameKey = gameKey;

            return this;
        }

        /**
         * Set game's name
         * 
         * @param gameName
         *            Game name, Default is 测试游戏
         * 
         * @return This Builder instance for chain calling
         */
        public Builder setGameName(String gameName) {
            this.gameName = gameName;

            return this;
        }

        /**
         * Set game's type
         * 
         * @param gameType
         *            Game type.
         *            <ul>
         *            <li>{@link OperateCenterConfig#GAME_TYPE_ONLINE} : Online
         *            game(Default)</li>
         *            <li>{@link OperateCenterConfig#GAME_TYPE_CONSOLE} :
         *            Stand-alone game</li>
         *            </ul>
         * 
         * @return This Builder instance for chain calling
         */
        public Builder setGameType(int gameType) {
            // Any value other than 0 or 1 leaves the previous type in place; for example,
            // setGameType(2) keeps GAME_TYPE_ONLINE.
            if (gameType == GAME_TYPE_CONSOLE || gameType == GAME_TYPE_ONLINE) {
                this.gameType = gameType;
            }

            return this;
        }

        // Values other than landscape, portrait and their sensor variants are ignored
        public Builder setOrientation(int orientation) {
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                this.orientation = orientation;
            }

            return this;
        }

        public Builder setPopLogoStyle(PopLogoStyle popLogoStyle) {
            this.popLogoStyle = popLogoStyle;
            return this;
        }

        public Builder setSupportExcess(boolean supportExcess) {
            this.supportExcess = supportExcess;

            return this;
        }
    }

    public static final int GAME_TYPE_CONSOLE = 0;

    public static final int GAME_TYPE_ONLINE = 1;
    /**
     * Public and mutable; getConfig creates it lazily, without locking.
     */
    public static OperateCenterConfig sConfig = null;
    private Context appContext;
    private boolean debugEnabled;
    private int orientation;

    private boolean supportExcess;

    private String gameKey;
    private String gameName;
    private String gameChannel;
    private int gameType;

    /**
     * Starts as POPLOGOSTYLE_ONE, which makes it the only field with a non-Java default before
     * build runs.
     */
    PopLogoStyle popLogoStyle = PopLogoStyle.POPLOGOSTYLE_ONE;

    private OperateCenterConfig() {

    }

    /**
     * Assigns to sConfig rather than this. build calls it on getConfig(), so both refer to the
     * same object.
     */
    private void apply(Builder builder) {
        sConfig.appContext = builder.appContext;
        sConfig.debugEnabled = builder.debugEnabled;
        sConfig.orientation = builder.orientation;
        sConfig.supportExcess = builder.supportExcess;

        sConfig.gameKey = builder.gameKey;
        sConfig.gameName = builder.gameName;
        sConfig.gameChannel = builder.gameChannel;
        sConfig.gameType = builder.gameType;
        sConfig.popLogoStyle = builder.popLogoStyle;
    }

    public static OperateCenterConfig getConfig() {
        if (sConfig == null) {
            sConfig = new OperateCenterConfig();
        }

        return sConfig;
    }

    public Context getAppContext() {
        return appContext;
    }

    public String getGameChannel() {
        return gameChannel;
    }

    public String getGameKey() {
        return gameKey;
    }

    public String getGameName() {
        return gameName;
    }

    public int getGameType() {
        return gameType;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getPopLogoStyle() {
        FtnnLog.d("OperateCenterConfig", "getPopLogoStyle " + popLogoStyle);
        // For example, POPLOGOSTYLE_THREE returns 2. The final return 0 after the switch satisfies
        // the compiler's need for a return value.
        switch (popLogoStyle) {
        case POPLOGOSTYLE_ONE:
            return 0;

        case POPLOGOSTYLE_TWO:
            return 1;

        case POPLOGOSTYLE_THREE:
            return 2;

        case POPLOGOSTYLE_FOUR:
            return 3;
        }

        return 0;
    }

    /**
     * Also true before any build, because gameType then holds its Java default of 0.
     */
    public boolean isConsoleGame() {
        return gameType == GAME_TYPE_CONSOLE;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public boolean isSupporExcess() {
        return supportExcess;
    }

    /**
     * Unlike Builder.setGameType, this accepts any int without a range check;
     * SingleOperateCenter.init uses it to force the console type.
     */
    public void setGameType(int type) {
        gameType = type;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("OperateCenterConfig: {debug: ").append(debugEnabled)
                .append(", orientation: ").append(orientation).append(", supportExcess: ")
                .append(supportExcess).append(", game key: ").append(gameKey)
                .append(", game name: ").append(gameName).append(", game channel: ")
                .append(gameChannel).append(", game type: ").append(gameType).toString();
    }
}
