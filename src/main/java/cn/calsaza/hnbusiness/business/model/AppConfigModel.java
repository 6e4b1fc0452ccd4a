/*
 * A plain bean that fastjson fills from the /app/config response. AppInfoUtils stores it as JSON
 * and reads it back. The property names must match the server's JSON keys, because fastjson maps
 * values by those names. Fields the server leaves out stay null.
 */
package cn.calsaza.hnbusiness.business.model;

/** The app config the server sends: the app's index page, the map app to use and the currency. */
public class AppConfigModel {

    private String androidIndex;
    private String currentMapType;
    private Currency currency;

    public String getAndroidIndex() {
        return androidIndex;
    }

    public void setAndroidIndex(String androidIndex) {
        this.androidIndex = androidIndex;
    }

    public String getCurrentMapType() {
        return currentMapType;
    }

    public void setCurrentMapType(String currentMapType) {
        this.currentMapType = currentMapType;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    /**
     * Nested as its own object in the JSON. When the server omits it, getAppConfigs fills it in
     * with the device locale's currency symbol.
     */
    public static class Currency {

        private String symbol;

        public String getSymbol() {
            return symbol;
        }

        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }
    }
}
