package com.obmenia.third;

public final class R {
	private R() {
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int bg_round_corner = 0x7F070055;
		public static final int coin_icon = 0x7F0700C7;
		public static final int com_tencent_ysdk_icon_h5_xx = 0x7F0700EF;
		public static final int xx_qqlogin_seletor = 0x7F070139;
		public static final int xx_wxlogin_seletor = 0x7F07013A;
		public static final int xx_ysdk_button_qq_nor = 0x7F07013B;
		public static final int xx_ysdk_button_qq_sel = 0x7F07013C;
		public static final int xx_ysdk_button_wx_nor = 0x7F07013D;
		public static final int xx_ysdk_button_wx_sel = 0x7F07013E;
		public static final int xx_ysdk_login_bg = 0x7F07013F;
	}

	public static final class id {
		private id() {
		}

		public static final int xx_imgbtn_qq = 0x7F080225;
		public static final int xx_imgbtn_wx = 0x7F080226;
		public static final int xx_pop_window_close = 0x7F080227;
		public static final int xx_pop_window_webview = 0x7F080228;
	}

	public static final class layout {
		private layout() {
		}

		public static final int xx_pop_window_web_layout = 0x7F0A0094;
		public static final int xx_ysdklogin_layout = 0x7F0A0095;
	}

}
