package com.valnerix.ui.additionalServices;

/**
 * One additional service from the additionals table. Every value is text; a null is kept as "",
 * so the getters never return null.
 */
public class AdditionalService {

    private String id;
    private String name;
    private String address;
    private String descr;
    private String logo;
    private String phone;
    private String type;
    private String canBeOrder;
    private String idPerson;
    private String idRequest;
    private String showInAdBlock;
    private String shopID;
    private String shopName;

    /**
     * The arguments follow the additionals columns: id_additional, name, adress, text (the
     * description), url (the logo), phone, type (the group name), canbeordered, id_account (the
     * consultant who takes the order), id_requesttype, showinadblock, shopID, shopName.
     */
    public AdditionalService(String id, String name, String address, String descr, String logo, String phone,
                             String type, String canBeOrder, String idPerson, String idRequest,
                             String showInAdBlock, String shopID, String shopName) {
        this.id = orEmpty(id);
        this.name = orEmpty(name);
        this.address = orEmpty(address);
        this.descr = orEmpty(descr);
        this.logo = orEmpty(logo);
        this.phone = orEmpty(phone);
        this.type = orEmpty(type);
        this.canBeOrder = orEmpty(canBeOrder);
        this.idPerson = orEmpty(idPerson);
        this.idRequest = orEmpty(idRequest);
        this.showInAdBlock = orEmpty(showInAdBlock);
        this.shopID = orEmpty(shopID);
        this.shopName = orEmpty(shopName);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getDescr() {
        return descr;
    }

    public String getLogo() {
        return logo;
    }

    public String getPhone() {
        return phone;
    }

    public String getType() {
        return type;
    }

    /**
     * "0" means the service cannot be ordered.
     */
    public String getCanBeOrder() {
        return canBeOrder;
    }

    public String getIdPerson() {
        return idPerson;
    }

    public String getIdRequest() {
        return idRequest;
    }

    /**
     * Where the service is shown: notset, disable, mainpage, pay or meters.
     */
    public String getShowInAdBlock() {
        return showInAdBlock;
    }

    public String getShopID() {
        return shopID;
    }

    public String getShopName() {
        return shopName;
    }
}
