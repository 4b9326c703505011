package com.branozo.onesdk;

/**
 * The platforms the shell knows. The channel is the number the native game and the manifest's
 * current_platform use; the platform is the name sent with ad and login results.
 */
public enum PlatformEnum {
    Google(1, "google"),
    UC(9, "uc"),
    XiaomiNet(31, "xiaominet"),
    Toutiaoad(60, "toutiaoad"),
    Xiaomiad(61, "xiaomiad");

    private final int channel;
    private final String platform;

    PlatformEnum(int channel, String platform) {
        this.channel = channel;
        this.platform = platform;
    }

    public int getChannel() {
        return channel;
    }

    public String getPlatform() {
        return platform;
    }

    /**
     * The constant of the given enum whose channel matches, or null when none does.
     */
    public static <T> T getValueOf(Class<T> enumClass, int channel) {
        for (T value : enumClass.getEnumConstants()) {
            if (value instanceof PlatformEnum && ((PlatformEnum) value).getChannel() == channel) {
                return value;
            }
        }
        return null;
    }
}
