/*
 * Carries a meter's attributes as text, with typeId the only int. Apart from the public ident and
 * canCount, no field has a setter, so each keeps the value given at construction. The 23-argument
 * constructor forwards to the 24-argument one with values set to null, so both forms are filled by
 * the same assignments. They differ only in whether periodDate/value or values carry the data.
 * Nothing is parsed or validated, so dates, numbers and flags such as isSent stay as the caller's
 * strings.
 */
package com.valnerix.data;

/**
 * A meter. The 23-argument constructor holds one reading (one counters_mytishi row); the
 * 24-argument one holds a whole meter whose readings are joined into one text by the main screen
 * ("date---value---sendError---errorText" entries separated by ";", read back with
 * CounterValueExtractor).
 */
public class CounterMytishi {

    /**
     * The account (ident) the meter belongs to.
     */
    public String ident;
    /**
     * "true" or "false" once the server has said whether readings may be sent now; before that
     * the table_ls value can_count_ident.
     */
    public String canCount;

    private String units;
    private String name;
    private String uniqueName;
    private int typeId;
    private String factoryNum;
    private String periodDate;
    private String value;
    private String isSent;
    private String nameExtended;
    /**
     * Null in the one-reading form. In the whole-meter form it holds the first tariff's joined
     * text, whose entries CounterValueExtractor splits back into date, value and error parts.
     */
    private String values;
    private String sendError;
    private String errorText;
    private String startDay;
    private String endDay;
    /**
     * Its meaning depends on the constructor: in one form it is a single reading's second-tariff
     * value, in the other that tariff's joined readings. Code reading it must know which form the
     * object holds.
     */
    private String value2;
    private String value3;
    private String tariffNumber;
    private String lastCheckUpDay;
    private String reCheckUpInterval;
    private String autoValueGettingOnly;
    /**
     * Stays text, so a caller that needs the number of decimals must parse it and handle a null or
     * non-numeric value itself.
     */
    private String numberOfDecimalPlaces;
    private String customName;

    /**
     * One reading: periodDate and value are that reading's; getValues() stays null.
     */
    public CounterMytishi(String ident, String units, String name, String uniqueName, int typeId,
                          String factoryNum, String periodDate, String value, String isSent, String nameExtended,
                          String sendError, String errorText, String startDay, String endDay, String canCount,
                          String value2, String value3, String tariffNumber, String lastCheckUpDay,
                          String reCheckUpInterval, String autoValueGettingOnly, String numberOfDecimalPlaces,
                          String customName) {
        // values is inserted as the 11th argument, so everything after nameExtended shifts one
        // place. All those arguments are String, so the compiler checks only the count, and a
        // misordered call silently puts data into the wrong fields.
        this(ident, units, name, uniqueName, typeId, factoryNum, periodDate, value, isSent, nameExtended, null,
                sendError, errorText, startDay, endDay, canCount, value2, value3, tariffNumber, lastCheckUpDay,
                reCheckUpInterval, autoValueGettingOnly, numberOfDecimalPlaces, customName);
    }

    /**
     * A whole meter: values (the 11th argument) and value2/value3 are the joined readings of the
     * three tariffs; periodDate and value are passed as "".
     */
    public CounterMytishi(String ident, String units, String name, String uniqueName, int typeId,
                          String factoryNum, String periodDate, String value, String isSent, String nameExtended,
                          String values, String sendError, String errorText, String startDay, String endDay,
                          String canCount, String value2, String value3, String tariffNumber, String lastCheckUpDay,
                          String reCheckUpInterval, String autoValueGettingOnly, String numberOfDecimalPlaces,
                          String customName) {
        // Assigns each argument unchanged, with no null checks or trimming, so a null passed in
        // comes back from the matching getter.
        this.ident = ident;
        this.units = units;
        this.name = name;
        this.uniqueName = uniqueName;
        this.typeId = typeId;
        this.factoryNum = factoryNum;
        this.periodDate = periodDate;
        this.value = value;
        this.isSent = isSent;
        this.nameExtended = nameExtended;
        this.values = values;
        this.sendError = sendError;
        this.errorText = errorText;
        this.startDay = startDay;
        this.endDay = endDay;
        this.canCount = canCount;
        this.value2 = value2;
        this.value3 = value3;
        this.tariffNumber = tariffNumber;
        this.lastCheckUpDay = lastCheckUpDay;
        this.reCheckUpInterval = reCheckUpInterval;
        this.autoValueGettingOnly = autoValueGettingOnly;
        this.numberOfDecimalPlaces = numberOfDecimalPlaces;
        this.customName = customName;
    }

    public String getIdent() {
        return ident;
    }

    public String getUnits() {
        return units;
    }

    public String getName() {
        return name;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getFactoryNum() {
        return factoryNum;
    }

    /**
     * Empty in the whole-meter form, where the dates live inside the getValues() entries instead.
     */
    public String getPeriodDate() {
        return periodDate;
    }

    public String getValue() {
        return value;
    }

    public String getIsSent() {
        return isSent;
    }

    public String getNameExtended() {
        return nameExtended;
    }

    /**
     * Null for a one-reading object, so code that splits this text on ";" has to check for null
     * first.
     */
    public String getValues() {
        return values;
    }

    public String getSendError() {
        return sendError;
    }

    public String getErrorText() {
        return errorText;
    }

    public String getStartDay() {
        return startDay;
    }

    public String getEndDay() {
        return endDay;
    }

    public String getCanCount() {
        return canCount;
    }

    public String getValue2() {
        return value2;
    }

    public String getValue3() {
        return value3;
    }

    public String getTariffNumber() {
        return tariffNumber;
    }

    public String getLastCheckUpDay() {
        return lastCheckUpDay;
    }

    public String getReCheckUpInterval() {
        return reCheckUpInterval;
    }

    public String getAutoValueGettingOnly() {
        return autoValueGettingOnly;
    }

    public String getNumberOfDecimalPlaces() {
        return numberOfDecimalPlaces;
    }

    public String getCustomName() {
        return customName;
    }
}
