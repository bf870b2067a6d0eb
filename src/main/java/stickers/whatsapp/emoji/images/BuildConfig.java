package stickers.whatsapp.emoji.images;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
