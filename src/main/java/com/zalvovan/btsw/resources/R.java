package com.zalvovan.btsw.resources;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static final int domains = 0x7f020001;
    }

    public static final class drawable {
        private drawable() {}

        public static final int ic_stat_push = 0x7f07008f;
        public static final int push_icon = 0x7f070176;
    }

    public static final class string {
        private string() {}

        public static final int GOOGLE_CLIENT_ID = 0x7f0d0000;
        public static final int GOOGLE_CLIENT_SECRET = 0x7f0d0001;
        public static final int app_name = 0x7f0d002b;
        public static final int default_web_client_id = 0x7f0d006d;
        public static final int emailauth_client_id = 0x7f0d006e;
        public static final int facebook_app_id = 0x7f0d0071;
        public static final int fb_login_protocol_scheme = 0x7f0d0075;
        public static final int firebase_database_url = 0x7f0d0077;
        public static final int gcm_defaultSenderId = 0x7f0d007b;
        public static final int gms_app_id = 0x7f0d007d;
        public static final int google_api_key = 0x7f0d007e;
        public static final int google_app_id = 0x7f0d007f;
        public static final int google_crash_reporting_api_key = 0x7f0d0080;
        public static final int google_storage_bucket = 0x7f0d0081;
        public static final int io_fabric_apikey = 0x7f0d0082;
        public static final int kakao_app_key = 0x7f0d0084;
        public static final int kakao_scheme = 0x7f0d0085;
        public static final int kakaolink_host = 0x7f0d0086;
        public static final int kakaostory_host = 0x7f0d0087;
        public static final int project_id = 0x7f0d0104;
        public static final int twitter_consumer_key = 0x7f0d0120;
        public static final int twitter_consumer_secret = 0x7f0d0121;
    }

    public static final class xml {
        private xml() {}

        public static final int filepaths = 0x7f100000;
        public static final int network_security_config = 0x7f100001;
        public static final int nmconfiguration = 0x7f100002;
        public static final int nmplugin = 0x7f100003;
    }
}
