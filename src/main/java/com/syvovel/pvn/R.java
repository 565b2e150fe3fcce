package com.syvovel.pvn;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int died=0x7f020000;
        public static final int game_ninja_hud=0x7f020001;
        public static final int game_ninja_hud_ffwd=0x7f020002;
        public static final int game_ninja_hud_next=0x7f020003;
        public static final int game_ninja_hud_sign=0x7f020004;
        public static final int game_ninja_projectile_arrow=0x7f020005;
        public static final int game_ninja_projectile_arrow_lightning=0x7f020006;
        public static final int game_ninja_projectile_arrow_steel=0x7f020007;
        public static final int game_ninja_projectile_needles=0x7f020008;
        public static final int game_ninja_projectile_needles_paralyze=0x7f020009;
        public static final int game_ninja_projectile_needles_poison=0x7f02000a;
        public static final int game_ninja_projectile_shuriken=0x7f02000b;
        public static final int game_ninja_projectile_shuriken_lightning=0x7f02000c;
        public static final int game_ninja_projectile_shuriken_poison=0x7f02000d;
        public static final int game_ninja_projectile_shuriken_split=0x7f02000e;
        public static final int game_ninja_projectile_zilla=0x7f02000f;
        public static final int game_ninja_tower_arrow=0x7f020010;
        public static final int game_ninja_tower_lightning_arrow=0x7f020011;
        public static final int game_ninja_tower_lightning_shuriken=0x7f020012;
        public static final int game_ninja_tower_needles=0x7f020013;
        public static final int game_ninja_tower_paralize_needles=0x7f020014;
        public static final int game_ninja_tower_poison_needles=0x7f020015;
        public static final int game_ninja_tower_poison_shurken=0x7f020016;
        public static final int game_ninja_tower_shurken=0x7f020017;
        public static final int game_ninja_tower_steel_arrow=0x7f020018;
        public static final int game_ninja_tower_steel_shurken=0x7f020019;
        public static final int game_ninja_tower_zilla=0x7f02001a;
        public static final int game_ninja_unit_basic=0x7f02001b;
        public static final int game_ninja_unit_basic_2=0x7f02001c;
        public static final int game_ninja_unit_basic_3=0x7f02001d;
        public static final int game_ninja_unit_basic_4=0x7f02001e;
        public static final int game_ninja_unit_basic_5=0x7f02001f;
        public static final int game_ninja_unit_boss_1=0x7f020020;
        public static final int game_ninja_unit_boss_2=0x7f020021;
        public static final int game_pause=0x7f020022;
        public static final int game_pirate_hud=0x7f020023;
        public static final int game_pirate_hud_ffwd=0x7f020024;
        public static final int game_pirate_hud_next=0x7f020025;
        public static final int game_pirate_hud_sign=0x7f020026;
        public static final int game_pirate_projectile_balista=0x7f020027;
        public static final int game_pirate_projectile_blunderbuss_1=0x7f020028;
        public static final int game_pirate_projectile_blunderbuss_2=0x7f020029;
        public static final int game_pirate_projectile_cannon=0x7f02002a;
        public static final int game_pirate_projectile_ccannon=0x7f02002b;
        public static final int game_pirate_projectile_dharpoon=0x7f02002c;
        public static final int game_pirate_projectile_dpistol=0x7f02002d;
        public static final int game_pirate_projectile_ecannon=0x7f02002e;
        public static final int game_pirate_projectile_harpoon=0x7f02002f;
        public static final int game_pirate_projectile_musket=0x7f020030;
        public static final int game_pirate_projectile_pistol=0x7f020031;
        public static final int game_pirate_projectile_shark=0x7f020032;
        public static final int game_pirate_tower_balista_1=0x7f020033;
        public static final int game_pirate_tower_balista_2=0x7f020034;
        public static final int game_pirate_tower_blunderbuss=0x7f020035;
        public static final int game_pirate_tower_cannon=0x7f020036;
        public static final int game_pirate_tower_ccannon=0x7f020037;
        public static final int game_pirate_tower_dharpoon=0x7f020038;
        public static final int game_pirate_tower_dpistol=0x7f020039;
        public static final int game_pirate_tower_ecannon=0x7f02003a;
        public static final int game_pirate_tower_fish=0x7f02003b;
        public static final int game_pirate_tower_harpoon=0x7f02003c;
        public static final int game_pirate_tower_musket=0x7f02003d;
        public static final int game_pirate_tower_pistol=0x7f02003e;
        public static final int game_pirate_unit_basic=0x7f02003f;
        public static final int game_pirate_unit_basic_2=0x7f020040;
        public static final int game_pirate_unit_basic_3=0x7f020041;
        public static final int game_pirate_unit_basic_4=0x7f020042;
        public static final int game_pirate_unit_basic_5=0x7f020043;
        public static final int game_pirate_unit_boss_1=0x7f020044;
        public static final int game_pirate_unit_boss_2=0x7f020045;
        public static final int game_restart=0x7f020046;
        public static final int game_tower_cant_place=0x7f020047;
        public static final int game_tower_no_money=0x7f020048;
        public static final int game_tower_select=0x7f020049;
        public static final int game_zoom_in=0x7f02004a;
        public static final int game_zoom_out=0x7f02004b;
        public static final int health_border=0x7f02004c;
        public static final int health_fill=0x7f02004d;
        public static final int help_1=0x7f02004e;
        public static final int help_2=0x7f02004f;
        public static final int help_3=0x7f020050;
        public static final int help_4=0x7f020051;
        public static final int help_5=0x7f020052;
        public static final int help_6=0x7f020053;
        public static final int help_7=0x7f020054;
        public static final int help_8=0x7f020055;
        public static final int help_back=0x7f020056;
        public static final int help_next=0x7f020057;
        public static final int icon=0x7f020058;
        public static final int loading=0x7f020059;
        public static final int loading_hd=0x7f02005a;
        public static final int map_easy=0x7f02005b;
        public static final int map_expert=0x7f02005c;
        public static final int map_hard=0x7f02005d;
        public static final int map_medium=0x7f02005e;
        public static final int menu_difficulty_easy=0x7f02005f;
        public static final int menu_difficulty_easy_down=0x7f020060;
        public static final int menu_difficulty_easy_unavailable=0x7f020061;
        public static final int menu_difficulty_expert=0x7f020062;
        public static final int menu_difficulty_expert_down=0x7f020063;
        public static final int menu_difficulty_expert_unavailable=0x7f020064;
        public static final int menu_difficulty_hard=0x7f020065;
        public static final int menu_difficulty_hard_down=0x7f020066;
        public static final int menu_difficulty_hard_unavailable=0x7f020067;
        public static final int menu_difficulty_medium=0x7f020068;
        public static final int menu_difficulty_medium_down=0x7f020069;
        public static final int menu_icon_exit=0x7f02006a;
        public static final int menu_icon_help=0x7f02006b;
        public static final int menu_icon_new=0x7f02006c;
        public static final int menu_icon_settings=0x7f02006d;
        public static final int menu_icon_sound=0x7f02006e;
        public static final int menu_pvn_load_game=0x7f02006f;
        public static final int menu_pvn_ninja=0x7f020070;
        public static final int menu_pvn_ninja_unavailable=0x7f020071;
        public static final int menu_pvn_pirate=0x7f020072;
        public static final int ninja_smoke_1=0x7f020073;
        public static final int ninja_smoke_2=0x7f020074;
        public static final int paused_foreground=0x7f020075;
        public static final int pirate_smoke_1=0x7f020076;
        public static final int pirate_smoke_2=0x7f020077;
        public static final int splash=0x7f020078;
        public static final int splash_over=0x7f020079;
        public static final int win=0x7f02007a;
    }
    public static final class id {
        public static final int layout_ad=0x7f070001;
        public static final int layout_root=0x7f070000;
        public static final int menu_help=0x7f070009;
        public static final int menu_new=0x7f070004;
        public static final int menu_quit=0x7f07000a;
        public static final int menu_settings=0x7f070005;
        public static final int menu_settings_sound=0x7f070008;
        public static final int menu_settings_video=0x7f070007;
        public static final int menu_settings_zoom=0x7f070006;
        public static final int tutorial_checkbox=0x7f070003;
        public static final int tutorial_root=0x7f070002;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int tutorial=0x7f030001;
    }
    public static final class menu {
        public static final int game_menu=0x7f060000;
        public static final int main_menu=0x7f060001;
    }
    public static final class raw {
        public static final int intro=0x7f040000;
        public static final int ninja=0x7f040001;
        public static final int pirate=0x7f040002;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
    }
}
