package com.valnerix.data;

/**
 * One request (заявка) as a holder with public fields. Callers read the fields directly, so the
 * constructor's 23 positional arguments fix what each field holds.
 */
public class Application {

    public String number;
    public String text;
    public String owner;
    public int close;
    public int isRead;
    public int isAnswered;
    public String author;
    public String id_client;
    public String tema;
    public String date;
    public String adress;
    public String PhoneNumber;
    /**
     * extraFlag, extraNumber and extraText are read by no caller; every caller passes false, 0
     * and "".
     */
    public boolean extraFlag;
    public String type_app;
    public int isReadCons;
    public int isPay;
    public String paidSum;
    public String paidServiceText;
    public int extraNumber;
    public String extraText;
    public String serverStatus;
    public String number_apps;
    public int id;

    /**
     * number is the request's id on the server and number_apps its displayed number (uniq_num);
     * id is the numeric id of the row. The values are stored as given.
     */
    public Application(String number, String text, String owner, int close, int isRead, int isAnswered,
                       String author, String id_client, String tema, String date, String adress, String PhoneNumber,
                       boolean extraFlag, String type_app, int isReadCons, int isPay, String paidSum, String paidServiceText,
                       int extraNumber, String extraText, String serverStatus, String number_apps, int id) {
        this.number = number;
        this.text = text;
        this.owner = owner;
        this.close = close;
        this.isRead = isRead;
        this.isAnswered = isAnswered;
        this.author = author;
        this.id_client = id_client;
        this.tema = tema;
        this.date = date;
        this.adress = adress;
        this.PhoneNumber = PhoneNumber;
        this.extraFlag = extraFlag;
        this.type_app = type_app;
        this.isReadCons = isReadCons;
        this.isPay = isPay;
        this.paidSum = paidSum;
        this.paidServiceText = paidServiceText;
        this.extraNumber = extraNumber;
        this.extraText = extraText;
        this.serverStatus = serverStatus;
        this.number_apps = number_apps;
        this.id = id;
    }
}
