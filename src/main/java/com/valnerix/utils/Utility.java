/*
 * Holds process-wide static state and two lookup tables that turn one ten-digit code string into a
 * six-digit one. The fields are public and mutable, so every class that reads or writes them
 * shares the same instances for the life of the process.
 */
package com.valnerix.utils;

import androidx.appcompat.app.AppCompatActivity;

import com.valnerix.data.AppItem;
import com.valnerix.data.ShopItem;
import com.valnerix.ui.additionalServices.AdditionalService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utility {
    public static boolean isLoadFile;
    /**
     * Like the other collections here, it is created when the class loads, so callers can add
     * entries without a null check; entries stay until something removes them.
     */
    public static Map<String, ShopItem> busket  = new HashMap<>();
    public static ArrayList<String> updatedApps = new ArrayList<>();
    public static String ident = "";
    public static boolean isPush = false;
    public static long techMilis = 0L;
    public static ArrayList<AdditionalService> payAct = new ArrayList<>();
    public static ArrayList<AdditionalService> counters = new ArrayList<>();


    public static int apps_number;

    public static ArrayList<AppCompatActivity> appCompatActivitys = new ArrayList<>();

    public static HashMap<Integer, Integer> map = new HashMap<>();

    public static Map<String, String> lsAdres = new HashMap<>();

    public static List<AppItem> appItemList = new ArrayList<>();

    public static List<Integer> blockPage = new ArrayList<>();

    public static long timerMilis = 0L;


    /**
     * Matches the argument exactly against fourteen fixed codes; any other string returns an empty
     * string, and a null argument throws NullPointerException because a switch on a String calls
     * its hashCode.
     */
    public static String getShopCodeZHKU(String codeShopJkh){
        String code = "";
        switch (codeShopJkh){
            case "2205011896":
                code = "315968";
                break;
            case "2205010765":
                code = "316094";
                break;
            case "2205012850":
                code = "316092";
                break;
            case "2205009833":
                code = "315990";
                break;
            case "2205009671":
                code = "316091";
                break;
            case "2205009865":
                code = "316093";
                break;
            case "5017109566":
                code = "316605";
                break;
            case "5024138494":
                code = "316606";
                break;
            case "5047138557":
                code = "316604";
                break;
            case "2630804149":
                code = "319897";
                break;
            case "2630048929":
                code = "319898";
                break;
            case "2630046103":
                code = "319899";
                break;
            case "7224038518":
                code = "320923";
                break;
            case "7203350719":
                code = "315713";
                break;
        }
        return code;
    }

    /**
     * Covers three codes, and each maps to the same value the first table gives it, so both
     * methods agree for these inputs; other strings return an empty string and null throws as
     * above.
     */
    public static String getShopCodeAvalon(String codeShopJkh){
        String code = "";
        switch (codeShopJkh){
            case "5017109566":
                code = "316605";
                break;
            case "5024138494":
                code = "316606";
                break;
            case "5047138557":
                code = "316604";
                break;
        }
        return code;
    }

}
