/*
 * Languages, each with a language code, a country code and an integer code from 0 to 6. fromValue
 * returns the constant whose integer matches, or null if none does. toString joins language and
 * country with an underscore, so French gives fr_FR and Hebrew gives iw_IL.
 */
package com.vellerex.italk.service.models;

public enum LanguageType {
    Default("","",0),
    English_US("en", "US", 1),
    Hebrew("iw", "IL", 2),
    French("fr", "FR", 3),
    German("de", "AT", 4),
    Japanese("ja", "ja", 5),
    Portuguese("pt", "BR", 6);

    private int intValue;
    private String languageValue;
    private String countryValue;

    LanguageType (String languageStringValue, String countryStringValue, int intValue){
        this.languageValue = languageStringValue;
        this.countryValue = countryStringValue;
        this.intValue = intValue;
    }

    public static LanguageType fromValue(int value){

        LanguageType output = null;

        for (LanguageType mode : LanguageType.values()){
            if (mode.intValue == value){
                output = mode;
                break;
            }
        }

        return output;
    }

    @Override
    public String toString() {
        return String.format("%s_%s", this.languageValue, this.countryValue) ;
    }

    public String getCountryValue() {
        return countryValue;
    }

    public String getLanguageValue() {
        return languageValue;
    }
}
