package unnamed;

/**
 * The text the page shows when a game launch is refused, by refusal code. Codes without their own
 * text get the general refusal.
 */
public final class LaunchMessages {
    private LaunchMessages() {
    }

    public static String messageFor(String code) {
        if (code == null) {
            return "当前无法启动该游戏，请稍后重试";
        }
        switch (code) {
            case "sdk_unavailable":
                return "游戏服务暂不可用，请稍后重试";
            case "privacy_required":
                return "请先同意隐私政策后再启动游戏";
            case "login_required":
                return "请先登录后再启动游戏";
            case "credential_unavailable":
                return "当前账号无法启动该游戏，请稍后重试";
            case "invalid_request":
                return "请求无效";
            default:
                return "当前无法启动该游戏，请稍后重试";
        }
    }
}
