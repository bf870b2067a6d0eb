/*
 * Exposes a custom permission name as a compile-time string constant.
 */
package stickers.whatsapp.emoji.images;

public final class Manifest {
    public static final class permission {
        /**
         * Value is the package name followed by ".permission.C2D_MESSAGE".
         */
        public static final String C2D_MESSAGE="stickers.whatsapp.emoji.images.permission.C2D_MESSAGE";
    }
}
