package com.pellavan.kingwar;

public final class R {
	public static final class drawable {
		public static final int app_banner = 0x7f020000;
		public static final int app_icon = 0x7f020001;
		public static final int tiaoguo = 0x7f020002;
	}

	public static final class id {
		public static final int kingwar_skip_btn = 0x7f030000;
		public static final int kingwar_video_view = 0x7f030001;
	}

	public static final class layout {
		public static final int kingwar = 0x7f040000;
	}

	public static final class raw {
		public static final int movie = 0x7f050000;
	}

	public static final class string {
		public static final int app_name = 0x7f060000;
	}

	public static final class style {
		public static final int UnityThemeSelector = 0x7f070000;
		public static final int dialog = 0x7f070001;
	}

	public static final class color {
		public static final int transparent = 0x7f010000;
	}
}
