package com.lanranex.youxizhushou;

public final class R {
	public static final class anim {
		public static final int in_from_right=0x7f040000;
		public static final int out_to_left=0x7f040001;
		public static final int push_left_in=0x7f040003;
		public static final int push_left_out=0x7f040004;
		public static final int push_right_in=0x7f040005;
		public static final int push_right_out=0x7f040006;
	}
	public static final class color {
		public static final int Mac_bom_text_anxia=0x7f060000;
		public static final int Mac_bom_text_zheng=0x7f060001;
		public static final int my_gray=0x7f060002;
		public static final int whiteyou=0x7f060003;
		public static final int progress=0x7f060004;
		public static final int quyunormal=0x7f060005;
		public static final int adapprogre=0x7f060006;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin=0x7f070000;
		public static final int activity_vertical_margin=0x7f070001;
	}
	public static final class drawable {
		public static final int adapter_progress=0x7f020000;
		public static final int bg_kuang=0x7f020005;
		public static final int bottum_bar=0x7f020007;
		public static final int btn_pressed_selector_my=0x7f020008;
		public static final int dashismartstore_manage_top_douwnload=0x7f02000e;
		public static final int dialog_bg=0x7f02000f;
		public static final int divider=0x7f020010;
		public static final int divideryou=0x7f020011;
		public static final int dot_focused=0x7f020013;
		public static final int dot_normal=0x7f020014;
		public static final int editbox_normal=0x7f020018;
		public static final int food_rating_bar_full=0x7f02001e;
		public static final int fragment_line=0x7f02001f;
		public static final int ic_launcher=0x7f020022;
		public static final int icon_back=0x7f020027;
		public static final int icon_default_gray_72=0x7f020028;
		public static final int icon_default_pic_72=0x7f020029;
		public static final int icon_delete_gray2_press=0x7f02002a;
		public static final int icon_refresh_white=0x7f02002e;
		public static final int play=0x7f02004f;
		public static final int progress=0x7f020052;
		public static final int progress_gent=0x7f020054;
		public static final int progressgong=0x7f020056;
		public static final int rank_one=0x7f020057;
		public static final int selector=0x7f02005d;
		public static final int sharecenter_eccmovie_download_normal=0x7f020062;
		public static final int star_half=0x7f020066;
		public static final int star_none=0x7f020067;
		public static final int star_one=0x7f020068;
		public static final int textview_color_sdk=0x7f02006e;
		public static final int update_ver_line=0x7f0200a8;
		public static final int userprofile_right_arrow=0x7f0200a9;
	}
	public static final class id {
		public static final int aci_frag_miao_banbenId=0x7f0c00dc;
		public static final int aci_frag_miao_imagId=0x7f0c00da;
		public static final int aci_frag_miao_nameId=0x7f0c00db;
		public static final int aci_frag_miao_xiaciId=0x7f0c00dd;
		public static final int aci_tupian_viePa_id=0x7f0c00d4;
		public static final int acti_youxi_xianqin_mtexId=0x7f0c00ce;
		public static final int acti_youxi_xianqin_ptexId=0x7f0c00cf;
		public static final int acti_youxi_xianqing_baipressId=0x7f0c00e8;
		public static final int acti_youxi_xianqing_linprogreId=0x7f0c00e5;
		public static final int acti_youxi_xianqing_progerssId=0x7f0c00e7;
		public static final int acti_youxi_xianqing_viepId=0x7f0c00d3;
		public static final int acti_youxi_xianqing_xianpresId=0x7f0c00e6;
		public static final int acti_youxi_xianqing_xizTextId=0x7f0c00e4;
		public static final int acti_yoxiQin_fanhuId_sdk=0x7f0c00cd;
		public static final int acti_yoxiQin_fanhuId_xiang=0x7f0c00d6;
		public static final int action_settings=0x7f0c0115;
		public static final int apk_adImV_Id=0x7f0c00e9;
		public static final int apk_adTexV_Id=0x7f0c00ea;
		public static final int ban_beng=0x7f0c00de;
		public static final int content_pingjia_Id=0x7f0c00ec;
		public static final int content_shijia_Id=0x7f0c00eb;
		public static final int custom_icon=0x7f0c003f;
		public static final int downImage=0x7f0c00f4;
		public static final int downly=0x7f0c00f3;
		public static final int list_ratingBar=0x7f0c00df;
		public static final int lvw_custom_description=0x7f0c0042;
		public static final int mYou_frag_viePa_id=0x7f0c004f;
		public static final int mac_xizai_adap_proId=0x7f0c00f0;
		public static final int notice_progreBar_id=0x7f0c0041;
		public static final int progerss_id=0x7f0c00d0;
		public static final int remenyouxi_id=0x7f0c00d2;
		public static final int tv_custom_title=0x7f0c0040;
		public static final int xiazai_cishu=0x7f0c00e0;
		public static final int you_fra_lindian_id=0x7f0c00d5;
		public static final int you_fra_vId1=0x7f0c0050;
		public static final int you_fra_vId2=0x7f0c0051;
		public static final int you_fra_vId3=0x7f0c0052;
		public static final int you_fra_vId4=0x7f0c0053;
		public static final int youxi_listId=0x7f0c00ed;
		public static final int youxi_miao_cainixiId=0x7f0c00e3;
		public static final int youxi_miao_jianjieId=0x7f0c00e2;
		public static final int youxi_scrollview_LinId=0x7f0c00d8;
		public static final int youxi_tupian_id=0x7f0c00e1;
		public static final int youxi_xianshi_LinId=0x7f0c00d9;
		public static final int youxi_youwan_LinId=0x7f0c00d7;
		public static final int youxituijia_id=0x7f0c00d1;
		public static final int zhuati_xizai_adap_btnId=0x7f0c00f5;
		public static final int zhuati_xizai_adap_connId=0x7f0c00f2;
		public static final int zhuati_xizai_adap_imagId=0x7f0c00ee;
		public static final int zhuati_xizai_adap_nameId=0x7f0c00ef;
		public static final int zhuati_xizai_adap_sizeId=0x7f0c00f1;
	}
	public static final class layout {
		public static final int folder=0x7f030013;
		public static final int out_to_left=0x7f03001f;
		public static final int quyu_activity_main_sdk=0x7f030025;
		public static final int quyu_activity_tu_pian=0x7f030026;
		public static final int quyu_activity_xiang_qing=0x7f030027;
		public static final int quyu_activity_you_xi=0x7f030028;
		public static final int quyu_apk_adapter_layout=0x7f030029;
		public static final int quyu_contents_adapter=0x7f03002a;
		public static final int quyu_youxi_list=0x7f03002b;
		public static final int quyu_youxi_zhuanti_adapter=0x7f03002c;
		public static final int quyu_youxitui_list=0x7f03002d;
		public static final int view_custom_sdk=0x7f030037;
	}
	public static final class menu {
		public static final int init=0x7f0d0005;
		public static final int main=0x7f0d0006;
		public static final int tu_pian=0x7f0d000a;
		public static final int xiang_qing=0x7f0d000c;
		public static final int you_xi=0x7f0d000d;
	}
	public static final class string {
		public static final int action_settings=0x7f080001;
		public static final int app_name=0x7f080000;
		public static final int hello_world=0x7f080002;
		public static final int title_activity_init=0x7f080005;
		public static final int title_activity_tu_pian=0x7f080004;
		public static final int title_activity_xiang_qing=0x7f080003;
		public static final int title_activity_you_xi=0x7f080006;
	}
	public static final class style {
		public static final int AppBaseTheme=0x7f090000;
		public static final int AppTheme=0x7f090001;
		public static final int MyRatingBar=0x7f090002;
		public static final int dot_style=0x7f090003;
	}
}
