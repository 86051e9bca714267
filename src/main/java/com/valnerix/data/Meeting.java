/*
 * Holds the data of one Meeting record as plain mutable fields with getters and setters and no
 * logic of its own. The long constructor copies each argument straight into its field, while the
 * no-arg constructor leaves everything at Java defaults for setter-based filling. Fields color,
 * status and isDisabled are set only through setters, never through either constructor. Dates,
 * areas, percentages and account counts are kept as raw strings, so any parsing or arithmetic
 * falls to the caller, and the class never checks that values agree with each other.
 */
package com.valnerix.data;

public class Meeting {

    /**
     * Leaves every reference field null, both int fields 0 and every boolean false, so an object
     * made here depends entirely on setters before its getters return anything useful.
     */
    public Meeting() {

    }

    /**
     * Neither constructor assigns color or status; they stay null until setColor or setStatus is
     * called.
     */
    private String color;
    private String status;
    /**
     * The explicit false matches the default for a boolean field; only setDisabled changes it, as
     * no constructor takes this value.
     */
    private boolean isDisabled = false;

    /**
     * Takes every value positionally, in a long run of adjacent String parameters. Swapping two
     * arguments of the same type compiles silently and stores data in the wrong field, so the
     * order here must match each call site exactly.
     */
    public Meeting(int id, int questionsNumber, String title, String dateEnd, boolean isAnsweredAnyQuestion,
                   boolean isCompleted, String type, String dateRegistarionRealPart, String dateEndReceiptSolution,
                   String realPlaceMeeting,String placeViewingDocuments,String placeOfReceiptSolution,String author,String form,String dateRealPart,
                   String adress, String comment, String AreaResidental,String AreaNonResidental, String dateStart,
                   String ResultsReleaseDate, String ComplateArea, String ComplateAreaPercents, String VoitingArea ,
                   String AdminstratorName, String AdminstratorDocNumber,String AdminstratorAddress, String AdminstratorPhone,
                   String AdminstratorEmail, String AdminstratorPostAddress, String AdminstratorSite, boolean AdministratorIsFL,
                   boolean AdministratorIsUL, String questIdent, String questArea,String questPropertyPercent, String PremiseNumber,
                   String document, boolean InitiatorsIsCompany, String ScanDocViewWebSite, String fio, String PlaceOfReceiptSolutions,
                   String ComplateAccoounts, String TotalAccounts) {
        // dateStart is assigned second though it arrives much later in the parameter list;
        // assignment order has no effect, since no line reads another field.
        this.id = id;
        this.dateStart = dateStart;
        this.questionsNumber = questionsNumber;
        this.title = title;
        this.dateEnd = dateEnd;
        this.isAnsweredAnyQuestion = isAnsweredAnyQuestion;
        this.isCompleted = isCompleted;
        this.type = type;
        this.dateRegistarionRealPart = dateRegistarionRealPart;
        this.dateEndReceiptSolution = dateEndReceiptSolution;
        this.realPlaceMeeting = realPlaceMeeting;
        this.placeViewingDocuments = placeViewingDocuments;
        this.placeOfReceiptSolution = placeOfReceiptSolution;
        this.author = author;
        this.form = form;
        this.dateRealPart = dateRealPart;
        // The parameter adress lands in houseAddress, the one place where argument and field names
        // differ by more than letter case.
        this.houseAddress = adress;
        this.comment = comment;
        // Capitalised parameters AreaResidental and AreaNonResidental are stored in the lower-case
        // fields read by getAreaResidental and getAreaNonResidental.
        this.areaResidental = AreaResidental;
        this.areaNonResidental = AreaNonResidental;
        // Where a parameter shares its field's exact name, as ResultsReleaseDate does, the this.
        // prefix is what makes the line assign the field instead of the parameter to itself.
        this.ResultsReleaseDate = ResultsReleaseDate;
        this.ComplateArea = ComplateArea;
        this.ComplateAreaPercents = ComplateAreaPercents;
        this.VoitingArea  = VoitingArea ;
        this.AdminstratorName = AdminstratorName;
        this.AdminstratorDocNumber = AdminstratorDocNumber;
        this.AdminstratorAddress = AdminstratorAddress ;
        this.AdminstratorPhone = AdminstratorPhone;
        this.AdminstratorEmail = AdminstratorEmail;
        this.AdminstratorPostAddress = AdminstratorPostAddress;
        this.AdminstratorSite = AdminstratorSite;
        // AdministratorIsFL and AdministratorIsUL are stored independently; nothing stops both
        // being true or both false.
        this.AdministratorIsFL = AdministratorIsFL;
        this.AdministratorIsUL = AdministratorIsUL;
        this.questIdent = questIdent;
        this.questArea = questArea;
        this.questPropertyPercent= questPropertyPercent;
        this.PremiseNumber = PremiseNumber;
        this.document = document;
        this.InitiatorsIsCompany = InitiatorsIsCompany;
        // ScanDocViewWebSite, like the other site and email values, is kept as an unvalidated
        // string.
        this.ScanDocViewWebSite = ScanDocViewWebSite;
        this.fio = fio;
        // PlaceOfReceiptSolutions is a separate field from placeOfReceiptSolution set earlier; the
        // two can hold different values and each has its own getter.
        this.PlaceOfReceiptSolutions = PlaceOfReceiptSolutions;
        this.ComplateAccoounts = ComplateAccoounts;
        this.TotalAccounts = TotalAccounts;
    }

    /**
     * Account totals are held as strings, so comparing TotalAccounts with ComplateAccoounts needs
     * parsing by the caller.
     */
    public String getTotalAccounts() {
        return TotalAccounts;
    }

    public void setTotalAccounts(String totalAccounts) {
        // No this. is needed here because the parameter totalAccounts differs in case from the
        // field TotalAccounts.
        TotalAccounts = totalAccounts;
        }

    public String getComplateAccoounts() {
        return ComplateAccoounts;
    }

    public void setComplateAccoounts(String complateAccoounts) {
        ComplateAccoounts = complateAccoounts;
    }

    /**
     * Reads the plural PlaceOfReceiptSolutions field, not the placeOfReceiptSolution returned by
     * getPlaceOfReceiptSolution.
     */
    public String getPlaceOfReceiptSolutions() {
        return PlaceOfReceiptSolutions;
    }

    public void setPlaceOfReceiptSolutions(String placeOfReceiptSolutions) {
        PlaceOfReceiptSolutions = placeOfReceiptSolutions;
    }

    public String getFio() {
        return fio;
    }

    public void setFio(String fio) {
        this.fio = fio;
    }

    public String getScanDocViewWebSite() {
        return ScanDocViewWebSite;
    }

    public void setScanDocViewWebSite(String ScanDocViewWebSite) {
        this.ScanDocViewWebSite = ScanDocViewWebSite;
    }

    public boolean isInitiatorsIsCompany() {
        return InitiatorsIsCompany;
    }

    /**
     * Overwrites the flag with no link to the AdministratorIsFL or AdministratorIsUL values.
     */
    public void setInitiatorsIsCompany(boolean InitiatorsIsCompany) {
        this.InitiatorsIsCompany = InitiatorsIsCompany;
    }

    public String getPremiseNumber() {
        return PremiseNumber;
    }

    public void setPremiseNumber(String PremiseNumber) {
        this.PremiseNumber = PremiseNumber;
    }

    public String getQuestPropertyPercent() {
        return questPropertyPercent;
    }

    public void setQuestPropertyPercent(String questPropertyPercent) {
        this.questPropertyPercent = questPropertyPercent;
    }

    public String getQuestArea() {
        return questArea;
    }

    public void setQuestArea(String questArea) {
        this.questArea = questArea;
    }

    public String getQuestIdent() {
        return questIdent;
    }

    public void setQuestIdent(String questIdent) {
        this.questIdent = questIdent;
    }

    public String getDocument() {
        return document;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public String getAdminstratorAddress() {
        return AdminstratorAddress;
    }

    public void setAdminstratorAddress(String AdminstratorAddress) {
        this.AdminstratorAddress = AdminstratorAddress;
    }

    public String getAdminstratorPhone() {
        return AdminstratorPhone;
    }

    public void setAdminstratorPhone(String AdminstratorPhone) {
        this.AdminstratorPhone = AdminstratorPhone;
    }

    public String getAdminstratorEmail() {
        return AdminstratorEmail;
    }

    public void setAdminstratorEmail(String AdminstratorEmail) {
        this.AdminstratorEmail = AdminstratorEmail;
    }

    public String getAdminstratorPostAddress() {
        return AdminstratorPostAddress;
    }

    public void setAdminstratorPostAddress(String AdminstratorPostAddress) {
        this.AdminstratorPostAddress = AdminstratorPostAddress;
    }

    public String getAdminstratorSite() {
        return AdminstratorSite;
    }

    public void setAdminstratorSite(String AdminstratorSite) {
        this.AdminstratorSite = AdminstratorSite;
    }

    /**
     * Returns only the stored flag; it is not derived from isAdministratorIsUL.
     */
    public boolean isAdministratorIsFL() {
        return AdministratorIsFL;
    }

    public void setAdministratorIsFL(boolean AdministratorIsFL) {
        this.AdministratorIsFL = AdministratorIsFL;
    }

    public boolean isAdministratorIsUL() {
        return AdministratorIsUL;
    }

    public void setAdministratorIsUL(boolean AdministratorIsUL) {
        this.AdministratorIsUL = AdministratorIsUL;
    }

    public String getAdminstratorDocNumber() {
        return AdminstratorDocNumber;
    }

    public void setAdminstratorDocNumber(String AdminstratorDocNumber) {
        this.AdminstratorDocNumber = AdminstratorDocNumber;
    }

    public String getAdminstratorName() {
        return AdminstratorName;
    }

    public void setAdminstratorName(String AdminstratorName) {
        this.AdminstratorName = AdminstratorName;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Is read back exactly as set; nothing in the class ties it to isCompleted or status.
     */
    public boolean isDisabled() {
        return isDisabled;
    }

    public void setDisabled(boolean disabled) {
        isDisabled = disabled;
    }

    /**
     * Returns VoitingArea as stored text; nothing checks it against areaResidental and
     * areaNonResidental.
     */
    public String getVoitingArea() {
        return VoitingArea ;
    }

    public void setVoitingArea(String VoitingArea) {
        this.VoitingArea = VoitingArea;
    }

    /**
     * Returns the percentage as the stored text; no value is computed from ComplateArea and
     * VoitingArea even though they are held alongside it.
     */
    public String getComplateAreaPercents() {
        return ComplateAreaPercents;
    }

    public void setComplateAreaPercents(String ComplateAreaPercents) {
        this.ComplateAreaPercents = ComplateAreaPercents;
    }

    public String getComplateArea() {
        return ComplateArea;
    }

    public void setComplateArea(String ComplateArea) {
        this.ComplateArea = ComplateArea;
    }

    public String getResultsReleaseDate() {
        return ResultsReleaseDate;
    }

    public void setResultsReleaseDate(String ResultsReleaseDate) {
        this.ResultsReleaseDate = ResultsReleaseDate;
    }

    public String getDateStart() {
        return dateStart;
    }

    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    public String getAreaNonResidental() {
        return areaNonResidental;
    }

    public void setAreaNonResidental(String areaNonResidental) {
        this.areaNonResidental = areaNonResidental;
    }

    public String getAreaResidental() {
        return areaResidental;
    }

    public void setAreaResidental(String areaResidental) {
        this.areaResidental = areaResidental;
    }

    /**
     * Declared among the methods; its position does not affect initialization, since it has no
     * initializer and defaults to null.
     */
    private String dateStart;

    /**
     * These setters have their getters further down, after the field block; each assigns one field
     * with no check.
     */
    public void setDateRegistarionRealPart(String dateRegistarionRealPart) {
        this.dateRegistarionRealPart = dateRegistarionRealPart;
    }

    public void setDateEndReceiptSolution(String dateEndReceiptSolution) {
        this.dateEndReceiptSolution = dateEndReceiptSolution;
    }

    public void setRealPlaceMeeting(String realPlaceMeeting) {
        this.realPlaceMeeting = realPlaceMeeting;
    }

    public void setPlaceViewingDocuments(String placeViewingDocuments) {
        this.placeViewingDocuments = placeViewingDocuments;
    }

    public void setPlaceOfReceiptSolution(String placeOfReceiptSolution) {
        this.placeOfReceiptSolution = placeOfReceiptSolution;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public void setDateRealPart(String dateRealPart) {
        this.dateRealPart = dateRealPart;
    }

    public void setHouseAddress(String houseAddress) {
        this.houseAddress = houseAddress;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * All these fields default to null or false until a constructor or setter assigns them.
     */
    private String dateRegistarionRealPart;
    private String dateEndReceiptSolution;
    private String realPlaceMeeting;
    private String placeViewingDocuments;
    private String placeOfReceiptSolution;
    private String author;
    private String form;
    private String dateRealPart;
    private String houseAddress;
    private String comment;
    private String areaResidental;
    private String areaNonResidental;
    private String ResultsReleaseDate;
    private String ComplateArea;
    private String ComplateAreaPercents;
    private String VoitingArea ;
    private String AdminstratorName;
    private String AdminstratorDocNumber;
    private String AdminstratorAddress;
    private String AdminstratorPhone;
    private String AdminstratorEmail;
    private String AdminstratorPostAddress;
    private String AdminstratorSite;
    private boolean AdministratorIsFL;
    private boolean AdministratorIsUL;
    private String questIdent;
    private String questArea;
    private String questPropertyPercent;
    private String PremiseNumber;
    private String document;
    private String fio;
    private boolean InitiatorsIsCompany;
    private String ScanDocViewWebSite;
    private String PlaceOfReceiptSolutions;
    private String ComplateAccoounts;
    private String TotalAccounts;

    public String getComment() {
        return comment;
    }

    public String getHouseAddress() {
        return houseAddress;
    }

    public String getDateRealPart() {
        return dateRealPart;
    }

    public String getForm() {
        return form;
    }

    public String getAuthor() {
        return author;
    }

    public String getDateRegistarionRealPart() {
        return dateRegistarionRealPart;
    }

    public String getDateEndReceiptSolution() {
        return dateEndReceiptSolution;
    }

    public String getRealPlaceMeeting() {
        return realPlaceMeeting;
    }

    public String getPlaceViewingDocuments() {
        return placeViewingDocuments;
    }

    /**
     * Returns the singular placeOfReceiptSolution field; getPlaceOfReceiptSolutions reads the
     * separate plural one.
     */
    public String getPlaceOfReceiptSolution() {
        return placeOfReceiptSolution;
    }

    /**
     * Returns the same field as getIsAnsweredAnyQuestion; the two names are interchangeable.
     */
    public boolean isAnsweredAnyQuestion() {
        return isAnsweredAnyQuestion;
    }

    /**
     * Shares the isCompleted field with getIsCompleted. Both setCompleted and setIsCompleted write
     * it, so a change through either pair is visible through the other.
     */
    public boolean isCompleted() {
        return isCompleted;
    }

    public void setCompleted(boolean completed) {
        isCompleted = completed;
    }

    /**
     * Defaults to 0 under the no-arg constructor, so an id of 0 looks the same as one that was
     * never set.
     */
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getQuestionsNumber() {
        return questionsNumber;
    }

    public void setQuestionsNumber(int questionsNumber) {
        this.questionsNumber = questionsNumber;
    }

    /**
     * Stored as an int, unlike the area and account figures, so it reads 0 until set rather than
     * null.
     */
    private int questionsNumber;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String title;

    public String getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(String dateEnd) {
        this.dateEnd = dateEnd;
    }

    private String dateEnd;

    public boolean getIsCompleted() {
        return isCompleted;
    }

    public void setIsCompleted(boolean completed) {
        isCompleted = completed;
    }

    private boolean isCompleted;

    public boolean getIsAnsweredAnyQuestion() {
        return isAnsweredAnyQuestion;
    }

    /**
     * The only setter for isAnsweredAnyQuestion; there is no setIsAnsweredAnyQuestion counterpart
     * to mirror the completion accessors.
     */
    public void setAnsweredAnyQuestion(boolean answeredAnyQuestion) {
        isAnsweredAnyQuestion = answeredAnyQuestion;
    }

    private boolean isAnsweredAnyQuestion;


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Held as free text; the class does not restrict which type values are allowed.
     */
    private String type;


}
