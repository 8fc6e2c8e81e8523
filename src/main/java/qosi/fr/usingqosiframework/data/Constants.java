/*
 * Holds fixed values for the data layer: the file name of the legacy history database, and URL
 * templates whose two %s slots fill the settings or theme value and the language code.
 */
package qosi.fr.usingqosiframework.data;

public abstract class Constants extends BaseConstants {

    /**
     * name of old database
     */
    public static final String OLD_HISTORIC_DATABASE_NAME = "4GMARK_EUROCONSUMERS_Historique.db";

    /**
     * barometer files urls
     */
    public static final String URL_BAROMETER     = "https://partner.vendor.example/partner/?settings=partner%s&lang=partner%s&5G=visible";
    public static final String URL_ABOUT         = "https://api.vendor.example/about.php?theme=partner%s&lang=partner%s";
    public static final String URL_CITY_MAP      = "";
    /**
     * Takes the same two placeholders as URL_BAROMETER, with the page parameter fixed to City.
     */
    public static final String URL_BAROMETER_MAP = "https://barometer.vendor.example/?settings=partner%s&page=City&lang=partner%s&5G=visible";

}
