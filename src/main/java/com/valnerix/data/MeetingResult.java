/*
 * Holds the tallies for one meeting question as text, passing each constructor argument through
 * orEmpty so that callers can use any getter's result without a null check. There are no setters,
 * so the values fixed at construction are the only ones the object ever returns.
 */
package com.valnerix.data;

/**
 * The result of one question of an owners' meeting. All values are text as stored; a null is
 * kept as "", so the getters never return null.
 */
public class MeetingResult {

    private String title;
    private String allDecision;
    private String userVoice;
    private String participants;
    private String voicesFor;
    private String voicesAgainst;
    private String voicesAbstained;
    /**
     * The percentages are stored beside the counts, not computed from them, so nothing here keeps
     * the two consistent; each is whatever text the caller passed.
     */
    private String voicesForPercent;
    private String voicesAgainstPercent;
    private String voicesAbstainedPercent;

    public MeetingResult(String title, String allDecision, String userVoice, String participants, String voicesFor,
                         String voicesAgainst, String voicesAbstained, String voicesForPercent,
                         String voicesAgainstPercent, String voicesAbstainedPercent) {
        this.title = orEmpty(title);
        this.allDecision = orEmpty(allDecision);
        this.userVoice = orEmpty(userVoice);
        this.participants = orEmpty(participants);
        this.voicesFor = orEmpty(voicesFor);
        this.voicesAgainst = orEmpty(voicesAgainst);
        this.voicesAbstained = orEmpty(voicesAbstained);
        this.voicesForPercent = orEmpty(voicesForPercent);
        this.voicesAgainstPercent = orEmpty(voicesAgainstPercent);
        this.voicesAbstainedPercent = orEmpty(voicesAbstainedPercent);
    }

    /**
     * Maps only null to "". An empty or blank string passes through unchanged, so callers cannot
     * tell a missing value from one sent as empty.
     */
    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    public String getTitle() {
        return title;
    }

    public String getAllDecision() {
        return allDecision;
    }

    public String getUserVoice() {
        return userVoice;
    }

    public String getParticipants() {
        return participants;
    }

    public String getVoicesFor() {
        return voicesFor;
    }

    public String getVoicesAgainst() {
        return voicesAgainst;
    }

    public String getVoicesAbstained() {
        return voicesAbstained;
    }

    public String getVoicesForPercent() {
        return voicesForPercent;
    }

    public String getVoicesAgainstPercent() {
        return voicesAgainstPercent;
    }

    public String getVoicesAbstainedPercent() {
        return voicesAbstainedPercent;
    }
}
