package com.valnerix.data;

/**
 * One news item (объявление) as read from the news table.
 */
public class New {

    private String id;
    private String date;
    private String name;
    private String text;
    private boolean isRead;
    private String questionsCol;
    private String idAdditional;

    /**
     * questionsCol is the linked poll group (col_questions) and idAdditional the linked
     * additional service (id_additional), both as stored.
     */
    public New(String id, String date, String name, String text, boolean isRead, String questionsCol, String idAdditional) {
        this.id = id;
        this.date = date;
        this.name = name;
        this.text = text;
        this.isRead = isRead;
        this.questionsCol = questionsCol;
        this.idAdditional = idAdditional;
    }

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public boolean isRead() {
        return isRead;
    }

    public String getQuestionsCol() {
        return questionsCol;
    }

    public String getIdAdditional() {
        return idAdditional;
    }
}
