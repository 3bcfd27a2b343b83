package com.jalretor.india;

import coders.hub.tamil.fm.radio.R;

/**
 * View ids the screens read through ViewIds, each the R.id of the same name.
 */
public final class Ids {
    public static final class ViewIds {
        public static final int adView = R.id.adView;
        public static final int bottomProgress = R.id.bottomProgress;
        public static final int centerProgress = R.id.centerProgress;
        public static final int custom_toolbar_title = R.id.custom_toolbar_title;
        public static final int drawer_layout = R.id.drawer_layout;
        public static final int earn_money = R.id.earn_money;
        public static final int error_msg = R.id.error_msg;
        public static final int imageView = R.id.imageView;
        public static final int iv_loading = R.id.iv_loading;
        public static final int iv_song_image = R.id.iv_song_image;
        public static final int iv_song_info_options_toggle = R.id.iv_song_info_options_toggle;
        public static final int iv_song_next = R.id.iv_song_next;
        public static final int main_add_channels = R.id.main_add_channels;
        public static final int main_bottom_bar = R.id.main_bottom_bar;
        public static final int main_favs = R.id.main_favs;
        public static final int main_fb = R.id.main_fb;
        public static final int main_more_apps = R.id.main_more_apps;
        public static final int main_videos = R.id.main_videos;
        public static final int menu_add = R.id.menu_add;
        public static final int nav_recyclerView = R.id.nav_recyclerView;
        public static final int nav_view = R.id.nav_view;
        public static final int next = R.id.next;
        public static final int no_custom_radio = R.id.no_custom_radio;
        public static final int no_fav = R.id.no_fav;
        public static final int power = R.id.power;
        public static final int prev = R.id.prev;
        public static final int progress = R.id.progress;
        public static final int recycleView = R.id.recycleView;
        public static final int recyclerView = R.id.recyclerView;
        public static final int rl_disclaimer = R.id.rl_disclaimer;
        public static final int rl_exit = R.id.rl_exit;
        public static final int rl_fav = R.id.rl_fav;
        public static final int rl_genres = R.id.rl_genres;
        public static final int rl_home = R.id.rl_home;
        public static final int rl_more = R.id.rl_more;
        public static final int rl_rate_us = R.id.rl_rate_us;
        public static final int rl_recent = R.id.rl_recent;
        public static final int rl_remove_ads = R.id.rl_remove_ads;
        public static final int rl_share = R.id.rl_share;
        public static final int rl_submit_feedback = R.id.rl_submit_feedback;
        public static final int search = R.id.search;
        public static final int toolbar = R.id.toolbar;
        public static final int tv_song_name = R.id.tv_song_name;
        public static final int video = R.id.video;
        public static final int video_date = R.id.video_date;
        public static final int video_image = R.id.video_image;
        public static final int video_title = R.id.video_title;
    }
}
