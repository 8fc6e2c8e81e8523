package qosi.fr.usingqosiframework.data;

/**
 * Base of the app's Constants.
 */
public abstract class BaseConstants {
}
