package com.privanix.drawrider;

public final class R {
  private R() {}

  public static final class color {
    public static int staticSplashScreenBackgroundColor = 0x7f050124;

    public static int windowSplashScreenAnimatedIconColor = 0x7f050143;

    public static int windowSplashScreenIconBackgroundColor = 0x7f050144;

    private color() {}
  }

  public static final class drawable {
    public static int app_banner = 0x7f07006d;

    private drawable() {}
  }

  public static final class id {
    public static int unitySurfaceView = 0x7f09030e;

    private id() {}
  }

  public static final class mipmap {
    public static int app_icon = 0x7f0e0000;

    public static int app_icon_round = 0x7f0e0001;

    public static int ic_launcher_background = 0x7f0e0003;

    public static int ic_launcher_foreground = 0x7f0e0004;

    private mipmap() {}
  }

  public static final class string {
    public static int FreeformWindowOrientation_landscape = 0x7f110001;

    public static int FreeformWindowOrientation_portrait = 0x7f110002;

    public static int FreeformWindowSize_maximize = 0x7f110003;

    public static int FreeformWindowSize_phone = 0x7f110004;

    public static int FreeformWindowSize_tablet = 0x7f110005;

    public static int app_name = 0x7f110059;

    public static int game_view_content_description = 0x7f11011c;

    private string() {}
  }

  public static final class style {
    public static int BaseUnityTheme = 0x7f1200a5;

    public static int UnityThemeSelector = 0x7f120184;

    public static int UnityThemeSelector_Translucent = 0x7f120185;

    private style() {}
  }

  public static final class xml {
    public static int network_security_config = 0x7f140003;

    public static int voodoo_identity_backup_rules = 0x7f140004;

    public static int voodoo_identity_data_extraction_rules = 0x7f140005;

    private xml() {}
  }
}
