package com.vallenor.library.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Countries (names, ISO codes, phone prefixes) and the US states, for the profile and phone forms. */
public final class I18NUtil {

    /** The country used when the device's can't be told. */
    private static final String DEFAULT_COUNTRY = "US";

    /** Country display name (device language) -> ISO 3166 code, ordered by name. */
    public static final BiMap<String, String> countryCodesByName = buildCountryCodesByName();

    /** US state (and DC) postal code -> name. */
    public static final BiMap<String, String> usaStatesNamesByCode = buildUsaStates();

    private I18NUtil() {
    }

    public static BiMap<String, String> getCountryCodesByName() {
        return countryCodesByName;
    }

    public static BiMap<String, String> getUsaStatesNamesByCode() {
        return usaStatesNamesByCode;
    }

    /** ISO code of the network's (else the SIM's, else the locale's) country, or null. */
    public static String getCurrentCountry(Context context) {
        // Devices without telephony can have no such service, hence the null check.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = null;
        if (tm != null) {
            // Telephony reports lower-case codes such as "gb"; the result is upper-cased below.
            country = tm.getNetworkCountryIso();
            if (country == null || country.isEmpty()) {
                country = tm.getSimCountryIso();
            }
        }
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        // Locale.ROOT keeps the case change independent of the device language.
        return country == null || country.isEmpty() ? null : country.toUpperCase(Locale.ROOT);
    }

    /** The given code when it names a known country, else the default country ("US"). */
    public static String getRegionCountryCode(String countryCode) {
        // Matching ignores case: "gb" gives "GB"; null or an unknown code gives "US".
        if (countryCode != null && countryCodesByName.containsValue(countryCode.toUpperCase(Locale.ROOT))) {
            return countryCode.toUpperCase(Locale.ROOT);
        }
        return DEFAULT_COUNTRY;
    }

    /** e.g. "GB" -> "+44"; null for a code without a calling code. */
    public static String getPhonePrefixForCountryCode(String countryCode) {
        // The library answers 0 for a region it does not know, which becomes null here.
        int prefix = countryCode == null ? 0 : PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryCode);
        return prefix == 0 ? null : "+" + prefix;
    }

    /** e.g. "+44" -> "GB" (a shared prefix gives its main country); null when unknown. */
    public static String getCountryCodeForPhonePrefix(String phonePrefix) {
        if (phonePrefix == null) {
            return null;
        }
        try {
            // " +44 " and "44" both parse to 44; "+" alone or letters throw NumberFormatException
            // and give null.
            int prefix = Integer.parseInt(phonePrefix.trim().replace("+", ""));
            String region = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(prefix);
            // "001" marks a non-geographic calling code and "ZZ" an unknown one; neither is a
            // country.
            return PhoneNumberUtil.REGION_CODE_FOR_NON_GEO_ENTITY.equals(region) || "ZZ".equals(region) ? null : region;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static BiMap<String, String> buildCountryCodesByName() {
        List<String[]> countries = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            // Names are in the device language at class load, so a later language change does not
            // rename them.
            countries.add(new String[]{new Locale("", code).getDisplayCountry(), code});
        }
        // Case is ignored so lower-case names sort among the others.
        countries.sort((a, b) -> a[0].compareToIgnoreCase(b[0]));
        Map<String, String> byName = new LinkedHashMap<>();
        for (String[] c : countries) {
            // Empty and repeated names are dropped, and the first code in sort order keeps a
            // shared name; the bimap also needs unique values, which ISO codes are.
            if (!c[0].isEmpty() && !byName.containsKey(c[0])) {
                byName.put(c[0], c[1]);
            }
        }
        // The copy keeps insertion order, so iteration stays alphabetical.
        return ImmutableBiMap.copyOf(byName);
    }

    private static BiMap<String, String> buildUsaStates() {
        String[] states = {
                "AL", "Alabama", "AK", "Alaska", "AZ", "Arizona", "AR", "Arkansas", "CA", "California",
                "CO", "Colorado", "CT", "Connecticut", "DE", "Delaware", "DC", "District of Columbia",
                "FL", "Florida", "GA", "Georgia", "HI", "Hawaii", "ID", "Idaho", "IL", "Illinois",
                "IN", "Indiana", "IA", "Iowa", "KS", "Kansas", "KY", "Kentucky", "LA", "Louisiana",
                "ME", "Maine", "MD", "Maryland", "MA", "Massachusetts", "MI", "Michigan", "MN", "Minnesota",
                "MS", "Mississippi", "MO", "Missouri", "MT", "Montana", "NE", "Nebraska", "NV", "Nevada",
                "NH", "New Hampshire", "NJ", "New Jersey", "NM", "New Mexico", "NY", "New York",
                "NC", "North Carolina", "ND", "North Dakota", "OH", "Ohio", "OK", "Oklahoma", "OR", "Oregon",
                "PA", "Pennsylvania", "RI", "Rhode Island", "SC", "South Carolina", "SD", "South Dakota",
                "TN", "Tennessee", "TX", "Texas", "UT", "Utah", "VT", "Vermont", "VA", "Virginia",
                "WA", "Washington", "WV", "West Virginia", "WI", "Wisconsin", "WY", "Wyoming"};
        ImmutableBiMap.Builder<String, String> builder = ImmutableBiMap.builder();
        // The array alternates code and name, so its length must stay even; build() throws on a
        // repeated code or name.
        for (int i = 0; i < states.length; i += 2) {
            builder.put(states[i], states[i + 1]);
        }
        return builder.build();
    }
}
