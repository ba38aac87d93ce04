package com.zenderia.libgoogleobb;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=2130837876;
        public static final int notify_panel_notification_icon_bg=2130837898;
    }
    public static final class id {
        public static final int appIcon=2131493117;
        public static final int approveCellular=2131493076;
        public static final int buttonRow=2131493079;
        public static final int cancelButton=2131493075;
        public static final int description=2131493121;
        public static final int downloaderDashboard=2131493067;
        public static final int downloaderPauseboard=2131493073;
        public static final int notificationLayout=2131493116;
        public static final int pauseButton=2131493074;
        public static final int progressAsFraction=2131493068;
        public static final int progressAsPercentage=2131493069;
        public static final int progressAverageSpeed=2131493071;
        public static final int progressBar=2131493070;
        public static final int progressTimeRemaining=2131493072;
        public static final int progress_bar=2131493020;
        public static final int progress_bar_frame=2131493120;
        public static final int progress_text=2131493118;
        public static final int resumeOverCellular=2131493080;
        public static final int statusText=2131493066;
        public static final int textPausedParagraph1=2131493077;
        public static final int textPausedParagraph2=2131493078;
        public static final int time_remaining=2131493119;
        public static final int title=2131492877;
        public static final int wifiSettingsButton=2131493081;
    }
    public static final class layout {
        public static final int main=2130968623;
        public static final int status_bar_ongoing_event_progress_bar=2130968654;
    }
    public static final class string {
        public static final int app_name=2131165578;
        public static final int kilobytes_per_second=2131165581;
        public static final int notification_download_complete=2131165584;
        public static final int notification_download_failed=2131165585;
        public static final int state_completed=2131165592;
        public static final int state_connecting=2131165593;
        public static final int state_downloading=2131165594;
        public static final int state_failed=2131165595;
        public static final int state_failed_cancelled=2131165596;
        public static final int state_failed_fetching_url=2131165597;
        public static final int state_failed_sdcard_full=2131165598;
        public static final int state_failed_unlicensed=2131165599;
        public static final int state_fetching_url=2131165600;
        public static final int state_idle=2131165601;
        public static final int state_paused_by_request=2131165602;
        public static final int state_paused_network_setup_failure=2131165603;
        public static final int state_paused_network_unavailable=2131165604;
        public static final int state_paused_roaming=2131165605;
        public static final int state_paused_sdcard_unavailable=2131165606;
        public static final int state_paused_wifi_disabled=2131165607;
        public static final int state_paused_wifi_unavailable=2131165608;
        public static final int state_unknown=2131165609;
        public static final int text_button_cancel=2131165612;
        public static final int text_button_cancel_verify=2131165613;
        public static final int text_button_pause=2131165614;
        public static final int text_button_resume=2131165615;
        public static final int text_button_resume_cellular=2131165616;
        public static final int text_button_wifi_settings=2131165617;
        public static final int text_paused_cellular=2131165618;
        public static final int text_paused_cellular_2=2131165619;
        public static final int text_validation_complete=2131165620;
        public static final int text_validation_failed=2131165621;
        public static final int text_verifying_download=2131165622;
        public static final int time_remaining=2131165623;
        public static final int time_remaining_notification=2131165624;
    }
    public static final class style {
        public static final int AppBaseTheme=2131296267;
        /**  Application theme. 
    */
        public static final int AppTheme=2131296425;
        public static final int ButtonBackground=2131296472;
        public static final int NotificationText=2131296418;
        public static final int NotificationTextSecondary=2131296287;
        public static final int NotificationTextShadow=2131296496;
        public static final int NotificationTitle=2131296419;
    }
}
