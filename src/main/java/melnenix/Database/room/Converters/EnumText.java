package melnenix.Database.room.Converters;

/**
 * Shared by the enum converters of this package: an enum is stored as its constant name, and a
 * stored text that names no constant (renamed or removed since) reads back as null instead of
 * failing the whole query.
 */
final class EnumText {

    private EnumText() {
    }

    static String name(Enum<?> value) {
        return value == null ? null : value.name();
    }

    static <E extends Enum<E>> E parse(Class<E> type, String text) {
        if (text == null) {
            return null;
        }
        try {
            return Enum.valueOf(type, text);
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}
