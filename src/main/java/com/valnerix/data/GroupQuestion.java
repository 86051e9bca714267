package com.valnerix.data;

/**
 * One poll (group of questions) as a holder with public fields; id_qroup (sic) is the group's
 * id as text.
 */
public class GroupQuestion {

    public String name;
    public String id_qroup;
    public boolean isAnswered;
    public int colQuestions;
    public int colAnswered;
    public boolean isRead;

    public GroupQuestion(String name, String id_qroup, boolean isAnswered, int colQuestions, int colAnswered, boolean isRead) {
        this.name = name;
        this.id_qroup = id_qroup;
        this.isAnswered = isAnswered;
        this.colQuestions = colQuestions;
        this.colAnswered = colAnswered;
        this.isRead = isRead;
    }
}
