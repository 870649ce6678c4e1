/*
 * Holds the preference file and key names, the log tag and the display_type values shared by PopAd
 * and AdBase. Per-ad keys add "_" and the ad id to NEED_DISPLAY and LAUNCH_TIMES; LAUNCH_TIMES
 * alone counts init calls.
 */
package jp.lorvavo.evredex.popad.com;

public interface AdConstants {
    public static final String NEED_DISPLAY = "evredex_ad_need_display_qhih";
	public static final String REWARD_APPLICATION = "evredex_ad_reward_application_package_qhih";
	public static final String REWARD_TYPE_INDEX = "evredex_ad_reward_index_qhih";
	public static final String REWARDS = "evredex_ad_rewards";
	public static final String LAUNCH_TIMES = "evredex_ad_launch_times_qhih";
    public static final String PREFERENCE_KEY = "evredex_ad_preferences_qhih";
    public static final String AD_CACHE_KEY = "evredex_ad_cache_qhih";
    public static final String LOG_TAG = "jp.lorvavo.evredex.popad";

    public static final String DISPLAY_TYPE_ALL = "all";
    public static final String DISPLAY_TYPE_ONCE = "once";
    /**
     * The value, not the name, is what display_type must equal for an ad to be disabled once its
     * link is followed.
     */
    public static final String DIAPLAY_TYPE_GONE_IF_VIEWED = "jump";
}
