package com.valnerix.data;

/**
 * One poll (group of questions) for the main screen's list.
 */
public class Poll {

    private String id;
    private String name;
    private String colQuestions;

    public Poll(String id, String name, String colQuestions) {
        this.id = id;
        this.name = name;
        this.colQuestions = colQuestions;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The number of questions, as text.
     */
    public String getColQuestions() {
        return colQuestions;
    }
}
