package com.belnetix.model;

/**
 * One dictionary line: the question and the answer it pairs with.
 */
public class DictionaryEntry {
    private final String question;
    private final String answer;

    public DictionaryEntry(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
