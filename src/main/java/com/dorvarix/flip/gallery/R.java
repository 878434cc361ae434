package com.dorvarix.flip.gallery;

public final class R {
    public static final class color {
        public static final int orange=0x7f050096;
        public static final int thumbnail_number=0x7f0500d8;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f06004a;
        public static final int activity_vertical_margin=0x7f06004b;
    }
    public static final class drawable {
        public static final int circular_background_orange=0x7f0700a8;
        public static final int circular_background_transparent=0x7f0700aa;
        public static final int ic_launcher=0x7f07012f;
        public static final int ic_stub=0x7f07019d;
        public static final int selector=0x7f070205;
    }
    public static final class id {
        public static final int action_settings=0x7f08001b;
        public static final int gallery=0x7f0800f8;
        public static final int gallery_tn_image=0x7f0800ff;
        public static final int gallery_tn_page=0x7f080100;
        public static final int mygallery=0x7f08017a;
    }
    public static final class layout {
        public static final int activity_main=0x7f0b0025;
        public static final int gallery_layout=0x7f0b0043;
        public static final int item_gallery_tn_layout=0x7f0b0049;
    }
    public static final class menu {
        public static final int main=0x7f0c0000;
    }
    public static final class string {
        public static final int action_settings=0x7f0e0020;
        public static final int app_name=0x7f0e0025;
        public static final int file_name=0x7f0e00c5;
        public static final int hello_world=0x7f0e00d1;
        public static final int page_wide=0x7f0e00fa;
        public static final int start_read=0x7f0e014a;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0f0005;
        public static final int AppTheme=0x7f0f0006;
    }
}
