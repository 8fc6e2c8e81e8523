package melnenix.Legacy;

/**
 * The old version's history could not be carried over into the SDK database (no context, no
 * scenario to attach the cycles to, or the database refused the rows). Nothing was written then:
 * the migration runs in one transaction.
 */
public class QSLegacyMapperException extends Exception {

    public QSLegacyMapperException(String message) {
        super(message);
    }

    public QSLegacyMapperException(String message, Throwable cause) {
        super(message, cause);
    }
}
